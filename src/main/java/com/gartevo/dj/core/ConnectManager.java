/*
 * Re-checks the MQTT link on a fixed period while a user is logged in. getInstance keeps the first
 * instance and ignores handlers passed to later calls. startConnectCheck starts a thread whose
 * only job is to create a Timer that runs the check every interval seconds, first after one full
 * interval.
 */
package com.gartevo.dj.core;

import android.os.Handler;

import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * MQTT重连管理器
 */
public class ConnectManager {

	private static ConnectManager connectManager;
	// 定时查询MQTT是否连接
	private Timer timer;
	private Thread ConnectCheckThread;
	private int interval = 60; // 定时60秒 查询MQTT是否连接
	private Handler handler;

	ConnectManager(Handler handler) {
		this.handler = handler;
	}

	public static ConnectManager getInstance(Handler handler) {
		if (connectManager == null) {
			connectManager = new ConnectManager(handler);
		}
		return connectManager;
	}

	public void startConnectCheck() {
		// Guards against a second start; interval is read when the thread schedules, so
		// setInterval afterwards does not change a running timer.
		if (timer == null && ConnectCheckThread == null) {
			ConnectCheckThread = new Thread(new Runnable() {
				private int time = 0;

				@Override
				public void run() {
					timer = new Timer();
					final TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							checkAndReconnect();
						}
					};
					timer.schedule(timerTask, (interval * 1000),
							(interval * 1000));
				}

				private void checkAndReconnect() {
					LogUtils.w("checkAndReconnect", "start");
					if (LoginControler.checkIsElggLogin()) {
						LoginControler.getInstance().checkIsReGetToken(
								MyApp.userInfo);
						if (MyApp.root_org != null) {
							if (MyApp.mClient != null) {
								MyApp.mClient.connect();
							} else {
								if (handler != null) {
									handler.sendEmptyMessage(0);
								}
							}
						}
						// Counts only logged-in ticks; every third one, about three minutes at 60
						// seconds, resets to 0 and may re-register SIP.
						time = time + 1;
						if (time >= 3) {
							time = 0;
							if (MyApp.isRegetSipInfo) {
								LoginControler.getInstance().registSip();
							}
						}
					}
				}
			});
			ConnectCheckThread.start();
		}
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}
}
