/*
 * Routes decoded MQTT messages by numeric type into three queues. Each queue is drained by its own
 * worker thread: one for chat and light-app messages, one for general notices, and one for
 * contact-list updates. A partial wake lock is held, with a reference count, while any worker
 * runs. The chat worker batches messages, saves them in one database transaction, skips
 * duplicates, and then decides on ring, vibrate, notification and broadcast. Presence updates
 * change the shared MyApp.presenceManager table, which stores per-user entries under uid and
 * per-organization online counts under oid. A timer delays the presence broadcast. destroy() sets
 * a flag, empties the queues and cancels the timer.
 */
package com.gartevo.dj.mqtt;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.database.DataBaseBuilder;
import com.gartevo.dj.ldap.RootOrgControler;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.LightAppMessage;
import com.galrazo.library.model.MessageContent;
import com.galrazo.library.model.NotifyMessage;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.PresenceMessage;
import com.galrazo.library.model.PresencePackage;
import com.galrazo.library.model.PresenceStatistics;
import com.galrazo.library.model.SignMessage;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.mqtt.MessageDecode;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns all three queues and their workers. The fields isIMNotifyRing,
 * isNotiWithVibrate and isSendReceiveIMBroadcast are per-batch state. The chat worker resets them
 * at the start of each batch, handleIM and handleLightAppMessage set them during the batch, and
 * the worker reads them at the end.
 */
