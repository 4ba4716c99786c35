/*
 * Tests the map and data rules against standin.Servers and in-memory entities: DataConteiner's
 * grouping and visible-point filtering, GroupMarker's joining and midpoint, the period text and
 * day counts of Manifestazioni and DateHelper, MyParser, and Connector's URL. Tests that load from
 * the servers call TestSupport.nuovoProcesso first, so the servers answer and the app's statics
 * start fresh. The limiti helper sets the four map bounds. When asked, it then recomputes the
 * diagonal and regroups, because RaggruppaMarker takes its threshold from that diagonal. The ids
 * helper prints the groups as nested id lists so that one string comparison checks both membership
 * and order.
 */
package it.evnovex.borghiandsagre;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import it.evnovex.borghiandsagre.Entities.*;
import it.evnovex.borghiandsagre.Util.*;
import it.evnovex.borghiandsagre.XML.MyParser;

import java.net.URL;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RegoleMappaTest {

	@Test // DataConteiner (servers): threshold a twelfth of the diagonal of the loaded points; inclusive bounds, drawn groups skipped
	public void sogliaELimiti() throws Exception {
		TestSupport.nuovoProcesso();
		DataConteiner dc = new DataConteiner();
		dc.caricaManifestazioni(Manifestazioni.PERIODO_RICERCA_OGGI_DOMANI);
		// Loading runs in background tasks, so the test polls until the banner groups exist before
		// reading any group.
		TestSupport.attendi(() -> !dc.getGroupBanner().isEmpty());
		// The diagonal covers the loaded points: a latitude span of 44.3494 - 42.5378 and a
		// longitude span of 13.0940 - 9.1547, about 4.3 degrees.
		assertEquals(Math.hypot(44.3494 - 42.5378, 13.0940 - 9.1547), dc.getMapDiagonale(), 1e-4);
		assertEquals("[[101, 102], [103, 104], [105], [106]]", ids(dc.getGroupManifestazioni()));
		assertEquals("[[201, 202, 203]]", ids(dc.getGroupBanner()));
		// d is the distance between events 101 and 102. Bounds from (0,0) to (12d·k, 0) give a
		// diagonal of 12d·k and so a threshold of d·k. With k = 0.99 the threshold is just below d
		// and the pair splits; with k = 1.01 they join again.
		double d = Math.hypot(42.6276 - 42.5378, 12.1136 - 12.0317);
		limiti(dc, 0, 0, 12 * d * 0.99, 0, true);
		assertEquals("[[101], [102], [103, 104], [105], [106]]", ids(dc.getGroupManifestazioni()));
		limiti(dc, 0, 0, 12 * d * 1.01, 0, true);
		assertEquals("[[101, 102], [103, 104], [105], [106]]", ids(dc.getGroupManifestazioni()));
		// The third group is the single-event group [105].
		GroupMarker<Manifestazioni> g = dc.getGroupManifestazioni().get(2);
		LatLng p = g.getPuntoMedio(), q = dc.getGroupBanner().get(0).getPuntoMedio();
		// A zero-size box placed exactly on the midpoint still returns the group, so both bounds
		// are inclusive. No regrouping is done here, so the groups stay as they were.
		limiti(dc, p.latitude, p.longitude, p.latitude, p.longitude, false);
		assertEquals(Arrays.asList(g), dc.getManifestazioniPointForMap());
		// A group marked as drawn drops out of getManifestazioniPointForMap even though it is
		// still inside the bounds.
		g.setDisegnata(true);
		assertTrue(dc.getManifestazioniPointForMap().isEmpty());
		limiti(dc, q.latitude, q.longitude, q.latitude, q.longitude, false);
		assertEquals(1, dc.getBannerPointForMap().size());
		// Math.nextDown moves the east bound one ulp west of the banner, which is enough to leave
		// it out.
		dc.setMapLongitudineNE(Math.nextDown(q.longitude));
		assertTrue(dc.getBannerPointForMap().isEmpty());
	}

	@Test // DataConteiner (servers): events reloaded while the banner request is pending are grouped when it ends
	public void bannerInAttesa() throws Exception {
		TestSupport.nuovoProcesso();
		List<Runnable> richieste = new ArrayList<Runnable>();
		// Every AsyncTask's work is queued in richieste instead of running. This lets the test
		// choose which request finishes first.
		ShadowPausedAsyncTask.overrideExecutor(richieste::add);
		DataConteiner dc = new DataConteiner();
		// The servers are stopped, so the first task run below fails.
		standin.Servers.stop();
		dc.caricaManifestazioni(Manifestazioni.PERIODO_RICERCA_OGGI_DOMANI);
		richieste.remove(0).run();
		// Idling the main looper delivers the finished task's result to DataConteiner.
		shadowOf(Looper.getMainLooper()).idle();
		standin.Servers.start();
		// The reload queues a new task behind the request that is still pending at index 0.
		// remove(1) runs the reload first, and the older request is run last.
		dc.caricaManifestazioni("0");
		richieste.remove(1).run();
		shadowOf(Looper.getMainLooper()).idle();
		richieste.remove(0).run();
		// reset restores normal AsyncTask execution, so later loads run on their own while attendi
		// polls.
		ShadowPausedAsyncTask.reset();
		TestSupport.attendi(() -> !dc.getGroupBanner().isEmpty());
		// All four events of the reload are present, even though they arrived before the pending
		// request ended.
		assertEquals(4, dc.getArrayManifestazioni().size());
	}

	@Test // GroupMarker joins a point closer (strictly) than the distance to any member, as a chain; DataConteiner uses first fit
	public void unione() throws Exception {
		GroupMarker<Manifestazioni> g = new GroupMarker<Manifestazioni>();
		// Chain rule with distance 1: 0.5 is 0.5 from 0, and 1.25 is 0.75 from member 0.5, so both
		// join. 2.25 is exactly 1.0 from its nearest member, and the test requires strictly less,
		// so it is rejected.
		assertTrue(g.Add(man(1, 0, 0), 1) && g.Add(man(2, 0, 0.5f), 1) && g.Add(man(3, 0, 1.25f), 1));
		assertFalse(g.Add(man(4, 0, 2.25f), 1));
		GroupMarker<Banners> b = new GroupMarker<Banners>();
		assertTrue(b.Add(new Banners(1, "1", "RI", "a", "a", 0f, 0f, ""), 1));
		// Two banners exactly 1 apart are rejected, so banners follow the same strict rule.
		assertFalse(b.Add(new Banners(2, "1", "RI", "b", "b", 0f, 1f, ""), 1));
		DataConteiner dc = new DataConteiner();
		// The events are put into the private list by reflection, and MANIFESTAZIONI_CARICATE is
		// raised so RaggruppaMarker uses them without any server load.
		java.lang.reflect.Field f = DataConteiner.class.getDeclaredField("ArrayManifestazioni");
		f.setAccessible(true);
		f.set(dc, new ArrayList<Manifestazioni>(Arrays.asList(man(1, 0, 0), man(2, 0, 2), man(3, 0, 1.2f))));
		dc.MANIFESTAZIONI_CARICATE = true;
		// A diagonal of 18 gives a threshold of 1.5. Event 2 at 2 is farther than 1.5 from event 1
		// and starts its own group. Event 3 at 1.2 would fit either group but joins the first one
		// it fits.
		limiti(dc, 0, 0, 18, 0, true);
		assertEquals("[[1, 3], [2]]", ids(dc.getGroupManifestazioni()));
	}

	@Test // GroupMarker: coincident points all jittered but the last; the midpoint is the mean of the original positions
	public void puntiCoincidenti() {
		GroupMarker<Manifestazioni> g = new GroupMarker<Manifestazioni>();
		for (int i = 1; i <= 4; i++) {
			// Three events share (1,1); the fourth is at (1.3,1).
			g.Add(man(i, i == 4 ? 1.3f : 1, 1), 1);
		}
		// The mean uses the positions before jittering: (1+1+1+1.3)/4 = 1.075.
		assertEquals(1.075, g.getPuntoMedio().latitude, 1e-6);
		assertEquals(1, g.getPuntoMedio().longitude, 1e-6);
		// Three at a mid latitude: the midpoint stays within DataConteiner's one-microdegree margin.
		GroupMarker<Manifestazioni> tre = new GroupMarker<Manifestazioni>();
		for (int i = 1; i <= 3; i++) {
			// A float latitude near 42.68 carries rounding error of its own. The midpoint must
			// still land within 1e-6 of it.
			tre.Add(man(i, 42.677466f, 12), 1);
		}
		assertEquals(42.677466f, tre.getPuntoMedio().latitude, 1e-6);
		for (int i = 0; i < 4; i++) {
			Manifestazioni m = g.getLista().get(i);
			float dLat = Math.abs(m.getLatitudine() - (i == 3 ? 1.3f : 1)), dLng = Math.abs(m.getLongitudine() - 1);
			// Every point stays within 0.00072 of where it was given. Only indexes 0 and 1
			// actually moved: the third coincident point and the distinct fourth point stay in
			// place.
			assertTrue(dLat < 0.00072 && dLng < 0.00072 && (dLat + dLng > 0) == (i < 2));
		}
	}

	@Test // Manifestazioni.Periodo text; NumGiorniDistanza/isInCorso past, running, future; DateHelper counts calendar days
	public void periodoEGiorni() {
		// A one-day event shows one date. Dates in the same month share the month name. Dates
		// across two months show the month on both ends.
		assertEquals("lun 10 mar", man(d(2025, 3, 10), d(2025, 3, 10)).Periodo());
		assertEquals("lun 10 - mer 12 mar", man(d(2025, 3, 10), d(2025, 3, 12)).Periodo());
		assertEquals("dom 30 mar - mer 2 apr", man(d(2025, 3, 30), d(2025, 4, 2)).Periodo());
		// Each row is {start offset, end offset, expected days}. The count is 0 whenever the start
		// is today or earlier, otherwise it is the start offset. isInCorso is true exactly when
		// that count is 0.
		for (int[] c : new int[][] { { -5, -2, 0 }, { -2, 1, 0 }, { 0, 0, 0 }, { 1, 1, 1 }, { 3, 5, 3 } }) {
			Manifestazioni m = man(oggi(c[0]), oggi(c[1]));
			assertEquals(c[2], m.NumGiorniDistanza());
			assertEquals(c[2] == 0, m.isInCorso());
		}
		DateHelper h = new DateHelper();
		TimeZone rm = TimeZone.getTimeZone("Europe/Rome");
		// 23:00 and 01:00 the next day in Rome are two hours apart but one calendar day apart.
		// Swapping them gives -1.
		assertEquals(1, h.giorniDifferenza(g(2025, 3, 10, 23), g(2025, 3, 11, 1), rm));
		assertEquals(-1, h.giorniDifferenza(g(2025, 3, 11, 1), g(2025, 3, 10, 23), rm));
		assertEquals(0, h.giorniDifferenza(g(2025, 3, 10, 0), g(2025, 3, 10, 23), rm));
		// These instants span a change of Rome's clock offset and still count 2 calendar days.
		assertEquals(2, h.giorniDifferenza(g(2025, 3, 29, 12), g(2025, 3, 31, 0), rm));
	}

	@Test // MyParser (servers): events, banners and an edition from the server's XML; malformed XML returns normally, adds nothing
	public void parser() throws Exception {
		TestSupport.nuovoProcesso();
		// The search statics are set before the URL is built, because Connector reads them.
		Manifestazioni.setSEARCH_MODE("0");
		Manifestazioni.setSEARCH_LAT(0.0);
		String xml = leggi(new Connector().getURLManifestazioni());
		MyParser p = new MyParser();
		p.parseXmlManifestazioni(xml);
		p.parseXmlBanners(xml);
		// Truncated documents parsed after the valid ones leave the counts at 4 events and 3
		// banners, so a failed parse appends nothing.
		p.parseXmlManifestazioni("<Edizioni><Sagra><Id>9</Id>");
		p.parseXmlBanners("<Edizioni><Banner>");
		assertEquals(4, p.getParsedDataM().size());
		Manifestazioni m = p.getParsedDataM().get(0);
		assertEquals(Arrays.asList(101, "GA", "Sagra degli Gnocchi", "Civita di Bagnoregio", 42.6276f, 12.1136f, oggi(0), oggi(2)),
				Arrays.asList(m.getId(), m.getGenere(), m.getManifestazione(), m.getBorgo(), m.getLatitudine(),
						m.getLongitudine(), m.getData_da(), m.getData_a()));
		assertEquals(3, p.getParsedDataB().size());
		Banners b = p.getParsedDataB().get(2);
		assertEquals(Arrays.asList(203, "1", "MS", "Museo Civico", "Piazza del Duomo 1, Orvieto", 12.1133f, "http://www.museocivicoorvieto.example/"),
				Arrays.asList(b.getId(), b.getCodLivelloBanner(), b.getCodTipoBanner(), b.getMarchio(), b.getIndirizzo(),
						b.getLongitudine(), b.getUrl()));
		// The static search id selects which edition getURLSagre requests.
		Sagre.setSEARCH_ID(101);
		p.parseXmlSagra(leggi(new Connector().getURLSagre()));
		// The truncated edition that follows leaves the edition already parsed in place, so the
		// checks below still see 101.
		p.parseXmlSagra("<Edizione><Sagra>");
		Sagre s = p.getParsedDataS();
		assertEquals(Arrays.asList(101, 42.6276f, 2, oggi(0)),
				Arrays.asList(s.getId_edizione(), s.getLatitudine(), s.getImages().size(), s.getData_inizio()));
		assertTrue(s.getDescrizione_borgo().contains("città"));
		// Escaped "&" and "<" stay text; an empty element reads as "".
		MyParser q = new MyParser();
		q.parseXmlManifestazioni("<E><Sagra><Id>7</Id><mani>Vino &amp; Olio &lt;DOP&gt;</mani><borgo/></Sagra></E>");
		q.parseXmlTipologie("<T><TM><CodTM>GA</CodTM><Tip/></TM></T>");
		q.parseXmlSagra("<E><Sagra><IdEdizione>7</IdEdizione><descrizioneManifestazione>a &lt; b &amp; c</descrizioneManifestazione></Sagra></E>");
		assertEquals(Arrays.asList("Vino & Olio <DOP>", "", "", "a < b & c"), Arrays.asList(q.getParsedDataM().get(0).getManifestazione(),
				q.getParsedDataM().get(0).getBorgo(), q.getParsedDataTM().get(0).getTipologia(), q.getParsedDataS().getDescrizione_manifestazione()));
	}

	@Test // Connector: the events URL carries the period, position, distance and the device parameters
	public void urlManifestazioni() {
		Manifestazioni.setSEARCH_LAT(42.5);
		Manifestazioni.setSEARCH_LONG(12.25);
		Manifestazioni.setSEARCH_DIST_KM("30");
		Manifestazioni.setSEARCH_MODE("1");
		// The query carries Lat, Long, Dist and SearchMode from the statics, then the OS release,
		// the device's ANDROID_ID and the app version.
		assertEquals("http://api.events.example/rest/edizioni_lst.asp?Lat=42.5&Long=12.25&Dist=30&SearchMode=1&so="
				+ Build.VERSION.RELEASE + "&di=" + Settings.Secure.getString(RuntimeEnvironment.getApplication()
						.getContentResolver(), Settings.Secure.ANDROID_ID) + "&version=1.0", new Connector().getURLManifestazioni());
	}

	/**
	 * The event lasts only today, at the given coordinates.
	 */
	private static Manifestazioni man(int id, float lat, float lng) {
		return new Manifestazioni(id, "GA", "m" + id, "b" + id, lat, lng, oggi(0), oggi(0));
	}

	private static Manifestazioni man(Date da, Date a) {
		return new Manifestazioni(1, "GA", "m", "b", 0f, 0f, da, a);
	}

	/**
	 * Returns local midnight of today plus the given number of days, in the JVM's default zone.
	 */
	private static Date oggi(int giorni) {
		return Date.from(LocalDate.now().plusDays(giorni).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	private static Date d(int y, int m, int g) {
		return Date.from(LocalDate.of(y, m, g).atStartOfDay(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Builds the given hour in Rome's zone. clear() zeroes minutes, seconds and milliseconds, and
	 * Calendar months start at 0, hence mo - 1.
	 */
	private static Date g(int y, int mo, int d, int h) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("Europe/Rome"));
		c.clear();
		c.set(y, mo - 1, d, h, 0);
		return c.getTime();
	}

	/**
	 * All four bounds are set before calculateMapDiagonale so the diagonal and the threshold match
	 * the new box.
	 */
	private static void limiti(DataConteiner dc, double swLat, double swLng, double neLat, double neLng, boolean rag) {
		dc.setMapLatitudineSW(swLat);
		dc.setMapLongitudineSW(swLng);
		dc.setMapLatitudineNE(neLat);
		dc.setMapLongitudineNE(neLng);
		if (rag) {
			dc.calculateMapDiagonale();
			dc.RaggruppaMarker();
		}
	}

	/**
	 * Banners report their own id; anything else is cast to Manifestazioni.
	 */
	private static String ids(List<? extends GroupMarker<?>> gruppi) {
		List<List<Integer>> r = new ArrayList<List<Integer>>();
		for (GroupMarker<?> g : gruppi) {
			List<Integer> l = new ArrayList<Integer>();
			for (Object o : g.getLista()) {
				l.add(o instanceof Banners ? ((Banners) o).getId() : ((Manifestazioni) o).getId());
			}
			r.add(l);
		}
		return r.toString();
	}

	/**
	 * Reads the whole response body from the server and decodes it as UTF-8.
	 */
	private static String leggi(String url) throws Exception {
		try (java.io.InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
