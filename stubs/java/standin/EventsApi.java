/*
 * Stand-in for the events REST service (api.events.example/rest/), which is not served: answers
 * edizioni_lst.asp, edizione.asp and tipologiemanifestazioni_lst.asp in the XML that MyParser reads,
 * and /rest/img/... with placeholder PNGs drawn here. Data from stubs/data/events.txt, with dates
 * kept as day offsets from today.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class EventsApi implements HttpHandler {

	static final String URL_IMG_SAGRE = "http://api.events.example/rest/img/Sagre/";

	private final Path dataFile;

	public EventsApi(Path dataFile) {
		this.dataFile = dataFile;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.startsWith("/rest/img/")) {
			if (path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} else if (path.equals("/rest/edizioni_lst.asp")) {
			sendXml(ex, edizioni(q));
		} else if (path.equals("/rest/edizione.asp")) {
			sendXml(ex, edizione(q.get("Id")));
		} else if (path.equals("/rest/tipologiemanifestazioni_lst.asp")) {
			sendXml(ex, tipologie());
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	/** Lines of the data file starting with tipo, split on "|". */
	private List<String[]> righe(String tipo) throws IOException {
		List<String[]> result = new ArrayList<String[]>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] campi = line.split("\\|", -1);
			if (campi[0].equals(tipo)) {
				result.add(campi);
			}
		}
		return result;
	}

	/** SAGRA|id|tipo|manifestazione|borgo|lat|lng|inizio|fine|url|foto|descManifestazione|descBorgo|contatti */
	private String edizioni(Map<String, String> q) throws IOException {
		LocalDate oggi = LocalDate.now();
		LocalDate fine = finePeriodo(q.get("SearchMode"), oggi);
		double lat = numero(q.get("Lat"));
		double lng = numero(q.get("Long"));
		double dist = numero(q.get("Dist"));
		StringBuilder sb = new StringBuilder("<Edizioni>");
		for (String[] s : righe("SAGRA")) {
			LocalDate da = oggi.plusDays(Integer.parseInt(s[7]));
			LocalDate a = oggi.plusDays(Integer.parseInt(s[8]));
			if (da.isAfter(fine) || a.isBefore(oggi) || lontano(s[5], s[6], lat, lng, dist)) {
				continue;
			}
			sb.append("<Sagra>").append(el("Id", s[1])).append(el("tipo", s[2]))
					.append(el("mani", s[3])).append(el("borgo", s[4]))
					.append(el("lat", s[5])).append(el("lng", s[6]))
					.append(el("da", da.toString())).append(el("a", a.toString()))
					.append("</Sagra>");
		}
		// BANNER|id|livello|poi|marchio|indirizzo|lat|lng|url; no date filter for banners.
		for (String[] b : righe("BANNER")) {
			if (lontano(b[6], b[7], lat, lng, dist)) {
				continue;
			}
			sb.append("<Banner>").append(el("Id", b[1])).append(el("clb", b[2]))
					.append(el("ctb", b[3])).append(el("ma", b[4])).append(el("ind", b[5]))
					.append(el("lat", b[6])).append(el("lng", b[7])).append(el("url", b[8]))
					.append("</Banner>");
		}
		return sb.append("</Edizioni>").toString();
	}

	private String edizione(String id) throws IOException {
		LocalDate oggi = LocalDate.now();
		DateTimeFormatter dfIta = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		StringBuilder sb = new StringBuilder("<Edizione>");
		for (String[] s : righe("SAGRA")) {
			if (!s[1].equals(id)) {
				continue;
			}
			sb.append("<Sagra>").append(el("IdEdizione", s[1]))
					.append(el("manifestazione", s[3])).append(el("borgo", s[4]))
					// The real server wrote coordinates with a decimal comma.
					.append(el("latitude", s[5].replace('.', ',')))
					.append(el("longitude", s[6].replace('.', ',')))
					.append(el("descrizioneManifestazione", s[11]))
					.append(el("descrizioneBorgo", s[12])).append(el("contatti", s[13]))
					.append(el("di", oggi.plusDays(Integer.parseInt(s[7])).format(dfIta)))
					.append(el("df", oggi.plusDays(Integer.parseInt(s[8])).format(dfIta)))
					// An empty CDATA section is read by the DOM as "", so no site gives url "".
					.append("<url><![CDATA[").append(s[9]).append("]]></url>")
					.append("<images>");
			if (!s[10].isEmpty()) {
				for (String foto : s[10].split(",")) {
					sb.append(el("img", URL_IMG_SAGRE + foto + ".png"));
				}
			}
			sb.append("</images></Sagra>");
		}
		return sb.append("</Edizione>").toString();
	}

	/** TM|codice|tipologia and POI|codice|tipologia */
	private String tipologie() throws IOException {
		StringBuilder sb = new StringBuilder("<Tipologie>");
		for (String[] t : righe("TM")) {
			sb.append("<TM>").append(el("CodTM", t[1])).append(el("Tip", t[2])).append("</TM>");
		}
		for (String[] p : righe("POI")) {
			sb.append("<POI>").append(el("CodPOI", p[1])).append(el("Tip", p[2])).append("</POI>");
		}
		return sb.append("</Tipologie>").toString();
	}

	/** 0 today, 1 tomorrow, 2 the coming Sunday, 3 two weeks, 4 three weeks. */
	static LocalDate finePeriodo(String searchMode, LocalDate oggi) {
		switch (String.valueOf(searchMode)) {
		case "0":
			return oggi;
		case "1":
			return oggi.plusDays(1);
		case "2":
			// nextOrSame picks today itself when today is a Sunday, so mode 2 then covers only
			// today.
			return oggi.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY));
		case "3":
			return oggi.plusDays(14);
		default:
			return oggi.plusDays(21);
		}
	}

	/** True when Dist is above 0 and the point is farther than Dist km (haversine). */
	static boolean lontano(String lat, String lng, double centroLat, double centroLng, double distKm) {
		if (distKm <= 0) {
			return false;
		}
		double fi1 = Math.toRadians(centroLat);
		double fi2 = Math.toRadians(Double.parseDouble(lat));
		double dFi = fi2 - fi1;
		double dLambda = Math.toRadians(Double.parseDouble(lng) - centroLng);
		double h = Math.pow(Math.sin(dFi / 2), 2)
				+ Math.cos(fi1) * Math.cos(fi2) * Math.pow(Math.sin(dLambda / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h)) > distKm;
	}

	/**
	 * A disk in a colour taken from the file name: 400x300 for edition photos, 32x32 on a clear
	 * background for type and POI icons.
	 */
	static byte[] png(String path) throws IOException {
		String nome = path.substring(path.lastIndexOf('/') + 1);
		boolean foto = path.startsWith("/rest/img/Sagre/");
		int w = foto ? 400 : 32;
		int h = foto ? 300 : 32;
		int colore = 0xFF000000 | (nome.hashCode() * 0x9E3779B1 >>> 8);
		int sfondo = foto ? 0xFFF0E6D2 : 0;
		int r = h / 2 - 1;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int dx = x - w / 2;
				int dy = y - h / 2;
				img.setRGB(x, y, dx * dx + dy * dy <= r * r ? colore : sfondo);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static String el(String nome, String valore) {
		return "<" + nome + ">" + valore + "</" + nome + ">";
	}

	private static double numero(String s) {
		return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String coppia : raw.split("&")) {
				int i = coppia.indexOf('=');
				if (i > 0) {
					q.put(coppia.substring(0, i), URLDecoder.decode(coppia.substring(i + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void sendXml(HttpExchange ex, String body) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body;
		send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
