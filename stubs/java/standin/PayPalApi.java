/*
 * Stand-in for PayPal's REST API (api.paypal.com), which cannot be reached here: OAuth token,
 * payment create and payment look-up. The merchant app and the buyer come from stubs/data/paypal.txt
 * (key=value lines); tokens and payments live in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PayPalApi implements HttpHandler {

	private static final String PAGAMENTI = "/v1/payments/payment";

	private final Properties dati = new Properties();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final Map<String, JsonObject> pagamenti = new ConcurrentHashMap<>();
	private final Random random = new Random();

	public PayPalApi(Path dataFile) throws IOException {
		try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
			dati.load(in);
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String metodo = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);

		if (metodo.equals("POST") && path.equals("/v1/oauth2/token")) {
			String credenziali = dati.getProperty("client_id") + ":" + dati.getProperty("secret");
			if (!credenziali.equals(basic(auth))) {
				rispondi(exchange, 401, errore("error", "invalid_client"));
				return;
			}
			String token = "A21AA" + codice(40);
			tokens.add(token);
			JsonObject json = new JsonObject();
			json.addProperty("access_token", token);
			json.addProperty("token_type", "Bearer");
			// Tokens are never removed from the set, so one stays valid for the whole run whatever
			// expires_in says, whereas PayPal's access tokens stop working once they expire.
			json.addProperty("expires_in", 32400);
			rispondi(exchange, 200, json);
		} else if (metodo.equals("POST") && path.equals(PAGAMENTI)) {
			// Payment create here takes the Basic header of the token call and checks only the
			// client_id before the colon, ignoring the secret; PayPal requires the Bearer access
			// token on this call.
			String basic = basic(auth);
			if (basic == null || !basic.startsWith(dati.getProperty("client_id") + ":")) {
				rispondi(exchange, 401, errore("error", "invalid_client"));
				return;
			}
			JsonObject pagamento = crea(JsonParser.parseString(body).getAsJsonObject());
			pagamenti.put(pagamento.get("id").getAsString(), pagamento);
			rispondi(exchange, 201, pagamento);
		} else if (metodo.equals("GET") && path.startsWith(PAGAMENTI + "/")) {
			if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
				rispondi(exchange, 401, errore("error", "invalid_token"));
				return;
			}
			JsonObject pagamento = pagamenti.get(path.substring(PAGAMENTI.length() + 1));
			if (pagamento == null) {
				rispondi(exchange, 404, errore("name", "INVALID_RESOURCE_ID"));
				return;
			}
			rispondi(exchange, 200, pagamento);
		} else {
			rispondi(exchange, 404, errore("name", "NOT_FOUND"));
		}
	}

	/** An approved payment of the data file's buyer, with one completed sale. */
	private JsonObject crea(JsonObject richiesta) {
		String id = "PAY-" + codice(24);
		String ora = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
		JsonObject transazioneRichiesta = richiesta.getAsJsonArray("transactions").get(0).getAsJsonObject();
		JsonObject amount = transazioneRichiesta.getAsJsonObject("amount");

		JsonObject payerInfo = new JsonObject();
		payerInfo.addProperty("email", dati.getProperty("payer_email"));
		payerInfo.addProperty("first_name", dati.getProperty("payer_first_name"));
		payerInfo.addProperty("last_name", dati.getProperty("payer_last_name"));
		payerInfo.addProperty("payer_id", dati.getProperty("payer_id"));
		JsonObject payer = new JsonObject();
		payer.addProperty("payment_method", "paypal");
		payer.add("payer_info", payerInfo);

		JsonObject sale = new JsonObject();
		sale.addProperty("id", codice(17));
		sale.addProperty("state", "completed");
		sale.add("amount", amount.deepCopy());
		sale.addProperty("parent_payment", id);
		sale.addProperty("create_time", ora);
		JsonObject risorsa = new JsonObject();
		risorsa.add("sale", sale);
		JsonArray risorse = new JsonArray();
		risorse.add(risorsa);

		JsonObject transazione = new JsonObject();
		transazione.add("amount", amount.deepCopy());
		transazione.add("description", transazioneRichiesta.get("description"));
		transazione.add("related_resources", risorse);
		JsonArray transazioni = new JsonArray();
		transazioni.add(transazione);

		JsonObject pagamento = new JsonObject();
		pagamento.addProperty("id", id);
		pagamento.addProperty("create_time", ora);
		pagamento.addProperty("update_time", ora);
		// The payment is approved at once with a completed sale, unlike PayPal, where a new paypal
		// payment stays created until the buyer approves it and the payment is executed.
		pagamento.addProperty("state", "approved");
		pagamento.add("intent", richiesta.get("intent"));
		pagamento.add("payer", payer);
		pagamento.add("transactions", transazioni);
		return pagamento;
	}

	/** "id:secret" of a Basic Authorization header, or null. */
	private static String basic(String auth) {
		if (auth == null || !auth.startsWith("Basic ")) {
			return null;
		}
		return new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
	}

	private String codice(int lunghezza) {
		String caratteri = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lunghezza; i++) {
			sb.append(caratteri.charAt(random.nextInt(caratteri.length())));
		}
		return sb.toString();
	}

	private static JsonObject errore(String chiave, String valore) {
		JsonObject json = new JsonObject();
		json.addProperty(chiave, valore);
		return json;
	}

	private static void rispondi(HttpExchange exchange, int codice, JsonObject json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(codice, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
