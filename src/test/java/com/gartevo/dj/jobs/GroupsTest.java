package com.gartevo.dj.jobs;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenGroupDetail2;
import com.gartevo.dj.app.ScreenGroupMain;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

	@Test
	public void explore() {
		ScreenMain main = (ScreenMain) Host.startAndLogin("alice", "alice123");
		Host.click(main.getTabView(2));
		System.out.println(Host.screen());
		Host.click(R.id.g_contacts);
		assertTrue(Host.waitForScreen(ScreenGroupMain.class, 5000));
		Host.waitFor(() -> Host.screen().contains("2001") , 5000);
		System.out.println(Host.screen());
	}
}
