package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenMainPasswordReset;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J06: side menu -> change password: the local rules, the server's answer. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	private static String submit(String current, String fresh, String again) {
		Host.type(R.id.password, current);
		Host.type(R.id.new_password, fresh);
		Host.type(R.id.new_password2, again);
		Host.click(R.id.sig_submit);
		return Host.toast();
	}

	private static String s(int id) {
		return Host.app().getString(id);
	}

	@Test
	public void changePasswordChecksRulesThenServer() throws Exception {
		Host.startAndLogin("bob", "bob123");
		Host.click(R.id.password_reset_rl);
		assertTrue(Host.waitForScreen(ScreenMainPasswordReset.class, 5000));

		// lengths as the app counts them: a letter or digit is one character
		String pw = "newpass12345";
		assertEquals(s(R.string.reset_pass_please_input_current), submit("", pw, pw));
		assertEquals(s(R.string.reset_pass_please_input_new), submit("bob123", "", ""));
		assertEquals(s(R.string.reset_pass_error_space), submit("bob123", " " + pw, " " + pw));
		assertEquals(s(R.string.reset_pass_error_less) + 6 + s(R.string.char_s), submit("bob123", "abc12", "abc12"));
		assertEquals(s(R.string.reset_pass_please_confirm_new), submit("bob123", "abcd1234", ""));
		assertEquals(s(R.string.reset_pass_error_illegal), submit("bob123", "123456789012", "123456789012"));
		assertEquals(s(R.string.reset_pass_error_illegal), submit("bob123", "abcdefghijkl", "abcdefghijkl"));
		assertEquals(s(R.string.reset_pass_please_confirm_new), submit("bob123", pw, ""));
		assertEquals(s(R.string.reset_pass_please_confirm_new), submit("bob123", pw, pw + "x"));
		// the server refuses a wrong current password
		submit("wrong1", pw, pw);
		assertTrue(Host.waitFor(() -> s(R.string.reset_icon_failed).equals(Host.toast()), 10000));
		assertTrue(Host.top() instanceof ScreenMainPasswordReset);

		submit("bob123", pw, pw);
		assertTrue(Host.waitFor(() -> s(R.string.reset_icon_success).equals(Host.toast()), 10000));
		assertTrue(Host.waitForScreen(ScreenMain.class, 5000));
		assertEquals("0", ChatTest.rest("auth.gettoken", "username=bob&password=" + pw).getString("status"));
		assertEquals(20206, ChatTest.rest("auth.gettoken", "username=bob&password=bob123").getInt("error_code"));
		// a token renewal (as on error 10106) logs in with the new password
		String token = MyApp.userInfo.getAuthToken();
		LoginControler.getInstance().getNewToken();
		assertNotEquals(token, MyApp.userInfo.getAuthToken());
		assertEquals(pw, LoginControler.getInstance().getUserInfo().getPassWord());
	}
}
