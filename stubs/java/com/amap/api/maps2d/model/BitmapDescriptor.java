/* Stand-in for AMap's maps2d BitmapDescriptor: an icon (a drawable resource) for the map to draw. */
package com.amap.api.maps2d.model;

public final class BitmapDescriptor {

	private final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}
}
