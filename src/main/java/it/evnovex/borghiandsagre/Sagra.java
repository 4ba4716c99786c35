/*
 * Shows one festival edition (a Sagre object): its period, name, HTML description and a horizontal
 * strip of photos, with a placeholder tile when it has no images. The edition comes from the
 * shared parameter bridge or from saved state, and nearly every button and menu action builds an
 * intent from its fields: purchase, borgo info, website, mail, calendar and navigation. Login
 * state is reloaded from stored preferences by isUserLoggato each time it is asked, and that call
 * also refreshes dtoUtente. On each resume an offers task decides whether the purchase button is
 * shown.
 */
package it.evnovex.borghiandsagre;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.ixrafen.borghiandsagre.activity.ActivityLogin;
import it.ixrafen.borghiandsagre.activity.ActivityPagamento;
import it.ixrafen.borghiandsagre.asynctask.ElencoOfferteAsyncTask;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.evnovex.borghiandsagre.Entities.Sagre;
import it.evnovex.borghiandsagre.Util.MyApplication;
import it.evnovex.borghiandsagre.Util.MyImageManager;
import it.evnovex.borghiandsagre.Util.SingletonParametersBridge;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Sagra extends Activity{
	/**
	 * The edition on screen; set in onCreate by LoadSagra, parcelled in onSaveInstanceState and
	 * read by every action except login.
	 */
	private Sagre sagra;
	/**
	 * Kept from onCreateOptionsMenu so setIconaMenuUser can swap the login icon; it stays null
	 * until the menu has been created, which setIconaMenuUser checks.
	 */
	Menu menu;
	private boolean loggato;
	/**
	 * Last user loaded by isUserLoggato; onResume reads its name right after that call has
	 * refreshed it.
	 */
	private DtoUtente dtoUtente;
	Button btnLogin;
	Button btnAcquista;
	LinearLayout myGallery;
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sagra);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
			getActionBar().setDisplayHomeAsUpEnabled(true); 
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e4980c")));
        }

		// Must run before the views are filled, since every following line reads sagra.
		sagra = LoadSagra(savedInstanceState);
		
		TextView txtDate = (TextView)findViewById(R.id.txtData);
        TextView txtManifestazione = (TextView)findViewById(R.id.txtManifestazione);
        TextView txtDescrizione = (TextView)findViewById(R.id.txtDescrizione);
		
		txtDate.setText(sagra.PeriodoEdizione());
		txtManifestazione.setText(sagra.getManifestazione());
		// The description is stored as HTML, so it is parsed into styled text; the scrolling
		// movement method lets a long description scroll inside its own TextView.
		txtDescrizione.setText(Html.fromHtml(sagra.getDescrizione_manifestazione()));
		txtDescrizione.setMovementMethod(new ScrollingMovementMethod());
		
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginFragment();
			}
		});
		
		btnAcquista = (Button) findViewById(R.id.btnAcquista);
		btnAcquista.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AcquistoFragment();
			}
		});

		myGallery = (LinearLayout) findViewById(R.id.mygallery);
		
		// An edition with no image URLs still gets one tile, the bundled placeholder drawable.
		if (sagra.getImages().size() == 0){
			myGallery.addView( insertPhoto(R.drawable.ann_));
		}else {
			for (String immagine : sagra.getImages()) {
				// Each URL is loaded through insertPhoto here in onCreate, one after another, and
				// each tile is appended in list order.
				myGallery.addView( insertPhoto(immagine));
			}					
		}
	}
	
	/**
	 * Builds a tile for a bundled drawable: a centered LinearLayout the size of the gallery, with
	 * 10 px right padding as spacing between tiles, wrapping a center-cropped ImageView of the
	 * same size.
	 */
	View insertPhoto(int ResourceId){

	    LinearLayout layout = new LinearLayout(MyApplication.getAppContext());
	    layout.setLayoutParams(new ViewGroup.LayoutParams(myGallery.getLayoutParams().width, myGallery.getLayoutParams().height));
	    layout.setGravity(Gravity.CENTER);
	    layout.setPadding(0, 0, 10, 0);

	    ImageView imageView = new ImageView(getApplicationContext());
	    
	    imageView.setLayoutParams(new ViewGroup.LayoutParams(myGallery.getLayoutParams().width, myGallery.getLayoutParams().height));
	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    imageView.setImageResource(ResourceId);

	    layout.addView(imageView); // Adds the view to the layout

	    return layout;
	}

	/**
	 * Builds a tile for a web image, scaled so that its longer side takes the gallery's size on
	 * that side while keeping the aspect ratio; a square image takes both gallery sizes.
	 */
	View insertPhoto(String path){
		Bitmap bm = MyImageManager.loadImageFromWeb(path);
		// A photo that cannot be loaded shows the placeholder.
		if (bm == null) return insertPhoto(R.drawable.ann_);
		
	    int MaxWidthDp = myGallery.getLayoutParams().width;
	    int MaxHeightDp = myGallery.getLayoutParams().height;		
	    int widthDp = 0;
	    int heightDp = 0;
	    
	    int width = bm.getWidth();
	    int height = bm.getHeight();

	    widthDp =  (int) MyImageManager.px2dp(width); 
	    heightDp = (int) MyImageManager.px2dp(height);
	    
	    // Example: with a gallery of 300 x 200 and an image whose px2dp sizes are 400 x 100, the
	    // landscape branch gives width 300 and height 100 * 300 / 400 = 75.
	    if (widthDp > heightDp)
	    {
			widthDp = MaxWidthDp;
			// Multiplying before the integer division keeps the ratio from truncating to zero.
			heightDp = ((int) MyImageManager.px2dp(height) * widthDp) / (int) MyImageManager.px2dp(width);
	    }
	    else if (widthDp < heightDp)
	    {
			heightDp = MaxHeightDp;
			widthDp = ((int) MyImageManager.px2dp(width) * heightDp) / (int) MyImageManager.px2dp(height);
	    }
	    else
	    {
			widthDp = MaxWidthDp;
			heightDp = MaxHeightDp;
	    }
	    	    
	    // A filter of false scales without bilinear smoothing.
	    Bitmap newBitmap = Bitmap.createScaledBitmap(bm, widthDp, heightDp, false);
	    
	    LinearLayout layout = new LinearLayout(MyApplication.getAppContext());
	    // Unlike the drawable variant, the tile takes the scaled image's size, so portrait and
	    // landscape photos get different widths in the strip.
	    layout.setLayoutParams(new ViewGroup.LayoutParams(widthDp, heightDp));
	    layout.setGravity(Gravity.CENTER);
	    layout.setPadding(0, 0, 10, 0);

	    ImageView imageView = new ImageView(getApplicationContext());
		   	   
	    imageView.setLayoutParams(new ViewGroup.LayoutParams(widthDp, heightDp));
	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    imageView.setImageBitmap(newBitmap);

	    layout.addView(imageView);

	    return layout;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
	    // Rechecked on every resume, so a login completed in ActivityLogin shows up when the user
	    // comes back here.
	    setIconaMenuUser(); 	    
        
        //imposto la label di login
        if (isUserLoggato())
        {
        	// dtoUtente is non-null here, because isUserLoggato only returns true for a loaded
        	// user.
        	btnLogin.setText(dtoUtente.getNome());
        }
        else
        {
        	btnLogin.setText(R.string.login);
        }
        //visualizzo il pulsante acquista solo se ci sono offerte
        btnAcquista.setVisibility(View.INVISIBLE);
        // The task is keyed by the edition id; the button stays hidden until its listener reports
        // the offers.
        final ElencoOfferteAsyncTask elAst = new ElencoOfferteAsyncTask(this, sagra.getId_edizione());
        elAst.execute();
        elAst.setOnFinishedListener(new ElencoOfferteAsyncTask.OnFinishedListener(){
			@Override
			public void onFinished() {
				// An empty offer list keeps the button hidden.
				if ( elAst.getListaOfferte().size() != 0)
				{
					btnAcquista.setVisibility(View.VISIBLE);
				}
				else
				{
					btnAcquista.setVisibility(View.INVISIBLE);
				}
			}
        	
        });            
	}

	/**
	 * Keeps the login item's icon in step with the stored login state; id 1 is the login entry,
	 * the first item added in onCreateOptionsMenu.
	 */
	private void setIconaMenuUser()
	{
	    //imposto le icone del menu
	    if (menu != null)
	    {      	
	    	MenuItem itemUser = menu.findItem(1);      	

	    	if (!isUserLoggato())
	    	{
		    	itemUser.setIcon(R.drawable.ic_action_add_user);
	    	}
	    	else
	    	{
	    		itemUser.setIcon(R.drawable.ic_action_user);
	    	}
	    }		
	}
	
	/**
	 * Only opens the login screen; the new state is picked up by onResume on return.
	 */
	public void LoginFragment()
	{
		Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
		startActivity(intent);
	}

	public void AcquistoFragment()
	{
		Intent intent = new Intent(getApplicationContext(), ActivityPagamento.class);
		// The edition id travels to the payment screen as the IdEdizione extra.
		intent.putExtra("IdEdizione", sagra.getId_edizione());
		startActivity(intent);
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu){
		this.menu = optionsMenu; 
		// Each item's id and order both come from myMenuItemOrder, which starts at Menu.FIRST (1)
		// and is incremented after each add, so the six items get ids 1 to 6: login, borgo info,
		// site, mail, calendar, navigation. onOptionsItemSelected and onPrepareOptionsMenu rely on
		// these numbers.
		int myGroupId = android.view.Menu.NONE;
		int myMenuItemOrder = Menu.FIRST;

		// From Honeycomb on, the login item is pinned to the action bar; on older versions it is a
		// plain options item.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
			if (!isUserLoggato())
			{
				menu.add(myGroupId, myMenuItemOrder, 
						myMenuItemOrder++, R.string.login)
				        .setIcon(R.drawable.ic_action_add_user)
				        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			else
			{
				menu.add(myGroupId, myMenuItemOrder, 
						myMenuItemOrder++, R.string.login)
				        .setIcon(R.drawable.ic_action_user)
				        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
        }
        else
        {
			if (!isUserLoggato())
			{
				menu.add(myGroupId, myMenuItemOrder, 
						myMenuItemOrder++, R.string.login)
				        .setIcon(R.drawable.ic_action_add_user);
			}
			else
			{
				menu.add(myGroupId, myMenuItemOrder, 
						myMenuItemOrder++, R.string.login)
				        .setIcon(R.drawable.ic_action_user);
			}
        }
		
        menu.add(myGroupId, myMenuItemOrder, 
				myMenuItemOrder++, R.string.MenuInfoBorgo)
		        .setIcon(android.R.drawable.ic_dialog_info);
        menu.add(myGroupId, myMenuItemOrder, 
				myMenuItemOrder++, R.string.MenuSiteBorgo)
		        .setIcon(android.R.drawable.ic_menu_view);  
        menu.add(myGroupId, myMenuItemOrder, 
				myMenuItemOrder++, R.string.MenuInviaMail)
		        .setIcon(android.R.drawable.ic_dialog_email); 
        menu.add(myGroupId, myMenuItemOrder, 
				myMenuItemOrder++, R.string.MenuAddCalendar)
		        .setIcon(android.R.drawable.ic_menu_my_calendar);
        menu.add(myGroupId, myMenuItemOrder, 
				myMenuItemOrder++, R.string.MenuIndicazioniStradali)
		        .setIcon(android.R.drawable.ic_dialog_map);
 
        return true;
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
 
	    	// Cases 1 to 6 match the ids assigned in onCreateOptionsMenu; after handling them the
	    	// method still returns the superclass result.
	    	switch (item.getItemId()){
	    	case 1:
	    		LoginFragment();
	    		break;
	    	case 2:
	    		GoToInfoBorgo();
		        break;
	    	case 3:
	    		OpenSiteBorgo();
				break;
	    	case 4:
	    		SendByMail();
				break;
	    	case 5:
	    		SendToCalendar();
				break;
	    	case 6:
	    		StartNavigation();
				break;
	    	case android.R.id.home:
	    	    // The Up arrow enabled in onCreate closes this screen, returning to whatever
	    	    // started it.
	    	    finish();
	    	    return true;
	    	}
	 
		return super.onOptionsItemSelected(item);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Called before the menu is shown, so the login icon is checked again against the stored
		// state.
		MenuItem itemUser = menu.findItem(1);
    	if (!isUserLoggato())
    	{
	    	itemUser.setIcon(R.drawable.ic_action_add_user);
    	}
    	else
    	{
    		itemUser.setIcon(R.drawable.ic_action_user);
    	}
    	
    	//Disabilito il menù Vai al Sito del Borgo se non presente
    	if (sagra.getUrl().equals(""))
    	{
    		// An empty URL disables item 3, the website entry.
    		menu.findItem(3).setEnabled(false);
    	}

        return super.onPrepareOptionsMenu(menu);
    }	
		
		
@Override
    protected void onSaveInstanceState(Bundle outState) {
     // Save UI state changes to the savedInstanceState.
     // This bundle will be passed to onCreate if the process is
     // killed and restarted.
        super.onSaveInstanceState(outState);
        // Parcelling the sagra lets LoadSagra rebuild the screen from saved state once the bridge
        // no longer holds it.
        outState.putParcelable("SAGRA", sagra);
    }

	/**
	 * Prefers the object handed over through the bridge under SAGRA and removes it from the
	 * bridge, falling back to the parcel saved by onSaveInstanceState; the result is also assigned
	 * to the field.
	 */
	private Sagre LoadSagra(Bundle savedInstanceState)
	{
		SingletonParametersBridge bridge = SingletonParametersBridge.getInstance();
		if (bridge.getParameter("SAGRA") != null) 
		{
			sagra = (Sagre) bridge.getParameter("SAGRA");
			bridge.removeParameter("SAGRA");
        }
		else if(savedInstanceState.getParcelable("SAGRA") != null)
		{
			sagra =(Sagre) savedInstanceState.getParcelable("SAGRA");
		}
		else
		{
			sagra = null;
		}
		
		return sagra;
	}
    
    private void GoToInfoBorgo()
	{
		Intent intent = new Intent(getApplicationContext(),Borgo.class);
		// Hands the sagra to Borgo under the same SAGRA key this screen reads in LoadSagra.
		SingletonParametersBridge.getInstance().addParameter("SAGRA",sagra);		
		startActivity(intent);
	}
	
	/**
	 * Reloads the user from preferences on every call; a missing user or one not flagged as logged
	 * in counts as logged out.
	 */
	private boolean isUserLoggato()
	{
		UtenteDAO utenteDAO = new UtenteDAO(this);
		dtoUtente = utenteDAO.loadPreferences();
		if ( dtoUtente != null && dtoUtente.isLoggato())
		{
			loggato = true;
		}
		else
		{
			loggato = false;
		}
		return loggato;
	}
			
	private void OpenSiteBorgo()
	{
        String url = sagra.getUrl(); 
		
        if (!url.startsWith("http://") && !url.startsWith("https://"))
           url = "http://" + url;
		
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
	}
	
	private void SendByMail()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND); 
		// The message/rfc822 type limits the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");  
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sagra.getManifestazione()+" a "+sagra.getBorgo());
		// Period and description are joined with an HTML line break and sent as styled text.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(sagra.PeriodoEdizione()+"<br>"+sagra.getDescrizione_manifestazione()));
		  
		try { 
		      // Any failure to start the chooser becomes a toast instead of an uncaught exception.
		      startActivity(Intent.createChooser(emailIntent, "Invia Con...")); 
		    } catch (Exception ex) { 
		    	Toast.makeText(this, R.string.operazioneNonRiuscita, Toast.LENGTH_LONG).show(); 
		    } 

	}
	
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void SendToCalendar()
	{
    	// ACTION_EDIT on the calendar event item type opens a prefilled new-event form; title,
    	// eventLocation, description, allDay, beginTime and endTime are the extras that form
    	// reads.
    	Intent calIntent = new Intent(Intent.ACTION_EDIT);
    	calIntent.setType("vnd.android.cursor.item/event");
    	
    	calIntent.putExtra("title", sagra.getManifestazione());
    	calIntent.putExtra("eventLocation",  sagra.getBorgo());
    	calIntent.putExtra("description",  sagra.getDescrizione_manifestazione());
    	      	
        GregorianCalendar DataInizioManifestazione = new GregorianCalendar();
        DataInizioManifestazione.setTime( sagra.getData_inizio());
        
        GregorianCalendar DataFineManifestazione = new GregorianCalendar();
        DataFineManifestazione.setTime( sagra.getData_fine());
        
        //devo specificare almeno come ora di fine la ora di inizio. Facendo così si forza come ora di fine le 23,59
        DataFineManifestazione.add(Calendar.HOUR, 23);
        DataFineManifestazione.add(Calendar.MINUTE, 59);
        
        calIntent.putExtra("allDay", true);
        calIntent.putExtra("beginTime",  DataInizioManifestazione.getTimeInMillis());
        calIntent.putExtra("endTime",  DataFineManifestazione.getTimeInMillis());  
        
        try
        {
        	// Any exception from starting the calendar, such as no app handling the intent,
        	// becomes a toast.
        	startActivity(calIntent);
        }
        catch (Exception e)
        {
        	Toast.makeText(this, R.string.operazioneNonRiuscita, Toast.LENGTH_LONG).show();
        }
        
	}
	
	private void StartNavigation() {
		
		try {
	      	// The google.navigation scheme with q=latitude,longitude asks a navigation app to
	      	// route to the festival's coordinates.
	      	String url = "google.navigation:q="+sagra.getLatitudine()+","+sagra.getLongitudine();
	    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
	    	Uri.parse(url));
	    	// The navigation app is launched in its own task.
	    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, R.string.operazioneNonRiuscita, Toast.LENGTH_LONG).show();
		}
		
		
	}

}
