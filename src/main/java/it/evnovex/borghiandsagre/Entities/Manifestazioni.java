/*
 * Represents one event and also loads the full event list. CaricaDati notifies mainHandler and
 * runs the inherited Rest task on the events URL; when that finishes, the handler made by the
 * no-argument constructor calls ParseXml, which fills manifestazioni from xmlDati and reports
 * success or failure to mainHandler. The other two constructors leave mEntityHandler null, so only
 * no-argument instances finish a load. The remaining methods turn one event's dates into days
 * until start, a running flag and a display period.
 */
package it.evnovex.borghiandsagre.Entities;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import it.evnovex.borghiandsagre.Mappa;
import it.evnovex.borghiandsagre.Util.Connector;
import it.evnovex.borghiandsagre.Util.DateHelper;
import it.evnovex.borghiandsagre.XML.MyParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Each instance is both one event and, through CaricaDati, the loader of the whole list, which goes
 * into manifestazioni.
 */
public class Manifestazioni extends ManifestazioniT implements Parcelable {
	
	protected static final String LOG_TITLE = "Manifestazioni";
	private ArrayList<Manifestazioni> manifestazioni;

	private MyParser parser;
	
	/**
	 * Returns the raw downloaded text, which stays null until a download has finished.
	 */
	public String getXml(){
	
		return xmlDati;
		
	}
	
	@Override
	public int describeContents() {
	
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		
		p.writeInt(getId());
		p.writeString(getGenere());
		p.writeString(getManifestazione());
		p.writeString(getBorgo());
		p.writeFloat(getLatitudine());
		p.writeFloat(getLongitudine());
		// Dates are written as Serializable after the two floats, and the parcel constructor must
		// read them back in this same order.
		p.writeSerializable(getData_da());
		p.writeSerializable(getData_a());
	}
	
	
	public static final Parcelable.Creator<Manifestazioni> CREATOR = new Parcelable.Creator<Manifestazioni>() {
	    public Manifestazioni createFromParcel(Parcel source) {        
	        return new Manifestazioni(source);
	    }
	 
	    public Manifestazioni[] newArray(int size) {
	        return new Manifestazioni[size];
	    }
	};
	
	/**
	 * Only the data fields travel; mEntityHandler stays null, so CaricaDati on a copy never parses.
	 */
	private Manifestazioni(Parcel p) {
		setId(p.readInt());
		setGenere(p.readString());
		setManifestazione(p.readString());
		setBorgo(p.readString());
		setLatitudine(p.readFloat());
		setLongitudine(p.readFloat());
		setData_da((Date)p.readSerializable());
		setData_a((Date)p.readSerializable());
	}
	
