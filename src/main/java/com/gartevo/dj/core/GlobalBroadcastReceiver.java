/*
 * Turns connectivity-change broadcasts into an MQTT restart. A change seen while logged in
 * schedules one NetChangeTask a second later, and further changes in that second are dropped
 * because netChangeTask is still set. The task clears the field, reads the network state through
 * CheckNetWork, re-broadcasts connected or disconnected, and drops then re-opens the MQTT
 * connection.
 */
package com.gartevo.dj.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.utils.net.CheckNetWork;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 全局广播接收器
 */
public class GlobalBroadcastReceiver extends BroadcastReceiver {

    /**
     * Non-null while a delayed check is pending; volatile because it is cleared on the Timer
     * thread and tested in onReceive.
     */
    private volatile TimerTask netChangeTask;
    /**
     * Timer定时事件
     */
    private Timer timer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            Log.w("CONNECTIVITY_CHANGE", "start");
            if(LoginControler.checkIsElggLogin() && netChangeTask == null) {
                netChangeTask = new NetChangeTask();
                if(timer == null) {
                    timer = new Timer();
                } else {
                    // purge removes cancelled tasks from the queue of the reused timer.
                    timer.purge();
                }
                timer.schedule(netChangeTask, 1000);
            }
        }
    }

    private class NetChangeTask extends TimerTask {
        @Override
        public void run() {
            if(netChangeTask != null) {
                // Clearing first lets a broadcast that arrives during handling schedule the next
                // check.
                netChangeTask.cancel();
                netChangeTask = null;
            }
            // 处理网络切换
            handleNetChange();
        }
    };

    /**
     * 处理网络切换
     *
     */
    private void handleNetChange() {
        Context context = MyApp.getContext();
        if(context != null){
            Bundle bundle = CheckNetWork.getNetWorkType(context);
            boolean isConnected = bundle.getBoolean("isConnected");
            int netType = bundle.getInt("netType",-1);
            if(isConnected) {
                if(context != null){
                    context.sendBroadcast(new Intent(MyApp.ACTION_NET_CONNECTED));
                }
                // 当前所连接的网络可用
                switch (netType) {
                    case 0:
                        Log.w("CONNECTIVITY_CHANGE", "wifi");
                        disconnectMqtt();
                        connectMqtt();
                    break;
                    case 1:
                        Log.w("CONNECTIVITY_CHANGE", "2g");
                        disconnectMqtt();
                        connectMqtt();
                    break;
                    case 2:
                        Log.w("CONNECTIVITY_CHANGE", "3g");
                        disconnectMqtt();
                        connectMqtt();
                        break;
                    default:
                        Log.w("CONNECTIVITY_CHANGE", "其他网络");
                        disconnectMqtt();
                        connectMqtt();
                    break;
                }
            } else {
                // 网络不可用
                disconnectMqtt();
                if(context != null) {
                    // With no network the MQTT session is dropped and listeners get both an MQTT
                    // event and a disconnected broadcast.
                    context.sendBroadcast(new Intent(MyApp.ACTION_MQTT_CONNECT_EVENT));
                    context.sendBroadcast(new Intent(MyApp.ACTION_NET_DISCONNECTED));
                }
            }
        }
    }

    private void connectMqtt(){
        if(LoginControler.checkIsElggLogin() && MyApp.root_org != null) {
            LoginControler.getInstance().connectMqtt();
        }
    }

    private void disconnectMqtt() {

        LoginControler.getInstance().logoutMqttAtInvalidNet();
    }
}
