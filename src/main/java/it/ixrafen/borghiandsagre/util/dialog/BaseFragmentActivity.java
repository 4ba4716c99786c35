package it.ixrafen.borghiandsagre.util.dialog;

import android.support.v4.app.FragmentActivity;

/**
 * @class 
 * @abstract activity, base da cui estendere le altre activity. Gestisce il doPositiveClick (terminare l'activity)
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	
	public void doPositiveClick() {
		finish();
	}
}
