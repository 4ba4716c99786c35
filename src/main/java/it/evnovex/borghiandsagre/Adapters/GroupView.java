/*
 * Builds one list row: an icon, a fixed spacer and a vertical column with a title above a
 * description. One constructor fills it from a Manifestazioni (borgo and manifestazione as title,
 * Periodo as description, icon from genere). The other fills it from a Banners (marchio,
 * indirizzo, icon from the banner type code). Both need an Activity context to read display
 * metrics for icon scaling. Afterwards, setTitolo, setDescrizione and the package-visible imgIcona
 * let an adapter refill a recycled row without rebuilding it.
 */
package it.evnovex.borghiandsagre.Adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Util.MyImageManager;

public class GroupView extends LinearLayout {
	
	TextView txtTitolo;
	TextView txtDescrizione;
	TextView txtSpace;
	/**
	 * Created only by the two data constructors. The adapter in this package writes imgIcona
	 * directly.
	 */
	ImageView imgIcona;

	public GroupView(Context context) {
		super(context);
	}
	
	public GroupView(Context context, Manifestazioni manifestazione) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		MyImageManager imageManager = new MyImageManager();
		
		DisplayMetrics metrics = new DisplayMetrics(); 
		// The context must be an Activity, since the metrics come from its window manager; any
		// other Context throws ClassCastException here.
		Activity a = (Activity)context;
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//create widgets
		txtSpace = new TextView(context);
		txtTitolo = new TextView(context);
		txtDescrizione = new TextView(context);
		imgIcona = new ImageView(context);
		
		//props
		txtSpace.setWidth(20);
		// For example, borgo "Alpha" and manifestazione "Beta" give the title "Alpha: Beta".
		txtTitolo.setText(manifestazione.getBorgo() + ": " + manifestazione.getManifestazione());
		txtDescrizione.setText(manifestazione.Periodo());
		imgIcona.setImageBitmap(imageManager.GetBitMapTipologia(manifestazione.getGenere(), "", metrics.scaledDensity));
		
		LinearLayout myLinearLayout = new LinearLayout(context);
		myLinearLayout.setOrientation(LinearLayout.VERTICAL);
		myLinearLayout.addView(txtTitolo,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayout.addView(txtDescrizione,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						
		this.addView(imgIcona, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// The empty TextView, set to 20 pixels wide, separates the icon from the text column.
		this.addView(txtSpace);
		// Added last, so the horizontal order is icon, spacer, text column.
		this.addView(myLinearLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
	}
	
	public GroupView(Context context, Banners banner) {
		super(context);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		MyImageManager imageManager = new MyImageManager();
		
		DisplayMetrics metrics = new DisplayMetrics(); 
		// Same Activity requirement as the Manifestazioni constructor.
		Activity a = (Activity)context;
		a.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		//create widgets
		txtSpace = new TextView(context);
		txtTitolo = new TextView(context);
		txtDescrizione = new TextView(context);
		imgIcona = new ImageView(context);
		
		//props
		txtSpace.setWidth(20);
		txtTitolo.setText(banner.getMarchio());
		txtDescrizione.setText(banner.getIndirizzo());
		// Banner icons come from GetBitMapPoi, keyed by the banner type code, rather than from the
		// tipologia bitmaps used for events.
		imgIcona.setImageBitmap(imageManager.GetBitMapPoi(banner.getCodTipoBanner(), metrics.scaledDensity));
		
		LinearLayout myLinearLayout = new LinearLayout(context);
		myLinearLayout.setOrientation(LinearLayout.VERTICAL);
		myLinearLayout.addView(txtTitolo,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		myLinearLayout.addView(txtDescrizione,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						
		this.addView(imgIcona, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(txtSpace);
		this.addView(myLinearLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
	}
	
	/**
	 * Rewrites the text in place, using the children made by a data constructor.
	 */
	public void setTitolo(String value){
		txtTitolo.setText(value);
	}
	
	public void setDescrizione(String value){
		txtDescrizione.setText(value);
	}

}
