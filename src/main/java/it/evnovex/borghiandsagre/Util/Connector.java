package it.evnovex.borghiandsagre.Util;

import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Entities.Sagre;

/**
 * Builds the REST request URLs. Every URL ends with the device parameters so, di and version,
 * taken from one DeviceInfo made in the constructor.
 */
public class Connector {
 
	static final String URL_BASE="http://api.events.example/rest/";
    private DeviceInfo mDeviceInfo=null;

	private final String URLManifestazioni=URL_BASE + "edizioni_lst.asp";
	public final String URLSagra = URL_BASE + "edizione.asp";
	public final String URLTipologieMAnifestazioni = URL_BASE+"tipologiemanifestazioni_lst.asp";


    public Connector(){
        mDeviceInfo=new DeviceInfo();
    }


	/**
	 * Restituisce la url completa per recuperare la lista delle manifestazioni
	 * @return
	 */
	public String getURLManifestazioni(){
		// Search values are read from Manifestazioni's static getters on every call, so they must
		// be set before the URL is built.
		return URLManifestazioni
				+ "?Lat=" + String.valueOf( Manifestazioni.getSEARCH_LAT())
				+ "&Long=" +String.valueOf( Manifestazioni.getSEARCH_LONG())
				+ "&Dist=" + String.valueOf(Manifestazioni.getSEARCH_DIST_KM())
				+ "&SearchMode=" + Manifestazioni.getSEARCH_MODE()
				+ "&so=" + mDeviceInfo.getSoVersion()
				+ "&di=" + mDeviceInfo.getPhoneID()
				+ "&version="+ mDeviceInfo.getVersionName();
	}
	

	/**
	 * Restituisce la url completa per recuperare il banner
	 * @return
	 */
	public String getURLBanner(){
		// The banner is fetched from the same URL as the event list.
		return getURLManifestazioni();
	}
	

	/**
	 * Restituisce la Url completa per recuperare i dettagli di una sagra
	 * @return
	 */
	public String getURLSagre(){
		// The Id comes from the static Sagre.SEARCH_ID as it is at call time.
		String url=URLSagra 
				+ "?Id=" + String.valueOf(Sagre.SEARCH_ID)
                + "&so=" + mDeviceInfo.getSoVersion()
                + "&di=" + mDeviceInfo.getPhoneID()
                + "&version="+ mDeviceInfo.getVersionName();
		
		return url;
	}
	
	/**
	 * Restituisce la Url per recuperare le tipologie delle manifestazioni
	 * @return
	 * 
	 */
	public String getURLTipologieManifestazioni(){
		return URLTipologieMAnifestazioni 
                + "?so=" + mDeviceInfo.getSoVersion()
                + "&di=" + mDeviceInfo.getPhoneID()
                + "&version="+ mDeviceInfo.getVersionName();
	}


    /**
     * Restituisce la Url per recuperare i poi
     * @return
     *
     */
    public String getURLPois(){
        // POIs are fetched from the same URL as the event types.
        return  getURLTipologieManifestazioni();
    }
}
