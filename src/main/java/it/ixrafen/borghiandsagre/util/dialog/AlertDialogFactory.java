/*
 * Builds alert dialogs that can't be cancelled, each with a message and one OK button. When finish
 * is true, OK calls doPositiveClick on the activity, which finishes it.
 */
package it.ixrafen.borghiandsagre.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import it.ixrafen.borghiandsagre.R;

/**
 * @class
 * @abstract Factory class per generare un'AlertDialog. 
 */
public class AlertDialogFactory {
	
	/**
	 * @method newInstance
	 * @descrizione ritorna un'istanza di un'AlertDialog
	 * @parametri Activity activity, String messaggio, boolean finish
	 * @return AlertDialog
	 */
	 public static AlertDialog newInstance(final Activity activity, String messaggio,final boolean finish) { 
		 AlertDialog alertDialog = new AlertDialog.Builder( activity )
		 .setMessage(messaggio)
		 .setCancelable(false)
		 .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {
				 // The cast requires a BaseFragmentActivity whenever finish is true; when it is
				 // false, OK only dismisses the dialog.
				 if(finish)
					 ((BaseFragmentActivity) activity).doPositiveClick();
			 }
		 })
		 
		 .create(); 
		 return alertDialog; 
	 }
	 /**
	  * Defaults finish to true.
	  */
	 public static AlertDialog newInstance(final Activity activity, String messaggio) { 
		return newInstance(activity,messaggio,true);
	 }
}
