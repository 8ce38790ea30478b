// Stand-in for liblinphone's org.linphone.core.LinphoneCallParams: media choices of a call and the
// custom SIP headers carried with it.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LinphoneCallParams {
	private boolean videoEnabled;
	private boolean lowBandwidth;
	private int audioBandwidth;
	private final Map<String, String> headers = new HashMap<String, String>();

	LinphoneCallParams() {
	}

	LinphoneCallParams copy() {
		LinphoneCallParams p = new LinphoneCallParams();
		p.videoEnabled = videoEnabled;
		p.lowBandwidth = lowBandwidth;
		p.audioBandwidth = audioBandwidth;
		p.headers.putAll(headers);
		return p;
	}

	public boolean getVideoEnabled() {
		return videoEnabled;
	}

	public void setVideoEnabled(boolean b) {
		videoEnabled = b;
	}

	public void enableLowBandwidth(boolean enable) {
		lowBandwidth = enable;
	}

	public boolean isLowBandwidthEnabled() {
		return lowBandwidth;
	}

	public void setAudioBandwidth(int value) {
		audioBandwidth = value;
	}

	public int getAudioBandwidth() {
		return audioBandwidth;
	}

	public void addCustomHeader(String name, String value) {
		headers.put(name, value);
	}

	/** The header's value, or null when the message carried none. */
	public String getCustomHeader(String name) {
		return headers.get(name);
	}
}
