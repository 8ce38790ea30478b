/* Stand-in for AMap's services GeocodeResult: the places found for a GeocodeQuery (the library's
 * GeocodeAddress items are given as PoiItems: position, name, address). */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class GeocodeResult {

	private final GeocodeQuery query;
	private final List<PoiItem> addresses;

	public GeocodeResult(GeocodeQuery query, List<PoiItem> addresses) {
		this.query = query;
		this.addresses = addresses;
	}

	public GeocodeQuery getGeocodeQuery() {
		return query;
	}

	public List<PoiItem> getGeocodeAddressList() {
		return addresses;
	}
}
