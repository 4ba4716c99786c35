/*
 * Holds the eight fields of one banner with plain getters and setters, and keeps a string key for
 * each field; extending BaseEntities gives the Banners subclass the download task and handler
 * fields it loads lists with.
 */
package it.evnovex.borghiandsagre.Entities;

public class BannersT extends BaseEntities{
	
	// CAMPI PER TABELLA Banners
	
	public static final String CAMPO_ID = "Id";
	/**
	 * Short keys for the banner fields, kept as public constants so other code can refer to each
	 * field by one shared name.
	 */
	public static final String CAMPO_COD_LIVELLO_BANNER = "clb";
	public static final String CAMPO_COD_TIPO_BANNER = "ctb";
	public static final String CAMPO_MARCHIO = "ma";
	public static final String CAMPO_INDIRIZZO = "ind";
	public static final String CAMPO_LATITUDINE = "lat";
	public static final String CAMPO_LONGITUDINE = "lng";
	public static final String CAMPO_URL = "url";
	
	
	
	
	private int id;
	private String codLivelloBanner;
	private String codTipoBanner;
	private String marchio;
	private String indirizzo;
	/**
	 * Boxed Float, so it is null until set; Banners.writeToParcel unboxes both coordinates for
	 * writeFloat, so they must be set before a banner is parceled.
	 */
	private Float latitudine;
	private Float longitudine;
	private String url;
	
	public BannersT(){
		
		
	}
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	public String getCodLivelloBanner() {
		return codLivelloBanner;
	}
	public void setCodLivelloBanner(String codLivelloBanner) {
		this.codLivelloBanner = codLivelloBanner;
	}
	public String getCodTipoBanner() {
		return codTipoBanner;
	}
	public void setCodTipoBanner(String codTipoBanner) {
		this.codTipoBanner = codTipoBanner;
	}
	public String getMarchio() {
		return marchio;
	}
	public void setMarchio(String marchio) {
		this.marchio = marchio;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	public Float getLatitudine() {
		return latitudine;
	}
	public void setLatitudine(Float latitudine) {
		this.latitudine = latitudine;
	}
	public Float getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(Float longitudine) {
		this.longitudine = longitudine;
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	
}
