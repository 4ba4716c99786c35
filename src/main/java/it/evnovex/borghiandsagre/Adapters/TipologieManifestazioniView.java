/*
 * Lays out a single event-type row as an icon, a 20-pixel spacer and a label in one horizontal
 * line. The data constructor keeps the display metrics and image manager in fields. setImgBanner
 * uses them later to redraw the icon for a new code at the same scale when an adapter reuses the
 * row.
 */
package it.evnovex.borghiandsagre.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.evnovex.borghiandsagre.Entities.TipologieManifestazioni;
import it.evnovex.borghiandsagre.Util.MyImageManager;

public class TipologieManifestazioniView extends LinearLayout {
	
	/**
	 * Captured once from the Activity window; setImgBanner scales with its scaledDensity.
	 */
	DisplayMetrics metrics;
	TextView txtTipologiaManifestazione;
	TextView txtSpace;
	ImageView imgIcona;
	MyImageManager imageManager;
	
	public TipologieManifestazioniView(Context context) {
		super(context);
	}
	
	public TipologieManifestazioniView(Context context, TipologieManifestazioni tipologiaManifestazioni) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		imageManager = new MyImageManager();
		
		metrics = new DisplayMetrics(); 
		// Requires an Activity context; other contexts fail this cast.
		Activity a = (Activity)context;
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		txtTipologiaManifestazione = new TextView(context);
		txtSpace = new TextView(context);
		imgIcona = new ImageView(context);
		
		txtTipologiaManifestazione.setText(tipologiaManifestazioni.getTipologia());
		txtSpace.setWidth(20);
		imgIcona.setImageBitmap(imageManager.GetBitMapTipologia(tipologiaManifestazioni.getCodice(), "", metrics.scaledDensity));
		
		this.addView(imgIcona,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(txtSpace);
		this.addView(txtTipologiaManifestazione,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	public void setTipologiaManifestazione(String value){
		txtTipologiaManifestazione.setText(value);
	}
	
	/**
	 * Uses the same GetBitMapTipologia call as the constructor, so a reused row's icon matches a
	 * freshly built one.
	 */
	public void setImgBanner(String codice){
		imgIcona.setImageBitmap(imageManager.GetBitMapTipologia(codice, "", metrics.scaledDensity));
	}
}
