/*
 * Creates an indeterminate progress dialog that can't be cancelled, showing the message on a
 * transparent window background. The caller must show it and later dismiss it, since the user
 * can't cancel it.
 */
package it.ixrafen.borghiandsagre.util.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * @class
 * @abstract Factory class per generare una ProgressDialog. 
 */
public class ProgressDialogFactory {
	
	/**
	 * @method newInstance
	 * @descrizione ritorna un'istanza di una ProgressDialog
	 * @parametri Activity activity, String messaggio
	 * @return ProgressDialog
	 */
	 public static ProgressDialog newInstance(Activity activity, String messaggio) { 
		 ProgressDialog dialog = new ProgressDialog(activity, 0);
         dialog.setIndeterminate(true);
         dialog.setCancelable(false);
         dialog.setMessage(messaggio);
         dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 return dialog; 
	 }
}
