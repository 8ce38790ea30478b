package com.gartevo.dj.jobs;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.mqtt.MessageEncode;
import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.SearchActivity;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.DateTimeUtils;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J13: the chat list (MessageFragment): rows, open, pin/unpin, delete, search. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {

	/** The peer's client sends a text as the app's own client does (person or group topic). */
	static void send(ChatTest.Peer p, String to, boolean group, String text) throws Exception {
		long tsc = DateTimeUtils.getCurrentTimeU();
		int type = group ? 101 : 100;
		IM im = new IM(p.uid, to, tsc / 1000, false, 0, false, type, IM.createMessageId(tsc, 0),
				IM.createSessionId(type, p.uid, to), 0, tsc);
		List<IMContent> c = new ArrayList<>();
		c.add(new IMContent(0, text));
		im.setContent(c);
		MqttMessage m = new MqttMessage(new MessageEncode(im).encodeIM());
		m.setQos(1);
		p.c.publish("/e/100/im/" + (group ? "g/" : "u/") + to, m);
	}

	static List<LatestContactObject> rows() {
		return DatabaseControler.getInstance().getAllLatestChat("", MyApp.userInfo.getUid());
	}

	private static ListView list() {
		return (ListView) Host.top().findViewById(R.id.latest_contact_list_view);
	}

	private static int row(String name) {
		ListView l = list();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (name.equals(((LatestContactObject) l.getAdapter().getItem(i)).getName()))
				return i;
		return -1;
	}

	private static boolean pinned(String name) {
		for (LatestContactObject o : rows())
			if (name.equals(o.getName()))
				return o.getIstop() != 0;
		return false;
	}

	/** Long press on a row, then the menu's item (0 pin/unpin, 1 delete). */
	private static void menu(String name, int item) {
		ListView l = list();
		int i = row(name);
		l.getOnItemLongClickListener().onItemLongClick(l, l.getChildAt(i), i, i);
		ListView m = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		m.performItemClick(m.getChildAt(item), item, item);
		Host.pump();
	}

	@Test
	public void chatListShowsEveryKindOfRowAndHandlesThem() throws Exception {
		ScreenMain main = MainScreenTest.login("alice", "alice123");
		Host.click(main.getTabView(1));
		ChatTest.Peer bob = new ChatTest.Peer("bob", "bob123");
		String carol = ChatTest.rest("auth.gettoken", "username=carol&password=carol123").getJSONObject("result").getString("auth_token");
		send(bob, "1001@100", false, "hi alice");
		send(bob, "2001", true, "hello team");
		ChatTest.rest("pa.send", "pa_uid=9001@100&content=Quarterly results&auth_token=" + carol);
		String gid = ChatTest.rest("group.create", "name=Lunch&description=&type=1&auth_token=" + carol).getJSONObject("result").getString("guid");
		ChatTest.rest("group.invite", "gid=" + gid + "&members=1001@100&need_confirm=1&auth_token=" + carol);
		ChatTest.rest("lapp.send", "id=1&uid=1001@100&title=Bridge news&url=/lapp/bridge/index.html&auth_token=" + carol);
		assertTrue(Host.waitFor(() -> rows().size() == 5 && list().getAdapter().getCount() == 5, 30000));
		// a row per chat: person, group, public account (named once the user has opened the list of
		// followed accounts), group notices, light-app notices
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			LatestContactObject o = (LatestContactObject) list().getAdapter().getItem(i);
			shown.append(o.getType()).append(':').append(o.getType() == 2 ? o.getCid() : o.getName()).append(':').append(o.getNewestText()).append(' ');
		}
		for (String s : new String[] { "0:Bob Li:hi alice", "1:Project team:hello team", "2:9001@100:Quarterly results",
				"3:" + Host.app().getString(R.string.group_notify), "1001:Bridge test:Bridge news" })
			assertTrue(s + " in " + shown, shown.toString().contains(s));

		// open a chat
		list().performItemClick(null, row("Bob Li"), 0);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("hi alice"), 5000));
		Host.top().finish();
		assertTrue(Host.waitForScreen(ScreenMain.class, 5000));

		// pin the light-app row to the top, then unpin it
		int at = row("Bridge test");
		menu("Bridge test", 0);
		assertTrue(Host.waitFor(() -> row("Bridge test") == 0 && pinned("Bridge test"), 5000));
		menu("Bridge test", 0);
		assertTrue(Host.waitFor(() -> row("Bridge test") == at && !pinned("Bridge test"), 5000));

		// delete a row
		menu("Bob Li", 1);
		assertTrue(Host.waitFor(() -> row("Bob Li") < 0 && rows().size() == 4, 5000));

		// search finds contacts and groups by name
		Host.click(R.id.ibtn_search);
		assertTrue(Host.waitForScreen(SearchActivity.class, 5000));
		Host.type(R.id.search_edit, "Bob");
		ListView found = (ListView) Host.top().findViewById(R.id.list_view_search_result);
		assertTrue(Host.waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0, 5000));
		found.performItemClick(null, 0, 0);
		assertTrue(Host.waitForScreen(ScreenContactDetail.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Bob Li"), 5000));
	}
}
