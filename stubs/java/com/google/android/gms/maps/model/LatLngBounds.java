/*
 * Stand-in for Google Maps' LatLngBounds (Maps is not served): a box from its south-west to its
 * north-east corner.
 */
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * There is no check here; Maps' LatLngBounds throws IllegalArgumentException when the
	 * south-west latitude lies above the north-east one.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}
}
