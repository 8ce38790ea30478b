/*
 * Runs the app's long-lived background service on top of LinphoneService. On each start it
 * initializes the application, registers broadcast receivers, loads classes on a worker thread,
 * listens to phone call state, logs in automatically, schedules a daily update alarm and starts a
 * connection check. Callers learn whether the service can be used through isReady, which combines
 * the static instance set in onCreate with flags set later by the class-loading thread and the
 * organization-load callback. Received broadcasts drive the notification, the contact-directory
 * refresh, the update dialog and the MQTT keepalive ping. onDestroy undoes the receivers, wifi
 * lock, alarm and phone listener before handing over to the superclass.
 */
package com.gartevo.dj.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenCall;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.download.UpdateManager;
import com.gartevo.dj.ldap.RootOrgControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.MQTTClientManager;
import com.gartevo.dj.mqtt.PresenceHandler;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.PhoneFloatWindowView;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.LogUtils;

import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCoreException;

public class NativeService extends LinphoneService {
    
    private static final String TAG                           = NativeService.class.getCanonicalName();
    
    public static Service       floatService;
    private WifiManager         wifiManager;
    private WifiManager.WifiLock wifiLock;
    
    private static NativeService instance;
    /**
     * Set true only in onDestroy and back to false in onStartCommand; showAppNotification checks
     * it so no notification is posted after teardown.
     */
    private boolean              isDestory = false;
    
    private BroadcastReceiver broadcastReceiver; // 广播接收
    private BroadcastReceiver closeDialogsReceiver; // 关闭系统对话框广播接收
    private TeleListener      mTeleListener = new TeleListener(this);     //电话状态监听器，用于监控呼叫状态
    private PendingIntent     updateSender;      // 定时检查更新的广播发送器
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, used both as the alarm's first trigger time
     * and as its repeat interval.
     */
    private static final long UPDATE_VERSION_INTERVAL_TIME = 24*60*60 * 1000;
    
    /**
     * Exposes the service under the superclass type; it fails through instance_2's
     * RuntimeException, not through the declared LinphoneCoreException.
     */
    public static LinphoneService instance() throws LinphoneCoreException {
    	return instance_2();
    }
    
    /**
     * Returns the instance only once isReady holds; unlike getInstance it never returns null and
     * throws instead.
     */
    public static NativeService instance_2() throws RuntimeException {
		if (isReady())
			return instance;
		throw new RuntimeException("LinphoneService not instantiated yet");
	}

	/**
	 * Returns the raw static field with no readiness check, so it may be null before onCreate.
	 */
	public static NativeService getInstance() {
		return NativeService.instance;
	}
    
    /**
     * Volatile because the worker thread in initLoadClass writes it while other threads read it
     * through isReady.
     */
    private static volatile boolean initLoadClassSuccess = false;
    /**
     * Set by the organization-load callback in initCore and never reset here; it matters only when
     * the login check is true.
     */
    private static boolean initOrgSuccess = false;
    
