/*
 * Supplies rows for a list of Pois, one TipologiePoisView each, showing the tipologia text and the
 * icon for the POI code. Recycled rows are refilled through the view's setters.
 */
package it.evnovex.borghiandsagre.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.evnovex.borghiandsagre.Entities.Pois;

import java.util.ArrayList;

public class TipologiePoisAdapter extends BaseAdapter {

	Context _context;
	/**
	 * May be null; getCount then returns 0.
	 */
	ArrayList<Pois> tipologiePois;
	
	public TipologiePoisAdapter(Context context, ArrayList<Pois> _tipologiePois) {
		_context = context;
		tipologiePois = _tipologiePois;
	}

	@Override
	public int getCount() {
		return (tipologiePois != null ? tipologiePois.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return tipologiePois.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TipologiePoisView tpv = null;
		
		if (convertView == null){
			tpv = new TipologiePoisView(_context, tipologiePois.get(position));
		}		
		else{
			// Recycled views must be TipologiePoisView instances from this adapter, or the cast
			// fails.
			tpv = (TipologiePoisView)convertView;
			tpv.setTipologiaBanner(tipologiePois.get(position).getTipologia());
			tpv.setImgBanner(tipologiePois.get(position).getCodPoi());
		}
		
		
		return tpv;
	}

}
