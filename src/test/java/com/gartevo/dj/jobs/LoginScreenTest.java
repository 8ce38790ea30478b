package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.webkit.WebView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenForgetPassWord;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.app.ScreenSettings;
import com.gartevo.dj.app.ScreenSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J05: the login screen's "forgot password" shows the server's page; the login's error messages. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	private static String s(int id) {
		return Host.app().getString(id);
	}

	private static void server(String port) {
		Host.click(R.id.settings);
		assertTrue(Host.waitForScreen(ScreenSettings.class, 5000));
		Host.type(R.id.ip, Host.SERVER);
		Host.type(R.id.port, port);
		Host.click(R.id.finish);
		assertTrue(Host.waitForScreen(ScreenLogin.class, 5000));
	}

	/** Logs in and returns the message shown when the login fails. */
	private static String login(String user, String password) {
		ShadowToast.reset();
		Host.type(R.id.login_username, user);
		Host.type(R.id.login_password, password);
		Host.click(R.id.login_button);
		assertTrue(Host.waitFor(() -> Host.toast() != null, 20000));
		assertTrue(Host.top() instanceof ScreenLogin);
		return Host.toast();
	}

	@Test
	public void loginErrorsAndForgotPassword() throws Exception {
		Host.startServer();
		Host.storage();
		Host.launch(ScreenSplash.class);
		assertTrue(Host.waitForScreen(ScreenLogin.class, 30000));
		// a server that does not answer
		server("1");
		assertEquals(s(R.string.login_failed_net_check), login("alice", "alice123"));
		server(Host.PORT);
		assertEquals(s(R.string.login_failed_account_none), login("nobody", "nobody123"));
		// the messages of the codes this server does not give; 20100 and 20101 show none
		ScreenLogin screen = (ScreenLogin) Host.top();
		ScreenLogin.LoginHandler h = screen.new LoginHandler();
		int[] codes = { 405, 10103, 10111, 10112, 20201, 20203, 20100, 20101 };
		int[] texts = { R.string.login_failed_wrong_ip, R.string.User_name_or_password_incorrect, R.string.login_failed,
				R.string.login_failed_account_leave, R.string.login_failed_little_pass, R.string.login_failed_invalid_pass,
				R.string.login_failed_invalid_pass, R.string.login_failed_invalid_pass };
		for (int i = 0; i < codes.length; i++) {
			h.handleMessage(Message.obtain(h, codes[i]));
			assertEquals(String.valueOf(codes[i]), s(texts[i]), Host.toast());
		}

		Host.click(R.id.forget_password);
		assertTrue(Host.waitForScreen(ScreenForgetPassWord.class, 5000));
		String url = shadowOf((WebView) Host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("https://" + Host.SERVER + ":" + Host.PORT + "/findpwd/findpwd.php", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Forgot password</title>"));
		}
	}
}
