package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;

import com.galrazo.library.utils.MD5Util;
import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenSplash;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.MQTTClientManager;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** J54: keep-alive and reconnect of MQTT, network changes (GlobalBroadcastReceiver), the daily update check. */
@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

	/** The repeating alarm whose broadcast has this action. */
	private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		return null;
	}

	/** The device's networks go down or come back, and the system says so. */
	private static void network(ConnectivityManager cm, NetworkInfo[] nets, boolean up) {
		ShadowConnectivityManager s = shadowOf(cm);
		s.setActiveNetworkInfo(up ? nets[2] : null);
		for (int t = 0; t < 2; t++)
			s.setNetworkInfo(t, up ? nets[t] : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, t, 0,
					true, NetworkInfo.State.DISCONNECTED));
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void keepAliveReconnectNetworkChangesAndDailyUpdateCheck() throws Exception {
		ScreenMain main = MainScreenTest.login("alice", "alice123");
		// the start's update check offers version 2: later
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.click(main.getTabView(1));

		// keep-alive: a ping every 90 s while connected
		ShadowAlarmManager.ScheduledAlarm keepAlive = alarm(MyApp.ACTION_KEEPALIVE);
		assertNotNull(keepAlive);
		assertEquals(90000, keepAlive.interval);
		keepAlive.operation.send();
		// the ping holds its wake lock while it publishes
		Field lock = MQTTClientManager.class.getDeclaredField("wakelock");
		lock.setAccessible(true);
		assertTrue(Host.waitFor(() -> {
			try {
				PowerManager.WakeLock w = (PowerManager.WakeLock) lock.get(null);
				return w != null && shadowOf(w).getTimesHeld() == 1 && !w.isHeld();
			} catch (IllegalAccessException e) {
				return false;
			}
		}, 10000));
		assertTrue(LoginControler.checkIsMqttLogin());

		// the connection is lost (another client takes the app's client id): the app connects again
		String id = "MT_1001@100_" + MD5Util.getDigest(Settings.Secure.getString(Host.app().getContentResolver(),
				Settings.Secure.ANDROID_ID)).substring(0, 5);
		MqttClient other = new MqttClient("ssl://" + Host.SERVER + ":" + System.getProperty("stub.mqtt"), id, new MemoryPersistence());
		MqttConnectOptions o = new MqttConnectOptions();
		o.setUserName("1001@100");
		o.setPassword(MyApp.userInfo.getAuthToken().toCharArray());
		o.setCleanSession(false);
		other.connect(o);
		assertTrue(Host.waitFor(() -> !other.isConnected() && LoginControler.checkIsMqttLogin(), 20000));
		other.close();

		// network changes: lost, the app lets MQTT go and says so; back, it connects again
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] nets = { cm.getNetworkInfo(0), cm.getNetworkInfo(1), cm.getActiveNetworkInfo() };
		View bar = main.findViewById(R.id.relativelayout);
		List<String> said = new ArrayList<>();
		IntentFilter f = new IntentFilter(MyApp.ACTION_NET_DISCONNECTED);
		f.addAction(MyApp.ACTION_NET_CONNECTED);
		Host.app().registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				said.add(i.getAction());
			}
		}, f);
		network(cm, nets, false);
		assertTrue(Host.waitFor(() -> said.contains(MyApp.ACTION_NET_DISCONNECTED) && !LoginControler.checkIsMqttLogin()
				&& bar.getVisibility() == View.VISIBLE, 10000));
		network(cm, nets, true);
		assertTrue(Host.waitFor(() -> said.contains(MyApp.ACTION_NET_CONNECTED) && LoginControler.checkIsMqttLogin()
				&& bar.getVisibility() == View.GONE, 20000));

		// the daily update check: a day later the server has a new version, which the app offers
		ShadowAlarmManager.ScheduledAlarm daily = alarm(MyApp.ACTION_UPDATE_VERSION);
		assertNotNull(daily);
		assertEquals(24 * 60 * 60 * 1000L, daily.interval);
		String token = ChatTest.rest("auth.gettoken", "username=bob&password=bob123").getJSONObject("result").getString("auth_token");
		ChatTest.rest("app.publish", "version=3&description=Version 3&auth_token=" + token);
		daily.operation.send();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Version 3".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()), 15000));

		// opened again from the launcher, the splash starts the service once more: its receivers stand once
		Host.launch(ScreenSplash.class);
		Host.pump();
		assertEquals(1, shadowOf(Host.app()).getReceiversForIntent(new Intent(MyApp.ACTION_KEEPALIVE)).size());
	}
}
