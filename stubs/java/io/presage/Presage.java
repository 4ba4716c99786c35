/*
 * Stand-in for the Presage ad SDK, an ad service that cannot be reached here: it never has an ad
 * to serve.
 */
package io.presage;

import android.content.Context;

import io.presage.utils.IADHandler;

public class Presage {

	private static Presage instance;

	private Context context;

	public static Presage getInstance() {
		if (instance == null) {
			instance = new Presage();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void start() {
	}

	public void adToServe(String type, IADHandler handler) {
		// The handler is called at once on the caller's thread, before adToServe returns.
		handler.onAdNotFound();
	}
}
