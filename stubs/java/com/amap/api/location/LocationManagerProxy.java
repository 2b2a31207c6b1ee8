// Stand-in for AMap's LocationManagerProxy (location SDK), a device: it reports a fix only when
// the system properties amap.lat, amap.lon, amap.province and amap.city are all set (error code
// 0 then); otherwise it is a device with no signal and reports nothing.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private static LocationManagerProxy instance;
	private boolean gpsEnabled = true;

	private LocationManagerProxy() {
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/** Takes one reading now and hands it to the listener on the main looper. */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		final AMapLocation fix = readFix(provider);
		if (fix == null || listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(fix);
			}
		});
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
