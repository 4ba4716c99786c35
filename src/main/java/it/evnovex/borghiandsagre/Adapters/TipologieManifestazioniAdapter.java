/*
 * Supplies rows for a list of event types, one TipologieManifestazioniView per entry, showing its
 * tipologia label and the icon for its codice. A recycled row is updated through its two setters
 * instead of being rebuilt.
 */
package it.evnovex.borghiandsagre.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.evnovex.borghiandsagre.Entities.TipologieManifestazioni;

import java.util.ArrayList;

public class TipologieManifestazioniAdapter extends BaseAdapter {

	Context _context;
	/**
	 * May be null, which makes the adapter report no rows.
	 */
	ArrayList<TipologieManifestazioni> tipologieManifestazioni;
	
	public TipologieManifestazioniAdapter(Context context, ArrayList<TipologieManifestazioni> _tipologieManifestazioni) {
		_context = context;
		tipologieManifestazioni = _tipologieManifestazioni;
	}

	@Override
	public int getCount() {
		return (tipologieManifestazioni != null ? tipologieManifestazioni.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return tipologieManifestazioni.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TipologieManifestazioniView tmv = null;
		
		if (convertView == null){
			tmv = new TipologieManifestazioniView(_context, tipologieManifestazioni.get(position));
		}		
		else{
			// Recycled views must be TipologieManifestazioniView instances built here, or this
			// cast fails.
			tmv = (TipologieManifestazioniView)convertView;
			tmv.setTipologiaManifestazione(tipologieManifestazioni.get(position).getTipologia());
			tmv.setImgBanner(tipologieManifestazioni.get(position).getCodice());
		}
		
		return tmv;
	}

}
