package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.core.NativeService;
import com.gartevo.dj.login.LoginControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCoreException;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** J07: side menu -> log out: back to the login screen, MQTT and SIP let go; and exit. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Test
	public void logOutThenExit() {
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
		// nor the SIP account's password
		assertFalse(Host.app().getSharedPreferences("share_user_info", 0).contains("sipPassword"));

		// in again, then "close" in the same menu: the service is stopped, the SIP core destroyed, the process ends
		Host.type(R.id.login_username, "carol");
		Host.type(R.id.login_password, "carol123");
		Host.click(R.id.login_button);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ScreenMain && LoginControler.checkIsElggLogin(), 30000));
		Host.click(R.id.sign_out_rl);
		int[] exit = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkPermission(Permission p, Object context) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("the process ends here");
			}
		});
		try {
			Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.close_software));
			Host.pump();
		} catch (RuntimeException e) {
			// the exit, stopped by the host
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		assertEquals(NativeService.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		try {
			LinphoneManager.getLc().addProxyConfig(null);
			fail();
		} catch (LinphoneCoreException e) {
			assertEquals("Core destroyed", e.getMessage());
		}
	}
}
