/*
 * Stand-in for the PayPal Android SDK's PaymentConfirmation: the SDK is a billing service and is
 * not rebuilt here. Holds the id of the payment created at PayPal's REST API.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentConfirmation implements Parcelable {

	private String environment;
	private String id;
	private String state;
	private String createTime;

	/**
	 * Only toJSONObject exposes these values; the getters of the SDK's confirmation, such as
	 * getEnvironment, getPayment and getProofOfPayment, are absent.
	 */
	public PaymentConfirmation(String environment, String id, String state, String createTime) {
		this.environment = environment;
		this.id = id;
		this.state = state;
		this.createTime = createTime;
	}

	/**
	 * {"client":{"environment":...,"product_name":...},
	 * "response":{"id":"PAY-...","state":"approved","create_time":...},"response_type":"payment"}
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject client = new JSONObject();
		client.put("environment", environment);
		client.put("product_name", "PayPal-Android-SDK");
		JSONObject response = new JSONObject();
		response.put("id", id);
		response.put("state", state);
		response.put("create_time", createTime);
		JSONObject json = new JSONObject();
		json.put("client", client);
		json.put("response", response);
		json.put("response_type", "payment");
		return json;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(environment);
		dest.writeString(id);
		dest.writeString(state);
		dest.writeString(createTime);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel source) {
			return new PaymentConfirmation(source.readString(), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
