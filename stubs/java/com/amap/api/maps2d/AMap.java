/* Stand-in for AMap's maps2d AMap (no map tiles or cloud here): keeps the camera (centre, zoom), the
 * my-location layer fed by the app's LocationSource (the first fix after enabling, and each later one,
 * centres the map) and the markers added, and tells the camera listener of every move, the finish after the current event. */
package com.amap.api.maps2d;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public class AMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final Handler handler = new Handler(Looper.getMainLooper());
	// AMap's initial camera: Beijing, zoom 10
	private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private OnCameraChangeListener cameraListener;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private MyLocationStyle myLocationStyle = new MyLocationStyle();
	private Location myLocation;
	private final List<Marker> markers = new ArrayList<Marker>();

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (myLocationEnabled && location != null) {
				myLocation = location;
				moveTo(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), camera.zoom), true);
			}
		}
	};

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
		mapView.invalidate();
	}

	/** There is no traffic layer to show. */
	public void setTrafficEnabled(boolean enabled) {
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		if (!enabled) {
			myLocation = null;
			mapView.invalidate();
		}
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(myLocationListener);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void animateCamera(CameraUpdate update) {
		moveTo(update.applyTo(camera), true);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		mapView.invalidate();
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	MyLocationStyle getMyLocationStyle() {
		return myLocationStyle;
	}

	List<Marker> getMarkers() {
		return markers;
	}

	Location getMyLocation() {
		return myLocation;
	}

	void moveTo(CameraPosition position, boolean finished) {
		camera = new CameraPosition(position.target, Math.max(3, Math.min(19, position.zoom)));
		mapView.invalidate();
		if (cameraListener != null) {
			cameraListener.onCameraChange(camera);
		}
		if (finished) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (cameraListener != null) {
						cameraListener.onCameraChangeFinish(camera);
					}
				}
			});
		}
	}

	void destroy() {
		handler.removeCallbacksAndMessages(null);
		cameraListener = null;
	}
}
