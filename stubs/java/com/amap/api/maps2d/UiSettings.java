/* Stand-in for AMap's maps2d UiSettings. The stand-in MapView draws no controls, compass, scale or
 * logo and has no pinch zoom, so only the scroll-gesture switch acts (on MapView's drag). */
package com.amap.api.maps2d;

public class UiSettings {

	boolean scrollGestures = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setLogoPosition(int position) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
