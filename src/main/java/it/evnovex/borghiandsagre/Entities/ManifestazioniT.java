/*
 * Holds the fields of one event with getters and setters, together with static search settings
 * that last for the whole process and are shared by every instance and by any code that calls the
 * static accessors.
 */
package it.evnovex.borghiandsagre.Entities;

import java.util.Date;

public class ManifestazioniT extends BaseEntities{

	// CAMPI PER TABELLA Manifestazioni
	
	public static final String CAMPO_ID = "Id";
	/**
	 * Short keys for the event fields, kept as shared constants so other code names each field the
	 * same way.
	 */
	public static final String CAMPO_GENERE = "tipo";
	public static final String CAMPO_MANIFESTAZIONE = "mani";
	public static final String CAMPO_BORGO = "borgo";
	public static final String CAMPO_LATITUDINE = "lat";
	public static final String CAMPO_LONGITUDINE = "lng";
	public static final String CAMPO_DATA_DA = "da";
	public static final String CAMPO_DATA_A = "a";
	
	
	// INDICA IL METODO DI RICERCA DA UTILIZZARE PER OTTENERE I RISULTATI
	public static String SEARCH_MODE = "2";
	
	// PERIODI DI RICERCA
	public static final String PERIODO_RICERCA_OGGI = "0";
	/**
	 * The five period codes are the strings "0" to "4", in the order listed.
	 */
	public static final String PERIODO_RICERCA_OGGI_DOMANI = "1";
	public static final String PERIODO_RICERCA_FINO_WEEKEND = "2";
	public static final String PERIODO_RICERCA_FINO_2_SETTIMANE = "3";
	public static final String PERIODO_RICERCA_FINO_3_SETTIMANE = "4";
	
	// DISTANZA SELEZIONATA DALL'UTENTE TRA I PREVISTI PER LA RICERCA GEOLOCALIZZATA
	public static String SEARCH_DIST_KM = "0";
	
	// DATI INSERITI DALL'UTENTE SULLA P.V. SU CUI DOVRA' ESSERE AVVIATA LA RICERCA GEOLOCALIZZATA
	public static Double SEARCH_LAT  = 0.0;
	/**
	 * Like SEARCH_LAT, this is a mutable static boxed Double that starts at 0.0; it is not final,
	 * so any setter call changes it for every later reader.
	 */
	public static Double SEARCH_LONG = 0.0;
	
	private int id;
	private String genere;
	private String manifestazione;
	private String borgo;
	private Float latitudine;
	private Float longitudine;
	/**
	 * Both dates are java.util.Date, which is mutable, and the getters return the stored object
	 * itself, so changing a returned Date changes this event.
	 */
	private Date data_da;
	private Date data_a;
	
	
	
    /**
     * Static accessors for the shared search settings; they read and write the same fields as
     * direct access, with no checks, so null or any string is accepted.
     */
    public static String getSEARCH_MODE() {
		return SEARCH_MODE;
	}

	public static void setSEARCH_MODE(String sEARCH_MODE) {
		SEARCH_MODE = sEARCH_MODE;
	}


	public static String getSEARCH_DIST_KM() {
		return SEARCH_DIST_KM;
	}

	public static void setSEARCH_DIST_KM(String sEARCH_DIST_KM) {
		SEARCH_DIST_KM = sEARCH_DIST_KM;
	}

	public static Double getSEARCH_LAT() {
		return SEARCH_LAT;
	}

	public static void setSEARCH_LAT(Double sEARCH_LAT) {
		SEARCH_LAT = sEARCH_LAT;
	}

	public static Double getSEARCH_LONG() {
		return SEARCH_LONG;
	}

	public static void setSEARCH_LONG(Double sEARCH_LONG) {
		SEARCH_LONG = sEARCH_LONG;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getGenere() {
		return genere;
	}

	public void setGenere(String genere) {
		this.genere = genere;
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

	public Date getData_da() {
		return data_da;
	}

	public void setData_da(Date data_da) {
		this.data_da = data_da;
	}

	public Date getData_a() {
		return data_a;
	}

	public void setData_a(Date data_a) {
		this.data_a = data_a;
	}
	
	
	
}
