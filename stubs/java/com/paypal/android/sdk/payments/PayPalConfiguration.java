/*
 * Stand-in for the PayPal Android SDK's PayPalConfiguration: the SDK is a billing service and is
 * not rebuilt here. Holds the environment and the merchant app's client id.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PayPalConfiguration implements Parcelable {

	/**
	 * Only the live environment is defined; the SDK's PayPalConfiguration also has sandbox and
	 * no-network environments.
	 */
	public static final String ENVIRONMENT_LIVE = "live";

	private String environment;
	private String clientId;

	public PayPalConfiguration() {
	}

	public PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getClientId() {
		return clientId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(environment);
		dest.writeString(clientId);
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel source) {
			return new PayPalConfiguration().environment(source.readString()).clientId(source.readString());
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
