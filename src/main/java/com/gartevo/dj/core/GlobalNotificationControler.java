/*
 * Posts the app's status-bar notifications: chat, group requests and light-app messages, plus bare
 * notifications that only ring or vibrate. Each kind uses a fixed ID, so a new notification of
 * that kind replaces the one shown. Ring and vibrate are gated by the settings cached in
 * ConfigControler and its do-not-disturb window, and every public show method also requires
 * MyApp.isShowNotice(). Tapping opens the matching screen through a PendingIntent made with
 * request code 0 and FLAG_UPDATE_CURRENT.
 */
package com.gartevo.dj.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenGroupNotify;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenWebBrowser;
import com.gartevo.dj.utils.URLUtils;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.PublicAccount;

/**
 * 全局通知栏消息控制类. <br>
 * 统一管理手机通知栏消息,包括震动、响铃、状态栏消息
 */
public class GlobalNotificationControler {
	private static GlobalNotificationControler notifyControler;
	/**
	 * Taken once from MyApp.getContext() in the constructor, so that context must exist before the
	 * singleton is first requested.
	 */
	private NotificationManager mNotifMan;

	private Context context;
	
	/**
	 * Posting again with the same ID replaces the earlier notification of that kind, and the
	 * cancel methods remove by these IDs.
	 */
	public final static int RING_ID = 101; // 铃声
	public final static int VIBRATE_ID = 100; // 震动
	public final static int IM_NOTIFY_ID = 102; // IM新消息
	public final static int SYSTEM_NOTIFY_ID = 103; // 系统消息
	public final static int GROUP_NOTIFY_ID = 104; // 群组申请消息
	public final static int LAPP_NOTIGY_ID = 105; // 订阅号（轻应用）消息
	
