package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenPADetail;
import com.gartevo.dj.app.ScreenPASearch;
import com.gartevo.dj.app.ScreenPublicAccount;
import com.gartevo.dj.core.DatabaseControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J42: public accounts, run by alice (who follows 9001 "Company News"; 9002 "IT Helpdesk" she does not). */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountTest {

	@Test
	public void j42FollowedSearchFollowUnfollow() throws Exception {
		GroupsTest.Peer alice = GroupsTest.peer("alice");
		ScreenMain main = GroupsTest.login();
		// the contacts tab's row: the followed accounts, from the server on the first open
		Host.click(R.id.p_contacts);
		assertTrue(Host.waitForScreen(ScreenPublicAccount.class, 5000));
		ScreenPublicAccount list = (ScreenPublicAccount) Host.top();
		assertTrue(Host.waitFor(() -> shown(list, "Company News"), 15000));
		assertFalse(shown(list, "IT Helpdesk"));

		// search, then follow from the detail
		Host.click(R.id.search_button);
		assertTrue(Host.waitForScreen(ScreenPASearch.class, 5000));
		Host.type(R.id.search_edit, "Help");
		Host.click(R.id.search_button);
		assertTrue(Host.waitFor(() -> GroupsTest.row(accounts(), "IT Helpdesk") >= 0, 10000));
		accounts().performItemClick(null, GroupsTest.row(accounts(), "IT Helpdesk"), 0);
		assertTrue(Host.waitForScreen(ScreenPADetail.class, 5000));
		assertTrue(Host.waitFor(() -> Host.top().findViewById(R.id.attention).isShown(), 10000));
		Host.click(R.id.attention);
		assertTrue(Host.waitFor(() -> Host.app().getString(R.string.focus_on_success).equals(GroupsTest.toast()), 10000));
		assertTrue(alice.call("pa.get.list", "").toString().contains("9002@100"));
		Host.click(R.id.back);
		Host.click(R.id.back);
		assertTrue(Host.waitFor(() -> Host.top() == list && shown(list, "IT Helpdesk"), 10000));

		// a followed account's chat, its detail, unfollow
		ListView l = GroupsTest.list(list.getWindow().getDecorView(), "Company News");
		l.performItemClick(null, GroupsTest.row(l, "Company News"), 0);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		Host.click(R.id.add);
		assertTrue(Host.waitForScreen(ScreenPADetail.class, 5000));
		assertTrue(Host.waitFor(() -> Host.top().findViewById(R.id.attention).isShown(), 10000));
		Host.click(R.id.attention);
		assertTrue(Host.waitFor(() -> Host.app().getString(R.string.cancel_focus_on_success).equals(GroupsTest.toast()), 10000));
		assertFalse(alice.call("pa.get.list", "").toString().contains("9001@100"));
		assertEquals(null, DatabaseControler.getInstance().getPAByID("9001@100", GroupsTest.ALICE));
		// the unfollowed account's chat has closed
		Host.click(R.id.back);
		assertTrue(Host.waitFor(() -> Host.top() == list && !shown(list, "Company News"), 10000));
	}

	static boolean shown(ScreenPublicAccount s, String name) {
		return GroupsTest.list(s.getWindow().getDecorView(), name) != null;
	}

	static ListView accounts() {
		return (ListView) Host.top().findViewById(R.id.list);
	}
}
