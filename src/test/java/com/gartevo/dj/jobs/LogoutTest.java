package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J07: side menu -> log out: back to the login screen; MQTT and SIP let go. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logOutReturnsToLoginAndLetsGoOfMqttAndSip() {
		MainScreenTest.login("carol", "carol123");
		assertTrue(Host.waitFor(() -> LinphoneManager.getLc().getDefaultProxyConfig() != null
				&& LinphoneManager.getLc().getDefaultProxyConfig().isRegistered(), 30000));

		Host.click(R.id.sign_out_rl);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.logout_account));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		assertTrue(Host.waitForScreen(ScreenLogin.class, 10000));
		assertEquals(Host.app().getString(R.string.log_off_success), Host.toast());
		assertFalse(LoginControler.checkIsElggLogin());
		assertFalse(LoginControler.checkIsMqttLogin());
		assertTrue(Host.waitFor(() -> LinphoneManager.getLc().getDefaultProxyConfig() == null
				|| !LinphoneManager.getLc().getDefaultProxyConfig().isRegistered(), 10000));
		assertFalse(Host.app().getSharedPreferences("share_user_info", 0).contains("authToken"));
	}
}
