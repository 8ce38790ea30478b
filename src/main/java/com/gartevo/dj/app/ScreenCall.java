/*
 * Hosts the screen for a Linphone call and picks its fragment from the intent and the core's
 * state: an outgoing-init fragment when the intent asks for one, otherwise an incoming, video or
 * audio fragment for the current call. createFragment fills the call, remote party, number, type
 * and latest call log fields, which the fragments read back through the PhoneUtils.Callbacks
 * getters. A core listener registered in onCreate swaps between video and audio fragments when the
 * remote side changes video, and onDestroy removes it. onNewIntent replaces an outgoing-init
 * fragment with the one chosen for the new intent.
 */
package com.gartevo.dj.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.gartevo.dj.R;
import com.gartevo.dj.core.FloatService;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.SingleFragmentActivity;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.LogUtils;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

public class ScreenCall extends SingleFragmentActivity implements PhoneUtils.Callbacks {

	private static final String TAG = ScreenCall.class.getCanonicalName();
	public static boolean isOnBackPress = true;
	private LinphoneCall call;
	private Contacts mRemoteParty = new Contacts();
	private String mRemotePartyNum;
	private int mRemotePartyType;
	private CallLog latestCallLog;
	/**
	 * Volatile because the runnable posted in onNewIntent reads it; once set, that runnable skips
	 * removing the old fragment.
	 */
	private volatile boolean isDestroy = false;
	private LinphoneCoreListenerBase mListener;

	@Override
	protected Fragment createFragment() {
		try {
			// FloatService starts only when the Linphone service reports no call, the app flag
			// still marks a call and no meeting is active; the flag is set to true first, so later
			// calls skip the start.
			if (LinphoneService.instance().isPhoneCallIdle()) {
				if (!MyApp.isPhoneCallIdle && MyApp.globalmeet == null) {
					// 启动 悬浮 窗体
					Intent intent = new Intent(ScreenCall.this, FloatService.class);
					MyApp.isPhoneCallIdle = true;
					this.startService(intent);
				}
			}
		} catch (LinphoneCoreException e) {
			e.printStackTrace();
		}
		Fragment fragment = null;

		Intent intent = getIntent();
		boolean isOutgoingInit = intent.getBooleanExtra("isOutgoingInit", false);
		// Returns at once without touching the Linphone core; a missing "contacts" extra leaves
		// mRemoteParty null and mRemotePartyNum unset.
		if (isOutgoingInit) {
			mRemoteParty = (Contacts) intent.getSerializableExtra("contacts");
			if (mRemoteParty != null) {
				mRemotePartyNum = mRemoteParty.getCentrexShortNum();
			}
			fragment = FragmentOutgoingCallInit.newInstance(ScreenCall.this);
			return fragment;
		}

		// With no core or no calls, none of the branches below run and the method returns null.
		if ((LinphoneManager.getLcIfManagerNotDestroyedOrNull() != null) && (LinphoneManager.getLc().getCallsNb() > 0)) {
			call = LinphoneManager.getLc().getCurrentCall();
			// 获取call的远程类型

			mRemotePartyType = PhoneUtils.getRemotePartyByCall(mRemoteParty, call);
			LogUtils.i(TAG, "type " + mRemotePartyType);
			String displayName = null;
			if(call != null && call.getRemoteAddress() != null){
				displayName = call.getRemoteAddress().getDisplayName();
			}
			
			// A non-empty display name from the remote address takes priority over the number read
			// from the call.
			if(!TextUtils.isEmpty(displayName)){
				mRemotePartyNum = displayName;
			}else{
				mRemotePartyNum = PhoneUtils.getRemoteNumberByCall(call);
			}

			// A call log is created only in OutgoingInit or IncomingReceived state with a
			// logged-in user; any other case leaves latestCallLog null.
			if (call != null && call.getState() == State.OutgoingInit && LibApplication.userInfo != null) {
				// 呼出电话时记录最新的通话
				String caller = PhoneUtils.getAlertInfoHeader(call);
				latestCallLog = new CallLog(LibApplication.userInfo.getUid(), caller);
				latestCallLog.setRemoteType(mRemotePartyType);
			}

			// 来电提醒
			if (call != null && call.getState() == State.IncomingReceived) {

				if (LibApplication.userInfo != null) {
					// 接收到来电时记录最新的通话
					String caller = PhoneUtils.getAlertInfoHeader(call);
					latestCallLog = new CallLog(LibApplication.userInfo.getUid(), caller);
					latestCallLog.setRemoteType(mRemotePartyType);
				}

				fragment = FragmentIncomingCall.newInstance();
				((FragmentIncomingCall) fragment).setActivity(this);
			} else {// 正在通话
				LinphoneCallParams remote=null;
				if(call!=null){
				 remote=call.getRemoteParams();
				}
				// The video fragment needs video enabled in the remote params and low bandwidth
				// off; a null call or null params falls through to audio.
				if (call != null && remote != null && remote.getVideoEnabled()
						&& !call.getRemoteParams().isLowBandwidthEnabled()) {
					fragment = FragmentInCallVideo.newInstance();
				} else {
					fragment = FragmentInCallAudio.newInstance(ScreenCall.this);
					((FragmentInCallAudio) fragment).setActivity(this);
				}
			}

		}
		return fragment;
	}

