package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.LappFragment;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.webbrowser.fiveplus.FivePlusWebViewActivity;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.LAppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** J51: a newer version of the git light app is pulled when the app next opens it after a login. */
@RunWith(RobolectricTestRunner.class)
public class LightAppUpdateTest {

	@Test
	public void newerVersionIsPulledAndOpened() throws Exception {
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.startAndLogin("alice", "alice123");
		String v1 = openNotes(1);
		assertTrue(v1, v1.contains("installed from its git repository"));
		LightAppTest.backTo(ScreenMain.class);

		// the platform publishes version 2; alice logs out and in again, then opens the app
		String token = MyApp.userInfo.getAuthToken();
		assertEquals("0", ChatTest.rest("lapp.publish", "auth_token=" + token + "&id=2&file=notes/index.html&content="
				+ URLEncoder.encode("<html><body><p>Notes, version 2</p></body></html>", "UTF-8")).getString("status"));
		Host.click(R.id.sign_out_rl);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.logout_account));
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		assertTrue(Host.waitForScreen(ScreenLogin.class, 10000));
		Host.type(R.id.login_username, "alice");
		Host.type(R.id.login_password, "alice123");
		Host.click(R.id.login_button);
		assertTrue(Host.waitForScreen(ScreenMain.class, 30000));
		String v2 = openNotes(2);
		assertTrue(v2, v2.contains("Notes, version 2"));
	}

	/** Taps the Notes tile on the home tab once the grid holds its version; the text of the local page opened. */
	static String openNotes(int version) throws Exception {
		ScreenMain main = (ScreenMain) Host.top();
		Host.click(main.getTabView(LightAppTest.tab(main, LappFragment.class)));
		assertTrue(Host.waitFor(() -> {
			Adapter grid = ((AdapterView<?>) ((LinearLayout) Host.top().findViewById(R.id.ll_table_layout)).getChildAt(0)).getAdapter();
			for (int i = 0; i < grid.getCount(); i++)
				if ("2".equals(((LAppModel) grid.getItem(i)).getLAppID()) && ((LAppModel) grid.getItem(i)).getLAppVer() == version)
					return true;
			return false;
		}, 20000));
		LightAppTest.tile("Notes");
		assertTrue(Host.waitForScreen(FivePlusWebViewActivity.class, 30000));
		String url = shadowOf((WebView) Host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://"));
		return new String(Files.readAllBytes(new File(url.substring(7)).toPath()), StandardCharsets.UTF_8);
	}
}