	/**
	 * Two cases: without that login, an instance plus finished class loading is enough; with it,
	 * the organization must also be loaded and the user's SIP info must be non-null.
	 */
	public static boolean isReady() {
    	return (!LoginControler.checkIsElggLogin() && (instance != null) && (initLoadClassSuccess)) || 
    			(LoginControler.checkIsElggLogin() && (instance != null) && (initLoadClassSuccess) && (initOrgSuccess) 
    			&& (MyApp.userInfo.getSipInfo() != null)) ;
    }

    
    @Override
    public void onCreate() {
        LogUtils.iRecord("Launcher " + TAG, "onCreate()");
        
        // The activity classes are set before super.onCreate so the superclass sees them during
        // its own setup.
        setMainActivity(ScreenMain.class);
        setInCallActivity(ScreenCall.class);
        
        super.onCreate();
        // Assigned after super.onCreate, so isReady and getInstance report nothing until the
        // superclass has finished creating.
        instance = this;
        Log.d(TAG, "NativeService onCreate");
    }
    
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.iRecord("Launcher " + TAG, "onStartCommand()");
        // Clears the destroy flag so a restart after onDestroy can post notifications again.
        isDestory = false;
        initCore();
        // The value returned by the superclass decides how the system restarts this service.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }
    
    
    /**
     * 初始化核心
     */
    private void initCore() {
        Log.d(TAG, "NativeService initCore");
        LogUtils.iRecord("Launcher " + TAG, "initCore()");
        // initCore runs on every onStartCommand, so MyApp.init and everything below may run more
        // than once per service lifetime.
        MyApp myApp = ((MyApp) getApplication());
        if(myApp != null) {
            myApp.init();
        }
        //注册广播
        onRegist();
		//异步加载类（耗时较长）
		initLoadClass();
		//添加电话状态监听
		addPhoneListener();
		//自动登录
        if( ! LoginControler.checkIsElggLogin() ) {
        	// Auto-login runs only when the login check is false; otherwise the stored
        	// organization is loaded from the database below.
        	LoginControler.getInstance().autoLogin(new LoginControler.RegistSipHandler());
        }
		//已登录且尚未加载组织时，从数据库异步读取组织信息
		if(LoginControler.checkIsElggLogin() && MyApp.root_org == null) {
			// The callback sets initOrgSuccess whatever its result is, so isReady is not blocked
			// by a failed database read.
			RootOrgControler.getInstance().asyncGetOrganizationFromDB(new RootOrgControler.Callback() {
                @Override
                public void onCallback(boolean result) {
                   initOrgSuccess = true;
                }
            });
		}

        // 启动连接检查
        ConnectManager.getInstance(new ConnectCheckHandler()).startConnectCheck();
        //注册定时器，设置定期检查软件更新的时间间隔
        setAlarmTime(MyApp.getContext());
        // Posts the notification for the current MQTT state straight away; later changes arrive as
        // ACTION_MQTT_CONNECT_EVENT broadcasts.
        showAppNotification();

        //初始化关闭系统对话框更新提示界面广播接收器
        // onStartCommand runs this again while the service lives: the earlier receiver goes first.
        if (closeDialogsReceiver != null) {
            unregisterReceiver(closeDialogsReceiver);
        }
        // Dismisses the update notice dialog when the system asks to close dialogs, for example
        // when the user presses the home key.
        closeDialogsReceiver = new BroadcastReceiver() {
        	@Override
        	public void onReceive(Context context, Intent intent) {
        		String action = intent.getAction();
        		// The action is never null here because the filter admits only
        		// ACTION_CLOSE_SYSTEM_DIALOGS.
        		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        			if (UpdateManager.noticeDialog != null) {
        				UpdateManager.noticeDialog.dismiss();
        			}			          
        		} 
        	}
        };
        registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));        

    }
    
	/**
     * 启动一个线程，异步加载初始化类，防止线程阻塞
     */
    private void initLoadClass() {
        Thread initLoadClassThread = new Thread(new Runnable() {
            @Override
            public void run() {
            	// Runs off the main thread; the flag is set only after MyApp.initLoadClass
            	// returns, and stays false if that call throws.
            	MyApp.initLoadClass();
            	initLoadClassSuccess = true;
            }
        });
        initLoadClassThread.start();
    }
    
    /**
     * 注册服务内部广播
     */
    public void onRegist() {
        // Called on every onStartCommand: the receiver of an earlier call is unregistered first.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        //广播初始化
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // 是否处理灰色通知栏
                if (MyApp.ACTION_MQTT_CONNECT_EVENT.equals(action)) {
                    LogUtils.w(TAG, "ACTION_MQTT_CONNECT_EVENT");
                    showAppNotification();
                // 是否在后台下载通讯录
                } else if (MyApp.ACTION_BIG_UPDATE_CONTACTS.equals(action)) {
                    boolean isHandleOnBackground = intent.getBooleanExtra("isHandleOnBackground", false);
                    boolean isForceUpdate = intent.getBooleanExtra("isForceUpdate", false);
                    updateLdapContacts(isHandleOnBackground, isForceUpdate);
                // 是否更新版本
                } else if (MyApp.ACTION_UPDATE_VERSION.equals(action)) {
                    // Reached from the daily alarm set in setAlarmTime: it runs a non-forced
                    // background contact refresh, which goes ahead only when checkBookVersion sees
                    // a version change, then checks for an app update.
                    updateLdapContacts(true, false);
                    UpdateManager.checkAppUpdate2(NativeService.this);
                // 检查软件更新
                } else if(MyApp.ACTION_CHECK_APP_UPDATE.equals(action)){
                	UpdateManager.checkAppUpdate2(NativeService.this);
                // 提示禁止2G网络连接
                }else if(MyApp.ACTION_FORBID_2G.equals(action)){
                	Toast.makeText(NativeService.this, R.string.forbid_2G_connect, Toast.LENGTH_SHORT).show();
                } else if(action.equals(MyApp.ACTION_KEEPALIVE)) {
                    if(MyApp.mClient != null && LoginControler.checkIsMqttLogin()) {
                        MQTTClientManager.ping();
                    }
                }
            }
        };

        //添加特定行为配置
        IntentFilter filter = new IntentFilter();
        
        filter.addAction(MyApp.ACTION_MQTT_CONNECT_EVENT);
        filter.addAction(MyApp.ACTION_BIG_UPDATE_CONTACTS);
        filter.addAction(MyApp.ACTION_UPDATE_VERSION);
        filter.addAction(MyApp.ACTION_FORBID_2G);
        filter.addAction(MyApp.ACTION_KEEPALIVE);
        filter.addAction(MyApp.ACTION_CHECK_APP_UPDATE);
        
        //进行注册
        registerReceiver(broadcastReceiver, filter);
    }
    
    // 根据MQTT连接状态更新通知栏
    private void showAppNotification(){
        LogUtils.w(TAG, "showAppNotification");
        // No notification while the service has no instance, the user has exited, or the service
        // is being destroyed.
        if( (instance == null) || (LoginControler.getInstance().isExit()) ||(isDestory) ) {
            return;
        }
        boolean isMqttConnected =LoginControler.checkIsMqttLogin();
        if (isMqttConnected){
            // Argument 0 pairs with the normal title when MQTT is connected; argument 3 pairs with
            // the unavailable message when it is not.
            sendNotification(0, R.string.title);
        } else {
            sendNotification(3, R.string.mqtt_service_unavailable);
        }
    }
    
    /**
     *	设置定时任务 
     */
	private void setAlarmTime(Context context) {
		AlarmManager am;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(MyApp.ACTION_UPDATE_VERSION);
		// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so repeated initCore calls keep
		// only the newest one in updateSender for cancelAlarm.
		updateSender = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		boolean isKitKat = Build.VERSION.SDK_INT >= 19;
		long interval = UPDATE_VERSION_INTERVAL_TIME;
		if (isKitKat) {
			// With RTC the trigger time is wall-clock ms since the epoch, so 86,400,000 lies in
			// the past and the first alarm fires at once, then every 24 hours.
			am.setRepeating(AlarmManager.RTC, interval, interval,
					updateSender);
		} else {
			// 设置重复闹钟，即每间隔24小时就会执行一次该广播	
			am.setRepeating(AlarmManager.RTC, interval, interval,
					updateSender);
		}
	}
    
    private void cancelAlarm(){
    	// Nothing to cancel if setAlarmTime never ran.
    	if(updateSender != null){
    		AlarmManager am;
    		am = (AlarmManager) MyApp.getContext().getSystemService(Context.ALARM_SERVICE);
    		am.cancel(updateSender);
    	}
    }
    
    @Override
    public synchronized void onDestroy() {
        LogUtils.w(TAG, "onDestroy");
        if(broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        if (closeDialogsReceiver != null) {
            unregisterReceiver(closeDialogsReceiver);
        }
        
        // Release the wifi lock
        releaseLock();
        // cancel the alarm service
        cancelAlarm();
        
        // remove the phone status listener
        removePhoneListener();
        //设置摧毁状态
        isDestory = true;
        // Local teardown runs first so receivers and listeners are removed before the superclass
        // destroys the core.
        super.onDestroy();
        
    }
    
    private AlertDialog dialog;
    public void showUpdateDialog() {
    	onCreateDialog(this);
    }
    
    public void onCreateDialog(Context context) {

        // The dialog is built once and then reused; later calls only show it again if it is
        // hidden.
        if (dialog == null) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            
            dialogBuilder.setMessage(getResources().getString(R.string.choose_is_update));
            
            dialogBuilder.setOnKeyListener(new DialogOnKeyListener());

            dialogBuilder.setTitle(getResources().getString(R.string.info_prompt));
            
            dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    // Confirm logs out of MQTT and unregisters SIP before asking for the contact
                    // update by broadcast.
                    LoginControler.getInstance().logoutMqtt();
                    LoginControler.getInstance().unregistSip();
                    Intent intent = new Intent(MyApp.ACTION_START_UPDATE_CONTACTS);
                    sendBroadcast(intent);
                    dialog.dismiss();
                }
            });
            dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int button) {
                    Intent intent = new Intent(MyApp.ACTION_OUTSYN_CONTACTS);
                    sendBroadcast(intent);
                    dialog.dismiss();
                }
            });
            dialog = dialogBuilder.create();
            // A service has no activity window, so the dialog needs the system alert window type
            // to appear.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }
    
    /** dialog弹出框的键盘监听事件 */
    private static class DialogOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // A repeat count of 0 limits the action to the first back press, so holding the key
            // broadcasts only once.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                Intent intent = new Intent(MyApp.ACTION_OUTSYN_CONTACTS);
                if (instance != null) {
                    instance.sendBroadcast(intent);
                }
                dialog.dismiss();
            }
            // Returning false leaves the key event to the dialog's default handling as well.
            return false;
        }
    }
    
    /**
     * 检测当前是否使用wifi网络
     */
    public boolean isUseWifi() {
        boolean isUse = false;
        ConnectivityManager sConnectivityManager=(ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE); 
        NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
        // A null active network, meaning no connection, also yields false.
        if(networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            isUse = true;
        }
        return isUse;
    }
    
	public WifiManager.WifiLock createWifiLock(WifiManager wifiManager, String string) {
		wifiLock = wifiManager.createWifiLock(string);
		return wifiLock;
	}
	
	/**
	 * Lock the wifi device with custom tag
	 */
	public void lockWifi() {
		// Each call makes a new lock and stores it in wifiLock, the field that releaseLock and
		// onDestroy later release.
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		wifiLock = createWifiLock(wifiManager, TAG);
		if (wifiLock != null && !wifiLock.isHeld())
			wifiLock.acquire();
	}
	
	/**
	 * Release the wifi lock if it's not null and it's held.
	 */
	public void releaseLock() {
		if (wifiLock != null && wifiLock.isHeld())
			wifiLock.release();
	}

    /**
     * 添加电话状态监听
     */
    private void addPhoneListener() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers mTeleListener for call-state changes only; removePhoneListener passes
        // LISTEN_NONE to stop them.
        mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 移除电话状态监听
     */
    private void removePhoneListener() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyMgr.listen(mTeleListener, PhoneStateListener.LISTEN_NONE);
    }

   public class TeleListener extends PhoneStateListener{
    	private Context context;
    	private View rootView;
    	private WindowManager wm;
    	// Get the application context
    	public TeleListener(Context context) {
    		this.context = context;        	
    	}

    	//监听器
    	@Override
    	public void onCallStateChanged(int state, String incomingNumber) {
    		Log.d(this.toString(), getResources().getString(R.string.Call_monitor));
    		super.onCallStateChanged(state, incomingNumber);
    		switch(state){
    		case TelephonyManager.CALL_STATE_RINGING:  //来电			
    			LinphoneCall currentCall = PhoneUtils.getCurrentCall();
    			//如果存在网络通话直接将来电拒绝
    			if(currentCall !=  null){
    				//挂断来电
    				TelephonyManager mTelephonyMgr;
    				mTelephonyMgr = (TelephonyManager) NativeService.this.getSystemService(Context.TELEPHONY_SERVICE);  
    				try {  //关闭电话
						// Any failure while ending the cellular call is only printed; the SIP call
						// goes on either way.
						getITelephony(mTelephonyMgr).endCall();
					} catch (RemoteException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
    			}
    			break;
    		case TelephonyManager.CALL_STATE_OFFHOOK: //通话中
    			//挂断联系人或群组电话
    			currentCall = PhoneUtils.getCurrentCall();
    			if(currentCall != null){
    				hangUp(currentCall, context);
    			}
    			break;
    		case TelephonyManager.CALL_STATE_IDLE:  //电话结束
    			break;
    		}
    	}
    	//挂断当前的电话
    	private void hangUp(LinphoneCall call, Context context) {
    		if(call != null){
    			PhoneUtils.hangUp(call);
    		}
    	}
    }//电话监听结束
	
    /**
     * 配置电话监听功能
     */
    @Override
    protected void setCallLogListener() {
        LinphoneCall currentCall = PhoneUtils.getCurrentCall();
        // mCallLogListener is used by the superclass; this subclass supplies the float-window
        // removal and call-log saving.
        mCallLogListener = new CallLogListener(currentCall) {
            
            @Override
            protected void removePhoneFloatService() {
                // The float window is stopped only when the app's idle flag is set.
                if(MyApp.isPhoneCallIdle) {
                    Intent intent = new Intent(PhoneFloatWindowView.STOPPHONEFLOATSERVICE);
                    sendBroadcast(intent);
                } 
            }
            
            @Override
            protected void saveCallLog(LinphoneCall currentCall) {
                if(currentCall != null) {
                    boolean cancelByRemote = false;
                    String reasonStr = PhoneUtils.getReasonHeader(currentCall);
                    if(!TextUtils.isEmpty(reasonStr)) {
                        String reasonCode = null;
                        try {
                            // Takes the value after '=' in the second ';'-separated part: for
                            // "SIP;cause=200;text=x" this gives "200". Too few parts throw and are
                            // caught, leaving reasonCode null.
                            reasonCode = reasonStr.split(";")[1].split("=")[1].trim();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only a reason code of "200" marks the call as cancelled by the remote
                        // side; a null or other code leaves it false.
                        if(TextUtils.equals(reasonCode, "200")) {
                            cancelByRemote = true;
                        }
                    }
                    PhoneUtils.createAndSaveLasestLog(currentCall, NativeService.this, cancelByRemote);
                }
            }
        };
    }
    
    /**
     * check if the call comes from the creator of the current meeting. if it is,
     * then it should be auto answered. The caller's SIP user must be the creator's number; the
     * display name, which the caller chooses, is not trusted.
     */
    @Override
    protected boolean checkIsMeetingCall(LinphoneCall call) {
        // With no current meeting, no call is auto-answered.
        if(call == null || MyApp.globalmeet == null) {
            return false;
        }
        String userName = null;
        if(call.getRemoteAddress() != null) {
            userName = call.getRemoteAddress().getUserName();
        }
        // Matching uses the SIP user name of the remote address; a missing address or user name
        // gives false.
        if(userName != null
                && (userName.equals(MyApp.globalmeet.getCreator()))) {
            return true;
        }
        return false;
    }
    
    /**
     * 接听会议电话
     */
    @Override
    protected void handleMeetingCall(final LinphoneCall call){
        if(call != null) {
           // Answers with the application context, not the service, as the context argument.
           PhoneUtils.answer(MyApp.getContext(), call);
        }
    }
    
    /**
     * 启动呼叫界面
     * 
     * @param contacts 联系人
     */
    public void startCallActivity(Contacts contacts) {
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service; SINGLE_TOP
        // reuses a call screen already on top.
        Intent intent = new Intent().setClass(this, incallActivity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isOutgoingInit", true);
        intent.putExtra("contacts", contacts);
        startActivity(intent);
    }
    
    private void updateLdapContacts(boolean isHandleOnBackground, boolean isForceUpdate) {
        // In the background the refresh is silent and only happens when forced or when versions
        // differ; in the foreground the user is asked through the update dialog.
        if (isHandleOnBackground) {
            if (isForceUpdate || checkBookVersion()) {
                asyncUpdateLdapContacts();
            }
        } else {
            showUpdateDialog();
        }
    }
    
    /** 检查通讯录是否需要更新，有版本就返回true */
    public boolean checkBookVersion(){
    	Log.w(TAG, "checkBookVersion()");
    	if(LoginControler.checkIsElggLogin()) {
    		long bookVersion = MyApp.userInfo.getBookVersion();
    		// Both versions must be positive and differ: 5 against 7 gives true, while 0 against 7
    		// or 7 against 7 gives false.
    		if(bookVersion > 0 && MyApp.globalcontactver > 0 && bookVersion != MyApp.globalcontactver) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /** 从服务器异步获取最新的组织通讯录 */
    private void asyncUpdateLdapContacts() {
        Log.w(TAG, "asyncUpdateLdapContacts()");
        boolean isOnlyRefreshOrg = true;
        // The result arrives on LdapSearchHandler, created here on the calling thread, which must
        // therefore have a Looper.
        RootOrgControler.getInstance().asyncGetOrganizationFromNet(new LdapSearchHandler(), null, true, isOnlyRefreshOrg);
    }
    
    /** 连接检查回调，重新登录mqtt */
    private static class ConnectCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// Every message, whatever its what value, triggers an MQTT login.
        	LoginControler.getInstance().loginMqtt();
        }
    }
    
    
    
    /**
     * 自定义内部Handler，用于异步获取最新的局网通讯录
     */
    @SuppressLint("HandlerLeak")
    public class LdapSearchHandler extends Handler
    {
        LdapSearchHandler()
        {
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            Bundle bundle = msg.getData();
            
            // Only what == 1 carries the organization under the "org" key; any other value is
            // ignored.
            switch(msg.what){
                case 1:
                {
                    Organization org = (Organization)bundle.getSerializable("org");
                    // The root organization must be built before the version check, the user
                    // lookup and the presence count that read it.
                    GlobalOrganizationManager.constructRootOrg(org);
                    // 异步比对本地和服务器Ldap版本信息
                    GlobalOrganizationManager.asyncGetNewestVersion();
                    if(LoginControler.checkIsElggLogin()) {
                        // Refreshes the logged-in user's own entry from the new tree by uid.
                        MyApp.userInfo.setUser(GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, MyApp.userInfo.getUid()));
                    }

                    PresenceHandler.asyncCountOrgPresence();
                    // Announces the updated contacts to listeners once every step above has run.
                    BroadcastSender.sendActionContactsUpdate(true);
                    break;
                }
            }
        }
    }
}
