package com.gartevo.dj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app as a user starts it, under Robolectric against the
 * stand-in server; prints what the screens show. Login name and password from -Duser/-Dpassword.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		Host.startAndLogin(System.getProperty("user", "alice"), System.getProperty("password", "alice123"));
		Host.waitFor(() -> false, 3000);
		System.out.println(Host.screen());
		System.out.println("toast: " + Host.toast());
	}
}
