/* Stand-in for AMap's services GeocodeSearch (AMap's cloud and developer key can't be had): asks
 * android.location.Geocoder on a background thread and answers the listener on the main thread.
 * Reverse lookup: the first address is the formatted address, and the addresses within the radius
 * are the nearby places. Codes as AMap's: 0 success, 21 I/O error, 31 other error. Coordinates are
 * taken as they come (no GCJ-02 conversion). */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public static final String AMAP = "autonavi";
	public static final String GPS = "gps";
	private static final int MAX_RESULTS = 10;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Geocoder geocoder;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		geocoder = new Geocoder(context);
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		run(new Lookup() {
			@Override
			public void lookUp() throws IOException {
				LatLonPoint p = query.getPoint();
				List<PoiItem> pois = toPois(geocoder.getFromLocation(p.getLatitude(), p.getLongitude(), MAX_RESULTS), p);
				String formatAddress = pois.isEmpty() ? null : pois.get(0).getSnippet();
				float[] distance = new float[1];
				for (int i = pois.size() - 1; i >= 0; i--) {
					LatLonPoint q = pois.get(i).getLatLonPoint();
					Location.distanceBetween(p.getLatitude(), p.getLongitude(), q.getLatitude(), q.getLongitude(), distance);
					if (distance[0] > query.getRadius()) {
						pois.remove(i);
					}
				}
				address = new RegeocodeAddress(formatAddress, pois);
			}

			@Override
			public void answer(int code) {
				listener.onRegeocodeSearched(new RegeocodeResult(query, address), code);
			}
		});
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		run(new Lookup() {
			@Override
			public void lookUp() throws IOException {
				String city = query.getCity() != null ? query.getCity() : "";
				String name = query.getLocationName().startsWith(city) ? query.getLocationName() : city + query.getLocationName();
				found = toPois(geocoder.getFromLocationName(name, MAX_RESULTS), null);
			}

			@Override
			public void answer(int code) {
				listener.onGeocodeSearched(new GeocodeResult(query, found), code);
			}
		});
	}

	private abstract static class Lookup {
		RegeocodeAddress address;
		List<PoiItem> found;

		abstract void lookUp() throws IOException;

		abstract void answer(int code);
	}

	private void run(final Lookup lookup) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				try {
					lookup.lookUp();
				} catch (IOException e) {
					code = 21;
				} catch (RuntimeException e) {
					code = 31;
				}
				final int rCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							lookup.answer(rCode);
						}
					}
				});
			}
		}, "amap-geocode").start();
	}

	/** Each address as a place: its name (feature, else street), full address and position (else the fallback). */
	private static List<PoiItem> toPois(List<Address> addresses, LatLonPoint fallback) {
		List<PoiItem> pois = new ArrayList<PoiItem>();
		if (addresses == null) {
			return pois;
		}
		for (Address a : addresses) {
			String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
			String title = a.getFeatureName() != null ? a.getFeatureName() : a.getThoroughfare() != null ? a.getThoroughfare() : line;
			LatLonPoint point = a.hasLatitude() && a.hasLongitude() ? new LatLonPoint(a.getLatitude(), a.getLongitude()) : fallback;
			if (point != null) {
				pois.add(new PoiItem(String.valueOf(pois.size()), point, title, line != null ? line : title));
			}
		}
		return pois;
	}
}
