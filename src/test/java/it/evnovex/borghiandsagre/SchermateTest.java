/*
 * Drives the app's screens in Robolectric against standin.Servers, as a person would: from Mappa's
 * markers to GroupDetail, Sagra, Browser and Borgo, and to the legend. setUp resets the process
 * state before each test. The mappa helper gives the device a GPS fix, builds Mappa and waits for
 * its markers. The tocca helper opens a marker's info window and taps it, returning the intent
 * that was started. The sagra helper loads an edition through Sagre.CaricaDati and hands it over
 * under "SAGRA" before Sagra is built, since Sagra reads it during setup. The row helpers flatten
 * the texts of a row into a "|"-joined string.
 */
package it.evnovex.borghiandsagre;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import it.evnovex.borghiandsagre.Entities.Sagre;
import it.evnovex.borghiandsagre.Util.SingletonParametersBridge;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoUtente;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchermateTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.nuovoProcesso();
	}

	@Test // a group of events from Mappa lists village: name, period, icon; a tap loads the edition and opens Sagra
	public void gruppoDiSagre() throws Exception {
		// The title starting with "2 " and a latitude below 42.8 pick the marker of the two-event
		// group.
		GroupDetail g = apri(GroupDetail.class, tocca(mappa(), k -> k.getTitle().startsWith("2 ") && k.getPosition().latitude < 42.8));
		ListView l = g.findViewById(R.id.listGroup);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Civita di Bagnoregio: Sagra degli Gnocchi|" + periodo(0, 2) + "|", riga(l, 0));
		assertEquals("Montefiascone: Corteo Storico dei Rioni|" + periodo(-1, 1) + "|", riga(l, 1));
		// Row 1 is drawn into the recycled view of row 0 and must show the same icon as a freshly
		// built row 1, so recycled rows get their icon replaced.
		View riusata = l.getAdapter().getView(1, l.getAdapter().getView(0, null, l), l);
		assertTrue(bitmap(riusata).sameAs(bitmap(l.getAdapter().getView(1, null, l))));
		// The tap on the second row loads edition 102, which is checked once Sagra starts.
		l.performItemClick(null, 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		l.performItemClick(null, 0, 0); // a second tap while the edition loads is ignored
		// The edition loads in the background; Sagra starts only after the load ends.
		TestSupport.attendi(() -> shadowOf(g).peekNextStartedActivity() != null);
		assertEquals(Sagra.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
		assertEquals(102, ((Sagre) SingletonParametersBridge.getInstance().getParameter("SAGRA")).getId_edizione());
		standin.Servers.stop(); // a failed load shows its toast and opens nothing
		l.performItemClick(null, 0, 0);
		TestSupport.attendi(() -> ShadowToast.showedToast(g.getString(R.string.AbortLoadSagra)));
		// Idling lets any work posted by the failed load run before the test checks that no
		// activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	@Test // a banner row of a group opens Browser with its brand as title and its url loaded
	public void browser() throws Exception {
		// The marker whose title starts with "3 " is the group of three banners.
		GroupDetail g = apri(GroupDetail.class, tocca(mappa(), k -> k.getTitle().startsWith("3 ")));
		ListView l = g.findViewById(R.id.listGroup);
		assertEquals("Trattoria La Rupe|Via Roma 12, Bagnoregio|", riga(l, 0));
		assertEquals("Museo Civico|Piazza del Duomo 1, Orvieto|", riga(l, 2));
		l.performItemClick(null, 0, 0);
		// apri first checks that the intent targets Browser, then builds Browser from that intent.
		Browser b = apri(Browser.class, shadowOf(g).getNextStartedActivity());
		assertEquals("Trattoria La Rupe", ((TextView) b.findViewById(R.id.txtTitoloBrowser)).getText().toString());
		assertEquals("http://www.trattorialarupe.example/", shadowOf((WebView) b.findViewById(R.id.webBrowser)).getLastLoadedUrl());
	}

	@Test // period, name, description, server photos scaled to the gallery, the user's name, Acquista with offers
	public void schermataSagra() throws Exception {
		// Logs in through UtenteDAO and saves the result, so Sagra finds a logged-in user and
		// shows the name on btnLogin.
		UtenteDAO dao = new UtenteDAO(Robolectric.buildActivity(Activity.class).get());
		DtoUtente in = new DtoUtente();
		in.setEmail("mario.rossi@example.com");
		in.setPassword("sagra2026");
		DtoUtente u = dao.login(in);
		u.setLoggato(true);
		dao.savePreferences(u);
		Sagra s = sagra(101);
		assertEquals(periodo(0, 2), testo(s, R.id.txtData));
		assertEquals("Sagra degli Gnocchi", testo(s, R.id.txtManifestazione));
		assertTrue(testo(s, R.id.txtDescrizione).startsWith("Tre giorni di gnocchi"));
		assertEquals(2, s.myGallery.getChildCount());
		int larghezza = s.myGallery.getLayoutParams().width;
		Bitmap foto = bitmap(s.myGallery.getChildAt(1));
		// The photo is scaled to the gallery width, and the expected height keeps a 400:300 ratio;
		// a width of 200 would give 150.
		assertEquals(larghezza + "x" + larghezza * 300 / 400, foto.getWidth() + "x" + foto.getHeight());
		assertEquals("Mario", s.btnLogin.getText().toString());
		assertEquals(View.VISIBLE, s.btnAcquista.getVisibility());
	}

	@Test // Sagra's menu: site, mail chooser, all-day calendar event, navigation to the coordinates
	public void sagraMenu() throws Exception {
		Sagra s = sagra(101);
		// Menu item 3 opens the site, 4 the mail chooser, 5 the calendar event and 6 the
		// navigation.
		assertEquals("http://www.prolococivita.example/", voce(s, 3).getDataString());
		// The chooser wraps the mail intent in EXTRA_INTENT, so the action, type and subject are
		// read from the inner intent.
		Intent mail = voce(s, 4).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND + " message/rfc822", mail.getAction() + " " + mail.getType());
		assertEquals("Sagra degli Gnocchi a Civita di Bagnoregio", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent cal = voce(s, 5);
		assertEquals(Intent.ACTION_EDIT + " vnd.android.cursor.item/event", cal.getAction() + " " + cal.getType());
		assertTrue(cal.getBooleanExtra("allDay", false));
		assertEquals(inizio(0), cal.getLongExtra("beginTime", 0));
		// endTime is 23:59 on the last day: the start of that day plus (23·60+59)·60000 =
		// 86,340,000 ms.
		assertEquals(inizio(2) + (23 * 60 + 59) * 60000L, cal.getLongExtra("endTime", 0));
		assertEquals("google.navigation:q=42.6276,12.1136", voce(s, 6).getDataString());
	}

	@Test // Sagra's menu: when no app handles mail, calendar or navigation, the failure toast shows
	public void sagraMenuSenzaApp() throws Exception {
		Sagra s = sagra(101);
		// With checkActivities on, startActivity throws when no activity resolves the intent, so
		// each menu handler takes its failure path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		for (int id = 4; id <= 6; id++) {
			// The toast is reset on each pass so each item is checked against its own toast.
			ShadowToast.reset();
			s.onOptionsItemSelected(s.menu.findItem(id));
			assertEquals("voce " + id, s.getString(R.string.operazioneNonRiuscita), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test // Sagra's branches: no photos -> placeholder ann_; no url -> site disabled; no offers -> no Acquista; http added
	public void sagraSenzaFotoUrlOfferte() throws Exception {
		// Edition 102 has no photos, so the gallery holds a single view with the ann_ image.
		Sagra s = sagra(102);
		assertEquals(1, s.myGallery.getChildCount());
		ImageView img = (ImageView) ((ViewGroup) s.myGallery.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.ann_, shadowOf(img.getDrawable()).getCreatedFromResId());
		// Without a url, the site item is disabled rather than hidden.
		assertFalse(s.menu.findItem(3).isEnabled());
		Sagra senzaOfferte = sagra(103);
		assertEquals(View.INVISIBLE, senzaOfferte.btnAcquista.getVisibility());
		assertEquals("http://www.spellomusica.example/", voce(senzaOfferte, 3).getDataString());
		Sagre sagre = new Sagre(); // photos that cannot be loaded show the placeholder
		// The static search id still holds 103 from the sagra call just above, so this loads that
		// edition.
		sagre.CaricaDati();
		TestSupport.attendi(() -> sagre.getSagra() != null);
		SingletonParametersBridge.getInstance().addParameter("SAGRA", sagre.getSagra());
		// The servers stop after the edition is loaded but before Sagra is built, so only the
		// photo downloads fail.
		standin.Servers.stop();
		Sagra senzaRete = Robolectric.buildActivity(Sagra.class).setup().get();
		img = (ImageView) ((ViewGroup) senzaRete.myGallery.getChildAt(0)).getChildAt(0);
		assertEquals(R.drawable.ann_, shadowOf(img.getDrawable()).getCreatedFromResId());
	}

	@Test // Borgo from Sagra's menu shows the village text and its contacts as links
	public void borgo() throws Exception {
		// Menu item 2 opens Borgo.
		Borgo b = apri(Borgo.class, voce(sagra(101), 2));
		assertTrue(testo(b, R.id.txtBorgo).startsWith("Civita di Bagnoregio: Borgo sospeso"));
		assertTrue(testo(b, R.id.txtBorgo).endsWith("la città che muore."));
		StringBuilder link = new StringBuilder();
		// getUrls returns the link spans that the contacts text holds.
		for (android.text.style.URLSpan span : ((TextView) b.findViewById(R.id.txtContatti)).getUrls()) {
			link.append(span.getURL()).append(' ');
		}
		assertTrue(link.toString(), link.toString().contains("tel:"));
		assertTrue(link.toString(), link.toString().contains("mailto:info@prolococivita.example"));
		assertTrue(link.toString(), link.toString().contains("http://www.prolococivita.example/"));
	}

	@Test // the legend from Mappa's menu lists the event types and POI types with icons
	public void legenda() throws Exception {
		Mappa m = mappa();
		// Item 3 was enabled before mappa returned, so this selection opens the legend.
		m.onOptionsItemSelected(m.myMenu.findItem(3));
		TipologieManifestazioniLegend t = apri(TipologieManifestazioniLegend.class, shadowOf(m).getNextStartedActivity());
		assertEquals("Gastronomia|Folklore|Musica|", righe(t.findViewById(R.id.listTipologie)));
		assertEquals("Ristorante|Agriturismo|Museo|", righe(t.findViewById(R.id.listBanners)));
	}

	private static Mappa mappa() throws Exception {
		TestSupport.posizione(42.6, 12.1);
		Mappa m = Robolectric.buildActivity(Mappa.class).setup().get();
		// Discards the first activity that Mappa starts, the splash screen, so that later
		// getNextStartedActivity calls see what the test triggers.
		shadowOf(m).getNextStartedActivity();
		// Markers and menu item 3 both depend on background loads, so the helper waits for both.
		TestSupport.attendi(() -> !TestSupport.mappa(m).getMarkers().isEmpty() && m.myMenu.findItem(3).isEnabled());
		return m;
	}

	// The person's tap on the info window of the first marker that matches.
	private static Intent tocca(Mappa m, Predicate<Marker> quale) {
		// findFirst().get() throws if no marker matches the predicate.
		TestSupport.mappa(m).getMarkers().stream().filter(quale).findFirst().get().showInfoWindow();
		ViewGroup v = (ViewGroup) m.getSupportFragmentManager().findFragmentById(R.id.mapBeS).getView();
		// After showInfoWindow, the test clicks the last child of the map fragment's view, which
		// it treats as the shown info window.
		v.getChildAt(v.getChildCount() - 1).performClick();
		return shadowOf(m).getNextStartedActivity();
	}

	// Sagra as Mappa opens it: the edition loaded by Sagre.CaricaDati(), handed over under "SAGRA"; waits for the offers.
	private static Sagra sagra(int id) throws Exception {
		Sagre sagre = new Sagre();
		Sagre.setSEARCH_ID(id);
		sagre.CaricaDati();
		TestSupport.attendi(() -> sagre.getSagra() != null);
		SingletonParametersBridge.getInstance().addParameter("SAGRA", sagre.getSagra());
		Sagra s = Robolectric.buildActivity(Sagra.class).setup().get();
		// Sagra shows a dialog while the offers load; the helper waits until that dialog is no
		// longer showing.
		TestSupport.attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
		return s;
	}

	private static <T extends Activity> T apri(Class<T> classe, Intent intent) {
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(classe, intent).setup().get();
	}

	private static Intent voce(Sagra s, int id) {
		s.onOptionsItemSelected(s.menu.findItem(id));
		return shadowOf(s).getNextStartedActivity();
	}

	/**
	 * Epoch milliseconds of local midnight, plus the given number of days, in the same zone that
	 * oggi uses.
	 */
	private static long inizio(int giorni) {
		return LocalDate.now().plusDays(giorni).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Rebuilds Periodo's Italian text. If both dates fall in the same month, only the end date
	 * carries the month name; otherwise both dates do.
	 */
	private static String periodo(int da, int a) {
		LocalDate d = LocalDate.now().plusDays(da), e = LocalDate.now().plusDays(a);
		DateTimeFormatter g = DateTimeFormatter.ofPattern("EEE d", Locale.ITALY), m = DateTimeFormatter.ofPattern("MMM", Locale.ITALY);
		String fine = g.format(e) + " " + m.format(e);
		return d.getMonth() == e.getMonth() ? g.format(d) + " - " + fine : g.format(d) + " " + m.format(d) + " - " + fine;
	}

	private static String testo(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The row's first child must be an ImageView holding a BitmapDrawable; any other layout makes
	 * the casts throw.
	 */
	private static Bitmap bitmap(View riga) {
		return ((BitmapDrawable) ((ImageView) ((ViewGroup) riga).getChildAt(0)).getDrawable()).getBitmap();
	}

	// A list row's texts joined by "|", after checking that its icon holds an image.
	private static String riga(ListView l, int i) {
		View v = l.getAdapter().getView(i, null, l);
		assertTrue(bitmap(v).getWidth() > 0);
		return testi(v);
	}

	private static String righe(ListView l) {
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			s += riga(l, i);
		}
		return s;
	}

	/**
	 * Walks the view tree depth first and skips empty TextViews. Each non-empty text is followed
	 * by "|".
	 */
	private static String testi(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += testi(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}
}
