package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenSystemSettings;
import com.gartevo.dj.app.ScreenWebBrowser;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

/** J10: ring, vibrate, do-not-disturb and its hours (kept, obeyed by notifications); the WeChat switch through the server. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {

	private static boolean on(int id) {
		return ((CompoundButton) Host.top().findViewById(id)).isChecked();
	}

	/** The hours picker of a do-not-disturb end: set and confirmed. */
	private static void pick(int row, int hour, int minute) {
		Host.click(row);
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(hour, minute);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.pump();
	}

	private static String shown(int id) {
		return ((TextView) Host.top().findViewById(id)).getText().toString();
	}

	/** Carol writes to Dave; returns whether the notification rang and vibrated. */
	private static boolean[] message(ChatTest.Peer carol, ShadowNotificationManager nm, String text) throws Exception {
		((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		ChatListTest.send(carol, "1004@100", false, text);
		assertTrue(Host.waitFor(() -> nm.getNotification(GlobalNotificationControler.IM_NOTIFY_ID) != null, 15000));
		return new boolean[] { nm.getNotification(GlobalNotificationControler.RING_ID) != null,
				nm.getNotification(GlobalNotificationControler.VIBRATE_ID) != null };
	}

	@Test
	public void settingsAreKeptAndObeyed() throws Exception {
		MainScreenTest.login("dave", "dave123");
		ChatTest.Peer carol = new ChatTest.Peer("carol", "carol123");
		ShadowNotificationManager nm = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
		Host.click(R.id.settings_rl);
		assertTrue(Host.waitForScreen(ScreenSystemSettings.class, 5000));
		assertTrue(on(R.id.isring_switch) && on(R.id.isvibrate_switch) && !on(R.id.undisturb_switch) && !on(R.id.weixin_switch));

		// ring off: a message only vibrates
		Host.click(R.id.isring_switch);
		assertFalse(ConfigControler.getInstance().getGlobalRing());
		boolean[] got = message(carol, nm, "one");
		assertFalse(got[0]);
		assertTrue(got[1]);
		Host.click(R.id.isring_switch);

		// do not disturb, from an hour before now to an hour after: no ring, no vibration
		Calendar c = Calendar.getInstance();
		if (c.get(Calendar.HOUR_OF_DAY) == 23 && c.get(Calendar.MINUTE) == 59)
			Thread.sleep((61 - c.get(Calendar.SECOND)) * 1000L);
		int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
		int from = Math.max(0, now - 60), to = Math.min(23 * 60 + 59, now + 60);
		Host.click(R.id.undisturb_switch);
		assertEquals(View.VISIBLE, Host.top().findViewById(R.id.undisturb_time).getVisibility());
		assertEquals("08:00", shown(R.id.undisturb_start_time));
		// the end must be later than the start
		pick(R.id.undisturb_endtime_layout, 7, 0);
		assertEquals(Host.app().getString(R.string.end_time_later), Host.toast());
		assertEquals("15:00", shown(R.id.undisturb_end_time));
		// (each end is set while it stays in order with the other)
		for (int row : from <= 15 * 60 ? new int[] { R.id.undisturb_starttime_layout, R.id.undisturb_endtime_layout }
				: new int[] { R.id.undisturb_endtime_layout, R.id.undisturb_starttime_layout }) {
			int t = row == R.id.undisturb_starttime_layout ? from : to;
			pick(row, t / 60, t % 60);
		}
		assertEquals(String.format("%02d:%02d", from / 60, from % 60), shown(R.id.undisturb_start_time));
		got = message(carol, nm, "two");
		assertFalse(got[0] || got[1]);
		// outside its hours it rings again
		if (now >= 60) {
			pick(R.id.undisturb_starttime_layout, 0, 0);
			pick(R.id.undisturb_endtime_layout, 0, 30);
		} else {
			pick(R.id.undisturb_endtime_layout, 23, 30);
			pick(R.id.undisturb_starttime_layout, 23, 0);
		}
		got = message(carol, nm, "three");
		assertTrue(got[0] && got[1]);

		// WeChat: not bound yet, so the server refuses and the app offers the binding page
		Host.click(R.id.weixin_switch);
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null, 10000));
		assertFalse(on(R.id.weixin_switch));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		assertTrue(Host.waitForScreen(ScreenWebBrowser.class, 5000));
		String page = Host.top().getIntent().getStringExtra("url");
		assertEquals("https://" + Host.SERVER + ":" + Host.PORT + "/bindweixin/", page);
		// the user binds on that page
		HttpURLConnection b = (HttpURLConnection) new URL(page).openConnection();
		b.setDoOutput(true);
		try (OutputStream o = b.getOutputStream()) {
			o.write("username=dave&password=dave123".getBytes());
		}
		assertEquals(200, b.getResponseCode());
		Host.top().finish();
		assertTrue(Host.waitForScreen(ScreenSystemSettings.class, 5000));
		Host.click(R.id.weixin_switch);
		assertTrue(Host.waitFor(() -> Host.app().getString(R.string.set_up_success).equals(Host.toast()), 10000));
		assertEquals(1, DatabaseControler.getInstance().getContactsInfo("1004@100", "1004@100").getWxflag());
		assertEquals("1", ChatTest.rest("ldap.get.node.info", "uid=1004@100&ids=1004@100&attrs=wxflag&auth_token="
				+ MyApp.userInfo.getAuthToken()).getJSONArray("result").getJSONObject(0).getJSONObject("data")
				.getJSONArray("wxflag").getString(0));

		// kept: the screen opened again shows them
		Host.top().finish();
		Host.pump();
		Host.click(R.id.settings_rl);
		assertTrue(Host.waitForScreen(ScreenSystemSettings.class, 5000));
		assertTrue(on(R.id.isring_switch) && on(R.id.isvibrate_switch) && on(R.id.undisturb_switch) && on(R.id.weixin_switch));
		assertEquals(now >= 60 ? "00:30" : "23:30", shown(R.id.undisturb_end_time));
	}
}
