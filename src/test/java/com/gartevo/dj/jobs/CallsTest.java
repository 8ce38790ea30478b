package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.ContactsFragment;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.FragmentInCallAudio;
import com.gartevo.dj.app.FragmentOutgoingCallInit;
import com.gartevo.dj.app.ScreenCall;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.PresenceHandler;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.SipCallMessage;
import com.galrazo.library.mqtt.MessageEncode;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog.CallStatus;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * J43 SIP account, J44 incoming call, J45 outgoing call, and the call-log entries they write.
 * One app process per class (Robolectric gives each test method a new Application while the
 * app's statics stay), so the jobs run in order in one test, each in a method of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

	static final String ALICE = "1001@100", BOB = "1002@100";
	LinphoneCore lc;

	@Test
	public void callsInAndOut() throws Exception {
		j43SipAccountRegisteredAfterLogin();
		j44IncomingCallAnsweredAndLogged();
		callLogOfMissedDeclinedAndAnsweredElsewhere();
		j45CallColleagueFromChatAndMobileFromDetail();
	}

	void j43SipAccountRegisteredAfterLogin() {
		Host.startAndLogin("alice", "alice123");
		lc = LinphoneManager.getLc();
		assertTrue(Host.waitFor(() -> lc.getDefaultProxyConfig() != null && lc.getDefaultProxyConfig().isRegistered(), 20000));
		assertEquals("sip:8001@127.0.0.1:5060", lc.getDefaultProxyConfig().getIdentity());
		// the contacts tab loads the organisation (callers are known by their numbers), then MQTT logs in
		ScreenMain main = (ScreenMain) Host.top();
		for (Fragment f : ((MyFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getFragmentsList())
			if (f instanceof ContactsFragment)
				Host.click(main.getTabView(((ContactsFragment) f).getTabIndex()));
		assertTrue(Host.waitFor(() -> LoginControler.checkIsMqttLogin()
				&& DatabaseControler.getInstance().getContactsInfoByCentrexShortNum("8002", ALICE) != null, 60000));
	}

	void j44IncomingCallAnsweredAndLogged() throws Exception {
		LinphoneCall call = lc.simulateIncomingCall("sip:8002@127.0.0.1");
		assertTrue(Host.waitForScreen(ScreenCall.class, 5000));
		assertTrue(Host.screen(), Host.screen().contains("Bob Li"));
		Host.click(R.id.btn_call_answer);
		assertTrue(Host.waitFor(() -> call.getState() == LinphoneCall.State.StreamsRunning
				&& Host.top().findViewById(R.id.chronometer_call_time).getVisibility() == View.VISIBLE, 5000));
		Host.click(R.id.btn_mic);
		assertTrue(lc.isMicMuted());
		Host.click(R.id.btn_speaker);
		assertTrue(lc.isSpeakerEnabled());
		Host.click(R.id.btn_keyboard);
		Host.click(R.id.dialer_button_5);
		Host.click(R.id.dialer_button_sharp);
		assertEquals("5#", call.getReceivedDtmfs());
		Host.click(R.id.btn_call_hangup);
		assertTrue(Host.waitFor(() -> !(Host.top() instanceof ScreenCall), 5000));
		CallLog log = logs(BOB).get(0);
		assertEquals(0, log.getCallDirection());
		assertEquals(CallStatus.Success.toInt(), log.getCallStatus());
		assertEquals("Bob Li", log.getRemoteName());
		// shown in the contact's call history
		Intent i = new Intent(Host.app(), ScreenContactDetail.class);
		i.putExtra(FragmentContactDetail.CONTACT, DatabaseControler.getInstance().getContactsInfo(BOB, ALICE));
		Host.launch(ScreenContactDetail.class, i);
		assertEquals(1, ((ListView) Host.top().findViewById(R.id.listView_calllog)).getAdapter().getCount());
		Host.top().finish();
		Host.pump();
	}

	/** The entry of a call that rang out, one that was declined, one answered on another phone. */
	void callLogOfMissedDeclinedAndAnsweredElsewhere() throws Exception {
		LinphoneCall missed = lc.simulateIncomingCall("sip:8002@127.0.0.1");
		assertTrue(Host.waitForScreen(ScreenCall.class, 5000));
		lc.simulateRemoteTerminate(missed, null);
		assertTrue(Host.waitFor(() -> !(Host.top() instanceof ScreenCall) && logs(BOB).size() == 2, 5000));
		assertEquals(CallStatus.Missed.toInt(), logs(BOB).get(0).getCallStatus());

		lc.simulateIncomingCall("sip:8002@127.0.0.1");
		assertTrue(Host.waitForScreen(ScreenCall.class, 5000));
		Host.click(R.id.btn_call_decline);
		assertTrue(Host.waitFor(() -> !(Host.top() instanceof ScreenCall) && logs(BOB).size() == 3, 5000));
		assertEquals(CallStatus.Declined.toInt(), logs(BOB).get(0).getCallStatus());

		LinphoneCall elsewhere = lc.simulateIncomingCall("sip:8002@127.0.0.1");
		assertTrue(Host.waitForScreen(ScreenCall.class, 5000));
		lc.simulateRemoteTerminate(elsewhere, "SIP;cause=200;text=\"Call completed elsewhere\"");
		assertTrue(Host.waitFor(() -> !(Host.top() instanceof ScreenCall) && logs(BOB).size() == 4, 5000));
		assertEquals(CallStatus.Success.toInt(), logs(BOB).get(0).getCallStatus());
		assertEquals(0, lc.getMissedCallsCount());
	}

	void j45CallColleagueFromChatAndMobileFromDetail() throws Exception {
		// Bob's phone is online: a client of his on the broker
		JSONObject r = rest("auth.gettoken", "username=bob&password=bob123").getJSONObject("result");
		LinkedBlockingQueue<byte[]> notices = new LinkedBlockingQueue<>();
		MqttClient bob = new MqttClient("ssl://" + Host.SERVER + ":" + System.getProperty("stub.mqtt", "8883"), "MT_" + BOB,
				new MemoryPersistence());
		MqttConnectOptions o = new MqttConnectOptions();
		o.setUserName(BOB);
		o.setPassword(r.getString("auth_token").toCharArray());
		bob.setCallback(new MqttCallback() {
			public void messageArrived(String topic, MqttMessage m) {
				if (topic.endsWith("/u/notice/" + BOB))
					notices.add(m.getPayload());
			}

			public void connectionLost(Throwable t) {
			}

			public void deliveryComplete(IMqttDeliveryToken t) {
			}
		});
		bob.connect(o);
		assertTrue(Host.waitFor(() -> PresenceHandler.checkUserIsPresence(BOB), 20000));

		// the chat with Bob, opened from his detail; its call button
		Intent i = new Intent(Host.app(), ScreenContactDetail.class);
		i.putExtra(FragmentContactDetail.CONTACT, DatabaseControler.getInstance().getContactsInfo(BOB, ALICE));
		Host.launch(ScreenContactDetail.class, i);
		Host.click(R.id.btn_send_message);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		Host.click(R.id.call);
		// Bob is woken over MQTT first; the caller sees the call being set up
		assertTrue(Host.waitForScreen(ScreenCall.class, 5000));
		assertTrue(fragment() instanceof FragmentOutgoingCallInit);
		byte[] f = notices.poll(10, TimeUnit.SECONDS);
		assertNotNull(f);
		assertEquals(47, f[4]);
		JSONObject wake = new JSONObject(new String(f, 5, f.length - 5, StandardCharsets.UTF_8));
		assertEquals("0", wake.getString("nt"));
		assertEquals(ALICE, wake.getString("ud"));
		assertEquals("8002", wake.getString("cn"));
		// one wake-up, not two
		assertNull(notices.poll(1, TimeUnit.SECONDS));
		assertEquals(null, lc.getCurrentCall());
		// Bob's phone answers the wake-up: the SIP call goes out at once
		bob.publish("/e/100/u/notice/" + ALICE, new MqttMessage(new MessageEncode().encodeSipCallMessage(new SipCallMessage(1, BOB, true))));
		assertTrue(Host.waitFor(() -> lc.getCurrentCall() != null && fragment() instanceof FragmentInCallAudio, 4000));
		LinphoneCall call = lc.getCurrentCall();
		assertEquals("sip:8002@127.0.0.1:5060", call.getRemoteAddress().asStringUriOnly());
		// until Bob answers: no call time; then the call timer runs
		assertEquals(View.INVISIBLE, Host.top().findViewById(R.id.chronometer_call_time).getVisibility());
		lc.simulateRemoteAnswer(call);
		assertTrue(Host.waitFor(() -> Host.top().findViewById(R.id.chronometer_call_time).getVisibility() == View.VISIBLE, 5000));
		Host.click(R.id.btn_mic);
		assertTrue(lc.isMicMuted());
		Host.click(R.id.btn_call_hangup);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		CallLog log = logs(BOB).get(0);
		assertEquals(1, log.getCallDirection());
		assertEquals(CallStatus.Success.toInt(), log.getCallStatus());
		bob.disconnect();

		// the mobile number on the detail screen goes to the system dialler
		Host.top().finish();
		Host.pump();
		assertTrue(Host.top() instanceof ScreenContactDetail);
		View mobileRow = ((View) Host.top().findViewById(R.id.tc_detail_content).getParent());
		Host.click(mobileRow.findViewById(R.id.button));
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		menu.performItemClick(null, 1, 1);
		Host.pump();
		Intent dial = Host.external.get(Host.external.size() - 1);
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	static Fragment fragment() {
		return ((ScreenCall) Host.top()).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
	}

	static List<CallLog> logs(String uid) {
		return DatabaseControler.getInstance().getHistoryCallLogs(ALICE, uid);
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
}
