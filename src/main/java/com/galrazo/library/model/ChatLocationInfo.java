/*
 * Holds one shared chat location (coordinates, title, description, thumbnail URL and creation
 * time), built from values or parsed from a JSON message, and written back out as JSON. Parsing
 * reads a nested "co" object first and then top-level keys, so a top-level value replaces a nested
 * one. The title falls back to the description when missing. Both JSON writers emit the same five
 * keys and leave out the creation time.
 */
package com.galrazo.library.model;

import android.text.TextUtils;

import com.galrazo.library.LibApplication;
import com.galrazo.library.utils.ICTURLUtils;
import com.galrazo.library.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatLocationInfo {

	/**
	 * -1 is kept when JSON lacks either coordinate.
	 */
	private double longitude = -1;
	private double latitude = -1;
	private String imageUrl; // 图片地址
	private String locationDesc; // 地址信息
	private String locationTitle; // 地址标题
	private long creatTime = 0;

	public ChatLocationInfo(double longitude, double latitude, String locationDesc, long creatTime, String imageUrl,
			String locationTitle) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.locationDesc = locationDesc;
			this.creatTime = creatTime;
			this.imageUrl = imageUrl;
			// A null or empty title falls back to the description, so title "" with description
			// "Main St" yields title "Main St".
			if(!TextUtils.isEmpty(locationTitle)){
				this.locationTitle=locationTitle;
			}else{
				this.locationTitle=locationDesc;
			}
	}
	
	public ChatLocationInfo(double longitude, double latitude, String locationDesc, String imageUrl,
			String locationTitle) {
			this.longitude = longitude;
			this.latitude = latitude;
			this.locationDesc = locationDesc;
			this.imageUrl = imageUrl;
			if(!TextUtils.isEmpty(locationTitle)){
				this.locationTitle=locationTitle;
			}else{
				this.locationTitle=locationDesc;
			}
			// Unlike the first constructor, the creation time is stamped here instead of passed
			// in.
			this.creatTime = System.currentTimeMillis();
	}


	public ChatLocationInfo(String json) {
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jo = new JSONObject(json);
				if (jo != null) {
					if (!jo.isNull("co")) {
						JSONObject co = jo.getJSONObject("co");
						if (co != null) {
							// Both coordinates must be present; with only one, neither changes and
							// both stay -1.
							if (!co.isNull("longitude")
									&& !co.isNull("latitude")) {
								this.longitude = co.getDouble("longitude");
								this.latitude = co.getDouble("latitude");
							}
							if (!co.isNull("geosymbol")) {
								this.locationTitle = co.getString("geosymbol");
							}
							if (!co.isNull("geolocations")) {
								this.locationDesc = co
										.getString("geolocations");
							}
							// Fills in only a null title; an empty "geosymbol" string from JSON
							// stays empty.
							if(locationTitle==null){
								locationTitle=this.locationDesc;
							}
							if (!co.isNull("th")) {
								// "th" is turned into a full URL against the web service base, and
								// the writers put that full URL back under "th".
								this.imageUrl =ICTURLUtils.GenerateURL(co
										.getString("th"),LibApplication.ELGG_webService);
							}
						}
					}
					// Runs after the nested block, so top-level "geosymbol" "B" overrides nested
					// "A".
					if (!jo.isNull("longitude") && !jo.isNull("latitude")) {
						this.longitude = jo.getDouble("longitude");
						this.latitude = jo.getDouble("latitude");
					}
					if (!jo.isNull("geosymbol")) {
						this.locationTitle = jo.getString("geosymbol");
					}
					if (!jo.isNull("geolocations")) {
						this.locationDesc = jo.getString("geolocations");
					}
					if(locationTitle==null){
						locationTitle=this.locationDesc;
					}
					if (!jo.isNull("th")) {
						this.imageUrl = ICTURLUtils.GenerateURL(jo
								.getString("th"),LibApplication.ELGG_webService);
					}
				}
			} catch (JSONException e) {
				// Fields read before the failing key keep their parsed values; the rest keep their
				// defaults.
				e.printStackTrace();
			}
		}
		// Set on every path, including empty or unparsable JSON.
		this.creatTime = System.currentTimeMillis();
	}
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getLocationDesc() {
		return locationDesc;
	}

	public void setLocationDesc(String locationDesc) {
		this.locationDesc = locationDesc;
	}

	public long getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	

	public String getLocationTitle() {
		return locationTitle;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}


	/**
	 * The title is not carried over to the converted object.
	 */
	public ICTLocationInfo toICTLocationInfo() {
		return new ICTLocationInfo(this.longitude, this.latitude,
				this.locationDesc, this.creatTime, this.imageUrl);
	}

	public String toJSONString() {
		// Stays null if building the JSON fails.
		String res = null;
		try {
			JSONObject jo = new JSONObject();
			jo.put("longitude", getLongitude());
			jo.put("latitude", getLatitude());
			jo.put("geosymbol", getLocationTitle());
			jo.put("geolocations", getLocationDesc());
			jo.put("th", getImageUrl());
			res = jo.toString();
			LogUtils.e("JSON数据：" + res);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	public JSONObject toJSON() {
		
		JSONObject  object;
		try {
			object = new JSONObject();
			object.put("longitude", getLongitude());
			object.put("latitude", getLatitude());
			object.put("geosymbol", getLocationTitle());
			object.put("geolocations", getLocationDesc());
			object.put("th", getImageUrl());
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns an empty object instead of null, discarding any keys already added.
			object = new JSONObject();
		}
		return object;
	}

}
