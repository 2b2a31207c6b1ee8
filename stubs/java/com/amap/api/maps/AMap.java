// Stand-in for AMap's map controller (map SDK): no drawing; it keeps the camera, markers and
// listeners, and reports each camera move to the camera listener on the main looper.
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	// Starts over Beijing, as a fresh map does.
	private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10f, 0f, 0f);
	private OnCameraChangeListener cameraListener;
	private int mapType = MAP_TYPE_NORMAL;

	AMap() {
	}

	public void moveCamera(CameraUpdate update) {
		move(update, null);
	}

	/** Nothing is drawn, so the animation ends at once: the move is reported on the next turn of the main looper. */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		move(update, callback);
	}

	private void move(CameraUpdate update, final CancelableCallback callback) {
		camera = update.apply(camera);
		final CameraPosition moved = camera;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				OnCameraChangeListener listener = cameraListener;
				if (listener != null) {
					listener.onCameraChange(moved);
					listener.onCameraChangeFinish(moved);
				}
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Removes every marker and overlay. */
	public void clear() {
		markers.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}
}
