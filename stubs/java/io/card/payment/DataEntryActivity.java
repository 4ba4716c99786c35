/*
 * Stand-in for card.io's DataEntryActivity, the screen where the card is typed in (the served
 * card.io lacks the members DataEntryRunnable uses). An empty screen; the hand-off is in its
 * Intent.
 */
package io.card.payment;

import android.app.Activity;

/**
 * There are no fields or layout, so nothing can be typed and no result is set, unlike card.io's
 * screen for number, expiry and CVV.
 */
public class DataEntryActivity extends Activity {
}
