package com.gartevo.dj.jobs;

import static org.junit.Assert.assertTrue;

import com.gartevo.dj.Host;
import com.gartevo.dj.app.ScreenMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LightAppTest {

	@Test
	public void explore() {
		Host.startAndLogin("alice", "alice123");
		assertTrue(Host.top() instanceof ScreenMain);
		Host.waitFor(() -> false, 8000);
		System.out.println("SCREEN " + Host.screen());
	}
}
