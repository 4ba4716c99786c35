/*
 * A base activity whose doPositiveClick finishes it; AlertDialogFactory calls this when OK is
 * pressed with finish set.
 */
package it.ixrafen.borghiandsagre.util.dialog;

import android.support.v7.app.AppCompatActivity;

/**
 * @class 
 * @abstract activity, base da cui estendere le altre activity. Gestisce il doPositiveClick (terminare l'activity)
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
	
	public void doPositiveClick() {
		finish();
	}
}
