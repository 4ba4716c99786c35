/*
 * Binds a list of DtoCoupon objects to list rows, one row per coupon showing its code, description
 * and state name. getView inflates the given layout only when no recycled row is supplied, caches
 * the three TextViews in a ViewHolder stored as the row's tag, and on reuse reads them back from
 * that tag. Row ids are the positions themselves.
 */
package it.ixrafen.borghiandsagre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.ixrafen.borghiandsagre.R;
import it.ixrafen.borghiandsagre.dto.DtoCoupon;

import java.util.List;

public class ListaCouponAdapter extends BaseAdapter{
	
	/**
	 * Held by reference, not copied, so the adapter shows whatever the caller's list contains when
	 * the list view next asks for rows.
	 */
	List<DtoCoupon> objects;
	private LayoutInflater inflater;
	private int resource;
	Context context;
	
	/**
	 * textViewResourceId is the row layout inflated in getView; it must contain TextViews with ids
	 * CodiceCoupon, Descrizione and Stato.
	 */
	public ListaCouponAdapter(Context context, int textViewResourceId, List<DtoCoupon> lista){
		
		this.resource=textViewResourceId;
		inflater=LayoutInflater.from(context);
		this.objects=lista;
		this.context=context;
	
	}
	
	private static class  ViewHolder {
		public TextView Descrizione;
		public TextView CodiceCoupon;
		public TextView Stato;
		ProgressBar progress;
	}



	public View getView(int position, View convertView, ViewGroup parent) {
		
		DtoCoupon dto = objects.get(position);
		ViewHolder viewHolder;
		
		// The findViewById lookups run once per new row; recycled rows reuse the holder from their
		// tag. Inflating with attachToRoot false leaves attaching the row to the list view.
		if (convertView == null) {
			convertView = inflater.inflate(this.resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.CodiceCoupon=(TextView)convertView.findViewById(R.id.CodiceCoupon);
			viewHolder.Descrizione=(TextView)convertView.findViewById(R.id.Descrizione);
			viewHolder.Stato=(TextView)convertView.findViewById(R.id.Stato);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		        
        
		// Two labels get a fixed prefix, so a coupon with code X reads 'Codice coupon: X'; the
		// description is shown as is.
		viewHolder.CodiceCoupon.setText("Codice coupon: "+dto.getCodiceCoupon());
		viewHolder.Descrizione.setText(dto.getDescrizioneCoupon());
		viewHolder.Stato.setText("Stato: "+dto.getNomeStato());

		return convertView;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public DtoCoupon getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
     
     

}
