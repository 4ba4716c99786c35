/*
 * Stand-in for the PayPal Android SDK's PayPalPayment: the SDK is a billing service and is not
 * rebuilt here. Holds the amount, currency, description and intent of one payment.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public class PayPalPayment implements Parcelable {

	public static final String PAYMENT_INTENT_SALE = "sale";

	private BigDecimal amount;
	private String currency;
	private String shortDescription;
	private String intent;

	/**
	 * Nothing is checked here; the SDK's PayPalPayment offers isProcessable to validate amount,
	 * currency and description, which is absent here.
	 */
	public PayPalPayment(BigDecimal amount, String currency, String shortDescription, String intent) {
		this.amount = amount;
		this.currency = currency;
		this.shortDescription = shortDescription;
		this.intent = intent;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public String getCurrencyCode() {
		return currency;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getPaymentIntent() {
		return intent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(amount.toPlainString());
		dest.writeString(currency);
		dest.writeString(shortDescription);
		dest.writeString(intent);
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		@Override
		public PayPalPayment createFromParcel(Parcel source) {
			return new PayPalPayment(new BigDecimal(source.readString()), source.readString(),
					source.readString(), source.readString());
		}

		@Override
		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
