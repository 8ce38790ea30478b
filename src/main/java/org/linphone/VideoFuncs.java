/*
 * Static helpers that set up video on the shared LinphoneCore and add or drop video in a live
 * call. Setup fixes the video port range and policy and turns off the VP8 codec, and a separate
 * call gives every video codec the same bitrate. Adding video turns the camera on and leaves the
 * re-invite to CallManager. Dropping video updates the call directly.
 */
package org.linphone;

import android.text.TextUtils;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;

public class VideoFuncs {

	private static final int mixAudioPort = 12000;
	private static final int maxAudioPort = 30000;

	public static void setVideoParams() {
		LinphoneCore mLc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		mLc.setVideoPortRange(mixAudioPort, maxAudioPort);
		mLc.setVideoPolicy(false, true);
		// VP8 is turned off for video calls
		for (PayloadType pt : mLc.getVideoCodecs()) {
			if (TextUtils.equals(pt.getMime(), "VP8")) {
				try {
					mLc.enablePayloadType(pt, false);
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void setVideoBitrate(int bitrate) {

		LinphoneCore mLc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		for (PayloadType pt : mLc.getVideoCodecs()) {
			mLc.setPayloadTypeBitrate(pt, bitrate);
		}

	}

	public static boolean addVideo(LinphoneCall call) {
		// A null call skips the camera step but is still passed on to reinviteWithVideo.
		if (call != null)
			call.enableCamera(true);
		return reinviteWithVideo(call);
	}

	public static boolean reinviteWithVideo(LinphoneCall call) {

		return CallManager.getInstance().reinviteWithVideo(call);
	}

	public static boolean cancelVideo(LinphoneCall call) {
		LinphoneCore lc = LinphoneManager.getLc();
		boolean result = false;
		if (call == null) {
			Log.e("Trying to reinviteWithVideo while not in call: doing nothing");

		} else {
			LinphoneCallParams params = call.getCurrentParamsCopy();
			if (params.getVideoEnabled()) {
				params.setVideoEnabled(false);
				params.setAudioBandwidth(40);
				int res = lc.updateCall(call, params);
				// Only a zero status from updateCall counts as success, and a call that already
				// has no video also returns false.
				if (res == 0) {
					result = true;
				}
			}
		}
		return result;
	}

}
