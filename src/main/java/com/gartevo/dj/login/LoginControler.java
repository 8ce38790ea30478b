/*
 * Manages the account session. It signs in against the login service, restores a saved session,
 * registers the softphone account with Linphone, connects and disconnects the MQTT client, and
 * keeps user and SIP credentials in SharedPreferences through encrypt and decrypt. Interactive
 * login results go back to the screen as Message codes on a ScreenLogin.LoginHandler, while silent
 * token refreshes update MyApp.userInfo in place. State is shared through static MyApp fields such
 * as userInfo, mClient, isReGetToken, isRegetSipInfo and centrexPrefix. autoLogin reads the saved
 * user, starts a token refresh and then registSip; logOut and exit tear down MQTT, presence and
 * SIP in a fixed order.
 */
package com.gartevo.dj.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.core.NativeService;
import com.gartevo.dj.download.UpdateManager;
import com.gartevo.dj.model.ServerIpInfoModel;
import com.gartevo.dj.mqtt.MQTTClientManager;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.gartevo.dj.mqtt.PresenceHandler;
import com.galrazo.library.BaseException;
import com.galrazo.library.login.LoginBase;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.model.UserInfoModel;
import com.galrazo.library.utils.Base64Utils;
import com.galrazo.library.utils.DataCleanUtils;
import com.galrazo.library.utils.DesSecurity;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.net.CheckNetWork;
import com.galrazo.library.utils.net.RequestListener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.linphone.EncryptMethods;
import org.linphone.LinphoneManager;
import org.linphone.LinphonePreferences;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneProxyConfig;

/**
 * Single shared instance reached through getInstance. It implements the LoginBase hooks
 * getAuthToken and getNewToken with synchronous token requests, and guards most state changes with
 * its own monitor.
 */
public class LoginControler  extends LoginBase {
    private static final String TAG = LoginControler.class.getCanonicalName();

    private Context context;

    /**
     * Volatile because cancelLogin sets it on one thread while the login callbacks read it on
     * another. While it is true, loginElgg callbacks drop their results instead of messaging the
     * handler; login() sets it back to false.
     */
    private volatile boolean isLoginInterrupt = false;
    /**
     * Handler from the most recent login() call. Every loginElgg callback posts its outcome here,
     * so login() must have been called before loginElgg is used directly.
     */
    private ScreenLogin.LoginHandler loginHandler;

    /**
     * Values sent as Message.what to the login handler. loginElgg also sends 405 and raw
     * BaseException status codes as what, so the handler must expect codes beyond these.
     */
    public final static int LOGIN_SUCCESS = 1;
    public final static int LOGIN_FAILED = 0;
    public final static int NOT_LOGINED = -1000;
    /**
     * Preference file for the encrypted user and SIP fields. saveUserInfo, saveSipUriAll,
     * clearUserInfo and getUserInfo all read or write it.
     */
    private static final String SHARE_USER_INFO = "share_user_info";
    /**
     * Separate, unencrypted preference file that holds only the default server address.
     */
    private static final String SHARE_SERVER_IP_INFO = "share_server_ip_info";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LoginControler loginManager;
    /**
     * Set to true by exit() so other code can ask isExit() whether the app is shutting down.
     */
    private boolean isExit = false;

    /**
     * Captures the application context at construction, so MyApp must be initialised before the
     * first getInstance call.
     */
    LoginControler() {
        context = MyApp.getContext();
    }

    public static LoginControler getInstance() {
        if (loginManager == null) {
            loginManager = new LoginControler();
        }
        return loginManager;
    }

    /**
     * mqtt是否登陆
     */
    public static boolean checkIsMqttLogin() {
        // Returns false when no MQTT client has been created yet.
        if (MyApp.mClient != null) {
            return MyApp.mClient.checkIsConnect();
        }
        return false;
    }

    /**
     * Restores the saved session at startup. The order matters: MyApp.userInfo must be set before
     * checkIsReGetToken, because autoLoginElgg updates that same object. Server addresses must be
     * pushed to MyApp before registSip and the light-app load.
     */
    public void autoLogin(RegistSipHandler registSipHandler) {
        synchronized (this) {

            Log.d(TAG, "autoLogin");
            //强制升级时不从本地加载用户信息，也不自动登录
            if (!UpdateManager.checkIsEnforcedByNativeInfo(context)) {
                UserInfoModel user = getUserInfo();
                if (user != null) {
                    String authToken = user.getAuthToken();
                    // After logOut the token key is removed, and decrypt returns "" for a missing
                    // key. getUserInfo still yields a user because name and uid remain in the
                    // file, but this check stops the automatic login.
                    if (authToken != null && !authToken.equals("")) {
                        MyApp.userInfo = user;
                        MyApp.initContactVersion();
                        // Refreshes the token only if no successful login has happened in this
                        // process yet and the network is up; otherwise the saved token is used as
                        // it is.
                        checkIsReGetToken(user);

                        MyApp.setServerip(user.getMqttIp(), user.getMeetingIp(), user.getOfflineIp(), user.getUpdateIp());
                        registSip();
                        AppConfig.asyncGetLightAppListFromDB();
                    }
                }
            }
        }
    }