	private GlobalNotificationControler(){
		context = MyApp.getContext();
		mNotifMan = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public static GlobalNotificationControler getInstance(){
		if(notifyControler == null){
			notifyControler = new GlobalNotificationControler();
		}
		return notifyControler;
	}
	
	/**
	 * @Title: showVibrateNotification
	 * @Description: 显示系统新消息通知震动
	 */
	public void showVibrateNotification() {
		if (checkIsShowVibrateNotification() && MyApp.isShowNotice()) {
			// Sets only the vibrate default and no icon or text; it exists purely as the alert.
			Notification n = new Notification();
			n.defaults |= Notification.DEFAULT_VIBRATE;
			mNotifMan.notify(VIBRATE_ID, n);
		}
	}
	
	/**
	 * @Title: showRingNotification
	 * @Description: 显示系统新消息通知铃声
	 */
	public void showRingNotification() {
		if (checkIsShowRingNotification() && MyApp.isShowNotice()) {
			Notification n = new Notification();
			n.defaults |= Notification.DEFAULT_SOUND;
			n.audioStreamType = AudioManager.STREAM_SYSTEM;
			mNotifMan.notify(RING_ID, n);
		}
	}
	
	/**
	 * Same as showVibrateNotification without the MyApp.isShowNotice() test; showGroupNotification
	 * calls it after making that test itself.
	 */
	private void showVibrateNotificationWithOutCheckPCActive() {
		if (checkIsShowVibrateNotification()) {
			Notification n = new Notification();
			n.defaults |= Notification.DEFAULT_VIBRATE;
			mNotifMan.notify(VIBRATE_ID, n);
		}
	}
	
	private void showRingNotificationWithOutCheckPCActive() {
		if (checkIsShowRingNotification()) {
			Notification n = new Notification();   
			n.defaults |= Notification.DEFAULT_SOUND;
			n.audioStreamType = AudioManager.STREAM_SYSTEM;
			mNotifMan.notify(RING_ID, n);
		}
	}
	
	/**
	 * @Title: showGroupNotification
	 * @Description: 显示群组申请消息通知
	 * @param text
	 */
	public void showGroupNotification(String text, boolean isRing, boolean isVirbrate) {
		if (MyApp.isShowNotice()) {
			// The group notification may already carry sound when ring is allowed, so with isRing
			// true the ring can come from both it and the separate RING_ID notification.
			showGroupNotification(text);
			if (isRing) {
				showRingNotificationWithOutCheckPCActive();
			}
			if (isVirbrate) {
				showVibrateNotificationWithOutCheckPCActive();
			}
		}
	}
	
	/**
	 * @Title: showGroupNotification 
	 * @Description: 显示群组申请消息通知(除震动和铃声)
	 * @param text
	 */
	private void showGroupNotification(String text) {
		Notification n = new Notification();
		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sound is added only when the ring check passes; unlike the chat and light-app
		// notifications this one can ring by itself.
		if (checkIsShowRingNotification()) {
			n.defaults |= Notification.DEFAULT_SOUND;
		}
		n.audioStreamType = AudioManager.STREAM_SYSTEM;
		n.icon = R.drawable.app_logo;
		n.when = System.currentTimeMillis();
		Intent intent = new Intent(context, ScreenGroupNotify.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		setLatestEventInfo(n, context, context.getResources()
				.getString(R.string.app_name), text, pi);
		mNotifMan.notify(GROUP_NOTIFY_ID, n);
	}
	
	/**
	 * @Title: showIMNotification
	 * @Description: 显示IM聊天消息通知
	 * @param text
	 */
	public void showIMNotification(String text) {
		if (MyApp.isShowNotice()) {
			Notification n = new Notification();
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			// No sound here; callers ring or vibrate through the separate methods.
			n.sound = null;
			n.audioStreamType = AudioManager.STREAM_SYSTEM;
			n.icon = R.drawable.app_logo;
			n.when = System.currentTimeMillis();
	
			// Sets the shared tab index when the notification is posted, not when it is tapped.
			MyApp.currentTab = 0;
			Intent intent = new Intent(context, ScreenMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			setLatestEventInfo(n, context,
					context.getResources().getString(R.string.app_name), text,
					pi);
			mNotifMan.notify(IM_NOTIFY_ID, n);
		}
	}
	
	/**
	 * @Title: showIMNotification2
	 * @Description: 进入聊天界面
	 */
	public void showIMNotification2(String text, int imType, Object object) {
		if (MyApp.isShowNotice()) {
			Notification n = new Notification();
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.sound = null;
			n.audioStreamType = AudioManager.STREAM_SYSTEM;
			n.icon = R.drawable.app_logo;
			n.when = System.currentTimeMillis();
			
			Intent intent = new Intent(context, ScreenIMChat.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// imType: 0 单聊, 1 群组, 2 公众号
			if(imType == 0){
				Contacts currentFriend = (Contacts)object;
				intent.putExtra("currentFriend", currentFriend);
			}else if(imType == 1){
				Group group = (Group)object;
				intent.putExtra("group", group);
			}else if(imType == 2){
				PublicAccount publicAccount = (PublicAccount)object;
				intent.putExtra("publicAccount", publicAccount);
			}
			intent.putExtra("imType", imType);
			// All chat notifications share request code 0 and target ScreenIMChat, so
			// FLAG_UPDATE_CURRENT makes a newer one overwrite the extras of the earlier
			// PendingIntent; with the shared IM_NOTIFY_ID only the latest is shown anyway.
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			setLatestEventInfo(n, context,
					context.getResources().getString(R.string.app_name), text,
					pi);
			mNotifMan.notify(IM_NOTIFY_ID, n);
		}
	}
	
	/**
	 * @Title: showLAppNotification
	 * @Description: 显示lapp聊天消息通知
	 * @param text
	 */
	public void showLAppNotification(LatestContactObject object, String text) {
		if (object != null && MyApp.isShowNotice() ) {
			Notification n = new Notification();
			n.flags |= Notification.FLAG_SHOW_LIGHTS;
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.sound = null;
			n.audioStreamType = AudioManager.STREAM_SYSTEM;
			n.icon = R.drawable.app_logo;
			n.when = System.currentTimeMillis();
	
			Intent intent = new Intent(context, ScreenWebBrowser.class);
			// More than one chat uses the light app's own URL, otherwise the target URL: chatCount
			// 3 picks getLappUrl and chatCount 1 picks getTargetURL. Both are passed through
			// URLUtils.changeURL with the user's uid, eguid and auth token.
			if (object.getChatCount() > 1) {
				intent.putExtra("url", URLUtils.changeURL(object.getLappUrl(),
						MyApp.userInfo.getUid(),
						MyApp.userInfo.getEguid(),
						MyApp.userInfo.getAuthToken(), "",
						"", false));
			} else {

				intent.putExtra("url",
						URLUtils.changeURL(object.getTargetURL(),
								MyApp.userInfo.getUid(),
								MyApp.userInfo.getEguid(),
								MyApp.userInfo.getAuthToken(), "",
								"", false));
			}
			intent.putExtra("title", "");
			// The cid goes in as a String through concatenation.
			intent.putExtra("lappID", object.getCid() + "");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			setLatestEventInfo(n, context,
					context.getResources().getString(R.string.app_name), text,
					pi);
			mNotifMan.notify(LAPP_NOTIGY_ID, n);
		}
	}
	
	/**
	 * @Title: cancelGroupNotification
	 * @Description: 移除通知栏的群组消息
	 */
	public void cancelGroupNotification() {
		if (mNotifMan != null) {
			mNotifMan.cancel(GROUP_NOTIFY_ID);
		}
	}
	
	/**
	 * @Title: cancelIMNotification
	 * @Description: 移除通知栏的聊天消息
	 */
	public void cancelIMNotification() {
		if (mNotifMan != null) {
			mNotifMan.cancel(IM_NOTIFY_ID);
		}
	}
	
	/**
	 * @Title: cancelLAppNotification
	 * @Description: 移除通知栏的订阅号消息
	 */
	public void cancelLAppNotification() {
		if (mNotifMan != null) {
			mNotifMan.cancel(LAPP_NOTIGY_ID);
		}
	}
	
	/**
	 * @Title: cancelAllNotification
	 * @Description: 移除通知栏的聊天消息、群组申请消息和订阅号消息
	 */
	public void cancelAllNotification() {
		cancelIMNotification();
		cancelGroupNotification();
		cancelLAppNotification();
	}
	
	/**
	 * 检查消息提醒——铃声
	 * @return
	 */
	private boolean checkIsShowRingNotification(){
		boolean isShow = false;
		// 没有设置消息免打扰
		if (ConfigControler.getInstance().getConfigModel().isRing()
				&& !ConfigControler.getInstance().getConfigModel().isUnDisturb()) {
			isShow = true;
			// 设置了消息免打扰但没有生效
		} else if (ConfigControler.getInstance().getConfigModel().isRing()
				&& ConfigControler.getInstance().getConfigModel().isUnDisturb()
				&& !ConfigControler.checkIsUndisturbUseful()) {
			isShow = true;
		}
		// MyApp.isPhoneCallIdle being true overrides both cases and suppresses the alert.
		if(MyApp.isPhoneCallIdle){
			isShow = false;
		}
		return isShow;
	}
	
	/**
	 * 检查消息提醒——震动
	 * @return
	 */
	private boolean checkIsShowVibrateNotification(){
		boolean isShow = false;
		// 没有设置消息免打扰
		if (ConfigControler.getInstance().getConfigModel().isVibrate()
				&& !ConfigControler.getInstance().getConfigModel().isUnDisturb()) {
			isShow = true;
			// 设置了消息免打扰但没有生效
		} else if (ConfigControler.getInstance().getConfigModel().isVibrate()
				&& ConfigControler.getInstance().getConfigModel().isUnDisturb()
				&& !ConfigControler.checkIsUndisturbUseful()) {
			isShow = true;
		}
		if(MyApp.isPhoneCallIdle){
			isShow = false;
		}
		return isShow;
	}

	/** Notification.setLatestEventInfo, which API 23 removed: the same title, text and intent. */
	public static void setLatestEventInfo(Notification n, Context context, CharSequence title,
			CharSequence text, PendingIntent pi) {
		n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		n.contentIntent = pi;
	}
}
