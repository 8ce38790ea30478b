/*
 * Holds the logged-in user's session state: login name and password, auth token and expiry, ids,
 * the contact record, the SipInfo used by SipInfo's session-based URI builders, service addresses,
 * version counters, and the ring, vibrate and do-not-disturb settings. The public string constants
 * are key names for these values and for SipInfo fields. clear() wipes the login-bound values but
 * leaves the name, the three notification settings and the address book and role versions in
 * place.
 */
package com.galrazo.library.model;

public class UserInfoModel {
	private String name;
	private String passWord;
	private String authToken;
	/**
	 * Starts as "" rather than null, and clear() resets it to "" again, so getUid returns null
	 * only when null is set explicitly.
	 */
	private String uid = "";
	private String expires;
	private Contacts user;
	private String eid;
	/**
	 * SipInfo.constructSipUri and constructSipUriByMeet read this through LibApplication.userInfo;
	 * while it is null they return null.
	 */
	private SipInfo sipInfo;
	private String sipUriAll;
	/** 是否设置铃声 */
	private int isRing;
	/** 是否设置震动 */
	private int isVibrate;
	/** 是否开启免打扰 */
	private int unDistrub;
	/** guid */
	private String guid = null;
	/** eguid */
	private String eguid = null;
	/** 模块版本号 */
	private int lappVersion = 0;

	/** 群组列表版本号 */
	private int groupListVersion = 0;
	/** mqtt */
	private String mqttIp = null;
	/** 会议服务 */
	private String meetingIp = null;
	/** sip服务 */
	private String sipIp = null;
	/** 应急、离线服务 */
	private String offlineIp = null;
	/** 版本及更新 */
	private String updateIp = null;
	
	/**通讯录版本号**/
	private long bookVersion = 0;
	
	/**角色版本号**/
	private long roleVersion = 0;
	
	public UserInfoModel() {

	}

	/**
	 * Leaves every other field at its default, with uid "" and the versions 0.
	 */
	public UserInfoModel(String name, String passWord) {
		super();
		this.name = name;
		this.passWord = passWord;
	}

