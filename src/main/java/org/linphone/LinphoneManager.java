package org.linphone;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.mediastream.Log;

/**
 * Owns the SIP core for the app's lifetime. LinphoneService creates it at start and destroys it
 * when the service ends.
 */
public class LinphoneManager {

	private static LinphoneManager instance;
	private final Context mContext;
	private final AudioManager mAudioManager;
	private LinphoneCore mLc;
	private LinphonePreferences.AccountBuilder mBuilder;

	private LinphoneManager(Context context) {
		mContext = context.getApplicationContext();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized LinphoneManager createAndStart(Context context) throws LinphoneCoreException {
		if (instance == null) {
			LinphoneManager manager = new LinphoneManager(context);
			manager.mLc = LinphoneCoreFactory.instance().createLinphoneCore(null, context);
			instance = manager;
			manager.updateNetworkReachability();
		}
		return instance;
	}

	public static synchronized void destroy() {
		if (instance != null) {
			instance.mLc.destroy();
			instance = null;
		}
	}

	public static synchronized LinphoneManager getInstance() {
		return instance;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	public static synchronized LinphoneCore getLc() {
		return instance == null ? null : instance.mLc;
	}

	public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
		return getLc();
	}

	/** Answers a ringing call, if there is one. */
	public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
		if (mLc.isInComingInvitePending()) {
			mLc.acceptCall(mLc.getCurrentCall());
			return true;
		}
		return false;
	}

	public void newOutgoingCall(String to, String displayName, boolean videoEnabled) throws LinphoneCoreException {
		LinphoneAddress address = mLc.interpretUrl(to);
		if (displayName != null) {
			address.setDisplayName(displayName);
		}
		LinphoneCallParams params = mLc.createDefaultCallParameters();
		params.setVideoEnabled(videoEnabled);
		mLc.inviteAddressWithParams(address, params);
	}

	public boolean acceptCallWithParams(LinphoneCall call, LinphoneCallParams params) {
		try {
			mLc.acceptCallWithParams(call, params);
			return true;
		} catch (LinphoneCoreException e) {
			Log.e("Accept call failed ", e);
			return false;
		}
	}

	public void routeAudioToSpeaker() {
		routeAudio(true);
	}

	public void routeAudioToReceiver() {
		routeAudio(false);
	}

	private void routeAudio(boolean speaker) {
		if (mAudioManager != null) {
			mAudioManager.setSpeakerphoneOn(speaker);
		}
		mLc.enableSpeaker(speaker);
	}

	/** The account of the logged-in user (null after log-out); registered again by refreshRegist. */
	public void setBuilder(LinphonePreferences.AccountBuilder builder) {
		mBuilder = builder;
	}

	public void updateNetworkReachability() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		mLc.setNetworkReachable(info != null && info.isConnected());
	}

	/** Registers the account again, adding it back first if it was removed. */
	public void refreshRegist() throws LinphoneCoreException {
		if (mBuilder == null) {
			return;
		}
		if (mLc.getDefaultProxyConfig() == null) {
			mBuilder.saveNewAccount();
		} else {
			mLc.refreshRegisters();
		}
	}
}
