package org.linphone;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCall.State;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Runs the SIP core: creates LinphoneManager at start, opens the in-call screen when a call comes
 * in or goes out (a meeting's call is answered instead), and has each call logged when it ends.
 */
public abstract class LinphoneService extends Service {

	private static final int NOTIF_ID = 1;
	private static final String NOTIF_CHANNEL = "service";
	private static LinphoneService instance;

	private Class<? extends Activity> mainActivity;
	protected Class<? extends Activity> incallActivity;
	protected CallLogListener mCallLogListener;

	/** Ends the GSM call, as the hidden ITelephony did on old Android. */
	public interface ITelephony {
		boolean endCall() throws RemoteException;
	}

	/** Watches one call: saves its log when it ends and removes the float window when it is released. */
	protected abstract class CallLogListener extends LinphoneCoreListenerBase {
		private final LinphoneCall call;

		public CallLogListener(LinphoneCall call) {
			this.call = call;
		}

		@Override
		public void callState(LinphoneCore lc, LinphoneCall c, State state, String message) {
			if (call != null && c != call) {
				return;
			}
			if (state == State.CallEnd || state == State.Error) {
				saveCallLog(c);
			} else if (state == State.CallReleased) {
				lc.removeListener(this);
				removePhoneFloatService();
			}
		}

		protected abstract void removePhoneFloatService();

		protected abstract void saveCallLog(LinphoneCall currentCall);
	}

	private final LinphoneCoreListenerBase mListener = new LinphoneCoreListenerBase() {
		@Override
		public void callState(LinphoneCore lc, LinphoneCall call, State state, String message) {
			if (state != State.IncomingReceived && state != State.OutgoingInit) {
				return;
			}
			setCallLogListener();
			lc.addListener(mCallLogListener);
			if (state == State.IncomingReceived && checkIsMeetingCall(call)) {
				handleMeetingCall(call);
			} else if (incallActivity != null) {
				startActivity(new Intent(LinphoneService.this, incallActivity)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
			}
		}
	};

	public static boolean isReady() {
		return instance != null && LinphoneManager.isInstanciated();
	}

	public static LinphoneService instance() throws LinphoneCoreException {
		if (isReady()) {
			return instance;
		}
		throw new LinphoneCoreException("LinphoneService not instantiated yet");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			LinphoneManager.createAndStart(this).getLc().addListener(mListener);
		} catch (LinphoneCoreException e) {
			throw new RuntimeException(e);
		}
		instance = this;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.destroy();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIF_ID);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	protected void setMainActivity(Class<? extends Activity> activity) {
		mainActivity = activity;
	}

	protected void setInCallActivity(Class<? extends Activity> activity) {
		incallActivity = activity;
	}

	/** Sets mCallLogListener for the call that has just started. */
	protected abstract void setCallLogListener();

	protected abstract boolean checkIsMeetingCall(LinphoneCall call);

	protected abstract void handleMeetingCall(LinphoneCall call);

	/** True when no GSM call is ringing or going on. */
	public boolean isPhoneCallIdle() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
	}

	/** The app's ongoing notification: icon level {@code level}, text {@code textId}. */
	public void sendNotification(int level, int textId) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence title = getApplicationInfo().loadLabel(getPackageManager());
		nm.createNotificationChannel(new NotificationChannel(NOTIF_CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
		Notification.Builder builder = new Notification.Builder(this, NOTIF_CHANNEL)
				.setSmallIcon(getApplicationInfo().icon, level).setContentTitle(title)
				.setContentText(getString(textId)).setOngoing(true);
		if (mainActivity != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, mainActivity),
					PendingIntent.FLAG_IMMUTABLE));
		}
		nm.notify(NOTIF_ID, builder.build());
	}

	/** @param telephonyManager the GSM line (kept for the old signature; the system's TelecomManager ends the call) */
	protected ITelephony getITelephony(TelephonyManager telephonyManager) {
		final TelecomManager tm = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
		return new ITelephony() {
			@Override
			public boolean endCall() {
				return tm != null && tm.endCall();
			}
		};
	}
}
