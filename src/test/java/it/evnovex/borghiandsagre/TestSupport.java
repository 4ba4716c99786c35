/*
 * Gives each test a known process state, a device position and a polling wait, and reaches a
 * Mappa's GoogleMap. nuovoProcesso must run before any activity is built, because the activities
 * read the statics it resets. posizione must come before Mappa is built, so a last known location
 * already exists. attendi is how the tests let background tasks and the main-thread callbacks they
 * post complete before asserting.
 */
package it.evnovex.borghiandsagre;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import it.evnovex.borghiandsagre.Entities.Manifestazioni;
import it.evnovex.borghiandsagre.Util.GPSTracker;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared by the tests and the start: the stand-in servers, the device's position, waiting. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Starts the stand-in servers and puts back the process-wide state that a new process of the
	 * app would have (Robolectric keeps the app's statics from one test to the next).
	 */
	public static void nuovoProcesso() throws Exception {
		standin.Servers.start();
		// These are the values the tests take as the state of a new process.
		Mappa.SPLASH_CARICATA = false;
		statico(Mappa.class, "PERIODO_RICERCA_SCELTO", "2");
		statico(SplashScreen.class, "NUM_CARICAMENTI", 0);
		statico(SplashScreen.class, "mainHandler", null);
		Manifestazioni.SEARCH_MODE = "2";
		Manifestazioni.SEARCH_DIST_KM = "0";
		GPSTracker.UserWantSettingGps = true;
	}

	/**
	 * Writes a possibly private static field; the target is null because the field belongs to the
	 * class, not an instance.
	 */
	private static void statico(Class<?> classe, String nome, Object valore) throws Exception {
		Field campo = classe.getDeclaredField(nome);
		campo.setAccessible(true);
		campo.set(null, valore);
	}

	/** Gives the device a GPS fix at the given position. */
	public static void posizione(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The fix is stamped with the current time so that it counts as recent.
		location.setTime(System.currentTimeMillis());
		// The GPS provider is enabled and its last known location is set, so code that reads the
		// last known fix finds this one.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper, while background tasks talk to the servers, until the condition holds. */
	public static void attendi(BooleanSupplier condizione) throws InterruptedException {
		// The deadline is 30 seconds; when it passes, an AssertionError fails the test.
		long fine = System.currentTimeMillis() + 30000;
		while (!condizione.getAsBoolean()) {
			if (System.currentTimeMillis() > fine) {
				throw new AssertionError("condition not met in 30 s");
			}
			// Idling runs the callbacks that background tasks posted to the main thread. The 20 ms
			// sleep gives those tasks time to progress.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// A final idle drains whatever the step that satisfied the condition posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static GoogleMap mappa(Mappa activity) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapBeS)).getMap();
	}
}
