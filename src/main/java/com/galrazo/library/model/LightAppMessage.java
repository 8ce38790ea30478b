package com.galrazo.library.model;

/**
 * A light-app notice: app id, title, url to open, receiver, ts (ms) and message type.
 */
public class LightAppMessage {
	private int light_app_id;
	private String title;
	private String url;
	private String receiver;
	private long ts;
	private int type;

	public LightAppMessage(int light_app_id, String title, String url, String receiver, long ts, int type) {
		this.light_app_id = light_app_id;
		this.title = title;
		this.url = url;
		this.receiver = receiver;
		this.ts = ts;
		this.type = type;
	}

	public int getLight_app_id() {
		return light_app_id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public long getTs() {
		return ts;
	}
}
