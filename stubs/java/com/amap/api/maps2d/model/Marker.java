/* Stand-in for AMap's maps2d Marker: a marker the map draws. */
package com.amap.api.maps2d.model;

public final class Marker {

	private final LatLng position;

	public Marker(MarkerOptions options) {
		position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}
}
