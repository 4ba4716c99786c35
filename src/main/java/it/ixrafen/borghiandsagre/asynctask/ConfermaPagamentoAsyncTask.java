/*
 * Asks the payment service, on a background thread, for the proof of the payment named by
 * idPagamento, and keeps the returned DtoPagamento for the caller. A progress dialog opens before
 * the work and is dismissed in onPostExecute. If onPreExecute recorded an exception, the user gets
 * a retry prompt, and answering 'Si' runs a fresh task that the getter then forwards to. The
 * caller must set an OnFinishedListener before the task ends, since success calls it without a
 * null check.
 */
package it.ixrafen.borghiandsagre.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import it.ixrafen.borghiandsagre.R;
import it.ixrafen.borghiandsagre.dto.DtoPagamento;
import it.ixrafen.borghiandsagre.pagamento.ConfermaPagamento;
import it.ixrafen.borghiandsagre.util.dialog.ProgressDialogFactory;

public class ConfermaPagamentoAsyncTask extends
		AsyncTask<Object, Integer, Object> {

	private Activity activity;

	private ProgressDialog progressDialog;

	private Exception exception;

	private String idPagamento;

	private DtoPagamento dtoPagamento;

	/**
	 * Retry task created from the dialog; once set, getDtoPagamento reads through it.
	 */
	private ConfermaPagamentoAsyncTask mAst;

	public static interface OnFinishedListener {
		void onFinished();
	}

	private OnFinishedListener onFinishedListener;

	public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
		this.onFinishedListener = onFinishedListener;
	}

	public ConfermaPagamentoAsyncTask(Activity activity, String idPagamento) {
		this.activity = activity;
		this.idPagamento = idPagamento;
	}

	@Override
	protected void onPreExecute() {
		try {
			// A failure here is stored in exception, which sends onPostExecute to the retry
			// dialog.
			this.progressDialog = ProgressDialogFactory.newInstance(
					this.activity, this.activity
							.getString(R.string.attenderePrego) + "...");
			this.progressDialog.show();
		} catch (Exception e) {
			exception = e;
		}

	}

	@Override
	protected Object doInBackground(Object... params) {
	
		// The auth code is fetched first and passed along with the payment id; the -1 returned
		// below is only handed on to super.onPostExecute.
		this.dtoPagamento = ConfermaPagamento.getProvaDiPagamento(idPagamento,
				ConfermaPagamento.getAuth0Code());
		
		return -1;
	}

	@Override
	protected void onPostExecute(Object result) {

		if (exception == null) {
			this.onFinishedListener.onFinished();
		} else {
			AlertDialog adialog = new AlertDialog.Builder(activity)
					.setMessage("Connessione internet assente. Riprovare?")
					.setCancelable(false)
					.setPositiveButton("Si",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The retry copies the activity, payment id and listener, so
									// the same listener fires when the new attempt succeeds.
									mAst = new ConfermaPagamentoAsyncTask(
											activity, idPagamento);
									mAst.setOnFinishedListener(onFinishedListener);
									mAst.execute();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Declining closes the calling activity.
									activity.finish();
								}
							}).create();

			adialog.show();
		}
		this.progressDialog.dismiss();

		super.onPostExecute(result);
	}

	/**
	 * Follows the chain of retries. If attempt A failed and B was started from its dialog, A
	 * returns B's result, and B in turn defers to C if it also retried.
	 */
	public DtoPagamento getDtoPagamento() {

		return this.mAst == null ? this.dtoPagamento : this.mAst
				.getDtoPagamento();
	}

}
