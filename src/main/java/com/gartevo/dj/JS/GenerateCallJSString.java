/*
 * Builds the JSON text of a call-status request: a "request" object holding an id, the name
 * "CallStatusChange", the callback "OnCallStatusChangeCb" and a "params" object with the call
 * fields, then logs and returns it.
 */
package com.gartevo.dj.JS;

import com.galrazo.library.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GenerateCallJSString {
	public static String CallStatusChange(String callID, String callType,
			String callStatus, long callTimeInterval, boolean muteMode,
			boolean speakerMode) {
		// Stays null if building throws, so callers must handle a null result.
		String str = null;
		try {
			JSONObject js = new JSONObject();
			JSONObject jegeneral = new JSONObject();
			JSONObject jeparam = new JSONObject();
			jegeneral.put("id", System.currentTimeMillis() + "");
			jegeneral.put("name", "CallStatusChange");
			jegeneral.put("callback", "OnCallStatusChangeCb");
			jeparam.put("callID", callID);
			jeparam.put("callType", callType);
			jeparam.put("callStatus", callStatus);
			jeparam.put("callTimeInterval", callTimeInterval);
			// Booleans travel as numbers, e.g. muteMode true becomes "muteMode":1 and false
			// becomes 0.
			jeparam.put("muteMode", muteMode ? 1 : 0);
			jeparam.put("speakerMode", speakerMode ? 1 : 0);
			jegeneral.put("params", jeparam);
			js.put("request", jegeneral);
			str = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		LogUtils.e("CallStatusChange：" + str);
		return str;
	}
}
