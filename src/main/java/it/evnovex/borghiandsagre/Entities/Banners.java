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
 * Each instance is both one banner record and, through CaricaDati, the loader of the whole list;
 * loaded items go into banners, not into this object's own fields.
 */
public class Banners extends BannersT implements Parcelable {

	protected static final String LOG_TITLE = "BannersT";
	
	private ArrayList<Banners> banners;

	private MyParser parser;
	
	@Override
	public int describeContents() {
	
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		
		// The Parcel constructor reads these back in this exact order, so any change here must be
		// mirrored there.
		p.writeInt(getId());
		p.writeString(getCodLivelloBanner());
		p.writeString(getCodTipoBanner());
		p.writeString(getMarchio());
		p.writeString(getIndirizzo());
		p.writeFloat(getLatitudine());
		p.writeFloat(getLongitudine());
		p.writeString(getUrl());
		
	}
	
	
	public static final Parcelable.Creator<Banners> CREATOR = new Parcelable.Creator<Banners>() {
	    public Banners createFromParcel(Parcel source) {        
	        return new Banners(source);
	    }
	 
	    public Banners[] newArray(int size) {
	        return new Banners[size];
	    }
	};
	
	/**
	 * Only the data fields travel; mEntityHandler stays null here, so CaricaDati on a copy downloads
	 * but never reaches ParseXml.
	 */
	private Banners(Parcel p) {
		setId(p.readInt());
		setCodLivelloBanner(p.readString());
		setCodTipoBanner(p.readString());
		setMarchio(p.readString());
		setIndirizzo(p.readString());
		setLatitudine(p.readFloat());
		setLongitudine(p.readFloat());
		setUrl(p.readString());
	}
	

	public Banners(){
	
		// A Handler built without a Looper binds to the calling thread, so this constructor must
		// run on a thread that has one, usually the main thread.
		mEntityHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == FINISH_LOAD_LISTENTITY){
				  
					ParseXml();

				}else if (msg.what == START_LOAD_LISTENTITY){
					
				}else if (msg.what == ABORT_LOAD_LISTENTITY){
					
					// notifica all'Activity: errore caricamento banner
					if(mainHandler != null)
						mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_BANNERS);
				}
			}

		};
	}

	public Banners(int Id, String CodLivelloBanner, String CodTipoBanner, String Marchio, String Indirizzo, Float Latitudine, Float Longitudine, String Url){
		setId(Id);
		setCodLivelloBanner(CodLivelloBanner);
		setCodTipoBanner(CodTipoBanner);
		setMarchio(Marchio);
		setIndirizzo(Indirizzo);
		setLatitudine(Latitudine);
		setLongitudine(Longitudine);
		setUrl(Url);
	}



	/**
	 * Null until a parse succeeds; a failed parse leaves the previous list in place.
	 */
	public  ArrayList<Banners> getBanners(){
		return banners;
	}



	/**
	 * Sends START_LOAD_BANNERS before the download starts; FINISH_LOAD_BANNERS or
	 * ABORT_LOAD_BANNERS follows later from ParseXml or from the handler.
	 */
	public void CaricaDati(){
		
		// notifica all'Activity: inizio caricamento banner
		if(mainHandler != null)
			mainHandler.sendEmptyMessage(Mappa.START_LOAD_BANNERS);
		
		Connector UrlConn = new Connector();
		
		Rest rest = new Rest();
	   	rest.execute(UrlConn.getURLBanner());

	}
	
	
	/**
	 * Any parser exception is reported as ABORT_LOAD_BANNERS, the same code the handler sends on a
	 * connection error.
	 */
	public void ParseXml(String XmlDati){
		
		parser = new MyParser();

		try{
			parser.parseXmlBanners(XmlDati);
			banners  = parser.getParsedDataB(); 
			// notifica all'Activity: caricamento banner riuscito
			if(mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.FINISH_LOAD_BANNERS);
		}catch(Exception e){
			// notifica all'Activity: errore caricamento banner
			if(mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_BANNERS);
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
