/*
 * Mutable bean for the shop user, filled from the Login reply and saved and read back whole as
 * JSON; loggato and rimaniConnesso default to false until set.
 */
package it.ixrafen.borghiandsagre.dto;

/**
 * The shop user: filled by UtenteParser from the Login reply and stored by UtenteDAO as Gson JSON.
 * IDCliente is kept as the string received.
 */
public class DtoUtente
{
	private String email;
	/**
	 * UtenteParser never sets this, so after a login parse it stays null unless the caller fills
	 * it.
	 */
	private String password;
	private String nome;
	private String IDCliente;
	private boolean loggato;
	/**
	 * Has no getter; Gson reads and writes fields directly, so the flag still goes into the stored
	 * JSON and comes back from it.
	 */
	private boolean rimaniConnesso;

	public String getEmail()
	{
		return email;
	}
	public void setEmail(String email)
	{
		this.email = email;
	}
	public String getPassword()
	{
		return password;
	}
	public void setPassword(String password)
	{
		this.password = password;
	}
	public String getNome()
	{
		return nome;
	}
	public void setNome(String nome)
	{
		this.nome = nome;
	}
	public String getIDCliente()
	{
		return IDCliente;
	}
	public void setIDCliente(String iDCliente)
	{
		IDCliente = iDCliente;
	}
	public boolean isLoggato()
	{
		return loggato;
	}
	public void setLoggato(boolean loggato)
	{
		this.loggato = loggato;
	}
	public void setRimaniConnesso(boolean rimaniConnesso)
	{
		this.rimaniConnesso = rimaniConnesso;
	}
}
