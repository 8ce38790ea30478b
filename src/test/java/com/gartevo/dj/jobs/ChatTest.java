package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.mqtt.MessageDecode;
import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/** J14-J21: chat and messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/** The other user: a plain MQTT client with the app's own frames. */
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

		public void messageArrived(String topic, MqttMessage m) {
			MessageDecode d = new MessageDecode(topic, m.getPayload());
			d.decodeTopicStart();
			d.decodePayloadStart();
			got.add(d);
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

	/** The contact's detail screen (as the contacts list opens it), then its "send message". */
	static ScreenIMChat openChat(String uid) {
		assertTrue(Host.waitFor(() -> DatabaseControler.getInstance().getContactsInfo(uid, MyApp.userInfo.getUid()) != null, 30000));
		Intent i = new Intent(Host.app(), ScreenContactDetail.class);
		i.putExtra(FragmentContactDetail.CONTACT, DatabaseControler.getInstance().getContactsInfo(uid, MyApp.userInfo.getUid()));
		Host.launch(ScreenContactDetail.class, i);
		Host.click(R.id.btn_send_message);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		return (ScreenIMChat) Host.top();
	}

	@Test
	public void j14SendTextWithEmoji() throws Exception {
		Host.startAndLogin("alice", "alice123");
		Peer bob = new Peer("bob", "bob123");
		openChat("1002@100");
		assertTrue(Host.waitFor(() -> MyApp.mClient != null && MyApp.mClient.checkIsConnect(), 20000));
		Host.type(R.id.et_content, "hello [微笑] 😀");
		Host.click(R.id.btn_add);
		IM im = bob.nextIM();
		assertNotNull(im);
		assertEquals("hello [微笑] 😀", ((IMContent) im.getContent().get(0)).getText());
		System.out.println(Host.screen());
	}
}
