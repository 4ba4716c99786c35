/*
 * Shows a Google map of events (Manifestazioni) and of banner/POI markers, and drives all their
 * loading through one Handler. Loader objects (TipologieManifestazioni, Pois, Sagre, DataConteiner
 * and the splash screen) receive mHandler and report START/FINISH/ABORT message codes;
 * handleMessage updates the pending and loaded flags, toggles the title-bar progress indicator and
 * chains steps, such as loading POIs only after the event types finish. Camera changes feed the
 * visible bounds into DataConteiner and, when the zoom moves past a tolerance, ask it to regroup;
 * FINISH_RAGGRUPPA_MARKER then redraws every marker and records each in one of four Marker lookup
 * maps used by the info bubble and its click handler. The options menu covers login, the info
 * splash, the legend, the map type and the search period, and changing the period starts a new
 * event load.
 */
package it.evnovex.borghiandsagre;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import it.ixrafen.borghiandsagre.activity.ActivityLogin;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.evnovex.borghiandsagre.Entities.Banners;
import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Entities.Pois;
import it.evnovex.borghiandsagre.Entities.Sagre;
import it.evnovex.borghiandsagre.Entities.TipologieManifestazioni;
import it.evnovex.borghiandsagre.Util.DateHelper;
import it.evnovex.borghiandsagre.Util.GPSTracker;
import it.evnovex.borghiandsagre.Util.MyApplication;
import it.evnovex.borghiandsagre.Util.MyImageManager;
import it.evnovex.borghiandsagre.Util.SingletonParametersBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mappa extends FragmentActivity{
		
	/**
	 * Stays true until the first DisegnaMarker that has points to draw, which fits the camera to
	 * them once; after that, redraws leave the camera where the user put it.
	 */
	private boolean adattaZoom=true;
	/**
	 * Set false when fitZoomAndPosition's animation finishes, so the next camera event only
	 * records the baseline zoom and does not regroup; set true by that event or by a cancelled
	 * animation.
	 */
	private boolean nextCameraChangeIsManual;
	
	
	MyImageManager imageManager;
	GPSTracker gps;
	
	/**
	 * Last GPS fix, left at 0 when no location is available; RilevaCoordinateUtente copies these
	 * into the Manifestazioni search coordinates either way.
	 */
	double latitude = 0;
	double longitude = 0;

	/**
	 * Static, so it outlives this activity instance within the process: the splash opens only
	 * while it is false, the FINISH_LOAD message sets it true and the Info menu item resets it to
	 * show the splash again.
	 */
	protected static boolean SPLASH_CARICATA = false;

	/**
	 * Codes carried in Message.what to mHandler; handleMessage switches on them, so every value
	 * here must stay distinct from the others.
	 */
	public static final int FINISH_LOAD_TIPOLOGIE = 3;
	public static final int START_LOAD_TIPOLOGIE = 4;
	public static final int ABORT_LOAD_TIPOLOGIE = 5;
	/**
	 * Loaded flags are set by the matching FINISH message; TIPOLOGIE_CARICATE also unlocks the
	 * legend menu item and stops caricaTipologieManifestazioni from requesting again.
	 */
	protected boolean TIPOLOGIE_CARICATE = false;
	protected boolean POIS_CARICATI = false;
	protected boolean SAGRA_CARICATA = false;
	
	/**
	 * Day stamp of the last POI load, shared across instances; caricaPoi reloads when POIs are not
	 * loaded or this stamp differs from the instance's Oggi, which FINISH_LOAD_POIS copies in
	 * here.
	 */
	protected static Date DATA_LOAD_POIS = new Date();
	
	/**
	 * Pending flags are raised by a START message and cleared by FINISH or ABORT, so a second
	 * request is not fired while one is still in flight.
	 */
	protected boolean RICHIESTA_TIPOLOGIE_PENDING=false;
	protected boolean RICHIESTA_POIS_PENDING=false;
	protected boolean RICHIESTA_SAGRA_PENDING=false;

	
	protected static final int FINISH_LOAD = 0;
	protected static final int START_LOAD = 1;
	protected static final int ABORT_LOAD=2;
	public static final int START_LOAD_MANIFESTAZIONI=7;
	public static final int FINISH_LOAD_MANIFESTAZIONI=6;
	public static final int ABORT_LOAD_MANIFESTAZIONI=8;
	public static final int START_LOAD_SAGRA=10;
	public static final int FINISH_LOAD_SAGRA=9;
	public static final int ABORT_LOAD_SAGRA=11;
	
	public static final int START_LOAD_BANNERS = 13;
	public static final int ABORT_LOAD_BANNERS = 14;
	public static final int FINISH_LOAD_BANNERS = 12;
	public static final int START_LOAD_POIS = 16;
	public static final int FINISH_LOAD_POIS = 15;
	public static final int ABORT_LOAD_POIS = 17;
	public static final int START_RAGGRUPPA_MARKER = 18;
	public static final int FINISH_RAGGRUPPA_MARKER = 19;
	
	/**
	 * Period codes passed as strings to DataConteiner.caricaManifestazioni; the chosen one is
	 * static, starts from Manifestazioni.SEARCH_MODE and is changed only by menu items 8, 9 and
	 * 10.
	 */
	private static final String PERIODO_RICERCA_OGGI = "0";
	private static final String PERIODO_RICERCA_OGGI_DOMANI = "1";
	private static final String PERIODO_RICERCA_FINO_WEEKEND = "2";
	private static String PERIODO_RICERCA_SCELTO=Manifestazioni.SEARCH_MODE;
	
	/**
	 * Position of the legend item for Menu.getItem(), not its id: it becomes 2 once the menu is
	 * built, while 0 tells the handler the menu does not exist yet.
	 */
	int ItemIdMenuLegenda = 0;
	
	private GoogleMap map;

	private boolean loggato;
	private DtoUtente dtoUtente;
	private Context mContext;

	private ArrayList<TipologieManifestazioni> ArraytipologieManifestazioni;
	private ArrayList<Pois> ArrayPois;
	
	private Sagre sagraCaricata;
	
	/**
	 * Camera zoom read by getMapInfo on each camera change and compared with zoomOld by
	 * isZoomChanged.
	 */
	private float zoom;
		
	/*** CLASSI X GESTIRE LE CHIAMATE ***/
	DataConteiner dataConteiner;
	TipologieManifestazioni tipologieManifestazioni;
	Pois pois;
	Sagre sagra;
	
	/*** ogetto per la gestione delle date ***/
	private DateHelper FunzioniData = new DateHelper();
	protected Date Oggi;

	/**
	 * The single handler given to the splash, DataConteiner and every loader, so all their
	 * progress messages arrive in MyHandler.handleMessage.
	 */
	private MyHandler mHandler;					// creo l'handler
	Menu menu,myMenu;
	
	/**
	 * Each drawn marker goes into exactly one of these four maps, chosen by addMarkerToMap from
	 * its group type and size; they are emptied together with map.clear() in DisegnaMarker.
	 */
	private HashMap<Marker,Manifestazioni> markersManifestazioni = new HashMap<Marker,Manifestazioni>();
	private HashMap<Marker,Banners> markersBanner = new HashMap<Marker,Banners>();
	private HashMap<Marker,GroupMarker<Banners>> markersGroupBanner = new HashMap<Marker,GroupMarker<Banners>>();
	private HashMap<Marker,GroupMarker<Manifestazioni>> markersGroupManifestazioni = new HashMap<Marker,GroupMarker<Manifestazioni>>();
	/**
	 * Zoom at the last regroup; a change counts only when the zoom moves more than
	 * mapTolleranzaZoom levels away from it.
	 */
	private float zoomOld=0;
	private double mapTolleranzaZoom = 0.7;

    final int RQS_GooglePlayServices = 1;

    /**
     * Caches a successful Play Services check, so later calls skip the availability query.
     */
    private Boolean mPlayServiceOK = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this one enables the
		// indeterminate progress indicator that MostraLoading toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
        // The ActionBar exists only from API 11, so older devices keep the default title bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar bar = getActionBar();
            bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e4980c")));
        }
        
		mContext = this;
		imageManager=new MyImageManager();
		
		
		Oggi = new Date();
		// Created before startSplash and DataConteiner, since both receive this handler to post
		// their messages.
		mHandler = new MyHandler(this);

		startSplash();

		dataConteiner=new DataConteiner();
		dataConteiner.setMapHandler(mHandler);
		
		if (!POIS_CARICATI){
			// Backdating the POI stamp to yesterday makes caricaPoi's date check fail, so the POIs
			// are requested after the types load.
			DATA_LOAD_POIS = FunzioniData.dataDiIeri();
		}

		setContentView(R.layout.activity_map);
		
		// Passing true lets the GPS settings alert appear here; onStart refreshes the position
		// with false so the prompt is not repeated.
		RilevaCoordinateUtente(true);

		
        // The map is fetched and configured only when Play Services is available; otherwise map
        // stays null and only a toast is shown.
        if (playServiceCheck() ){
    		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapBeS)).getMap();
    		setMap();
        }else{
        	Toast.makeText(MyApplication.getAppContext(), getResources().getString(R.string.playServiceError), Toast.LENGTH_LONG).show();
        }

        // Starts the Presage ad SDK with the base context; onResume asks it for an interstitial.
        Presage.getInstance().setContext(getBaseContext());
		
        Presage.getInstance().start();
        
	}

	@Override
	protected void  onStart(){
		super.onStart();
		RilevaCoordinateUtente(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setIconaMenuUser();
		
		// An already filled types list is treated as loaded, so resuming does not request the
		// types again.
		if (ArraytipologieManifestazioni != null){
			TIPOLOGIE_CARICATE=true;
		}

		// With a connection, the types load (which chains the POI load) and the events for the
		// chosen period load; without one, a dialog is shown whose Close button also finishes the
		// activity.
		if (VerificaConnessione()) {

			caricaTipologieManifestazioni();
			dataConteiner.caricaManifestazioni(PERIODO_RICERCA_SCELTO);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(R.string.Avviso);
			dialog.setMessage(R.string.MsgAvvisoConnessione);
			dialog.setCancelable(true);
			dialog.setNegativeButton("Chiudi",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Mappa.this.finish();
						}
					});

			dialog.show();
		}
	
		Presage.getInstance().adToServe("interstitial", new IADHandler() {

	        public void onAdClosed() {
	            // will be called when the user close the ad
	        }

	        public void onAdFound() {
	            // will be called when an interstital advert is available
	        }

	        public void onAdNotFound() {
	            // will be called when no interstital advert were found 
	        }

	    });		
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        // The GPS is released on pause only once the splash has finished, so the tracker keeps
        // running while the splash activity covers the map.
        if (SPLASH_CARICATA && gps!=null){
        	gps.stopUsingGPS();
        }
    }
	@Override
	protected void onDestroy(){
		super.onDestroy();
	    if (gps!=null){
	    	gps.stopUsingGPS();
	    }
	}

	
	/**
	 * Reads the saved user from preferences on every call; a null user or one not marked logged in
	 * gives false, and both dtoUtente and loggato are refreshed as a side effect.
	 */
	private boolean isUserLoggato() {
		UtenteDAO utenteDAO = new UtenteDAO(this);
		dtoUtente = utenteDAO.loadPreferences();
		
		if ((dtoUtente != null) && (dtoUtente.isLoggato()) ) {
			loggato = true;
		}else{
			loggato = false;
		}

		return loggato;
	}

	/**
	 * Starts ActivityLogin; the user icon is refreshed by onResume on return, since
	 * setIconaMenuUser runs there.
	 */
	public void LoginFragment() {

		
		Intent intent = new Intent(getApplicationContext(),	ActivityLogin.class);
		startActivity(intent);

	}
	
	
	/**
	 * Builds ids 1 Login, 2 Info, 3 Legend, 4 Map view submenu (5 Normal, 6 Satellite) and 7
	 * Period submenu (8 Today, 9 Today and tomorrow, 10 Up to the weekend); onOptionsItemSelected
	 * and onPrepareOptionsMenu rely on exactly these numbers.
	 */
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {

		int myGroupId = 0;
		int myItemId = 0;
		int myOrder = 0;

		menu = _menu;

		//Menu item Login
		myItemId = 1;
		myOrder = myItemId;
		
        // setShowAsAction exists only from API 11, so older devices add the same item without it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		
			if (!isUserLoggato()) {
				menu.add(myGroupId, myItemId, myOrder, R.string.login).setIcon(R.drawable.ic_action_add_user).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menu.add(myGroupId, myItemId, myOrder, R.string.login).setIcon(R.drawable.ic_action_user).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
        }else{
			if (!isUserLoggato()) {
				menu.add(myGroupId, myItemId, myOrder, R.string.login).setIcon(R.drawable.ic_action_add_user);
			} else {
				menu.add(myGroupId, myItemId, myOrder, R.string.login).setIcon(R.drawable.ic_action_user);
			}
        	
        }
		//menu item Informazioni generali
		myItemId +=1;
		myOrder=myItemId;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	menu.add(myGroupId,myItemId,myOrder,R.string.MenuInfo).setIcon(android.R.drawable.ic_menu_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }else{
        	menu.add(myGroupId,myItemId,myOrder,R.string.MenuInfo).setIcon(android.R.drawable.ic_menu_info_details);
        }
		
		myItemId +=1;
		myOrder=myItemId;
		// indice della voce nel menu, usato con getItem()
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	// Stores 3 - 1 = 2, the zero-based position of the legend item, which starts disabled
        	// until the event types have loaded.
        	ItemIdMenuLegenda=myItemId-1;
        	menu.add(myGroupId,myItemId,myOrder,R.string.MenuLegenda).setIcon(android.R.drawable.ic_input_get).setEnabled(false).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }else{
        	ItemIdMenuLegenda=myItemId-1;
        	menu.add(myGroupId,myItemId,myOrder,R.string.MenuLegenda).setIcon(android.R.drawable.ic_input_get).setEnabled(false);
        }
		
        //Menu item Vista Mappa
		
		SubMenu subMenuVistaMappa = null;
		
		// Groups 100 and 200 hold the submenu headers, while 102 and 202 hold their choices so
		// each set can be made exclusive.
		myGroupId = 100;
		myItemId +=1;
		myOrder=myItemId;
		subMenuVistaMappa = menu.addSubMenu(myGroupId, myItemId, myOrder, R.string.MenuVistaMappa);
    	myItemId +=1;
    	myOrder=myItemId;
		
		Boolean standardMap = false;
        // The check marks mirror the current map type, so exactly one of Normal and Satellite
        // starts checked.
        if (map.getMapType()!=GoogleMap.MAP_TYPE_SATELLITE){
        	standardMap = true; 
        }
		
        subMenuVistaMappa.add(102, myItemId, myOrder, R.string.MenuVistaMappaTraffic).setChecked(standardMap);
		Boolean MapSatellite = false;
		if (map.getMapType()==GoogleMap.MAP_TYPE_SATELLITE){
	        	MapSatellite = true; 
	    	}

	    myItemId +=1;
	    myOrder=myItemId;
		subMenuVistaMappa.add(102, myItemId, myOrder, R.string.MenuVistaMappaSatellite).setChecked(MapSatellite);		
	    
		// Exclusive checkable group: checking one map type unchecks the other, like radio buttons.
		subMenuVistaMappa.setGroupCheckable(102, true, true);
    	subMenuVistaMappa.setHeaderTitle(R.string.MenuVistaMappa);
    	subMenuVistaMappa.setHeaderIcon(android.R.drawable.ic_menu_mapmode);
    	subMenuVistaMappa.setIcon(android.R.drawable.ic_menu_mapmode);

    	// Menu item Periodo da cercare
    	
    	myGroupId = 200;
		myItemId +=1;
		myOrder=myItemId;
		
		SubMenu subMenuPeriodo = null;
		
		subMenuPeriodo = menu.addSubMenu(myGroupId, myItemId, myOrder, R.string.MenuPeriodo);

	    myItemId +=1;
	    myOrder=myItemId;
	    boolean oggi = false;
		// Marks the currently chosen search period among items 8, 9 and 10.
		if (PERIODO_RICERCA_SCELTO==PERIODO_RICERCA_OGGI){
			oggi=true;
		}
		
		subMenuPeriodo.add(202, myItemId, myOrder, R.string.MenuPeriodoSoloOggi).setChecked(oggi);
	    myItemId +=1;
	    myOrder=myItemId;
	    boolean OggiDomani = false;
		if (PERIODO_RICERCA_SCELTO==PERIODO_RICERCA_OGGI_DOMANI){
			OggiDomani=true;
		}
		
		subMenuPeriodo.add(202, myItemId, myOrder, R.string.MenuPeriodoOggiDomani).setChecked(OggiDomani);
	    myItemId +=1;
	    boolean EntroIlWeekEnd = false;
	    myOrder=myItemId;
		if (PERIODO_RICERCA_SCELTO==PERIODO_RICERCA_FINO_WEEKEND){
			EntroIlWeekEnd=true;
		}
		
		subMenuPeriodo.add(202, myItemId, myOrder, R.string.MenuPeriodoFinoWeekend).setChecked(EntroIlWeekEnd);
		
		subMenuPeriodo.setGroupCheckable(202, true, true);
		
		subMenuPeriodo.setHeaderTitle(R.string.MenuPeriodo);
		subMenuPeriodo.setHeaderIcon(R.drawable.periodw);
		subMenuPeriodo.setIcon(R.drawable.periodw);
		
		myMenu=menu;
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Flips the checked state of whatever item was picked before dispatching on its id; inside
		// the exclusive groups this moves the radio mark.
		item.setChecked(!item.isChecked());
		
		// Ids 4 and 7 are submenu headers that just open their lists, so they have no case here.
		switch (item.getItemId()) {
		    case 1: {
		    			LoginFragment();
		    			break;
		    		}
		    case 2: {
		    	// Clearing the static flag lets startSplash show the splash again as the info
		    	// screen.
		    	SPLASH_CARICATA=false;
		    	startSplash();
		    			 break;
		    		}
		    
		    case 3: {
		    	
		    			Intent intent=new Intent(this,TipologieManifestazioniLegend.class);
		    			// The legend reads both lists from the shared bridge under LISTA and
		    			// LISTAPOI; ArrayPois stays null until FINISH_LOAD_POIS arrives.
		    			SingletonParametersBridge.getInstance().addParameter	("LISTA",ArraytipologieManifestazioni);
		    			SingletonParametersBridge.getInstance().addParameter	("LISTAPOI", ArrayPois);
		    			startActivity(intent);
		    			
		    			break;
		    		}
		    case 5: {
		    			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		    			break;
		    		}
		    case 6: {
		    			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		    			break;
		    		}
		    case 8: {
		    			// Stores the new period and reloads events; the results come back as
		    			// handler messages and are drawn on FINISH_RAGGRUPPA_MARKER.
		    			PERIODO_RICERCA_SCELTO=PERIODO_RICERCA_OGGI;
		    			dataConteiner.caricaManifestazioni(PERIODO_RICERCA_SCELTO);
		    			break;
		    		}
		    case 9: {
		    			PERIODO_RICERCA_SCELTO=PERIODO_RICERCA_OGGI_DOMANI;
			    		dataConteiner.caricaManifestazioni(PERIODO_RICERCA_SCELTO);
			    		break;
		    		}
		    case 10: {
		    			PERIODO_RICERCA_SCELTO=PERIODO_RICERCA_FINO_WEEKEND;
			    		dataConteiner.caricaManifestazioni(PERIODO_RICERCA_SCELTO);
		    			break;
		    		}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Enables the legend by id once the types are loaded, which also covers types that
		// finished before the menu existed, when the handler could not reach the item.
		if (TIPOLOGIE_CARICATE) {
			 menu.findItem(3).setEnabled(true);
		}
		setIconaMenuUser();
			
		// Id 7 is the Period submenu; its icon and header follow the chosen period: period1 for
		// today, period2 for today and tomorrow, periodw for the weekend.
		MenuItem itemPeriodo = menu.findItem(7);
        SubMenu subPeriodo = itemPeriodo.getSubMenu();

		if (PERIODO_RICERCA_SCELTO.equals(PERIODO_RICERCA_OGGI)){
			itemPeriodo.setIcon(R.drawable.period1);
			subPeriodo.setHeaderIcon(R.drawable.period1);
		}

		if (PERIODO_RICERCA_SCELTO.equals(PERIODO_RICERCA_OGGI_DOMANI)){
			itemPeriodo.setIcon(R.drawable.period2);
			subPeriodo.setHeaderIcon(R.drawable.period2);
		}
		
		if (PERIODO_RICERCA_SCELTO.equals(PERIODO_RICERCA_FINO_WEEKEND)){
			itemPeriodo.setIcon(R.drawable.periodw);
			subPeriodo.setHeaderIcon(R.drawable.periodw);
		}

        return super.onPrepareOptionsMenu(menu);
    }

	
	/**
	 * Does nothing until onCreateOptionsMenu has stored the menu; afterwards it swaps the user
	 * icon between the add-user and the logged-user drawable.
	 */
	private void setIconaMenuUser(){

		if (menu!=null){
			MenuItem itemUser = menu.findItem(1);
			if (!isUserLoggato()) {
				itemUser.setIcon(R.drawable.ic_action_add_user);
			} else {
				itemUser.setIcon(R.drawable.ic_action_user);
			}
		}

	}

	
	/**
	 * Sets up the map type, controls, the bubble adapter, the bubble click listener and the camera
	 * listener; without a map it shows the Play Services error and closes the activity.
	 */
	private void setMap() {
		
        if (map!= null) {
        	map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        	map.setMyLocationEnabled(true);
        	map.getUiSettings().setZoomControlsEnabled(false);
        	map.getUiSettings().setCompassEnabled(true);
        	map.getUiSettings().setMyLocationButtonEnabled(false);
        	
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()            
            {           
                // Returning null keeps the default bubble frame and puts the view from
                // getInfoContents inside it.
                public View getInfoWindow(Marker arg0) 
                { 
                   return null; 
                } 
           
                public View getInfoContents(Marker arg0) 
                { 
                    String titolo = "";
                    String descrizione= "";
                    Boolean bottoneVisibile=true; 
                    
                    // Looks the marker up in the single-event, single-banner, event-group and
                    // banner-group maps in that order; a group of 5 events reads "5 Sagre in
                    // quest'area". Every branch leaves bottoneVisibile true, so the arrow button
                    // shows for each marker, including one found in no map, which gets an empty
                    // title and description.
                    if (markersManifestazioni.containsKey(arg0)){
                    	Manifestazioni manifestazione = markersManifestazioni.get(arg0);
                    	titolo = manifestazione.getBorgo();
                    	descrizione = manifestazione.getManifestazione();
                    	bottoneVisibile=true;
        			}else{
        				if (markersBanner.containsKey(arg0)){
        					Banners banner = markersBanner.get(arg0);
                        	titolo = banner.getMarchio();
                        	descrizione = banner.getIndirizzo();
                        	bottoneVisibile=true;
                    	}else{
                    		if (markersGroupManifestazioni.containsKey(arg0)){
                    			GroupMarker<Manifestazioni> manifestazioni = markersGroupManifestazioni.get(arg0);
	                        	titolo = manifestazioni.getLista().size()+" Sagre in quest'area";
	                        	descrizione = "Zoom per i dettagli";
	                        	bottoneVisibile=true;
                        	}else{
                        		if (markersGroupBanner.containsKey(arg0)){
                        			GroupMarker<Banners> banners = markersGroupBanner.get(arg0);
    	                        	titolo = banners.getLista().size()+" Banner/Poi in questa'area";
    	                        	descrizione = "Zoom per i dettagli";
    	                        	bottoneVisibile=true;
                        		}
                        	}
                    	}
        			}             
                    
                    View v = getLayoutInflater().inflate(R.layout.map_tag_bubble2, null);
                    Button btnGo = (Button) v.findViewById(R.id.arrow_button);
                    if (bottoneVisibile){
                    	btnGo.setVisibility(View.VISIBLE);
                    }else{
                    	btnGo.setVisibility(View.INVISIBLE);
                    }
                    TextView tvTitle = (TextView) v.findViewById(R.id.infoTitle);
                    TextView tvDesc = (TextView) v.findViewById(R.id.infoDescription);

                    tvTitle.setText(titolo);
                    tvDesc.setText(descrizione);
                    return v; 
                } 

            }); 
            
        	// Item buttom Bubble Listener
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker marker) {
					
		            // A single event starts an asynchronous detail load and opens nothing yet:
		            // Sagre.setSEARCH_ID is static and must be set before CaricaDati, and the
		            // FINISH_LOAD_SAGRA message later opens the Sagra activity. A single banner
		            // opens Browser, and groups open GroupDetail with their list and kind passed
		            // through the shared bridge.
		            if (markersManifestazioni.containsKey(marker)){
		            	Manifestazioni manifestazione = markersManifestazioni.get(marker);
		            	MostraLoading(true);
		            	
		            	// INFO SAGRA
		            	sagra = new Sagre();
	                	sagra.setMainHandler(mHandler);
	                	
	                	Sagre.setSEARCH_ID(manifestazione.getId());
	                	sagra.CaricaDati();
		        	}else{
		        		if (markersBanner.containsKey(marker)){
		        			Banners banner = markersBanner.get(marker);
		        			Intent intent = new Intent(MyApplication.getAppContext(), Browser.class);
		        			SingletonParametersBridge.getInstance().addParameter("BANNER", banner);
		        			startActivity(intent);
		        		}else{
		                	if (markersGroupManifestazioni.containsKey(marker)){
		                		GroupMarker<Manifestazioni> gruppoManifestazioni = markersGroupManifestazioni.get(marker);
		                		Intent intent = new Intent(MyApplication.getAppContext(), GroupDetail.class);
		                		SingletonParametersBridge.getInstance().addParameter("GRUPPO", gruppoManifestazioni);
		                		SingletonParametersBridge.getInstance().addParameter("TIPO", GroupDetail.TIPO_MANIFESTAZIONE);
		                		startActivity(intent);
				        	}else{
				        		if (markersGroupBanner.containsKey(marker)){
				        			GroupMarker<Banners> gruppoBanners = markersGroupBanner.get(marker);
				        			Intent intent = new Intent(MyApplication.getAppContext(), GroupDetail.class);
				        			SingletonParametersBridge.getInstance().addParameter("GRUPPO", gruppoBanners);
				        			SingletonParametersBridge.getInstance().addParameter("TIPO", GroupDetail.TIPO_BANNER);
				        			startActivity(intent);
				        		}
				        	}
		        		}
		        	}
									
				}
			});
            // Listener per gestire il cambio di zoom o move
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener(){
				@Override
				public void onCameraChange(CameraPosition cameraPosition) {
                	// Runs first so DataConteiner holds the current visible bounds, diagonal and
                	// zoom before any regroup or marker redraw.
                	getMapInfo();
                	// After a fitted animation the first event only resets zoomOld and marks later
                	// events as manual; a manual zoom past the tolerance asks DataConteiner to
                	// regroup, while a plain pan re-adds the markers from its current point lists.
                	if (nextCameraChangeIsManual) {
                		if (isZoomChanged()) {
                			dataConteiner.RaggruppaMarker();
                		} else {
    						if (dataConteiner.getBannerPointForMap().size()>0){
    	            			for (GroupMarker<Banners> listaFiglio : dataConteiner.getBannerPointForMap()){
    			        			addMarkerToMap(listaFiglio);
    			        		}
    	            		}
    	            		if (dataConteiner.getManifestazioniPointForMap().size()>0){
    	            			for (GroupMarker<Manifestazioni> listaFiglio : dataConteiner.getManifestazioniPointForMap()){
    			        			addMarkerToMap(listaFiglio);
    			        		}
    	            		}
                		}
                	} else {
                		zoomOld=zoom;
                		nextCameraChangeIsManual=true;
                	}
				}
            	
            });
        }else{
        	
        	Toast.makeText(MyApplication.getAppContext(), R.string.playServiceError, Toast.LENGTH_LONG).show();
        	this.finish();
        }
                
	}
	
	
	/**
	 * Copies the south-west and north-east corners of the visible region into DataConteiner and
	 * lets it recompute the map diagonal from them.
	 */
	private void getMapInfo(){
		zoom=map.getCameraPosition().zoom;
		VisibleRegion vr = map.getProjection().getVisibleRegion();
		dataConteiner.setMapLatitudineSW(vr.latLngBounds.southwest.latitude);
		dataConteiner.setMapLongitudineSW(vr.latLngBounds.southwest.longitude);
		dataConteiner.setMapLatitudineNE(vr.latLngBounds.northeast.latitude);
		dataConteiner.setMapLongitudineNE(vr.latLngBounds.northeast.longitude);
		dataConteiner.calculateMapDiagonale();
	}
	
	/**
	 * The baseline moves only when the tolerance is exceeded, so small steps add up: with zoomOld
	 * 10, zoom 10.4 gives 0.4 and false, then 10.8 gives 0.8 > 0.7, returns true and sets zoomOld
	 * to 10.8.
	 */
	private Boolean isZoomChanged(){
		float prov;
		Boolean b;
		prov =Math.abs(zoom-zoomOld);
		if (prov>mapTolleranzaZoom){
			zoomOld=zoom;
			b = true;
		}else{
			b = false;
		}
		
		return b;
	}
	
	/**
	 * The types instance is reused across calls, and the handler is set again each time so its
	 * messages reach this activity's handler.
	 */
	private void caricaTipologieManifestazioni() {
		// chiamare le tipologie manifestazioni
		
		// skippo la chiamata se la lista è già carica
		if (!TIPOLOGIE_CARICATE){
			// skippo la chiamata se la chiamata è già partita
			if (!RICHIESTA_TIPOLOGIE_PENDING){
				
				if (tipologieManifestazioni==null){
					tipologieManifestazioni = new TipologieManifestazioni();
				}
				
				tipologieManifestazioni.setMainHandler(mHandler);
				tipologieManifestazioni.CaricaDati();
			}
		}
	}

	/**
	 * Called from FINISH_LOAD_TIPOLOGIE, so tipologieManifestazioni already exists here; when it
	 * holds XML, that XML is parsed for POIs instead of starting a download of its own.
	 */
	private void caricaPoi() {
		// skippo la chiamata se la lista dei poi è già carica
		if (!POIS_CARICATI || !Oggi.equals(DATA_LOAD_POIS)){
			// skippo la chiamata se la chiamata è già partita
			if (!RICHIESTA_POIS_PENDING){
				
				if (pois==null){
					pois = new Pois();
				}
				
				pois.setMainHandler(mHandler);
				
				//skippo la chiamata se ho già l'xml delle tipologie
				if (this.tipologieManifestazioni.getXml()==""){
					pois.CaricaDati();
				}else{
					pois.ParseXml(tipologieManifestazioni.getXml());
				}
			}
		}
	}

	/**
	 * Static nested class holding the activity only through a WeakReference, so it keeps no strong
	 * reference to it and drops a message once the activity has been collected.
	 */
	private static class MyHandler extends Handler
	{
		WeakReference<Mappa> myactivity;

		MyHandler(Mappa activity){
			myactivity = new WeakReference<Mappa>(activity);
		}

		@Override
		public void handleMessage(Message msg){

			Mappa theActivity = myactivity.get();
			if(theActivity != null){
				switch (msg.what) {

				// Takes the types list, enables the legend at its stored position, marks the types
				// loaded and no longer pending, caches their images and then chains the POI load,
				// which depends on the types object.
				case Mappa.FINISH_LOAD_TIPOLOGIE: {
										
						theActivity.ArraytipologieManifestazioni = theActivity.tipologieManifestazioni.getTipologieManifestazioni();
						if (theActivity.myMenu!=null && theActivity.ItemIdMenuLegenda!=0){
							theActivity.myMenu.getItem(theActivity.ItemIdMenuLegenda).setEnabled(true);
						}
						
						theActivity.TIPOLOGIE_CARICATE = true;
						theActivity.RICHIESTA_TIPOLOGIE_PENDING=false;
						
						theActivity.imageManager.CacheImmaginiTipologieManifestazioni(theActivity.ArraytipologieManifestazioni);
						theActivity.caricaPoi();
						
					break;
					}

				case Mappa.START_LOAD_TIPOLOGIE: {
						theActivity.RICHIESTA_TIPOLOGIE_PENDING=true;
					break;
					}
				case Mappa.ABORT_LOAD_TIPOLOGIE: {
						theActivity.RICHIESTA_TIPOLOGIE_PENDING=false;
					break;
					}

				// Event and banner load messages only toggle the progress indicator; markers are
				// redrawn only on FINISH_RAGGRUPPA_MARKER.
				case Mappa.START_LOAD_MANIFESTAZIONI: {
						theActivity.MostraLoading(true);
					break;
					}
				case Mappa.FINISH_LOAD_MANIFESTAZIONI: {
						theActivity.MostraLoading(false);
					break;
					}
				case Mappa.ABORT_LOAD_MANIFESTAZIONI: {
						theActivity.MostraLoading(false);
						Toast.makeText(theActivity.mContext, R.string.AbortLoadManifestazioni, Toast.LENGTH_LONG).show();
					break;
					}

				case Mappa.START_LOAD_SAGRA: {
						theActivity.RICHIESTA_SAGRA_PENDING=true;
					break;
					}
				case Mappa.FINISH_LOAD_SAGRA: {
					// A failed download is still parsed and finished after its ABORT; it opens nothing.
					if (!theActivity.RICHIESTA_SAGRA_PENDING) break;
					// Keeps the loaded detail, clears the pending state and hides the progress
					// indicator, then opens the Sagra activity with the detail passed under the
					// SAGRA key.
					theActivity.sagraCaricata = theActivity.sagra.getSagra();
					theActivity.SAGRA_CARICATA=true;
					theActivity.RICHIESTA_SAGRA_PENDING=false;
					theActivity.MostraLoading(false);						
					
					Intent intent=new Intent(theActivity.mContext,Sagra.class);
					SingletonParametersBridge.getInstance().addParameter("SAGRA", theActivity.sagraCaricata);
					theActivity.startActivity(intent);
					
					break;
				}
				case Mappa.ABORT_LOAD_SAGRA: {
						theActivity.RICHIESTA_SAGRA_PENDING=false;
						theActivity.MostraLoading(false);
						Toast.makeText(theActivity.mContext, R.string.AbortLoadSagra, Toast.LENGTH_LONG).show();
					break;
					}
				case Mappa.START_LOAD_BANNERS: {
					theActivity.MostraLoading(true);					
					break;
					}
				case Mappa.FINISH_LOAD_BANNERS: {
					theActivity.MostraLoading(false);
					break;
					}
				case Mappa.ABORT_LOAD_BANNERS: {
					theActivity.MostraLoading(false);
					Toast.makeText(theActivity.mContext, R.string.AbortLoadBanner, Toast.LENGTH_LONG).show();
					break;
					}
				case Mappa.FINISH_LOAD_POIS: {
					// Stores the POIs and stamps DATA_LOAD_POIS with this instance's Oggi, so
					// caricaPoi skips reloading for the rest of its life.
					theActivity.ArrayPois = theActivity.pois.getPois();
					theActivity.POIS_CARICATI=true;
					DATA_LOAD_POIS=theActivity.Oggi;
					theActivity.RICHIESTA_POIS_PENDING=false;
					theActivity.imageManager.CacheImmaginiPois(theActivity.ArrayPois);
					break;
					}

				case Mappa.START_LOAD_POIS: {
						theActivity.RICHIESTA_POIS_PENDING=true;
					break;
					}
				case Mappa.ABORT_LOAD_POIS: {
					theActivity.RICHIESTA_POIS_PENDING=false;
					Toast.makeText(theActivity.mContext, R.string.AbortLoadPois, Toast.LENGTH_LONG).show();
					break;
					}
				
				case Mappa.START_RAGGRUPPA_MARKER: {
					theActivity.MostraLoading(true);					
					break;
					}
				// FINISH_LOAD from the splash marks it shown; ABORT_LOAD closes the map activity
				// as well.
				case Mappa.FINISH_LOAD: {
					theActivity.SPLASH_CARICATA=true;
					break;
					}
				case Mappa.ABORT_LOAD: {
					theActivity.finish();
					break;
					}
				// Hides the progress indicator, warns when the chosen period has no events, and
				// then redraws all markers from the regrouped lists.
				case Mappa.FINISH_RAGGRUPPA_MARKER: {
					theActivity.MostraLoading(false);
					if  (!theActivity.dataConteiner.manifestazioniExist()) {
						theActivity.ShowMessageNoManifestazioni();
					}
					theActivity.DisegnaMarker();						
					break;
					}
				}
			}
		}
	}	
	
	private void MostraLoading(Boolean Visualizza){
		setProgressBarIndeterminateVisibility(Visualizza);
	}
	
	/**
	 * Creates the tracker lazily and reads its position; without one, the settings alert appears
	 * only if GPSTracker.UserWantSettingGps is set and the caller allows it. The search
	 * coordinates are set in every case, so they stay 0 or keep the previous fix when no location
	 * is found.
	 */
	private void RilevaCoordinateUtente(boolean RichiediAccessoImpostazioni){
		if (gps == null){
			gps = new GPSTracker(this);
		}

        // check if GPS enabled		        
        if(gps.canGetLocation()){
        	latitude = gps.getLatitude();
        	longitude = gps.getLongitude();
        }else{
        	// can't get location
        	// GPS or Network is not enabled
        	// Ask user to enable GPS/network in settings
        	if (GPSTracker.UserWantSettingGps) {
        			if (RichiediAccessoImpostazioni) {
        				gps.showSettingsAlert();
        			}
        	}
        }        	
            
        Manifestazioni.setSEARCH_LAT(latitude);
        Manifestazioni.setSEARCH_LONG(longitude);		
	}

	//aggiungo un Marker alla mappa tenedo traccia delle sue caratteristiche
	@SuppressWarnings("unchecked")
	private void addMarkerToMap (GroupMarker<?> listaFiglio) {
			Marker mioMarker = map.addMarker(listaFiglio.getMarkerOption(this));
			listaFiglio.setDisegnata(true);
			if (listaFiglio.IsGroupOfManifestazioni()) {
				if (listaFiglio.getLista().size()==1){
					markersManifestazioni.put(mioMarker,(Manifestazioni) listaFiglio.getLista().get(0));
				}else{
					markersGroupManifestazioni.put(mioMarker,(GroupMarker<Manifestazioni>)listaFiglio);
				}
			} else {
				if (listaFiglio.IsGroupOfBanner()) {
					if (listaFiglio.getLista().size()==1){
						markersBanner.put(mioMarker,(Banners) listaFiglio.getLista().get(0));
					}else{
						markersGroupBanner.put(mioMarker,(GroupMarker<Banners>)listaFiglio);
					}
				}
			}
	}
	
	/**
	 * Clears the map and all four lookup maps before redrawing, so no stale marker keeps a
	 * mapping; banners are added before events, and the camera is fitted only on the first drawing
	 * that has points.
	 */
	private void DisegnaMarker() {
		
		MostraLoading(true);
		map.clear();
		markersManifestazioni.clear();
		markersBanner.clear();
		markersGroupManifestazioni.clear();
		markersGroupBanner.clear();
		
		List<GroupMarker<Manifestazioni>> listaPuntiManinestazioni = dataConteiner.getManifestazioniPointForMap();
		List<GroupMarker<Banners>> listaPuntiBanner = dataConteiner.getBannerPointForMap();

		if (listaPuntiManinestazioni.size()>0 || listaPuntiBanner.size()>0){

			if (listaPuntiBanner.size()>0){
				for (GroupMarker<Banners> listaFiglio : listaPuntiBanner){
					addMarkerToMap(listaFiglio);
        		}
    		}
			if (listaPuntiManinestazioni.size()>0){
				for (GroupMarker<Manifestazioni> listaFiglio : listaPuntiManinestazioni){
        			addMarkerToMap(listaFiglio);
	        	}
			}

            if (adattaZoom){
            	fitZoomAndPosition();
            	adattaZoom=false;
            }
		}
		MostraLoading(false);
		
	}
	
	
	/**
	 * Builds a box around every drawn marker and animates the camera to it, padding 80 px, or 20
	 * px when a side is widened.
	 */
	public void fitZoomAndPosition() {
		
		boolean puntiTrovati = false;
		
		int padding = 80; // 80 dimensione in pixel

        
        int minLat = Integer.MAX_VALUE;
        int maxLat = Integer.MIN_VALUE;
        int minLon = Integer.MAX_VALUE;
        int maxLon = Integer.MIN_VALUE;

		for(Map.Entry<Marker, Manifestazioni> ma : markersManifestazioni.entrySet()) {
		    puntiTrovati=true;
		    // Scales degrees to micro-degrees as int, e.g. 41.9028 becomes 41902800; the cast
		    // truncates anything finer than one micro-degree.
		    int lat = (int)(ma.getValue().getLatitudine() * 1E6);
            int lon = (int)(ma.getValue().getLongitudine() * 1E6);

            maxLat = Math.max(lat, maxLat);
            minLat = Math.min(lat, minLat);
            maxLon = Math.max(lon, maxLon);
            minLon = Math.min(lon, minLon);
		}
		
		for(Map.Entry<Marker, Banners> ba : markersBanner.entrySet()) {
		    puntiTrovati=true;
		    int lat = (int)(ba.getValue().getLatitudine() * 1E6);
            int lon = (int)(ba.getValue().getLongitudine() * 1E6);

            maxLat = Math.max(lat, maxLat);
            minLat = Math.min(lat, minLat);
            maxLon = Math.max(lon, maxLon);
            minLon = Math.min(lon, minLon);
		}
		
		for(Map.Entry<Marker, GroupMarker<Manifestazioni>> ma : markersGroupManifestazioni.entrySet()) {
		    puntiTrovati=true;
		    // Group markers contribute the marker's own position, not the positions of the items
		    // inside the group.
		    int lat = (int)(ma.getKey().getPosition().latitude * 1E6);
            int lon = (int)(ma.getKey().getPosition().longitude * 1E6);

            maxLat = Math.max(lat, maxLat);
            minLat = Math.min(lat, minLat);
            maxLon = Math.max(lon, maxLon);
            minLon = Math.min(lon, minLon);
		}
		
		for(Map.Entry<Marker, GroupMarker<Banners>> ba : markersGroupBanner.entrySet()) {
		    puntiTrovati=true;
		    int lat = (int)(ba.getKey().getPosition().latitude * 1E6);
            int lon = (int)(ba.getKey().getPosition().longitude * 1E6);

            maxLat = Math.max(lat, maxLat);
            minLat = Math.min(lat, minLat);
            maxLon = Math.max(lon, maxLon);
            minLon = Math.min(lon, minLon);
		}

		double minLatatitudine = minLat/1E6;
        double minLongitudine = minLon/1E6;
        double maxLatatitudine = maxLat/1E6;
        double maxLongitudine = maxLon/1E6;
        
        // Sides under 0.003 degrees are widened by 0.0015 on each edge: a single event at 41.9,
        // 12.5 spans 0, so the box becomes 41.8985 to 41.9015 by 12.4985 to 12.5015.
        double minLato = 0.003;
        double LarghezzaLat=maxLatatitudine-minLatatitudine;
        double AltezzaLon=maxLongitudine-minLongitudine;

        if (LarghezzaLat<minLato){
        	minLatatitudine=minLatatitudine-minLato/2;
        	maxLatatitudine=maxLatatitudine+minLato/2;
        	padding=20;
        }
        if (AltezzaLon<minLato){
        	minLongitudine=minLongitudine-minLato/2;
        	maxLongitudine=maxLongitudine+minLato/2;
        	padding=20;
        }
        
        // With no markers at all the sentinel extremes are discarded and a fixed box of latitude
        // 38 to 44 and longitude 11 to 16 is used instead.
        if (!puntiTrovati) {
        	minLatatitudine=38d;
        	maxLatatitudine=44d;
        	minLongitudine=11d;
        	maxLongitudine=16d;
        }
          
        LatLng southWestLatLon = new LatLng(minLatatitudine, minLongitudine);
        LatLng northEastLatLon = new LatLng(maxLatatitudine, maxLongitudine);
   	
		// Passing the full screen size in pixels uses the newLatLngBounds overload that takes
		// explicit width and height instead of the map view's measured layout.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		
		int AltezzaSchermo = dm.heightPixels;
		int LarghezzaSchermo = dm.widthPixels;

	    map.animateCamera(
	    		CameraUpdateFactory.newLatLngBounds(
	    				new LatLngBounds(southWestLatLon, northEastLatLon),LarghezzaSchermo,AltezzaSchermo, padding),
	    				new GoogleMap.CancelableCallback() {
	    					// Finishing hands the next camera event to the baseline branch of
	    					// onCameraChange; a cancel means the user moved the map, so later
	    					// events count as manual.
	    					@Override
	    					public void onFinish() {
	    						nextCameraChangeIsManual = false;
	    					}

	    					@Override
	    					public void onCancel() {
	    						nextCameraChangeIsManual = true;
	    					}
	    				});
		
	}	

	/**
	 * Fills the %-placeholder of NoManifestazioniTrovate with the period label; a period code
	 * matching none of the three leaves the label empty.
	 */
	private void ShowMessageNoManifestazioni(){
		
		String actualPeriod="";
				
		if (PERIODO_RICERCA_SCELTO==PERIODO_RICERCA_OGGI){
			actualPeriod="Oggi";
		}else{
			if (PERIODO_RICERCA_SCELTO==PERIODO_RICERCA_OGGI_DOMANI){
				actualPeriod="Oggi e Domani";
			}else{
				if (PERIODO_RICERCA_SCELTO==PERIODO_RICERCA_FINO_WEEKEND){
					actualPeriod="Entro il WeekEnd";
				}
			}
		}	
		
		String NoManifestazioni = String.format(MyApplication.getAppContext().getResources().getString(R.string.NoManifestazioniTrovate),actualPeriod);
		
		Toast.makeText(this,NoManifestazioni, Toast.LENGTH_LONG).show();
		
	}	
	
	/**
	 * Hands mHandler to the splash through a static setter before starting it, so the splash can
	 * post FINISH_LOAD or ABORT_LOAD back to this activity.
	 */
	private void startSplash(){
		if (!SPLASH_CARICATA){
			Intent intent=new Intent(this,SplashScreen.class);
			/**
			 * Passaggio del metodo Handler Centralizzato
			 */
			SplashScreen.setMainHandler(mHandler);
			
			startActivity(intent);
		}		
	}	

	/**
	 * After one success the result stays cached; on failure it requests the Play Services error
	 * dialog with request code 1 and returns false, so the map is not set up.
	 */
	private Boolean playServiceCheck(){
		if (!mPlayServiceOK) {
	        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
	        if (resultCode == ConnectionResult.SUCCESS) {
	             
	           mPlayServiceOK = true;
	        }else {
	           GooglePlayServicesUtil.getErrorDialog(resultCode, this, RQS_GooglePlayServices);            
	           mPlayServiceOK = false;
	        }
		}else {
			mPlayServiceOK = true;
		}
        return mPlayServiceOK;
   }

	/**
	 * Reports a connection only when an active network exists and says it is connected; no active
	 * network counts as offline.
	 */
	private Boolean VerificaConnessione(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false;
		if (activeNetwork == null) {
			isConnected = false; // There are no active networks.
		} else {
			isConnected = activeNetwork.isConnected();
		}

		return isConnected;
	}	

}
