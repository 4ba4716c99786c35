/*
 * Shows two lists, festival types and point-of-interest types, from ArrayLists handed over through
 * the shared parameter bridge under LISTA and LISTAPOI. The lists live in fields, are saved as
 * serializable extras and are restored before onResume. There both adapters are rebuilt and
 * attached on every resume.
 */
package it.evnovex.borghiandsagre;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import it.evnovex.borghiandsagre.Adapters.TipologieManifestazioniAdapter;
import it.evnovex.borghiandsagre.Adapters.TipologiePoisAdapter;
import it.evnovex.borghiandsagre.Entities.Pois;
import it.evnovex.borghiandsagre.Entities.TipologieManifestazioni;
import it.evnovex.borghiandsagre.Util.SingletonParametersBridge;

import java.util.ArrayList;

public class TipologieManifestazioniLegend extends Activity {
	
	private ListView lstVTipologie;
	private ListView lstVBanner;

	private ArrayList<TipologieManifestazioni> ArraytipologieManifestazioni;
	private ArrayList<Pois> ArrayPois;
	TipologieManifestazioniAdapter myAdapter;
	TipologiePoisAdapter myAdapterPois;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Must come before setContentView; it drops the title bar.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tipologie_manifestazioni_legend);
		
		SingletonParametersBridge bridge = SingletonParametersBridge.getInstance();
		ArraytipologieManifestazioni = (ArrayList<TipologieManifestazioni>) bridge.getParameter("LISTA");			
		ArrayPois = (ArrayList<Pois>) bridge.getParameter("LISTAPOI");			
		// Both entries are removed once read, so the bridge does not keep them for the next
		// screen.
		bridge.removeParameter("LISTA");
		bridge.removeParameter("LISTAPOI");
		

		lstVTipologie = (ListView) findViewById(R.id.listTipologie);
		lstVBanner = (ListView) findViewById(R.id.listBanners);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Building the adapters here means lists restored in onRestoreInstanceState, which runs
		// before onResume, are the ones shown.
		myAdapter = new TipologieManifestazioniAdapter(this, ArraytipologieManifestazioni);
		myAdapterPois = new TipologiePoisAdapter(this, ArrayPois);
		lstVTipologie.setAdapter(myAdapter);
		lstVBanner.setAdapter(myAdapterPois);
		
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
     // Save UI state changes to the savedInstanceState.
     // This bundle will be passed to onCreate if the process is
     // killed and restarted.
        super.onSaveInstanceState(outState);
        outState.putSerializable("ArrTipMan",ArraytipologieManifestazioni);
        outState.putSerializable("ArrPois",ArrayPois);
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

       // Replaces whatever onCreate read from the bridge with the saved lists.
       ArraytipologieManifestazioni = (ArrayList<TipologieManifestazioni>) savedInstanceState.getSerializable("ArrTipMan");
       ArrayPois = (ArrayList<Pois>) savedInstanceState.getSerializable("ArrPois");

    }	

}
