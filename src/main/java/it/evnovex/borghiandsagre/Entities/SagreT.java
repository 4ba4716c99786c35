/*
 * SagreT is the data record behind Sagre: private fields for one edition with plain getters and
 * setters, public key-name constants, and a static SEARCH_ID shared by every instance. Setters
 * store exactly what they receive, with no validation or copying.
 */
package it.evnovex.borghiandsagre.Entities;

import java.util.Date;
import java.util.List;

public class SagreT extends BaseEntities {

	/**
	 * Tabella delle Sagre, ognuna con le proprie caratteristiche
	 */


	public static final String CAMPO_ID = "IdEdizione";

	public static final String CAMPO_MANIFESTAZIONE = "manifestazione";

	public static final String CAMPO_BORGO = "borgo";

	public static final String CAMPO_LATITUDINE = "latitude";

	public static final String CAMPO_LONGITUDINE = "longitude";
	
	public static final String CAMPO_DESCRIZONE_MANIFESTAZIONE = "descrizioneManifestazione";
	
	public static final String CAMPO_DESCRIZIONE_BORGO = "descrizioneBorgo";

	public static final String CAMPO_CONTATTI = "contatti";

	public static final String CAMPO_DATA_INIZIO = "di";

	public static final String CAMPO_DATA_FINE = "df";

	public static final String CAMPO_URL = "url";

	public static final String CAMPO_LISTA_IMAGES = "images";

	public static final String CAMPO_SINGLE_IMAGE = "img";

	private int id_edizione;

	private String manifestazione;

	private String borgo;

	/**
	 * Coordinates are boxed Float, so they can be null here, although Sagre.writeToParcel unboxes
	 * both and needs real values.
	 */
	private Float latitudine;

	private Float longitudine;
	
	private	String descrizione_manifestazione;
	
	private String descrizione_borgo;

	private String contatti;

	private Date data_inizio;

	private Date data_fine;

	private String url;

	/**
	 * The list reference is shared with whoever passed it to setImages or fetched it through
	 * getImages. A change made through any of these references is seen by all of them.
	 */
	private List<String> images;

	/**
	 * Because the field is public and static, one value is shared by all instances, and it can be
	 * changed directly without going through setSEARCH_ID.
	 */
	public static int SEARCH_ID;

	public static int getSEARCH_ID() {
		return SEARCH_ID;
	}

	public static void setSEARCH_ID(int sEARCH_ID) {
		SEARCH_ID = sEARCH_ID;
	}

	public int getId_edizione() {
		return id_edizione;
	}

	public void setId_edizione(int id_edizione) {
		this.id_edizione = id_edizione;
	}

	public String getManifestazione() {
		return manifestazione;
	}

	public void setManifestazione(String manifestazione) {
		this.manifestazione = manifestazione;
	}

	public String getBorgo() {
		return borgo;
	}

	public void setBorgo(String borgo) {
		this.borgo = borgo;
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
	
	public String getDescrizione_manifestazione() {
		return descrizione_manifestazione;
	}

	public void setDescrizione_manifestazione(String descrizione_manifestazione) {
		this.descrizione_manifestazione = descrizione_manifestazione;
	}
	
	public String getDescrizione_borgo() {
		return descrizione_borgo;
	}

	public void setDescrizione_borgo(String descrizione_borgo) {
		this.descrizione_borgo = descrizione_borgo;
	}

	public String getContatti() {
		return contatti;
	}

	public void setContatti(String contatti) {
		this.contatti = contatti;
	}

	public Date getData_inizio() {
		return data_inizio;
	}

	public void setData_inizio(Date data_inizio) {
		this.data_inizio = data_inizio;
	}

	public Date getData_fine() {
		return data_fine;
	}

	public void setData_fine(Date data_fine) {
		this.data_fine = data_fine;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

}
