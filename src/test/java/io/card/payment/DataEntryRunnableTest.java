/*
 * Robolectric test of CardIOActivity handing a finished scan over to DataEntryActivity. scan
 * builds the activity with the caller's extras, injects a result and lets the main looper run; the
 * test then reads the started intent, the activity's fields and the static lastBitmap. lastBitmap
 * is shared by both activities in the test, which is how the second scan's effect on the first
 * frame is checked.
 */
package io.card.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import it.evnovex.borghiandsagre.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class DataEntryRunnableTest {

	private static final String RESULT = "io.card.payment.scanResult";

	@Before
	public void setUp() throws Exception {
		TestSupport.nuovoProcesso();
	}

	// the scanner hands over to DataEntryActivity with the scan result, then the caller's extras (which win)
	@Test
	public void handsOverToDataEntry() throws Exception {
		CardIOActivity a = scan(new Intent().putExtra("io.card.payment.requireExpiry", true), carta("4111111111111111"));
		// The window's fullscreen bit must be clear at hand-over: masking the flags gives 0.
		assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CardIOActivity.REQUEST_DATA_ENTRY, r.requestCode);
		assertEquals(DataEntryActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals("4111111111111111", r.intent.getBundleExtra(RESULT).getString("n"));
		assertTrue(r.intent.getBooleanExtra("io.card.payment.requireExpiry", false));
		// After the hand-over the activity has dropped its scan result and stopped its scanner.
		assertNull(a.scanResult);
		assertFalse(a.cardScanner.running);
		// The frame stays in the static lastBitmap, unrecycled, and must be the very object that
		// a.cardScanner.b() returns.
		Bitmap frame = CardIOActivity.lastBitmap;
		assertSame(a.cardScanner.b(), frame);
		assertFalse(frame.isRecycled());

		// The caller's own RESULT extra wins over the scanned number: 5555 comes out instead of
		// 4111111111111111.
		CardIOActivity b = scan(new Intent().putExtra(RESULT, carta("5555")), carta("4111111111111111"));
		assertEquals("5555", shadowOf(b).getNextStartedActivityForResult().intent.getBundleExtra(RESULT).getString("n"));
		// The second hand-over recycles the first frame and stores the one from the new activity's
		// scanner.
		assertTrue(frame.isRecycled());
		assertSame(b.cardScanner.b(), CardIOActivity.lastBitmap);
	}

	private static Bundle carta(String numero) {
		Bundle b = new Bundle();
		b.putString("n", numero);
		return b;
	}

	private static CardIOActivity scan(Intent extras, Bundle risultato) {
		Intent caller = new Intent(RuntimeEnvironment.getApplication(), CardIOActivity.class).putExtras(extras);
		ActivityController<CardIOActivity> c = Robolectric.buildActivity(CardIOActivity.class, caller).create().start();
		// The result is injected after start and before resume; idling the main looper afterwards
		// runs the hand-over work the assertions check.
		CardIOActivity.setScanResult(c.get(), risultato);
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		return c.get();
	}
}
