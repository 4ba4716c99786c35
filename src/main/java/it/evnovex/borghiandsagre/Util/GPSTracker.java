/*
 * Registers itself as a listener with every enabled provider, network first and then GPS, seeds
 * location from their last known fixes and replaces it on each update; the getters only read that
 * one field. Callers check canGetLocation first, since the coordinates read 0 when nothing is
 * known, and call stopUsingGPS when done. showSettingsAlert is the way to ask the user to turn
 * location on when no provider gives a position.
 */
package it.evnovex.borghiandsagre.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The user's position from the device's location providers (network and GPS). It keeps listening
 * until stopUsingGPS.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Static, so once the user declines the settings alert it is not offered again in this process.
	 */
	public static boolean UserWantSettingGps = true;

	/**
	 * Hints to the location manager: at least 60000 ms and 10 metres between updates.
	 */
	private static final long MIN_TIME_UPDATES = 60000;
	private static final float MIN_DISTANCE_UPDATES = 10;

	private final Context mContext;
	private LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Network is asked first, so when both providers have a last known fix, the GPS one, read
		// second, is the one kept.
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (String provider : providers) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					// With a listener and no Looper argument, updates are delivered on the calling
					// thread's Looper, so the tracker must be built on a thread that has one, such
					// as the main thread.
					locationManager.requestLocationUpdates(provider, MIN_TIME_UPDATES, MIN_DISTANCE_UPDATES, this);
					Location ultima = locationManager.getLastKnownLocation(provider);
					if (ultima != null) {
						location = ultima;
					}
				}
			} catch (SecurityException e) {
				// permesso di localizzazione negato: nessuna posizione
			}
		}
	}

	/**
	 * True once a position is known.
	 */
	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		// 0 is returned when no fix is known and cannot be told apart from a real 0 coordinate, so
		// canGetLocation must be checked first.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	public void stopUsingGPS() {
		// Without this the location manager keeps calling onLocationChanged and keeps a reference
		// to this tracker.
		locationManager.removeUpdates(this);
	}

	/**
	 * Offers the location settings; declining clears UserWantSettingGps.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("Impostazioni GPS");
		dialog.setMessage("La posizione non è disponibile. Vuoi attivarla nelle impostazioni?");
		dialog.setPositiveButton("Impostazioni", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		dialog.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserWantSettingGps = false;
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	public void onLocationChanged(Location nuova) {
		// Each update simply replaces the position, whichever provider sends it.
		location = nuova;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
