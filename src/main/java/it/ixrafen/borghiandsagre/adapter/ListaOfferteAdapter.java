/*
 * Binds a list of DtoOfferta objects to list rows showing each offer's description and price. New
 * rows are inflated from the given layout and their two TextViews cached in a ViewHolder set as
 * the tag. Recycled rows get the holder back from that tag, so the lookups run once per row view.
 */
package it.ixrafen.borghiandsagre.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.ixrafen.borghiandsagre.R;
import it.ixrafen.borghiandsagre.dto.DtoOfferta;

import java.util.List;

public class ListaOfferteAdapter extends BaseAdapter {

	List<DtoOfferta> objects;
	private LayoutInflater inflater;
	private int resource;
	Context context;

	/**
	 * The row layout must contain TextViews with ids Titolo and Prezzo.
	 */
	public ListaOfferteAdapter(Context context, int textViewResourceId,
			List<DtoOfferta> lista) {

		this.resource = textViewResourceId;
		inflater = LayoutInflater.from(context);
		this.objects = lista;
		this.context = context;

	}

	private static class ViewHolder {
		public TextView Titolo;
		public TextView Prezzo;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		DtoOfferta dto = objects.get(position);
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(this.resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.Titolo = (TextView) convertView.findViewById(R.id.Titolo);
			viewHolder.Prezzo = (TextView) convertView.findViewById(R.id.Prezzo);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.Titolo.setText(dto.getDescrizione());
		// The price goes through String.valueOf with no number formatting, and only the euro sign
		// and a space are put in front of it.
		viewHolder.Prezzo.setText("\u20ac " + String.valueOf(dto.getPrezzo()));

		return convertView;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public DtoOfferta getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
