/*
 * Feeds a list widget with one row per item of a GroupMarker, whose items are Manifestazioni or
 * Banners as its two flags report. Each item is cast to the type those flags name, so both row
 * forms share this one adapter. When it refills a recycled row, it sets the icon through
 * GroupView's package-visible imgIcona field directly.
 */
package it.evnovex.borghiandsagre.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.GroupMarker;
import it.evnovex.borghiandsagre.Util.MyImageManager;

public class GroupAdapter extends BaseAdapter {
	
	Context _context;
	/**
	 * Source of the rows. It may be null, in which case getCount reports zero rows.
	 */
	GroupMarker<?> gruppoElementi;
	

	public GroupAdapter(Context context, GroupMarker<?> _gruppo) {
		_context = context;
		gruppoElementi = _gruppo;
	}
	
	@Override
	public int getCount() {
		return (gruppoElementi != null ? gruppoElementi.getLista().size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return gruppoElementi.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		GroupView gv = null;
		
		// A new view is built from the item. A reused one has its two texts and its icon rewritten,
		// in the same format the matching GroupView constructor uses.
		if (convertView == null){
			
			if (gruppoElementi.IsGroupOfManifestazioni() == true)
				gv = new GroupView(_context, (Manifestazioni)gruppoElementi.get(position));
			else
			{
				if (gruppoElementi.IsGroupOfBanner() == true)
					gv = new GroupView(_context, (Banners)gruppoElementi.get(position));
			}
			
		}		
		else{
			
			// A recycled view is assumed to be a GroupView built by this adapter; any other view
			// type fails this cast.
			gv = (GroupView)convertView;
			
			if (gruppoElementi.IsGroupOfManifestazioni() == true){
				gv.setTitolo(((Manifestazioni)gruppoElementi.get(position)).getBorgo() + ": " + ((Manifestazioni)gruppoElementi.get(position)).getManifestazione());
				gv.setDescrizione(((Manifestazioni)gruppoElementi.get(position)).Periodo());
				// The icon density here comes from the app resources, not from the Activity window
				// metrics that the GroupView constructor reads.
				gv.imgIcona.setImageBitmap(new MyImageManager().GetBitMapTipologia(((Manifestazioni)gruppoElementi.get(position)).getGenere(), "", _context.getResources().getDisplayMetrics().scaledDensity));
			}
			else
			{
				if (gruppoElementi.IsGroupOfBanner() == true){
					gv.setTitolo(((Banners)gruppoElementi.get(position)).getMarchio());
					gv.setDescrizione(((Banners)gruppoElementi.get(position)).getIndirizzo());
					gv.imgIcona.setImageBitmap(new MyImageManager().GetBitMapPoi(((Banners)gruppoElementi.get(position)).getCodTipoBanner(), _context.getResources().getDisplayMetrics().scaledDensity));
				}
			}
			
		}
		
		return gv;
	}

}
