/*
 * Reads the active network from ConnectivityManager to tell whether any connection is up or
 * whether it is Wi-Fi. getNetWorkType packs the connection state and numeric codes into a Bundle
 * under the public key constants. Each method queries the service afresh and keeps no state
 * between calls.
 */
package com.galrazo.library.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * Use to obtain the information of the Internet connecting.
 *
 */
public class CheckNetWork 
{
	/**
	 * Bundle keys written by getNetWorkType; readers must use these same strings to get the values
	 * back.
	 */
	public static final String OPERATOR_TYPE = "operatorType";
	public static final String NET_TYPE = "netType";
	public static final String SUB_TYPE = "subType";
	public static final String ISCONNECTED = "isConnected";

	public static boolean isNetWorkAvailable(Context context)
	{
    	// Get the CONNECTIVITY_SERVICE.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)(
			context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected() &&
				networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
	}
	
	public static Bundle getNetWorkType(Context context)
	{
		Bundle bundle = new Bundle();
		int netType = -1;// 0 : Wifi, 1 or 2 : mobile, -1：default, error
		int operatorType = -1;// -1：default, error
		int subType = -1;
		boolean isConnected = false;
		// Get the CONNECTIVITY_SERVICE.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only the connected branch writes netType, subType and operatorType. A disconnected
		// result holds just isConnected=false, so getInt on the other keys returns the Bundle
		// default of 0, not -1.
		isConnected = info != null && info.isConnected();
		if (isConnected)
		{
			int type = info.getType();
			subType = info.getSubtype();
			if (type == ConnectivityManager.TYPE_WIFI)
			{
				// Wi-Fi sets netType 0 but leaves operatorType at -1, while subType still holds
				// whatever subtype the NetworkInfo reported.
				netType = 0;
			}
			else if (type == ConnectivityManager.TYPE_MOBILE)
			{
				// The mobile subtype picks both codes. For example, EDGE gives netType 2 and
				// operatorType 1, while EVDO_0 sets only netType 2 and leaves operatorType at -1.
				// Subtypes not listed keep -1 for both.
				switch (subType)
				{
				case TelephonyManager.NETWORK_TYPE_GPRS:
					netType = 1;
					operatorType = 2;
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					netType = 2;
					operatorType = 1;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					netType = 2;
					operatorType = 2;
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netType = 1;
					operatorType = 0;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					netType = 2;
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					netType = 2;
					operatorType = 0;
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					netType = 1;
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					netType = 2;
					operatorType = 2;
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					netType = 2;
					break;
				default:
					break;
				}
			}
			bundle.putInt(NET_TYPE, netType);
			bundle.putInt(SUB_TYPE, subType);
			bundle.putInt(OPERATOR_TYPE, operatorType);
		}
		bundle.putBoolean(ISCONNECTED, isConnected);
		return bundle;
	}
}
