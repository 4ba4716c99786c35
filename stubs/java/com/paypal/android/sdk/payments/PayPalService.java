/*
 * Stand-in for the PayPal Android SDK's PayPalService: the SDK is a billing service and is not
 * rebuilt here. It is started with the configuration and does nothing else.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	/**
	 * Bind requests get no IBinder, and the configuration extra in the start Intent is never read.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
