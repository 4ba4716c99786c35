/*
 * Stand-in for Google Maps' MarkerOptions (Maps is not served): what a marker is drawn with.
 * Parcelable so GroupMarker can write it to a Parcel; the icon travels as its Bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public final class MarkerOptions implements Parcelable {

	/**
	 * Only position, title, snippet and icon exist here; options that Maps' MarkerOptions offers,
	 * such as anchor, alpha, visibility or dragging, are absent.
	 */
	private LatLng position;
	private String title;
	private String snippet;
	private BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeParcelable(position, flags);
		out.writeString(title);
		out.writeString(snippet);
		out.writeParcelable(icon == null ? null : icon.getBitmap(), flags);
	}

	public static final Parcelable.Creator<MarkerOptions> CREATOR = new Parcelable.Creator<MarkerOptions>() {

		@SuppressWarnings("deprecation")
		public MarkerOptions createFromParcel(Parcel in) {
			MarkerOptions options = new MarkerOptions()
					.position((LatLng) in.readParcelable(LatLng.class.getClassLoader()))
					.title(in.readString())
					.snippet(in.readString());
			Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
			if (bitmap != null) {
				options.icon(new BitmapDescriptor(bitmap));
			}
			return options;
		}

		public MarkerOptions[] newArray(int size) {
			return new MarkerOptions[size];
		}
	};
}
