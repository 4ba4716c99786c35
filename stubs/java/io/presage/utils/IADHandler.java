/*
 * Stand-in for the Presage ad SDK's ad callback (the ad service cannot be reached here).
 */
package io.presage.utils;

public interface IADHandler {

	void onAdClosed();

	void onAdFound();

	void onAdNotFound();
}
