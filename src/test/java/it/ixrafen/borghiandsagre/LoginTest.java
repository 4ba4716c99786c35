/*
 * Drives ActivityLogin and the coupon DAOs against standin.Servers: login with its error and retry
 * dialogs, the coupon list and its QR detail, back navigation, logout, the encrypted preferences
 * and the SOAP reply parsers. The helpers act like a person would. accedi fills both fields and
 * the "rimani connesso" box, then presses Login. clicca finds a Button by its text, and indietro
 * finds the toolbar's back control by its content description. rispondi waits for a dialog with a
 * given message, then presses one of its buttons. After each action, idle runs 100 ms of
 * main-looper time so the screen can react.
 */
package it.ixrafen.borghiandsagre;

import static it.evnovex.borghiandsagre.TestSupport.attendi;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import it.evnovex.borghiandsagre.TestSupport;
import it.ixrafen.borghiandsagre.activity.ActivityLogin;
import it.ixrafen.borghiandsagre.dao.CouponAcquistatiUtenteDAO;
import it.ixrafen.borghiandsagre.dao.OffertaDAO;
import it.ixrafen.borghiandsagre.dao.UtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoCoupon;
import it.ixrafen.borghiandsagre.dto.DtoOfferta;
import it.ixrafen.borghiandsagre.dto.DtoUtente;
import it.ixrafen.borghiandsagre.util.MCrypt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static final String MARIO = "mario.rossi@example.com", ANNA = "anna.bianchi@example.com",
			RIPROVA = "Connessione internet assente. Riprovare?";

	@Before
	public void setUp() throws Exception {
		TestSupport.nuovoProcesso();
	}

	static void idle() {
		// Runs main-looper tasks that are due within the next 100 ms.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	static ActivityLogin apri() {
		ActivityLogin a = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		idle();
		return a;
	}

	static void clicca(Activity a, String testo) {
		ArrayList<View> v = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(v, testo, View.FIND_VIEWS_WITH_TEXT);
		// Text matching also finds labels, so only Buttons are kept; get(0) throws when none
		// carries that text.
		v.removeIf(x -> !(x instanceof Button));
		v.get(0).performClick();
		idle();
	}

	static void indietro(Activity a) {
		ArrayList<View> v = new ArrayList<>();
		// The back arrow has no text, so it is found by its content description "Indietro".
		a.findViewById(R.id.toolbar).findViewsWithText(v, "Indietro", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		v.get(0).performClick();
		idle();
	}

	static void accedi(Activity a, String email, String pw, boolean resta) {
		((EditText) a.findViewById(R.id.EdLogin)).setText(email);
		((EditText) a.findViewById(R.id.EdPassword)).setText(pw);
		((CheckBox) a.findViewById(R.id.buttonRimaniConnesso)).setChecked(resta);
		clicca(a, "Login");
	}

	static ListView lista(Activity a) throws Exception {
		// The list is filled by a background call, so the helper waits until the view exists and
		// has an adapter.
		attendi(() -> a.findViewById(R.id.Lista) != null && ((ListView) a.findViewById(R.id.Lista)).getAdapter() != null);
		return a.findViewById(R.id.Lista);
	}

	static String testo(View riga, int id) {
		return ((TextView) riga.findViewById(id)).getText().toString();
	}

	static String messaggio() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert dialog has been shown yet. The message is a CharSequence, so
		// String.valueOf turns it into a String.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void dialogo(String messaggio) throws Exception {
		// The dialog must also be showing, so an earlier dialog with the same message that was
		// already dismissed does not count.
		attendi(() -> messaggio.equals(messaggio()) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	static void rispondi(String messaggio, int bottone) throws Exception {
		dialogo(messaggio);
		ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
		idle();
	}

	static android.view.MenuItem voceLogout(Activity a) {
		return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_logout);
	}

	static void logout(Activity a) {
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_logout, 0);
		idle();
	}

	static DtoUtente utente(Activity a) {
		return new UtenteDAO(a).loadPreferences();
	}

	// a right login with "rimani connesso" shows the coupons and keeps the user encrypted
	@Test
	public void login() throws Exception {
		ActivityLogin a = apri();
		assertFalse(voceLogout(a).isVisible());
		accedi(a, MARIO, "sagra2026", true);
		assertTrue(lista(a).getAdapter().getCount() >= 2);
		assertEquals("Coupon acquistati", a.getSupportActionBar().getTitle());
		assertTrue(voceLogout(a).isVisible());
		String salvato = a.getSharedPreferences("borghisagre_shared_preferences", 0).getString("UTENTE", "");
		// The stored value is lowercase hex in whole 32-character runs, which means whole 16-byte
		// blocks.
		assertTrue(salvato.matches("([0-9a-f]{32})+"));
		DtoUtente u = utente(a);
		assertEquals(MARIO, u.getEmail());
		assertEquals("7", u.getIDCliente());
		assertTrue(u.isLoggato());
		// Rebuilt by the system (a turned screen), it shows the coupons again.
		ActivityLogin r = Robolectric.buildActivity(ActivityLogin.class).setup().recreate().get();
		assertTrue(lista(r).getAdapter().getCount() >= 2);
	}

	// empty fields, wrong password, connection failure with retry / close, no network
	@Test
	public void loginErrori() throws Exception {
		ActivityLogin a = apri();
		accedi(a, "", "", false);
		// The message lists every empty required field, one per line.
		rispondi("I seguenti campi sono obbligatori:\n -Login\n -Password", AlertDialog.BUTTON_POSITIVE);
		accedi(a, MARIO, "", false);
		rispondi("I seguenti campi sono obbligatori:\n -Password", AlertDialog.BUTTON_POSITIVE);
		accedi(a, MARIO, "sbagliata", false);
		rispondi("Utente o password errati", AlertDialog.BUTTON_POSITIVE);
		assertNotNull(a.findViewById(R.id.EdLogin));
		// With the servers stopped, the login fails and the retry dialog appears. The servers
		// restart before Retry is pressed, so the second attempt succeeds.
		standin.Servers.stop();
		accedi(a, MARIO, "sagra2026", false);
		dialogo(RIPROVA);
		standin.Servers.start();
		rispondi(RIPROVA, AlertDialog.BUTTON_POSITIVE);
		assertTrue(lista(a).getAdapter().getCount() >= 2);
		// Without "rimani connesso", nothing is saved.
		assertNull(utente(a));
		assertFalse(a.isFinishing());

		ActivityLogin b = apri();
		standin.Servers.stop();
		accedi(b, MARIO, "sagra2026", false);
		// Choosing the negative answer in the retry dialog closes the activity.
		rispondi(RIPROVA, AlertDialog.BUTTON_NEGATIVE);
		standin.Servers.start();
		assertTrue(b.isFinishing());

		ActivityLogin c = apri();
		// With no active network, the app shows "Errore Rete" and closes when it is confirmed.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		accedi(c, MARIO, "sagra2026", false);
		rispondi("Errore Rete", AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
	}

	// coupons listed, detail with QR code, back arrow detail -> list -> close, stored user, logout
	@Test
	public void coupon() throws Exception {
		ActivityLogin a = apri();
		accedi(a, MARIO, "sagra2026", true);
		ListView l = lista(a);
		View riga = l.getAdapter().getView(0, null, l);
		assertEquals("Codice coupon: BS-000001", testo(riga, R.id.CodiceCoupon));
		assertEquals("Stato: Attivo", testo(riga, R.id.Stato));
		String descrizione = "Degustazione di polenta e funghi porcini con un calice di vino rosso della casa";
		assertEquals(descrizione, testo(riga, R.id.Descrizione));
		assertEquals("Stato: Utilizzato", testo(l.getAdapter().getView(1, null, l), R.id.Stato));
		l.performItemClick(null, 0, 0);
		idle();
		assertEquals("Codice coupon: BS-000001", testo(a.findViewById(android.R.id.content), R.id.CodiceCoupon));
		// The QR image is decoded from its pixels. Its text is the coupon's security code, a "|"
		// and the description.
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.QrCode)).getDrawable()).getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		int[] px = new int[w * h];
		b.getPixels(px, 0, w, 0, 0, w, h);
		assertEquals("7F3A91C2|" + descrizione, new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());
		// Back from the detail returns to the list, so the QR view is gone. A second back closes
		// the activity.
		indietro(a);
		assertNull(a.findViewById(R.id.QrCode));
		lista(a);
		indietro(a);
		assertTrue(a.isFinishing());

		// A new activity started with the saved user opens directly on the list.
		ActivityLogin s = apri();
		lista(s);
		assertTrue(voceLogout(s).isVisible());
		logout(s);
		assertNull(utente(s));
		assertNotNull(s.findViewById(R.id.EdLogin));
		assertFalse(voceLogout(s).isVisible());

		accedi(s, ANNA, "borgo2026", false);
		// An account with no coupons sees this message. Back then closes the activity.
		rispondi("Non hai acquistato coupon.", AlertDialog.BUTTON_POSITIVE);
		indietro(s);
		assertTrue(s.isFinishing());
	}

	// rules: MCrypt round trip through UtenteDAO's preferences; a corrupted stored value gives null
	@Test
	public void preferenzeCifrate() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		UtenteDAO dao = new UtenteDAO(a);
		// Empty preferences load as null.
		assertNull(dao.loadPreferences());
		DtoUtente u = dao.login(utenteInput(ANNA, "borgo2026"));
		u.setLoggato(true);
		dao.savePreferences(u);
		String salvato = a.getSharedPreferences("borghisagre_shared_preferences", 0).getString("UTENTE", "");
		// The stored hex decrypts to JSON that holds the email.
		assertTrue(new String(new MCrypt().decrypt(salvato), "UTF-8").contains("\"email\":\"" + ANNA + "\""));
		DtoUtente letto = dao.loadPreferences();
		assertEquals("8", letto.getIDCliente());
		assertEquals("Anna", letto.getNome());
		assertTrue(letto.isLoggato());
		String testo = "Sagra dell'uva \u2013 caff\u00e8 \u20ac 5";
		// Round trip with non-ASCII text: encrypt, bytesToHex, decrypt, then decode as UTF-8 gives
		// back the same string.
		assertEquals(testo, new String(new MCrypt().decrypt(MCrypt.bytesToHex(new MCrypt().encrypt(testo))), "UTF-8"));
		// Dropping the first two hex characters removes one byte and shifts every block, so
		// loadPreferences returns null instead of a user.
		a.getSharedPreferences("borghisagre_shared_preferences", 0).edit().putString("UTENTE", salvato.substring(2)).commit();
		assertNull(dao.loadPreferences());
		dao.deletePreferences();
		assertNull(dao.loadPreferences());
	}

	static DtoUtente utenteInput(String email, String pw) {
		DtoUtente u = new DtoUtente();
		u.setEmail(email);
		u.setPassword(pw);
		return u;
	}

	// rules: the three parsers on real replies, empty results, and a fault through the DAO
	@Test
	public void parser() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).create().get();
		DtoUtente u = new UtenteDAO(a).login(utenteInput(MARIO, "sagra2026"));
		assertEquals("7", u.getIDCliente());
		assertEquals("Mario", u.getNome());
		assertEquals(MARIO, u.getEmail());
		// login leaves isLoggato false; only the caller sets it.
		assertFalse(u.isLoggato());
		try {
			// The wrong password must throw a SoapFault; fail() runs only if it does not.
			new UtenteDAO(a).login(utenteInput(ANNA, "sagra2026"));
			fail();
		} catch (SoapFault e) {
			assertEquals("Utente o password errati", e.getMessage());
		}

		// Edition 101 has two offers and edition 103 has none, which matches what Sagra shows for
		// these editions.
		List<DtoOfferta> offerte = new OffertaDAO().listaOfferta(101);
		assertEquals(2, offerte.size());
		DtoOfferta o = offerte.get(1);
		assertEquals(502, o.getIdOfferta());
		assertEquals(9002, o.getIdDettaglio());
		assertEquals(12.0, o.getPrezzo(), 0);
		assertTrue(o.getDescrizione().startsWith("Menu completo della sagra"));
		assertTrue(new OffertaDAO().listaOfferta(103).isEmpty());

		// The second coupon of client 7 is checked field by field. Client 8 has none.
		DtoCoupon c = new CouponAcquistatiUtenteDAO().listaCoupon(7).get(1);
		assertEquals(2, c.getIDCoupon());
		assertEquals(503, c.getIDOfferta());
		assertEquals(2, c.getIDStato());
		assertEquals("BS-000002", c.getCodiceCoupon());
		assertEquals("B04E6D17", c.getCodiceSicurezza());
		assertEquals("Utilizzato", c.getNomeStato());
		assertEquals("2026-03-02", c.getDataPagamento());
		assertEquals("2026-11-15", c.getDataScadenza());
		assertEquals("Piatto di castagne arrosto e vin brule", c.getDescrizioneCoupon());
		assertTrue(new CouponAcquistatiUtenteDAO().listaCoupon(8).isEmpty());
	}
}
