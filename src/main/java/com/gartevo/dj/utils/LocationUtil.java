/*
 * Adapts AMap location results to the app's ICTLocationInfo, converts between AMap's two
 * latitude/longitude point types, and reports whether the GPS provider is on.
 */
package com.gartevo.dj.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.galrazo.library.model.ICTLocationInfo;
import com.galrazo.library.utils.ICTLocationUtil;

public class LocationUtil extends ICTLocationUtil {

	public static ICTLocationInfo changeToICTLocationInfo(AMapLocation aMapLocation){
		ICTLocationInfo ictLocation = null;
		// Returns null for a null location or any non-zero error code. Note that the constructor
		// takes longitude before latitude.
		if(aMapLocation != null && aMapLocation.getErrorCode() == 0){
			ictLocation = new ICTLocationInfo(
											aMapLocation.getLongitude(),
											aMapLocation.getLatitude(),
											aMapLocation.getAccuracy(),
											aMapLocation.getProvider(),
											aMapLocation.getAddress(),
											aMapLocation.getCountry(),
											aMapLocation.getProvince(),
											aMapLocation.getCity(),
											aMapLocation.getDistrict(),
											aMapLocation.getRoad()
											);
		}
		return ictLocation;
	}
	/**
	 * Both converters copy latitude and longitude unchanged in the target type's own argument
	 * order. Neither may be given null, which would throw NullPointerException.
	 */
	public static LatLonPoint convertToLatLonPoint(LatLng latlon){
		return new LatLonPoint(latlon.latitude,latlon.longitude);
	}
	public static LatLng convertToLatLng(LatLonPoint latLonPoint){
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}
	/**
	 * The result is the LocationManager's enabled state for the GPS provider alone.
	 */
	public static final boolean GPS_isOPen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// whether the GPS provider is enabled
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mWifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (!mWifi.isAvailable()) {

		}
		return gps;
	}

}
