package com.galrazo.library.model;

/**
 * A value a light app stored through the JS bridge (table lightappcache).
 */
public class LightAppCache {
	private int id;
	private String loginUid;
	private String appID;
	private long timeStamp;
	private String type;
	private String cacheKey;
	private String data;

	public LightAppCache(int id, String loginUid, String appID, long timeStamp, String type, String cacheKey,
			String data) {
		this.id = id;
		this.loginUid = loginUid;
		this.appID = appID;
		this.timeStamp = timeStamp;
		this.type = type;
		this.cacheKey = cacheKey;
		this.data = data;
	}

	/** A new entry, stamped now. */
	public LightAppCache(String loginUid, String appID, String type, String cacheKey, String data) {
		this(0, loginUid, appID, System.currentTimeMillis(), type, cacheKey, data);
	}

	public String getLoginUid() {
		return loginUid;
	}

	public String getAppID() {
		return appID;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public String getType() {
		return type;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public String getData() {
		return data;
	}
}
