package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenSettings;
import com.gartevo.dj.app.ScreenSplash;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.core.NativeService;
import com.gartevo.dj.login.LoginControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J01 start, J02 server address, J03 log in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@Test
	public void startOpensLoginThenLogsInToMainScreen() {
		Host.startServer();
		Host.storage();
		Host.launch(ScreenSplash.class);
		assertTrue(Host.waitForScreen(ScreenLogin.class, 30000));
		assertNotNull(NativeService.getInstance());

		// J02: the settings screen refuses what is not an address, then saves ip:port.
		Host.click(R.id.settings);
		assertTrue(Host.waitForScreen(ScreenSettings.class, 5000));
		Host.type(R.id.ip, "");
		Host.click(R.id.finish);
		assertEquals(Host.app().getString(R.string.address_nut_null), Host.toast());
		Host.type(R.id.ip, "服务器");
		Host.click(R.id.finish);
		assertEquals(Host.app().getString(R.string.Address_not_contain_chinese), Host.toast());
		Host.type(R.id.ip, Host.SERVER);
		Host.type(R.id.port, "84a3");
		Host.click(R.id.finish);
		assertEquals(Host.app().getString(R.string.Ports_only_enter_numbers), Host.toast());
		assertTrue(Host.top() instanceof ScreenSettings);
		Host.type(R.id.port, Host.PORT);
		Host.click(R.id.finish);
		assertTrue(Host.waitForScreen(ScreenLogin.class, 5000));
		assertEquals(Host.SERVER + ":" + Host.PORT, LoginControler.getInstance().getServerIp().getIp());

		// J03: a wrong password is refused with the server's reason, the right one gets in.
		Host.type(R.id.login_username, "carol");
		Host.type(R.id.login_password, "wrong");
		Host.click(R.id.login_button);
		assertTrue(Host.waitFor(() -> Host.app().getString(R.string.login_failed_wrong_pass).equals(Host.toast()), 20000));
		assertTrue(Host.top() instanceof ScreenLogin);
		Host.type(R.id.login_password, "carol123");
		Host.click(R.id.login_button);
		assertTrue(Host.waitFor(() -> Host.top() instanceof ScreenMain && MyApp.userInfo != null && MyApp.userInfo.getSipInfo() != null, 60000));
		assertEquals("1003@100", MyApp.userInfo.getUid());
		assertNotNull(MyApp.userInfo.getSipInfo());
		// the user is stored for the next start
		assertTrue(Host.app().getSharedPreferences("share_user_info", Context.MODE_PRIVATE).contains("authToken"));
	}
}
