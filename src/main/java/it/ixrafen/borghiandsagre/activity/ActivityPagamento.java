/*
 * Lets a user pick an offer for one edition, log in if needed, pay for it through the PayPal SDK,
 * and then record the purchase. The activity swaps inner fragments into one content frame: the
 * offer list, the payment details (or a login form when not logged in), and a completion screen.
 * The fragments and the activity share state through outer fields: posizione drives the back
 * arrow, dtoOffertaAtt holds the chosen offer and its running total, and viewPagamento and
 * viewLogin keep inflated views that later handlers read. The payment result returns through
 * onActivityResult, which confirms the transaction, then registers it, and only then shows the
 * completion fragment.
 */
package it.ixrafen.borghiandsagre.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import it.ixrafen.borghiandsagre.R;
import it.ixrafen.borghiandsagre.adapter.ListaOfferteAdapter;
import it.ixrafen.borghiandsagre.asynctask.ConfermaPagamentoAsyncTask;
import it.ixrafen.borghiandsagre.asynctask.ElencoOfferteAsyncTask;
import it.ixrafen.borghiandsagre.asynctask.LoginAsyncTask;
import it.ixrafen.borghiandsagre.asynctask.RegistraPagamentoAsyncTask;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoOfferta;
import it.ixrafen.borghiandsagre.dto.DtoRegistraPagamento;
import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.ixrafen.borghiandsagre.util.NumberPicker;
import it.ixrafen.borghiandsagre.util.Util;
import it.ixrafen.borghiandsagre.util.dialog.AlertDialogFactory;
import it.ixrafen.borghiandsagre.util.dialog.BaseFragmentActivity;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPagamento extends BaseFragmentActivity {
	/**
	 * Each fragment assigns this before setting it as the toolbar title.
	 */
	private String titoloActionBar = "Borghi&Sagre";
	private Toolbar mToolbar;
	/**
	 * Set by FragmentPagamento; onActivityResult reads the quantity picker from it, so it must
	 * still be the payment view when the payment result arrives.
	 */
	private View viewPagamento;
	/**
	 * Set when a login form is inflated, by FragmentLogin or by FragmentPagamento when not logged
	 * in, and handed to LoginAsyncTask.
	 */
	private View viewLogin;
	/**
	 * Starts from the stored preferences in setLoggato, becomes true after a finished login and
	 * false on logout or on an exception during login; it also decides whether the logout menu
	 * item is visible.
	 */
	private boolean loggato;
	private DtoUtente dtoUtente;
	/**
	 * Offer being bought; the FragmentPagamento constructor sets it, the quantity picker updates
	 * its total price, and getThingToBuy and the registration step read it.
	 */
	private DtoOfferta dtoOffertaAtt;
	/**
	 * Edition id from the launching intent, 0 when the extra is absent; passed to the offer list
	 * task.
	 */
	private int IDEDIZIONE;
	/**
	 * Screen marker for the back arrow: 0 for list or login, 1 for payment details, 2 for the
	 * completed payment.
	 */
	private int posizione;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The saved fragments are not restored: the inner fragments below cannot be rebuilt by the
		// system, and this method opens the first one again anyway.
		super.onCreate(null);
		setContentView(R.layout.activity_login);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		// Loads the stored user into dtoUtente and sets loggato before any fragment is built,
		// since FragmentPagamento branches on that flag.
		setLoggato();
		mToolbar.setNavigationIcon(R.drawable.ic_arrow_left_bold_white_18dp);

		IDEDIZIONE = getIntent().getIntExtra("IdEdizione", 0);

		mToolbar.setNavigationContentDescription("Indietro");
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the payment screen (1) the arrow goes back to the offer list; from the list
				// or the completion screen (0 or 2) it closes the activity.
				if (posizione == 1) {
					apriFragmentNew(new FragmentListaOfferte());
				} else if (posizione == 0 || posizione == 2) {
					finish();
				}

			}
		});

		apriFragmentNew(new FragmentListaOfferte());
	}

	@Override
	protected void onDestroy() {
		// The PayPal service started by AcquistaOfferta ends with this screen.
		stopService(new Intent(this, PayPalService.class));
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
		MenuItem itemLogout = menu.findItem(R.id.action_logout);
		// invalidateOptionsMenu after login or logout reruns this method, so the item follows the
		// current flag.
		if (loggato) {
			itemLogout.setVisible(true);
		} else {
			itemLogout.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/* Pagina di login */
	public void Login(View view) {
		// Login handler: when both fields are filled and a connection exists, runs LoginAsyncTask
		// on viewLogin; on finish it marks the user logged in, keeps the returned user and reopens
		// the payment fragment for the offer already chosen.
		EditText edLogin;
		EditText edPassword;

		edLogin = (EditText) findViewById(R.id.EdLogin);
		edPassword = (EditText) findViewById(R.id.EdPassword);

		// Only a truly empty string fails this check; text made of spaces counts as filled.
		if (!edLogin.getText().toString().equals("")
				&& !edPassword.getText().toString().equals("")) {

			Util.chiudiTastiera(getCurrentFocus(), getApplicationContext());

			try {
				if (Util.isConnected(this)) {

					final LoginAsyncTask loginAsyncTask = new LoginAsyncTask(
							this, viewLogin);
					loginAsyncTask.execute();
					loginAsyncTask
							.setOnFinishedListener(new LoginAsyncTask.OnFinishedListener() {

								@Override
								public void onFinished() {

									loggato = true;
									dtoUtente = loginAsyncTask.getDtoUtente();
									// dtoOffertaAtt already holds the chosen offer, because the
									// login form is reached from a FragmentPagamento whose
									// constructor set it.
									apriFragmentNew(new FragmentPagamento(
											dtoOffertaAtt));
									invalidateOptionsMenu();
								}
							});
				} else {
					AlertDialog alertDialog = AlertDialogFactory.newInstance(
							this, "Errore Rete");

					alertDialog.show();

				}
			} catch (Exception e) {
				Log.e("stringa", e.getMessage(), e);

				AlertDialog alertDialog = AlertDialogFactory.newInstance(this,
						"Errore Generico");

				alertDialog.show();

				loggato = false;
			}
		} else {
			// Lists each empty field under a header; for example an empty login with a filled
			// password gives the header followed by a single "-Login" line.
			String messaggio = "";
			if (edLogin.getText().toString().equals("")
					|| edPassword.getText().toString().equals("")) {
				messaggio = "I seguenti campi sono obbligatori:";
				if (edLogin.getText().toString().equals("")) {
					messaggio += "\n -Login";
				}
				if (edPassword.getText().toString().equals("")) {
					messaggio += "\n -Password";
				}
			}
			AlertDialog adialog = new AlertDialog.Builder(this)
					.setMessage(messaggio)
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			adialog.show();
		}

	}

	private void apriFragmentNew(final Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		// Replace drops the current fragment and adds no back stack entry, so the system back key
		// leaves the activity instead of returning to an earlier fragment.
		fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * Starts the PayPal service with the configuration and launches PaymentActivity under request
	 * code 3, which onActivityResult handles; the amount comes from the total kept in
	 * dtoOffertaAtt.
	 */
	public void AcquistaOfferta(View pressed) {
		PayPalConfiguration config = new PayPalConfiguration()
				.environment(PayPalConfiguration.ENVIRONMENT_LIVE)
				.clientId(
						"YOUR_PAYPAL_CLIENT_ID");
		PayPalPayment thingToBuy = getThingToBuy(PayPalPayment.PAYMENT_INTENT_SALE);

		Intent intentService = new Intent(this, PayPalService.class);

		intentService.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
				config);

		// The service started here is stopped in onDestroy.
		startService(intentService);

		Intent intent = new Intent(this, PaymentActivity.class);

		intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, config);

		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);

		startActivityForResult(intent, 3);

	}

	/**
	 * Builds a EUR sale of the current total; descriptions longer than 125 characters are cut, so
	 * a 200-character description sends only its first 125. The total is turned into text first,
	 * so the BigDecimal takes its printed decimal form, for example 12.5 becomes 12.5.
	 */
	private PayPalPayment getThingToBuy(String paymentIntent) {
		PayPalPayment pag;
		if (dtoOffertaAtt.getDescrizione().length() > 125) {
			pag = new PayPalPayment(
					new BigDecimal(String.valueOf(dtoOffertaAtt
							.getPrezzoTotale())), "EUR", dtoOffertaAtt
							.getDescrizione().substring(0, 125), paymentIntent);
		} else {
			pag = new PayPalPayment(
					new BigDecimal(String.valueOf(dtoOffertaAtt
							.getPrezzoTotale())), "EUR", dtoOffertaAtt
							.getDescrizione(), paymentIntent);

		}

		return pag;
	}

	public void Torna(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			// Only a successful result with a confirmation goes on; the other results are just
			// logged and the payment screen stays shown.
			if (resultCode == Activity.RESULT_OK) {
				PaymentConfirmation confirm = data
						.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);

				if (confirm != null) {
					try {
						Log.i("stringa", confirm.toJSONObject().toString(4));

						// The transaction id is read from the "response" object inside the
						// confirmation JSON.
						JSONObject response = confirm.toJSONObject().getJSONObject(
								"response");

						String id = response.get("id").toString();

						// Two tasks run in sequence: the server confirms the transaction id, then
						// its listener builds the registration and starts the second task, whose
						// listener opens the completion screen.
						final ConfermaPagamentoAsyncTask confermaPag = new ConfermaPagamentoAsyncTask(
								this, id);
						confermaPag.execute();
						confermaPag
								.setOnFinishedListener(new ConfermaPagamentoAsyncTask.OnFinishedListener() {

									@Override
									public void onFinished() {

										DtoRegistraPagamento dtoReg = new DtoRegistraPagamento();
										// dtoUtente comes either from the stored preferences or
										// from the last finished login.
										dtoReg.setEmail(dtoUtente.getEmail());
										dtoReg.setIdDettaglio(dtoOffertaAtt
												.getIdDettaglio());
										dtoReg.setIdOfferta(dtoOffertaAtt
												.getIdOfferta());
										// Quantity is read from the picker still inside
										// viewPagamento, the same value that set the paid total.
										dtoReg.setQtaAcquistata(((NumberPicker) viewPagamento
												.findViewById(R.id.PickerQuantita))
												.getValue());
										dtoReg.setTransazione(confermaPag
												.getDtoPagamento()
												.getIdTransazione());

										RegistraPagamentoAsyncTask regAst = new RegistraPagamentoAsyncTask(
												ActivityPagamento.this, dtoReg);

										regAst.execute();
										regAst.setOnFinishedListener(new RegistraPagamentoAsyncTask.OnFinishedListener() {

											@Override
											public void onFinished() {
												apriFragmentNew(new FragmentPagamentoEffettuato());
											}
										});

									}
								});

					} catch (JSONException e) {
						Log.e("paymentExample",
								"an extremely unlikely failure occurred: ", e);
					}
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				Log.i("paymentExample", "The user canceled.");
			} else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
				Log.i("paymentExample",
						"An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
			}
			break;

		}
	}

	/**
	 * Clears the flag, refreshes the menu, returns to the offer list and deletes the stored user,
	 * so the next launch starts logged out.
	 */
	public void Logout(MenuItem item) {

		loggato = false;
		invalidateOptionsMenu();
		apriFragmentNew(new FragmentListaOfferte());
		UtenteDAO dao = new UtenteDAO(this);
		dao.deletePreferences();
	}

	/**
	 * A missing stored user, or one not marked as logged in, both leave loggato false.
	 */
	private void setLoggato() {
		UtenteDAO utenteDAO = new UtenteDAO(this);
		dtoUtente = utenteDAO.loadPreferences();
		if (dtoUtente != null) {
			if (dtoUtente.isLoggato()) {
				loggato = true;
			} else {
				loggato = false;
			}
		} else {
			loggato = false;
		}
	}

	/**
	 * Fragment di lista offerte.
	 * 
	 */
	public class FragmentListaOfferte extends Fragment {

		public FragmentListaOfferte() {
			super();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Starts loading the offers for IDEDIZIONE and returns the view at once; the list gets
			// its adapter and click handler only when the task finishes.
			posizione = 0;
			titoloActionBar = "Lista offerte";
			getSupportActionBar().setTitle(titoloActionBar);
			final View viewFragmentListaOfferte = inflater.inflate(
					R.layout.fragment_lista_offerte, null);
			final ElencoOfferteAsyncTask elAst = new ElencoOfferteAsyncTask(
					getActivity(), IDEDIZIONE);
			elAst.execute();
			final ListView listaOfferte = (ListView) viewFragmentListaOfferte
					.findViewById(R.id.Lista);
			elAst.setOnFinishedListener(new ElencoOfferteAsyncTask.OnFinishedListener() {

				@Override
				public void onFinished() {
					// With no offers, a dialog is shown whose OK button closes the activity.
					if (elAst.getListaOfferte().size() != 0) {
						listaOfferte.setAdapter(new ListaOfferteAdapter(
								getApplicationContext(),
								R.layout.adapter_lista_offerte, elAst
										.getListaOfferte()));
						listaOfferte
								.setOnItemClickListener(new ListaOfferteClickListener(
										listaOfferte));
					} else {
						AlertDialog alertDialog = new AlertDialog.Builder(
								getActivity())
								.setMessage("La sagra non ha offerte.")
								.setCancelable(false)
								.setPositiveButton("OK",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												finish();
											}
										}).create();
						alertDialog.show();

					}
				}
			});

			return viewFragmentListaOfferte;
		}

	}

	/**
	 * When already logged in, it replaces itself with the payment fragment for dtoOffertaAtt and
	 * returns a null view; otherwise it shows the login form and keeps it in viewLogin.
	 */
	public class FragmentLogin extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View view = null;
			if (loggato) {
				apriFragmentNew(new FragmentPagamento(dtoOffertaAtt));
			} else {
				posizione = 0;
				titoloActionBar = "Login";
				getSupportActionBar().setTitle(titoloActionBar);
				viewLogin = inflater.inflate(
						R.layout.fragment_login_with_padding, null);
				view = viewLogin;
			}
			return view;
		}

	}

	/**
	 * Fragment di pagamento dell'offerta selezionata.
	 * 
	 */

	public class FragmentPagamento extends Fragment {
		private DtoOfferta dto;

		/**
		 * Also makes the offer the activity's current purchase, before any view is built and
		 * whether or not the user is logged in.
		 */
		public FragmentPagamento(DtoOfferta dto) {
			super();
			this.dto = dto;
			dtoOffertaAtt = dto;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view;
			// Set in both branches, so the back arrow also returns to the list from the login form
			// shown here.
			posizione = 1;

			if (loggato) {
				titoloActionBar = "Acquisto";
				getSupportActionBar().setTitle(titoloActionBar);
				viewPagamento = inflater.inflate(
						R.layout.fragment_dettagli_pagamento, null);
				TextView importo = (TextView) viewPagamento
						.findViewById(R.id.Importo);
				importo.setText("\u20ac " + dto.getPrezzo());
				TextView descrizione = (TextView) viewPagamento
						.findViewById(R.id.Descrizione);
				descrizione.setText(dto.getDescrizione());
				final TextView importoTot = (TextView) viewPagamento
						.findViewById(R.id.ImportoTotale);
				importoTot.setText("\u20ac " + dto.getPrezzo());

				// The stored total starts at the unit price, matching the total shown until the
				// picker is clicked.
				dtoOffertaAtt.setPrezzoTotale(dto.getPrezzo());

				final NumberPicker qnt = (NumberPicker) viewPagamento
						.findViewById(R.id.PickerQuantita);

				qnt.setOnClickedListener(new NumberPicker.OnClickedListener() {

					@Override
					public void onClicked() {
						// Shown and stored totals are unit price times quantity; for example a
						// price of 5 with quantity 3 shows and stores 15.
						importoTot.setText("\u20ac " + dto.getPrezzo()
								* qnt.getValue());
						dtoOffertaAtt.setPrezzoTotale(dto.getPrezzo()
								* qnt.getValue());

					}
				});

				view = viewPagamento;
			} else {
				// Not logged in: the login form takes this place, and a finished Login opens a new
				// payment fragment for the same offer.
				titoloActionBar = "Login";
				getSupportActionBar().setTitle(titoloActionBar);
				viewLogin = inflater.inflate(
						R.layout.fragment_login_with_padding, null);
				view = viewLogin;
			}

			return view;

		}

	}

	/**
	 * Opens the payment screen for the tapped offer, read from the list's adapter at the clicked
	 * position.
	 */
	private class ListaOfferteClickListener implements AdapterView.OnItemClickListener {

		private ListView lista;

		public ListaOfferteClickListener(ListView lista) {
			super();
			this.lista = lista;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			apriFragmentNew(new FragmentPagamento((DtoOfferta) lista
					.getAdapter().getItem(position)));

		}

	}

	/**
	 * Fragment di pagamento effettuato.
	 * 
	 */

	public class FragmentPagamentoEffettuato extends Fragment {

		public FragmentPagamentoEffettuato() {
			super();

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Marks the completed state, so the back arrow closes the activity instead of
			// returning to the list.
			posizione = 2;
			View v = inflater.inflate(
					R.layout.fragment_pagamento_effettuato_with_padding,
					null);

			return v;

		}
	}

}
