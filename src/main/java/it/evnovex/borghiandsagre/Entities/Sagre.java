/*
 * Sagre holds one festival edition that can be passed between Android components as a Parcel, and
 * it also drives loading edition data. CaricaDati sends START_LOAD_SAGRA to mainHandler, then runs
 * a Rest request on the URL from Connector. When mEntityHandler receives FINISH_LOAD_LISTENTITY,
 * ParseXml hands the inherited xmlDati to MyParser and stores the result in sagra. Progress
 * reaches the caller only through mainHandler, so setMainHandler must run before CaricaDati, or
 * the null checks drop every message. PeriodoEdizione turns the start and end dates into a short
 * Italian period label.
 */
package it.evnovex.borghiandsagre.Entities;

import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import it.evnovex.borghiandsagre.Mappa;
import it.evnovex.borghiandsagre.Util.Connector;
import it.evnovex.borghiandsagre.XML.MyParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Sagre extends SagreT implements Parcelable {

	protected static final String LOG_TITLE = "Sagre";

	public int describeContents() {
		return 0;
	}

	/**
	 * Fields are written in a fixed order that the Parcel constructor reads back one for one.
	 * Changing the order on one side only shifts every later read. writeFloat unboxes latitude and
	 * longitude, so both must be non-null here.
	 */
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(getId_edizione());
		p.writeString(getManifestazione());
		p.writeString(getBorgo());
		p.writeFloat(getLatitudine());
		p.writeFloat(getLongitudine());
		p.writeString(getDescrizione_manifestazione());
		p.writeString(getDescrizione_borgo());
		p.writeString(getContatti());
		p.writeSerializable(getData_inizio());
		p.writeSerializable(getData_fine());
		p.writeString(getUrl());
		p.writeStringList(getImages());
	}

	// Metodo utilizzato al momento del recupero dalla sorgente
	private Sagre(Parcel p) {
		// Reads mirror writeToParcel field by field. The dates come back through readSerializable
		// and are cast to Date, and the images become a new list from createStringArrayList.
		setId_edizione(p.readInt());
		setManifestazione(p.readString());
		setBorgo(p.readString());
		setLatitudine(p.readFloat());
		setLongitudine(p.readFloat());
		setDescrizione_manifestazione(p.readString());
		setDescrizione_borgo(p.readString());
		setContatti(p.readString());
		setData_inizio((Date) p.readSerializable());
		setData_fine((Date) p.readSerializable());
		setUrl(p.readString());
		setImages(p.createStringArrayList());
	}

	/**
	 * createFromParcel delegates to the private Parcel constructor, and newArray only allocates an
	 * empty typed array.
	 */
	public static final Parcelable.Creator<Sagre> CREATOR = new Parcelable.Creator<Sagre>() {
		public Sagre createFromParcel(Parcel source) {
			return new Sagre(source);
		}

		public Sagre[] newArray(int size) {
			return new Sagre[size];
		}
	};

	private ArrayList<Sagre> sagre;

	private MyParser parser;

	/**
	 * Holds the edition from the last successful ParseXml; it is null until then and keeps its old
	 * value when parsing throws.
	 */
	private Sagre sagra;

	public Sagre() {
		// Handler() binds to the Looper of the constructing thread, so construct this on a thread
		// that has one. FINISH_LOAD_LISTENTITY parses xmlDati; ABORT_LOAD_LISTENTITY forwards
		// ABORT_LOAD_SAGRA, the same code a parse exception sends.
		this.mEntityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FINISH_LOAD_LISTENTITY) {
					ParseXml();

				} else if (msg.what == START_LOAD_LISTENTITY) {
					// Nothing to do
				} else if (msg.what == ABORT_LOAD_LISTENTITY) {
					if (mainHandler != null)
						mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_SAGRA);
				}
			}
		};
	}

	/**
	 * Unlike the no-argument constructor, this one assigns no mEntityHandler. Its boxed
	 * coordinates may be null, but writeToParcel needs values for them.
	 */
	public Sagre(int idEdizione, String Manifestazione, String Borgo,
			Float Latitudine, Float Longitudine, String DescManifestazione,
			String DescBorgo, String Contatti, Date DataInizio, Date DataFine,
			String Url, List<String> Immagini) {

		this.setId_edizione(idEdizione);
		this.setManifestazione(Manifestazione);
		this.setBorgo(Borgo);
		this.setLatitudine(Latitudine);
		this.setLongitudine(Longitudine);
		this.setDescrizione_manifestazione(DescManifestazione);
		this.setDescrizione_borgo(DescBorgo);
		this.setContatti(Contatti);
		this.setData_inizio(DataInizio);
		this.setData_fine(DataFine);
		this.setUrl(Url);
		this.setImages(Immagini);

	}

	public Sagre getSagra() {
		return sagra;
	}

	public ArrayList<Sagre> getSagre() {
		return sagre;
	}

	/**
	 * START_LOAD_SAGRA is sent before the request starts; FINISH_LOAD_SAGRA after a successful
	 * parse and ABORT_LOAD_SAGRA on failure come later through ParseXml and the handler.
	 */
	public void CaricaDati() {
		if (mainHandler != null)
			mainHandler.sendEmptyMessage(Mappa.START_LOAD_SAGRA);
		Connector UrlConn = new Connector();
		Rest rest = new Rest();
		rest.execute(UrlConn.getURLSagre());
	}

	private void ParseXml() {
		// A fresh MyParser is created for each parse, so no state carries over from an earlier
		// run.
		this.parser = new MyParser();

		// Any exception during parsing becomes ABORT_LOAD_SAGRA, the same code the handler sends
		// for ABORT_LOAD_LISTENTITY.
		try {
			this.parser.parseXmlSagra(this.xmlDati);
			sagra = this.parser.getParsedDataS();
			if (mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.FINISH_LOAD_SAGRA);
		} catch (Exception e) {
			if (mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_SAGRA);
		}
	}

	public void setMainHandler(Handler h) {
		this.mainHandler = h;
	}

	/**
	 * Both dates must be set, because Calendar.setTime dereferences the Date. Names come from
	 * Italian short forms in one of three shapes: "<weekday> 14 <month>", "<weekday> 14 -
	 * <weekday> 16 <month>", or a cross-month range with the month after each day.
	 */
	public String PeriodoEdizione() {
		Calendar DataInizioManifestazione = new GregorianCalendar();
		GregorianCalendar DataFineManifestazione;
		String PeridoManifestazione = null;
		DataInizioManifestazione.setTime(getData_inizio());
		DataFineManifestazione = new GregorianCalendar();
		DataFineManifestazione.setTime(getData_fine());

		// Calendar.equals compares exact instants and calendar settings. Two dates on the same day
		// at different times therefore take the range branch, giving "<weekday> 5 - <weekday> 5
		// <month>".
		if (DataInizioManifestazione.equals(DataFineManifestazione))
			PeridoManifestazione = DataInizioManifestazione.getDisplayName(
					GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SHORT,
					Locale.ITALY)
					+ " "
					+ DataInizioManifestazione
							.get(GregorianCalendar.DAY_OF_MONTH)
					+ " "
					+ DataInizioManifestazione.getDisplayName(
							GregorianCalendar.MONTH, GregorianCalendar.SHORT,
							Locale.ITALY);
		else {
			// Se jj inizio e jj fine si trovano nello stesso mese
			if (DataInizioManifestazione.getDisplayName(
					GregorianCalendar.MONTH, GregorianCalendar.LONG,
					Locale.ITALY)
					.equals(DataFineManifestazione.getDisplayName(
							GregorianCalendar.MONTH, GregorianCalendar.LONG,
							Locale.ITALY)))

				PeridoManifestazione = DataInizioManifestazione
						.getDisplayName(GregorianCalendar.DAY_OF_WEEK,
								GregorianCalendar.SHORT, Locale.ITALY)
						+ " "
						+ DataInizioManifestazione
								.get(GregorianCalendar.DAY_OF_MONTH)
						+ " - "
						+ DataFineManifestazione.getDisplayName(
								GregorianCalendar.DAY_OF_WEEK,
								GregorianCalendar.SHORT, Locale.ITALY)
						+ " "
						+ DataFineManifestazione
								.get(GregorianCalendar.DAY_OF_MONTH)
						+ " "
						+ DataFineManifestazione.getDisplayName(
								GregorianCalendar.MONTH,
								GregorianCalendar.SHORT, Locale.ITALY);
			// jj inizio and jj fine are in two different months
			else
				PeridoManifestazione = DataInizioManifestazione
						.getDisplayName(GregorianCalendar.DAY_OF_WEEK,
								GregorianCalendar.SHORT, Locale.ITALY)
						+ " "
						+ DataInizioManifestazione
								.get(GregorianCalendar.DAY_OF_MONTH)
						+ " "
						+ DataInizioManifestazione.getDisplayName(
								GregorianCalendar.MONTH,
								GregorianCalendar.SHORT, Locale.ITALY)
						+ " - "
						+ DataFineManifestazione.getDisplayName(
								GregorianCalendar.DAY_OF_WEEK,
								GregorianCalendar.SHORT, Locale.ITALY)
						+ " "
						+ DataFineManifestazione
								.get(GregorianCalendar.DAY_OF_MONTH)
						+ " "
						+ DataFineManifestazione.getDisplayName(
								GregorianCalendar.MONTH,
								GregorianCalendar.SHORT, Locale.ITALY);
		}
		return PeridoManifestazione;
	}

}
