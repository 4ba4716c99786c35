/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: Play services need Google's app on a
 * phone. Here the services always count as available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/**
	 * Always an empty Dialog; the library's describes errorCode.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new Dialog(activity);
	}
}
