/*
 * TipologieManifestazioni pairs a code with an event-type label. When built with the no-argument
 * constructor, it also loads the full list. CaricaDati sends START_LOAD_TIPOLOGIE and runs Rest on
 * Connector's types URL. On FINISH_LOAD_LISTENTITY, ParseXml turns xmlDati into the list returned
 * by getTipologieManifestazioni. Outcomes reach the caller only through mainHandler.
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

public class TipologieManifestazioni extends TipologieManifestazioniT implements
		Parcelable {

	protected static final String LOG_TITLE = "TipologieManifestazioni";

	private ArrayList<TipologieManifestazioni> tipologieManifestazioni;

	private MyParser parser;

	/**
	 * Returns the inherited xmlDati as it is, without parsing it.
	 */
	public String getXml() {
		return xmlDati;
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Only codice and tipologia go into the parcel, in the order the Parcel constructor reads
	 * them. The loaded list, the parser and the handlers are not carried.
	 */
	public void writeToParcel(Parcel p, int flags) {

		p.writeString(getCodice());
		p.writeString(getTipologia());

	}

	// Metodo utilizzato al momento del recupero dalla sorgente
	// Ogni oggetto aggiunto ha una riga di lettura
	private TipologieManifestazioni(Parcel p) {
		setCodice(p.readString());
		setTipologia(p.readString());
	}

	public static final Parcelable.Creator<TipologieManifestazioni> CREATOR = new Parcelable.Creator<TipologieManifestazioni>() {
		public TipologieManifestazioni createFromParcel(Parcel source) {
			return new TipologieManifestazioni(source);
		}

		public TipologieManifestazioni[] newArray(int size) {
			return new TipologieManifestazioni[size];
		}
	};

	public TipologieManifestazioni() {
		// FINISH_LOAD_LISTENTITY parses xmlDati; ABORT_LOAD_LISTENTITY reports ABORT_LOAD_TIPOLOGIE,
		// the same code a parse exception sends.
		this.mEntityHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FINISH_LOAD_LISTENTITY) {
					ParseXml();

				} else if (msg.what == START_LOAD_LISTENTITY) {
					// Nothing to do
				} else if (msg.what == ABORT_LOAD_LISTENTITY) {
					if (mainHandler != null)
						mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_TIPOLOGIE);
				}
			}
		};
	}

	/**
	 * Value constructor: it assigns no mEntityHandler, so it sets up nothing for loading.
	 */
	public TipologieManifestazioni(String Codice, String Tipologia) {
		this.setCodice(Codice);
		this.setTipologia(Tipologia);
	}

	public ArrayList<TipologieManifestazioni> getTipologieManifestazioni() {
		return tipologieManifestazioni;
	}

	/**
	 * START_LOAD_TIPOLOGIE is sent before the request starts; FINISH_LOAD_TIPOLOGIE after a
	 * successful parse and ABORT_LOAD_TIPOLOGIE on failure follow later.
	 */
	public void CaricaDati() {
		if (mainHandler != null)
			mainHandler.sendEmptyMessage(Mappa.START_LOAD_TIPOLOGIE);
		Connector UrlConn = new Connector();
		Rest rest = new Rest();
		rest.execute(UrlConn.getURLTipologieManifestazioni());
	}

	private void ParseXml() {

		this.parser = new MyParser();

		// A failed parse sends ABORT_LOAD_TIPOLOGIE and leaves tipologieManifestazioni at its
		// previous value, which is null before any successful load.
		try {
			this.parser.parseXmlTipologie(this.xmlDati);
			tipologieManifestazioni = this.parser.getParsedDataTM();
			if (mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.FINISH_LOAD_TIPOLOGIE);
		} catch (Exception e) {
			if (mainHandler != null)
				mainHandler.sendEmptyMessage(Mappa.ABORT_LOAD_TIPOLOGIE);
		}
	}

	public void setMainHandler(Handler h) {
		this.mainHandler = h;
	}

}
