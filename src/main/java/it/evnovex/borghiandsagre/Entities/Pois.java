package it.evnovex.borghiandsagre.Entities;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import it.evnovex.borghiandsagre.Mappa;
import it.evnovex.borghiandsagre.Util.Connector;
import it.evnovex.borghiandsagre.XML.MyParser;

import java.util.ArrayList;

/**
 * Each instance is both one point of interest and, through CaricaDati, the loader of the whole
 * list, which goes into pois.
 */
public class Pois extends PoisT implements Parcelable {

	protected static final String LOG_TITLE = "PoisT";
	
	private ArrayList<Pois> pois;

	private MyParser parser;
	
	@Override
	public int describeContents() {
	
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		
		// Only codPoi and tipologia travel, in the order the Parcel constructor reads them back.
		p.writeString(getCodPoi());
		p.writeString(getTipologia());
	}
	
	
	public static final Parcelable.Creator<Pois> CREATOR = new Parcelable.Creator<Pois>() {
	    public Pois createFromParcel(Parcel source) {        
	        return new Pois(source);
	    }
	 
	    public Pois[] newArray(int size) {
	        return new Pois[size];
	    }
	};
	
	/**
	 * mEntityHandler stays null here, so CaricaDati on a copy never parses.
	 */
	private Pois(Parcel p) {
		
		setCodPoi(p.readString());
		setTipologia(p.readString());

	}
	

	public Pois(){
	
		// A Handler built without a Looper binds to the calling thread, which must have one.
		mEntityHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == FINISH_LOAD_LISTENTITY){
				  
					ParseXml();

				}else if (msg.what == START_LOAD_LISTENTITY){
					
				}else if (msg.what == ABORT_LOAD_LISTENTITY){
					
					// notifica all'Activity: errore di connessione
					if(mainHandler != null)
						mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_TIPOLOGIE);
				}
			}

		};
	}

	public Pois(String CodPoi, String Tipologia){
		setCodPoi(CodPoi);
		setTipologia(Tipologia);
	}

	/**
	 * Null until a parse succeeds.
	 */
	public  ArrayList<Pois> getPois(){
		return pois;
	}



	/**
	 * Sends START_LOAD_POIS first; then FINISH_LOAD_POIS on success, ABORT_LOAD_POIS if parsing
	 * fails, or ABORT_LOAD_TIPOLOGIE from the handler when the connection fails.
	 */
	public void CaricaDati(){
		
		// notifica all'Activity: inizio caricamento punti di interesse
		if(mainHandler != null)
			mainHandler.sendEmptyMessage(Mappa.START_LOAD_POIS);
		
		Connector UrlConn = new Connector();
		
		Rest rest = new Rest();
	   	rest.execute(UrlConn.getURLPois());

	}
	
	
	/**
	 * Also public, so XML obtained elsewhere can be parsed directly, with the same FINISH_LOAD_POIS
	 * and ABORT_LOAD_POIS notifications.
	 */
	public void ParseXml(String XmlDati){
		
		parser = new MyParser();

		try{
			parser.parseXmlPois(XmlDati);
			pois  = parser.getParsedDataP(); 
			// notifica all'Activity: caricamento punti di interesse riuscito
			if(mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.FINISH_LOAD_POIS);
		}catch(Exception e){
			// notifica all'Activity: errore caricamento punti di interesse
			if(mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_POIS);
		}
	}
	
	private void ParseXml(){

		ParseXml(xmlDati);
	}

	
	/**
	* <p/>Imposta l'handler dell'Activity in ascolto di notifiche</p>
	* @param h   Handler dell'Activity.
	*/
	public void setMainHandler(Handler h){
		
		mainHandler = h;
	}
	
}
