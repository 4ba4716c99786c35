/*
 * Shows the borgo text and the contacts of a Sagre, which comes either from
 * SingletonParametersBridge under "SAGRA" or from the saved instance Bundle under the same key.
 * onSaveInstanceState writes the Sagre back so it survives recreation. The options menu holds one
 * login item with id 1. Its icon follows whether the preferences loaded by UtenteDAO mark the user
 * as logged, and it is refreshed when the menu is built, on every menu preparation and on resume.
 * Selecting that item starts ActivityLogin, while the home arrow finishes the activity.
 */
package it.evnovex.borghiandsagre;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import it.ixrafen.borghiandsagre.activity.ActivityLogin;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.evnovex.borghiandsagre.Entities.Sagre;
import it.evnovex.borghiandsagre.Util.SingletonParametersBridge;

public class Borgo extends Activity {
	
	protected static final String LOG_TITLE = "Borgo";
	/**
	 * Kept so onResume can refresh the login icon; it stays null until onCreateOptionsMenu runs,
	 * which is why setIconaMenuUser checks it.
	 */
	Menu menu; 
	/**
	 * Overwritten by every isUserLoggato call, so it only reflects the last check.
	 */
	private boolean loggato;
	private DtoUtente dtoUtente;
	private Sagre sagra;

	/**
     * Metodo di creazione dell'activity. Carica tutti i settaggi e si occupa di riempire gli elementi prelevati in base al metodo di apertura
     * @param Bundle savedInstanceState
     * @return
     */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_borgo);
		
		// Action bar calls exist only from API 11, so older devices skip the home arrow and
		// colour.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	//solo per gli utenti android dalla versione 3.0 Api Level 11
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e4980c")));
        }
		
		//carico i dati della sagra
		sagra = LoadSagra(savedInstanceState);
		
		//carico in textview
		TextView txtBorgo = (TextView)findViewById(R.id.txtBorgo);
		// Borgo name in bold, then a colon and the description; both are inserted as HTML, so
		// markup in the description is rendered.
		txtBorgo.setText(Html.fromHtml("<b>"+sagra.getBorgo()+"</b>: "+sagra.getDescrizione_borgo()));
		// Lets text longer than the view scroll inside the TextView.
		txtBorgo.setMovementMethod(new ScrollingMovementMethod());
		
		TextView txtContatti = (TextView)findViewById(R.id.txtContatti);
		txtContatti.setText(sagra.getContatti());
		// Turns web, email, phone and map addresses found in the contacts into clickable links.
		Linkify.addLinks(txtContatti, Linkify.ALL);
	}
	
	/**
	 * Reloads the preferences on every call, so a login done in another activity is seen at once;
	 * a missing DTO counts as not logged.
	 */
	private boolean isUserLoggato() {
		//carico l'utente dalle preferenze
        UtenteDAO daoutente = new UtenteDAO(this);
		dtoUtente = daoutente.loadPreferences();
		
		//controllo se è loggato
		if(dtoUtente != null) {
			if(dtoUtente.isLoggato())
				loggato = true;
			else
				loggato = false;
		}
		else {
			loggato = false;
		}
		return loggato;
	}
	
	public void LoginFragment() {
		Intent i = new Intent(getApplicationContext(),ActivityLogin.class);
		startActivity(i);
	}
	
	/**
	 * Item id 1 is the key that onOptionsItemSelected, onPrepareOptionsMenu and setIconaMenuUser
	 * look up. Because order++ is a post-increment, both the id and the order are 1. Only the icon
	 * differs between logged and not logged.
	 */
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		
		//salvo in una variabile il menu
        this.menu = menu;
        
        //id e ordine della voce di login
        int order = 1;
        
		//a runtime controllo l'api-level del dispositivo
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	//solo per gli utenti android dalla versione 3.0 Api Level 11
        	
        	if(!isUserLoggato())
        		menu.add(0,order,order++,R.string.login).setIcon(R.drawable.ic_action_add_user).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        	else
        		menu.add(0,order,order++,R.string.login).setIcon(R.drawable.ic_action_user).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        else{
        	//per le versioni precedenti aggiungo la voce senza showAsAction
        	if(!isUserLoggato())
        		menu.add(0,order,order++,R.string.login).setIcon(R.drawable.ic_action_add_user);
        	else
        		menu.add(0,order,order++,R.string.login).setIcon(R.drawable.ic_action_user);
        }
		return true;
	}
	
	/**
     * Gestisce il click sugli eventi delle ActionBar (differenti voci dei menu)
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    		case android.R.id.home:
    			finish();
    			return true;
    		// This case has no return, so after starting the login it continues into default and
    		// returns the superclass result.
    		case 1:
    			LoginFragment();
    	default:
    		return super.onOptionsItemSelected(item);
    	}
    }
    
    /**
     * Gestisce a runtime il drawable della voce utente ad ogni preparazione del menu.
     */
    public boolean onPrepareOptionsMenu (Menu menu) {
 
			// Works only after onCreateOptionsMenu has added item 1.
			MenuItem m = menu.findItem(1);
			
			if(!isUserLoggato())
				m.setIcon(R.drawable.ic_action_add_user);
			else
				m.setIcon(R.drawable.ic_action_user);
		
    	return super.onPrepareOptionsMenu(menu);
    } 
    
    /**
    * Gestisce il salvataggio dei parametri necessari al riavvio dell'activity
    * @param Bundle outState
    * @return
    */
   protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // Same key that LoadSagra reads back after recreation.
       outState.putParcelable("SAGRA", sagra);
   }
   
   public void onResume() {
       super.onResume();
       // Refreshes the icon when coming back, for example from ActivityLogin.
       setIconaMenuUser();
   }
   
   private void setIconaMenuUser()
	{
		if(menu != null)
		{
			MenuItem m = menu.findItem(1);
			if(!isUserLoggato())
				m.setIcon(R.drawable.ic_action_add_user);
			else
				m.setIcon(R.drawable.ic_action_user);
		}
	}
   
	private Sagre LoadSagra(Bundle savedInstanceState) {
		final SingletonParametersBridge mapParametri = SingletonParametersBridge.getInstance();
		// The bridge takes priority and its entry is removed once read, so a later recreation
		// falls back to the Bundle copy. If neither source has a value, the method returns null.
		if(mapParametri.getParameter("SAGRA") != null) {
			sagra = (Sagre)mapParametri.getParameter("SAGRA");
			mapParametri.removeParameter("SAGRA");
		}
		else if(savedInstanceState.getParcelable("SAGRA") != null) {
			sagra = (Sagre)savedInstanceState.getParcelable("SAGRA");
		}
		else {
			sagra = null;
		}
		return sagra;
	}

}
