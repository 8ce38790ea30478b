package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.PresencePackage;
import com.galrazo.library.mqtt.MessageDecode;
import com.galrazo.library.mqtt.MessageEncode;
import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenContactsMessageRecord;
import com.gartevo.dj.app.ScreenGroupMemberPicker;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenIMChatInfo;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenPublicAccount;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.mqtt.MessageManager;
import com.gartevo.dj.utils.setPresent;
import com.kyleduo.switchbutton.SwitchButton;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/** J22-J27: chat info, chat history, "my computer", presence, read sync, public-account messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoTest {

	static final String H = "/e/100", ALICE = "1001@100", BOB = "1002@100", CAROL = "1003@100", DAVE = "1004@100";

	/** Another client of a user (a PC unless the id starts with MT_), with the app's own frames. */
	static final class Peer implements MqttCallback {
		final String uid, token;
		final MqttClient c;
		final LinkedBlockingQueue<MessageDecode> got = new LinkedBlockingQueue<>();

		Peer(String login, String clientPrefix) throws Exception {
			peers.add(this);
			JSONObject r = rest("auth.gettoken", "username=" + login + "&password=" + login + "123", null).getJSONObject("result");
			uid = r.getString("uid");
			token = r.getString("auth_token");
			c = new MqttClient("ssl://" + Host.SERVER + ":" + System.getProperty("stub.mqtt", "8883"), clientPrefix + uid,
					new MemoryPersistence());
			MqttConnectOptions o = new MqttConnectOptions();
			o.setUserName(uid);
			o.setPassword(token.toCharArray());
			c.setCallback(this);
			c.connect(o);
		}

		void send(String topic, byte[] payload) throws Exception {
			c.publish(H + topic, payload, 1, false);
		}

		/** Sends a text IM: 100 to a person, 101 to a group, 106 from a PC to its own phone. */
		void text(String to, int type, String text) throws Exception {
			IM im = new IM(uid, to, System.currentTimeMillis(), type);
			im.setTsc(System.currentTimeMillis() * 1000);
			im.setSeid(IM.createSessionId(type, uid, to));
			List<IMContent> con = new ArrayList<>();
			con.add(new IMContent(0, text));
			im.setContent(con);
			send((type == 101 ? "/im/g/" : type == 106 ? "/atim/" : "/im/u/") + to, new MessageEncode(im).encodeIM());
		}

		IM nextIM() throws InterruptedException {
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				MessageDecode d = got.poll(50, TimeUnit.MILLISECONDS);
				Host.pump();
				if (d != null && d.getIm() != null)
					return d.getIm();
			}
			return null;
		}

		public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage m) {
			// a PC client reads its IMs from /pcim/, which the phone's decoder (/atim/) does not name
			MessageDecode d = new MessageDecode(topic.replace("/pcim/", "/atim/"), m.getPayload());
			d.decodeTopicStart();
			d.decodePayloadStart();
			got.add(d);
		}

		public void connectionLost(Throwable t) {
		}

		public void deliveryComplete(IMqttDeliveryToken t) {
		}
	}

	static final List<Peer> peers = new ArrayList<>();

	@After
	public void closePeers() throws Exception {
		for (Peer p : peers)
			if (p.c.isConnected())
				p.c.disconnect();
		peers.clear();
	}

	static JSONObject rest(String method, String form, String token) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + Host.SERVER + ":" + Host.PORT
				+ "/elgg/services/api/rest/json/?method=" + method).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(((token == null ? "" : "auth_token=" + token + "&") + form).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Alice's phone, signed in and on the IM channel (which opens once the contacts tab has the organisation). */
	static void login() {
		// a device has an ANDROID_ID (the MQTT client id is made from it)
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		if (MyApp.userInfo == null) {
			Host.startAndLogin("alice", "alice123");
			Host.click(((ScreenMain) Host.top()).getTabView(2));
		} else
			Host.launch(ScreenMain.class); // a later test: the app, still signed in, back in front
		assertTrue(Host.waitFor(() -> MyApp.mClient != null && MyApp.mClient.checkIsConnect(), 30000));
	}

	static ListView list() {
		return (ListView) Host.top().findViewById(R.id.listview);
	}

	/** The contact's detail screen (as the contacts list opens it), then its "send message". */
	static ScreenIMChat openChat(String uid) {
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getContactsInfo(uid, ALICE) != null, 30000));
		Intent i = new Intent(Host.app(), ScreenContactDetail.class);
		i.putExtra(FragmentContactDetail.CONTACT, DatabaseControler.getInstance().getContactsInfo(uid, ALICE));
		Host.launch(ScreenContactDetail.class, i);
		Host.click(R.id.btn_send_message);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		return (ScreenIMChat) Host.top();
	}

	/** A notify frame [ts 4][type][UTF-8 content]. */
	static byte[] notice(int type, String content) {
		byte[] c = content.getBytes(StandardCharsets.UTF_8);
		return ByteBuffer.allocate(5 + c.length).putInt((int) (System.currentTimeMillis() / 1000)).put((byte) type).put(c).array();
	}

	static int unread(String cid) {
		LatestContactObject o = DatabaseControler.getInstance().selectLatestChatByCid(cid, ALICE);
		return o == null ? -1 : o.getChatCount();
	}

	static void back() {
		Host.top().onBackPressed();
		Host.pump();
	}

	static void checked(int id, boolean on) {
		SwitchButton b = (SwitchButton) Host.top().findViewById(id);
		assertEquals(!on, b.isChecked());
		Host.click(b);
		assertEquals(on, b.isChecked());
	}

	@Test
	public void j22ChatInfoPinQuietSearchSevenDaysDiscussion() throws Exception {
		login();
		Peer bob = new Peer("bob", "PC2_"), alicePc = new Peer("alice", "PC2_");
		bob.text(ALICE, 100, "lunch at noon?");
		alicePc.text(BOB, 100, "yes, sent from my PC"); // reaches bob, not this phone
		assertTrue(Host.waitFor(() -> unread(BOB) == 1, 15000));
		openChat(BOB);
		Host.click(R.id.create_discussion);
		assertTrue(Host.waitForScreen(ScreenIMChatInfo.class, 5000));

		// pin and do-not-disturb
		checked(R.id.imchat_stick_switch, true);
		assertTrue(DatabaseControler.getInstance().selectLatestChatByCid(BOB, ALICE).getIstop() != 0);
		checked(R.id.imchat_stick_switch, false);
		assertEquals(0, DatabaseControler.getInstance().selectLatestChatByCid(BOB, ALICE).getIstop());
		checked(R.id.undisturb_switch, true);
		assertTrue(ConfigControler.getInstance().checkUnDisturbUsefulByCid(BOB));
		// a chat pinned from the chat list (which stores the pin time) shows as pinned here
		DatabaseControler.getInstance().updateTopOrUntopLatestChat(BOB, ALICE, System.currentTimeMillis());
		back();
		Host.click(R.id.create_discussion);
		assertTrue(Host.waitForScreen(ScreenIMChatInfo.class, 5000));
		assertTrue(((SwitchButton) Host.top().findViewById(R.id.imchat_stick_switch)).isChecked());

		// the last 7 days from the server bring what was sent from the PC, once
		for (int k = 0; k < 2; k++) {
			ShadowToast.reset();
			Host.click(R.id.download_rove_message_record);
			assertTrue(Host.waitFor(() -> Host.app().getString(R.string.download_seven_days_chat_success).equals(Host.toast()), 15000));
		}
		List<ChatEntity> chat = DatabaseControler.getInstance().getChatEntitys(0, BOB, ALICE, 0, 50);
		assertEquals(2, chat.size());
		assertEquals("yes, sent from my PC", chat.get(1).getText());
		assertFalse(chat.get(1).isComeMsg());

		// history search
		Host.click(R.id.search_imchat_message_record);
		assertTrue(Host.waitForScreen(ScreenContactsMessageRecord.class, 5000));
		Host.type(R.id.search_edit, "noon");
		assertTrue(Host.waitFor(() -> list().getAdapter().getCount() == 1, 5000));
		back();

		// a discussion with this contact
		Host.click(R.id.create_discussion);
		assertTrue(Host.waitForScreen(ScreenGroupMemberPicker.class, 5000));
		Host.click(R.id.ok_button);
		assertTrue(Host.waitFor(() -> {
			try {
				JSONObject g = rest("group.get.list", "type=3", bob.token).getJSONArray("result").optJSONObject(0);
				return g != null && g.getInt("members") == 2;
			} catch (Exception e) {
				return false;
			}
		}, 15000));
	}

	@Test
	public void j23ChatHistoryPagesSearchDeleteAll() throws Exception {
		login();
		Peer carol = new Peer("carol", "PC3_");
		for (int k = 1; k <= 18; k++)
			carol.text(ALICE, 100, "note " + k);
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getChatEntitys(0, CAROL, ALICE, 0, 50).size() == 18, 20000));
		openChat(CAROL);
		Host.click(R.id.create_discussion);
		assertTrue(Host.waitForScreen(ScreenIMChatInfo.class, 5000));
		Host.click(R.id.search_imchat_message_record);
		assertTrue(Host.waitForScreen(ScreenContactsMessageRecord.class, 5000));
		// newest page first: 15 rows, then the 3 older ones, then no more
		assertEquals(15, list().getAdapter().getCount());
		assertEquals("note 18", ((ChatEntity) list().getAdapter().getItem(14)).getText());
		Host.click(R.id.pre_chat_record);
		assertEquals(3, list().getAdapter().getCount());
		assertEquals("note 1", ((ChatEntity) list().getAdapter().getItem(0)).getText());
		Host.click(R.id.pre_chat_record);
		assertEquals(Host.app().getString(R.string.Already_last_page), Host.toast());
		Host.click(R.id.after_chat_record);
		assertEquals(15, list().getAdapter().getCount());
		// search
		Host.type(R.id.search_edit, "note 1");
		assertTrue(Host.waitFor(() -> list().getAdapter().getCount() == 10, 5000)); // 1, 10..18
		Host.type(R.id.search_edit, "");
		assertTrue(Host.waitFor(() -> list().getAdapter().getCount() == 15, 5000));
		// delete all, after the question
		Host.click(R.id.delete_chat_record);
		Host.click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(0, DatabaseControler.getInstance().getChatEntitys(0, CAROL, ALICE, 0, 50).size());
		assertFalse(DatabaseControler.getInstance().selectIsLatestChatExistByCid(CAROL, ALICE));
	}

	@Test
	public void j24MyComputerChat() throws Exception {
		login();
		Peer pc = new Peer("alice", "PC4_");
		Host.click(R.id.mycomputer_rl); // side menu
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		Host.type(R.id.et_content, "to my PC");
		Host.click(R.id.btn_add);
		IM got = pc.nextIM();
		assertNotNull(got);
		assertEquals("to my PC", got.getContent().get(0).getText());
		pc.text(ALICE, 106, "from my PC");
		assertTrue(Host.waitFor(() -> Host.screen().contains("from my PC"), 15000));
		List<ChatEntity> chat = DatabaseControler.getInstance().getChatEntitys(0, ALICE, ALICE, 0, 50);
		assertTrue(chat.get(chat.size() - 1).isComeMsg());
	}

	@Test
	public void j25PresenceShownFromServerPackages() throws Exception {
		login();
		ScreenIMChat chat = openChat(DAVE);
		String online = Host.app().getString(R.string.presence, Host.app().getString(R.string.on_line));
		TextView title = (TextView) chat.findViewById(R.id.title);
		assertEquals("Dave Zhao", title.getText().toString());
		Peer phone = new Peer("dave", "MT_"); // dave's phone signs in
		assertTrue(Host.waitFor(() -> title.getText().toString().equals("Dave Zhao" + online), 15000));
		phone.c.disconnect();
		assertTrue(Host.waitFor(() -> title.getText().toString().equals("Dave Zhao"), 15000));
	}

	/** Package keys 1 PC, 2 phone, 3 both, 0 offline; a gap in the numbering asks the server for all again. */
	@Test
	public void presencePackageKeysAndNumbering() throws Exception {
		login();
		Peer bob = new Peer("bob", "MT_");
		assertTrue(Host.waitFor(() -> setPresent.checkUserIsPresence(BOB), 15000));
		MessageManager mm = new MessageManager(Host.app());
		mm.handlePresencePackage(pkg(1, "\"1\":[\"1003\"],\"2\":[\"1004\"]"));
		assertTrue(setPresent.checkUserPCIsPresence(CAROL));
		assertTrue(setPresent.checkUserIsPresence(DAVE));
		assertFalse(setPresent.checkUserPCIsPresence(DAVE));
		mm.handlePresencePackage(pkg(2, "\"3\":[\"1003\"],\"0\":[\"1004\"]"));
		assertTrue(setPresent.checkUserPCIsPresence(CAROL) && setPresent.checkUserIsPresence(CAROL));
		assertFalse(setPresent.checkUserIsPresence(DAVE));
		// package 4 after 2: not applied; what was known is dropped and the server's full list fetched
		mm.handlePresencePackage(pkg(4, "\"2\":[\"1004\"]"));
		assertFalse(setPresent.checkUserIsPresence(DAVE));
		assertFalse(setPresent.checkUserIsPresence(BOB));
		assertTrue(Host.waitFor(() -> setPresent.checkUserIsPresence(BOB), 15000));
		assertFalse(setPresent.checkUserIsPresence(CAROL));
	}

	static PresencePackage pkg(long id, String keys) {
		return MyApp.getImessageAnalysis().analysisGetPresence("{\"id\":" + id + ",\"tp\":2," + keys + "}", "100");
	}

	/** A signature changed on the server reaches the other users (/sig/). */
	@Test
	public void signatureUpdateReachesContacts() throws Exception {
		login();
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getContactsInfo(BOB, ALICE) != null, 30000));
		Peer bob = new Peer("bob", "PC5_");
		rest("user.update.info", "uid=" + BOB + "&signature=Out+of+office", bob.token);
		assertTrue(Host.waitFor(() -> "Out of office".equals(DatabaseControler.getInstance().getContactsInfo(BOB, ALICE).getSign()), 15000));
	}

	@Test
	public void j26ReadStateFromAnotherDevice() throws Exception {
		login();
		Peer dave = new Peer("dave", "PC6_"), bob = new Peer("bob", "PC6_"), alicePc = new Peer("alice", "PC6_");
		dave.text(ALICE, 100, "first");
		long first = alicePc.nextIM().getTss();
		dave.text(ALICE, 100, "second");
		long second = alicePc.nextIM().getTss();
		assertTrue(Host.waitFor(() -> unread(DAVE) == 2, 15000));
		// alice's PC has read up to the first message, then all
		alicePc.send("/u/notice/" + ALICE, notice(128, "{\"seid\":\"1001-1004@100\",\"lastrmid\":" + first + "}"));
		assertTrue(Host.waitFor(() -> unread(DAVE) == 1, 15000));
		alicePc.send("/u/notice/" + ALICE, notice(128, "{\"seid\":\"1001-1004@100\",\"lastrmid\":" + second + "}"));
		assertTrue(Host.waitFor(() -> unread(DAVE) == 0, 15000));
		assertEquals(0, DatabaseControler.getInstance().getIMNotRead(DAVE, ALICE, ALICE));
		// the same in a group: only what the other device read
		bob.text("2001", 101, "g1");
		long g1 = alicePc.nextIM().getTss();
		bob.text("2001", 101, "g2");
		alicePc.nextIM();
		assertTrue(Host.waitFor(() -> unread("2001") >= 2, 15000));
		alicePc.send("/u/notice/" + ALICE, notice(128, "{\"seid\":\"2001\",\"lastrmid\":" + g1 + "}"));
		assertTrue(Host.waitFor(() -> unread("2001") == 1, 15000));
		assertEquals(1, DatabaseControler.getInstance().getIMNotRead(ALICE, "2001"));
	}

	/** 7-day sync replies: group (ty 2) and public-account (ty 3) messages keep their kind. */
	@Test
	public void sevenDaySyncKinds() throws Exception {
		login();
		Peer bob = new Peer("bob", "PC7_");
		bob.text("2001", 101, "for the team");
		rest("pa.send", "pa_uid=9001@100&content=News", bob.token);
		IM g = synced("2001"), p = synced("1001-9001@100");
		assertEquals(101, g.getMessagetype());
		assertEquals("2001", g.getReceiver());
		assertEquals("for the team", g.getContent().get(0).getText());
		assertEquals(102, p.getMessagetype());
		assertEquals("9001@100", p.getSender());
	}

	static IM synced(String seid) throws Exception {
		List<IM> l = null;
		for (long end = System.currentTimeMillis() + 5000; (l == null || l.isEmpty()) && System.currentTimeMillis() < end; )
			l = MyApp.getIelggResultHandle().analysisGetSyncMessage(MyApp.getIelggControler().syneGetSyncMessage(seid, 0, 0, 0, 0, 7))
					.getParcelableArrayList("imList");
		return l.get(l.size() - 1);
	}

	@Test
	public void j27PublicAccountMessageShownInItsChat() throws Exception {
		login();
		Peer pa = new Peer("carol", "PC1_"); // any signed-in client may drive the platform's REST path
		int before = Math.max(unread("9001@100"), 0);
		assertEquals(1, rest("pa.send", "pa_uid=9001@100&content=Canteen opens at 11", pa.token).getJSONObject("result").getInt("success"));
		assertTrue(Host.waitFor(() -> unread("9001@100") == before + 1, 15000));
		LatestContactObject row = DatabaseControler.getInstance().selectLatestChatByCid("9001@100", ALICE);
		assertEquals(2, row.getType());
		assertEquals("Canteen opens at 11", row.getNewestText());

		// the account list (contacts tab) opens the account's chat, which shows the message
		Host.launch(ScreenPublicAccount.class);
		ListView accounts = ((com.handmark.pulltorefresh.library.PullToRefreshListView) Host.top()
				.findViewById(R.id.public_account_list)).getRefreshableView();
		assertTrue(Host.waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() > 1, 15000));
		accounts.performItemClick(null, 1, 1);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Canteen opens at 11"), 5000));
		assertEquals(0, unread("9001@100"));
		// a message arriving while the chat is open is shown at once
		rest("pa.send", "pa_uid=9001@100&content=Menu: noodles", pa.token);
		assertTrue(Host.waitFor(() -> Host.screen().contains("Menu: noodles"), 15000));
	}
}
