/*
 * Keeps the application context in a static field so code without an Activity can reach it through
 * getAppContext.
 */
package it.evnovex.borghiandsagre.Util;

import android.app.Application;
import android.content.Context;

/**
 * The application: it keeps its own context so classes without an Activity can reach resources and
 * system services.
 */
public class MyApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set only here, so getAppContext returns null before the application has been created;
		// the application context lives as long as the process.
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
