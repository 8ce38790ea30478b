/* Stand-in for AMap's AMapLocation: an android.location.Location with AMap's error code and info and the
 * address found for it (here by android.location.Geocoder). Error codes as AMap's: 0 success,
 * 12 no location permission, 13 no provider or no fix. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	int errorCode;
	String errorInfo = "success";
	String address = "";
	String country = "";
	String province = "";
	String city = "";
	String district = "";
	String road = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getRoad() {
		return road;
	}
}
