/*
 * Takes the card scanning activity out of fullscreen and starts DataEntryActivity for a result. It
 * passes along the last scan result and every extra of the launching intent.
 */
package io.card.payment;

import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

final class DataEntryRunnable implements Runnable {
  private CardIOActivity activity;

  DataEntryRunnable(CardIOActivity cardIOActivity) {
    this.activity = cardIOActivity;
  }

  @SuppressWarnings("deprecation")
  @Override
  public final void run() {
    Window window = activity.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    Intent intent = new Intent(activity, DataEntryActivity.class);
    if (activity.cardScanner != null) {
      activity.cardScanner.c();
      // The previous bitmap is recycled before the field is overwritten, so at most one such
      // bitmap is held at a time.
      if (CardIOActivity.lastBitmap != null && !CardIOActivity.lastBitmap.isRecycled()) {
        CardIOActivity.lastBitmap.recycle();
      }
      CardIOActivity.lastBitmap = activity.cardScanner.b();
    }
    if (activity.scanResult != null) {
      intent.putExtra("io.card.payment.scanResult", activity.scanResult);
      // The scan result is cleared on the activity once it has been copied into the intent.
      CardIOActivity.setScanResult(activity, null);
    }
    // Copied after the scan result, so an extra with the same key in the launching intent would
    // replace it.
    intent.putExtras(activity.getIntent());
    intent.addFlags(
        Intent.FLAG_ACTIVITY_NO_ANIMATION
            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
            | Intent.FLAG_ACTIVITY_NO_HISTORY);
    activity.startActivityForResult(intent, CardIOActivity.REQUEST_DATA_ENTRY);
  }
}
