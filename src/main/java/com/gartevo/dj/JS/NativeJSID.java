/*
 * Gathers the fixed ints and strings used as message names, type selectors and status values.
 * Every field is a public static final primitive or String set from a literal, so Java copies the
 * value into each class that reads it; after changing a value, every class that uses it must be
 * recompiled or it keeps the old text. Some groups reuse the same value, as noted where they
 * appear, so a value alone does not tell which group it came from.
 */
package com.gartevo.dj.JS;

public class NativeJSID {
	/**
	 * The four login modes are distinct ints 1 to 4, so a switch over them tells each apart; a new
	 * mode needs an unused value.
	 */
	public static final int AUTO_LOGIN_WAY_1 = 1;
	public static final int AUTO_LOGIN_WAY_2 = 2;
	public static final int MANU_LOGIN_WAY_1 = 3;
	public static final int MANU_LOGIN_WAY_2 = 4;
	/**
	 * Unlike the short names below, this value is a dotted, package-style string, and AUTO_LOGIN
	 * is a separate plain name.
	 */
	public static final String BROADCAST_AUTO_LOGIN = "com.galrazo.ict.AutoLogin";
	public static final String AUTO_LOGIN = "AutoLogin";
	public static final String NAME_LOG_OUT = "Logout";

	/**
	 * Each value is the field name without NAME_, written in camel case, e.g. NAME_SEND_DTMF is
	 * "SendDTMF".
	 */
	public static final String NAME_ANSWER_CALL = "AnswerCall";
	public static final String NAME_DROP_CALL = "DropCall";
	public static final String NAME_HOLD_CALL = "HoldCall";
	public static final String NAME_MUTE_CALL = "MuteCall";
	public static final String NAME_OPEN_SPEAKER = "OpenSpeaker";
	public static final String NAME_RESUME_CALL = "ResumeCall";
	public static final String NAME_SEND_DTMF = "SendDTMF";
	public static final String NAME_PLAY_SYSTEM_SOUND = "PlaySystemSound";

	public static final String MALL_CALL_NAME = "MallCall";
	/**
	 * These two hold short uppercase codes rather than words, and matching needs that exact text.
	 */
	public static final String MALL_CALL_PHONE = "AS";
	public static final String MALL_CALL_IP = "IP";
	public static final String NAME_REQUEST_ACCOUNT_INFO = "RequestAccountInfo";
	public static final String NAME_REFRESH = "Refresh";
	public static final String NAME_GET_NET_STATUS = "GetNetStatus";
	/**
	 * The field names are spelled LOACL and LOACTION while their values are spelled correctly, so
	 * code must use these field names as written.
	 */
	public static final String NAME_GET_LOACL_LANGUAGE = "GetLocalLanguage";
	public static final String NAME_GET_LOACTION_INFO = "GetLocationInfo";
	public static final String NAME_GET_DEVICE_INFO = "GetDeviceInfo";
	public static final String NAME_GET_APP_VERSION = "GetAppVersion";

	public static final String NAME_APP_CACHE_CLEAR = "AppCacheClear";
	public static final String NAME_APP_CACHE_STORE = "AppCacheStore";
	public static final String NAME_APP_CACHE_DELETE = "AppCacheDelete";
	public static final String NAME_APP_CACHE_FETCH = "AppCacheFetch";

	/**
	 * Plain strings of the kind CallStatusChange takes as callType and callStatus, which it copies
	 * into params unchanged.
	 */
	public static final String CALL_TYPE_IN = "In";
	public static final String CALL_TYPE_OUT = "Out";
	public static final String CALL_STATUS_WAIT = "Wait";
	public static final String CALL_STATUS_ONCALLING = "OnCalling";
	public static final String CALL_STATUS_ONHOLD = "OnHold";
	public static final String CALL_STATUS_DROP = "Drop";

	public static final String NAME_START_SYSTEM_EVENT_MONITOR = "StartSystemEventMonitor";
	public static final String NAME_STOP_SYSTEM_EVENT_MONITOR = "StopSystemEventMonitor";
	/**
	 * Each value joins a category (call state, app background state, screen lock state) with the
	 * state, e.g. "screenLockStateLocked", so values from different categories never collide.
	 */
	public static final String SYSTEM_STATUS_CONNECTED = "systemCallStateConnected";
	public static final String SYSTEM_STATUS_DISCONNECTED = "systemCallStateDisconnected";
	public static final String SYSTEM_STATUS_DIALING = "systemCallStateDialing";
	public static final String SYSTEM_STATUS_INCOMING = "systemCallStateIncoming";
	public static final String SYSTEM_STATUS_BACKGROUND = "appBackgroundStateBackground";
	public static final String SYSTEM_STATUS_FOREGROUND = "appBackgroundStateForeground";
	public static final String SYSTEM_STATUS_LOCKED = "screenLockStateLocked";
	public static final String SYSTEM_STATUS_UNLOCKED = "screenLockStateUnlocked";

	public static final String NAME_ADD_LOCAL_CONTACT = "AddLocalContact";
	public static final String NAME_REQUEST_LOCAL_CONTACTS = "RequestLocalContacts";
	public static final String NAME_SEARCH_LOCAL_CONTACTS = "SearchLocalContacts";
	public static final String NAME_REQUEST_LOCAL_DATE = "RequestLocalDate";
	public static final String NAME_TOAST = "Toast";
	public static final String NAME_ALERT = "Alert";

