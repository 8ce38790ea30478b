/*
 * Retries a dropped MQTT connection through one shared instance. startReConnect schedules a Timer
 * task unless an attempt is already running. When that task finds the client still disconnected,
 * it holds a partial wake lock while calling reConnect. Success clears isRunning; a failure or a
 * missing client raises the attempt count and schedules the next try with a longer delay, so
 * attempts continue until one succeeds or the client is found connected. reSet cancels a pending
 * attempt and zeroes the delay, so the next chain starts at once.
 */
package com.gartevo.dj.mqtt;

import android.content.Context;
import android.os.PowerManager;

import com.gartevo.dj.core.MyApp;
import com.galrazo.library.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * mqtt断线重连策略
 */

public class MQTTReconnect {
	
	private static final String TAG = MQTTReconnect.class.getCanonicalName();
	private static MQTTReconnect mqttReconnect;
	
	private Timer timer;
	private TimerTask timerTask;
	private PowerManager.WakeLock wakelock;// cpu电源管理锁
	private volatile boolean isRunning = false; //正在连接
	private volatile int interval = 0; //重连间隔
	private volatile int timeNumber = 0; //重连次序，决定了重连间隔的长短
	private static final int base = 10;
	
	private MQTTClientManager mClient;
	
	private MQTTReconnect(MQTTClientManager mClient){
		this.mClient = mClient;
	}
	
	/**
	 * Only the first call creates the instance, so the client passed to any later call is ignored.
	 */
	public static MQTTReconnect getInstance(MQTTClientManager mqttClient){
		if(mqttReconnect == null){
			mqttReconnect = new MQTTReconnect(mqttClient);
		}
		return mqttReconnect;
	}

	/**
	 * 启动重连
	 */
	public void startReConnect(){
		LogUtils.w(TAG,"startReConnect");
		if(!isRunning){
			reconnect();
		}
	}
	
	/**
	 * 重置参数 取消待执行的重连任务，把interval置为0，把timeNumber置为0
	 */
	public void reSet(){
		LogUtils.w(TAG,"reSet");
		if(timerTask != null){
			// cancel() returns true only while the task is still waiting; if it already ran,
			// isRunning stays as the running attempt left it.
			if(timerTask.cancel()){
				isRunning = false;
			}
			timerTask = null;
		}
		interval = 0;
		timeNumber = 0;
	}
	
	/**
	 * 重连实现
	 */
	private void reconnect(){
		LogUtils.w(TAG,"reconnect");
		isRunning = true;
		if (timer == null) {
			timer = new Timer();
		}
		timer.purge();// 清除取消了的任务
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if(mClient != null){
					if(!mClient.checkIsConnect()){
						
						//获取锁 防止cpu休眠 导致的网络中断
						if (wakelock == null) {
							Context mContext = MyApp.getContext();
							if (mContext != null) {
								PowerManager manager = (PowerManager) mContext
										.getSystemService(Context.POWER_SERVICE);
								wakelock = manager.newWakeLock(
										PowerManager.PARTIAL_WAKE_LOCK, TAG);
							}
						}
						if (wakelock != null) {
							wakelock.acquire();
						}
						
						// 开始重连
						mClient.reConnect(new MQTTClientManager.ConnectCallBack() {
							
							@Override
							public void onSuccess() {
								// 终止重连线程
								isRunning = false;

								// 释放锁
								if (wakelock != null && wakelock.isHeld()) {
									wakelock.release();
								}
							}

							@Override
							public void onFailed() {
								// 释放锁
								if (wakelock != null && wakelock.isHeld()) {
									wakelock.release();
								}

								// 重连失败，更新下次重连的间隔和重连次序
								avoidReconnect();
							}
						});
					} else {
						isRunning = false;
					}
				} else {
					avoidReconnect();
				}
			}
		};
		// The delay is interval seconds, which is 0 for the first attempt and after reSet.
		timer.schedule(timerTask, interval * 1000);
	}
	
	/**
	 * 如果再次失败，增加重连时间间隔
	 */
	private void avoidReconnect(){
		timeNumber++;

		interval = caculateInterval(timeNumber);
		LogUtils.w(TAG,"avoidReconnect " + interval);
		
		reconnect();
	}
	
	/**
	 * 计算重连时间间隔（秒），为base的失败次数次幂
	 * @param tmpNumber 失败次数
	 * @return 重连时间间隔
	 */
	private int caculateInterval(int tmpNumber){ 
		// Failure counts 1, 2 and 3 give 10, 100 and 1000 seconds.
		return (int) Math.pow(base, tmpNumber);
	}
}
