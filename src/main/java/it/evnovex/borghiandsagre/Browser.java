/*
 * Shows the web page of a Banners in a WebView, with its marchio as the title. onCreate takes the
 * banner from SingletonParametersBridge under "BANNER" and removes it. The banner is saved under
 * "TheBanner" and restored in onRestoreInstanceState, which runs before onResume. onResume then
 * reads the URL and title from the banner each time the activity returns.
 */
package it.evnovex.borghiandsagre;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Util.SingletonParametersBridge;

public class Browser extends Activity {
	
	private WebView webView;
	private String url;	
	private TextView txtTitolo;
	private String titolo;
	private Banners banner; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView or the window feature is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_browser);
		
		webView = (WebView)findViewById(R.id.webBrowser);
		txtTitolo = (TextView)findViewById(R.id.txtTitoloBrowser);
		// An empty string means no address, and onResume then skips loading.
		url = "";
		titolo = "";
		
		//prendo il banner
		SingletonParametersBridge mapParametri = SingletonParametersBridge.getInstance();
		mapParametri.removeParameter("URL");
		banner = (Banners)mapParametri.getParameter("BANNER");
		mapParametri.removeParameter("BANNER");
	}
	
	protected void onResume() {
		super.onResume();
		
		//imposto l'url
		url = banner.getUrl();
		titolo = banner.getMarchio();
		txtTitolo.setText(titolo);
		
		//se ho impostato l'url lo carico
		if(!url.equals("")) {
			loadUri();
		}
	}
	
	public void loadUri() {
		webView.loadUrl(url);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added, but returning true still displays the menu.
		return true;
	}
	
	/**
    * Gestisce il salvataggio dei parametri necessari al riavvio dell'activity
    * @param Bundle outState
    * @return
    */
   protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       outState.putParcelable("TheBanner", banner);
   }

   /**
    * Recupera i parametri necessari al riavvio dell'activity
    * @param Bundle savedInstanceState
    * @return
    */
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       banner = (Banners)savedInstanceState.getParcelable("TheBanner");
   }
}
