package com.gartevo.dj.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.gartevo.dj.utils.MyWindowManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 通话悬浮窗服务：离开通话界面后显示可拖动的悬浮窗，点击回到通话界面。
 * 悬浮窗收到STOPPHONEFLOATSERVICE广播时移除自己、取消timer并结束本服务
 */
public class FloatService extends Service {

	/** 定时检查悬浮窗是否还在，不在时重新创建 */
	public static Timer timer;

	private Handler handler = new Handler();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		MyWindowManager.service = this;
		MyWindowManager.createSmallWindow(getApplicationContext());
		if (MyWindowManager.floatWindowView == null) {
			// 不能显示悬浮窗（没有权限），本次通话不再使用悬浮窗
			MyApp.isPhoneCallIdle = false;
			stopSelf();
			return START_NOT_STICKY;
		}
		if (timer == null) {
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 500);
		}
		return START_NOT_STICKY;
	}

	private class RefreshTask extends TimerTask {
		@Override
		public void run() {
			if (MyWindowManager.floatWindowView == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 悬浮窗移除时timer已被取消，这里只补建被意外移除的悬浮窗
						if (timer != null && MyApp.isPhoneCallIdle) {
							MyWindowManager.createSmallWindow(getApplicationContext());
						}
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		MyWindowManager.removeSmallWindow(getApplicationContext());
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
