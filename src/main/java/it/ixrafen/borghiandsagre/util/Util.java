/*
 * Two static helpers for activities: hiding the soft keyboard bound to a view's window, and
 * checking for a connected network.
 */
package it.ixrafen.borghiandsagre.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util {

	/**
	 * Hides the soft keyboard. The view is the one with focus and may be null, in which case
	 * nothing is done.
	 */
	public static void chiudiTastiera(View view, Context context) {
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// hideSoftInputFromWindow works on the view's window token, which is why a null view
			// has to be skipped before this line.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * True when the active network is connected.
	 */
	public static boolean isConnected(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no default network, such as in airplane
		// mode, and that counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