	public Manifestazioni() {
	
		// new Handler() binds to the looper of the thread running this constructor, so the
		// instance must be built on a thread that has a Looper, normally the main thread.
		mEntityHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == FINISH_LOAD_LISTENTITY){

					ParseXml();

				}else if (msg.what == START_LOAD_LISTENTITY){
				
				}else if (msg.what == ABORT_LOAD_LISTENTITY){
				
					// notifica all'Activity: errore caricamento manifestazioni
					if(mainHandler != null)
						mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_MANIFESTAZIONI);
				
				}
			}

		};

	}




	public Manifestazioni(int Id, String Genere, String Manifestazione, String Borgo, Float Latitudine, Float Longitudine, Date DataDa, Date DataA){
		setId(Id);
		setGenere(Genere);
		setManifestazione(Manifestazione);
		setBorgo(Borgo);
		setLatitudine(Latitudine);
		setLongitudine(Longitudine);
		setData_da(DataDa);
		setData_a(DataA);
	}
	
	public  ArrayList<Manifestazioni> getManifestazioni(){
		return manifestazioni;
	}



	/**
	 * Sends START_LOAD_MANIFESTAZIONI first; then FINISH_LOAD_MANIFESTAZIONI on success, or
	 * ABORT_LOAD_MANIFESTAZIONI on a parse or connection failure.
	 */
	public void CaricaDati(){
		
		// notifica all'Activity: inizio caricamento manifestazioni
		if(mainHandler != null){
			mainHandler.sendEmptyMessage(Mappa.START_LOAD_MANIFESTAZIONI);
		}
		
		Connector UrlConn = new Connector();
		
		Rest rest = new Rest();
	   	rest.execute(UrlConn.getURLManifestazioni());

	}
	
	private void ParseXml(){
		
		parser = new MyParser();

		try{
			// If this throws, the assignment below is skipped, so manifestazioni keeps its
			// previous value and mainHandler gets ABORT_LOAD_MANIFESTAZIONI instead.
			parser.parseXmlManifestazioni(xmlDati);
			manifestazioni = parser.getParsedDataM(); 
			// notifica all'Activity: caricamento manifestazioni riuscito
			if(mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.FINISH_LOAD_MANIFESTAZIONI);
		}catch(Exception e){
			// notifica all'Activity: errore caricamento manifestazioni
			if(mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_MANIFESTAZIONI);
		}
	}
	

	/**
	 * Uses DateHelper.giorniDifferenza from today to each date and never returns a negative value:
	 * only a positive start difference is returned as is, and every other case gives 0. For
	 * example, start 5 and end 7 give 5, start -2 and end 3 give 0, and start -5 and end -1 also
	 * give 0.
	 */
	public long NumGiorniDistanza(){

		Date Oggi = new Date();
		
		DateHelper FunzioniData = new DateHelper();
		
		int GiorniDataInizio = FunzioniData.giorniDifferenza(Oggi, this.getData_da(),null);
		
		int GiorniDataFine = FunzioniData.giorniDifferenza(Oggi, this.getData_a(),null);
		
		
		if(GiorniDataInizio<0 && GiorniDataFine>=0)
			return 0;
		else if(GiorniDataInizio>0)
			return GiorniDataInizio;
		else
			return 0;
		
	}
	
	
	/**
	 * Because NumGiorniDistanza never goes below 0, this is true exactly when it returns 0, which
	 * includes the case where both differences are negative.
	 */
	public boolean isInCorso(){
				
		return this.NumGiorniDistanza()<=0;
		
	}
	
	
	/**
	 * Builds a display string from the two dates using Italian short day and month names; both
	 * dates must be non-null, because setTime is called on each of them.
	 */
	public String Periodo(){
		
		Calendar DataInizioManifestazione = new GregorianCalendar();  
		DataInizioManifestazione.setTime(this.getData_da());

		Calendar DataFineManifestazione = new GregorianCalendar();
		DataFineManifestazione.setTime(this.getData_a());

		
		String PeridoManifestazione = "";
		// Calendar.equals compares the exact instant and the calendar settings, so the single-day
		// form, such as "<day> 12 <month>", appears only when both dates hold the same time to the
		// millisecond.
		if(DataInizioManifestazione.equals(DataFineManifestazione)){
			PeridoManifestazione = DataInizioManifestazione.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ITALY) 
									+ " " + DataInizioManifestazione.get(Calendar.DAY_OF_MONTH) + " " + DataInizioManifestazione.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.ITALY);
		}else{
			// When the month names match, the month is written once at the end, as in "<day> 12 -
			// <day> 14 <month>".
			if(DataInizioManifestazione.getDisplayName(Calendar.MONTH,Calendar.LONG, Locale.ITALY) 
					.equals(DataFineManifestazione.getDisplayName(Calendar.MONTH,Calendar.LONG, Locale.ITALY))){
				PeridoManifestazione = DataInizioManifestazione.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ITALY) 
				+ " " + DataInizioManifestazione.get(Calendar.DAY_OF_MONTH) + " - " + DataFineManifestazione.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ITALY) 
				+ " " + DataFineManifestazione.get(Calendar.DAY_OF_MONTH) + " " + DataFineManifestazione.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.ITALY);
			}else{
				// When the months differ, each date carries its own month, as in "<day> 30 <month>
				// - <day> 2 <month>".
				PeridoManifestazione = DataInizioManifestazione.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ITALY) 
				+ " " + DataInizioManifestazione.get(Calendar.DAY_OF_MONTH) + " " + DataInizioManifestazione.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.ITALY)
				+ " - " + DataFineManifestazione.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.ITALY)  
				+ " " + DataFineManifestazione.get(Calendar.DAY_OF_MONTH) + " " + DataFineManifestazione.getDisplayName(Calendar.MONTH,Calendar.SHORT, Locale.ITALY);

			}

		}

		
		return PeridoManifestazione;
	}
	
	
	
	/**
	* <p/>Imposta l'handler dell'Activity in ascolto di notifiche</p>
	* @param h   Handler dell'Activity.
	*/
	public void setMainHandler(Handler h){
		
		mainHandler = h;
	}
	
}
