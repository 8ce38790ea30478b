package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** J05: the login screen's "forgot password" shows the server's page. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void forgotPasswordShowsServersPage() throws Exception {
		Host.startServer();
		Host.storage();
		Host.launch(ScreenSplash.class);
		assertTrue(Host.waitForScreen(ScreenLogin.class, 30000));
		Host.click(R.id.settings);
		assertTrue(Host.waitForScreen(ScreenSettings.class, 5000));
		Host.type(R.id.ip, Host.SERVER);
		Host.type(R.id.port, Host.PORT);
		Host.click(R.id.finish);
		assertTrue(Host.waitForScreen(ScreenLogin.class, 5000));

		Host.click(R.id.forget_password);
		assertTrue(Host.waitForScreen(ScreenForgetPassWord.class, 5000));
		String url = shadowOf((WebView) Host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals("https://" + Host.SERVER + ":" + Host.PORT + "/findpwd/findpwd.php", url);
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Forgot password</title>"));
		}
	}
}
