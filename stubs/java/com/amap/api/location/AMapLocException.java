// Stand-in for AMap's location error (location SDK): the status carried by every AMapLocation;
// error code 0 means the fix is good.
package com.amap.api.location;

public class AMapLocException extends Exception {
	private static final long serialVersionUID = 1L;

	private final int errorCode;

	AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
