/*
 * Carries the five values RegistraPagamentoDAO sends when recording a payment. Each value is read
 * through its getter into a SOAP parameter of the same name.
 */
package it.ixrafen.borghiandsagre.dto;

public class DtoRegistraPagamento
{
	private String email;
	private String transazione;
	/**
	 * The int fields default to 0 if never set, and that 0 is sent to the service as it is.
	 */
	private int idOfferta;
	private int qtaAcquistata;
	private int idDettaglio;
	
	public int getIdOfferta()
	{
		return idOfferta;
	}

	public void setIdOfferta(int idOfferta)
	{
		this.idOfferta = idOfferta;
	}

	public int getQtaAcquistata()
	{
		return qtaAcquistata;
	}

	public void setQtaAcquistata(int qtaAcquistata)
	{
		this.qtaAcquistata = qtaAcquistata;
	}

	public int getIdDettaglio()
	{
		return idDettaglio;
	}

	public void setIdDettaglio(int idDettaglio)
	{
		this.idDettaglio = idDettaglio;
	}

	public String getTransazione()
	{
		return transazione;
	}

	public void setTransazione(String transazione)
	{
		this.transazione = transazione;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
}
