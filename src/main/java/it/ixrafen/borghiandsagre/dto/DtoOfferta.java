/*
 * Mutable bean for one offer line: OffertaParser fills the ids, description and unit price from
 * the server, and the purchase page later fills prezzoTotale, which stays 0.0 until then.
 */
package it.ixrafen.borghiandsagre.dto;

/**
 * One offer of an edition, as read by OffertaParser. prezzoTotale is set on the purchase page
 * (unit price times the chosen quantity).
 */
public class DtoOfferta
{
	private int idOfferta;
	private int idDettaglio;
	private String descrizione;
	private double prezzo;
	/**
	 * Example: a unit price of 7.5 and a quantity of 3 give 22.5.
	 */
	private double prezzoTotale;

	public int getIdOfferta()
	{
		return idOfferta;
	}
	public void setIdOfferta(int idOfferta)
	{
		this.idOfferta = idOfferta;
	}
	public int getIdDettaglio()
	{
		return idDettaglio;
	}
	public void setIdDettaglio(int idDettaglio)
	{
		this.idDettaglio = idDettaglio;
	}
	public String getDescrizione()
	{
		return descrizione;
	}
	public void setDescrizione(String descrizione)
	{
		this.descrizione = descrizione;
	}
	public double getPrezzo()
	{
		return prezzo;
	}
	public void setPrezzo(double prezzo)
	{
		this.prezzo = prezzo;
	}
	public double getPrezzoTotale()
	{
		return prezzoTotale;
	}
	public void setPrezzoTotale(double prezzoTotale)
	{
		this.prezzoTotale = prezzoTotale;
	}
}
