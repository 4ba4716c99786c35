/*
 * Reads the app version, the Android release and the ANDROID_ID setting for each request.
 */
package it.evnovex.borghiandsagre.Util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Device data sent with every REST request: app version, Android release and device id.
 */
public class DeviceInfo {

	public String getVersionName() {
		// Both this and getPhoneID go through MyApplication's stored context, so they work only
		// after MyApplication.onCreate has run.
		try {
			return MyApplication.getAppContext().getPackageManager()
					.getPackageInfo(MyApplication.getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package gives an empty version string rather than an exception.
			return "";
		}
	}

	public String getSoVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getPhoneID() {
		return Settings.Secure.getString(MyApplication.getAppContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