    /**
     * Requests the full group list only when the server's version is non-zero and differs from the
     * version last saved locally. Example: saved 5 and server 7 triggers a fetch; server 0 or
     * server 5 does nothing.
     */
    public void updateAllGroup() {
        if (MyApp.userInfo != null) {
            Log.e("autoLogin",
                    "MyApp.userInfo!=null MyApp.userInfo.getGroupListVersion()="
                            + MyApp.userInfo.getGroupListVersion());
            if (MyApp.userInfo.getGroupListVersion() != 0 && MyApp.nativeGroupListVer != MyApp.userInfo.getGroupListVersion()) {
                Log.e("autoLogin", "执行更新本地群组列表操作");
                // 获取群组列表
                AppConfig.asyncGetAllGroup();
            }
        }
    }

    /**
     * Uses the same version rule as updateAllGroup for light apps. When no fetch is needed, the
     * list is loaded from the local database instead, so the tab data is filled on every call that
     * has a user.
     */
    public void updateAllLightAppList() {
        if (MyApp.userInfo != null) {
            if (MyApp.userInfo.getLappVersion() != 0 && MyApp.nativeLAppVer != MyApp.userInfo.getLappVersion()) {
                Log.e("autoLogin", "执行更新本地轻应用列表操作");
                AppConfig.asyncGetLAppList();
            } else {
                AppConfig.asyncGetLightAppListFromDB();
            }
        }
    }

    /**
     * Clears a cancellation left over from an earlier attempt, so that attempt cannot suppress
     * this one. It also stores the handler the callbacks will use.
     */
    public void login(UserInfoModel loginData, ScreenLogin.LoginHandler loginhandler) {
        synchronized (this) {
            this.loginHandler = loginhandler;
            if (isLoginInterrupt) {
                isLoginInterrupt = false;
            }
            loginElgg(loginData.getName(), loginData.getPassWord());
        }
    }

    /**
     * Sends the credentials asynchronously. Each callback first checks isLoginInterrupt, so a
     * cancelled attempt produces no message.
     */
    public void loginElgg(final String name, final String passWord) {
        MyApp.getIelggControler().asyncElggLogin(name, passWord, new RequestListener() {

            @Override
            public void onError(BaseException e) {
                if (!isLoginInterrupt) {
                    e.printStackTrace();
                    // Status 405 is forwarded as its own what code, so the screen can treat it
                    // apart from a generic LOGIN_FAILED.
                    if (e.getStatusCode() == 405) {
                        loginHandler.sendEmptyMessage(405);
                    } else {
                        loginHandler.sendEmptyMessage(LOGIN_FAILED);
                    }
                }

            }

            @Override
            public void onComplete(String response) {
                Log.w("Get AuthToken", "login response received");
                if (!isLoginInterrupt) {
                    try {
                        // A null Bundle means the response did not parse as a successful login. A
                        // parse error arrives as a BaseException in the catch below.
                        Bundle result = MyApp.getIelggResultHandle().analysisElggLoginResult(response);
                        if (result != null) {

                            // Marks the token as fetched for this process, so checkIsReGetToken
                            // will not start another refresh.
                            MyApp.isReGetToken = true;
                            String authToken = result.getString("auth_token");
                            String uid = result.getString("uid");
                            // getSipNum makes a blocking request on this callback's thread. The
                            // SipInfo put into the result can be null if that request fails.
                            SipInfo sipInfo = getSipNum(authToken, uid);
                            result.putSerializable("sipInfo", sipInfo);
                            Message msg = new Message();
                            msg.setData(result);
                            msg.what = LOGIN_SUCCESS;
                            loginHandler.sendMessage(msg);

                        } else {
                            loginHandler.sendEmptyMessage(LOGIN_FAILED);
                        }

                    } catch (BaseException e) {
                        e.printStackTrace();
                        // For status 10111, local data under the SD path is wiped and the server
                        // is asked to destroy this user's device record. The forced-logout
                        // broadcast is sent from both callbacks, so it goes out whether or not the
                        // upload succeeds.
                        if (e.getStatusCode() == 10111) {
                            //清除数据
                            DataCleanUtils.cleanApplicationData(context, FileUtils.sdCardDir + MyApp.SdPath);
                            //上报服务器销毁此设备的用户信息
                            MyApp.getIelggControler().uploadDestoryUserInfo(name, new RequestListener() {

                                @Override
                                public void onError(BaseException e) {
                                    //不管上报是否成功,都要发广播
                                    Intent MustLogoutInent = new Intent(MyApp.ACTION_USERLOGOUTMUSTSUCCESS);
                                    MyApp.getContext().sendBroadcast(MustLogoutInent);
                                    return;
                                }

                                @Override
                                public void onComplete(String response) {
                                    //不管上报是否成功,都要发广播
                                    Intent MustLogoutInent = new Intent(MyApp.ACTION_USERLOGOUTMUSTSUCCESS);
                                    MyApp.getContext().sendBroadcast(MustLogoutInent);
                                    return;
                                }
                            });

                        }
                        // Every caught status code, including 10111, reaches the handler as a what
                        // value.
                        loginHandler.sendEmptyMessage(e.getStatusCode());
                    }
                }
            }
        });
    }

