/*
 * Holds one account's SIP registration data (number, server, port, password, cornet, key and key
 * port) as a Serializable bean, and offers static helpers that parse and build
 * "sip:number@server:port" strings. The builders without server arguments read the server and port
 * from the SipInfo stored in LibApplication.userInfo, so they return null until that session
 * object and its SipInfo are set. analysisSipUri reverses those builders and fills only sipUri,
 * number, serverUrl and port.
 */
package com.galrazo.library.model;

import android.text.TextUtils;
import android.util.Log;

import com.galrazo.library.LibApplication;

import java.io.Serializable;

/**
 * sip信息模型
 * 
 */
public class SipInfo implements Serializable{
	/**
	 * Fixed so instances serialized earlier still deserialize after compatible field changes;
	 * changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String sipUri;
	private String sipUriAll;
	private String number;
	/** 群组会议前缀 */
	private String prefix;
	/**
	 * Lowercase scheme prefix; analysisSipUri matches it case-sensitively, while checkIsSipUri
	 * lowercases its input first, so "SIP:x@h:1" passes the check but does not parse.
	 */
	public static final String SIP_HEAD = "sip:";
	private String serverUrl;
	private String port;
	private String password;
	/** 短号 **/
	private String cornet;
	/** 密钥 **/
	private String skey;
	/** 密钥端口号 **/
	private String sport;

	public SipInfo() {
	}

	/**
	 * Leaves skey, sport, cornet and prefix null; analysisSipUri uses this form with null
	 * sipUriAll and password.
	 */
	public SipInfo(String sipUriAll, String sipUri, String number, String password, String serverUrl, String port) {
		super();
		setSipUriAll(sipUriAll);
		this.sipUri = sipUri;
		this.number = number;
		this.password = password;
		this.serverUrl = serverUrl;
		this.port = port;
	}

	public SipInfo(String sipUriAll, String sipUri, String number, String password, String serverUrl, String port,
			String skey, String sport) {
		super();
		setSipUriAll(sipUriAll);
		this.sipUri = sipUri;
		this.number = number;
		this.password = password;
		this.serverUrl = serverUrl;
		this.port = port;
		this.skey = skey;
		this.sport = sport;
	}

	public String getSipUri() {
		return sipUri;
	}

	public void setSipUri(String sipUri) {
		this.sipUri = sipUri;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}
	
	

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCornet() {
		return cornet;
	}

	public void setCornet(String cornet) {
		this.cornet = cornet;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}




	/**
	 * 解析sip地址
	 * 
	 * @param sipUri
	 * @return
	 */
	public static SipInfo analysisSipUri(String sipUri) {
		SipInfo sipInfo = null;
		// Returns null unless the input starts with lowercase "sip:", has a non-empty part before
		// "@", and contains a ":" after the "@".
		if (sipUri != null && sipUri.startsWith(SIP_HEAD) && sipUri.contains("@")) {
			// Strips the "sip:" head, and the index below is measured in this remainder. Example:
			// "sip:1001@host:5060" gives "1001@host:5060", with "@" at 4 and the last ":" at 9, so
			// number "1001", serverUrl "host", port "5060".
			String shortsipNumber = sipUri.substring(SIP_HEAD.length(), sipUri.length());
			Log.w("shortsipNumber", shortsipNumber +"|");
			String number = "";
			String serverUrl ="";
			String port = ""; 
			int index = shortsipNumber.indexOf("@");
			if(index>0){//简短的SIP号
				number = shortsipNumber.substring(0, index);
				Log.w("number", number + "|");
				// Uses the last ":", so a host part containing colons keeps all but the final one,
				// and a trailing ":" yields an empty port.
				if(shortsipNumber.lastIndexOf(":")>index){//带服务器地址和端口的号码
					serverUrl = shortsipNumber.substring(shortsipNumber.indexOf("@")+1, shortsipNumber.lastIndexOf(":"));
					port = shortsipNumber.substring(shortsipNumber.lastIndexOf(":")+1, shortsipNumber.length());
					sipInfo = new SipInfo(null, sipUri, number, null, serverUrl, port);
				}
			}
		}
		return sipInfo;
	}

	/**
	 * 获得sip号码
	 * 
	 * @param userId
	 * @return
	 */
	public static String constructSipUri(String userId) {
		String sipUri = null;
		// Returns null for a null or empty userId or when no session SipInfo exists; otherwise
		// userId "1002" with session server "host" and port "5060" gives "sip:1002@host:5060".
		if (userId != null && !TextUtils.isEmpty(userId) && LibApplication.userInfo != null && LibApplication.userInfo.getSipInfo() != null) {
			SipInfo sipInfo = LibApplication.userInfo.getSipInfo();
			sipUri = SIP_HEAD + userId + "@" + sipInfo.getServerUrl() + ":" + sipInfo.getPort();
		}
		return sipUri;
	}
	
	/**
	 * 获得sip号码
	 * 
	 * @param userId
	 * @return
	 */
	public static String constructSipUri(String userId,String serverUrl,String port) {
		String sipUri = null;
		// Unlike the session overload, the server and port come from the caller and only null is
		// rejected for them, so empty strings pass through into the result.
		if (userId != null && !TextUtils.isEmpty(userId)&&serverUrl!=null&&port!=null) {
			sipUri = SIP_HEAD + userId + "@" + serverUrl + ":" + port;
		}
		return sipUri;
	}

	public static boolean checkIsSipUri(String sipUri) {
		boolean isSipUri = false;
		// Only the scheme is checked, case-insensitively; no "@" or port is required.
		if (sipUri != null && !TextUtils.isEmpty(sipUri) && sipUri.toLowerCase().startsWith("sip:")) {
			isSipUri = true;
		}
		return isSipUri;
	}

	public void setSipUriAll(String sipUriAll) {
		this.sipUriAll = sipUriAll;
	}

	public String getSipUriAll() {
		return sipUriAll;
	}

	/** 群组前缀 meet: **/
	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefixMeet) {
		this.prefix = prefixMeet;
	}

	/**
	 * 获取群组会议sip号码
	 * 
	 * @param number
	 * @return
	 */
	public static String constructSipUriByMeet(String number) {
		String sipUri = null;
		if (number != null && !TextUtils.isEmpty(number)) {
			// Drops everything up to and including the first ":", so a prefixed number such as
			// "meet:8001" becomes "8001"; a number without ":" is used unchanged.
			int start = number.indexOf(":");
			if (start >= 0) {
				number = number.substring(start + 1);
			}
			// Returns null when no session SipInfo is set, even after the prefix was stripped;
			// otherwise "meet:8001" with server "host" and port "5060" yields
			// "sip:8001@host:5060".
			if (LibApplication.userInfo != null && LibApplication.userInfo.getSipInfo() != null) {
				SipInfo sipInfo = LibApplication.userInfo.getSipInfo();
				sipUri = SIP_HEAD + number + "@" + sipInfo.getServerUrl() + ":" + sipInfo.getPort();
			}
		}
		return sipUri;
	}

}
