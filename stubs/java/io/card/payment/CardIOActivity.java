/*
 * Stand-in for card.io's CardIOActivity, the camera card scanner (the host has no camera; the
 * served card.io lacks the members DataEntryRunnable uses). With no camera to read a card it goes
 * to data entry as the scanner does: from onResume it posts a DataEntryRunnable to the main looper,
 * so a test can first set a scan result with setScanResult, acting as the scanner.
 */
package io.card.payment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.WindowManager;

public class CardIOActivity extends Activity {

	static final int REQUEST_DATA_ENTRY = 100;

	static Bitmap lastBitmap;

	CardScanner cardScanner;
	Parcelable scanResult;

	static void setScanResult(CardIOActivity activity, Parcelable result) {
		activity.scanResult = result;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No camera is opened and no request extras, such as the expiry or CVV options card.io
		// reads, are looked at; the scanner is only marked running.
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		cardScanner = new CardScanner();
		cardScanner.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// DataEntryRunnable stops the scanner, so data entry is opened once.
		if (cardScanner.running) {
			new Handler(Looper.getMainLooper()).post(new DataEntryRunnable(this));
		}
	}
}
