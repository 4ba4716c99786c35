/*
 * Holds payment details as nine text fields, each with a plain getter and setter, and
 * getVerificato is a second way to read state. Since the amount is text too, any arithmetic on it
 * needs the caller to parse it first.
 */
package it.ixrafen.borghiandsagre.dto;

public class DtoPagamento
{
	/**
	 * Kept as a String, so the amount's format and currency are whatever the setter was given.
	 */
	private String importoTotale;
	private String emailPaypal;
	private String nome;
	private String cognome;
	private String idTransazione;
	private String descrizione;
	private String idPagamento;
	private String payerId;
	private String state;

	/**
	 * This returns the same state field as getState. There is no separate verified field or
	 * setter, so setState changes what both methods return.
	 */
	public String getVerificato()
	{
		return  state;
	}
	
	
	public String getState()
	{
		return state;
	}


	public void setState(String state)
	{
		this.state = state;
	}


	public String getImportoTotale()
	{
		return importoTotale;
	}

	public void setImportoTotale(String importoTotale)
	{
		this.importoTotale = importoTotale;
	}

	public String getEmailPaypal()
	{
		return emailPaypal;
	}

	public void setEmailPaypal(String emailPaypal)
	{
		this.emailPaypal = emailPaypal;
	}

	public String getNome()
	{
		return nome;
	}

	public void setNome(String nome)
	{
		this.nome = nome;
	}

	public String getCognome()
	{
		return cognome;
	}

	public void setCognome(String cognome)
	{
		this.cognome = cognome;
	}

	public String getIdTransazione()
	{
		return idTransazione;
	}

	public void setIdTransazione(String idTransazione)
	{
		this.idTransazione = idTransazione;
	}

	public String getDescrizione()
	{
		return descrizione;
	}

	public void setDescrizione(String descrizione)
	{
		this.descrizione = descrizione;
	}

	public String getIdPagamento()
	{
		return idPagamento;
	}

	public void setIdPagamento(String idPagamento)
	{
		this.idPagamento = idPagamento;
	}

	public String getPayerId()
	{
		return payerId;
	}

	public void setPayerId(String payerId)
	{
		this.payerId = payerId;
	}
}
