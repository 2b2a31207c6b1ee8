// Stand-in for AMap's search exception (search SDK).
package com.amap.api.services.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
