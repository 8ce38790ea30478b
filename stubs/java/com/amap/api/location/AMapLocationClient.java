/* Stand-in for AMap's AMapLocationClient (AMap's cloud and developer key can't be had): takes fixes from
 * android.location.LocationManager (GPS and/or network by the option's mode), fills in the address with
 * android.location.Geocoder when asked, and calls the listener on the main thread. A once-only request
 * gets the last known fix, or error 13, if no fix comes within 30 s. */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	private static final long ONCE_TIMEOUT = 30000;

	private final LocationManager locationManager;
	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private boolean started;
	private boolean destroyed;

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onFix(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable onceTimeout = new Runnable() {
		@Override
		public void run() {
			Location last = null;
			for (String p : providers()) {
				try {
					Location l = locationManager.getLastKnownLocation(p);
					if (l != null && (last == null || l.getTime() > last.getTime())) {
						last = l;
					}
				} catch (SecurityException e) {
					// no permission: reported below as no fix
				}
			}
			if (last != null) {
				onFix(last);
			} else {
				stopLocation();
				error(13, "no location fix");
			}
		}
	};

	public AMapLocationClient(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		geocoder = new Geocoder(app);
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		stopLocation();
		boolean requested = false;
		try {
			for (String p : providers()) {
				if (locationManager.isProviderEnabled(p)) {
					locationManager.requestLocationUpdates(p, option.interval, 0, updates, Looper.getMainLooper());
					requested = true;
				}
			}
		} catch (SecurityException e) {
			stopLocation();
			error(12, "no location permission");
			return;
		}
		if (!requested) {
			error(13, "no location provider enabled");
			return;
		}
		started = true;
		if (option.onceLocation) {
			handler.postDelayed(onceTimeout, ONCE_TIMEOUT);
		}
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(onceTimeout);
		locationManager.removeUpdates(updates);
	}

	public void onDestroy() {
		stopLocation();
		destroyed = true;
		listener = null;
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Battery_Saving) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (option.locationMode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		providers.retainAll(locationManager.getAllProviders());
		return providers;
	}

	private void onFix(Location fix) {
		if (!started) {
			return;
		}
		if (option.onceLocation) {
			stopLocation();
		}
		final AMapLocation location = new AMapLocation(fix);
		if (!option.needAddress) {
			deliver(location);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						location.address = orEmpty(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
						location.country = orEmpty(a.getCountryName());
						location.province = orEmpty(a.getAdminArea());
						location.city = orEmpty(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
						location.district = orEmpty(a.getSubLocality());
						location.road = orEmpty(a.getThoroughfare());
					}
				} catch (Exception e) {
					// the fix still counts without an address
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(location);
					}
				});
			}
		}, "amap-location-address").start();
	}

	private static String orEmpty(String s) {
		return s != null ? s : "";
	}

	private void error(int code, String info) {
		final AMapLocation location = new AMapLocation("");
		location.errorCode = code;
		location.errorInfo = info;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(location);
			}
		});
	}

	private void deliver(AMapLocation location) {
		if (!destroyed && listener != null) {
			listener.onLocationChanged(location);
		}
	}
}
