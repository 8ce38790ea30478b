package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrazo.library.LibApplication;
import com.galrazo.library.model.ChatLocationInfo;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.mqtt.MessageDecode;
import com.galrazo.library.mqtt.MessageEncode;
import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.ContactsFragment;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.MessageFragment;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.DateTimeUtils;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * J14-J16, J21: text messages one to one and in a group, receiving, resend and the long-press
 * menu. The tests run in one app process, in name order; each can also run alone.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

	static final String ALICE = "1001@100", BOB = "1002@100", CAROL = "1003@100", GROUP = "2001";

	/** Another user: a plain MQTT client speaking the app's own frames. */
	static final class Peer implements MqttCallback {
		final String uid;
		final MqttClient c;
		final LinkedBlockingQueue<MessageDecode> got = new LinkedBlockingQueue<>();

		Peer(String login, String password) throws Exception {
			JSONObject r = rest("auth.gettoken", "username=" + login + "&password=" + password).getJSONObject("result");
			uid = r.getString("uid");
			c = new MqttClient("ssl://" + Host.SERVER + ":" + System.getProperty("stub.mqtt", "8883"), "PC_" + uid,
					new MemoryPersistence());
			MqttConnectOptions o = new MqttConnectOptions();
			o.setUserName(uid);
			o.setPassword(r.getString("auth_token").toCharArray());
			o.setCleanSession(false);
			c.setCallback(this);
			c.connect(o);
		}

		MessageDecode last;

		/** Sends one content to a user (type 100) or a group (101) as the app does. */
		IM send(String to, int type, IMContent content) throws Exception {
			return send(to, type, content, DateTimeUtils.getCurrentTimeU(), 0);
		}

		/** ... with this client time, as a reply to the message of client time ppid (0: none). */
		IM send(String to, int type, IMContent content, long tsc, long ppid) throws Exception {
			IM im = new IM();
			im.setPpid(ppid);
			im.setSender(uid);
			im.setReceiver(to);
			im.setMessagetype(type);
			im.setTsc(tsc);
			im.setSeid(IM.createSessionId(type, uid, to));
			List<IMContent> l = new ArrayList<>();
			l.add(content);
			im.setContent(l);
			c.publish("/e/100/im/" + (type == 101 ? "g/" : "u/") + to, new MqttMessage(new MessageEncode(im).encodeIM()));
			return im;
		}

		public void messageArrived(String topic, MqttMessage m) {
			MessageDecode d = new MessageDecode(topic, m.getPayload());
			d.decodeTopicStart();
			d.decodePayloadStart();
			if (d.getIm() != null)
				got.add(d);
		}

		/** The next IM from the app's user that reaches this user, running the app meanwhile. */
		IM next() throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				MessageDecode d = got.poll(30, TimeUnit.MILLISECONDS);
				if (d != null && ALICE.equals(d.getIm().getSender()))
					return (last = d).getIm();
				Host.pump();
			}
			return null;
		}

		public void connectionLost(Throwable t) {
		}

		public void deliveryComplete(IMqttDeliveryToken t) {
		}
	}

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

	/**
	 * Alice logs in; the contacts tab loads the organisation, then the app logs in to MQTT. When
	 * an earlier test left the app running and logged in, she comes back to its main screen
	 * (Host.startAndLogin).
	 */
	static ScreenMain login() {
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the SD card is in
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ScreenMain main = (ScreenMain) Host.startAndLogin("alice", "alice123");
		Host.click(main.getTabView(fragment(main, ContactsFragment.class).getTabIndex()));
		assertTrue(Host.waitFor(() -> MyApp.root_org != null && LoginControler.checkIsMqttLogin(), 30000));
		return main;
	}

	/** The user leaves the app's screens; the process (and its login) stays for the next test. */
	@After
	public void leave() {
		Host.leave();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T fragment(ScreenMain main, Class<T> c) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		for (Fragment f : ((MyFragmentPagerAdapter) pager.getAdapter()).getFragmentsList())
			if (c.isInstance(f))
				return (T) f;
		return null;
	}

	/** The contact's detail screen, as the contacts list opens it, then its "send message". */
	static ScreenIMChat openChat(String uid) {
		Intent i = new Intent(Host.app(), ScreenContactDetail.class);
		i.putExtra(FragmentContactDetail.CONTACT, DatabaseControler.getInstance().getContactsInfo(uid, ALICE));
		Host.launch(ScreenContactDetail.class, i);
		Host.click(R.id.btn_send_message);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		return (ScreenIMChat) Host.top();
	}

	/** The group chat as the group list opens it. */
	static ScreenIMChat openGroup() {
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getGroup(GROUP, ALICE) != null, 20000));
		Intent i = new Intent(Host.app(), ScreenIMChat.class);
		i.putExtra("imType", 1);
		i.putExtra("group", DatabaseControler.getInstance().getGroup(GROUP, ALICE));
		ScreenIMChat chat = Host.launch(ScreenIMChat.class, i);
		// the chat fetches the members and stores the group again (delete, then save): let it end
		DatabaseControler db = DatabaseControler.getInstance();
		assertTrue(Host.waitFor(() -> db.getGroupMembers(null, GROUP, ALICE) != null
				&& db.getGroupMembers(null, GROUP, ALICE).size() == 3 && db.getGroup(GROUP, ALICE) != null, 20000));
		return chat;
	}

	static void send(String text) {
		Host.type(R.id.et_content, text);
		Host.click(R.id.btn_add);
	}

	static ListView chatList() {
		return (ListView) Host.top().findViewById(R.id.listview);
	}

	/** The row the chat's adapter makes for a position (negative: from the end). */
	static View row(int pos) {
		ListView lv = chatList();
		ListAdapter a = lv.getAdapter();
		int p = pos < 0 ? a.getCount() + pos : pos;
		return a.getView(p, null, lv);
	}

	static List<com.galrazo.library.model.ChatEntity> chats(int imType, String with) {
		return DatabaseControler.getInstance().getChatEntitys(imType, with, ALICE, 0, 50);
	}

	/** Picks an entry of the list dialog the app shows last. */
	@SuppressWarnings("unchecked")
	static void menu(String entry) {
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lv = (ListView) d.findViewById(R.id.menulist);
		List<String> items = new ArrayList<>();
		for (int k = 0; k < lv.getAdapter().getCount(); k++)
			items.add(((Map<String, String>) lv.getAdapter().getItem(k)).get("id"));
		assertTrue(entry + " in " + items, items.contains(entry));
		lv.performItemClick(null, items.indexOf(entry), 0);
		Host.pump();
	}

	static String text(IM im) {
		return im.getContent().get(0).getText();
	}

	static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
		Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(Host.waitFor(() -> LoginControler.checkIsMqttLogin() == up && MyApp.mClient != null
				&& MyApp.mClient.checkIsConnect() == up, 20000));
	}

	@Test
	public void j14SendTextWithEmoji() throws Exception {
		login();
		Peer bob = new Peer("bob", "bob123");
		ScreenIMChat chat = openChat(BOB);
		// an emoji from the app's grid: "[name]" shown as its picture
		Host.click(R.id.btn_emotion);
		ViewPager faces = (ViewPager) chat.findViewById(R.id.vp_contains);
		GridView grid = null;
		for (int k = 0; k < faces.getChildCount(); k++)
			if (faces.getChildAt(k) instanceof GridView && grid == null)
				grid = (GridView) faces.getChildAt(k);
		EditText box = (EditText) chat.findViewById(R.id.et_content);
		// the grid's last key deletes: after a "]" with no "[" before it, one character goes
		box.setText("a]");
		box.setSelection(2);
		grid.performItemClick(null, grid.getCount() - 1, 0);
		assertEquals("a", box.getText().toString());
		box.setText("");
		grid.performItemClick(null, 0, 0);
		String face = box.getText().toString();
		assertTrue(face, face.matches("\\[.+\\]"));
		assertEquals(1, box.getText().getSpans(0, face.length(), ImageSpan.class).length);
		box.append(" hello 😀");
		Host.click(R.id.btn_add);

		IM got = bob.next();
		assertNotNull(got);
		assertEquals(face + " hello 😀", text(got));
		assertEquals(ALICE, got.getSender());
		// shown as sent: send state 0, no warning mark, the picture in the bubble
		assertTrue(Host.waitFor(() -> last(0).getText().equals(face + " hello 😀") && last(0).getSendtype() == IM.SendSuccess, 10000));
		View r = row(-1);
		assertEquals(View.GONE, r.findViewById(R.id.warning_img).getVisibility());
		CharSequence shown = ((android.widget.TextView) r.findViewById(R.id.tv_content)).getText();
		assertEquals(face + " hello 😀", shown.toString());
		assertTrue(((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length > 0);
		bob.c.disconnect();
	}

	@Test
	public void j15ReceiveMessage() throws Exception {
		ScreenMain main = login();
		Host.click(main.getTabView(fragment(main, MessageFragment.class).getTabIndex()));
		Peer bob = new Peer("bob", "bob123");
		bob.send(ALICE, 100, new IMContent(0, "hi alice"));
		// stored unread; a row in the chat list with its badge; a notification
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getIMNotRead(BOB, ALICE, ALICE) == 1, 20000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("| Bob Li | ") && Host.screen().contains("| hi alice | 1 |"), 5000));
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Host.waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(
				n -> "Bob Li发来1条消息".equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))), 5000));
		// opened from its row: shown, and read
		ListView rows = (ListView) fragment(main, MessageFragment.class).getView().findViewById(R.id.latest_contact_list_view);
		rows.performItemClick(null, 0, 0);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		assertTrue(Host.screen().contains("| hi alice"));
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getIMNotRead(BOB, ALICE, ALICE) == 0, 5000));
		Host.top().finish();
		Host.pump();

		// QoS 1 messages are kept while the app is offline and delivered at the next connect
		network(false);
		bob.send(ALICE, 100, new IMContent(0, "while you were away"));
		Thread.sleep(500);
		assertEquals(0, DatabaseControler.getInstance().getIMNotRead(BOB, ALICE, ALICE));
		network(true);
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getIMNotRead(BOB, ALICE, ALICE) == 1, 20000));
		assertEquals("while you were away", chats(0, BOB).get(chats(0, BOB).size() - 1).getText());
		bob.c.disconnect();
	}

	@Test
	public void j16GroupChat() throws Exception {
		login();
		Peer bob = new Peer("bob", "bob123"), carol = new Peer("carol", "carol123");
		ScreenIMChat chat = openGroup();
		// "@" picks a member from ScreenGroupMembers
		Host.type(R.id.et_content, "@");
		assertTrue(Host.waitForScreen(com.gartevo.dj.app.ScreenGroupMembers.class, 5000));
		ListView members = (ListView) Host.top().findViewById(R.id.group_members_list);
		assertTrue(Host.waitFor(() -> members.getAdapter().getCount() == 3, 10000));
		int at = -1;
		for (int k = 0; k < members.getAdapter().getCount(); k++)
			if (CAROL.equals(((com.galrazo.library.model.GroupMember) members.getAdapter().getItem(k)).getUid()))
				at = k;
		members.performItemClick(null, at, 0);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		EditText box = (EditText) chat.findViewById(R.id.et_content);
		assertEquals("@Carol Wang ", box.getText().toString());
		// a label from ScreenAddLabel
		Host.click(chat.findViewById(R.id.label).findViewById(R.id.button));
		assertTrue(Host.waitForScreen(com.gartevo.dj.app.ScreenAddLabel.class, 5000));
		Host.type(R.id.input_button, "plan");
		Host.click(R.id.add_label);
		Host.click(R.id.back);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		assertEquals("#plan#", box.getHint().toString());
		box.append("see the plan");
		Host.click(R.id.btn_add);
		for (Peer p : new Peer[] { bob, carol }) {
			IM got = p.next();
			assertEquals("@Carol Wang see the plan", text(got));
			assertEquals(GROUP, got.getReceiver());
			assertEquals("plan", got.getTpc());
		}
		// a member's message reaches the group chat, with the sender's name
		carol.send(GROUP, 101, new IMContent(0, "noted"));
		assertTrue(Host.waitFor(() -> Host.screen().contains("| Carol Wang | noted"), 20000));
		bob.c.disconnect();
		carol.c.disconnect();
	}

	@Test
	public void j21ResendReplyCopyDelete() throws Exception {
		login();
		Peer bob = new Peer("bob", "bob123"), carol = new Peer("carol", "carol123");
		openGroup();
		// sent while offline: marked failed; resent from the warning mark's menu
		network(false);
		send("are you there");
		assertTrue(Host.waitFor(() -> last(1).getSendtype() == IM.SendFailed, 5000));
		View r = row(-1);
		assertEquals(View.VISIBLE, r.findViewById(R.id.warning_img).getVisibility());
		network(true);
		Host.click(r.findViewById(R.id.warning_img));
		menu("重新发送");
		assertEquals("are you there", text(bob.next()));
		assertTrue(Host.waitFor(() -> last(1).getSendtype() == IM.SendSuccess, 5000));

		// a member's message (stamped by the server) offers reply, copy and delete
		IM question = carol.send(GROUP, 101, new IMContent(0, "lunch?"));
		assertTrue(Host.waitFor(() -> "lunch?".equals(shown().getText()), 20000));
		row(-1).findViewById(R.id.tv_content).performLongClick();
		menu("回复");
		assertEquals(View.VISIBLE, Host.top().findViewById(R.id.reply_msg_layout).getVisibility());
		assertEquals("lunch?", ((android.widget.TextView) Host.top().findViewById(R.id.reply_msg_layout).findViewById(R.id.msg_abstract)).getText().toString());
		send("yes");
		IM answer = bob.next();
		assertEquals("yes", text(answer));
		assertEquals(question.getTsc(), answer.getPpid());

		// a message without a client time offers copy and delete only, and they do that
		carol.send(GROUP, 101, new IMContent(0, "from a client without a clock"), 0, 0);
		assertTrue(Host.waitFor(() -> "from a client without a clock".equals(shown().getText()), 20000));
		row(-1).findViewById(R.id.tv_content).performLongClick();
		menu("复制信息");
		ClipboardManager clip = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("from a client without a clock", clip.getText().toString());
		assertEquals("信息复制成功", Host.toast());
		assertEquals(View.GONE, Host.top().findViewById(R.id.reply_msg_layout).getVisibility());
		int before = chats(1, GROUP).size();
		row(-1).findViewById(R.id.tv_content).performLongClick();
		menu("删除信息");
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.pump();
		assertEquals(before - 1, chats(1, GROUP).size());
		assertEquals("yes", last(1).getText());
		bob.c.disconnect();
		carol.c.disconnect();
	}

	/** The frame the app publishes and the one it reads back, in the new format and in the old one. */
	@Test
	public void rules1FrameRoundTrip() throws Exception {
		login(); // the decoder reads the topic against the logged-in user's enterprise
		IM im = new IM();
		im.setSender(BOB);
		im.setReceiver(ALICE);
		im.setMessagetype(100);
		im.setTsc(1797000000123456L);
		im.setSeid(IM.createSessionId(100, BOB, ALICE));
		im.setPpid(1796000000000001L);
		im.setTpc("plan");
		List<IMContent> l = new ArrayList<>();
		l.add(new IMContent(0, "hi 😀 [微笑]"));
		IMContent pic = new IMContent(1, "");
		pic.setLink("https://h/m.jpg");
		pic.setThumUrl("https://h/s.jpg");
		pic.setOriUrl("https://h/o.jpg");
		l.add(pic);
		IMContent voice = new IMContent(2, "");
		voice.setLink("https://h/v.amr");
		voice.setLength(2300);
		l.add(voice);
		IMContent file = new IMContent("a.zip", 5, "/sd/a.zip", 300000);
		file.setLink("https://h/a.zip");
		l.add(file);
		IMContent place = new IMContent(9, "");
		place.setLocInfo(new ChatLocationInfo(123.4, 41.8, "1 Main Street", null, "Central Station"));
		l.add(place);
		IMContent receipt = new IMContent(10, "received “a.zip”");
		receipt.setFileReceiveFromTerminal("Android");
		l.add(receipt);
		im.setContent(l);

		byte[] f = new MessageEncode(im).encodeIM();
		java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(f);
		assertEquals((byte) 0xC0, b.get(0));
		assertEquals(17, b.get(1));
		assertEquals(0, b.getLong(2)); // tss: the server's to set
		assertEquals(1797000000123456L, b.getLong(10));
		assertEquals(0, b.get(18)); // JSON
		assertEquals(f.length - 23, b.getInt(19));

		MessageDecode d = new MessageDecode("/e/100/im/u/" + BOB, f);
		d.decodeTopicStart();
		d.decodePayloadStart();
		IM back = d.getIm();
		assertEquals(100, back.getMessagetype());
		assertEquals(BOB, back.getSender());
		assertEquals(ALICE, back.getReceiver());
		assertEquals("1001-1002@100", back.getSeid());
		assertEquals(im.getTsc(), back.getTsc());
		assertEquals(im.getPpid(), back.getPpid());
		assertEquals("plan", back.getTpc());
		List<?> c = back.getContent();
		assertEquals(6, c.size());
		assertEquals("hi 😀 [微笑]", ((IMContent) c.get(0)).getText());
		IMContent p = (IMContent) c.get(1);
		assertEquals("https://h/m.jpg|https://h/s.jpg|https://h/o.jpg", p.getLink() + "|" + p.getThumUrl() + "|" + p.getOriUrl());
		assertEquals(2300, ((IMContent) c.get(2)).getLength());
		IMContent fb = (IMContent) c.get(3);
		assertEquals("5 a.zip 300000 https://h/a.zip", fb.getContentType() + " " + fb.getContentName() + " " + fb.getContentSize() + " " + fb.getLink());
		ChatLocationInfo at = new ChatLocationInfo(((IMContent) c.get(4)).getText());
		assertEquals(9, ((IMContent) c.get(4)).getContentType());
		assertEquals("Central Station 1 Main Street 41.8 123.4", at.getLocationTitle() + " " + at.getLocationDesc() + " " + at.getLatitude() + " " + at.getLongitude());
		assertEquals("10 received “a.zip” Android", ((IMContent) c.get(5)).getContentType() + " " + ((IMContent) c.get(5)).getText() + " "
				+ ((IMContent) c.get(5)).getFileReceiveFromTerminal());

		// the old format: seconds, type and count, each content, the sender last
		LibApplication.useNewVersion = false;
		try {
			l.remove(5);
			f = new MessageEncode(im).encodeIM();
		} finally {
			LibApplication.useNewVersion = true;
		}
		d = new MessageDecode("/e/100/im/u/" + BOB, f);
		d.decodeTopicStart();
		d.decodePayloadStart();
		back = d.getIm();
		assertEquals(BOB, back.getSender());
		assertEquals(BOB, back.getReceiver()); // the old format names the topic's id
		assertEquals(im.getCreattime() / 1000 * 1000000, back.getTsc());
		c = back.getContent();
		assertEquals(5, c.size());
		assertEquals("hi 😀 [微笑]", ((IMContent) c.get(0)).getText());
		assertEquals("https://h/o.jpg", ((IMContent) c.get(1)).getOriUrl());
		assertEquals(2300, ((IMContent) c.get(2)).getLength());
		assertEquals("a.zip", ((IMContent) c.get(3)).getContentName());
		assertEquals(9, ((IMContent) c.get(4)).getContentType());
	}

	/**
	 * Client time (tsc) names a message, the server stamps its own (tss) in order: a reply names
	 * the message it answers by its tsc, and the app shows the quoted text with it.
	 */
	@Test
	public void rules2TimestampsAndReplies() throws Exception {
		login();
		Peer bob = new Peer("bob", "bob123");
		openChat(BOB);
		send("first");
		send("second");
		IM a = bob.next();
		long tssA = java.nio.ByteBuffer.wrap(bob.last.payload).getLong(2);
		IM b = bob.next();
		long tssB = java.nio.ByteBuffer.wrap(bob.last.payload).getLong(2);
		assertEquals("first", text(a));
		assertEquals("second", text(b));
		assertTrue(a.getTsc() < b.getTsc());
		assertTrue(0 < tssA && tssA < tssB); // the app sends 0, the server stamps in order
		assertTrue(Host.waitFor(() -> "second".equals(last(0).getText()), 5000));
		assertEquals(a.getTsc(), chats(0, BOB).get(chats(0, BOB).size() - 2).getTsc());
		// Bob answers "first"
		bob.send(ALICE, 100, new IMContent(0, "re: first"), DateTimeUtils.getCurrentTimeU(), a.getTsc());
		assertTrue(Host.waitFor(() -> "re: first".equals(shown().getText()), 20000));
		View quote = row(-1).findViewById(R.id.replay_msg_text);
		assertEquals(View.VISIBLE, quote.getVisibility());
		assertEquals("first", ((android.widget.TextView) quote.findViewById(R.id.msg_abstract)).getText().toString());
		bob.c.disconnect();
	}

	/** The newest message the open chat shows. */
	static com.galrazo.library.model.ChatEntity shown() {
		ListAdapter a = chatList().getAdapter();
		return (com.galrazo.library.model.ChatEntity) a.getItem(a.getCount() - 1);
	}

	/** The newest message of the open chat (imType 0 with Bob, 1 in the group). */
	static com.galrazo.library.model.ChatEntity last(int imType) {
		List<com.galrazo.library.model.ChatEntity> l = chats(imType, imType == 1 ? GROUP : BOB);
		return l.get(l.size() - 1);
	}
}
