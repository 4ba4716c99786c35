/*
 * Stand-in for Google Maps' Projection (Maps is not served): the visible region of the camera it
 * was taken at.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	/**
	 * Only the region; the library's also converts between points and screen px.
	 */
	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
