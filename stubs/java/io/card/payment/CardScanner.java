/*
 * Stand-in for card.io's CardScanner, which reads card numbers from the camera (a device the host
 * has not; the served card.io lacks the members DataEntryRunnable uses). With no camera its last
 * preview frame is a blank one made when it starts.
 */
package io.card.payment;

import android.graphics.Bitmap;

class CardScanner {

	boolean running;
	private Bitmap ultimoFrame;

	void start() {
		ultimoFrame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		running = true;
	}

	// The last preview frame.
	Bitmap b() {
		return ultimoFrame;
	}

	// Stops the scanner.
	void c() {
		running = false;
	}
}
