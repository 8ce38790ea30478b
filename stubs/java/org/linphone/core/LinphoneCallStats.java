// Stand-in for liblinphone's org.linphone.core.LinphoneCallStats (media statistics of a call; the
// stand-in carries no media, so it only names the stream).
package org.linphone.core;

public class LinphoneCallStats {
	public static final int AUDIO = 0;
	public static final int VIDEO = 1;
	private final int mediaType;

	LinphoneCallStats(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getMediaType() {
		return mediaType;
	}
}
