package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.Organization;
import com.galrazo.library.mqtt.MessageDecode;
import com.galrazo.library.mqtt.MessageEncode;
import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenContactsMessageRecord;
import com.gartevo.dj.app.ScreenDiscussionGroupDetail;
import com.gartevo.dj.app.ScreenGroupDetail2;
import com.gartevo.dj.app.ScreenGroupEdit;
import com.gartevo.dj.app.ScreenGroupEnterpriseMemberPicker;
import com.gartevo.dj.app.ScreenGroupMain;
import com.gartevo.dj.app.ScreenGroupMemberPicker;
import com.gartevo.dj.app.ScreenGroupMembers;
import com.gartevo.dj.app.ScreenGroupNotify;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenWebBrowser;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.DateTimeUtils;
import com.gartevo.dj.utils.view.GeneralGroupListView;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/** J36-J41: groups, run by alice (owner of group 2001 "Project team", type 1, with bob and carol). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GroupsTest {

	static final String GROUP = "2001", ALICE = "1001@100";
	static String GROUP_NAME = "Project team";

	@Test
	public void j36InviteMembers() throws Exception {
		Peer dave = peer("dave");
		openDetail(GROUP_NAME);
		// after the three members, the owner's slot "+"
		assertTrue(Host.waitFor(() -> Host.top().findViewById(R.id.item_4).hasOnClickListeners(), 10000));
		Host.click(R.id.item_4);
		assertTrue(Host.waitForScreen(ScreenGroupMemberPicker.class, 5000));
		Host.click(R.id.e_contacts);
		assertTrue(Host.waitForScreen(ScreenGroupEnterpriseMemberPicker.class, 5000));
		ExpandableListView l = ((GeneralGroupListView) Host.top().findViewById(R.id.contact_grouplist)).getGroupList();
		tap(l, "Sales");
		tap(l, "Dave Zhao");
		Host.click(R.id.ok_button);
		// the pickers close on success
		assertTrue(Host.waitFor(() -> Host.top() instanceof ScreenGroupDetail2, 10000));
		assertEquals("\u5411\u65b0\u7fa4\u7ec4\u6210\u5458\u53d1\u9001\u9080\u8bf7\u6210\u529f", toast());
		MessageDecode n = dave.notice(41);
		JSONObject invite = new JSONObject(n.getNotifyMessage().getContent());
		assertEquals(GROUP, invite.getString("gd"));
		assertEquals(ALICE, invite.getString("ud"));
	}

	@Test
	public void j37GroupDetail() throws Exception {
		Peer bob = peer("bob");
		Activity detail = openDetail(GROUP_NAME);
		assertTrue(detail instanceof ScreenGroupDetail2);
		assertTrue(Host.waitFor(() -> Host.screen().contains("Carol Wang"), 10000));
		String s = Host.screen();
		assertTrue(s, s.contains("Alice Chen") && s.contains("Bob Li") && s.contains("Everyone on the project"));

		// pin needs a conversation; do-not-disturb is kept per group
		Host.click(R.id.sb_set_priority);
		assertEquals(Host.app().getString(R.string.Top_failure_no_chat_information), toast());
		assertFalse(((Checkable) detail.findViewById(R.id.sb_set_priority)).isChecked());
		Host.click(R.id.sb_set_undisturb);
		assertTrue(ConfigControler.getInstance().getUnDisturb(GROUP));
		Host.click(R.id.back);
		bob.send(GROUP, "minutes are out");
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().selectIsLatestChatExistByCid(GROUP, ALICE), 15000));
		Host.click(R.id.add);
		assertTrue(Host.waitForScreen(ScreenGroupDetail2.class, 5000));
		Host.click(R.id.sb_set_priority);
		assertEquals(1, DatabaseControler.getInstance().selectLatestChatByCid(GROUP, ALICE).getIstop());

		// the last 7 days come from the server again
		DatabaseControler.getInstance().deleteAllIMByReceiverId(GROUP);
		Host.click(R.id.download_group_message);
		assertTrue(Host.waitFor(() -> Host.app().getString(R.string.download_seven_days_chat_success).equals(toast()), 15000));
		// records
		Host.click(R.id.search_group_massage);
		assertTrue(Host.waitForScreen(ScreenContactsMessageRecord.class, 5000));
		assertTrue(Host.screen(), Host.waitFor(() -> Host.screen().contains("minutes are out"), 5000));
		Host.click(R.id.back);

		// group space: the server's page for this group
		Host.click(R.id.group_files);
		assertTrue(Host.waitForScreen(ScreenWebBrowser.class, 5000));
		String url = shadowOf((WebView) Host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.contains("/sp/admin.php?op=space&uid=" + ALICE) && url.endsWith("&group=" + GROUP));
		HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Group space"));
		}
	}

	@Test
	public void j38RenameDescribeAndPicture() throws Exception {
		Peer bob = peer("bob");
		Activity detail = openDetail(GROUP_NAME);
		// the owner's name row
		Host.click(R.id.rl_group_name);
		assertTrue(Host.waitForScreen(ScreenGroupEdit.class, 5000));
		Host.type(R.id.group_name, "Project X");
		Host.click(R.id.finish_button);
		assertTrue(Host.waitForScreen(ScreenGroupDetail2.class, 10000));
		assertEquals(str(R.string.Group_name_modification) + str(R.string.success), toast());
		// the server's notice of the change refreshes the open detail
		assertTrue(Host.waitFor(() -> Host.screen().contains("| Project X |"), 15000));
		assertEquals("Project X", info(bob).getString("name"));
		GROUP_NAME = "Project X";

		Host.click(R.id.rl_group_des);
		assertTrue(Host.waitForScreen(ScreenGroupEdit.class, 5000));
		Host.type(R.id.group_des, "Release on Friday");
		Host.click(R.id.finish_button);
		assertTrue(Host.waitForScreen(ScreenGroupDetail2.class, 10000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Release on Friday"), 15000));
		assertEquals("Release on Friday", info(bob).getString("description"));

		// the picture: from the album, cropped, uploaded
		Host.click(R.id.rl_group_icon);
		shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.album).performClick();
		Host.pump();
		Intent pick = Host.external.get(Host.external.size() - 1);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Host.pump();
		Intent crop = Host.external.get(Host.external.size() - 1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertTrue(Host.waitFor(() -> str(R.string.Avatar_replacement_success).equals(toast()), 15000));
		String url = info(bob).getString("avatar_url");
		assertTrue(url, url.contains("/avatar/group/" + GROUP));
		assertTrue(Host.waitFor(() -> url.equals(String.valueOf(stored(GROUP).getIconPath())), 15000));
		assertEquals(200, ((HttpsURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void j39MembersSearchRemoveTransfer() throws Exception {
		Peer carol = peer("carol");
		openDetail(GROUP_NAME);
		Host.click(R.id.group_member_l);
		assertTrue(Host.waitForScreen(ScreenGroupMembers.class, 5000));
		assertTrue(Host.waitFor(() -> row(members(), "Carol Wang") > 0, 10000));
		// the owner comes first
		assertEquals(0, row(members(), "Alice Chen"));
		Host.type(R.id.search_edit, "Bob");
		Host.pump();
		assertEquals(1, members().getCount());
		assertEquals(0, row(members(), "Bob Li"));
		Host.type(R.id.search_edit, "");
		Host.pump();

		// the owner removes carol
		Host.click(R.id.delete_member);
		members().performItemClick(null, row(members(), "Carol Wang"), 0);
		confirm();
		assertTrue(Host.waitFor(() -> toast() != null && toast().startsWith(str(R.string.Members_please_out)), 10000));
		assertEquals(str(R.string.Members_please_out) + str(R.string.group) + str(R.string.success), toast());
		assertEquals(-1, row(members(), "Carol Wang"));
		assertTrue(carol.notice(42) != null);
		assertFalse(info(carol).toString().contains("\"" + carol.uid));
		Host.click(R.id.back);

		// the owner hands the group to bob, and is an ordinary member then
		Host.click(R.id.ll_transfer_group);
		assertTrue(Host.waitForScreen(ScreenGroupMembers.class, 5000));
		assertTrue(Host.waitFor(() -> row(members(), "Bob Li") > 0, 10000));
		members().performItemClick(null, row(members(), "Bob Li"), 0);
		Host.click(R.id.delete);
		assertTrue(Host.waitFor(() -> str(R.string.group_transfer_success).equals(toast()), 10000));
		assertTrue(Host.top() instanceof ScreenGroupDetail2);
		assertEquals("bob", info(carol).getString("owner_name"));
		assertTrue(Host.waitFor(() -> "bob".equals(stored(GROUP).getOwnerName()), 10000));
	}

	@Test
	public void j40LeaveAndDissolve() throws Exception {
		Peer bob = peer("bob"), alice = peer("alice");
		login();
		// bob's discussion takes alice at once; the server's "joined" notice brings it to her list
		String chat = bob.call("group.create", "name=Coffee&description=Coffee+break&type=3").getJSONObject("result").getString("guid");
		bob.call("group.invite", "gid=" + chat + "&members=" + ALICE + "&need_confirm=1");
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getGroup(chat, ALICE) != null, 20000));
		Activity detail = openDetail("Coffee", 1);
		assertTrue(detail instanceof ScreenDiscussionGroupDetail);
		assertTrue(Host.screen().contains("Bob Li"));
		Host.click(R.id.button);
		confirm();
		assertTrue(Host.waitFor(() -> str(R.string.Quit_discussion_group_success).equals(toast()), 10000));
		// the group is gone from the server, the device and the screen
		assertFalse(info(bob, chat).toString().contains(ALICE));
		assertTrue(Host.waitFor(() -> detail.isFinishing() || detail.isDestroyed(), 5000));
		assertEquals(null, DatabaseControler.getInstance().getGroup(chat, ALICE));

		// alice's own group: the owner dissolves it
		String trip = alice.call("group.create", "name=Trip&description=Spring+trip&type=2").getJSONObject("result").getString("guid");
		alice.call("group.invite", "gid=" + trip + "&members=" + bob.uid + "&need_confirm=1");
		bob.call("group.join", "gid=" + trip + "&inviter=" + ALICE);
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getGroup(trip, ALICE) != null, 20000));
		home();
		Activity tripDetail = openDetail("Trip");
		assertTrue(Host.screen().contains(str(R.string.remove_group)));
		Host.click(R.id.button);
		confirm();
		assertTrue(Host.waitFor(() -> str(R.string.Group_dissolution_success).equals(toast()), 10000));
		assertTrue(bob.notice(53) != null);
		assertTrue(Host.waitFor(() -> tripDetail.isFinishing() || tripDetail.isDestroyed(), 5000));
		assertEquals(null, DatabaseControler.getInstance().getGroup(trip, ALICE));
		assertEquals(20004, bob.call("group.get.info", "gid=" + trip).optInt("error_code"));
	}

	@Test
	public void j41GroupNotices() throws Exception {
		Peer bob = peer("bob");
		ScreenMain main = login();
		String lunch = bob.call("group.create", "name=Lunch&description=Noon&type=2").getJSONObject("result").getString("guid");
		String dinner = bob.call("group.create", "name=Dinner&description=Evening&type=2").getJSONObject("result").getString("guid");
		bob.call("group.invite", "gid=" + lunch + "&members=" + ALICE + "&need_confirm=1");
		bob.call("group.invite", "gid=" + dinner + "&members=" + ALICE + "&need_confirm=1");
		// the invitations arrive as group notices, reached from the messages tab
		Host.click(main.getTabView(1));
		String notices = str(R.string.group_notify);
		assertTrue(Host.waitFor(() -> list(main.getWindow().getDecorView(), notices) != null, 20000));
		ListView l = list(main.getWindow().getDecorView(), notices);
		l.performItemClick(null, row(l, notices), 0);
		assertTrue(Host.waitForScreen(ScreenGroupNotify.class, 5000));
		assertTrue(Host.waitFor(() -> list(Host.top().getWindow().getDecorView(), "Lunch") != null, 5000));
		ListView n = (ListView) Host.top().findViewById(R.id.group_notify_list);
		// agree: alice is a member, and the server's "joined" notice brings the group to her list
		Host.click(rowView(n, "Lunch").findViewById(R.id.agree));
		assertTrue(Host.waitFor(() -> "加入成功".equals(toast()), 10000));
		assertTrue(info(bob, lunch).toString().contains(ALICE));
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getGroup(lunch, ALICE) != null, 15000));
		String joined = String.format(str(R.string.has_agreed_to_join), str(R.string.mgroup));
		assertTrue(Host.waitFor(() -> row(n, joined) >= 0, 10000));
		// refuse: the row says so, the owner hears of it
		Host.click(rowView(n, "Dinner").findViewById(R.id.cancel));
		assertTrue(Host.waitFor(() -> row(n, "已拒绝加入该群组") >= 0, 10000));
		assertTrue(bob.notice(58) != null);
		assertFalse(info(bob, dinner).toString().contains(ALICE));

		// the server's notices update the open detail of a group alice is a member of
		home();
		Activity detail = openDetail("Lunch");
		// a member, not the owner: no renaming, the description only to read, "leave"
		assertFalse(detail.findViewById(R.id.rl_group_name).hasOnClickListeners());
		assertTrue(Host.screen().contains(str(R.string.leave_group)));
		Host.click(R.id.rl_group_des);
		assertTrue(Host.waitForScreen(ScreenGroupEdit.class, 5000));
		assertFalse(Host.top().findViewById(R.id.finish_button).isShown());
		Host.click(R.id.back);
		assertTrue(Host.waitFor(() -> Host.top() == detail, 5000));
		bob.call("group.modify", "gid=" + lunch + "&name=Long+lunch&description=Noon");
		assertTrue(Host.waitFor(() -> Host.screen().contains("| Long lunch |"), 15000));
		Host.waitFor(() -> false, 3000); // the detail's own reload of the changed group lands first
		bob.call("group.remove.member", "gid=" + lunch + "&member_uid=" + ALICE);
		assertTrue(Host.waitFor(() -> detail.isFinishing() || detail.isDestroyed(), 15000));
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getGroup(lunch, ALICE) == null, 10000));
	}

	/** The shown row of the list that shows text. */
	static View rowView(ListView l, String text) {
		for (int k = 0; k < l.getChildCount(); k++) {
			StringBuilder sb = new StringBuilder();
			texts(l.getChildAt(k), sb);
			if (sb.toString().contains(text))
				return l.getChildAt(k);
		}
		throw new AssertionError(text + " not shown");
	}

	static ListView members() {
		return (ListView) Host.top().findViewById(R.id.group_members_list);
	}

	/** The group as the device keeps it (an empty one while the app replaces it). */
	static Group stored(String gid) {
		Group g = DatabaseControler.getInstance().getGroup(gid, ALICE);
		return g == null ? new Group(gid, null, null) : g;
	}

	static JSONObject info(Peer p) throws Exception {
		return info(p, GROUP);
	}

	static JSONObject info(Peer p, String gid) throws Exception {
		return p.call("group.get.info", "gid=" + gid).getJSONObject("result");
	}

	static String str(int id) {
		return Host.app().getString(id);
	}

	/** Taps the row of the tree showing the organisation or contact of that name. */
	static void tap(ExpandableListView l, String name) {
		android.widget.ExpandableListAdapter a = l.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++) {
			if (name.equals(nameOf(a.getGroup(g)))) {
				l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
				Host.pump();
				return;
			}
			if (l.isGroupExpanded(g))
				for (int c = 0; c < a.getChildrenCount(g); c++)
					if (name.equals(nameOf(a.getChild(g, c)))) {
						l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
						Host.pump();
						return;
					}
		}
		throw new AssertionError(name + " not in the tree");
	}

	static String nameOf(Object o) {
		return o instanceof Organization ? ((Organization) o).getName() : o instanceof Contacts ? ((Contacts) o).getName() : null;
	}

	// ---- the user's ways to the group screens ----

	/** Alice logs in once per process; the contacts tab loads the organisation and logs in to MQTT. */
	static ScreenMain login() {
		if (Host.top() instanceof ScreenMain)
			return (ScreenMain) Host.top();
		ScreenMain main = (ScreenMain) Host.startAndLogin("alice", "alice123");
		Host.click(main.getTabView(2));
		assertTrue(Host.waitFor(() -> MyApp.root_org != null && LoginControler.checkIsMqttLogin(), 30000));
		return main;
	}

	static Activity openDetail(String name) {
		return openDetail(name, 0);
	}

	/** Contacts tab, "Groups", the page (groups, discussions), the group's row, its chat, the chat's detail button. */
	static Activity openDetail(String name, int page) {
		login();
		Host.click(R.id.g_contacts);
		assertTrue(Host.waitForScreen(ScreenGroupMain.class, 5000));
		Host.click(page == 0 ? R.id.my_group_text : R.id.discussion_group_text);
		assertTrue(Host.waitFor(() -> list(Host.top().getWindow().getDecorView(), name) != null, 20000));
		ListView l = list(Host.top().getWindow().getDecorView(), name);
		l.performItemClick(null, row(l, name), 0);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		// the chat stores the group again (delete, then save) when its members are missing: let it end
		String gid = ((Group) Host.top().getIntent().getParcelableExtra("group")).getId();
		DatabaseControler db = DatabaseControler.getInstance();
		assertTrue(Host.waitFor(() -> db.getGroup(gid, ALICE) != null && db.getGroupMembers(null, gid, ALICE) != null
				&& db.getGroupMembers(null, gid, ALICE).size() == db.getGroup(gid, ALICE).getMemberCount(), 20000));
		Host.click(R.id.add);
		// the members shown: the stored group is complete
		assertTrue(Host.waitFor(() -> !(Host.top() instanceof ScreenIMChat) && Host.screen().contains("Alice Chen"), 10000));
		return Host.top();
	}

	/** Back to the main screen. */
	static void home() {
		while (!(Host.top() instanceof ScreenMain)) {
			Host.top().finish();
			Host.pump();
		}
	}

	/** The user leaves the app's screens. */
	@After
	public void leave() {
		Host.leave();
	}

	/** The first shown list under v with a row showing text. */
	static ListView list(View v, String text) {
		if (v instanceof ListView && v.isShown() && row((ListView) v, text) >= 0)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				ListView l = list(((ViewGroup) v).getChildAt(k), text);
				if (l != null)
					return l;
			}
		return null;
	}

	/** The position of the row showing text, or -1. */
	static int row(ListView l, String text) {
		if (l != null)
			for (int i = 0; i < l.getCount(); i++) {
				View v = l.getAdapter().getView(i, null, l);
				StringBuilder sb = new StringBuilder();
				texts(v, sb);
				if (sb.toString().contains(text))
					return i;
			}
		return -1;
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append('|').append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				texts(((ViewGroup) v).getChildAt(k), sb);
	}

	/** The positive button of the dialog shown last. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d instanceof AlertDialog)
			((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		else
			d.findViewById(R.id.confirm).performClick();
		Host.pump();
	}

	/** The text of the latest toast, the app's own toast views included. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t != null && t.getView() != null && t.getView().findViewById(R.id.tv_text) != null)
			return ((TextView) t.getView().findViewById(R.id.tv_text)).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	// ---- the other users ----

	static JSONObject rest(String method, String form) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + Host.SERVER + ":" + Host.PORT
				+ "/elgg/services/api/rest/json/?method=" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static final java.util.Map<String, Peer> peers = new java.util.HashMap<>();

	/** The user's peer (password = login + "123"), one per process. */
	static Peer peer(String login) throws Exception {
		if (!peers.containsKey(login))
			peers.put(login, new Peer(login, login + "123"));
		return peers.get(login);
	}

	/** Another user: REST calls with a token of their own, and an MQTT client that gets their notices. */
	static final class Peer implements MqttCallback {
		final String uid, token;
		final MqttClient c;
		final LinkedBlockingQueue<MessageDecode> got = new LinkedBlockingQueue<>();

		Peer(String login, String password) throws Exception {
			Host.startServer();
			JSONObject r = rest("auth.gettoken", "username=" + login + "&password=" + password).getJSONObject("result");
			uid = r.getString("uid");
			token = r.getString("auth_token");
			c = new MqttClient("ssl://" + Host.SERVER + ":" + System.getProperty("stub.mqtt", "8883"), "PC_" + uid,
					new MemoryPersistence());
			MqttConnectOptions o = new MqttConnectOptions();
			o.setUserName(uid);
			o.setPassword(token.toCharArray());
			c.setCallback(this);
			c.connect(o);
		}

		JSONObject call(String method, String form) throws Exception {
			return rest(method, "auth_token=" + token + "&" + form);
		}

		/** A text to the group, as the app sends it. */
		void send(String gid, String text) throws Exception {
			IM im = new IM();
			im.setSender(uid);
			im.setReceiver(gid);
			im.setMessagetype(101);
			im.setTsc(DateTimeUtils.getCurrentTimeU());
			im.setSeid(IM.createSessionId(101, uid, gid));
			List<IMContent> l = new ArrayList<>();
			l.add(new IMContent(0, text));
			im.setContent(l);
			c.publish("/e/100/im/g/" + gid, new MqttMessage(new MessageEncode(im).encodeIM()));
		}

		/** The next notice of the type for this user, running the app meanwhile; null if none comes. */
		MessageDecode notice(int type) throws InterruptedException {
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				MessageDecode d = got.poll(30, TimeUnit.MILLISECONDS);
				if (d != null && d.getNotifyMessage() != null && d.getNotifyMessage().getType() == type)
					return d;
				Host.pump();
			}
			return null;
		}

		public void messageArrived(String topic, MqttMessage m) {
			MessageDecode d = new MessageDecode(topic, m.getPayload());
			d.decodeTopicStart();
			d.decodePayloadStart();
			got.add(d);
		}

		public void connectionLost(Throwable t) {
		}

		public void deliveryComplete(IMqttDeliveryToken t) {
		}
	}
}
