/*
 * Carries one call record: the logged-in user it belongs to, the remote party's contact, display
 * name, name, icon path, type and uid, and the call's direction, status, timestamp, duration and
 * alert info. Six constructors fill growing subsets of these fields and the rest stay null or 0,
 * while getters and setters copy values unchecked. It is Serializable so a record can go through
 * Java serialization, and toString prints all thirteen instance fields.
 */
package com.galrazo.library.model;

import java.io.Serializable;

public class CallLog implements Serializable {

	/**
	 * Number category codes 0 to 9; each EXTERNAL_ code is its plain counterpart plus 5, for
	 * example PHONE_NUM 2 and EXTERNAL_NUM_PHONE 7, or LOCAL_MOBILE_NUM 4 and EXTERNAL_NUM_LOCAL
	 * 9.
	 */
	public static int UNKNOWN_NUM = 0;// 未知号码类型
	public static int SHORT_NUM = 1;
	public static int PHONE_NUM = 2;// 固话
	public static int MOBILE_NUM = 3;// 手机
	public static int LOCAL_MOBILE_NUM = 4;// 本地手机号
	public static int EXTERNAL_NUM_UNKOWN = 5;// 外网未知
	public static int EXTERNAL_NUM_SHORT = 6;
	public static int EXTERNAL_NUM_PHONE = 7;
	public static int EXTERNAL_NUM_MOBILE = 8;
	public static int EXTERNAL_NUM_LOCAL = 9;

	/**
	 * Stays 0 with the first four constructors, which take no id.
	 */
	private long id;
	/**
	 * Owner of the record; every constructor except the no-argument one sets it, and its accessors
	 * are getLoginUid and setLoginUid.
	 */
	private String login_uid;
	private String remoteContact;
	private String remoteDisplayName;
	private int callDirection;
	private int callStatus;
	private long callTimestamp;
	private int callDuration;
	private String alertInfo;
	private String remoteName;
	private String remoteIconPath;
	/**
	 * Defaults to 0, which equals UNKNOWN_NUM's value, unless the longest constructor or the
	 * setter fills it.
	 */
	private int remoteType;
	private String remoteUid;

	/**
	 * Leaves every field at null or 0.
	 */
	public CallLog() {
		super();
	}

	/**
	 * Sets only the owner; everything else stays null or 0.
	 */
	public CallLog(String login_uid) {
		super();
		this.login_uid = login_uid;
	}

	/**
	 * Sets only the owner and alertInfo.
	 */
	public CallLog(String login_uid, String alertInfo) {
		super();
		this.login_uid = login_uid;
		this.alertInfo = alertInfo;
	}

	/**
	 * Fills the call fields but not id, which stays 0, nor the remote name, icon path, type and
	 * uid.
	 */
	public CallLog(String login_uid, String remoteContact,
			String remoteDisplayName, int callDirection, int callStatus,
			long callTimestamp, int callDuration, String alertInfo) {
		super();
		this.login_uid = login_uid;
		this.remoteContact = remoteContact;
		this.remoteDisplayName = remoteDisplayName;
		this.callDirection = callDirection;
		this.callStatus = callStatus;
		this.callTimestamp = callTimestamp;
		this.callDuration = callDuration;
		this.alertInfo = alertInfo;
	}

	/**
	 * Same as the previous constructor with the id filled in.
	 */
	public CallLog(long id, String login_uid, String remoteContact,
			String remoteDisplayName, int callDirection, int callStatus,
			long callTimestamp, int callDuration, String alertInfo) {
		super();
		this.id = id;
		this.login_uid = login_uid;
		this.remoteContact = remoteContact;
		this.remoteDisplayName = remoteDisplayName;
		this.callDirection = callDirection;
		this.callStatus = callStatus;
		this.callTimestamp = callTimestamp;
		this.callDuration = callDuration;
		this.alertInfo = alertInfo;
	}

	/**
	 * The name, iconPath and type parameters land in remoteName, remoteIconPath and remoteType, so
	 * this is the only constructor that fills all thirteen fields.
	 */
	public CallLog(long id, String login_uid, String remoteContact,
			String remoteDisplayName, int callDirection, int callStatus,
			long callTimestamp, int callDuration, String alertInfo,
			String name, String iconPath, int type, String remoteUid) {
		super();
		this.id = id;
		this.login_uid = login_uid;
		this.remoteContact = remoteContact;
		this.remoteDisplayName = remoteDisplayName;
		this.callDirection = callDirection;
		this.callStatus = callStatus;
		this.callTimestamp = callTimestamp;
		this.callDuration = callDuration;
		this.alertInfo = alertInfo;
		this.remoteName = name;
		this.remoteIconPath = iconPath;
		this.remoteType = type;
		this.remoteUid = remoteUid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getLoginUid() {
		return login_uid;
	}

	public void setLoginUid(String login_uid) {
		this.login_uid = login_uid;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	public String getRemoteDisplayName() {
		return remoteDisplayName;
	}

	public void setRemoteDisplayName(String remoteDisplayName) {
		this.remoteDisplayName = remoteDisplayName;
	}

	public int getCallDirection() {
		return callDirection;
	}

	public void setCallDirection(int callDirection) {
		this.callDirection = callDirection;
	}

	public int getCallStatus() {
		return callStatus;
	}

	public void setCallStatus(int callStatus) {
		this.callStatus = callStatus;
	}

	public long getCallTimestamp() {
		return callTimestamp;
	}

	public void setCallTimestamp(long callTimestamp) {
		this.callTimestamp = callTimestamp;
	}

	public int getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(int callDuration) {
		this.callDuration = callDuration;
	}

	public String getAlertInfo() {
		return alertInfo;
	}

	public void setAlertInfo(String alertInfo) {
		this.alertInfo = alertInfo;
	}

	public String getRemoteName() {
		return remoteName;
	}

	public void setRemoteName(String remoteName) {
		this.remoteName = remoteName;
	}

	public String getRemoteIconPath() {
		return remoteIconPath;
	}

	public void setRemoteIconPath(String remoteIconPath) {
		this.remoteIconPath = remoteIconPath;
	}

	public int getRemoteType() {
		return remoteType;
	}

	public void setRemoteType(int remoteType) {
		this.remoteType = remoteType;
	}

	public String getRemoteUid() {
		return remoteUid;
	}

	public void setRemoteUid(String remoteUid) {
		this.remoteUid = remoteUid;
	}

	/**
	 * Lists the fields in declaration order; null strings print as "null" through string
	 * concatenation.
	 */
	@Override
	public String toString() {
		return "CallLog [id=" + id + ", login_uid=" + login_uid
				+ ", remoteContact=" + remoteContact + ", remoteDisplayName="
				+ remoteDisplayName + ", callDirection=" + callDirection
				+ ", callStatus=" + callStatus + ", callTimestamp="
				+ callTimestamp + ", callDuration=" + callDuration
				+ ", alertInfo=" + alertInfo + ", remoteName=" + remoteName
				+ ", remoteIconPath=" + remoteIconPath + ", remoteType="
				+ remoteType + ", remoteUid=" + remoteUid + "]";
	}
}
