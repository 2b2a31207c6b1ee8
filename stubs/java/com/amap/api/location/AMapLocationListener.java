// Stand-in for AMap's location listener (location SDK): an Android LocationListener that also
// takes AMap's own fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
