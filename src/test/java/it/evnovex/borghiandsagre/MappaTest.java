/*
 * Robolectric tests of the Mappa activity against the server started by standin.Servers: splash
 * screen, events and POIs drawn and grouped on the map, menu items, info windows and their taps,
 * regrouping on zoom and pan, and the no-location and no-network dialogs. Each test starts with
 * TestSupport.nuovoProcesso, after which static state such as Mappa.SPLASH_CARICATA lets the
 * splash open again. The helpers drive the activity through its menu and map, wait with
 * TestSupport.attendi for asynchronous loads, read started activities from the shadow, read
 * SingletonParametersBridge entries, and read private fields by reflection.
 */
package it.evnovex.borghiandsagre;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.*;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.*;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.evnovex.borghiandsagre.Entities.*;
import it.evnovex.borghiandsagre.Util.*;
import it.ixrafen.borghiandsagre.activity.ActivityLogin;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoUtente;

import java.lang.reflect.Field;
import java.time.*;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MappaTest {

	/**
	 * Expected marker texts in the title|snippet form that titoli builds; the counted ones are
	 * groups and the rest are single events or banners.
	 */
	static final String G2 = "2 BManifestazioni in quest'area|", B3 = "3 Banner/Poi in quest'area|",
			B2 = "2 Banner/Poi in quest'area|", CIVITA = "Civita di Bagnoregio|Sagra degli Gnocchi",
			MONTEF = "Montefiascone|Corteo Storico dei Rioni", MUSEO = "Museo Civico|Piazza del Duomo 1, Orvieto",
			CAMOGLI = "Camogli|Festa dei Pescatori", SPELLO = "Spello|Concerto in Piazza",
			NORCIA = "Norcia|Festa del Tartufo Nero";
	/**
	 * Controller of the last Mappa built by avvia, kept so menu can pause and resume that same
	 * activity.
	 */
	private ActivityController<Mappa> controller;

	@Before
	public void setUp() throws Exception {
		TestSupport.nuovoProcesso();
	}

	@Test // splash once per process with the version, closed after 3 s; back on the first splash closes Mappa
	public void avvio() throws Exception {
		// The position is set before the activity is built, so the tracker already has a fix when
		// Mappa starts.
		TestSupport.posizione(42.6, 12.1);
		Mappa m = Robolectric.buildActivity(Mappa.class).setup().get();
		// peek keeps the splash intent for building SplashScreen, while aperta below consumes it.
		Intent i = shadowOf(m).peekNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), aperta(m));
		SplashScreen s = Robolectric.buildActivity(SplashScreen.class, i).setup().get();
		Context app = RuntimeEnvironment.getApplication();
		String v = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertEquals("Versione " + v, ((TextView) s.findViewById(R.id.txtProducedBy)).getText().toString());
		// At 2900 ms the splash is still open and the flag unset; only after 100 ms more are both
		// true, so the splash closes at exactly 3 s of main looper time.
		idle(2900);
		assertFalse(s.isFinishing() || Mappa.SPLASH_CARICATA);
		idle(100);
		assertTrue(s.isFinishing() && Mappa.SPLASH_CARICATA && !m.isFinishing());
		// A second Mappa in the same process opens no splash.
		assertNull(aperta(Robolectric.buildActivity(Mappa.class).setup().get()));

		TestSupport.nuovoProcesso();
		Mappa m2 = Robolectric.buildActivity(Mappa.class).setup().get();
		s = Robolectric.buildActivity(SplashScreen.class, shadowOf(m2).getNextStartedActivity()).setup().get();
		// Back on the splash closes Mappa as well, once idle(0) has run the posted work.
		s.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(0);
		assertTrue(m2.isFinishing());
	}

	@Test // loading shown, server events grouped and drawn, faded when not running, camera fitted; no events; load failure
	public void eventiSullaMappa() throws Exception {
		TestSupport.posizione(42.6, 12.1);
		List<Runnable> richieste = new ArrayList<Runnable>();
		// Holds every AsyncTask instead of running it, so the loading indicator can be checked
		// before any request finishes; reset then runs them on the real thread pool.
		ShadowPausedAsyncTask.overrideExecutor(richieste::add);
		Mappa m = avvia();
		assertEquals(View.VISIBLE, indicatore(m.getWindow().getDecorView()).getVisibility());
		ShadowPausedAsyncTask.reset();
		richieste.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		GoogleMap map = TestSupport.mappa(m);
		// Waits for the Camogli marker and for the indicator to be hidden again.
		TestSupport.attendi(() -> titoli(m).contains(CAMOGLI) && !indicatore(m.getWindow().getDecorView()).isShown());
		DoubleSummaryStatistics la = new DoubleSummaryStatistics(), lo = new DoubleSummaryStatistics();
		map.getMarkers().forEach(k -> la.accept(k.getPosition().latitude));
		map.getMarkers().forEach(k -> lo.accept(k.getPosition().longitude));
		LatLng t = map.getCameraPosition().target;
		// The camera must sit at the midpoint of the markers' extremes: latitudes 42.0 and 44.0
		// give 43.0, and longitudes likewise.
		assertEquals((la.getMin() + la.getMax()) / 2, t.latitude, 1e-5);
		assertEquals((lo.getMin() + lo.getMax()) / 2, t.longitude, 1e-5);
		LatLngBounds v = map.getProjection().getVisibleRegion().latLngBounds;
		// The visible region must strictly contain every marker, none of them on the edge.
		assertTrue(v.southwest.latitude < la.getMin() && v.northeast.latitude > la.getMax()
				&& v.southwest.longitude < lo.getMin() && v.northeast.longitude > lo.getMax());
		ricarica(m, 9, B3, G2, G2, NORCIA, CAMOGLI);
		// The Norcia event icon must come out narrower than the Camogli one.
		assertTrue(icona(m, "Norcia").getWidth() < icona(m, "Camogli").getWidth());

		// SEARCH_DIST_KM is static and set as a string; with 20 km and a position at 40.0, 11.0 no
		// event is found, and the toast names the period.
		Manifestazioni.SEARCH_DIST_KM = "20";
		TestSupport.posizione(40.0, 11.0);
		avvia();
		TestSupport.attendi(() -> ShadowToast.showedToast("Nessuna manifestazione trovata per il periodo: Oggi e Domani"));
		// With the server stopped the load fails with its own toast; finally restarts the server
		// for the tests that follow.
		standin.Servers.stop();
		try {
			avvia();
			TestSupport.attendi(() -> ShadowToast.showedToast("Errore nel caricamento delle manifestazioni"));
		} finally {
			standin.Servers.start();
		}
	}

	@Test // types and POIs from the server, their images cached, legend enabled
	public void tipologieEPoi() throws Exception {
		TestSupport.posizione(42.6, 12.1);
		Mappa m = avvia();
		// Waits until the POIs have arrived and legend item 3 is enabled; campo reads the private
		// lists.
		TestSupport.attendi(() -> campo(m, "ArrayPois") != null && m.myMenu.findItem(3).isEnabled());
		List<String> voci = new ArrayList<String>(), url = new ArrayList<String>();
		MyImageManager im = new MyImageManager();
		for (TipologieManifestazioni x : (List<TipologieManifestazioni>) campo(m, "ArraytipologieManifestazioni")) {
			voci.add(x.getCodice() + "|" + x.getTipologia());
			url.add(im.GetPathImageTipologiaManifestazione(x.getCodice()));
		}
		for (Pois x : (List<Pois>) campo(m, "ArrayPois")) {
			voci.add(x.getCodPoi() + "|" + x.getTipologia());
			url.add(im.GetPathImagePoi(x.getCodPoi()));
		}
		// Types come first in server order, then POIs.
		assertEquals(Arrays.asList("GA|Gastronomia", "FO|Folklore", "MU|Musica", "RI|Ristorante", "AG|Agriturismo",
				"MS|Museo"), voci);
		// Every type and POI image URL built by MyImageManager must end up in the
		// UrlImageViewHelper cache.
		TestSupport.attendi(() -> url.stream().allMatch(u -> UrlImageViewHelper.getCachedBitmap(u) != null));
	}

	@Test // period items reload, map type, info, login, legend; the login icon follows the stored user
	public void menu() throws Exception {
		TestSupport.posizione(42.6, 12.1);
		Mappa m = avvia();
		TestSupport.attendi(() -> campo(m, "ArrayPois") != null && !TestSupport.mappa(m).getMarkers().isEmpty());
		String[] oggi = { B3, G2, SPELLO, CAMOGLI }, domani = { B3, G2, G2, NORCIA, CAMOGLI };
		// Items 8, 9 and 10 each reload the markers for their period.
		ricarica(m, 8, oggi);
		ricarica(m, 9, domani);
		// Item 10 matches the item 8 set on a Sunday and the item 9 set on other days, so this
		// line depends on the day the test runs.
		ricarica(m, 10, LocalDate.now().getDayOfWeek() == DayOfWeek.SUNDAY ? oggi : domani);
		scegli(m, 6);
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, TestSupport.mappa(m).getMapType());
		scegli(m, 5);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, TestSupport.mappa(m).getMapType());
		// Item 2 opens SplashScreen, item 1 the login screen and item 3 the legend.
		assertEquals(SplashScreen.class.getName(), scegli(m, 2));
		assertEquals(ActivityLogin.class.getName(), scegli(m, 1));
		assertEquals(TipologieManifestazioniLegend.class.getName(), scegli(m, 3));
		// The legend gets the very same list objects through the bridge under LISTA and LISTAPOI,
		// not copies.
		assertSame(campo(m, "ArraytipologieManifestazioni"), ponte("LISTA"));
		assertSame(campo(m, "ArrayPois"), ponte("LISTAPOI"));
		assertEquals(R.drawable.ic_action_add_user, shadowOf(m.menu.findItem(1).getIcon()).getCreatedFromResId());
		DtoUtente u = new DtoUtente();
		u.setEmail("mario.rossi@example.com");
		u.setLoggato(true);
		// Stores a logged-in user; the pause and resume below make Mappa read it again and switch
		// the login icon.
		new UtenteDAO(m).savePreferences(u);
		controller.pause().resume();
		assertEquals(R.drawable.ic_action_user, shadowOf(m.menu.findItem(1).getIcon()).getCreatedFromResId());
	}

	@Test // info-window texts of event, banner and groups; their tap opens Sagra, Browser, GroupDetail
	public void finestraEClic() throws Exception {
		// A 70 km radius around this position brings in the Civita, Montefiascone and Orvieto
		// points.
		Manifestazioni.SEARCH_DIST_KM = "70";
		TestSupport.posizione(42.7172, 12.1133);
		Mappa m = avvia();
		TestSupport.attendi(() -> !TestSupport.mappa(m).getMarkers().isEmpty());
		ricarica(m, 9, CIVITA, MONTEF, G2, B2, MUSEO);
		finestra(m, CIVITA, CIVITA).performClick();
		// The edition behind an event is loaded asynchronously, so the test waits for Sagra to
		// start, with edition 101 in the bridge.
		TestSupport.attendi(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(Sagra.class.getName(), aperta(m));
		assertEquals(101, ((Sagre) ponte("SAGRA")).getId_edizione());
		// A banner tap opens Browser at once, with banner 203 in the bridge.
		finestra(m, MUSEO, MUSEO).performClick();
		assertEquals(Browser.class.getName(), aperta(m));
		assertEquals(203, ((Banners) ponte("BANNER")).getId());
		// Group taps open GroupDetail, with TIPO telling events from banners and GRUPPO holding
		// the group, here of 2.
		finestra(m, G2, "2 Sagre in quest'area|Zoom per i dettagli").performClick();
		assertEquals(GroupDetail.class.getName(), aperta(m));
		assertEquals(GroupDetail.TIPO_MANIFESTAZIONE, ponte("TIPO"));
		finestra(m, B2, "2 Banner/Poi in questa'area|Zoom per i dettagli").performClick();
		assertEquals(GroupDetail.class.getName(), aperta(m));
		assertEquals(GroupDetail.TIPO_BANNER, ponte("TIPO"));
		assertEquals(2, ((GroupMarker<?>) ponte("GRUPPO")).getLista().size());
		// With the server down the edition load fails: only the AbortLoadSagra toast appears and
		// no activity is started.
		standin.Servers.stop(); // a failed edition load shows its toast and opens nothing
		finestra(m, CIVITA, CIVITA).performClick();
		TestSupport.attendi(() -> ShadowToast.showedToast(m.getString(R.string.AbortLoadSagra)));
		idle(0);
		assertNull(aperta(m));
	}

	@Test // a zoom change past 0.7 regroups the points in view; a pan adds the groups newly in view
	public void zoomEPan() throws Exception {
		TestSupport.posizione(42.6, 12.1);
		Mappa m = avvia();
		GoogleMap map = TestSupport.mappa(m);
		TestSupport.attendi(() -> titoli(m).contains(CAMOGLI));
		List<Marker> prima = map.getMarkers();
		// A pan at the same zoom leaves the very same marker objects in place.
		camera(map, CameraUpdateFactory.newLatLng(new LatLng(42.6276, 12.1136)));
		assertEquals(prima, map.getMarkers());
		// Going to zoom 10 regroups the points into these four markers.
		camera(map, CameraUpdateFactory.zoomTo(10));
		marker(m, CIVITA, MONTEF, B2, MUSEO);
		prima = map.getMarkers();
		// From 10 to 10.6 the change is 0.6, below the 0.7 threshold, so the markers stay
		// unchanged.
		camera(map, CameraUpdateFactory.zoomTo(10.6f));
		assertEquals(prima, map.getMarkers());
		// A pan far away keeps the four markers in order and appends one new group near 42.99.
		camera(map, CameraUpdateFactory.newLatLng(new LatLng(42.9906, 12.6703)));
		List<Marker> dopo = map.getMarkers();
		assertEquals(prima, dopo.subList(0, 4));
		assertEquals(5, dopo.size());
		assertEquals(42.9906, dopo.get(4).getPosition().latitude, 1e-3);
	}

	@Test // no location -> settings alert, not again once declined; no network -> Avviso whose button closes Mappa
	public void senzaPosizioneESenzaRete() throws Exception {
		// No position was set, so Mappa shows the GPS settings alert; declining it clears the
		// static UserWantSettingGps.
		avvia();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Impostazioni GPS", shadowOf(gps).getTitle());
		gps.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(GPSTracker.UserWantSettingGps);
		avvia();
		// A new Mappa shows no new dialog: the latest alert is still the declined one.
		assertSame(gps, ShadowAlertDialog.getLatestAlertDialog());

		TestSupport.posizione(42.6, 12.1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives the Avviso dialog, whose negative button finishes Mappa.
		shadowOf(cm).setActiveNetworkInfo(null);
		Mappa m = avvia();
		AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Avviso", shadowOf(avviso).getTitle());
		assertEquals("Nessuna connessione a internet attiva.", shadowOf(avviso).getMessage());
		avviso.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertTrue(m.isFinishing());
	}

	/**
	 * Builds and sets up a Mappa; the first one in a process starts the splash, which is built too
	 * and given 3000 ms to close, as avvio shows.
	 */
	private Mappa avvia() {
		controller = Robolectric.buildActivity(Mappa.class).setup();
		Intent splash = shadowOf(controller.get()).getNextStartedActivity();
		if (splash != null) {
			Robolectric.buildActivity(SplashScreen.class, splash).setup();
			idle(3000);
		}
		return controller.get();
	}

	/**
	 * Sorted, so comparisons ignore the order in which markers were added.
	 */
	private static List<String> titoli(Mappa m) {
		List<String> t = new ArrayList<String>();
		for (Marker k : TestSupport.mappa(m).getMarkers()) {
			t.add(k.getTitle() + "|" + k.getSnippet());
		}
		Collections.sort(t);
		return t;
	}

	private static void marker(Mappa m, String... attesi) throws Exception {
		List<String> e = new ArrayList<String>(Arrays.asList(attesi));
		Collections.sort(e);
		try {
			// If attendi gives up with an AssertionError, assertEquals repeats the check to show
			// expected and actual sets.
			TestSupport.attendi(() -> titoli(m).equals(e));
		} catch (AssertionError x) {
			assertEquals(e, titoli(m));
		}
	}

	/**
	 * Needs at least one marker on the map, since get(0) throws on an empty list; the reload
	 * counts as done once that old marker is gone, and then the expected set is awaited.
	 */
	private static void ricarica(Mappa m, int voce, String... attesi) throws Exception {
		Marker vecchio = TestSupport.mappa(m).getMarkers().get(0);
		scegli(m, voce);
		TestSupport.attendi(() -> !TestSupport.mappa(m).getMarkers().contains(vecchio));
		marker(m, attesi);
	}

	/**
	 * Depth-first search for the first ProgressBar under v, or null if there is none.
	 */
	private static ProgressBar indicatore(View v) {
		if (v instanceof ProgressBar) {
			return (ProgressBar) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ProgressBar p = indicatore(((ViewGroup) v).getChildAt(i));
			if (p != null) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Calls onOptionsItemSelected directly and returns the class name of the activity it started,
	 * or null.
	 */
	private static String scegli(Mappa m, int voce) {
		m.onOptionsItemSelected(m.menu.findItem(voce));
		return aperta(m);
	}

	/**
	 * getNextStartedActivity consumes the intent, so each call sees the next started activity, and
	 * null once none is left.
	 */
	private static String aperta(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * Moves the main looper's clock forward by ms, running every task due by then.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Finds the event group whose marker title is borgo and returns its icon bitmap; no match
	 * fails the test, naming the place.
	 */
	private static Bitmap icona(Mappa m, String borgo) {
		for (GroupMarker<Manifestazioni> g : m.dataConteiner.getGroupManifestazioni()) {
			if (borgo.equals(g.getMarkerOption(m).getTitle())) {
				return g.getMarkerOption(m).getIcon().getBitmap();
			}
		}
		throw new AssertionError(borgo);
	}

	private static View finestra(Mappa m, String marker, String testo) {
		for (Marker k : TestSupport.mappa(m).getMarkers()) {
			if (marker.equals(k.getTitle() + "|" + k.getSnippet())) {
				// Opens the info window of every marker whose title|snippet matches.
				k.showInfoWindow();
			}
		}
		ViewGroup f = (ViewGroup) m.getSupportFragmentManager().findFragmentById(R.id.mapBeS).getView();
		// The info window is taken to be the last child of the map fragment's view.
		View v = f.getChildAt(f.getChildCount() - 1);
		assertEquals(testo, ((TextView) v.findViewById(R.id.infoTitle)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.infoDescription)).getText());
		return v;
	}

	private static void camera(GoogleMap map, CameraUpdate u) {
		map.moveCamera(u);
		// Idling after the move lets Mappa's camera-change handling run before the caller checks
		// the markers.
		idle(0);
	}

	private static Object ponte(String nome) {
		return SingletonParametersBridge.getInstance().getParameter(nome);
	}

	private static Object campo(Object o, String nome) {
		try {
			// getDeclaredField sees fields of the exact class only, not inherited ones; any
			// reflection failure fails the test.
			Field f = o.getClass().getDeclaredField(nome);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
