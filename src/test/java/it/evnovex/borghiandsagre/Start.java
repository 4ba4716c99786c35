/*
 * Opens the app as it starts on a device and prints what a person would see. A GPS fix is set,
 * Mappa is built, and SplashScreen is built from the intent that Mappa started. Three seconds of
 * main-looper time then pass. Once the splash is marked loaded, markers exist and menu item 3 is
 * enabled, the test prints the title, each marker, the enabled menu items and the last toast.
 */
package it.evnovex.borghiandsagre;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start (see README): the app as a person opens it, printed. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.nuovoProcesso();
		TestSupport.posizione(42.6, 12.1);
		Mappa mappa = Robolectric.buildActivity(Mappa.class).setup().get();
		// Mappa's first started activity is SplashScreen, and building it from that intent runs
		// its loading.
		Robolectric.buildActivity(SplashScreen.class, shadowOf(mappa).getNextStartedActivity()).setup();
		// idleFor advances the clock three seconds, so work posted with a delay by the splash
		// screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		GoogleMap map = TestSupport.mappa(mappa);
		TestSupport.attendi(() -> Mappa.SPLASH_CARICATA && !map.getMarkers().isEmpty() && mappa.myMenu != null
				&& mappa.myMenu.findItem(3).isEnabled());

		System.out.println("Title: " + mappa.getTitle());
		for (Marker marker : map.getMarkers()) {
			System.out.println("Marker: " + marker.getTitle() + " | " + marker.getSnippet());
		}
		for (int i = 0; i < mappa.myMenu.size(); i++) {
			MenuItem item = mappa.myMenu.getItem(i);
			if (item.isEnabled()) {
				System.out.println("Menu: " + item.getTitle());
			}
		}
		System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
	}
}
