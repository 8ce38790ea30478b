/* Stand-in for AMap's maps2d MyLocationStyle: how MapView draws the user's position and accuracy circle. */
package com.amap.api.maps2d.model;

import android.graphics.Color;

public class MyLocationStyle {

	private BitmapDescriptor icon;
	private int strokeColor = Color.argb(255, 0, 0, 220);
	private int radiusFillColor = Color.argb(100, 0, 0, 180);
	private float strokeWidth = 1f;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color) {
		radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public int getRadiusFillColor() {
		return radiusFillColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
