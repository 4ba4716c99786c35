/*
 * Two blocking HTTPS calls to PayPal's REST API: getAuth0Code trades the app's client credentials
 * for an access token, and getProvaDiPagamento uses that token to fetch one payment and copy its
 * payer and transaction fields into a DtoPagamento. Call them in that order and off the main
 * thread, since Android forbids network access there. Both read the reply body through leggi and
 * turn any failure into null.
 */
package it.ixrafen.borghiandsagre.pagamento;

import android.util.Base64;
import android.util.Log;

import it.ixrafen.borghiandsagre.dto.DtoPagamento;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Proof of a PayPal payment from PayPal's REST API: an OAuth token for the app, then the payment
 * looked up by its id. Failures are logged and give null.
 */
public class ConfermaPagamento
{
	private static final String URL_PAYPAL = "https://api.paypal.com/v1/";

	private static final String CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

	private static final String SECRET = "YOUR_PAYPAL_SECRET";

	/** Access token of the app (client credentials), or null. */
	public static String getAuth0Code()
	{
		try
		{
			HttpsURLConnection conn = (HttpsURLConnection) new URL(URL_PAYPAL + "oauth2/token").openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// NO_WRAP keeps the Base64 text on one line; a line break would end the header value.
			conn.setRequestProperty("Authorization", "Basic "
					+ Base64.encodeToString((CLIENT_ID + ":" + SECRET).getBytes("UTF-8"), Base64.NO_WRAP));
			// getOutputStream needs setDoOutput(true) from above; writing this body is what sends
			// the POST.
			OutputStream out = conn.getOutputStream();
			out.write("grant_type=client_credentials".getBytes("UTF-8"));
			out.close();

			// An HTTP error status makes getInputStream throw, so refused credentials end in the
			// catch and give null, as does a reply without access_token.
			return new JSONObject(leggi(conn.getInputStream())).getString("access_token");
		}
		catch (Exception e)
		{
			Log.e("stringa", "token PayPal non ottenuto", e);
			return null;
		}
	}

	/** The payment idPagamento as PayPal knows it, or null. */
	public static DtoPagamento getProvaDiPagamento(String idPagamento, String token)
	{
		try
		{
			// No request method is set, so this is a GET; the token must come from getAuth0Code.
			HttpsURLConnection conn = (HttpsURLConnection) new URL(URL_PAYPAL + "payments/payment/" + idPagamento).openConnection();
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty("Authorization", "Bearer " + token);

			JSONObject pagamento = new JSONObject(leggi(conn.getInputStream()));
			// Only the first transaction and, below, its first related resource are read; any
			// missing key throws JSONException and the method gives null.
			JSONObject payerInfo = pagamento.getJSONObject("payer").getJSONObject("payer_info");
			JSONObject transazione = pagamento.getJSONArray("transactions").getJSONObject(0);

			DtoPagamento dto = new DtoPagamento();
			dto.setIdPagamento(pagamento.getString("id"));
			dto.setState(pagamento.getString("state"));
			dto.setEmailPaypal(payerInfo.getString("email"));
			dto.setNome(payerInfo.getString("first_name"));
			dto.setCognome(payerInfo.getString("last_name"));
			dto.setPayerId(payerInfo.getString("payer_id"));
			// The total is kept as the string PayPal sends, never passed through a double.
			dto.setImportoTotale(transazione.getJSONObject("amount").getString("total"));
			dto.setDescrizione(transazione.getString("description"));
			dto.setIdTransazione(transazione.getJSONArray("related_resources").getJSONObject(0)
					.getJSONObject("sale").getString("id"));
			return dto;
		}
		catch (Exception e)
		{
			Log.e("stringa", "pagamento PayPal non verificato", e);
			return null;
		}
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks and decodes UTF-8 only once at the end, so a
	 * multi-byte character split across chunks is not garbled; it closes the stream but not the
	 * connection.
	 */
	private static String leggi(InputStream in) throws Exception
	{
		ByteArrayOutputStream risposta = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int letti;
		while ((letti = in.read(buffer)) != -1)
		{
			risposta.write(buffer, 0, letti);
		}
		in.close();
		return risposta.toString("UTF-8");
	}
}
