// Stand-in for liblinphone's org.linphone.core.PayloadType (a codec the engine offers).
package org.linphone.core;

public class PayloadType {
	private final String mime;
	private final int rate;
	boolean enabled = true;
	int bitrate;

	PayloadType(String mime, int rate, int bitrate) {
		this.mime = mime;
		this.rate = rate;
		this.bitrate = bitrate;
	}

	public String getMime() {
		return mime;
	}

	public int getRate() {
		return rate;
	}

	@Override
	public String toString() {
		return mime + "/" + rate;
	}
}
