/*
 * Sets up the application when the process starts. It installs multidex, starts crash handling and
 * crash reporting, configures the image loader and activity lifecycle tracking, then builds
 * broadcast action names and server URLs from the package name and the server address saved at
 * login. Static fields hold app-wide state shared across screens: endpoints, contact and group
 * caches, meeting lists, presence data and version info. Per-user values are kept in one private
 * preferences file under keys ending in the logged-in user's id. The URL fields are only filled
 * once setELGG_webService(String) has run, so readers depend on init or a later login having
 * called it.
 */
package com.gartevo.dj.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.gartevo.dj.R;
import com.gartevo.dj.app.CurrentPlayVoice;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.ServerIpInfoModel;
import com.gartevo.dj.mqtt.FileUploadManager;
import com.gartevo.dj.mqtt.MQTTClientManager;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.LanguageUtils;
import com.gartevo.dj.utils.setPresent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galrazo.library.CrashHandler;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.ICTLocationInfo;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.PresenceStatistics;
import com.galrazo.library.model.UserInfoModel;
import com.galrazo.library.utils.BuildProperties;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

@SuppressLint("DefaultLocale")
public class MyApp extends LibApplication {
    /**
     * Only used as part of the log tag in initConfig.
     */
    private static final String TAG = MyApp.class.getCanonicalName();

    /**
     * Assigned from getPackageName in initMyApp and used as the prefix of every action string; it
     * is null until onCreate has run init.
     */
    public static String mainPackage;
    public static String SEND_H5_UNREAD_NUM = null;
    public static String ACTION_UPDATE_LOCALCONTACT;

	
	public final static String defaultip ="203.0.113.36";
	/**
	 * Appended by setELGG_webService when the given address has no colon, so a bare host always
	 * gets this port.
	 */
	public final static String defaultport = Config.defaultport;
    public final static boolean isCallbackEnable = false;
    public final static boolean isSendFileReceiverReplyMessage = true;
    public final static boolean isVideoEnable = false;
    public static MQTTClientManager mClient;

    public final static String buglyappId = "YOUR_BUGLY_APP_ID";
    public final static boolean buglyisDebug = Config.buglyisDebug;
	public static final boolean isShowHelp = false;
    public final static String updateServiceSuffix = Config.updateServiceSuffix;
    public final static boolean isUseHttps = Config.isUseHttps;
    public final static boolean isVoipEnable = false;
    public final static boolean isUseSSL = Config.isUseSSL;
    public final static boolean isSipEncrypt = Config.isSipEncrypt;
    public final static int MAX_MEET_PICK_NUM = Config.MAX_MEET_PICK_NUM;
    public final static int MAX_MEET_SPEAKER = Config.MAX_MEET_SPEAKER;
    public final static int MAX_GROUP_PICK_NUM = Config.MAX_GROUP_PICK_NUM;
    public static int defaultLocalContactVersion = Config.defaultLocalContactVersion;
    public static long lastUpdateGroupListTime = 0;
    public static long updateGroupTimeInterval = 5*1000;
    /**
     * Opened as a raw resource in initMyApp and decoded into defaultOnlineBitmap.
     */
    public static int defaultIconResId = R.drawable.icon_male80;
    /**
     * Host part of the web service address with any port stripped, set by setELGG_webService.
     */
    public static String webServiceBaseIp = "";
    public static String lightAppUrlHeader = "";
    public static String lightAppUrl = "";
    public static String lightAppIconHeader = "";
    public static String lightAppMessageHeader = "";
    public static String light_notice = "";
    public static String file_center = "";
    public static String groupSpaceUrl = "";
    public static String bindWeixinUrl = "";
    public static String helpUrl = "";
    /**
     * Volatile so that a location set on one thread is seen by readers on other threads without
     * extra locking.
     */
    private static volatile ICTLocationInfo myLocationInfo = null;
    public static int currentTab = 0;
    public static int nativeLAppVer = 0;
    public static int nativeGroupListVer = 0;
    public static final String mainUrl = "http://203.0.113.13:9001/m-Wap/vshop/detail/1";
    public static final String lAppGitPort = "8011";
    /**
     * 20*1024*1024 = 20,971,520 bytes; applied as the image disc cache limit only when SD storage
     * checks pass in initConfig.
     */
    public static final int discCacheSize = 20*1024*1024;

