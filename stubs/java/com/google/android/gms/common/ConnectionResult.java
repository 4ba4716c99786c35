/*
 * Stand-in for Google Play services' ConnectionResult: Play services need Google's app on a phone,
 * which the host has not. Only the code the app checks.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
