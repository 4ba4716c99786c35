/*
 * Stand-in for Google Maps' CameraUpdate (Maps is not served): a new target and/or zoom for the
 * camera, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng target; // null: the target stays
	private final float zoom; // NaN: the zoom stays

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	CameraPosition applyTo(CameraPosition camera) {
		return new CameraPosition(target != null ? target : camera.target, Float.isNaN(zoom) ? camera.zoom : zoom);
	}
}
