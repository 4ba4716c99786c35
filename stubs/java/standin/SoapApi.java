/*
 * Stand-in for the shop's SOAP services (ws.festival-portal.example/WS/: WsUtente.asmx,
 * wsOfferta.asmx, wsCoupon.asmx, wsPagamento.asmx), which cannot be had here. Answers Login,
 * dettagliOffertaEdizione, CouponCompratiUtente and Salva from stubs/data/shop.txt; purchases are
 * kept in memory only.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class SoapApi implements HttpHandler {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** Element names of a coupon, in the order of the coupon lines after IDCliente. */
	private static final String[] CAMPI_COUPON = { "IDCoupon", "IDOfferta", "IDStato", "CodiceCoupon",
			"CodiceSicurezza", "NomeStato", "DataPagamento", "DataScadenza", "DescrizioneCoupon" };

	private String username;
	private String password;
	/** IDCliente, email, password, nome */
	private final List<String[]> utenti = new ArrayList<>();
	/** idEdizione, IDOfferta, IDDettaglio, Prezzo, DataScadenza, Descrizione */
	private final List<String[]> offerte = new ArrayList<>();
	/** IDCliente, then the CAMPI_COUPON values */
	private final List<String[]> coupon = new ArrayList<>();
	private int ultimoCoupon;

	public SoapApi(Path dataFile) throws IOException {
		for (String riga : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (riga.isBlank() || riga.startsWith("#")) {
				continue;
			}
			String[] c = riga.split("\\|", -1);
			String[] campi = Arrays.copyOfRange(c, 1, c.length);
			switch (c[0]) {
			case "auth":
				username = campi[0];
				password = campi[1];
				break;
			case "utente":
				utenti.add(campi);
				break;
			case "offerta":
				offerte.add(campi);
				break;
			case "coupon":
				coupon.add(campi);
				ultimoCoupon = Math.max(ultimoCoupon, Integer.parseInt(campi[1]));
				break;
			}
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String risposta;
		int stato = 200;
		try {
			Map<String, String> intestazione = new HashMap<>();
			Map<String, String> parametri = new HashMap<>();
			// Neither the request path nor the SOAPAction header is read, so every method answers
			// at any path under /WS/, whereas each real .asmx service knows only its own methods.
			String[] metodo = leggi(ex.getRequestBody(), intestazione, parametri);
			if (!username.equals(intestazione.get("Username")) || !password.equals(intestazione.get("Password"))) {
				throw new Exception("Autenticazione non valida");
			}
			String risultato = esegui(metodo[0], parametri);
			risposta = "<" + metodo[0] + "Response xmlns=\"" + esc(metodo[1]) + "\"><" + metodo[0] + "Result>" + risultato
					+ "</" + metodo[0] + "Result></" + metodo[0] + "Response>";
		} catch (Exception e) {
			stato = 500;
			// Every failure, a bad login or bad input included, comes back as a soap:Server fault
			// with status 500, carrying the exception's message as faultstring.
			risposta = "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(e.getMessage())
					+ "</faultstring><detail/></soap:Fault>";
		}
		byte[] corpo = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ risposta + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(stato, corpo.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(corpo);
		}
	}

	/** Reads the header fields and the method's parameters; returns the method's name and namespace. */
	private static String[] leggi(InputStream in, Map<String, String> intestazione, Map<String, String> parametri)
			throws Exception {
		KXmlParser p = new KXmlParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(in, null);
		String[] metodo = new String[2];
		String sezione = null;
		while (p.next() != XmlPullParser.END_DOCUMENT) {
			if (p.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			// Envelope 1, Header/Body 2, WsAuthentication/method 3, fields 4
			if (p.getDepth() == 2) {
				sezione = p.getName();
			} else if (p.getDepth() == 3 && "Body".equals(sezione)) {
				metodo[0] = p.getName();
				metodo[1] = p.getNamespace();
			} else if (p.getDepth() == 4) {
				("Header".equals(sezione) ? intestazione : parametri).put(p.getName(), testo(p));
			}
		}
		return metodo;
	}

	private static String testo(XmlPullParser p) throws Exception {
		int depth = p.getDepth();
		StringBuilder sb = new StringBuilder();
		while (!(p.next() == XmlPullParser.END_TAG && p.getDepth() == depth)) {
			if (p.getEventType() == XmlPullParser.TEXT) {
				sb.append(p.getText());
			}
		}
		return sb.toString();
	}

	/** The content of the XxxResult element. */
	private String esegui(String metodo, Map<String, String> par) throws Exception {
		StringBuilder sb = new StringBuilder();
		switch (metodo) {
		case "Login": {
			String[] u = utente(par.get("user"));
			if (u == null || !u[2].equals(par.get("password"))) {
				throw new Exception("Utente o password errati");
			}
			campo(sb, "IDCliente", u[0]);
			campo(sb, "Nome", u[3]);
			campo(sb, "Email", u[1]);
			break;
		}
		case "dettagliOffertaEdizione":
			for (String[] o : offerte) {
				if (o[0].equals(par.get("idEdizione"))) {
					sb.append("<Offerta>");
					campo(sb, "IDOfferta", o[1]);
					campo(sb, "IDDettaglio", o[2]);
					campo(sb, "Descrizione", o[5]);
					campo(sb, "Prezzo", o[3]);
					sb.append("</Offerta>");
				}
			}
			break;
		case "CouponCompratiUtente":
			for (String[] c : coupon) {
				if (c[0].equals(par.get("IDUtente"))) {
					sb.append("<Coupon>");
					for (int i = 0; i < CAMPI_COUPON.length; i++) {
						campo(sb, CAMPI_COUPON[i], c[i + 1]);
					}
					sb.append("</Coupon>");
				}
			}
			break;
		case "Salva": {
			String[] u = utente(par.get("email"));
			if (u == null) {
				throw new Exception("Utente non trovato");
			}
			String[] o = null;
			for (String[] x : offerte) {
				if (x[1].equals(par.get("idOfferta"))) {
					o = x;
				}
			}
			if (o == null) {
				throw new Exception("Offerta non trovata");
			}
			// The bought coupons are only added to the in-memory list, so they show up in
			// CouponCompratiUtente until the stub stops, then are lost.
			int qta = Integer.parseInt(par.get("qtaAcquistata"));
			for (int i = 0; i < qta; i++) {
				ultimoCoupon++;
				String sicurezza = UUID.randomUUID().toString().substring(0, 8).toUpperCase(Locale.ROOT);
				coupon.add(new String[] { u[0], String.valueOf(ultimoCoupon), o[1], "1",
						String.format(Locale.ROOT, "BS-%06d", ultimoCoupon), sicurezza, "Attivo",
						LocalDate.now().toString(), o[4], o[5] });
			}
			sb.append("OK");
			break;
		}
		default:
			throw new Exception("Metodo sconosciuto: " + metodo);
		}
		return sb.toString();
	}

	private String[] utente(String email) {
		for (String[] u : utenti) {
			if (u[1].equals(email)) {
				return u;
			}
		}
		return null;
	}

	private static void campo(StringBuilder sb, String nome, String valore) {
		sb.append('<').append(nome).append('>').append(esc(valore)).append("</").append(nome).append('>');
	}

	private static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