    /**
     * 自动登录时重新获取token并更新用户信息
     */
    public void autoLoginElgg(final String name, final String passWord) {
        // Refreshes the session without a UI handler. Errors are only printed. On success the
        // token, server addresses, SIP info and list versions are written into MyApp.userInfo,
        // creating it if absent, and then persisted.
        LogUtils.w(TAG, "autoLoginElgg");
        MyApp.getIelggControler().asyncElggLogin(name, passWord, new RequestListener() {

            @Override
            public void onError(BaseException e) {
                e.printStackTrace();
            }

            @Override
            public void onComplete(String response) {
                Log.w("Get AuthToken", "login response received");
                try {
                    Bundle result = MyApp.getIelggResultHandle().analysisElggLoginResult(response);
                    if (result != null) {
                        MyApp.isReGetToken = true;
                        String authToken = result.getString("auth_token");
                        String uid = result.getString("uid");
                        String ldapVer = result.getString("ldap_version");
                        long bookVersion = result.getLong("book_version");
                        long roleVersion = result.getLong("role_version");

                        SipInfo sipInfo = getSipNum(authToken, uid);
                        String expires = result.getString("expires");
                        String eid = result.getString("eid");
                        String guid = result.getString("guid");
                        String mqtt_ip = result.getString("mqtt_ip");
                        String meeting_ip = result.getString("meeting_ip");
                        String sip_ip = result.getString("sip_ip");
                        String offline_ip = result.getString("offline_ip");
                        String update_ip = result.getString("update_ip");

                        UserInfoModel userinfo;
                        // Reuses the existing MyApp.userInfo object, so code holding a reference
                        // to it sees the new token.
                        if (MyApp.userInfo != null) {
                            userinfo = MyApp.userInfo;
                        } else {
                            userinfo = new UserInfoModel();
                            userinfo.setName(name);
                            userinfo.setPassWord(passWord);
                            MyApp.userInfo = userinfo;
                        }
                        userinfo.setAuthToken(authToken);
                        userinfo.setUid(uid);
                        userinfo.setExpires(expires);
                        userinfo.setEid(eid);
                        userinfo.setGuid(guid);
                        userinfo.setMqttIp(mqtt_ip);
                        userinfo.setMeetingIp(meeting_ip);

                        userinfo.setSipIp(sip_ip);
                        userinfo.setOfflineIp(offline_ip);
                        userinfo.setUpdateIp(update_ip);

                        userinfo.setSipInfo(sipInfo);
                        userinfo.setEguid(result.getString("eguid"));
                        userinfo.setLappVersion(result.getInt("lapp_version"));
                        userinfo.setGroupListVersion(result.getInt("group_version"));
                        userinfo.setBookVersion(bookVersion);
                        userinfo.setRoleVersion(roleVersion);

                        // updateAllGroup and updateAllLightAppList compare the new server versions
                        // with the native versions read earlier by getUserInfo. saveUserInfo
                        // between them only rewrites the file.
                        updateAllGroup();
                        saveUserInfo(userinfo);
                        updateAllLightAppList();
                        // Pushes the refreshed server addresses into MyApp, as autoLogin does with
                        // the saved ones.
                        MyApp.setServerip(mqtt_ip, meeting_ip, offline_ip, update_ip);
                        //获取全局通讯录数据
                        NotifyMessageManager.handleGlobalContactsUpdate(true, false);
                    }

                } catch (BaseException e) {
                    e.printStackTrace();
                    if (e.getStatusCode() == 10111) {
                        //清除数据
                        DataCleanUtils.cleanApplicationData(context, FileUtils.sdCardDir + MyApp.SdPath);
                        //上报服务器销毁此设备的用户信息
                        MyApp.getIelggControler().uploadDestoryUserInfo(name, new RequestListener() {

                            @Override
                            public void onError(BaseException e) {
                                //不管上报是否成功,都要发广播
                                Intent MustLogoutInent = new Intent(MyApp.ACTION_USERLOGOUTMUSTSUCCESS);
                                MyApp.getContext().sendBroadcast(MustLogoutInent);
                                return;
                            }

                            @Override
                            public void onComplete(String response) {
                                //不管上报是否成功,都要发广播
                                Intent MustLogoutInent = new Intent(MyApp.ACTION_USERLOGOUTMUSTSUCCESS);
                                MyApp.getContext().sendBroadcast(MustLogoutInent);
                                return;
                            }
                        });

                    }
                }
            }
        });
    }

