/*
 * Runs OffertaDAO.listaOfferta for an edition id off the main thread behind a progress dialog,
 * then reports the outcome on the main thread. Exceptions from the DAO are stored rather than
 * thrown, and onPostExecute branches on them. No exception calls the listener, a SoapFault shows
 * its message with a single OK button, and anything else asks whether to retry. A retry builds a
 * new task with the same activity and edition id, and the getter reads through it.
 */
package it.ixrafen.borghiandsagre.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import it.ixrafen.borghiandsagre.dao.OffertaDAO;
import it.ixrafen.borghiandsagre.dto.DtoOfferta;
import it.ixrafen.borghiandsagre.util.dialog.ProgressDialogFactory;

import java.util.List;

import org.ksoap2.SoapFault;

/**
 * Loads the offers for one edition in the background. The list is read afterwards through
 * getListaOfferte.
 */
public class ElencoOfferteAsyncTask extends AsyncTask<Object, Integer, Object> {

	private Activity activity;

	private ProgressDialog progressDialog;

	/**
	 * Non-null after doInBackground only if the DAO threw; it decides the branch taken in
	 * onPostExecute.
	 */
	private Exception exception;

	private List<DtoOfferta> listaOfferte;

	private int idEdizione;
	
	/**
	 * Retry task from the 'Si' button; while it is null the getter returns this task's own list.
	 */
	private ElencoOfferteAsyncTask mAst;
	
	public static interface OnFinishedListener {
		void onFinished();
	}

	private OnFinishedListener onFinishedListener;

	public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
		this.onFinishedListener = onFinishedListener;
	}

	public ElencoOfferteAsyncTask(Activity activity,int idEdizione) {
		this.activity = activity;
		this.idEdizione = idEdizione;
	}

	@Override
	protected void onPreExecute() {

		this.progressDialog = ProgressDialogFactory.newInstance(this.activity,
				"Ricerca in corso... Attendere...");
		this.progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... params) {

		OffertaDAO dao = new OffertaDAO();

		try {
			// listaOfferte is left null if the DAO throws.
			this.listaOfferte = dao.listaOfferta(this.idEdizione);
		} catch (Exception e) {

			this.exception = e;
		}

		return -1;
	}

	@Override
	protected void onPostExecute(Object result) {

		super.onPostExecute(result);

		if (this.exception == null) {

			// The listener must have been set, since it is called without a null check.
			this.onFinishedListener.onFinished();
			
		} else if (exception instanceof SoapFault) {

			// The fault message is shown unchanged; pressing OK only closes the alert.
			AlertDialog alertDialog = new AlertDialog.Builder(this.activity).setMessage(this.exception.getMessage())
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).create();
			alertDialog.show();
		} else {
			
			Log.e("stringa", "ECCEZIONE: " + this.exception.getMessage());

			// Any exception that is not a SoapFault is presented as a missing internet connection.
			AlertDialog adialog = new AlertDialog.Builder(this.activity).setMessage("Connessione internet assente. Riprovare?")
					.setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							// Uses the same edition id, so a successful retry fills the list that
							// the original task's getter forwards.
							mAst = new ElencoOfferteAsyncTask(activity, idEdizione);
							
							mAst.execute();
							
							mAst.setOnFinishedListener(onFinishedListener);
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Answering No closes the activity that started the search.
							activity.finish();
						}
					}).create();

			adialog.show();
		}

		// Runs on every branch, after that branch's dialog has been shown.
		this.progressDialog.dismiss();

	}

	public List<DtoOfferta> getListaOfferte() {
		
		return this.mAst == null ? this.listaOfferte : this.mAst.getListaOfferte();
	}
}
