// Stand-in for AMap's LocationManagerProxy (location SDK), a device: it reports a fix only when
// the system properties amap.lat, amap.lon, amap.province and amap.city are all set (error code
// 0 then); otherwise it is a device with no signal and reports nothing. A request reads the
// properties now and again every minTime ms until removeUpdates.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private boolean gpsEnabled = true;
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/**
	 * Takes a reading now and then every minTime ms (only once when minTime is 0 or less), and
	 * hands each fix to the listener on the main looper while it is registered.
	 */
	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		listeners.add(listener);
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!listeners.contains(listener)) {
					return;
				}
				AMapLocation fix = readFix(provider);
				if (fix != null) {
					listener.onLocationChanged(fix);
				}
				if (minTime > 0) {
					handler.postDelayed(this, minTime);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnabled = enable;
	}

	private static AMapLocation readFix(String provider) {
		String lat = System.getProperty("amap.lat");
		String lon = System.getProperty("amap.lon");
		String province = System.getProperty("amap.province");
		String city = System.getProperty("amap.city");
		if (isBlank(lat) || isBlank(lon) || isBlank(province) || isBlank(city)) {
			return null;
		}
		double latitude;
		double longitude;
		try {
			latitude = Double.parseDouble(lat.trim());
			longitude = Double.parseDouble(lon.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		AMapLocation fix = new AMapLocation(provider, province, city,
				new AMapLocException(0, "success"));
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(30f);
		fix.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("desc", province + " " + city);
		fix.setExtras(extras);
		return fix;
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