    /**
     * Synchronized so concurrent callers cannot both start a refresh check. Nothing happens when
     * the token was already fetched this process, when userinfo is null, or when the network is
     * down.
     */
    public synchronized void checkIsReGetToken(UserInfoModel userinfo) {
        LogUtils.w(TAG, "checkIsReGetToken");
        if (!MyApp.isReGetToken && userinfo != null) {
            boolean isNetWorkAvalable = CheckNetWork.isNetWorkAvailable(context);
            if (isNetWorkAvalable) {
                //从服务器获取authToken
                autoLoginElgg(userinfo.getName(), userinfo.getPassWord());
            }
        }
    }

    @Override
    public boolean getAuthToken(String userName, String pd) {
        boolean isSuccess = false;
        try {

            String response = MyApp.getIelggControler().syncElggLogin(userName, pd);
            Bundle result = MyApp.getIelggResultHandle().analysisElggLoginResult(response);
            if (result != null) {
                isSuccess = true;
                String authToken = result.getString("auth_token");
                String expires = result.getString("expires");
                MyApp.userInfo.setAuthToken(authToken);
                MyApp.userInfo.setExpires(expires);

                Log.d(TAG, "auth token updated");
                saveUserInfo(MyApp.userInfo);
            }
        } catch (BaseException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 退出登录
     */
    public void logOut() {
        LogUtils.iRecord("Launcher " + TAG, "logOut()");
        // When no session is active, only notifications are cancelled and the tab index is reset.
        if (checkIsElggLogin()) {
            clearGlobleUserInfo();
            // Removes the saved password, token and SIP fields but keeps name and uid, so the next
            // autoLogin finds a user with an empty token and stops.
            clearUserInfo();
            clearGlobleRootOrg();
            AppConfig.clearLightAppTabMap();
            MyApp.setLastLoginTime(System.currentTimeMillis());
            MyApp.globalhismeets = null;
            // Presence code 3 is set before the MQTT connection is torn down.
            PresenceHandler.setPresStatus(3);
            logoutMqtt();
            resetMqttClientMessageMamager();

            //清除在线状态数据
            if (MyApp.presenceManager != null) {
                synchronized (MyApp.presenceManager) {
                    MyApp.presenceManager.clear();
                }
            }
            // SIP unregistration comes last, after the in-memory and MQTT state is cleared.
            unregistSip();
        }
        GlobalNotificationControler.getInstance().cancelAllNotification();
        MyApp.currentTab = 0;

    }

    /**
     * 应用退出时执行的退出登陆
     */
    public void exit() {
        // 退出当前帐号
        LogUtils.iRecord("Launcher " + TAG, "exit()");
        // The flag is set before any teardown, so code checking isExit() during shutdown already
        // sees true.
        setExit(true);
        Context context = MyApp.getContext();
        if (context != null) {
            context.stopService(new Intent(context, NativeService.class));
        }

        if (checkIsElggLogin()) {
            clearGlobleUserInfo();
            clearGlobleRootOrg();
            AppConfig.clearLightAppTabMap();
            MyApp.setLastLoginTime(System.currentTimeMillis());
            PresenceHandler.setPresStatus(3);
            logoutMqtt();
            resetMqttClientMessageMamager();

            //清除在线状态数据
            if (MyApp.presenceManager != null) {
                synchronized (MyApp.presenceManager) {
                    MyApp.presenceManager.clear();
                }
            }
            unregistSip();
        }
        GlobalNotificationControler.getInstance().cancelAllNotification();

    }

    /**
     * Blocking SIP lookup. It returns null for an empty token or uid, a null response, or a
     * request exception. A parse failure passes a null Bundle to createSipInfo, which also returns
     * null. Status 21001 during parsing sets isRegetSipInfo.
     */
    public SipInfo getSipNum(String token, String uid) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            return null;
        }
        try {
            String response = MyApp.getIelggControler().syncGetSipNum(uid, token);
            if (response != null) {
                Bundle result = null;
                // Cleared before each parse, so the flag reflects only the latest response.
                MyApp.isRegetSipInfo = false; // 重置
                try {
                    result = MyApp.getIelggResultHandle().analysisGetSipInfoResult(response);
                } catch (BaseException e) {
                    e.printStackTrace();
                    if (e != null && e.getStatusCode() == 21001) {
                        MyApp.isRegetSipInfo = true; // 需要重新获取SIP信息
                    }
                }

                return createSipInfo(result);
            }
        } catch (BaseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the SipInfo from the parsed Bundle and returns null for a null Bundle. It also sets
     * MyApp.centrexPrefix and persists all SIP fields through saveSipUriAll.
     */
    public SipInfo createSipInfo(Bundle result) {
        SipInfo sipInfo = null;
        if (result != null) {
            String sipNum = result.getString("sipNum");
            String prefix = result.getString("prefix");
            String cornet = result.getString("cornet");
            String number = result.getString("number");
            String password = result.getString("password");
            String serverUrl = result.getString("serverUrl");
            String port = result.getString("port");
            String skey = result.getString("skey");
            String sport = result.getString("sport");

            sipInfo = new SipInfo(sipNum, null, number, password, serverUrl, port, skey, sport);

            String sipUri = "";
            // The URI uses the secure port when one is present. Example: with sport "5061" and
            // port "5060" the URI is built with 5061; with an empty sport it uses 5060.
            if (!TextUtils.isEmpty(sport)) {
                sipUri = SipInfo.constructSipUri(number, serverUrl, sport);
            } else {
                sipUri = SipInfo.constructSipUri(number, serverUrl, port);
            }
            sipInfo.setSipUri(sipUri);

            //把centrex前缀保存到内存
            MyApp.centrexPrefix = prefix;
            saveSipUriAll(sipNum, prefix, cornet, number, password, serverUrl, port, sport, skey);
        }
        return sipInfo;
    }

    /**
     * Overload used when restoring from preferences. Unlike the Bundle version, it always builds
     * the URI with port and never with sport. It too sets centrexPrefix and re-saves the fields.
     */
    public SipInfo createSipInfo(String sipNum, String prefix, String cornet,
                                 String number, String password, String serverUrl, String port, String sport, String skey) {

        SipInfo sipInfo = new SipInfo(sipNum, null, number, password, serverUrl, port, skey, sport);
        String sipUri = SipInfo.constructSipUri(number, serverUrl, port);
        sipInfo.setSipUri(sipUri);

        //把centrex前缀保存到内存
        MyApp.centrexPrefix = prefix;
        saveSipUriAll(sipNum, prefix, cornet, number, password, serverUrl, port, sport, skey);
        return sipInfo;
    }

    /**
     * SIP账号注册
     * <p/>
     * 无网络时使用本地保存的SIP账号；有网络时从服务器获取SIP账号，获取失败则使用本地保存的SIP账号
     */
    public synchronized void registSip() {
        Log.w(TAG, "registSip");
        Bundle bundle = CheckNetWork.getNetWorkType(MyApp.getContext());
        // Reads the connectivity flag from the Bundle that CheckNetWork.getNetWorkType returns.
        boolean isConnected = bundle.getBoolean("isConnected");
        if (!isConnected) {
            SipInfo oriSipInfo = MyApp.userInfo.getSipInfo();
            if (oriSipInfo != null && oriSipInfo.getSipUriAll() != null) {
                //软电话配置
                saveCreatedSipAccount(oriSipInfo);
            }
        }

        if (isConnected && checkIsElggLogin()) {

            // Captured at request time, so the callback can compare uid with whoever is logged in
            // when the reply arrives.
            final String authToken = MyApp.userInfo.getAuthToken();
            final String uid = MyApp.userInfo.getUid();
            MyApp.getIelggControler().asyncGetSipNum(uid, authToken, new RequestListener() {

                @Override
                public void onError(BaseException e) {
                    // A failed lookup falls back to the saved SipInfo, as in the offline branch.
                    SipInfo oriSipInfo = MyApp.userInfo.getSipInfo();
                    if (oriSipInfo != null && oriSipInfo.getSipUriAll() != null) {
                        //软电话配置
                        saveCreatedSipAccount(oriSipInfo);
                    }
                    e.printStackTrace();
                }

                @Override
                public void onComplete(String response) {
                    Bundle result = null;
                    MyApp.isRegetSipInfo = false; // 默认还能正常注册
                    try {
                        result = MyApp.getIelggResultHandle().analysisGetSipInfoResult(response);
                    } catch (BaseException e) {
                        e.printStackTrace();
                        if (e != null && e.getStatusCode() == 21001) {
                            MyApp.isRegetSipInfo = true; // 需要重新获取SIP信息
                        }
                    }
                    if (checkIsElggLogin()) {
                        //防止在服务器返回信息的这段间隙退出登录或切换用户，uid相同才提交全局的sipInfo
                        String currentLoginUid = MyApp.userInfo.getUid();
                        SipInfo sipInfo = null;
                        if (uid != null && uid.equals(currentLoginUid)) {
                            // createSipInfo returns null for a null Bundle, so an unparseable
                            // reply changes neither the global SipInfo nor the softphone account.
                            sipInfo = createSipInfo(result);
                        }
                        if (uid != null && uid.equals(currentLoginUid) && sipInfo != null) {
                            if (MyApp.userInfo != null) {
                                MyApp.userInfo.setSipInfo(sipInfo);
                            }
                            saveCreatedSipAccount(sipInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * 配置软电话账号
     */
    private void saveCreatedSipAccount(SipInfo sipInfo) {
        if (sipInfo != null) {

            LogUtils.w(TAG, "saveCreatedSipAccount : sipInfo.getSport()" + sipInfo.getSport());
            Log.e(TAG, "saveCreatedSipAccount : sipInfo.getSkey() empty: " + TextUtils.isEmpty(sipInfo.getSkey()));

            String server = null;
            //Sip信令加密
            if (!TextUtils.isEmpty(sipInfo.getSport()) && MyApp.isSipEncrypt) {
                server = sipInfo.getServerUrl() + ":" + sipInfo.getSport();
            } else if (!TextUtils.isEmpty(sipInfo.getPort())) {
                server = sipInfo.getServerUrl() + ":" + sipInfo.getPort();
            } else {
                server = sipInfo.getServerUrl();
            }
            Log.e(TAG, "server : " + server);
            LinphonePreferences.AccountBuilder builder =
                    new LinphonePreferences.AccountBuilder(LinphoneManager.getLcIfManagerNotDestroyedOrNull())
                            .setUsername(sipInfo.getNumber())
                            .setDomain(server)
                            .setProxy(server)
                            .setPassword(sipInfo.getPassword());
            if (builder != null) {
                try {
                    builder.saveNewAccount();
                    LinphoneManager.getInstance().setBuilder(builder);

                    // RC4 is chosen only when a key is present and MyApp.isSipEncrypt is set;
                    // otherwise encryption is set to NONE. This check is separate from the port
                    // choice above.
                    if (!TextUtils.isEmpty(sipInfo.getSkey()) && MyApp.isSipEncrypt) {
                        LinphoneManager.getLc().setSipKey(sipInfo.getSkey());
                        LinphoneManager.getLc().setSipSignalEncryptMethod(EncryptMethods.RC4.getValue());
                    } else {
                        LinphoneManager.getLc().setSipSignalEncryptMethod(EncryptMethods.NONE.getValue());
                    }

                    // Called after the account and encryption settings change, so Linphone
                    // re-evaluates the connection with them.
                    LinphoneManager.getInstance().updateNetworkReachability();
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注销软电话账号
     */
    public void unregistSip() {
        Log.e(TAG, "unregistSip");
        if (LinphoneManager.getInstance() != null) {
            LinphoneManager.getInstance().setBuilder(null);
        }
        if (null != LinphoneManager.getLc()) {
            //SIP信令加密设为未加密状态
            LinphoneManager.getLc().setSipSignalEncryptMethod(EncryptMethods.NONE.getValue());
            LinphoneProxyConfig lpc = LinphoneManager.getLc().getDefaultProxyConfig();
            if (lpc != null) {
                // Changes to a proxy config are made between edit() and done(); done() applies
                // them.
                lpc.edit();
                lpc.setExpires(0);
                lpc.enableRegister(false);
                lpc.done();
            }
        }

    }

    /**
     * MQTT登录
     */
    public void loginMqtt() {
        String userName, password;
        if (checkIsElggLogin()) {
            userName = MyApp.userInfo.getUid();
            password = MyApp.userInfo.getAuthToken();
            if (MyApp.mClient == null) {
                MyApp.mClient = MQTTClientManager.getInstance(userName, password, context);
            } else {
                MyApp.mClient.resetMQTTClient(userName, password, context);
            }
            connectMqtt();
        }
    }

    /**
     * MQTT连接
     */
    public void connectMqtt() {
        if (MyApp.mClient != null) {
            MyApp.mClient.connect();
        }
    }

    /**
     * MQTT注销
     */
    public void logoutMqtt() {
        if (MyApp.mClient != null) {
            MyApp.mClient.cancelAlarm();
            boolean isConnect = CheckNetWork.isNetWorkAvailable(MyApp.getContext());
            if (isConnect) {
                if (MyApp.mClient.checkIsConnect()) {
                    MyApp.mClient.destroy();// 断开MQTT
                }
            }
        }
    }

    /**
     * 当网络断开时立刻断开mqtt连接
     */
    public void logoutMqttAtInvalidNet() {
        // Destroys the client unconditionally, without the network and connection checks that
        // logoutMqtt makes.
        if (MyApp.mClient != null) {
            MyApp.mClient.destroy();// 断开MQTT
        }
    }

    // 重置MQTT客户端的消息管理器
    private void resetMqttClientMessageMamager() {
        if (MyApp.mClient != null) {
            MyApp.mClient.resetMessageMamager();
        }
    }

    /**
     * 取消登录
     */
    public void cancelLogin() {
        if (!isLoginInterrupt) {
            isLoginInterrupt = true;
        }

    }

    /**
     * Stores each SIP field encrypted; null or empty values become "". The keys are read back in
     * getUserInfo: the SIP number goes under "sipUriAll", the SIP password under "sipPassword" and
     * the port under "PORT". commit() writes synchronously.
     */
    public synchronized void saveSipUriAll(
            String sipNum, String prefix, String cornet, String number,
            String password, String serverUrl, String port, String sport, String skey) {
        SharedPreferences sp = context
                .getSharedPreferences(SHARE_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sipUriAll", encrypt(sipNum));
        editor.putString("prefix", encrypt(prefix));
        editor.putString("cornet", encrypt(cornet));
        editor.putString("number", encrypt(number));
        editor.putString("sipPassword", encrypt(password));
        editor.putString("serverUrl", encrypt(serverUrl));
        editor.putString("PORT", encrypt(port));
        editor.putString("sport", encrypt(sport));
        editor.putString("skey", encrypt(skey));
        editor.commit();
    }

    /**
     * 保存用户登录信息
     */
    public synchronized void saveUserInfo(UserInfoModel userInfo) {
        SharedPreferences sp = context
                .getSharedPreferences(SHARE_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("name", encrypt(userInfo.getName()));
        editor.putString("passWord", encrypt(userInfo.getPassWord()));
        editor.putString("uid", encrypt(userInfo.getUid()));
        editor.putString("authToken", encrypt(userInfo.getAuthToken()));
        editor.putString("expires", encrypt(userInfo.getExpires()));
        editor.putString("eid", encrypt(userInfo.getEid()));
        editor.putString("guid", encrypt(userInfo.getGuid()));
        editor.putString("eguid", encrypt(userInfo.getEguid()));
        editor.putInt("lightApp_version", userInfo.getLappVersion());
        editor.putInt("group_list_version", userInfo.getGroupListVersion());

        editor.putString("mqttIp", encrypt(userInfo.getMqttIp()));
        editor.putString("meetingIp", encrypt(userInfo.getMeetingIp()));

        editor.putString("sipIp", encrypt(userInfo.getSipIp()));
        editor.putString("offlineIp", encrypt(userInfo.getOfflineIp()));
        editor.putString("updateIp", encrypt(userInfo.getUpdateIp()));
        editor.commit();
    }

    /**
     * Clears the shared user object in place rather than replacing it, so other holders of the
     * reference see the empty state. Config and light-app caches are cleared with it.
     */
    private void clearGlobleUserInfo() {
        synchronized (MyApp.userInfo) {
            if (MyApp.userInfo != null) {
                MyApp.userInfo.clear();
            }
        }
        ConfigControler.clear();
        AppConfig.clearLightList();
    }

    /**
     * The attribute list is reset only when a root organisation was set, but the organisation map
     * is cleared on every call.
     */
    private void clearGlobleRootOrg() {
        if (MyApp.root_org != null) {
            MyApp.root_org = null;
            if (MyApp.getInstance() != null) {
                MyApp.getInstance().setAttrList(null);
            }

        }
        GlobalOrganizationManager.clearRootOrgMap();
    }

    /**
     * Removes the session, version, server-address and SIP keys but keeps "name" and "uid", so the
     * file is not empty afterwards.
     */
    private void clearUserInfo() {
        SharedPreferences sp = context
                .getSharedPreferences(SHARE_USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("passWord");
        editor.remove("authToken");
        editor.remove("expires");
        editor.remove("eid");
        editor.remove("guid");
        editor.remove("eguid");
        editor.remove("lightApp_version");
        editor.remove("group_list_version");
        editor.remove("ldapVersion");

        editor.remove("mqttIp");

        editor.remove("meetingIp");

        editor.remove("sipIp");
        editor.remove("offlineIp");
        editor.remove("sipUriAll");
        editor.remove("cornet");
        editor.remove("prefix");
        editor.remove("sport");
        editor.remove("skey");
        editor.remove("number");
        editor.remove("sipPassword");
        editor.remove("serverUrl");
        editor.remove("PORT");
        editor.remove("updateIp");
        editor.commit();
    }

    /**
     * 获取用户信息
     */
    public UserInfoModel getUserInfo() {
        UserInfoModel user = null;
        SharedPreferences sp = context
                .getSharedPreferences(SHARE_USER_INFO, Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        if (map != null && !map.isEmpty()) {
            user = new UserInfoModel();
            user.setName(decrypt(sp.getString("name", null)));
            user.setPassWord(decrypt(sp.getString("passWord", null)));
            user.setUid(decrypt(sp.getString("uid", null)));
            user.setAuthToken(decrypt(sp.getString("authToken", null)));
            user.setExpires(decrypt(sp.getString("expires", null)));
            user.setEid(decrypt(sp.getString("eid", null)));
            user.setGuid(decrypt(sp.getString("guid", null)));
            user.setEguid(decrypt(sp.getString("eguid", null)));
            user.setLappVersion(sp.getInt("lightApp_version", 0));
            user.setGroupListVersion(sp.getInt("group_list_version", 0));
            // The saved versions are also recorded in MyApp, so updateAllGroup and
            // updateAllLightAppList can compare them with the server's later.
            MyApp.nativeLAppVer = sp.getInt("lightApp_version", 0); // 轻应用版本号
            MyApp.nativeGroupListVer = sp.getInt("group_list_version", 0); // 群组版本号

            user.setMqttIp(decrypt(sp.getString("mqttIp", null)));

            user.setMeetingIp(decrypt(sp.getString("meetingIp", null)));

            user.setSipIp(decrypt(sp.getString("sipIp", null)));
            user.setOfflineIp(decrypt(sp.getString("offlineIp", null)));
            user.setUpdateIp(decrypt(sp.getString("updateIp", null)));

            String sipUri = decrypt(sp.getString("sipUriAll", null));
            String prefix = decrypt(sp.getString("prefix", null));
            String cornet = decrypt(sp.getString("cornet", null));
            String number = decrypt(sp.getString("number", null));
            String password = decrypt(sp.getString("sipPassword", null));
            String serverurl = decrypt(sp.getString("serverUrl", null));
            String port = decrypt(sp.getString("PORT", null));
            String sport = decrypt(sp.getString("sport", null));
            String skey = decrypt(sp.getString("skey", null));

            if (!TextUtils.isEmpty(sipUri) && prefix != null && cornet != null && !TextUtils.isEmpty(number) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(serverurl) && port != null) {

                // The createSipInfo overload used here also sets centrexPrefix and re-saves the
                // same fields.
                SipInfo sipInfo = createSipInfo(sipUri, prefix, cornet, number, password, serverurl, port, sport, skey);
                user.setSipInfo(sipInfo);
            }
        }
        return user;
    }

    /**
     * 保存默认ip
     */
    public void saveServerIp(ServerIpInfoModel ipinfo) {
        SharedPreferences sp = context
                .getSharedPreferences(SHARE_SERVER_IP_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ip", ipinfo.getIp());
        editor.commit();
    }

    /**
     * 获取默认ip
     */
    public ServerIpInfoModel getServerIp() {
        ServerIpInfoModel ipinfo = new ServerIpInfoModel();
        SharedPreferences sp = context
                .getSharedPreferences(SHARE_SERVER_IP_INFO, Context.MODE_PRIVATE);
        Map<String, ?> map = sp.getAll();
        if (map != null && !map.isEmpty()) {
            ipinfo.setIp(sp.getString("ip", "203.0.113.10"));
        } else {
            ipinfo.setIp("203.0.113.10");
        }
        return ipinfo;
    }

    @Override
    public synchronized void getNewToken() {
        Log.w(TAG, "getNewToken");
        if (MyApp.userInfo != null) {

            String nm = null;
            String pd = null;
            synchronized (MyApp.userInfo) {
                if (checkIsElggLogin()) {
                    nm = MyApp.userInfo.getName();
                    pd = MyApp.userInfo.getPassWord();
                }
            }

            if (!TextUtils.isEmpty(nm) && !TextUtils.isEmpty(pd)) {

                boolean isSuccess = getAuthToken(nm, pd);
                if (isSuccess) {
                    synchronized (MyApp.userInfo) {
                        if (MyApp.userInfo != null && MyApp.userInfo.getAuthToken() != null) {
                            String authToken = MyApp.userInfo.getAuthToken();
                            if (MyApp.mClient != null) {
                                MyApp.mClient.resetPD(authToken);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 3DES加密后Base64编码
     */
    private String encrypt(String str) {
        String result = "";
        if (str == null || str.equals("")) {
            return result;
        }
        try {
            byte[] tmpt = DesSecurity.des3EncodeECB(str.getBytes("UTF-8"));
            result = Base64Utils.encode(tmpt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Base64解码后3DES解密
     */
    private String decrypt(String str) {
        String result = "";
        if (str == null || str.equals("")) {
            return result;
        }
        try {
            byte[] temp = Base64Utils.decode(str);
            temp = DesSecurity.ees3DecodeECB(temp);
            result = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setExit(boolean isExit) {
        this.isExit = isExit;
    }

    public boolean isExit() {
        return isExit;
    }

    /**
     * Shows the forbid_use_sip toast for every message, whatever its what value, and only when an
     * application context exists.
     */
    public static class RegistSipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context context = MyApp.getContext();
            if (context != null) {
                Toast.makeText(context, context.getResources().getString(R.string.forbid_use_sip), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Callback that receives a success flag.
     */
    public interface RegistSipCallBack {
        public void onCallback(boolean isSuccess);
    }

}
