/*
 * Stand-in for Google Maps' GoogleMap (Maps is not served; the map is a renderer): a plain map that
 * keeps its markers, type and camera and works out its visible region. Camera moves call the
 * listeners at once. The open info window is shown in the map fragment's FrameLayout.
 */
package com.google.android.gms.maps;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final SupportMapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	// Before any move the map shows the whole world.
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private Marker markerAperto;
	private View finestraAperta;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	/** Stand-in's test view: the markers drawn now, in the order they were added. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void clear() {
		if (markerAperto != null) {
			hideInfoWindow(markerAperto);
		}
		markers.clear();
	}

	public int getMapType() {
		return mapType;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	/**
	 * Only kept: no my-location dot is drawn, unlike the library's map.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void animateCamera(CameraUpdate update, CancelableCallback callback) {
		camera = update.applyTo(camera);
		if (callback != null) {
			callback.onFinish();
		}
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	// A test pans or zooms through this, as the user's gesture would.
	public void moveCamera(CameraUpdate update) {
		camera = update.applyTo(camera);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	// The map view's size in px (the display's while it is not laid out) at the camera's scale.
	public Projection getProjection() {
		View vista = fragment.getView();
		int larghezza;
		int altezza;
		if (vista != null && vista.getWidth() > 0 && vista.getHeight() > 0) {
			larghezza = vista.getWidth();
			altezza = vista.getHeight();
		} else {
			DisplayMetrics dm = fragment.getResources().getDisplayMetrics();
			larghezza = dm.widthPixels;
			altezza = dm.heightPixels;
		}
		double gradiPerPx = 360 / (256 * Math.pow(2, camera.zoom));
		// Latitude uses the same degrees per px as longitude. The library's Mercator map covers
		// fewer degrees of latitude per px away from the equator.
		double mezzaLat = altezza * gradiPerPx / 2;
		double mezzaLon = larghezza * gradiPerPx / 2;
		LatLng t = camera.target;
		return new Projection(new VisibleRegion(new LatLngBounds(
				new LatLng(t.latitude - mezzaLat, t.longitude - mezzaLon),
				new LatLng(t.latitude + mezzaLat, t.longitude + mezzaLon))));
	}

	// Called by Marker.showInfoWindow: the adapter's view (or title and snippet) becomes the one
	// open window in the map's view; a click on it is the person's tap on the window.
	public void showInfoWindow(final Marker marker) {
		if (markerAperto != null) {
			hideInfoWindow(markerAperto);
		}
		View finestra = null;
		if (infoWindowAdapter != null) {
			finestra = infoWindowAdapter.getInfoWindow(marker);
			if (finestra == null) {
				// The contents view is shown bare, whereas the library puts getInfoContents inside
				// its default window frame.
				finestra = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (finestra == null) {
			LinearLayout semplice = new LinearLayout(fragment.getContext());
			semplice.setOrientation(LinearLayout.VERTICAL);
			TextView titolo = new TextView(fragment.getContext());
			titolo.setText(marker.getTitle());
			semplice.addView(titolo);
			TextView snippet = new TextView(fragment.getContext());
			snippet.setText(marker.getSnippet());
			semplice.addView(snippet);
			finestra = semplice;
		}
		finestra.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onInfoWindowClickListener != null) {
					onInfoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		((ViewGroup) fragment.getView()).addView(finestra, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		markerAperto = marker;
		finestraAperta = finestra;
	}

	private void hideInfoWindow(Marker marker) {
		if (marker == markerAperto) {
			((ViewGroup) fragment.getView()).removeView(finestraAperta);
			markerAperto = null;
			finestraAperta = null;
		}
	}
}
