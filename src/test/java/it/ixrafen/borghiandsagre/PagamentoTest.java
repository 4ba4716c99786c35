/*
 * Drives ActivityPagamento under Robolectric through buying an offer of a festival edition. The
 * flow is: open the activity for an edition id, choose an offer from the list, log in, set the
 * quantity with the NumberPicker, then press Acquista, which must start PayPalService and a
 * PaymentActivity for result. paga builds that PaymentActivity from the captured intent, waits for
 * it to finish and hands its result back with receiveResult, as a real PayPal round trip would.
 * Purchases are checked by counting CouponAcquistatiUtenteDAO.listaCoupon(7) before and after.
 * Each test starts from TestSupport.nuovoProcesso.
 */
package it.ixrafen.borghiandsagre;

import static it.evnovex.borghiandsagre.TestSupport.attendi;
import static it.ixrafen.borghiandsagre.LoginTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import it.evnovex.borghiandsagre.TestSupport;
import it.ixrafen.borghiandsagre.activity.ActivityPagamento;
import it.ixrafen.borghiandsagre.dao.CouponAcquistatiUtenteDAO;
import it.ixrafen.borghiandsagre.dto.DtoCoupon;
import it.ixrafen.borghiandsagre.util.NumberPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PagamentoTest {

	/**
	 * Title of the first offer of edition 101, expected in the list row and as the description of
	 * the bought coupons.
	 */
	static final String D501 = "Degustazione di polenta e funghi porcini con un calice di vino rosso della casa";

	@Before
	public void setUp() throws Exception {
		TestSupport.nuovoProcesso();
	}

	static ActivityPagamento apri(int edizione) {
		// The edition travels as the IdEdizione extra, and setup() takes the activity through
		// create, start and resume.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPagamento.class).putExtra("IdEdizione", edizione);
		ActivityPagamento a = Robolectric.buildActivity(ActivityPagamento.class, i).setup().get();
		idle();
		return a;
	}

	static void scegli(ActivityPagamento a, int pos) throws Exception {
		// The clicked view is null, and position and id are both pos.
		lista(a).performItemClick(null, pos, pos);
		idle();
	}

	static String importo(ActivityPagamento a, int id) throws Exception {
		// The purchase page only exists after login (nonPagato finds no Importo before accedi), so
		// this waits for it and then reads the id anywhere under the content root.
		attendi(() -> a.findViewById(R.id.Importo) != null);
		return testo(a.findViewById(android.R.id.content), id);
	}

	static void piu(ActivityPagamento a, int volte) {
		for (int i = 0; i < volte; i++) {
			((NumberPicker) a.findViewById(R.id.PickerQuantita)).getChildAt(2).performClick();
		}
	}

	static Intent acquista(ActivityPagamento a) {
		clicca(a, "Acquista");
		// Robolectric's getNextStarted* calls consume their queues, so the service must be started
		// before the activity is read.
		assertEquals(PayPalService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	static void paga(ActivityPagamento a, boolean approva) throws Exception {
		if (approva) {
			// Set before the click so the PaymentActivity built below ends approved, and without
			// it the payment is not confirmed.
			PaymentActivity.approveNextPayment();
		}
		// This clicks Acquista again, so nonPagato, which has already called acquista once, goes
		// through a second purchase request here.
		Intent i = acquista(a);
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, i).setup().get();
		attendi(p::isFinishing);
		// The original intent is passed as the request, so the result reaches the activity's
		// handler for that request.
		shadowOf(a).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		idle();
		// Only an approved payment shows the confirmation, so waiting for it when unapproved would
		// never end.
		if (approva) {
			attendi(() -> fatto(a));
		}
	}

	static boolean fatto(ActivityPagamento a) {
		ArrayList<View> v = new ArrayList<>();
		// findViewsWithText matches any TextView whose text contains the phrase, ignoring case.
		a.findViewById(R.id.content_frame).findViewsWithText(v, "Pagamento effettuato", View.FIND_VIEWS_WITH_TEXT);
		return !v.isEmpty();
	}

	static List<DtoCoupon> coupon() throws Exception {
		return new CouponAcquistatiUtenteDAO().listaCoupon(7);
	}

	// offers listed, login before the purchase page, quantity total, PayPal answers unpaid
	@Test
	public void nonPagato() throws Exception {
		ActivityPagamento a = apri(101);
		ListView l = lista(a);
		// Prices show as "€ " followed by the amount with one decimal, e.g. 5.5 and 12.0.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("\u20ac 5.5", testo(l.getAdapter().getView(0, null, l), R.id.Prezzo));
		assertEquals(D501, testo(l.getAdapter().getView(0, null, l), R.id.Titolo));
		assertEquals("\u20ac 12.0", testo(l.getAdapter().getView(1, null, l), R.id.Prezzo));
		scegli(a, 1);
		assertNull(a.findViewById(R.id.Importo));
		accedi(a, MARIO, "sagra2026", false);
		assertEquals("\u20ac 12.0", importo(a, R.id.Importo));
		assertEquals("\u20ac 12.0", importo(a, R.id.ImportoTotale));
		String descrizione = importo(a, R.id.Descrizione);
		// The description is longer than 125 characters, so the check at 122 really tests that it
		// is cut to 125.
		assertTrue(descrizione.length() > 125 && descrizione.startsWith("Menu completo della sagra"));
		piu(a, 2);
		((NumberPicker) a.findViewById(R.id.PickerQuantita)).getChildAt(0).performClick();
		assertEquals("\u20ac 24.0", importo(a, R.id.ImportoTotale));
		int prima = coupon().size();
		Intent i = acquista(a);
		PayPalPayment pp = i.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT);
		// compareTo ignores scale, so 24 equals 24.00.
		assertEquals(0, new BigDecimal("24").compareTo(pp.getAmount()));
		assertEquals("EUR", pp.getCurrencyCode());
		assertEquals(descrizione.substring(0, 125), pp.getShortDescription());
		paga(a, false);
		// A payment that is not approved leaves the total, adds no confirmation and registers no
		// coupon.
		assertEquals("\u20ac 24.0", importo(a, R.id.ImportoTotale));
		assertFalse(fatto(a));
		assertEquals(prima, coupon().size());
	}

	// an approved payment is confirmed, registered with its quantity and its coupons listed among the bought ones
	@Test
	public void pagato() throws Exception {
		ActivityPagamento a = apri(101);
		scegli(a, 0);
		accedi(a, MARIO, "sagra2026", true);
		assertEquals("\u20ac 5.5", importo(a, R.id.Importo));
		piu(a, 1);
		assertEquals("\u20ac 11.0", importo(a, R.id.ImportoTotale));
		int prima = coupon().size();
		paga(a, true);
		List<DtoCoupon> dopo = coupon();
		// Quantity 2 registers two coupons, and the last one carries the chosen offer's title.
		assertEquals(prima + 2, dopo.size());
		assertEquals(D501, dopo.get(prima + 1).getDescrizioneCoupon());
		assertEquals(prima + 2, lista(LoginTest.apri()).getAdapter().getCount());
		clicca(a, "Torna");
		assertTrue(a.isFinishing());
	}

	// purchase branches: no offers, back arrow per page, stored user, Logout
	@Test
	public void rami() throws Exception {
		ActivityPagamento v = apri(103);
		// Edition 103 has no offers, and OK on the alert closes the activity.
		rispondi("La sagra non ha offerte.", AlertDialog.BUTTON_POSITIVE);
		assertTrue(v.isFinishing());
		ActivityPagamento c = apri(101);
		lista(c);
		indietro(c);
		assertTrue(c.isFinishing());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityPagamento.class).putExtra("IdEdizione", 101);
		// The offer list must be back after the activity is destroyed and rebuilt from the same
		// intent.
		lista(Robolectric.buildActivity(ActivityPagamento.class, i).setup().recreate().get()); // rebuilt by the system

		ActivityPagamento a = apri(101);
		scegli(a, 0);
		accedi(a, MARIO, "sagra2026", true);
		importo(a, R.id.Importo);
		assertTrue(voceLogout(a).isVisible());
		// Back from the purchase page returns to the offer list, so an offer can be chosen again.
		indietro(a);
		scegli(a, 0);
		paga(a, true);
		indietro(a);
		assertTrue(a.isFinishing());

		ActivityPagamento b = apri(101);
		// A new activity still finds the user stored by the earlier login, so choosing an offer
		// goes straight to the amount.
		assertTrue(voceLogout(b).isVisible());
		scegli(b, 1);
		assertEquals("\u20ac 12.0", importo(b, R.id.Importo));
		logout(b);
		assertNull(utente(b));
		assertFalse(voceLogout(b).isVisible());
		scegli(b, 1);
		// With no user, choosing the offer shows the login page again instead of the amount.
		assertNotNull(b.findViewById(R.id.EdLogin));
		assertNull(b.findViewById(R.id.Importo));
	}
}
