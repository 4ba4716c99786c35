/*
 * Holds one coupon as returned in the list from CouponParser for CouponAcquistatiUtenteDAO. It
 * carries codes, dates, PDF and state names, merchant details, three flags and three ids. Each
 * value has a plain getter and setter that do no checks or conversion.
 */
package it.ixrafen.borghiandsagre.dto;

public class DtoCoupon
{
	/**
	 * Field names start with a capital letter, unlike the other DTOs, and the accessors are named
	 * after them.
	 */
	private String CodiceCoupon;
	private String CodiceEsercente;
	private String CodiceSicurezza;
	private String CodiceTracking;
	/**
	 * The four dates are kept as text exactly as set, and nothing here parses or validates their
	 * format, so comparing them means parsing them first.
	 */
	private String DataAttivazione;
	private String DataPagamento;
	private String DataRientro;
	private String DataScadenza;
	private String NomePdf;
	private String NomeStato;
	private String DescrizioneCoupon;
	private String RagioneSocialeEsercente;
	/**
	 * Flags that were never set read as false.
	 */
	private boolean CodiciInviati;
	private boolean InviatoEsercente;
	private boolean PdfInviati;
	/**
	 * The ids are ints that default to 0 when never set, so a 0 cannot be told apart from a
	 * missing value.
	 */
	private int IDCoupon;
	private int IDOfferta;
	private int IDStato;

	public String getCodiceCoupon()
	{
		return CodiceCoupon;
	}
	public void setCodiceCoupon(String codiceCoupon)
	{
		CodiceCoupon = codiceCoupon;
	}
	public String getCodiceEsercente()
	{
		return CodiceEsercente;
	}
	public void setCodiceEsercente(String codiceEsercente)
	{
		CodiceEsercente = codiceEsercente;
	}
	public String getCodiceSicurezza()
	{
		return CodiceSicurezza;
	}
	public void setCodiceSicurezza(String codiceSicurezza)
	{
		CodiceSicurezza = codiceSicurezza;
	}
	public String getCodiceTracking()
	{
		return CodiceTracking;
	}
	public void setCodiceTracking(String codiceTracking)
	{
		CodiceTracking = codiceTracking;
	}
	public String getDataAttivazione()
	{
		return DataAttivazione;
	}
	public void setDataAttivazione(String dataAttivazione)
	{
		DataAttivazione = dataAttivazione;
	}
	public String getDataPagamento()
	{
		return DataPagamento;
	}
	public void setDataPagamento(String dataPagamento)
	{
		DataPagamento = dataPagamento;
	}
	public String getDataRientro()
	{
		return DataRientro;
	}
	public void setDataRientro(String dataRientro)
	{
		DataRientro = dataRientro;
	}
	public String getDataScadenza()
	{
		return DataScadenza;
	}
	public void setDataScadenza(String dataScadenza)
	{
		DataScadenza = dataScadenza;
	}
	public String getNomePdf()
	{
		return NomePdf;
	}
	public void setNomePdf(String nomePdf)
	{
		NomePdf = nomePdf;
	}
	/**
	 * NomeStato and IDStato are set independently, and nothing here keeps the name consistent with
	 * the id.
	 */
	public String getNomeStato()
	{
		return NomeStato;
	}
	public void setNomeStato(String nomeStato)
	{
		NomeStato = nomeStato;
	}
	public String getDescrizioneCoupon()
	{
		return DescrizioneCoupon;
	}
	public void setDescrizioneCoupon(String descrizioneCoupon)
	{
		DescrizioneCoupon = descrizioneCoupon;
	}
	public String getRagioneSocialeEsercente()
	{
		return RagioneSocialeEsercente;
	}
	public void setRagioneSocialeEsercente(String ragioneSocialeEsercente)
	{
		RagioneSocialeEsercente = ragioneSocialeEsercente;
	}
	/**
	 * The boolean getters use the is prefix, the JavaBeans form for boolean properties.
	 */
	public boolean isCodiciInviati()
	{
		return CodiciInviati;
	}
	public void setCodiciInviati(boolean codiciInviati)
	{
		CodiciInviati = codiciInviati;
	}
	public boolean isInviatoEsercente()
	{
		return InviatoEsercente;
	}
	public void setInviatoEsercente(boolean inviatoEsercente)
	{
		InviatoEsercente = inviatoEsercente;
	}
	public boolean isPdfInviati()
	{
		return PdfInviati;
	}
	public void setPdfInviati(boolean pdfInviati)
	{
		PdfInviati = pdfInviati;
	}
	public int getIDCoupon()
	{
		return IDCoupon;
	}
	public void setIDCoupon(int iDCoupon)
	{
		IDCoupon = iDCoupon;
	}
	public int getIDOfferta()
	{
		return IDOfferta;
	}
	public void setIDOfferta(int iDOfferta)
	{
		IDOfferta = iDOfferta;
	}
	public int getIDStato()
	{
		return IDStato;
	}
	public void setIDStato(int iDStato)
	{
		IDStato = iDStato;
	}
}
