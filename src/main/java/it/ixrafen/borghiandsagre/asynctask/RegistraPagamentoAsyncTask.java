/*
 * Sends a payment registration, built by the caller as a DtoRegistraPagamento, to
 * RegistraPagamentoDAO on a background thread behind a progress dialog. The service's reply is
 * only written to the debug log. doInBackground does not store exceptions, so the exception field
 * that picks onPostExecute's branch is filled only by onPreExecute. With no recorded exception the
 * listener is called; otherwise the user is asked to retry, and 'Si' starts a new task with the
 * same registration data.
 */
package it.ixrafen.borghiandsagre.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import it.ixrafen.borghiandsagre.R;
import it.ixrafen.borghiandsagre.dao.RegistraPagamentoDAO;
import it.ixrafen.borghiandsagre.dto.DtoRegistraPagamento;
import it.ixrafen.borghiandsagre.util.dialog.ProgressDialogFactory;

public class RegistraPagamentoAsyncTask extends AsyncTask<Object, Integer, Object> {

	private Activity activity;

	private ProgressDialog progressDialog;

	private Exception exception;

	/**
	 * Passed in by the caller and reused unchanged by any retry task.
	 */
	private DtoRegistraPagamento dtoRegistraPagamento;
	
	/**
	 * Assigned when the user accepts a retry.
	 */
	private RegistraPagamentoAsyncTask mAst;
	
	public static interface OnFinishedListener {
		void onFinished();
	}

	private OnFinishedListener onFinishedListener;

	public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
		this.onFinishedListener = onFinishedListener;
	}

	public RegistraPagamentoAsyncTask(Activity activity,DtoRegistraPagamento dtoRegistraPag) {
		this.activity = activity;
		this.dtoRegistraPagamento = dtoRegistraPag;
	}

	@Override
	protected void onPreExecute() {

		try {

			// If the dialog cannot be built or shown, the stored exception sends onPostExecute to
			// the retry prompt.
			this.progressDialog = ProgressDialogFactory.newInstance(this.activity, this.activity.getString(R.string.attenderePrego) + "...");
			this.progressDialog.show();

		} catch (Exception e) {
			
			this.exception = e;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		
		RegistraPagamentoDAO rpDao = new RegistraPagamentoDAO();
		
		try {
			
			// registra is called inside the log statement, so the request is sent even though its
			// result only ends up in the log message.
			Log.d("stringa", "RISPOSTA REGISTRA PAGAMENTO: "+rpDao.registra(this.dtoRegistraPagamento));
		} catch (Exception e) {
			
			// A failed request is printed and not stored, so it does not change what onPostExecute
			// shows.
			e.printStackTrace();
		
		}

		return -1;
	}

	@Override
	protected void onPostExecute(Object result) {

		if (this.exception == null) {

			// The listener is required; it is called without a null check.
			this.onFinishedListener.onFinished();
			
		}  else {
			
			AlertDialog adialog = new AlertDialog.Builder(this.activity).setMessage("Connessione internet assente. Riprovare?")
					.setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int whichButton) {

							// Same activity and registration data; the listener is attached before
							// execute.
							mAst = new RegistraPagamentoAsyncTask(activity, dtoRegistraPagamento);
							
							mAst.setOnFinishedListener(onFinishedListener);
							
							mAst.execute();
						}
					}).setNegativeButton("No", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Answering No finishes the activity.
							activity.finish();
						}
					}).create();

			adialog.show();
		}

		// Dismissed on both branches, after any alert has been created and shown.
		this.progressDialog.dismiss();
		
		super.onPostExecute(result);
	}
}
