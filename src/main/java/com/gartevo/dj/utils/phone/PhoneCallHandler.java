/*
 * Starts an outgoing call by first sending a SIP call message over MQTT. If the message was sent,
 * the number is dialed directly after five seconds unless cancel runs first. A single instance
 * holds the task data and a Timer: startCall saves the data, tries the message and schedules the
 * fallback, and cancel stops the Timer and clears the running flag. If NativeService or the MQTT
 * connection is missing, the number is dialed at once instead.
 */
package com.gartevo.dj.utils.phone;

import android.content.Context;

import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.core.NativeService;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.MQTTClientManager;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.SipCallMessage;
import com.galrazo.library.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 电话拨打呼叫处理器
 *
 */
public class PhoneCallHandler {
	private static final String TAG = PhoneCallHandler.class.getCanonicalName();

	private PhoneCallHandler() {

	}
	private String mAddress;
	private String receiverId;
	private Context context;
	private SipCallMessage sipCallMessage;

	private static class PhoneCallHandlerHolder {
		/**
		 * Created on first use of getInstance through class initialization, which the JVM runs
		 * once even when several threads call at the same time.
		 */
		private static PhoneCallHandler phoneCallHandler = new PhoneCallHandler();
	}

	public static PhoneCallHandler getInstance() {
		return PhoneCallHandlerHolder.phoneCallHandler;
	}
	/**
	 * 超时限制
	 */
	private int timeOut = 5 * 1000;
	/**
	 * Volatile because the timer task reads it on the Timer thread without holding the lock.
	 */
	private volatile boolean isRunning = false;
	private Timer timer;
	private TimerTask timerTask = null;
	
	private void setTaskData(Context context, SipCallMessage sipCallMessage,
			String receiverId, String mAddress2) {
		this.context = context;
		this.sipCallMessage = sipCallMessage;
		this.receiverId = receiverId;
		this.mAddress = mAddress2;
	}

	/**
	 * 启动拨号任务
	 * 
	 * @param context
	 * @param sipCallMessage
	 * @param receiverId
	 * @param mAddress2 拨打的号码
	 * @param contacts
	 */
	public synchronized void startCall(Context context,SipCallMessage sipCallMessage, String receiverId, String mAddress2, Contacts contacts) {
		LogUtils.w(TAG, "startCall mAddress "+mAddress2 + " receiverId "+receiverId);

		// A call requested while another is running is dropped without any notice.
		if (!isRunning) {
			//IM 请求
			if (NativeService.getInstance()!=null)
			{
				//保存任务Data
				setTaskData(context, sipCallMessage, receiverId, mAddress2);
				boolean isNetworkAvaliable = sendSipCallMessage(
						sipCallMessage,receiverId);
				if (isNetworkAvaliable) {
					// A cancelled Timer cannot schedule again, which is why cancel sets it to null
					// and a fresh one is made here.
					if (timer == null) {
						timer = new Timer();
					} else {
						// purge removes earlier cancelled tasks from the queue of the Timer being
						// reused.
						timer.purge();
					}
					isRunning = true;
					timerTask = new TimerTask() {
						public void run() {
							// 超时后直接拨打电话
							if (isRunning) {
								if (timerTask != null) {
									timerTask.cancel();// 将原任务从队列中移除
									timerTask = null;
								}
								createNewOutgoingCallImmediate();
								// Ends the task after dialing so the next startCall is accepted.
								PhoneCallHandler.this.cancel();// 结束拨号任务

							}
						}
					};
					timer.schedule(timerTask, timeOut);
					//启动视频对话框
					if (NativeService.getInstance()!=null)
					{
						NativeService.getInstance().startCallActivity(contacts);
					}
				} else {
					// 网络服务不可用
					createNewOutgoingCallImmediate();
				}
			}
			else
			{
				setTaskData(context, sipCallMessage, receiverId, mAddress2);
				createNewOutgoingCallImmediate();
			}

		}
	}
	/**
	 * Cancelling the Timer discards the pending fallback task, so no direct dial follows.
	 */
	public synchronized void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (isRunning) {
			isRunning = false;
		}
	}

	public synchronized boolean isRunning() {
		return isRunning;
	}
	/**
	 * 直接拨打电话
	 */
	public synchronized void createNewOutgoingCallImmediate() {
		LogUtils.w(TAG, "createNewOutgoingCallOnly");
		// Uses the context and address saved by the last setTaskData.
		PhoneUtils.createNewOutgoingCallImmediate(context, mAddress);
	}

	/**
	 * 发送sip 拨号Message
	 * @return
	 */
	public static boolean sendSipCallMessage(final SipCallMessage sipCallMessage, String receiverId) {
		// 开始IM请求
		boolean isImSuccessful = false;
		MQTTClientManager mClientManager = null;
		if (LoginControler.checkIsMqttLogin()) {
			mClientManager = MyApp.mClient;
		}

		// True means only that the message was handed to a connected client, not that the receiver
		// got it; the result is false when not logged in to MQTT or not connected.
		if (mClientManager != null && mClientManager.checkIsConnect()) {
			mClientManager.sendSipCallMessage(sipCallMessage, receiverId);
			isImSuccessful = true;
		}
		return isImSuccessful;

	}
	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getmAddress() {
		return mAddress;
	}

	public void setmAddress(String mAddress) {
		this.mAddress = mAddress;
	}


}
