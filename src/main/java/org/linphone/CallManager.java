package org.linphone;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.mediastream.Log;

public class CallManager {

	private static final CallManager instance = new CallManager();

	public static CallManager getInstance() {
		return instance;
	}

	/** Asks the far end to add video to an audio call; false when there is nothing to change. */
	public boolean reinviteWithVideo(LinphoneCall call) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (call == null || lc == null) {
			Log.e("Trying to reinviteWithVideo while not in call: doing nothing");
			return false;
		}
		LinphoneCallParams params = call.getCurrentParamsCopy();
		if (params.getVideoEnabled()) {
			return false;
		}
		params.setVideoEnabled(true);
		return lc.updateCall(call, params) == 0;
	}
}
