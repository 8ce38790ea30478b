package com.galrazo.library;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galrazo.library.imp.ElggControler;
import com.galrazo.library.imp.ElggResultHandle;
import com.galrazo.library.imp.LdapResultHandle;
import com.galrazo.library.imp.MessageAnalysis;
import com.galrazo.library.imp.SoapControler;
import com.galrazo.library.imp.SoapResultHandle;
import com.galrazo.library.interfaces.IElggControler;
import com.galrazo.library.interfaces.IElggResultHandle;
import com.galrazo.library.interfaces.ILdapResultHandle;
import com.galrazo.library.interfaces.IMessageAnalysis;
import com.galrazo.library.interfaces.ISoapControler;
import com.galrazo.library.interfaces.ISoapResultHandle;
import com.galrazo.library.login.LoginBase;
import com.galrazo.library.model.ContactsAttr;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base Application of the app (core.MyApp). Holds the logged-in user, the server addresses, the
 * broadcast actions (assigned by MyApp.initMyApp) and hands out the library's protocol handlers.
 */
public class LibApplication extends Application {
	private static LibApplication instance;

	public static UserInfoModel userInfo;
	public static LoginBase loginControler;
	public static MeetInfoModel globalmeet;
	public static boolean useNewVersion;
	/** 0 simplified Chinese, 1 traditional Chinese, 2 English. */
	public static int languageInt;
	public static String languageString;
	public static final ExecutorService GLOABLE_ASYNC_TASK_EXECUTOR = Executors.newCachedThreadPool();

	// Server addresses, built by MyApp.setELGG_webService / setServerip.
	public static String webServiceBaseUrl;
	public static String ELGG_webService;
	public static String offlineMsgBaseUrl;
	public static String forgetPDUrl;
	public static String offlineurl;
	public static String mqttUrl;
	public static String updateService;
	public static String targetNameSpace;
	public static String targetNameSpace2;
	public static String WSDL;
	public static String WSDL2;
	/** Appended to offlineurl to ask the file server for an upload token. */
	public static String authUrlSuffix = "/upload/token";
	/** App folder under the sd card root. */
	public static String SdPath = "/dj/";
	/** SIP number prefix from the login reply. */
	public static String centrexPrefix;
	/** Alert-Info value marking a call from an outside line. */
	public static String alertInfoExternal = "external";

	// Broadcast actions, assigned in MyApp.initMyApp.
	public static String ACTION_KEEPALIVE;
	public static String ACTION_UPDATE_VERSION;
	public static String ACTION_AUDIOSTATE;
	public static String ACTION_RECEIVEWEIXIN;
	public static String ACTION_UPDATE_IM_TAG;
	public static String ACTION_USERLOGINSUCCESS;
	public static String ACTION_USERLOGOUTSUCCESS;
	public static String ACTION_UPDATE_PRESENCE;
	public static String ACTION_UPDATE_GROUP_LIST;
	public static String ACTION_NEW_GROUP_NOTIFY;
	public static String ACTION_GROUP_DELETED;
	public static String ACTION_UPDATE_PUBLIC_ACCOUNT;
	public static String ACTION_UPDATE_CONTACTS;
	public static String ACTION_OUTSYN_CONTACTS;
	public static String ACTION_UPDATE_USERICON;
	public static String ACTION_UPDATE_SIGN;
	public static String ACTION_MQTT_CONNECT_EVENT;
	public static String ACTION_ENGIN_START_EVENT;
	public static String ACTION_FINISH_SCREEN_SPLASH;
	public static String ACTION_USERLOGOUTMUSTSUCCESS;
	public static String ACTION_UPDATE_MEET_CREATE;
	public static String ACTION_UPDATE_MEET_JOIN;
	public static String ACTION_UPDATE_MEET_LEAVE;
	public static String ACTION_UPDATE_MEET_END;
	public static String ACTION_UPDATE_MEET_FAIL;
	public static String ACTION_UPDATE_MEET_MUTE;
	public static String ACTION_UPDATE_MEET_UNMUTE;
	public static String ACTION_UPDATE_MEET_SLIENT;
	public static String ACTION_UPDATE_MEET_UNSLIENT;
	public static String ACTION_UPDATE_MEET_LIST;
	public static String ACTION_BIG_UPDATE_CONTACTS;
	public static String ACTION_SHOW_UPDATE_BUTTON;
	public static String ACTION_START_UPDATE_CONTACTS;
	public static String ACTION_FINISH_LOADING_CONTACTS;
	public static String ACTION_NET_CONNECTED;
	public static String ACTION_NET_DISCONNECTED;
	public static String ACTION_MQTT_RESETPD;
	public static String ACTION_FORBID_2G;
	public static String ACTION_UPDATE_LAPP;
	public static String ACTION_TRANSFER_RESULT_STATUS;
	public static String ACTION_UPDATE_F_CONTACTS;
	public static String ACTION_CHECK_APP_UPDATE;
	public static String ACTION_NEW_OUT_GOING_CALL;

	/** Contact attribute definitions of the organisation. */
	private List<ContactsAttr> attrList;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		instance = this;
	}

	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}

	public static LibApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	public static String getStringResources(int resId) {
		return instance == null ? null : instance.getString(resId);
	}

	public static Drawable getDrawableResources(int resId) {
		return instance == null ? null : instance.getResources().getDrawable(resId);
	}

	public List<ContactsAttr> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<ContactsAttr> attrList) {
		this.attrList = attrList;
	}

	/** The attributes shown in the contacts' expand slots. */
	public List<ContactsAttr> getExpandAttrList() {
		List<ContactsAttr> list = new ArrayList<ContactsAttr>();
		List<ContactsAttr> all = attrList;
		if (all != null) {
			for (ContactsAttr attr : all) {
				if (attr != null && attr.getExpand() == ContactsAttr.EXPAND) {
					list.add(attr);
				}
			}
		}
		return list;
	}

	public static IElggControler getIelggControler() {
		return ElggControler.getInstance();
	}

	public static IElggResultHandle getIelggResultHandle() {
		return ElggResultHandle.getInstance();
	}

	public static ILdapResultHandle getIldapResultHandle() {
		return LdapResultHandle.getInstance();
	}

	public static IMessageAnalysis getImessageAnalysis() {
		return MessageAnalysis.getInstance();
	}

	public static ISoapControler getIsoapControler() {
		return SoapControler.getInstance();
	}

	public static ISoapResultHandle getIsoapResultHandle() {
		return SoapResultHandle.getInstance();
	}

	/** Loads and creates the protocol handlers ahead of use; run on a worker thread. */
	public static void initLoadClass() {
		getIelggResultHandle();
		getIldapResultHandle();
		getImessageAnalysis();
		getIsoapControler();
		getIsoapResultHandle();
		getIelggControler();
	}

	/** Releases shared resources before the process exits. */
	public static void deinit() {
		GLOABLE_ASYNC_TASK_EXECUTOR.shutdownNow();
		globalmeet = null;
	}
}
