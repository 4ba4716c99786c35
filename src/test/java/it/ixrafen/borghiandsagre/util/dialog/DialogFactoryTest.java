/*
 * Checks the two dialog factories on a live ActivityLogin under Robolectric. AlertDialogFactory's
 * dialog shows its message and, on OK, closes, finishing the activity only when built with finish
 * true. ProgressDialogFactory's dialog is indeterminate, not cancelable and shows its message.
 */
package it.ixrafen.borghiandsagre.util.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import it.evnovex.borghiandsagre.TestSupport;
import it.ixrafen.borghiandsagre.activity.ActivityLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.nuovoProcesso();
	}

	// the alert shows its message, OK finishes the activity only when finish is true; progress dialog
	@Test
	public void dialoghi() {
		ActivityLogin activity = null;
		for (boolean finish : new boolean[] { true, false }) {
			// A fresh activity for each pass, since the true pass leaves its activity finishing.
			activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
			AlertDialog dialog = AlertDialogFactory.newInstance(activity, "Errore Rete", finish);
			dialog.show();
			assertEquals("Errore Rete", shadowOf(dialog).getMessage());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The button's dismissal is posted to the main looper, so it must run before isShowing
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(dialog.isShowing());
			assertEquals(finish, activity.isFinishing());
		}
		// Uses the activity from the false pass, which is still open.
		ProgressDialog dialog = ProgressDialogFactory.newInstance(activity, "Attendere...");
		dialog.show();
		assertTrue(dialog.isIndeterminate());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Attendere...", shadowOf(dialog).getMessage());
	}
}
