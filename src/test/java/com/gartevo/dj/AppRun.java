package com.gartevo.dj;

import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenSettings;
import com.gartevo.dj.app.ScreenSplash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app as a user starts it, under Robolectric against the
 * stand-in server. Prints what each screen shows. Login name and password from -Duser/-Dpassword.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		Host.startServer();
		Host.launch(ScreenSplash.class);
		System.out.println(Host.screen());
		Host.waitFor(() -> Host.top() instanceof ScreenLogin || Host.top() instanceof ScreenMain, 30000);
		System.out.println(Host.screen());
		if (Host.top() instanceof ScreenLogin) {
			Host.click(R.id.settings);
			Host.waitForScreen(ScreenSettings.class, 5000);
			Host.type(R.id.ip, Host.SERVER);
			Host.type(R.id.port, Host.PORT);
			System.out.println(Host.screen());
			Host.click(R.id.finish);
			Host.waitForScreen(ScreenLogin.class, 5000);
			Host.type(R.id.login_username, System.getProperty("user", "alice"));
			Host.type(R.id.login_password, System.getProperty("password", "alice123"));
			System.out.println(Host.screen());
			Host.click(R.id.login_button);
			Host.waitForScreen(ScreenMain.class, 60000);
		}
		Host.waitFor(() -> false, 3000);
		System.out.println(Host.screen());
		System.out.println("toast: " + Host.toast());
	}
}
