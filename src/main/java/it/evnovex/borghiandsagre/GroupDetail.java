/*
 * Shows the members of one map group in a list: the type ("M" or "B") and the group are handed
 * over through SingletonParametersBridge and removed after reading. Tapping an event loads its
 * Sagre record by id; the FINISH message on mHandler then opens the Sagra activity with the record
 * passed through the bridge. Tapping a banner opens Browser with the banner passed the same way.
 * Type and group are saved to the instance state, so they survive recreation when the bridge is
 * empty.
 */
package it.evnovex.borghiandsagre;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import it.evnovex.borghiandsagre.Adapters.GroupAdapter;
import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Entities.Sagre;
import it.evnovex.borghiandsagre.Util.MyApplication;
import it.evnovex.borghiandsagre.Util.SingletonParametersBridge;

public class GroupDetail extends Activity {

	protected static final String LOG_TITLE = "GroupDetail";

	/**
	 * Codes expected from the Sagre loader on mHandler; the pending flag set by START guards both
	 * taps and FINISH.
	 */
	public static final int FINISH_LOAD_SAGRA = 9;
	public static final int START_LOAD_SAGRA = 10;
	public static final int ABORT_LOAD_SAGRA = 11;

	protected boolean SAGRA_CARICATA=false;
	protected boolean RICHIESTA_SAGRA_PENDING=false;

	private Handler mHandler;
	Sagre sagra;
	private Sagre sagraCaricata;

	private String tipoElementi="";
	public static String TIPO_MANIFESTAZIONE="M";
	public static String TIPO_BANNER="B";
	private GroupMarker<Manifestazioni> gruppoManifestazioni;
	private GroupMarker<Banners> gruppoBanners;

	private ListView listaElementiGroup;
	GroupAdapter myAdapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_groupdetail);

		setHandler();

		SingletonParametersBridge bridge = SingletonParametersBridge.getInstance();

		// onResume and the tap listener call equals on tipoElementi, so the type must come from
		// the bridge here or from saved state.
		tipoElementi=(String) bridge.getParameter("TIPO");
		if (tipoElementi!=null) {
			if (tipoElementi.equals(TIPO_MANIFESTAZIONE)) {
				gruppoManifestazioni = (GroupMarker<Manifestazioni>) bridge.getParameter("GRUPPO");
			} else if (tipoElementi.equals(TIPO_BANNER)) {
				gruppoBanners = (GroupMarker<Banners>) bridge.getParameter("GRUPPO");
			}
		}
		// Removed even when unread, so a later screen never reuses this group.
		bridge.removeParameter("GRUPPO");
		bridge.removeParameter("TIPO");

		listaElementiGroup = (ListView) findViewById(R.id.listGroup);

		listaElementiGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				if (tipoElementi.equals(TIPO_MANIFESTAZIONE)) {
					// While an edition loads, a further tap is ignored: the handler reads the field sagra.
					if (RICHIESTA_SAGRA_PENDING) return;
					// The adapter row position is used directly as the index into the group's
					// list, so the adapter must show the list in the same order.
					Manifestazioni manifestazione=gruppoManifestazioni.getLista().get(position);

					sagra = new Sagre();
					sagra.setMainHandler(mHandler);
					// The id goes through a static setter, so it must be set before CaricaDati is issued;
					// the result arrives on mHandler.
					Sagre.setSEARCH_ID(manifestazione.getId());
					sagra.CaricaDati();

				} else if (tipoElementi.equals(TIPO_BANNER)) {
					// No load is needed here: the banner object itself goes to Browser.
					Banners banner=gruppoBanners.getLista().get(position);

					Intent i = new Intent(MyApplication.getAppContext(), Browser.class);
					SingletonParametersBridge.getInstance().addParameter("BANNER", banner);
					startActivity(i);
				}
			}
		});


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// The adapter is rebuilt on every resume, after onRestoreInstanceState has refilled the
		// fields on recreation.
		if (tipoElementi.equals(TIPO_MANIFESTAZIONE)) {
			myAdapter = new GroupAdapter(this,gruppoManifestazioni);
		} else if (tipoElementi.equals(TIPO_BANNER)) {
			myAdapter = new GroupAdapter(this,gruppoBanners);
		}
		listaElementiGroup.setAdapter(myAdapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// putParcelable stores the groups, so GroupMarker must be Parcelable; a null group is
		// stored as null.
		outState.putString("TIPOELEMENTI", tipoElementi);
		outState.putParcelable("GruppoMan", gruppoManifestazioni);
		outState.putParcelable("GruppoBan", gruppoBanners);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		tipoElementi=savedInstanceState.getString("TIPOELEMENTI");

		gruppoManifestazioni = savedInstanceState.getParcelable("GruppoMan");
		gruppoBanners = savedInstanceState.getParcelable("GruppoBan");
	}


	private void setHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FINISH_LOAD_SAGRA:
					// A failed download is still parsed and finished after its ABORT; it opens nothing.
					if (!RICHIESTA_SAGRA_PENDING) break;
					sagraCaricata=sagra.getSagra();
					SAGRA_CARICATA=true;
					RICHIESTA_SAGRA_PENDING=false;
                	Intent i = new Intent(MyApplication.getAppContext(), Sagra.class);
                	// The record goes through the bridge under "SAGRA"; the Sagra activity is
                	// expected to read it from there.
                	SingletonParametersBridge.getInstance().addParameter("SAGRA",sagraCaricata);
                	startActivity(i);
					break;
				case START_LOAD_SAGRA:
					RICHIESTA_SAGRA_PENDING=true;
					break;
				case ABORT_LOAD_SAGRA:
					RICHIESTA_SAGRA_PENDING=false;
					// The application context is used, so the toast does not depend on this
					// activity.
					Toast.makeText(MyApplication.getAppContext(), R.string.AbortLoadSagra, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
	}



}
