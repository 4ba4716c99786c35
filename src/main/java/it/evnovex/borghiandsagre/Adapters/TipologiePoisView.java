/*
 * Lays out one POI-type row as an icon, a 20-pixel spacer and a tipologia label. The metrics and
 * image manager are kept from construction, so setImgBanner can redraw the icon for another POI
 * code at the same density.
 */
package it.evnovex.borghiandsagre.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.evnovex.borghiandsagre.Entities.Pois;
import it.evnovex.borghiandsagre.Util.MyImageManager;

public class TipologiePoisView extends LinearLayout {
	
	DisplayMetrics metrics;
	TextView txtTipologiaBanner;
	TextView txtSpace;
	ImageView imgIcona;
	MyImageManager imageManager;
	
	public TipologiePoisView(Context context) {
		super(context);
	}
	
	public TipologiePoisView(Context context, Pois poi) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		imageManager = new MyImageManager();
		
		metrics = new DisplayMetrics(); 
		// An Activity context is required to reach the window's display metrics.
		Activity a = (Activity)context;
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		txtTipologiaBanner = new TextView(context);
		txtSpace = new TextView(context);
		imgIcona = new ImageView(context);
		
		txtTipologiaBanner.setText(poi.getTipologia());
		txtSpace.setWidth(20);
		// POI icons come from GetBitMapPoi, the same call setImgBanner repeats when a row is
		// reused.
		imgIcona.setImageBitmap(imageManager.GetBitMapPoi(poi.getCodPoi(), metrics.scaledDensity));
		
		this.addView(imgIcona,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(txtSpace);
		this.addView(txtTipologiaBanner,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Sets the label that shows the Pois tipologia.
	 */
	public void setTipologiaBanner(String value){
		txtTipologiaBanner.setText(value);
	}
	
	public void setImgBanner(String codicePoi){
		imgIcona.setImageBitmap(imageManager.GetBitMapPoi(codicePoi, metrics.scaledDensity));
	}
}
