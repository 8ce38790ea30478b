package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenMainMenuSignature;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J08: side menu -> signature -> server; the new text is shown. */
@RunWith(RobolectricTestRunner.class)
public class SignatureTest {

	@Test
	public void newSignatureGoesToServerAndIsShown() throws Exception {
		MainScreenTest.login("dave", "dave123");
		Host.click(R.id.user_signature_tv);
		assertTrue(Host.waitForScreen(ScreenMainMenuSignature.class, 5000));
		// past the limit of 64 the text is cut to it
		Host.type(R.id.sig_et, "x".repeat(70));
		assertEquals("x".repeat(64), ((TextView) Host.top().findViewById(R.id.sig_et)).getText().toString());
		// '&' is not allowed in a signature: the field drops it
		Host.type(R.id.sig_et, "Out & about");
		assertEquals("Out  about", ((TextView) Host.top().findViewById(R.id.sig_et)).getText().toString());
		Host.click(R.id.sig_submit);
		assertTrue(Host.waitForScreen(ScreenMain.class, 10000));
		assertEquals(Host.app().getString(R.string.reset_icon_success), Host.toast());
		assertEquals("Out  about", ((TextView) Host.top().findViewById(R.id.user_signature_tv)).getText().toString());
		assertEquals("Out  about", DatabaseControler.getInstance().getContactsInfo("1004@100", "1004@100").getSign());
		assertEquals("Out  about", ChatTest.rest("ldap.get.node.info", "uid=1004@100&ids=1004@100&attrs=signature&auth_token="
				+ MyApp.userInfo.getAuthToken()).getJSONArray("result").getJSONObject(0).getJSONObject("data")
				.getJSONArray("signature").getString(0));
	}
}
