package org.linphone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.linphone.core.LinphoneCall;

public class LinphoneUtils {

	/** "sip:8001@host:5060" gives "8001". */
	public static String getUsernameFromAddress(String address) {
		if (address == null) {
			return null;
		}
		if (address.contains("sip:")) {
			address = address.replace("sip:", "");
		}
		if (address.contains("@")) {
			address = address.split("@")[0];
		}
		return address;
	}

	public static boolean isCallEstablished(LinphoneCall call) {
		if (call == null) {
			return false;
		}
		LinphoneCall.State state = call.getState();
		return state == LinphoneCall.State.Connected || state == LinphoneCall.State.StreamsRunning
				|| state == LinphoneCall.State.CallUpdatedByRemote;
	}

	/** Wi-Fi and 3G or better; 2G (GPRS, EDGE, CDMA 1x, iDEN) is low bandwidth. */
	public static boolean isHightBandwidthConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		default:
			return true;
		}
	}
}
