/*
 * Logs a user in. On a background thread it reads email and password from the activity's EdLogin
 * and EdPassword fields, wraps them in a DtoUtente, passes that to UtenteDAO.login and keeps the
 * returned user. On success onPostExecute marks the user as logged in and copies the state of the
 * checkbox found in viewLogin. It saves the user through UtenteDAO.savePreferences only when that
 * box is ticked, then calls the listener. A SoapFault is shown as a message, any other failure
 * offers a retry with a new task, and getDtoUtente reads through the retry chain.
 */
package it.ixrafen.borghiandsagre.asynctask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import it.ixrafen.borghiandsagre.R;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.ixrafen.borghiandsagre.util.dialog.ProgressDialogFactory;

import org.ksoap2.SoapFault;

public class LoginAsyncTask extends AsyncTask<Object, Integer, Object> {

    private Activity activity;

    private ProgressDialog progressDialog;

    private Exception exception;

    private DtoUtente dtoUtente;

    /**
     * The checkbox is searched for in this view, while the text fields are looked up through the
     * activity.
     */
    private View viewLogin;

    private LoginAsyncTask mAst;

    public static interface OnFinishedListener {
        void onFinished();
    }

    private OnFinishedListener onFinishedListener;

    public void setOnFinishedListener(OnFinishedListener onFinishedListener) {
        this.onFinishedListener = onFinishedListener;
    }

    /**
     * viewLogin must contain the checkbox with id buttonRimaniConnesso, and the activity must
     * contain EdLogin and EdPassword, or the lookups return null.
     */
    public LoginAsyncTask(Activity activity, View viewLogin) {

        this.activity = activity;

        this.viewLogin = viewLogin;
    }

    @Override
    protected void onPreExecute() {

        try {

            // A failure here is stored in exception, and doInBackground can only replace it with
            // another exception, so onPostExecute will not take the success branch.
            this.progressDialog = ProgressDialogFactory.newInstance(this.activity,
                    this.activity.getString(R.string.attenderePrego) + "...");

            this.progressDialog.show();

        } catch (Exception e) {
            exception = e;
        }
    }

    @SuppressWarnings("unused")
    @Override
    protected Object doInBackground(Object... params) {

        // The credentials are read when the task runs, so a retry picks up whatever the fields
        // contain at that moment.
        EditText edLogin = (EditText) this.activity.findViewById(R.id.EdLogin);

        String user = edLogin.getText().toString();

        EditText edPassword = (EditText) this.activity.findViewById(R.id.EdPassword);

        String password = edPassword.getText().toString();

        // Only email and password are filled in; the text typed as login goes into the email
        // field.
        DtoUtente dtoClienteInput = new DtoUtente();

        dtoClienteInput.setEmail(user);

        dtoClienteInput.setPassword(password);

        UtenteDAO clienteDao = new UtenteDAO(this.activity);

        try {

            // dtoUtente stays null if login throws; the stack trace is logged and the exception
            // kept for onPostExecute.
            dtoUtente = clienteDao.login(dtoClienteInput);

        } catch (Exception e) {
            Log.e("stringa", "Errore Login");
            Log.e("stringa", e.getMessage(), e);
            exception = e;
        }

        return -1;
    }

    @Override
    protected void onPostExecute(Object result) {

        // On success dtoUtente must be non-null. The checkbox in viewLogin sets the rimaniConnesso
        // flag and decides whether the user is saved.
        if (exception == null) {

            CheckBox checkBox = (CheckBox) viewLogin.findViewById(R.id.buttonRimaniConnesso);

            Log.d("stringa", "isChechked = " + checkBox.isChecked());

            // Both flags are set before savePreferences, so the stored user already carries them.
            dtoUtente.setLoggato(true);

            dtoUtente.setRimaniConnesso(checkBox.isChecked());

            if (checkBox.isChecked()) {
                try {

                    UtenteDAO utenteDAO = new UtenteDAO(this.activity);
                    // A failure to save is only printed; the login still counts as successful and
                    // the listener still runs.
                    utenteDAO.savePreferences(this.dtoUtente);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            this.onFinishedListener.onFinished();

        } else if (exception instanceof SoapFault) {

            // A SoapFault's message is shown with a single OK button; no retry is offered and the
            // listener is not called.
            AlertDialog adialog = new AlertDialog.Builder(this.activity).setMessage(this.exception.getMessage())
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).create();
            adialog.show();


        } else {

            AlertDialog adialog = new AlertDialog.Builder(this.activity).setMessage("Connessione internet assente. Riprovare?")
                    .setCancelable(false).setPositiveButton("Si", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            // The new task reads the fields again and uses the same checkbox view
                            // and listener.
                            mAst = new LoginAsyncTask(activity, viewLogin);
                            mAst.setOnFinishedListener(onFinishedListener);
                            mAst.execute();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing No closes the activity.
                            activity.finish();
                        }
                    }).create();

            adialog.show();
        }

        this.progressDialog.dismiss();

        super.onPostExecute(result);
    }

    /**
     * Returns null until a login succeeds. If attempt A fails and B succeeds, A returns B's user.
     */
    public DtoUtente getDtoUtente() {

        return this.mAst == null ? this.dtoUtente : this.mAst.getDtoUtente();

    }

}