	/**
	 * Sets every field except isRing, isVibrate, unDistrub and sipUriAll, which keep their
	 * defaults; the int bookVersion and roleVersion are widened into the long fields.
	 */
	public UserInfoModel(String name, String passWord, String authToken, String uid, String expires, Contacts user,
			String eid, SipInfo sipInfo, String guid,String eguid, int lappVersion, int groupListVersion,
			String mqttIp, String meetingIp, String sipIp, String offlineIp, String updateIp, int bookVersion,int roleVersion) {
		super();
		this.name = name;
		this.passWord = passWord;
		this.authToken = authToken;
		this.uid = uid;
		this.expires = expires;
		this.user = user;
		this.eid = eid;
		this.sipInfo = sipInfo;
		this.guid = guid;
		this.eguid = eguid;
		this.lappVersion = lappVersion;
		this.groupListVersion = groupListVersion;
		this.mqttIp = mqttIp;
		this.meetingIp = meetingIp;
		this.sipIp = sipIp;
		this.offlineIp = offlineIp;
		this.updateIp = updateIp;
		this.bookVersion = bookVersion;
		this.roleVersion = roleVersion;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getExpires() {
		return expires;
	}

	public void setExpires(String expires) {
		this.expires = expires;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setUser(Contacts user) {
		this.user = user;
	}

	public Contacts getUser() {
		return user;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public String getEid() {
		return eid;
	}

	public void setSipInfo(SipInfo sipInfo) {
		this.sipInfo = sipInfo;
	}

	public SipInfo getSipInfo() {
		return sipInfo;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getMqttIp() {
		return mqttIp;
	}

	public void setMqttIp(String mqttIp) {
		this.mqttIp = mqttIp;
	}

	public String getMeetingIp() {
		return meetingIp;
	}

	public void setMeetingIp(String meetingIp) {
		this.meetingIp = meetingIp;
	}

	public String getSipIp() {
		return sipIp;
	}

	public void setSipIp(String sipIp) {
		this.sipIp = sipIp;
	}

	public String getOfflineIp() {
		return offlineIp;
	}

	public void setOfflineIp(String offlineIp) {
		this.offlineIp = offlineIp;
	}

	public String getUpdateIp() {
		return updateIp;
	}

	public void setUpdateIp(String updateIp) {
		this.updateIp = updateIp;
	}

	public int getIsRing() {
		return isRing;
	}

	public void setIsRing(int isRing) {
		this.isRing = isRing;
	}

	public int getIsVibrate() {
		return isVibrate;
	}

	public void setIsVibrate(int isVibrate) {
		this.isVibrate = isVibrate;
	}

	public int getUnDistrub() {
		return unDistrub;
	}

	public void setUnDistrub(int unDistrub) {
		this.unDistrub = unDistrub;
	}

	public String getEguid() {
		return eguid;
	}

	public void setEguid(String eguid) {
		this.eguid = eguid;
	}

	public int getLappVersion() {
		return lappVersion;
	}

	public void setLappVersion(int lappVersion) {
		this.lappVersion = lappVersion;
	}

	public int getGroupListVersion() {
		return groupListVersion;
	}

	public void setGroupListVersion(int groupListVersion) {
		this.groupListVersion = groupListVersion;
	}

	/**
	 * Key strings naming the session values; they are plain constants and this class does not use
	 * them itself.
	 */
	public static final String UID = "uid";
	public static final String GUID = "guid";
	public static final String EGUID = "eguid";
	public static final String AUTH_TOKEN = "authToken";
	public static final String EXPIRES = "expires";

	/** cornet */
	public static final String CORNET = "cornet";
	/** 密钥 **/
	public static final String SKEY = "skey";
	/** 密钥端口号 **/
	public static final String SPORT = "sport";
	
	/**
	 * Keys for the five service addresses, matching the field names mqttIp through updateIp.
	 */
	public static final String MQTT_IP = "mqttIp";
	public static final String MEETING_IP = "meetingIp";
	public static final String SIP_IP = "sipIp";
	public static final String OFFLINE_IP = "offlineIp";
	public static final String UPDATE_IP = "updateIp";
	/**
	 * The key text differs from the field name lappVersion.
	 */
	public static final String LAPP_VERSION = "lightApp_version";
	public static final String GROUP_LIST_VERSION = "group_list_version";

	// sip参数
	public static final String SIP_URI_ALL = "sipUriAll";
	/**
	 * Separate from PASSWORD below, so the SIP password and the login password are kept under
	 * distinct keys.
	 */
	public static final String SIPPASSWORD = "sipPassword";
	public static final String PASSWORD = "passWord";
	public static final String SERVERURL = "serverUrl";
	/**
	 * Unlike the other keys this one is all uppercase, so it must be used through the constant
	 * rather than retyped.
	 */
	public static final String PORT = "PORT";
	public static final String NUMBER = "number";
	public static final String PREFIX = "prefix";
	/**eid和通讯录的版本号**/
	public static final String EID="eid";
	public static final String LDAP_VERSION="ldapVersion";
	public static final String NAME = "name";
	
	/**
	 * Resets login-bound data to the values a new instance has (uid "", versions 0, the rest
	 * null). The name, isRing, isVibrate, unDistrub, bookVersion and roleVersion are kept, so
	 * these settings and the address book and role versions outlast the clear.
	 */
	public void clear() {
		this.passWord = null;
		this.authToken = null;
		this.uid = "";
		this.expires = null;
		this.user = null;
		this.eid = null;
		this.sipUriAll = null;
		// After this, SipInfo's session-based builders return null until a new SipInfo is set.
		this.sipInfo = null;
		this.guid = null;
		this.eguid = null;
		lappVersion = 0;
		groupListVersion = 0;
		mqttIp = null;
		meetingIp = null;
		sipIp = null;
		offlineIp = null;
		updateIp = null;

	}

	public long getBookVersion() {
		return bookVersion;
	}

	public void setBookVersion(long bookVersion) {
		this.bookVersion = bookVersion;
	}

	public long getRoleVersion() {
		return roleVersion;
	}

	public void setRoleVersion(long roleVersion) {
		this.roleVersion = roleVersion;
	}
}