@SuppressLint("HandlerLeak")
public class MessageManager {
	private static final String TAG = MessageManager.class.getCanonicalName();
	private static final String IMChat = ScreenIMChat.class.getCanonicalName();
	private Context context;
	private GlobalNotificationControler notiControler;
	/**
	 * Counts the workers that want the wake lock. The lock is acquired when the count goes from 0
	 * to 1 and released only when it drops back to 0.
	 */
	private AtomicInteger wakelockCounter = new AtomicInteger();
	private PowerManager.WakeLock wakelock;
	/**
	 * Each queue is guarded by synchronizing on the list object itself. The start methods and the
	 * workers use that same monitor, so the choice between starting a thread and stopping one is
	 * atomic with respect to adding a message.
	 */
	private LinkedList<MessageDecode> messageHandleList;
	private LinkedList<MessageDecode> imMessageHandleList;
	private LinkedList<MessageDecode> cuMessageHandleList;
	private MessageHandleThread messageThread;
	private IMMessageHandleThread imMessageThread;
	private CUMessageHandleThread contactsUpdateMessageThread;
	/**
	 * Created lazily by checkIsIMExist. Once created, it lives for the life of this manager.
	 */
	private DuplicateMessageFilter imDuplicateMessageFilter;
	/**
	 * The previous light-app message. A new one with the same app id, ts and title is not stored
	 * again.
	 */
	private LightAppMessage lastLightAppMessage;
	/**
	 * Sequence id of the last presence package that was applied. Zero means the next package is
	 * accepted whatever its id.
	 */
	private volatile long lastPresencePackageId;
	private volatile boolean isBlockMessageThread = false;
	private boolean isIMNotifyRing = false;
	private boolean isNotiWithVibrate = false;
	private boolean isSendReceiveIMBroadcast = false;
	/**
	 * Set once by the constructor and reset to 0 by destroy(). While it is 0, checkIsOfflineIM
	 * never returns true.
	 */
	private long loginTime = 0; // 登陆mqtt的时间
	/**
	 * The first non-empty chat batch after construction always rings and vibrates, whatever the
	 * flags say. After that batch it becomes false.
	 */
	private volatile boolean isFirstRing = true;
	/**
	 * 10 * 60 * 1000 = 600000 ms. A message must be older than login time minus ten minutes to
	 * count as offline.
	 */
	private int offsetTime = 10*60*1000; // 校正时差
	/**
	 * Handler() with no arguments binds to the Looper of the thread that builds this manager. The
	 * toast is therefore posted there and not shown from a worker thread.
	 */
	private Handler logOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(context, "您的账号在其它手机登录！", Toast.LENGTH_LONG).show();
		}
	};
	/**
	 * Reused for every group and meeting notice passed to NotifyMessageManager.
	 */
	private NotifyMessageManager.GetGroupInfoHandler groupInfohandler = new NotifyMessageManager.GetGroupInfoHandler();
	private NotifyMessageManager.GetMeetInfoHandler meetInfohandler = new NotifyMessageManager.GetMeetInfoHandler();
	/**
	 * Sends the update-presence broadcast on the constructing thread's looper. PresenceTimerTask
	 * triggers it after the delay.
	 */
	private Handler presenceHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			context.sendBroadcast(new Intent(MyApp.ACTION_UPDATE_PRESENCE));
		};
	};
	/**
	 * Created on the first presence update and cancelled in destroy().
	 */
	private Timer timer ;
	/**
	 * Non-null while a delayed presence broadcast is pending. Further updates during that window
	 * do not schedule another one.
	 */
	private volatile TimerTask presenceTask;
	private volatile boolean isDestroy = false;

	public MessageManager(Context context) {
		this.context = context;
		notiControler = GlobalNotificationControler.getInstance();
		messageHandleList = new LinkedList<MessageDecode>();
		imMessageHandleList = new LinkedList<MessageDecode>();
		cuMessageHandleList = new LinkedList<MessageDecode>();
		// Records the login time used to tell offline messages from live ones.
		setMqttLoginTime();
	}

	/**
	 * 设置MQTT登录时间
	 */
	private void setMqttLoginTime() {
		// Only the first call sets the time, so calling again does not move the offline cut-off.
		if(loginTime == 0){
			loginTime = System.currentTimeMillis();
		}
	}

	/**
	 * 判断是不是离线消息
	 * @return
	 */
	private boolean checkIsOfflineIM(IM im) {
		// A message counts as offline only if it has a positive create time older than loginTime
		// minus offsetTime. Example: login at T. A message created at T−11 min gives T−1 min < T,
		// so it is offline. One created at T−9 min gives T+1 min, so it is not.
		return im != null && im.getCreattime() > 0 && (im.getCreattime() + offsetTime) < loginTime;
	}

	/**
	 * 获取唤醒锁
	 */
	private synchronized void acquireWakelock() {
		// The lock is created lazily from the application context. If that context is null, no
		// lock is taken and the counter is not touched.
		Log.w(TAG, "acquireWakelock()");
		if (wakelock == null) {
			Context mContext = MyApp.getContext();
			if (mContext != null) {
				PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
				wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
			}
		}
		if (wakelock != null) {
			// The first holder takes the real lock. Later holders only raise the count.
			if (wakelockCounter.incrementAndGet() == 1) {
				if (!wakelock.isHeld()) {
					wakelock.acquire();
				}
			} else {
				// If the count was already above zero but the lock is not held, the lock is taken
				// again and the count set to 1. The count then matches the one live hold.
				if (!wakelock.isHeld()) {
					wakelock.acquire();
					wakelockCounter.set(1);
				}
			}
		}
	}

	/**
	 * 释放唤醒锁
	 */
	private synchronized void releaseWakelock() {
		Log.w(TAG, "releaseWakelock()");
		// The count is decremented only while the lock is held. The lock is released when the
		// count reaches 0, and a negative count is clamped to 0.
		if (wakelock != null && wakelock.isHeld()) {
			int count = wakelockCounter.decrementAndGet();
			if (count == 0) {
				wakelock.release();
			} else if (count < 0) {
				wakelockCounter.set(0);
			}
		} else {
			// With no held lock there is nothing to balance, so the counter starts over at 0.
			wakelockCounter.set(0);
		}
	}

	/**
	 * 放到队列中去处理
	 * @param mdecode
	 */
	public void handleMessage(MessageDecode mdecode){
		// Only the topic is decoded here, which is enough to read the type. Chat types defer
		// payload decoding to the chat worker thread.
		mdecode.decodeTopicStart();
		switch (mdecode.getMessageType()) {
		case 103:
			byte[] payload = mdecode.payload;
			// A type-103 message whose payload is exactly one byte is logged as a keep-alive and
			// dropped. Any other 103 falls through to the chat queue.
			if(payload != null && payload.length == 1){
				LogUtils.w("keepAlive", "pang");
				break;
			}
			// 非心跳的按IM消息处理
		case 100:
		case 101:
		case 102:
		case 112:
			startHandleIMMessage(mdecode);
			break;
		default:
			if(mdecode != null){
				// Non-chat payloads are decoded here because the routing below depends on the
				// notice type inside the payload.
				mdecode.decodePayloadStart();
				switch (mdecode.getMessageType()) {
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 309:
					/** 本地通讯录单独同步 **/
					NotifyMessage notify = mdecode.getNotifyMessage();
					 // Notices of type 80, 82 or 83 go to the contact-update queue. Other notices
					 // of these message types go to the general queue.
					 if (notify != null
						&& (notify.getType() == 80 ||
						notify.getType() == 82 ||
						notify.getType() == 83)) {
						/* 本地通讯录读取过程中收到通讯录更新消息之后不更新通讯录 */
						if (!RootOrgControler.getInstance().isLoadingRootOrgFromNet()) {
							// While the root organization is loading from the network, such
							// updates are dropped and never queued.
							startHandleContactsUpdateMessage(mdecode);
						}
					} else {
						startHandleMessage(mdecode);
					}
					break;
				case 307:
				// Types 307 and 308 are always contact updates. Like the case above, they are
				// dropped while the root organization is loading.
				case 308:
					/* 本地通讯录读取过程中收到通讯录更新消息之后不更新通讯录 */
					if (!RootOrgControler.getInstance().isLoadingRootOrgFromNet()) {
						startHandleContactsUpdateMessage(mdecode);
					}
					break;
				// Type 310 is discarded without any handling.
				case 310:
					// ignore
					break;
				default:
					// Every other type, including presence (200) and signature (201), is handled
					// by the general worker.
					startHandleMessage(mdecode);
					break;
				}
			}
			break;
		}
	}
	
	/**
	 * Adds the message under the queue's lock. A new worker is started only if none is running.
	 * Each new worker takes one wake-lock count and releases it when it stops.
	 */
	private void startHandleIMMessage(MessageDecode mdecode){
		if(imMessageHandleList == null){
			imMessageHandleList = new LinkedList<MessageDecode>();
		}
		synchronized (imMessageHandleList) {
			imMessageHandleList.add(mdecode);
			// The worker clears isRunning under this same lock, and only after finding the queue
			// empty. A message added after that point starts a fresh thread instead of being left
			// in the queue.
			if(imMessageThread == null || !imMessageThread.isRunning){
				acquireWakelock();
				imMessageThread = new IMMessageHandleThread();
				imMessageThread.start();
			}
		}
	}
	
	/**
	 * Same start-or-reuse pattern as the chat queue, but for contact updates. That worker collects
	 * its queue in ten-second batches.
	 */
	private void startHandleContactsUpdateMessage(MessageDecode mdecode){
		if(cuMessageHandleList == null){
			cuMessageHandleList = new LinkedList<MessageDecode>();
		}
		synchronized (cuMessageHandleList) {
			cuMessageHandleList.add(mdecode);
			if(contactsUpdateMessageThread == null || !contactsUpdateMessageThread.isRunning){
				acquireWakelock();
				contactsUpdateMessageThread = new CUMessageHandleThread();
				contactsUpdateMessageThread.start();
			}
		}
	}
	
	/**
	 * Same start-or-reuse pattern for the general queue. That worker handles one message per loop.
	 */
	private void startHandleMessage(MessageDecode mdecode){
		if(messageHandleList == null){
			messageHandleList = new LinkedList<MessageDecode>();
		}
		synchronized (messageHandleList) {
			messageHandleList.add(mdecode);
			if(messageThread == null || !messageThread.isRunning){
				acquireWakelock();
				messageThread = new MessageHandleThread();
				messageThread.start();
			}
		}
	}

	/**
	 * 收到消息后处理及设置提醒
	 * 
	 * @param im
	 */
	public void handleIM(IM im) {
		// Handles one chat message inside the worker's open transaction. It marks the message
		// read, saves it once, updates the latest-chat row, and then feeds the notification flags.
		if (LoginControler.checkIsElggLogin() && im != null && !isDestroy) {
			boolean isIMChatInLauncher = false;// 聊天页在前面
			boolean isLoginUser = false;// 消息是自己发的
			DataBaseBuilder database = DataBaseBuilder.getInstance();
			String loginUid = MyApp.userInfo.getUid();
			String cid = null;
			int imType = im.getMessagetype();
			switch (imType) {
			case 101:
				// For 101 the chat counts as open when the chat screen is in front and the
				// receiver matches the last opened chat id. The receiver is also the id used for
				// the latest-chat row and the mute check.
				if (CommonFunction.isInLauncher(IMChat, context)
						&& im.getSender() != null
						&& im.getReceiver().equals(MyApp.lastChatCid)) {
					isIMChatInLauncher = true;
				} else {
					isIMChatInLauncher = false;
				}
				cid = im.getReceiver();
				if (isIMChatInLauncher) {
					im.setIsread(true);//已读
				}
				// A message the logged-in user sent is stored as already read.
				isLoginUser = checkIsLoginUser(loginUid, im.getSender());
				if(isLoginUser){
					im.setIsread(true);//已读
				}
				// A repeated message id is neither saved nor used to update the latest-chat row.
				// setNotifyPrompt below still runs for it.
				if(!checkIsIMExist(im)){
					database.saveIMToDatabase(im, loginUid);
					/** 更新最新的联系人 **/
					database.updateLatestChat(1, im.getReceiver(), loginUid, im, 300);
				}
				break;
			case 103:
			case 100:
				if (CommonFunction.isInLauncher(IMChat, context)
						&& im.getSender() != null
						&& im.getSender().equals(MyApp.lastChatCid)) {
					isIMChatInLauncher = true;
				} else {
					isIMChatInLauncher = false;
				}
				cid = im.getSender();
				if (isIMChatInLauncher) {
					im.setIsread(true);//已读
				}
				// A 103 message never counts as sent by the logged-in user, even when the sender
				// equals the login uid.
				isLoginUser = checkIsLoginUser(loginUid, im.getSender()) && imType != 103;
				if (isLoginUser) {
					im.setIsread(true);//已读
				}
				if(!checkIsIMExist(im)){
					database.saveIMToDatabase(im, loginUid);
					/** 更新最新的联系人 **/
					String latestChatId = im.getSender();//对方
					// The latest-chat row is keyed by the other party. That is the receiver when
					// the user sent the message, and the sender otherwise.
					if(isLoginUser){
						latestChatId = im.getReceiver();//对方
					}
					database.updateLatestChat(0, latestChatId, loginUid, im, 300);
				}
				break;
			case 102:
				cid = im.getSender();
				// For 102 the read flag comes only from the foreground check. isLoginUser stays
				// false, so these messages can always trigger ring and vibrate.
				isIMChatInLauncher = CommonFunction.isInLauncher(IMChat, context) && cid != null && cid.equals(MyApp.lastChatCid);
				im.setIsread(isIMChatInLauncher);
				if(!checkIsIMExist(im)){
					database.saveIMToDatabase(im, loginUid);
					database.updateLatestChat(2, cid, loginUid, im, 300);
				}
				break;
			}
			// Other message types leave cid null, and a null cid never sets ring or vibrate.
			setNotifyPrompt(isLoginUser, isIMChatInLauncher, cid, im);
		}
	}

	/**
	 * 检查当前消息是否已经存在，保证同一条消息没有重复
	 * @param im
	 * @return
	 */
	private boolean checkIsIMExist(IM im) {
		if(imDuplicateMessageFilter == null){
			imDuplicateMessageFilter = new DuplicateMessageFilter();
		}
		// Returns true when the id has already been seen. Callers treat that as "skip saving".
		return imDuplicateMessageFilter.findMessageId(im);
	}

	/**
	 * 设置铃声和震动提醒
	 * @param isLoginUser
	 * @param isIMChatInLauncher
	 * @param cid
	 * @param im
	 */
	private void setNotifyPrompt(boolean isLoginUser, boolean isIMChatInLauncher, String cid, IM im) {
		// Only ever sets flags to true, so any message in a batch can turn ring or vibrate on.
		// Vibrate needs an incoming message from someone whose cid passes the mute check. Ring
		// also needs the chat to be hidden or the keyguard to be locked.
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);

		/** 消息是对方发过来的并且未开启免打扰 **/
		if (!isLoginUser && !isNotiWithVibrate && !TextUtils.isEmpty(cid) && !ConfigControler.getInstance().checkUnDisturbUsefulByCid(cid)) {
			isNotiWithVibrate = true;
		}

		// The broadcast flag is set in both branches. Only the ring decision depends on whether
		// the chat is visible and unlocked.
		if (isIMChatInLauncher && !mKeyguardManager.inKeyguardRestrictedInputMode()) {
			if (!isSendReceiveIMBroadcast) {
				isSendReceiveIMBroadcast = true;
			}
		} else {
			if (!isSendReceiveIMBroadcast) {
				isSendReceiveIMBroadcast = true;
			}
			/** 消息是对方发过来的并且不在聊天页面 **/
			if (!isLoginUser && !isIMNotifyRing && !TextUtils.isEmpty(cid) && !ConfigControler.getInstance().checkUnDisturbUsefulByCid(cid)) {
				isIMNotifyRing = true;
			}
		}
		//离线消息不需要提醒
		if(checkIsOfflineIM(im)){
			isIMNotifyRing = false;
			isNotiWithVibrate = false;
		}
	}

	/**
	 * 查询数据库新消息总数
	 * @param dataBaseBuilder
	 * @return
	 */
	private int[] getAllIMNotRead(DataBaseBuilder dataBaseBuilder) {
		// Element 0 is used as the number of senders and element 1 as the number of unread
		// messages. Both stay 0 when not logged in.
		int [] numb = new int[2];
		if (LoginControler.checkIsElggLogin()) {
			String loginUid = MyApp.userInfo.getUid();
			numb = dataBaseBuilder.getAllNotReadAndSenderCount(loginUid, true);
		}
		return numb;
	}

	@SuppressWarnings("unused")
	private void setGidList(String gid, List<String> gidList) {
		if (gidList != null && !TextUtils.isEmpty(gid) && !containsGid(gid, gidList)) {
			gidList.add(gid);
		}
	}

	@SuppressWarnings("unused")
	private boolean containsGid(String gid, List<String> gidList) {
		boolean result = false;
		if (gidList != null && !TextUtils.isEmpty(gid)) {
			for (String id : gidList) {
				if (gid.equals(id)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * 统一处理通知
	 * @param im
	 * @param numb
	 */
	private void showIMNotification(IM im, int[] numb) {
		// Shows at most one notification for the batch, based on its last message from another
		// user and the unread counts.
		if(im == null){
			return;
		}
		if (LoginControler.checkIsElggLogin()) {
			int imType = im.getMessagetype();
			String loginUid = MyApp.userInfo.getUid();
			// Unlike handleIM, this check does not compare chat ids. Any visible chat screen
			// suppresses the single-sender notification unless the keyguard is locked.
			boolean isIMChatInLauncher = CommonFunction.isInLauncher(IMChat, context);
			boolean isLoginUser = checkIsSenderIsLoginUser(imType, loginUid, im.getSender());
			KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			int senderNum = 0;  //超过一个人发送消息的人数
			int messageNum = 0; //每一个人消息总数
			if(numb != null){
				senderNum = numb[0];
				messageNum = numb[1];
			}
			// With more than one sender a summary is shown. Example: numb {3, 7} gives
			// "3个联系人发来7条消息".
			if (senderNum > 1) {
				String notifyContent = senderNum  +"个联系人发来" + messageNum + "条消息";
				if (messageNum > 0 || isLoginUser) {
					if (!isLoginUser) {
						notiControler.showIMNotification(notifyContent);
					}
				}
			} else {
				switch (imType) {
				case 103:
				case 100:
					// The sender is looked up in the in-memory organization tree first, then in
					// the database. If both fail, no notification is shown.
					Contacts contacts = GlobalOrganizationManager.searchContactsByUid(im.getSender());
					if(contacts == null){
						contacts = DatabaseControler.getInstance().getContactsInfo(im.getSender());
					}
					if(contacts != null){
						String senderName = contacts.getName();
						if (!isIMChatInLauncher || mKeyguardManager.inKeyguardRestrictedInputMode()) {
							String notifyContent = senderName +"发来" + messageNum + "条消息";
							if (messageNum > 0 || isLoginUser) { 
								if (!isLoginUser) {
									notiControler.showIMNotification2(notifyContent, 0, contacts);
								}
							}
						}
					}
					break;
				case 101:
					// For 101 the receiver is looked up as a group of the login user. Other types,
					// such as 102, have no single-sender notification.
					Group group = DatabaseControler.getInstance().getGroup(im.getReceiver(), loginUid);
					if (group != null) {
						String groupName = group.getName();
						if (!isIMChatInLauncher || mKeyguardManager.inKeyguardRestrictedInputMode()) {
							String notifyContent = new StringBuilder(String.valueOf(groupName))
									.append("群组发来").append(messageNum).append("条消息").toString();
							if (messageNum > 0 || isLoginUser) { 
								if (!isLoginUser) {
									notiControler.showIMNotification2(notifyContent, 1, group);
								}
							}
						}
					}
					break;
				}
			}

		}
	}
	
	/**
	 * 显示轻应用通知
	 */
	private void showLappNotification(LatestContactObject lastLappMessage){
		// Falls back to the generic label when the app has no name.
		if(lastLappMessage != null){
			String name = "轻应用";
			if(!TextUtils.isEmpty(lastLappMessage.getName())){
				name = lastLappMessage.getName();
			}
			notiControler.showLAppNotification(lastLappMessage, "有新的"+name+"通知");
		}
		
	}

	/**
	 * 处理在线状态更新包
	 * @param presencePackage
	 */
	public synchronized void handlePresencePackage(PresencePackage presencePackage) {
		if (presencePackage != null) {
			long presencePackageId = presencePackage.getId();
			if (lastPresencePackageId == 0 || presencePackageId == (lastPresencePackageId + 1)) {
				if (presencePackage.getPresenceMessageList() != null) {
					List<PresenceMessage> presenceMessageList = presencePackage.getPresenceMessageList();
					for (PresenceMessage presenceMessage : presenceMessageList) {
						handlePresence(presenceMessage);
					}
				}
				lastPresencePackageId = presencePackageId;
			} else if (lastPresencePackageId != presencePackageId) {
				// 包序号不连续，重新获取在线状态
				if (MyApp.presenceManager != null && MyApp.presenceManager.size() > 0) {
					synchronized (MyApp.presenceManager) {
						if (MyApp.presenceManager != null) {
							MyApp.presenceManager.clear();
						}
					}
				}
				if(LoginControler.checkIsElggLogin()){
					PresenceHandler.setPresence(MyApp.userInfo.getUid(), this);
				} 
				PresenceHandler.getUserOnline(1);
				lastPresencePackageId = 0;
			}
		}
	}

	/**
	 * 在线状态统计
	 * @param presence
	 */
	public synchronized void handlePresence(PresenceMessage presence) {
		// Replaces a user's presence entry and shifts the online counts of every organization the
		// user belongs to. It then schedules one delayed broadcast.
		if (presence != null && (LoginControler.checkIsElggLogin()) && !isDestroy) {
			// An empty or missing table is reloaded from the database before the update is
			// applied.
			if (MyApp.presenceManager == null || MyApp.presenceManager.size() == 0) {
				MyApp.presenceManager = DatabaseControler.getInstance().getAllContactsPresence(MyApp.userInfo.getUid());
			} 
			Hashtable<String, PresenceStatistics> presenceManager = MyApp.presenceManager;
			if (presenceManager != null) {
				synchronized (presenceManager) {
					String uid = presence.getUid();
					if (uid != null) {
						PresenceStatistics statistics = null;
						if (presenceManager.containsKey(uid)) {
							PresenceMessage oriPresence = (PresenceMessage) MyApp.presenceManager.get(uid);
							if(oriPresence != null){
								String oid = oriPresence.getOid();
								List<String> otherOids = oriPresence.getOtherOids();
								// The new message inherits the organization ids of the entry it
								// replaces. Its membership therefore survives a status change.
								presence.setOid(oid);
								presence.setOtherOids(otherOids);
								if(oid != null){
									statistics = null;
									if (presenceManager.containsKey(oid)) {
										statistics = presenceManager.get(oid);
									}
									updatePresenceSum(oid, statistics, presence, oriPresence);
									if(otherOids != null){
										for (String otherOid : otherOids) {
											statistics = null;
											// Skips an extra id equal to the primary one, so that
											// organization's count is changed only once.
											if(otherOid != null && !otherOid.equals(oid)){
												if (presenceManager.containsKey(otherOid)) {
													statistics = presenceManager.get(otherOid);
												}
												updatePresenceSum(otherOid, statistics, presence, oriPresence);
											}
										}
									}		
								}
							}
							presenceManager.remove(uid);
						}
						presenceManager.put(uid, presence);
						// When the task runs it clears presenceTask, so a new update after that
						// schedules another broadcast. Updates within the 1500 ms window share one
						// broadcast.
						if(presenceTask == null){
							presenceTask = new PresenceTimerTask();
							if(timer == null){
								timer = new Timer();
							}else{
								// Removes already cancelled tasks from the existing timer's queue
								// before scheduling.
								timer.purge();
							}
							timer.schedule(presenceTask, 1500);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 通过组织更改单个用户在线状态
	 * @param oid
	 * @param statistics
	 * @param presence
	 * @param oriPresence
	 */
	private void updatePresenceSum(String oid, PresenceStatistics statistics, PresenceMessage presence, PresenceMessage oriPresence){
		// A missing counter is created with sum 0 and stored under the oid. A change from online
		// to offline lowers the sum, never below 0. A change from offline to online raises it. No
		// change leaves it as it is. Example: sum 4 and the user goes offline gives 3.
		int sum = 0;
		if (statistics == null) {
			statistics = new PresenceStatistics();
			if (MyApp.presenceManager != null) {
				MyApp.presenceManager.put(oid, statistics);
			}
		} else {
			sum = statistics.getSum();
		}

		if (oriPresence.checkUserIsPresence()) {// 用户原先是在线状态
			if (!presence.checkUserIsPresence() && sum > 0) {
				sum--;
				statistics.setSum(sum);
			}
		} else if (presence.checkUserIsPresence()) {
			sum++;
			statistics.setSum(sum);
		}
	}
	
	/**
	 * 添加或删除用户在线信息中的所属组织
	 * @param isAdd
	 * @param uid
	 * @param oid
	 */
	public static void changeUserPresenceOids(boolean isAdd, String uid, String oid) {
		// Keeps a user's organization ids in step with membership changes. Adding uses the primary
		// oid if it is empty and otherwise appends to otherOids, skipping duplicates. Removing
		// clears a matching primary, or else removes the last match from otherOids. oid must not
		// be null.
		Hashtable<String, PresenceStatistics> presenceManager = MyApp.presenceManager;
		if (presenceManager != null) {
			if (isAdd) { //添加
				synchronized (presenceManager) {
					if(presenceManager.containsKey(uid)){//用户状态信息存在
						PresenceMessage presence = (PresenceMessage) presenceManager.get(uid);
						if(presence != null){
							if((TextUtils.isEmpty(presence.getOid()) || !oid.equals(presence.getOid()))){//当前oid不存在
								List<String> otherOids = presence.getOtherOids();
								if(otherOids != null){
									for(int i=0; i<otherOids.size(); i++){
										if(oid.equals(otherOids.get(i))){
											// The oid is already listed as an extra one, so adding
											// changes nothing.
											return;
										}
									}
								}
								if(TextUtils.isEmpty(presence.getOid())){
									presence.setOid(oid);
								}else{
									if(otherOids == null){
										otherOids = new ArrayList<String>();
										presence.setOtherOids(otherOids);
									}
									otherOids.add(oid);
								}
							}
						}else{
							// A key with a null value is replaced by a fresh entry that carries
							// only this oid.
							presence = new PresenceMessage();
							presence.setOid(oid);
							presenceManager.put(uid, presence);
						}
					}else{
						PresenceMessage presence = new PresenceMessage();
						presence.setOid(oid);
						presenceManager.put(uid, presence);
					}
				}
			} else { //删除
				synchronized (presenceManager) {
					// Removing from a user with no entry does nothing.
					PresenceMessage presence = (PresenceMessage) presenceManager.get(uid);
					if(presence != null){
						if(!TextUtils.isEmpty(presence.getOid()) && oid.equals(presence.getOid())){
							presence.setOid(null);
						}else{
							List<String> otherOids = presence.getOtherOids();
							if(otherOids != null){
								int index = -1;
								for(int i=0; i<otherOids.size(); i++){
									if(oid.equals(otherOids.get(i))){
										index = i;
									}
								}
								if(index > -1){
									otherOids.remove(index);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 更改组织中用户在线信息
	 * @param presenceManager
	 * @param oid
	 * @param isCountItemOrg
	 */
	public static void countOrgPresence(Hashtable<String, PresenceStatistics> presenceManager, String oid, boolean isCountItemOrg) {
		// Recounts one organization's online members from its direct contact list and stores the
		// result under its oid. Along the way it records that oid on each member's presence entry.
		// With isCountItemOrg it recurses into child organizations. Each child gets its own count;
		// the parent's count covers only its direct contacts.
		if (presenceManager == null || oid == null) return;
		synchronized (presenceManager) {
			Organization pOrg = null;
			if(oid.equals(MyApp.getIldapResultHandle().getRootPid())){
				pOrg = MyApp.root_org;
			}else{
				pOrg = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org, oid);
			}
			if (pOrg != null) {
				int count = 0;
				List<Organization> contactsList = pOrg.getContactsList();
				if (contactsList != null) {
					// Lock order is the presence table, then the GlobalOrganizationManager class.
					// Recursion re-enters the same monitors, which Java allows.
					synchronized (GlobalOrganizationManager.class) {
						for (Organization organization : contactsList) {
							// Assumes every entry of contactsList is a Contacts instance.
							Contacts con = (Contacts)organization;
							if (con != null) {
								String uid = con.getUid();
								if (uid != null) {
									if (presenceManager.containsKey(uid)) {
										PresenceMessage presence = (PresenceMessage) presenceManager.get(uid);
										if (presence != null) {
											String presenceOid = presence.getOid();
											if (presence.checkUserIsPresence()) {
												count++;
											}
											if (!oid.equals(presenceOid)) {
												if (presenceOid == null) {
													presence.setOid(oid);
												} else {
													List<String> otherOids = presence.getOtherOids();
													if (otherOids != null && otherOids.size() > 0) {
														// The oid is appended only after the last element
														// has been checked without a match. Example: [A, B]
														// with oid C. At i=1, B is last, so C is added. The
														// loop then reaches i=2, finds C, and breaks.
														for (int i = 0; i < otherOids.size(); i++) {
															if (!oid.equals(otherOids.get(i))) {
																if (i == otherOids.size() - 1) {
																	otherOids.add(oid);
																}
															} else {
																break;
															}
														}
													} else {
														otherOids = new ArrayList<String>();
														otherOids.add(oid);
														presence.setOtherOids(otherOids);
													}
												}
											}
										} else {
											// Members with no presence entry get one carrying only
											// this oid. They are not counted as online.
											presence = new PresenceMessage();
											presence.setOid(oid);
											presenceManager.put(uid, presence);
										}
									} else {
										PresenceMessage presence = new PresenceMessage();
										presence.setOid(oid);
										presenceManager.put(uid, presence);
									}
								}
							}
						}
					}
				}

				// The count replaces any earlier value, so repeated calls do not accumulate.
				if (presenceManager.containsKey(oid)) {
					PresenceStatistics statistics = presenceManager.get(oid);
					if (statistics != null) {
						statistics.setSum(count);
					} else {
						statistics = new PresenceStatistics();
						statistics.setSum(count);
						presenceManager.put(oid, statistics);
					}
				} else {
					PresenceStatistics statistics = new PresenceStatistics();
					statistics.setSum(count);
					presenceManager.put(oid, statistics);
				}
				if (isCountItemOrg) {
					List<Organization> itemOrgs = pOrg.getItemOrgs();
					if (itemOrgs != null && itemOrgs.size() > 0) {
						synchronized (GlobalOrganizationManager.class) {
							for (int i = 0, length = itemOrgs.size(); i < length; i++) {
								Organization organization = itemOrgs.get(i);
								if (organization != null && organization.getOid() != null) {
									countOrgPresence(presenceManager, organization.getOid(), true);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 用户签名
	 * @param notify
	 */
	public void handleSign(SignMessage notify) {
		// Updates a signature in three places: the logged-in user's own object when the uid is
		// theirs, the database, and every in-memory copy of that contact. It then broadcasts the
		// change.
		if (notify != null && notify.getContent() != null && LoginControler.checkIsElggLogin() && !isDestroy) {
			String loginUid = MyApp.userInfo.getUid();
			if(loginUid.equals(notify.getUid())){//自己的修改
				Contacts contacts = MyApp.userInfo.getUser();
				if(contacts != null){
					contacts.setSign(notify.getContent());
				}
			}
			DatabaseControler.getInstance().updateContactsSign(notify.getUid(), loginUid, notify.getContent());
			if(MyApp.root_org != null){
				//查询内存中是否存在 
				List<Object> contactsList = GlobalOrganizationManager
						.searchContactsByUidFromRootOrgMap(notify.getUid());
				// The same user can appear in several organizations, so every copy found in the
				// root organization map is updated.
				if(contactsList != null && contactsList.size() > 0){
					synchronized (MyApp.root_org_map) {
						for (Object object : contactsList) {
							Contacts contacts = (Contacts) object;
							if(contacts != null)
								contacts.setSign(notify.getContent());
						}
					}
				}
			}
			context.sendBroadcast(new Intent(MyApp.ACTION_UPDATE_SIGN));
			
		}
	}

	/**
	 * 处理增量更新
	 * @param messageArr
	 */
	public void handleBook(List<NotifyMessage> messageArr) {
		// Incremental updates are passed straight to NotifyMessageManager in one call.
		if (messageArr != null && messageArr.size() > 0) {
			Log.e("增量更新：handleBook：", "处理增量更新，messageArr.size()：" + messageArr.size());
			NotifyMessageManager.handleNodeInfoUpdate(messageArr);
		}
	}

	/**
	 * 处理通知
	 * @param notify
	 */
	public void handleNotify(NotifyMessage notify) {
		// Dispatches on the notice's inner type. Types not listed are logged and ignored.
		if (notify != null && !isDestroy) {
			LogUtils.i(TAG, "handleNotify type == " + notify.getType());
			LogUtils.iRecord(TAG, "handleNotify type == " + notify.getType());
			switch (notify.getType()) {
			// Type 40 leads to logout only when the notice content is "MT". Type 45 logs out
			// unconditionally.
			case 40:
				/** 帐号已在其它终端登陆 **/
				forceLogOut(notify);
				break;
			case 1:
				checkAppVersion();
				break;
			case 96:
				NotifyMessageManager.handleMyInfoUpdateNotify(notify);
				break;
			case 128:
				/** 同步已读消息 **/
				NotifyMessageManager.handleSyncReadUpdateNotify(notify);
				break;
			case 129:
				NotifyMessageManager.handleTerminalActiveNotify(notify);// 切换终端
				break;

			case 56:
				NotifyMessageManager.handleJoinGroup(notify,groupInfohandler);
				break;
			case 57:
				NotifyMessageManager.handleLeaveGroup(notify,groupInfohandler);
				break;
			case 58:
				NotifyMessageManager.handleRejectJoinGroup(notify,groupInfohandler);
				break;
			case 42:
				NotifyMessageManager.handleForceLeaveGroup(notify);
				break;
			case 53:
				NotifyMessageManager.handleRemoveGroup(notify);
				break;
			case 52:
				NotifyMessageManager.groupInfoUpdate(notify,groupInfohandler);
				break;
			case 41:
				NotifyMessageManager.handleInviteNotify(notify);
				break;
			case 44:
				NotifyMessageManager.handleBeTransferGroup(notify,groupInfohandler);
				break;
			case 55:
				NotifyMessageManager.handleTransferGroup(notify,groupInfohandler);
				break;
			case 46:
				NotifyMessageManager.handleTokenChange();
				break;
			case 45:
				/** 强制下线 **/
				forceLogOut();
				break;
			case 47:
				NotifyMessageManager.handleSipCall(notify);// SIP呼叫
				break;
			default:
				break;
			}
		}
	}

	//检查版本
	private void checkAppVersion() {
		Intent intent = new Intent(MyApp.ACTION_CHECK_APP_UPDATE);
		context.sendBroadcast(intent);
	}

	/**
	 * 异地登陆
	 */
	private void forceLogOut(NotifyMessage notify) {
		// Ends any running conference before logout, because conferFinish only acts while
		// checkIsElggLogin() holds. The toast is posted through logOutHandler, and the broadcast
		// carries isLogout=true.
		if (notify.getContent() != null && notify.getContent().equals("MT")) {
			conferFinish();
			LoginControler.getInstance().logOut();
			if(logOutHandler != null)
				logOutHandler.sendEmptyMessage(0);
			Intent intent = new Intent(MyApp.ACTION_USERLOGOUTSUCCESS);
			intent.putExtra("isLogout", true);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 强制退出登录
	 */
	private void forceLogOut() {
		// 是否在会议中
		conferFinish();
		
		LoginControler.getInstance().logOut();
		
		Intent intent = new Intent(MyApp.ACTION_USERLOGOUTSUCCESS);
		intent.putExtra("isLogout", true);
		context.sendBroadcast(intent);
	}

	/**
	 * 处理会议通知
	 */
	public void handleMeetingNotify(NotifyMessage notify) {
		// Every meeting notice is passed on with the shared meetInfohandler.
		NotifyMessageManager.handleMeet(notify,meetInfohandler);
	}

	/**
	 * 发送收到消息的广播
	 * 
	 */
	private void sendIMBroadcast() {
		// Sent at most once per chat batch, at its end.
		context.sendBroadcast(new Intent(MyApp.ACTION_RECEIVEWEIXIN));
	}

	/**
	 * 处理轻应用消息
	 * 
	 * @param lam
	 */
	private LatestContactObject handleLightAppMessage(LightAppMessage lam) {
		// Stores a light-app message as a latest-contact row with an updated unread count and
		// turns on ring, vibrate and the broadcast. A message with the same app id, ts and title
		// as the previous one returns null and is not stored again.
		LatestContactObject object = null;
		if (lam != null && LoginControler.checkIsElggLogin()) {
			String loginUid = MyApp.userInfo.getUid();
			if(lastLightAppMessage == null || lastLightAppMessage.getLight_app_id() != lam.getLight_app_id()  ||  
					lastLightAppMessage.getTs() != lam.getTs() || !lastLightAppMessage.getTitle().equals(lam.getTitle())){
				// Unread counts are kept under the app id plus 1000, and this message adds one.
				// Example: app 5 uses key 1005; 2 stored unread gives 3.
				int unreadNum = DatabaseControler.getInstance().getAllAppNotRead(loginUid, lam.getLight_app_id()+1000);
				unreadNum = unreadNum + 1;
				object = AppConfig.lightAppMessageToLatertContactObject(lam, unreadNum);
				DatabaseControler.getInstance().updateLightAppMessage(object, loginUid, 300);
				isIMNotifyRing = true;
				isNotiWithVibrate = true;
				if(!isSendReceiveIMBroadcast){
					isSendReceiveIMBroadcast = true;
				}
			}
			// Updated even for a repeated message, so the comparison is always with the
			// immediately preceding one.
			lastLightAppMessage = lam;
		}
		return object;
	}

	/**
	 * 判断当前消息是否发送方是当前登录账户
	 * @param imType
	 * @param loginUid
	 * @param sender
	 * @return
	 */
	private boolean checkIsSenderIsLoginUser(int imType, String loginUid,
			String sender) {
		// 103 is never treated as self-sent. 100 and 101 compare the sender with the login uid.
		// Every other type returns false.
		boolean isLoginUser = false;
		switch (imType) {
		case 103:
		case 100:
			isLoginUser = checkIsLoginUser(loginUid, sender) && imType != 103;
			break;
		case 101:
			isLoginUser = checkIsLoginUser(loginUid, sender);
			break;
		}
		return isLoginUser;
	}

	/**
	 * 判断是不是登录人发送的
	 * @param loginUid
	 * @param sender
	 * @return
	 */
	private boolean checkIsLoginUser(String loginUid, String sender) {
		return loginUid != null && loginUid.equals(sender);
	}

	/**
	 * 设置是否阻塞信息线程
	 * @param isBlockMessageThread
	 */
	public void setBlockMessageThread(boolean isBlockMessageThread) {
		this.isBlockMessageThread = isBlockMessageThread;
	}

	/**
	 * 信息线程是否已阻塞
	 * @return
	 */
	public boolean isBlockMessageThread() {
		return isBlockMessageThread;
	}

	/**
	 * 结束当前会议
	 */
	private void conferFinish() {
		// 是否在会议中
		if (LoginControler.checkIsElggLogin()) {
			// Asks the server to end the current meeting only when the user has SIP info and a
			// meeting with a name other than empty or "0" and an id. The request is asynchronous
			// and its result is ignored.
			SipInfo  mysipinfo= null;
			if (MyApp.userInfo.getSipInfo() != null) {
				mysipinfo = MyApp.userInfo.getSipInfo();
			}
			
			if (mysipinfo != null) {
				if (MyApp.globalmeet != null && MyApp.globalmeet.getConfName() != null && !MyApp.globalmeet.getConfName().equals("") 
						&& !MyApp.globalmeet.getConfName().equals("0")) {//是否在会议当中
					if (MyApp.globalmeet.getId() != null) {
						MyApp.getIsoapControler().asyncConferDelorFinish(MyApp.globalmeet.getId(), new RequestListener() {
									@Override
									public void onError(BaseException e) { }
									
									@Override
									public void onComplete(String response) { }
								});

					}
				}
			}
		}
		// Cleared in every case, including when the user is not logged in.
		MyApp.globalmeet = null;
	}

	/**
	 * 延时发送在线状态更新广播
	 */
	private class PresenceTimerTask extends TimerTask {
		/**
		 * Runs on the Timer thread. Clearing presenceTask first lets the next update schedule a
		 * new broadcast, and the broadcast itself is posted to presenceHandler's thread.
		 */
		@Override
		public void run() {
			if(presenceTask != null){
				presenceTask.cancel();
				presenceTask = null;
			}
			if(presenceHandler != null){
				presenceHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 处理Im消息线程
	 */
	private class IMMessageHandleThread extends Thread implements Runnable {
		/**
		 * Cleared by the worker itself, under the queue lock, once it finds the queue empty.
		 */
		public volatile boolean isRunning = true;

		/**
		 *	获取列表第一条
		 */
		private MessageDecode getFirstMessage(LinkedList<MessageDecode> imMessageHandleList) {
			MessageDecode mdecode = null;
			synchronized (imMessageHandleList) {
				if(imMessageHandleList != null && imMessageHandleList.size() > 0){
					mdecode = imMessageHandleList.get(0);
					imMessageHandleList.removeFirst();
				}
			}
			return mdecode;
		}

		/**
		 * 检查列表是否为空
		 * @param imMessageHandleList
		 * @return
		 */
		private boolean checkIsListEmpty(LinkedList<MessageDecode> imMessageHandleList) {
			synchronized(imMessageHandleList) {
				return imMessageHandleList == null || imMessageHandleList.size() == 0;
			}
		}

		/**
		 * 自己发送的已读回执不处理
		 */
		private boolean checkIsHandleMessage(IM im, String loginUid) {
			// Drops a message the user sent when its first content item has type 10. Everything
			// else is handled.
			boolean isHandle = true;
			if(im != null && checkIsSenderIsLoginUser(im.getMessagetype(), loginUid, im.getSender())){
				if(im.getContent() != null && im.getContent().size() > 0){
					IMContent content = im.getContent().get(0);
					if(content != null && content.getContentType() == 10){
						isHandle = false;
					}
				}
			}
			return isHandle;
		}

		@Override
		public void run() {
			// Read once, so the whole thread life uses the uid that was logged in when it started.
			String loginUid = null;
			if(LoginControler.checkIsElggLogin()){
				loginUid = MyApp.userInfo.getUid();
			}
			// Each pass is one batch. The flags are reset, the queue is drained, and the results
			// are written and notified together.
			while (isRunning) {
				isIMNotifyRing = false;
				isNotiWithVibrate = false;
				isSendReceiveIMBroadcast = false;
				List<IM> imList = new ArrayList<IM>();
				List<LightAppMessage> lappMessageList = new ArrayList<LightAppMessage>();
				MessageDecode mdecode = null;
				IM lastIM = null;
				LatestContactObject lastLappMessage = null;
				int[] numb = null;
				boolean isEmpty = false;

				// Keeps draining until the queue is still empty after a 300 ms pause. Messages
				// arriving closer together than that extend the same batch.
				while (!isEmpty) {
					mdecode = getFirstMessage(imMessageHandleList);
					// After destroy(), messages are still taken off the queue but are discarded.
					if(mdecode != null && !isDestroy){
						mdecode.decodePayloadStart();
						switch (mdecode.getMessageType()) {
						case 103:
						case 100:
						case 101:
						case 102:
							if(checkIsHandleMessage(mdecode.getIm(), loginUid)){
								imList.add(mdecode.getIm());
							}
							break;
						case 112:
							lappMessageList.add(mdecode.getLightAppMessage());
							break;
						}
					}
					if(checkIsListEmpty(imMessageHandleList)){
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					isEmpty = checkIsListEmpty(imMessageHandleList);
				}

				// All chat messages of the batch share one transaction on the shared database
				// builder. A RuntimeException stops the rest of the batch, but the transaction is
				// still ended and the database closed.
				if(imList.size()>0 || lappMessageList.size()>0){
					DataBaseBuilder dataBaseBuilder = DataBaseBuilder.getInstance();
					synchronized (dataBaseBuilder) {
						dataBaseBuilder.open();
						dataBaseBuilder.beginTransaction();
						try {
							for(IM im : imList){
								if(im != null){
									// lastIM ends as the last message in the batch not sent by the
									// user. The unread totals are queried only when such a message
									// exists.
									if(!checkIsSenderIsLoginUser(im.getMessagetype(), loginUid, im.getSender())){//判断是不是该登陆人自己发送
										lastIM = im;
									}
									handleIM(im);
								}
							}
							if(lastIM != null){
								numb = getAllIMNotRead(dataBaseBuilder);
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
						} finally {
							dataBaseBuilder.endTransaction();
							dataBaseBuilder.close();
						}
					}
					// Light-app messages go through DatabaseControler after the chat transaction
					// is closed. Only the return value for the final message is kept.
					for(LightAppMessage lappMessage : lappMessageList){
						if(lappMessage != null){
							lastLappMessage = handleLightAppMessage(lappMessage);
						}
					}
					// Ring and vibrate fire at most once per batch, however many messages it held.
					if(isFirstRing || isIMNotifyRing){
						notiControler.showRingNotification();
					}
					if(isFirstRing || isNotiWithVibrate){
						notiControler.showVibrateNotification();
					}
					isFirstRing = false;
					showIMNotification(lastIM, numb);
					showLappNotification(lastLappMessage);
					
					if(isSendReceiveIMBroadcast){
						sendIMBroadcast();
					}
				}
				// Deciding to stop under the queue lock pairs with startHandleIMMessage, so no
				// message is left without a worker.
				synchronized (imMessageHandleList) {
					if(checkIsListEmpty(imMessageHandleList)){
						isRunning = false;
						releaseWakelock();
					}
				}
			}
		}
	}
	
	/**
	 * 处理一般消息的线程
	 */
	private class MessageHandleThread extends Thread implements Runnable {
		public volatile boolean isRunning = true;

		@Override
		public void run() {
			// Takes one message per loop. When the queue is empty after a message, the worker
			// stops, waits 2 s and then releases its wake-lock count.
			while (isRunning) {
				MessageDecode mdecode = null;
				synchronized (messageHandleList) {
					if (messageHandleList != null && messageHandleList.size() > 0) {
						mdecode = messageHandleList.get(0);
						messageHandleList.removeFirst();
					}
				}
				if(mdecode != null && !isDestroy){
					// These messages already had their payload decoded in handleMessage.
					switch (mdecode.getMessageType()) {
					case 301:
					case 302:
					case 303:
					case 304:
					case 305:
					case 309:
						handleNotify(mdecode.getNotifyMessage());
						break;
					case 306:
						handleMeetingNotify(mdecode.getNotifyMessage());
						break;
					case 200:// 收到在线更新消息
						handlePresencePackage(mdecode.getPresencePackage());
						break;
					case 201:// 用户签名
						handleSign(mdecode.getSignMessage());
						break;
					}
				}
				synchronized (messageHandleList) {
					if (messageHandleList == null || messageHandleList.size() == 0) {
						isRunning = false;
					}
				}
				if (!isRunning) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						releaseWakelock();
					}
				}
			}
		}
	}
	
	/**
	 * 处理通讯录更新消息的线程
	 */
	private class CUMessageHandleThread extends Thread implements Runnable {
		public volatile boolean isRunning = true;
		@Override
		public void run() {
			// Sleeps 10 s first so that updates arriving together are handled as one batch. It
			// then moves the whole queue out under its lock.
			while (isRunning) {
				try {
					Thread.sleep(1000*10);// 10秒钟批量处理 
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				MessageDecode mdecode = null;
				List<MessageDecode> messageList = new LinkedList<MessageDecode>();
				synchronized (cuMessageHandleList) {
					for (int i = 0, length = cuMessageHandleList.size(); i < length; i++) {
						mdecode = cuMessageHandleList.removeFirst();
						messageList.add(mdecode);
					}
				}
				//本地通讯录读取过程中收到通讯录更新消息之后不更新通讯录
				if (messageList != null && !RootOrgControler.getInstance().isLoadingRootOrgFromNet() && !isDestroy) {
					// For several messages, roleVersion comes from the last message matched by
					// checkIsWholeUpdate. A delayed global update is scheduled when the server's
					// newest contacts version differs from the local one or a role version was
					// found. Example: local 12 and server 13 gives an update.
					if (messageList.size() != 1) {
						boolean isWholeUpdate = true;
						String roleVersion = null;
						long globalcontactver = MyApp.globalcontactver;
						for (MessageDecode messageDecode : messageList) {
							if (checkIsWholeUpdate(messageDecode)) {
								roleVersion = getRoleVersion(messageDecode);
							}
						}
						if(isWholeUpdate){
							long newastVer = MyApp.getIelggControler().getNewestContactsVersion();
							if (MyApp.globalcontactver != newastVer 
								|| roleVersion != null) {
								NotifyMessageManager.delayHandleGlobalContactsUpdate();
	                        }
						}
					} else {//只有一条
						boolean isWholeUpdate = true;
						boolean isHandleMessage = true;
						mdecode = messageList.get(0);
						if (mdecode != null) {
							// A single message follows the same rule: a version mismatch or a role
							// version schedules the delayed global update.
							String roleVersion = getRoleVersion(mdecode);
							if (!isWholeUpdate) {// 断层
								NotifyMessage notifyMessage = mdecode.getNotifyMessage();
								if (notifyMessage != null
										&& notifyMessage.getMessageContent() != null
										&& MyApp.globalcontactver + 1 <= notifyMessage.getMessageContent().getVersion()
										&& MyApp.globalcontactver + 1 != notifyMessage.getMessageContent().getVersion()) {
									isWholeUpdate = true;
								}
							}
							if (isHandleMessage && isWholeUpdate) {
								long newastVer = MyApp.getIelggControler().getNewestContactsVersion();
								if (MyApp.globalcontactver != newastVer
									|| roleVersion != null) {
									NotifyMessageManager.delayHandleGlobalContactsUpdate();
		                        }
							}
						}
					}	
				}
				// Stops when the queue is empty after the batch. Messages queued since the batch
				// began keep this worker for another 10 s round.
				synchronized (cuMessageHandleList) {
					if(cuMessageHandleList == null || cuMessageHandleList.size() == 0){
						isRunning = false;
					}
				}
				if (!isRunning) {
					releaseWakelock();
				}
			}
		}
		
		/**
		 * True for type 308 with topic type 3, or for type 303 whose notice type is 80 or 82.
		 */
		private boolean checkIsWholeUpdate(MessageDecode messageDecode) {
			if (messageDecode != null) {
				NotifyMessage notifyMessage = messageDecode.getNotifyMessage();
				if (notifyMessage != null &&
					(messageDecode.getMessageType() == 308
					&& notifyMessage.getMessageContent() != null
					&& notifyMessage.getMessageContent().getTopicType() == 3
					||
					(messageDecode.getMessageType() == 303
					&& notifyMessage.getType() == 80)
					||
					(messageDecode.getMessageType() == 303
					&& notifyMessage.getType() == 82))) {
                   return true;
				}
			}
			return false;
		}
		
		/**
		 * Returns the notice content for type 303 with notice type 80 or 82, and null for
		 * everything else.
		 */
		private String getRoleVersion(MessageDecode messageDecode) {
			String roleVersion = null;
			if (messageDecode != null) {
				NotifyMessage notifyMessage = messageDecode.getNotifyMessage();
				if ((messageDecode.getMessageType() == 303 &&  notifyMessage.getType() == 80)
					||  (messageDecode.getMessageType() == 303 && notifyMessage.getType() == 82)) {
					roleVersion = notifyMessage.getContent();
				}
			}
			return roleVersion;
		}
		
		private void handleUpdateMessage(List<MessageDecode> messageDecodeList) {
			if(messageDecodeList != null) {
				List<NotifyMessage> contactsIncNotifyList = new ArrayList<NotifyMessage>();
				List<NotifyMessage> nodeInfoNotifyList = new ArrayList<NotifyMessage>();
				for (int i = 0; i < messageDecodeList.size(); i++) {
					NotifyMessage notifyMessage;
					MessageDecode messageDecode = messageDecodeList.get(i);
					if (messageDecode != null) {
						notifyMessage = messageDecode.getNotifyMessage();
						if (notifyMessage != null && notifyMessage.getMessageContent() != null) {
							MessageContent messageContent = notifyMessage.getMessageContent();
							if (messageContent.getTopicType() == 2) {// 增量通讯录更新
								contactsIncNotifyList.add(notifyMessage);
							} else if (messageContent.getTopicType() == 1) {// 个人信息变更
								nodeInfoNotifyList.add(notifyMessage);
							}
						}
					}
				}
				if (contactsIncNotifyList != null && contactsIncNotifyList.size() > 0) {
					NotifyMessageManager.handleContactsAddOrDelete(contactsIncNotifyList);
				}
				if (nodeInfoNotifyList != null && nodeInfoNotifyList.size() > 0) {
					NotifyMessageManager.handleNodeInfoUpdate(nodeInfoNotifyList);
				}
			}
		}
	}

	/**
	 * 销毁方法
	 */
	public void destroy() {
		// Worker threads are not interrupted. They see isDestroy and the emptied queues, discard
		// their work and stop on their own.
		isDestroy = true;
		// With loginTime 0, no message counts as offline any more.
		loginTime = 0;
		clearMessageQueue();
		// Same monitor as the synchronized presence methods, so cancelling cannot overlap
		// handlePresence scheduling a task.
		synchronized (this) {
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * 清空所有的消息队列
	 */
	private void clearMessageQueue() {
		// Each queue is cleared under its own lock, the same lock its worker uses for taking
		// messages.
		if(messageHandleList != null){
			synchronized (messageHandleList) {
				messageHandleList.clear();
			}
		}
		if(imMessageHandleList != null){
			synchronized (imMessageHandleList) {
				imMessageHandleList.clear();
			}
		}
		if(cuMessageHandleList != null){
			synchronized (cuMessageHandleList) {
				cuMessageHandleList.clear();
			}
		}
	}
	
	
	/**
	 * 发送已读消息记录
	 * @param sessionID 用户或群组id
	 * @param tss 最后已读消息标识
	 */
	public static void sendSyncReadMsg(String sessionID, long tss){
		// Sent only when logged in, with a non-null session id, a non-zero tss and a connected
		// client. Otherwise the call does nothing.
		if(LoginControler.checkIsElggLogin() && sessionID != null && tss != 0 && MyApp.mClient != null && MyApp.mClient.checkIsConnect()){
			MyApp.mClient.sendSyncReadMessage(sessionID, tss);
		}
	}

	private static byte[] createJsonContent(String sessionID, long tss) {
		byte[] contentArr = null;
        try
        {
        	JSONObject jsonContent = new JSONObject();
        	jsonContent.put("seid",sessionID);
        	jsonContent.put("lastrmid",tss);
        	String json = jsonContent.toString();
        	if(json != null){
        		contentArr = json.getBytes();
        	}
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
		return contentArr;
	}

}