	@Override
	protected void onCreate(Bundle arg0) {

		// 在锁屏上显示、点亮屏幕、不让手机进入睡眠
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		super.onCreate(arg0);

		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			// Kept in mListener so onDestroy removes this same instance from the core.
			lc.addListener(mListener = new LinphoneCoreListenerBase() {
				@Override
				public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {
					super.callStatsUpdated(lc, call, stats);
				}

				@Override
				public void callState(LinphoneCore lc, LinphoneCall call, State state, String message) {
					// Only video flips are handled: local off and remote on switches to video,
					// local on and remote off switches to audio, and remote low bandwidth blocks
					// both.
					if (state == State.CallUpdatedByRemote) {
						// Switch between video and audio when the correspondent changes video
						boolean localVideo = call.getCurrentParamsCopy().getVideoEnabled();
						boolean remoteVideo = call.getRemoteParams().getVideoEnabled();
						if (!localVideo && remoteVideo && !call.getRemoteParams().isLowBandwidthEnabled()) {
							changeFragment(FragmentInCallVideo.newInstance(), null);
						} else if (localVideo && !remoteVideo && !call.getRemoteParams().isLowBandwidthEnabled()) {
							changeFragment(FragmentInCallAudio.newInstance(ScreenCall.this), null);
						}
					}
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes createFragment read the new intent's extras.
		setIntent(intent);

		final FragmentManager fm = getSupportFragmentManager();
		final Fragment outGoingFragment = fm.findFragmentById(R.id.fragmentContainer);

		// Only an outgoing-init screen is replaced. The new fragment is added over it first, and
		// the old one is removed in a later main-thread message, which is skipped if the activity
		// was destroyed in between.
		if (outGoingFragment instanceof FragmentOutgoingCallInit) {
			Fragment fragment = createFragment();
			if (fragment != null) {
				fm.beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
			}

			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (fm != null) {
						FragmentTransaction ft = fm.beginTransaction();

						if (!isDestroy) {
							if (null != outGoingFragment) {
								ft.remove(outGoingFragment);
								ft.commitAllowingStateLoss();
							}
						}
					}
				}
			});
		}
	}

	@Override
	public LinphoneCall getCall() {
		return call;
	}

	@Override
	public Contacts getRemoteParty() {
		return mRemoteParty;
	}

	@Override
	public String getRemotePartyNum() {
		return mRemotePartyNum;
	}

	@Override
	public int getRemotePartyType() {
		return mRemotePartyType;
	}

	@Override
	public CallLog getLatestCallLog() {
		return latestCallLog;
	}

	@Override
	protected void onDestroy() {

		Log.i(TAG, "call activity destroy");
		// isDestroy is set here so a removal runnable still queued from onNewIntent does nothing.
		MyApp.isCallExternal = false;
		isDestroy = true;
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null && mListener != null) {
			lc.removeListener(mListener);
		}
		mListener = null;
		super.onDestroy();
	}

}
