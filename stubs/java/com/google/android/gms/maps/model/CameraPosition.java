/*
 * Stand-in for Google Maps' CameraPosition (Maps is not served): where the map looks and how
 * near. This map is never tilted or turned.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	/**
	 * A null target is kept here, while the Maps CameraPosition constructor rejects it.
	 */
	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
