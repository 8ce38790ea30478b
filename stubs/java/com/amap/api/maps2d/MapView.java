/* Stand-in for AMap's maps2d MapView: a plain View (no tiles). It draws the centre mark, the markers,
 * the user's position with its accuracy circle as MyLocationStyle says, and the centre's coordinates; a drag pans
 * the camera (Web-Mercator scale for the zoom) and its release finishes the camera change. */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;

public class MapView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private AMap map;
	private Bitmap icon;
	private int iconRes;
	private float lastX, lastY;
	private boolean panned;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap(this);
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("amap.camera")) {
			double[] c = savedInstanceState.getDoubleArray("amap.camera");
			getMap().moveTo(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2]), false);
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		if (map != null) {
			map.destroy();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		CameraPosition c = getMap().getCameraPosition();
		outState.putDoubleArray("amap.camera", new double[] { c.target.latitude, c.target.longitude, c.zoom });
	}

	/** Degrees of longitude per pixel at the camera's zoom (256-pixel tiles). */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, getMap().getCameraPosition().zoom));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		AMap m = getMap();
		CameraPosition c = m.getCameraPosition();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		double dpp = degreesPerPixel(), cos = Math.cos(Math.toRadians(c.target.latitude));
		canvas.drawColor(Color.rgb(236, 234, 228));
		Location me = m.getMyLocation();
		if (me != null) {
			MyLocationStyle style = m.getMyLocationStyle();
			float x = cx + (float) ((me.getLongitude() - c.target.longitude) / dpp);
			float y = cy - (float) ((me.getLatitude() - c.target.latitude) / (dpp * cos));
			float radius = (float) (me.getAccuracy() / (dpp * 111320 * cos));
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(style.getRadiusFillColor());
			canvas.drawCircle(x, y, radius, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(style.getStrokeWidth());
			paint.setColor(style.getStrokeColor());
			canvas.drawCircle(x, y, radius, paint);
			int res = style.getMyLocationIcon() != null ? style.getMyLocationIcon().getResId() : 0;
			if (res != iconRes) {
				iconRes = res;
				icon = res != 0 ? BitmapFactory.decodeResource(getResources(), res) : null;
			}
			paint.setStyle(Paint.Style.FILL);
			if (icon != null) {
				canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, paint);
			} else {
				paint.setColor(Color.rgb(30, 120, 255));
				canvas.drawCircle(x, y, 8, paint);
			}
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(230, 60, 50));
		for (Marker marker : m.getMarkers()) {
			float x = cx + (float) ((marker.getPosition().longitude - c.target.longitude) / dpp);
			float y = cy - (float) ((marker.getPosition().latitude - c.target.latitude) / (dpp * cos));
			canvas.drawCircle(x, y - 14, 10, paint);
			canvas.drawLine(x, y - 14, x, y, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.RED);
		canvas.drawLine(cx - 12, cy, cx + 12, cy, paint);
		canvas.drawLine(cx, cy - 12, cx, cy + 12, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(24);
		canvas.drawText(String.format("%.6f, %.6f  z%.0f", c.target.latitude, c.target.longitude, c.zoom), 8, getHeight() - 8, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		AMap m = getMap();
		if (!m.getUiSettings().scrollGestures) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			panned = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			CameraPosition c = m.getCameraPosition();
			double dpp = degreesPerPixel();
			double lat = c.target.latitude + (ev.getY() - lastY) * dpp * Math.cos(Math.toRadians(c.target.latitude));
			double lng = c.target.longitude - (ev.getX() - lastX) * dpp;
			lastX = ev.getX();
			lastY = ev.getY();
			panned = true;
			m.moveTo(new CameraPosition(new LatLng(lat, ((lng + 540) % 360) - 180), c.zoom), false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (panned) {
				m.moveTo(m.getCameraPosition(), true);
			}
			return true;
		}
		return false;
	}
}
