/*
 * Stand-in for the PayPal Android SDK's PaymentActivity: the SDK is a billing service and is not
 * rebuilt here. It answers unpaid (RESULT_CANCELED); only after a test's approveNextPayment() does
 * the next one create the payment at PayPal's REST API and confirm it with the payment's id.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentActivity extends Activity {

	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";
	public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";
	/**
	 * This code never returns RESULT_EXTRAS_INVALID, unlike the SDK, which answers with it for bad
	 * extras. A missing configuration or payment only makes creaPagamento throw on the worker
	 * thread, which ends as RESULT_CANCELED, and an unapproved call cancels without reading the
	 * extras at all.
	 */
	public static final int RESULT_EXTRAS_INVALID = Activity.RESULT_FIRST_USER;

	static final String URL_PAGAMENTI = "https://api.paypal.com/v1/payments/payment";

	private static volatile boolean approveNext;

	/** Only tests call this: the next PaymentActivity pays instead of cancelling. Used once. */
	public static void approveNextPayment() {
		approveNext = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!approveNext) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		approveNext = false;

		final PayPalConfiguration config = getIntent().getParcelableExtra(EXTRA_PAYPAL_CONFIGURATION);
		final PayPalPayment payment = getIntent().getParcelableExtra(EXTRA_PAYMENT);

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject creato = null;
				try {
					creato = creaPagamento(config, payment);
				} catch (Exception e) {
					Log.e("PaymentActivity", "payment not created", e);
				}
				final JSONObject pagamento = creato;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pagamento == null) {
							setResult(RESULT_CANCELED);
						} else {
							Intent data = new Intent();
							data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(
									config.getEnvironment(), pagamento.optString("id"),
									pagamento.optString("state"), pagamento.optString("create_time")));
							setResult(RESULT_OK, data);
						}
						finish();
					}
				});
			}
		}).start();
	}

	/** POSTs the payment to PayPal's REST API with the app's client id; answers the created payment. */
	static JSONObject creaPagamento(PayPalConfiguration config, PayPalPayment payment) throws Exception {
		JSONObject amount = new JSONObject();
		amount.put("total", payment.getAmount().toPlainString());
		amount.put("currency", payment.getCurrencyCode());
		JSONObject transaction = new JSONObject();
		transaction.put("amount", amount);
		transaction.put("description", payment.getShortDescription());
		JSONObject body = new JSONObject();
		body.put("intent", payment.getPaymentIntent());
		body.put("payer", new JSONObject().put("payment_method", "paypal"));
		body.put("transactions", new JSONArray().put(transaction));

		HttpURLConnection conn = (HttpURLConnection) new URL(URL_PAGAMENTI).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Authorization", "Basic "
				+ Base64.encodeToString((config.getClientId() + ":").getBytes("UTF-8"), Base64.NO_WRAP));
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();

		InputStream in = conn.getInputStream();
		ByteArrayOutputStream risposta = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int letti;
		while ((letti = in.read(buffer)) != -1) {
			risposta.write(buffer, 0, letti);
		}
		in.close();
		return new JSONObject(risposta.toString("UTF-8"));
	}
}
