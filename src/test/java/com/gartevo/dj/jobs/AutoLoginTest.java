package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galrazo.library.model.UserInfoModel;
import android.provider.Settings;

import com.gartevo.dj.Host;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenSplash;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.ServerIpInfoModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J04: a later start with a stored user goes straight to the main screen; the expired token is renewed. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	@Test
	public void laterStartGoesToMainScreenWithRenewedToken() throws Exception {
		Host.startServer();
		Host.storage();
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// What an earlier session left: the server address and the user as the login stores them,
		// with a token the server no longer takes.
		JSONObject r = ChatTest.rest("auth.gettoken", "username=alice&password=alice123").getJSONObject("result");
		UserInfoModel u = new UserInfoModel("alice", "alice123");
		u.setUid(r.getString("uid"));
		u.setAuthToken("expired-token");
		u.setEid(r.getString("eid"));
		u.setGuid(r.getString("guid"));
		u.setEguid(r.getString("eguid"));
		u.setMqttIp(r.getString("mqtt_ip"));
		u.setMeetingIp(r.getString("meeting_ip"));
		u.setSipIp(r.getString("sip_ip"));
		u.setOfflineIp(r.getString("offline_ip"));
		u.setUpdateIp(r.getString("update_ip"));
		LoginControler.getInstance().saveServerIp(new ServerIpInfoModel(Host.SERVER + ":" + Host.PORT, ""));
		LoginControler.getInstance().saveUserInfo(u);
		assertEquals(10106, ChatTest.rest("user.get.online", "uid=1001@100&auth_token=expired-token").getInt("error_code"));

		Host.launch(ScreenSplash.class);
		boolean[] login = { false };
		assertTrue(Host.waitFor(() -> {
			login[0] |= Host.top() instanceof ScreenLogin;
			return Host.top() instanceof ScreenMain;
		}, 40000));
		assertFalse(login[0]);
		String token = MyApp.userInfo.getAuthToken();
		assertNotEquals("expired-token", token);
		assertEquals("0", ChatTest.rest("user.get.online", "uid=1001@100&auth_token=" + token).getString("status"));
		assertEquals(token, LoginControler.getInstance().getUserInfo().getAuthToken());
		// the contacts tab loads the organisation and connects MQTT, with the new token
		Host.click(((ScreenMain) Host.top()).getTabView(2));
		assertTrue(Host.waitFor(LoginControler::checkIsMqttLogin, 30000));
	}
}
