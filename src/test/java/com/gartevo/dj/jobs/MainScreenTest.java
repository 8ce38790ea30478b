package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.ContactsFragment;
import com.gartevo.dj.app.MessageFragment;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J12: the main screen: tabs from res/raw/config, side menu, unread badges. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** Logs in and opens the contacts tab, which loads the organisation and logs in to MQTT. */
	static ScreenMain login(String user, String password) {
		Host.storage();
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ScreenMain main = (ScreenMain) Host.startAndLogin(user, password);
		Host.click(main.getTabView(2));
		assertTrue(Host.waitFor(() -> MyApp.root_org != null && MyApp.userInfo.getUser() != null
				&& LoginControler.checkIsMqttLogin(), 30000));
		return main;
	}

	private static String tab(ScreenMain main, int i, int id) {
		android.view.View v = main.getTabView(i).findViewById(id);
		return v.getVisibility() != View.VISIBLE ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void tabsSideMenuAndUnreadBadge() throws Exception {
		ScreenMain main = login("bob", "bob123");
		// the tabs as res/raw/config orders them: home (named by the server's light-app tab), messages, contacts
		assertEquals("Work", tab(main, 0, R.id.tv_text));
		assertEquals(Host.app().getString(R.string.message), tab(main, 1, R.id.tv_text));
		assertEquals(Host.app().getString(R.string.address_book), tab(main, 2, R.id.tv_text));
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(((MyFragmentPagerAdapter) pager.getAdapter()).getFragmentsList().get(2) instanceof ContactsFragment);
		Host.click(main.getTabView(1));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((MyFragmentPagerAdapter) pager.getAdapter()).getFragmentsList().get(1) instanceof MessageFragment);
		Host.click(main.getTabView(0));
		assertEquals(0, pager.getCurrentItem());

		// the side menu shows the user (once the app has filled in the contacts' details)
		assertTrue(Host.waitFor(() -> MyApp.userInfo.getUser().getMobileNum() != null, 30000));
		main.getSlidingMenu().showMenu();
		Host.pump();
		assertEquals("Bob Li", ((TextView) main.findViewById(R.id.user_name_tv)).getText().toString());
		assertEquals("139 0000 0002", ((TextView) main.findViewById(R.id.user_phone_tv)).getText().toString());
		assertEquals(Host.app().getString(R.string.Enjoy_myself_on_my_zone), ((TextView) main.findViewById(R.id.user_signature_tv)).getText().toString());
		main.getSlidingMenu().showContent();

		// two unread messages: the messages tab shows their count until the chat is read
		assertNull(tab(main, 1, R.id.count_badge));
		ChatTest.Peer alice = new ChatTest.Peer("alice", "alice123");
		ChatListTest.send(alice, "1002@100", false, "one");
		ChatListTest.send(alice, "1002@100", false, "two");
		assertTrue(Host.waitFor(() -> "2".equals(tab(main, 1, R.id.count_badge)), 15000));
		Host.click(main.getTabView(1));
		ListView list = (ListView) main.findViewById(R.id.latest_contact_list_view);
		assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 1, 5000));
		list.performItemClick(null, 0, 0);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		Host.top().finish();
		assertTrue(Host.waitFor(() -> Host.top() == main && tab(main, 1, R.id.count_badge) == null, 10000));
	}
}
