/* Stand-in for AMap's maps2d LocationSource: the app's source of the user's position for the map. */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
