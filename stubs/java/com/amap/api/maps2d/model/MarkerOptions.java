/* Stand-in for AMap's maps2d MarkerOptions: where a marker goes. */
package com.amap.api.maps2d.model;

public final class MarkerOptions {

	private LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