    private ActivityLifecycleManager activityLifecycleManager;

    /**
     * MultiDex.install runs here, before onCreate, so that classes in secondary dex files can be
     * loaded by everything that follows.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The crash handler and crash reporting are set up before init so that failures during
     * configuration are captured.
     */
    @Override
	public void onCreate() {
    	super.onCreate();
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init();
        initBugly();
        init();
	}
    
    /**
     * Config common field values and basic components.
     */
    public void init()
    {
    	initConfig();
    	initMyApp();
    }
    /**
     * Loads the SQLCipher native libraries before any encrypted database is opened, then
     * configures the global image loader and the activity lifecycle manager.
     */
    private void initConfig()
    {
        useNewVersion = true;
    	LogUtils.iRecord("Launcher "+ TAG, "init()");
		SQLiteDatabase.loadLibs(this);

		ImageLoaderConfiguration config = null;
		// Only when SD storage is available and freeSpaceOnSd reports more than 20 does the config
		// cap the disc cache at discCacheSize; otherwise no explicit cache size is set and a short
		// toast warns of low storage.
		if (FileUtils.checkSDAvailable() && FileUtils.freeSpaceOnSd() > 20) {
			config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY)
					.threadPoolSize(5)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.discCacheSize(discCacheSize)
					.build();
		} else {
			// Same settings as the branch above except that no disc cache size is given.
			config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY)
					.threadPoolSize(5)
					.denyCacheImageMultipleSizesInMemory()
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			Toast.makeText(getContext(), getResources().getString(R.string.insufficient_storage_space), Toast.LENGTH_SHORT).show();
		}

		// ImageLoader must be initialised before any screen asks it to display an image.
		ImageLoader.getInstance().init(config);
        activityLifecycleManager=new ActivityLifecycleManager(this);
        activityLifecycleManager.init();
    }
	/**
	 * Registers the crash-report library and tags reports with a user id. With a known user, the
	 * id is the login name plus a comma and the real name when present, e.g. login "u1" with name
	 * "N" gives "u1,N"; with no user it is the unknown_user string.
	 */
	private void initBugly()
	{
		// Context context, String appId, boolean isDebug
		Context context = getApplicationContext();
		CrashReport.initCrashReport(context, buglyappId, buglyisDebug);
		if(userInfo!=null&&userInfo.getUser()!=null){
		    String realName="";
		    if(userInfo.getUser()!=null&&userInfo.getUser().getName()!=null){
		        realName=","+userInfo.getUser().getName();
		    }
	        CrashReport.setUserId(userInfo.getName()+realName);
		}
		else{
		    CrashReport.setUserId(getResources().getString(R.string.unknown_user));
		}
	}
    /**
     * Each action string is the package name plus a fixed suffix, e.g. package "p" gives
     * "p.loginSuccess", so broadcasts stay unique to this package. It must run before any of these
     * actions is sent or registered.
     */
    public void initMyApp() {
    	mainPackage = getPackageName();
    	ACTION_KEEPALIVE = mainPackage + ".keepAlive.action";
    	SEND_H5_UNREAD_NUM = mainPackage + ".sendToH5UpdateUnreadNum";
        ACTION_UPDATE_VERSION = mainPackage + ".updateVersion";
        ACTION_AUDIOSTATE = mainPackage + ".state";
        ACTION_RECEIVEWEIXIN = mainPackage + ".receiveWeixin";
        ACTION_UPDATE_IM_TAG = mainPackage + ".updateIMTag";
        ACTION_USERLOGINSUCCESS = mainPackage + ".loginSuccess";
        ACTION_USERLOGOUTSUCCESS = mainPackage + ".logoutSuccess";
        ACTION_UPDATE_PRESENCE = mainPackage + ".updatePresence";
        ACTION_UPDATE_GROUP_LIST = mainPackage + ".updateGroupList";
        ACTION_NEW_GROUP_NOTIFY = mainPackage + ".newGroupNotify";
        ACTION_GROUP_DELETED=mainPackage+".groupDeleted";
        ACTION_UPDATE_PUBLIC_ACCOUNT = mainPackage + ".updatePublicAccount";
        ACTION_UPDATE_CONTACTS = mainPackage + ".updateContacts";
        ACTION_OUTSYN_CONTACTS = mainPackage + ".outsynContacts";
        ACTION_UPDATE_USERICON = mainPackage + ".updateUserIcon";
        ACTION_UPDATE_LOCALCONTACT = mainPackage + ".updatelocalcontact";
        ACTION_UPDATE_SIGN = mainPackage + ".updateSign";
        ACTION_MQTT_CONNECT_EVENT = mainPackage + ".mqttConnectEvent";
        ACTION_ENGIN_START_EVENT = mainPackage + ".enginStartEvent";
        ACTION_FINISH_SCREEN_SPLASH = mainPackage + ".finishScreenSplash";
        ACTION_USERLOGOUTMUSTSUCCESS = mainPackage + ".userLogoutMustSuccess";
        ACTION_UPDATE_MEET_CREATE = mainPackage + ".createMeetNotify";
        ACTION_UPDATE_MEET_JOIN = mainPackage + ".joinMeetNotify";
        ACTION_UPDATE_MEET_LEAVE = mainPackage + ".leaveMeetNotify";
        ACTION_UPDATE_MEET_END = mainPackage + ".endMeetNotify";
        ACTION_UPDATE_MEET_FAIL = mainPackage + ".failMeetNotify";
        ACTION_UPDATE_MEET_MUTE = mainPackage + ".muteMeetNotify";
        ACTION_UPDATE_MEET_UNMUTE = mainPackage + ".unmuteMeetNotify";
        ACTION_UPDATE_MEET_SLIENT= mainPackage + ".slientMeetNotify";
        ACTION_UPDATE_MEET_UNSLIENT= mainPackage + ".unslientMeetNotify";
        ACTION_UPDATE_MEET_LIST = mainPackage + ".updateMeetList";
        ACTION_BIG_UPDATE_CONTACTS = mainPackage+".contactsBigUpdate";
        ACTION_SHOW_UPDATE_BUTTON = mainPackage+".showContactsUpdateButton";
        ACTION_START_UPDATE_CONTACTS = mainPackage + ".startUpdateContacts";
        ACTION_FINISH_LOADING_CONTACTS = mainPackage+".contactsLoadingFinish";
        ACTION_NET_CONNECTED = mainPackage+".netConnected";
        ACTION_NET_DISCONNECTED = mainPackage+".netDisConnected";
        ACTION_MQTT_RESETPD = mainPackage+".mqttResetPD";
        ACTION_FORBID_2G = mainPackage + ".forbid2G";
        ACTION_UPDATE_LAPP = mainPackage + ".updateLapplist";
        ACTION_TRANSFER_RESULT_STATUS = mainPackage + ".transferResultStatus";
        ACTION_UPDATE_F_CONTACTS = mainPackage + ".updateFContacts";
        ACTION_CHECK_APP_UPDATE = mainPackage + ".checkAppUpdate";
        ACTION_NEW_OUT_GOING_CALL = mainPackage + ".newOutGoingCall";

        // The stream is closed in finally even if decoding throws; a failed close is only printed.
        InputStream iconStream = getResources().openRawResource(defaultIconResId);
        try {
            defaultOnlineBitmap = BitmapFactory.decodeStream(iconStream);
        } finally {
            try {
                iconStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // loginControler is fetched first because setELGG_webService reads the saved server
        // address through LoginControler.
        loginControler = LoginControler.getInstance();
        setELGG_webService();
        setVersionCodeAndName();

        // 多语言设置初始化
        languageInt = LanguageUtils.getLanguageType();
        languageString = LanguageUtils.getLanguageEnv();
    }

    /**
     * Builds every web URL from one address. Without a colon, the default port is added and the
     * whole string is the host: "host" becomes "host:"+defaultport. With a colon, the text before
     * the first colon is the host and the address is used as given. A null ip throws at indexOf.
     */
    public static void setELGG_webService(String ip) {
    	String ipport;
    	String ipandport = ip;
    	if(ip.indexOf(":")< 0){
    		ipandport=ip+":"+defaultport;
    		ipport=ip;
    	}else{
    		ipport = ip.substring(0, ip.indexOf(":"));
    	}
    	 webServiceBaseIp = ipport;
    	// The scheme is chosen once by isUseHttps and shared by all six URLs in the branch taken.
    	if(isUseHttps){
    		webServiceBaseUrl = "https://"+ipandport;
    		ELGG_webService = "https://"+ipandport+"/elgg/services/api/rest/json/?method=";
     		offlineMsgBaseUrl = "https://"+ipandport+"/offmsg/";
			forgetPDUrl="https://"+ipandport+"/findpwd/findpwd.php";
            groupSpaceUrl = "https://"+ipandport+"/sp/admin.php?op=space";
            bindWeixinUrl = "https://"+ipandport+"/bindweixin/";
    	}else{
    		webServiceBaseUrl = "http://"+ipandport;
    		ELGG_webService = "http://"+ipandport+"/elgg/services/api/rest/json/?method=";
     		offlineMsgBaseUrl = "http://"+ipandport+"/offmsg/";
			forgetPDUrl="http://"+ipandport+"/findpwd/findpwd.php";
            groupSpaceUrl = "http://"+ipandport+"/sp/admin.php?op=space";
            bindWeixinUrl = "http://"+ipandport+"/bindweixin/";
    	}

        // The light app, notice and file center URLs are derived from webServiceBaseUrl, so they
        // follow the same scheme and port.
        lightAppUrlHeader = webServiceBaseUrl;
        lightAppUrl = lightAppUrlHeader
                + "/appframe/web/index.php?r=webService/main/api&method=";
        lightAppIconHeader = lightAppUrlHeader;
        lightAppMessageHeader = lightAppUrlHeader;
        light_notice = lightAppUrlHeader
                + "/notice/web/index.php?r=admin/announce/index&uid=&eguid=&auth_token=&gid=&nid=";
        file_center = webServiceBaseUrl
				+"/document/web/index.php?r=admin/document/index&uid=&eguid=&auth_token=&gid=&nid=";
		// The help URL ends in a lowercased device type picked from the detected system version;
		// an unrecognised version keeps the literal "type".
		String version = new BuildProperties().checkSystemVersion();
		String type = "type";
		if ("emui".equals(version)) {
			type = "HUAWEI".toLowerCase();
		} else if ("miui".equals(version)){
			type = "Xiaomi".toLowerCase();
		}else if("flyme".equals(version)){
            type = "Meizu".toLowerCase();
        }
        helpUrl = webServiceBaseUrl
				+"/help/index.php?s=android/phone/"+type;
    }

    /**
     * Re-applies the server address saved at login; when none is saved, nothing changes. Only
     * updateIp is passed, so the MQTT, meeting and offline URLs keep their current values.
     */
    public static void setELGG_webService() {
        //获取登录时的地址
        ServerIpInfoModel ipinfo = LoginControler.getInstance().getServerIp();
        if(ipinfo != null){
            String ip = ipinfo.getIp();
            setELGG_webService(ip);
            UserInfoModel userInfo = LoginControler.getInstance().getUserInfo();
            if(userInfo != null){
                setServerip(null, null, null, userInfo.getUpdateIp());
            }
        }
    }

    /**
     * Each null argument leaves its URL fields unchanged, except updateService, which is rebuilt
     * on every call from updateIp and the lowercased app_name_en string. The MQTT scheme follows
     * isUseSSL and the offline and meeting schemes follow isUseHttps.
     */
    public static void setServerip(String mqttIp, String meetingIp, String offlineIp, String updateIp) {
        if (mqttIp != null) {
            if (isUseSSL) {
                mqttUrl = "ssl://" + mqttIp;
            } else {
                mqttUrl = "tcp://" + mqttIp;
            }
        }
        if(offlineIp != null) {
        	if(isUseHttps){
        		offlineurl = "https://"+offlineIp;
        	}else{
        		offlineurl = "http://"+offlineIp;
        	}
        }
        String temp = getStringResources(R.string.app_name_en);
        if (!TextUtils.isEmpty(temp)) {
            temp = temp.toLowerCase();
        }
        updateService = "http://" + updateIp + "/" + temp + updateServiceSuffix;

        // The SOAP namespaces use the host with its port removed and always use http, while the
        // WSDL URLs keep the full meetingIp and the chosen scheme. The non-https WSDL paths also
        // add an ippbx segment.
        if (meetingIp != null) {
            String ipPart = meetingIp;
            int index = ipPart.indexOf(":");
            if (index >= 0) {
                ipPart = ipPart.substring(0, index);
            }
            if (isUseHttps) {
            	targetNameSpace = "http://"+ipPart+"/soap/TelpoS10Confer/";
                WSDL = "https://"+meetingIp+"/webservice/confer.php?wsdl";
                targetNameSpace2 = "http://"+ipPart+"/soap/TelpoS10/";
                WSDL2 = "https://"+meetingIp+"/webservice/server.php?wsdl";
            } else {
            	targetNameSpace = "http://"+ipPart+"/soap/TelpoS10Confer/";
                WSDL = "http://"+meetingIp+"/ippbx/webservice/confer.php?wsdl";
                targetNameSpace2 = "http://"+ipPart+"/soap/TelpoS10/";
                WSDL2 = "http://"+meetingIp+"/ippbx/webservice/server.php?wsdl";
            }
        }
    }

    /**
     * Name of the single preferences file shared by all the per-user keys below.
     */
    private static final String GLOBAL_CONTACT = "globalcontact";
    public static long globalcontactver = 0L;
	public static long globalRoleVer = 0;
	/**
	 * Loads globalcontactver from the key "globalcontactver_<uid>", defaulting to 0. When the user
	 * is not logged in or the uid is empty, the field keeps its current value.
	 */
	public static void initContactVersion() {
		if (LoginControler.checkIsElggLogin()) {
			String uid = userInfo.getUid();
			if (!TextUtils.isEmpty(uid)) {
				String GLOBALCONTACTVER = "globalcontactver" + "_" + uid;
				String GLOBALCONTACTSTATUS = "globalcontactstatus" + "_" + uid;
				SharedPreferences sp = getContext().getSharedPreferences(
						GLOBAL_CONTACT, Context.MODE_PRIVATE);
				globalcontactver = sp.getLong(GLOBALCONTACTVER, 0L);
			}
		}
	}

	/**
	 * Writes the version with commit, which is synchronous, then updates the in-memory copy so
	 * readers of globalcontactver see the stored value.
	 */
	public static void setContactVersion(long newestver, boolean status) {
		if (LoginControler.checkIsElggLogin()) {
			String uid = userInfo.getUid();
			if (!TextUtils.isEmpty(uid)) {
				String GLOBALCONTACTVER = "globalcontactver" + "_" + uid;
				String GLOBALCONTACTSTATUS = "globalcontactstatus" + "_" + uid;
				SharedPreferences sp = getContext().getSharedPreferences(
						GLOBAL_CONTACT, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putLong(GLOBALCONTACTVER, newestver);
				editor.commit();
				globalcontactver = newestver;
			}
		}
	}

	/**
     * 上次登录时间
     */
	public static long getLastLoginTime() {
		long time = 0;
        if (LoginControler.checkIsElggLogin()) {
            String uid = userInfo.getUid();
            if (!TextUtils.isEmpty(uid)) {
                String LAST_LOGIN_TIME = "lastLoginTime_" + uid;
                SharedPreferences sp = getContext().getSharedPreferences(
                        GLOBAL_CONTACT, Context.MODE_PRIVATE);
                time = sp.getLong(LAST_LOGIN_TIME, 0);
            }
        }
		return time;
	}
	
	/**
	 * Stored under "lastLoginTime_<uid>" and ignored when no user is logged in, so each account
	 * keeps its own time.
	 */
	public static void setLastLoginTime(long time) {
        if (LoginControler.checkIsElggLogin()) {
            String uid = userInfo.getUid();
            if (!TextUtils.isEmpty(uid)) {
                String LAST_LOGIN_TIME = "lastLoginTime_" + uid;
                SharedPreferences sp = getContext().getSharedPreferences(
                        GLOBAL_CONTACT, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong(LAST_LOGIN_TIME, time);
                editor.commit();
            }
        }
	}

    /**
     * Read from "defaultLocalContactVer_<uid>", returning 0 for a user with no stored value or
     * when not logged in.
     */
    public static int getDefaultLocalContactsVersion() {
        int version = 0;
        if (LoginControler.checkIsElggLogin()) {
            String uid = userInfo.getUid();
            if (!TextUtils.isEmpty(uid)) {
                String DEFAULT_LOCAL_CONTACTS_VER = "defaultLocalContactVer_" + uid;
                SharedPreferences sp = getContext().getSharedPreferences(
                        GLOBAL_CONTACT, Context.MODE_PRIVATE);
                version = sp.getInt(DEFAULT_LOCAL_CONTACTS_VER, 0);
            }
        }
        return version;
    }

    /**
     * Written with commit so the value is on disk before the call returns; nothing is stored
     * without a logged-in user.
     */
    public static void setDefaultLocalContactsVerion(int version) {
        if (LoginControler.checkIsElggLogin()) {
            String uid = userInfo.getUid();
            if (!TextUtils.isEmpty(uid)) {
                String DEFAULT_LOCAL_CONTACTS_VER = "defaultLocalContactVer_" + uid;
                SharedPreferences sp = getContext().getSharedPreferences(
                        GLOBAL_CONTACT, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(DEFAULT_LOCAL_CONTACTS_VER, version);
                editor.commit();
            }
        }
    }

    public static ICTLocationInfo getMyLocationInfo() {
        return myLocationInfo;
    }

    /**
     * Replaces the shared location that getMyLocationInfo returns.
     */
    public static void setMyLocationInfo(ICTLocationInfo myLocationInfo) {
        MyApp.myLocationInfo = myLocationInfo;
    }

	public static volatile int mediaType = 2; 	//音視頻會議類型
 	/**
 	 * Hashtable synchronises each call, so single reads and writes of presence entries from
 	 * different threads do not corrupt the map.
 	 */
 	public static Hashtable<String, PresenceStatistics> presenceManager = new Hashtable<String, PresenceStatistics>();
 	public static FileUploadManager fileUploadManager = FileUploadManager.getInstance();
    public static List<MeetInfoModel> globalhismeets = new ArrayList<MeetInfoModel>();

    public static Bitmap defaultOnlineBitmap = null;
    public static Organization root_org = null;
    /**
     * ArrayListMultimap keeps a list per key, so one key can map to several values and duplicates
     * are kept.
     */
    public static Multimap<String, Object> root_org_map = ArrayListMultimap
            .create();
    public static HashMap<String, Contacts> root_invisible_Map = new HashMap<String, Contacts>();
    public static List<ContactBean> contactBeans = null;
    public static List<Group> groups = null;
    public static List<Organization> fContacts = null;
    public static List<Organization> mOrgs = null; // 组织通讯录
    public static boolean reGetContactTag = false;

    public static volatile boolean cancelUpdate;
    public static boolean isReGetToken = false;
    public static boolean isAlreadyInitChatWeixin = false;
	public static volatile boolean isAlreadyStartUpdate = false;
	public static volatile boolean isAlreadyStartUpdateContacts = false;
	public static volatile boolean isRegetSipInfo = false;
	public static boolean isCallExternal = false;
    public final static boolean isSettingsButtonGone = Config.isSettingsButtonGone;
    public final static boolean isRegistButtonGone = Config.isRegistButtonGone;
	/**
	 * Starts with the same value as isRegistButtonGone but is not final, so it can be changed on
	 * its own later.
	 */
	public static boolean isSplashTextGone = isRegistButtonGone;
    private static int versionCode = 0;
    private static String versionName;

    public final static String registUrl = "app.example/reg";
    public static final int motionParam = 240;
    public static final int cancelRecordMotionParam = 40;
    public static final int latestChatLimit = 300;
    // 上次活动的用户ID
    public static String lastChatCid;

    public static final int ORGNAME_MAX_CHARS = 6;
    public static final long LOGIN_TIME_INTERVAL = 748000000L;
    public static final String defaultUnDisturbStartTime = "08:00:00";
    public static final String defaultUnDisturbEndTime = "15:00:00";

    public static String djinfourl="djsys/webserver/";
	public static String djuserworkaddress="";
	public static String telephonenumber="";
	
    public static CurrentPlayVoice current_voice_play;
    public static boolean isPhoneCallIdle = false;
    
    public static final float OFFINE_USER_ICON_ALPHA = 0.3f;
    
    /**
     * versionCode is only set together with a non-null versionName. A missing package manager or a
     * failed lookup leaves versionCode at 0 and versionName null.
     */
    public void setVersionCodeAndName() {
    	//get current version code and version name
    	PackageManager myPM = getPackageManager();
    	if(myPM != null){
    		try {
    			PackageInfo myInfo = myPM.getPackageInfo(getPackageName(), 0);
    			if(myInfo.versionName!= null){
    				versionName = new String(myInfo.versionName);
    				versionCode = myInfo.versionCode;
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Returns 0 until setVersionCodeAndName has stored a value.
     */
    public static int getVersionCode() {
        return MyApp.versionCode;
    }

    /**
     * Returns null until setVersionCodeAndName has stored a value.
     */
    public static String getVersionName() {
        return MyApp.versionName;
    }

	private static boolean PCActive = false;
	public static boolean isChatting = false; //是否处于某一个聊天界面
	private static long latestPCActiveTime = 0l; //电脑上次状态变化的时间
	/**
	 * Stores the state and records the time of the change with System.currentTimeMillis.
	 */
	public static void setPCActive(boolean isPCActive) {
		PCActive = isPCActive;
		latestPCActiveTime = System.currentTimeMillis();
	}

	private static boolean isPCActive() {
		return PCActive;
	}

	/**
	 * Returns false only when the user's PC is present, PCActive is set, and isChatting is false.
	 * For example, with the PC present and active and no chat open, no notice is shown; in every
	 * other combination it returns true. userInfo must be set, since its uid is read first.
	 */
	public static boolean isShowNotice() {
		boolean isPresent= setPresent.checkUserPCIsPresence(userInfo.getUid());
		boolean isNeedShow = true;
		if(!isPresent){
			isNeedShow = true;
		}else{
			if(isPCActive()){
				if(isChatting){
					isNeedShow = true;
				}else{
					isNeedShow = false;
				}
			}else{
				isNeedShow = true;
			}
		}
		return isNeedShow;
	}
}
