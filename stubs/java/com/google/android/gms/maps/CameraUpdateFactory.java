/*
 * Stand-in for Google Maps' CameraUpdateFactory (Maps is not served). Scale as in GoogleMap: the
 * world is 256 * 2^zoom px wide for 360 degrees, the same degrees per px for latitude.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	static final float MAX_ZOOM = 21;

	public static CameraUpdate newLatLng(LatLng latLng) {
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	// The largest zoom at which the bounds fit in width - 2 * padding by height - 2 * padding px,
	// looking at their centre.
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		double gradiLon = bounds.northeast.longitude - bounds.southwest.longitude;
		double gradiLat = bounds.northeast.latitude - bounds.southwest.latitude;
		double scala = Math.min((width - 2 * padding) / gradiLon, (height - 2 * padding) / gradiLat) * 360 / 256;
		// The only cap is a fixed 21. The library clamps to the map's own minimum and maximum
		// zoom.
		float zoom = (float) Math.min(MAX_ZOOM, Math.log(scala) / Math.log(2));
		LatLng centro = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
				(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
		return new CameraUpdate(centro, zoom);
	}
}