	public static final String NAME_START_MOTION_MONITOR = "StartMotionMonitor";
	public static final String NAME_STOP_MOTION_MONITOR = "StopMotionMonitor";
	public static final String NAME_START_PROXIMITY_MONITOR = "StartProximityMonitor";
	public static final String NAME_STOP_PROXIMITY_MONITOR = "StopProximityMonitor";

	public static final String WEB_FILE_TRANSFER_SUCCESS = "Success";
	public static final String WEB_FILE_TRANSFER_FAIL = "Failure";
	public static final String WEB_FILE_TRANSFER_TRANSMISSION = "Transmission";
	public static final String WEB_FILE_TRANSFER_CANCEL = "Cancel";

	public static final String CLOSE_WEB_VIEW_NAME = "CloseWebView";

	public static final String NAME_SHOOT_VIDEO = "ShootVideo";

	public static final String NAME_CHOOSE_PHOTO = "ChoosePhoto";

	public static final String CHOOSE_PHOTO_TYPE_TAKE_PHOTO = "TakePhoto";
	public static final String CHOOSE_PHOTO_TYPE_FROM_ALBUM = "ChooseFromPhotos";

	public static final String NAME_SEND_SERVER_FILE_TO = "SendServerFileTo";

	public static final String SEND_SERVER_FILE_TO_RECEIVER_TYPE_IM = "IM";
	public static final String SEND_SERVER_FILE_TO_RECEIVER_TYPE_GROUP = "Group";

	public static final String NAME_RECORD_AUDIO = "RecordAudio";
	/**
	 * "Pause" and "Stop" are also the values of AUDIO_PLAY_STATUS_PAUSE and
	 * AUDIO_PLAY_STATUS_STOP, and "Cancel" that of WEB_FILE_TRANSFER_CANCEL, so a status string
	 * only has meaning together with the message it arrives in.
	 */
	public static final String RECORD_STATUS_RECORDING = "OnRecording";
	public static final String RECORD_STATUS_CANCEL = "Cancel";
	public static final String RECORD_STATUS_PAUSE = "Pause";
	public static final String RECORD_STATUS_STOP = "Stop";

	/**
	 * Unlike most names here, these recording fields, and the audio-playing ones below, put NAME
	 * at the end instead of a NAME_ prefix.
	 */
	public static final String START_RECORDING_NAME = "StartRecording";
	public static final String PAUSE_RECORDING_NAME = "PauseRecording";
	public static final String RESUME_RECORDING_NAME = "ResumeRecording";
	public static final String STOP_RECORDING_NAME = "StopRecording";
	public static final String CANCEL_RECORDING_NAME = "CancelRecording";

	public static final String NAME_SEARCH_CONTACTS = "SearchContacts";
	/**
	 * Keys match by exact text: "ALL" is all capitals while the other keys use a leading capital,
	 * such as "Pin".
	 */
	public static final String SEARCH_CONTACTS_BY_ALL = "ALL";
	public static final String SEARCH_CONTACTS_BY_PIN = "Pin";
	public static final String SEARCH_CONTACTS_BY_CORNET = "Cornet";
	public static final String SEARCH_CONTACTS_BY_INITIAL_NUM = "InitialNum";
	public static final String SEARCH_CONTACTS_BY_INITIAL_PIN = "InitialPin";
	public static final String SEARCH_CONTACTS_BY_MOBILE_NUM = "MobileNum";
	public static final String SEARCH_CONTACTS_BY_NAME = "Name";

	public static final String SELECT_CONTACTS = "SelectContacts";
	public static final String SCAN_QR_CODE = "ScanQRCode";
	public static final String DOWNLOAD_FILE_NAME = "Download";
	public static final String SEND_MQTT_MSG_NAME = "SendMqttMsg";
	public static final String NAME_GET_MEETING_GROUPS_LIST = "GetMeetingGroups";
	public static final String NAME_GET_MEETING_GROUP_INFO = "GetMeetingGroup";
	public static final String NAME_SWITCH_TABBAR_ITEM = "SwitchTabBarItem";
	public static final String NAME_SHARE = "Share";
	public static final String UPLOAD_NAME = "Upload";
	public static final String UPLOAD_GIVEN_FILE_NAME = "UploadGivenFile";

	public static final String AUDIO_PLAY_STATUS_PLAYING = "OnPlaying";
	public static final String AUDIO_PLAY_STATUS_PAUSE = "Pause";
	public static final String AUDIO_PLAY_STATUS_STOP = "Stop";
	public static final String AUDIO_PLAY_STATUS_START_PLAY = "Start";
	public static final String AUDIO_PLAY_STATUS_LOAD_FAILURE = "LoadFailure";
	public static final String AUDIO_PLAY_STATUS_PLAY_FAILURE = "PlayFailure";
	public static final String AUDIO_PLAY_STATUS_ON_LOAD = "Load";

	/**
	 * The value begins with a lowercase letter, unlike the other names ending in Monitor, so under
	 * String.equals it matches only "startCameraMonitor".
	 */
	public static final String START_CAMERA_MONITOR = "startCameraMonitor";

	public static final String AUDIO_PLAY_START_NAME = "StartAudioPlaying";
	public static final String AUDIO_PLAY_STOP_NAME = "StopAudioPlaying";
	public static final String AUDIO_PLAY_PAUSE_NAME = "PauseAudioPlaying";
	public static final String AUDIO_PLAY_RESUME_NAME = "ResumeAudioPlaying";


	/**
	 * The value is all capitals, so case-sensitive matching needs "SMS" exactly.
	 */
	public static final String NAME_SMS = "SMS";
}
