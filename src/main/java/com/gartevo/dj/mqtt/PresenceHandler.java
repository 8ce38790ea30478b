/*
 * Fetches the online status of the current user's contacts once per start and marks each returned
 * contact as phone-online through MessageManager. It also wraps the MQTT presence messages for the
 * current user. startGerUserOnLine runs the fetch at once on a new Timer. An error response
 * reschedules it on that timer until cancel is called, while a successful response is parsed and
 * applied without rescheduling. The static helpers send presence requests or status only while
 * logged in to MQTT, and read stored presence from MyApp.presenceManager.
 */
package com.gartevo.dj.mqtt;

import com.gartevo.dj.core.ActivityLifecycleManager;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.PresenceMessage;
import com.galrazo.library.utils.net.RequestListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PresenceHandler {


	private int interval = 1 * 60;
	
	/**
	 * Volatile because cancel writes it while timer and request-callback threads read it.
	 */
	private volatile boolean isCancel = false; //定时器是否被取消
	private MessageManager mMessageManager;
	/**
	 * 获得当前用户通讯录中所有用户在线状态的定时器
	 */
	private Timer timer ;
	
	private TimerTask timerTask = new TimerTask() {
		
		@Override
		public void run() {
			asyncGetUserOnline(mMessageManager);
		}
	};
	
	public PresenceHandler(MessageManager messageManager){
		this.mMessageManager = messageManager;
	}

	public void startGerUserOnLine(){
		timer = new Timer();
		//不延迟
		try {
			// timerTask is a single instance; Timer throws IllegalStateException when a task is
			// scheduled twice or the timer was cancelled, so a repeat start lands in this catch.
			timer.schedule(timerTask, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void cancel(){
		if(timer != null){
			timer.cancel();
			timer = null;
			isCancel = true;
		}
	}
	
	public boolean isCancel(){
		return isCancel;
	}
	
	/**
	 * 异步获得当前用户通讯录中所有用户的在线状态
	 * 失败时重新发起定时器
	 */
	private void asyncGetUserOnline(final MessageManager messageManager){
		
		if(LoginControler.checkIsElggLogin()){

			String uid = MyApp.userInfo.getUid();
			String authToken = MyApp.userInfo.getAuthToken();
			MyApp.getIelggControler().asyncGetUserOnline(uid, authToken, new RequestListener() {
				
				@Override
				public void onError(BaseException exception) {
					exception.printStackTrace();
					// Retries only while not cancelled, since cancel also nulls timer; a fresh
					// TimerTask is built because a TimerTask cannot be scheduled a second time.
					if(!isCancel() && timer != null){
						try {
							timer.schedule(new TimerTask() {
								@Override
								public void run() {
									asyncGetUserOnline(messageManager);
								}
							}, interval);
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
				
				@Override
				public void onComplete(String json) {
					if(!isCancel() && json != null){
						try {
							List<Contacts> contactList = MyApp.getIldapResultHandle().analysisGetUserOnline(json);
							// Checked again because cancel may happen while the response is being
							// parsed.
							if(!isCancel()){
								setPresence(contactList,messageManager);
							}
						} catch (BaseException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * 把指定用户设为手机在线
	 * @param uid
	 */
	public static void setPresence(String uid,MessageManager messageManager){
		// Locks on the application object, the same monitor the list overload uses, so updates
		// made through these two methods do not interleave.
		synchronized (MyApp.getInstance()) {
			if(LoginControler.checkIsElggLogin()){//当前为已登录状态				
				PresenceMessage message = new PresenceMessage();
				message.setUid(uid);
				message.setPhoneStatus(1);
				if (messageManager!=null) {
					messageManager.handlePresence(message);
				}
			}
		}
	}
	
 
	/**
	 * 更新列表中联系人的展示状态
	 */
	private static void setPresence(List<Contacts> members,MessageManager messageManager){

		// Unlike the single-uid overload, no login check is made here; null entries are skipped.
		if(members != null){
			for(Contacts contacts:members){
				if(contacts != null){
					synchronized (MyApp.getInstance()) {
						PresenceMessage message = new PresenceMessage();
						message.setUid(contacts.getUid());
						message.setPhoneStatus(1);
						if (messageManager!=null) {
							messageManager.handlePresence(message);
						}
					}
				}
			}
		}
	}
	

	/**
	 * 请求在线状态
	 * @param type
	 */
	public static void getUserOnline(int type){
		MQTTClientManager mClientManager = null;
		if(LoginControler.checkIsMqttLogin()){
			mClientManager = MyApp.mClient;
		}
		if(mClientManager != null){
			mClientManager.sendPresGetMessage(type);
		}
	}


	/**
	 * 设置状态
	 * @param status
	 */
	public static void setPresStatus(int status){
		MQTTClientManager mClientManager = null;
		if(LoginControler.checkIsMqttLogin()){
			mClientManager = MyApp.mClient;
		}
		if(mClientManager != null){
			mClientManager.sendSetPresStatusMessage(status);
		}
	}
	

    /**
     * 更新当前用户状态 登录、登出时使用
     */
    public static void handleUserPresence(){
    	handleUserPresence(false);
    }
    /**
     * 更新当前用户状态 手动关闭网络使用
     * @param isClose
     */
    public static void handleUserPresence(boolean isClose){

		// With both logins, isClose sends status 3. Otherwise an active app requests presence with
		// type 2 when presenceManager holds more than one entry, else type 1, then sends status 1;
		// an inactive app sends status 2.
		if(LoginControler.checkIsElggLogin() && LoginControler.checkIsMqttLogin()){

    		if(isClose){
    			setPresStatus(3);
    		} else {
        		if(ActivityLifecycleManager.isActive){//当前为激活状态
        			if(MyApp.presenceManager != null && MyApp.presenceManager.size()>1){
        				getUserOnline(2);
        			} else {
        				getUserOnline(1);
        			}
        			setPresStatus(1);
        		} else {
        			setPresStatus(2);
        		}
    		}
		}

    }
    /**
     * 获得用户是否在线 true在线 false不在线
     */
    public static boolean checkUserIsPresence(String uid){
    	// Returns true only when uid is non-null, has a non-null entry in presenceManager, and
    	// that entry's own check passes.
    	if(uid != null){
    		if(MyApp.presenceManager != null && MyApp.presenceManager.containsKey(uid)){
    			PresenceMessage presence = (PresenceMessage) MyApp.presenceManager.get(uid);
    			if(presence != null){
    				if(presence.checkUserIsPresence()){
    					return true;
    				}
    			}
    		}
    	}
		return false;
    }
    
    
    /**
     * 异步方法
     */
	public static void asyncCountOrgPresence(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
					MessageManager.countOrgPresence(MyApp.presenceManager, MyApp.getIldapResultHandle().getRootPid(), true);

			}
		}).start();
	}
}
