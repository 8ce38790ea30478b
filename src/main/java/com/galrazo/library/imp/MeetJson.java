/*
 * Builds the JSON text that conference web-service calls carry as string parameters, using
 * org.json. Each builder fills a fresh JSONObject and serializes it with toString; on a
 * JSONException it prints the stack trace and returns an empty string instead of throwing. Callers
 * reach the stateless shared instance through getInstance. string2Unicode is separate: it turns
 * every character into a backslash-u escape.
 */
package com.galrazo.library.imp;

import com.galrazo.library.interfaces.IMeetJson;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetJson implements IMeetJson {
	private static MeetJson meetJson = null;

	/**
	 * 获取单例实例
	 * 
	 * @return
	 */
	public static MeetJson getInstance() {
		if (meetJson == null) {
			meetJson = new MeetJson();
		}
		return meetJson;
	}

	/**
	 * 创建一个部分 会议成员列表的json
	 * 
	 * @param confName
	 * @param members
	 * @return
	 */
	@Override
	public String createMembersListJsonByMeetMemberModel(String confName,
			ArrayList<MeetMemberModel> members) {
		// Stays empty only when a put fails; a null members list is not caught and throws
		// NullPointerException at members.size().
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
			object.put("confName", confName);
			JSONArray jsonarray = new JSONArray();

			for (int i = 0; i < members.size(); i++) {
				MeetMemberModel meetmember = members.get(i);
				JSONObject jsonObj = new JSONObject();
				// For one member the result has the shape {"confName":...,
				// "members":[{"userNum":..., "isMute":..., "isSlient":..., "memo":""}]}; an empty
				// list gives "members":[].
				jsonObj.put("userNum", meetmember.getNumber());
				jsonObj.put("isMute", meetmember.getIs_mute());
				jsonObj.put("isSlient", meetmember.getIs_slient());
				jsonObj.put("memo", "");
				jsonarray.put(jsonObj);
			}
			object.put("members", jsonarray);
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	/**
	 * 创建一个部分 会议成员列表的json
	 * 
	 * @param confName
	 * @param uidArr
	 * @return
	 */
	@Override
	public String createMembersListJsonByuidArr(String confName, String[] uidArr) {
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
			object.put("confName", confName);
			JSONArray jsonarray = new JSONArray();
			// Every uid gets the string flag "0" for isMute and isSlient, so uidArr
			// {"8001","8002"} yields two member objects differing only in userNum.
			for (int i = 0; i < uidArr.length; i++) {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("userNum", uidArr[i]);
				jsonObj.put("isMute", "0");
				jsonObj.put("isSlient", "0");
				jsonObj.put("memo", "");
				jsonarray.put(jsonObj);
			}
			object.put("members", jsonarray);
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	/**
	 * Builds one member object without confName, with isMute "true" and isSlient "false" as
	 * strings, unlike the "0" flags of the list builders.
	 */
	@Override
	public String createUserNumJson(String number) {
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
			object.put("userNum", number);
			object.put("isMute", "true");
			object.put("isSlient", "false");
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	/**
	 * org.json's put removes the key when the value is null, so a meeting without theme or memo
	 * produces JSON lacking those keys; the getOid value goes under the key pid.
	 */
	@Override
	public String createConferJson(MeetInfoModel meet) {
		String jsonresult = "";
		JSONObject object = new JSONObject();
		String theme = meet.getTheme();
		String memo = meet.getMemo();

		try {
			object.put("confName", meet.getConfName());
			object.put("type", meet.getType());
			object.put("theme", theme);
			object.put("creator", meet.getCreator());
			object.put("moderatorPassword", meet.getModeratorPassword());
			object.put("userPassword", meet.getUserPassword());
			object.put("startTime", meet.getStartTime());
			object.put("endTime", meet.getEndTime());
			object.put("maxNum", meet.getMaxNum());
			object.put("maxSpeaker", meet.getMaxSpeaker());
			object.put("memo", memo);
			object.put("eid", meet.getEid());
			object.put("pid", meet.getOid());

			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	@Override
	public String createHismeetsearchJson(String creater) {
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
			object.put("creator", creater);
			object.put("type", "immediate");
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}

	@Override
	public String string2Unicode(String string) {

		StringBuffer unicode = new StringBuffer();

		// Works per UTF-16 char, writing its code as four lowercase hex digits: "A1" becomes
		// backslash-u0041 backslash-u0031, and a character beyond the Basic Multilingual Plane
		// yields two escapes, one per surrogate.
		for (int i = 0; i < string.length(); i++) {

			// 取出每一个字符
			char c = string.charAt(i);

			// 转换为unicode
			unicode.append("\\u" + String.format("%04x", (int) c));
		}

		return unicode.toString();
	}
}
