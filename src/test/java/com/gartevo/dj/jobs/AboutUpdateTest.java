package com.gartevo.dj.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.NewVersionActivity;
import com.gartevo.dj.app.ScreenAboutus;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenWebBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** J11: about (version), the update check (android.json), the download through UpdateService, help. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

	private static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void aboutShowsVersionAndUpdateDownloads() throws Exception {
		Host.storage();
		ScreenMain main = (ScreenMain) Host.startAndLogin("carol", "carol123");
		// the main screen checks the server's android.json: version 2 is newer than this one (1)
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Version 2 of the app", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Host.click(R.id.feedback_rl);
		assertTrue(Host.waitForScreen(ScreenAboutus.class, 5000));
		assertEquals(Host.app().getPackageManager().getPackageInfo(Host.app().getPackageName(), 0).versionName, ((TextView) Host.top().findViewById(R.id.vername)).getText().toString());
		assertEquals(View.VISIBLE, Host.top().findViewById(R.id.updateApp).getVisibility());

		// help
		Host.click(R.id.rl_help);
		assertTrue(Host.waitForScreen(ScreenWebBrowser.class, 5000));
		String help = Host.top().getIntent().getStringExtra("url");
		assertEquals("https://" + Host.SERVER + ":" + Host.PORT + "/help/index.php?s=android/phone/type", help);
		assertTrue(get(help).length > 0);
		Host.top().finish();
		assertTrue(Host.waitForScreen(ScreenAboutus.class, 5000));

		// the version row: the new version's screen downloads the package and hands it to the installer
		Host.click(R.id.version_update);
		assertTrue(Host.waitForScreen(NewVersionActivity.class, 5000));
		Host.click(R.id.update_button);
		assertTrue(Host.waitFor(() -> !Host.external.isEmpty()
				&& Intent.ACTION_VIEW.equals(Host.external.get(Host.external.size() - 1).getAction()), 20000));
		Intent install = Host.external.get(Host.external.size() - 1);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertArrayEquals(get("http://" + Host.SERVER + ":" + System.getProperty("stub.http") + "/dj/an/dj.apk"),
				Files.readAllBytes(apk.toPath()));
	}
}
