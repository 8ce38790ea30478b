package com.gartevo.dj.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.BaseTabFragment;
import com.gartevo.dj.app.ContactsFragment;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.core.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J28-J32: contacts tab, organisation tree, contact detail, search, address-book updates. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/** Opens the contacts tab of ScreenMain as the user does: a tap on its tab. */
	static ContactsFragment openContactsTab() {
		ScreenMain main = (ScreenMain) Host.top();
		ContactsFragment f = null;
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		for (Fragment x : ((MyFragmentPagerAdapter) pager.getAdapter()).getFragmentsList())
			if (x instanceof ContactsFragment)
				f = (ContactsFragment) x;
		Host.click(main.getTabView(f.getTabIndex()));
		return f;
	}

	@Test
	public void contactsTab() {
		Host.startAndLogin("alice", "alice123");
		ContactsFragment f = openContactsTab();
		assertTrue(Host.waitFor(() -> MyApp.root_org != null, 30000));
		Host.waitFor(() -> false, 3000);
		System.out.println("SCREEN " + Host.screen());
	}
}
