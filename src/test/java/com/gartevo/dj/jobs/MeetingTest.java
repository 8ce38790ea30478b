package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.BaseTabFragment;
import com.gartevo.dj.app.ContactsFragment;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.LappFragment;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.meet.ScreenMeetDetail;
import com.gartevo.dj.app.meet.ScreenMeetEnterpriseMemberPicker;
import com.gartevo.dj.app.meet.ScreenMeetMain;
import com.gartevo.dj.app.meet.ScreenMeetMemberPickerSummary;
import com.gartevo.dj.app.meet.ScreenMeeting;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.utils.net.RequestListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Document;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * J46 meetings list, J47 create a meeting, J48 run it; the member limit, the dial strings and the
 * SOAP error codes. One app process per class, so the jobs run in order in one test.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingTest {

	static final String THEME = "Alice Chen召开的会议";
	String passwords;

	@Test
	public void meetings() throws Exception {
		ScreenMain main = (ScreenMain) Host.startAndLogin("alice", "alice123");
		// the contacts tab loads the organisation (the pickers' tree), then MQTT (the meeting events)
		Host.click(main.getTabView(tab(main, ContactsFragment.class)));
		assertTrue(Host.waitFor(() -> LoginControler.checkIsMqttLogin() && MyApp.root_org != null
				&& GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, "1004@100").getMobileNum() != null, 30000));
		Host.click(main.getTabView(tab(main, LappFragment.class)));
		j46MeetingsListFromServer();
		j47CreateMeeting();
		meetingCallOnlyFromTheCreatorsNumberIsAnswered();
		j48RunMeeting();
		restartFromHistoryDialsSipMembersBySipNumber();
		memberLimitAndSoapErrorCodes();
	}

	/** Bob held a meeting with Alice and Carol; Alice's meeting tile lists it. */
	void j46MeetingsListFromServer() throws Exception {
		JSONObject r = soap("conferAndMembersAddJson", "conferList",
				"{\"type\":\"immediate\",\"theme\":\"Budget\",\"creator\":\"8002\",\"maxNum\":\"16\",\"eid\":\"100\"}",
				"membersList", "{\"members\":[{\"userNum\":\"8001\"},{\"userNum\":\"8003\"}]}");
		soap("conferDelorFinish", "chknum", r.getString("conferID"));
		tile(Host.app().getString(R.string.meet));
		assertTrue(Host.waitForScreen(ScreenMeetMain.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Budget"), 10000));
		// kept for offline use, with each meeting's member count
		assertTrue(Host.waitFor(() -> {
			List<MeetInfoModel> kept = DatabaseControler.getInstance().getConferAndMembersHisSearchDB(MyApp.userInfo.getUid());
			return kept != null && !kept.isEmpty() && kept.get(0).getMember_num() != null;
		}, 5000));
	}

	void j47CreateMeeting() throws Exception {
		Host.click(R.id.create_meet_button);
		assertTrue(Host.waitForScreen(ScreenMeetMemberPickerSummary.class, 5000));
		Host.click(R.id.e_contacts);
		assertTrue(Host.waitForScreen(ScreenMeetEnterpriseMemberPicker.class, 5000));
		pick("Research");
		pick("Bob Li");
		pick("Carol Wang");
		Host.click(R.id.ok_button);
		assertTrue(Host.waitForScreen(ScreenMeetDetail.class, 5000));
		assertTrue(Host.screen(), Host.screen().contains("(3)"));
		Host.click(R.id.okButton);
		assertTrue(Host.waitForScreen(ScreenMeeting.class, 10000));
		String conf = MyApp.globalmeet.getConfName();
		assertEquals(conf, meeting("8001", "").getString("conf_name"));
		// the bridge's events over MQTT: the meeting starts, the members come in
		assertTrue(Host.waitFor(() -> Host.screen().contains("Participants:3/3"), 10000));
		assertEquals("1", member("Bob Li").getState());
		JSONObject m = meeting("8001", conf);
		assertEquals("1", m.getString("stateFlag"));
		assertEquals("DAHDI/1-13900000002", number(m, "13900000002").getString("channel"));
		passwords = MyApp.globalmeet.getModeratorPassword() + "/" + MyApp.globalmeet.getUserPassword();
	}

	/** The bridge calls the creator from the creator's number; a caller who only shows that number as his name rings. */
	void meetingCallOnlyFromTheCreatorsNumberIsAnswered() throws Exception {
		LinphoneCore lc = LinphoneManager.getLc();
		assertTrue(Host.waitFor(() -> lc.getDefaultProxyConfig() != null && lc.getDefaultProxyConfig().isRegistered(), 20000));
		LinphoneCall named = lc.simulateIncomingCall("\"8001\" <sip:8002@127.0.0.1>");
		assertFalse(Host.waitFor(() -> named.getState() != LinphoneCall.State.IncomingReceived, 2000));
		lc.simulateRemoteTerminate(named, null);
		assertTrue(Host.waitFor(() -> lc.getCallsNb() == 0 && Host.top() instanceof ScreenMeeting, 5000));
		LinphoneCall bridge = lc.simulateIncomingCall("sip:8001@127.0.0.1");
		assertTrue(Host.waitFor(() -> bridge.getState() == LinphoneCall.State.StreamsRunning, 5000));
		lc.simulateRemoteTerminate(bridge, null);
		assertTrue(Host.waitFor(() -> lc.getCallsNb() == 0 && Host.top() instanceof ScreenMeeting, 5000));
	}

	void j48RunMeeting() throws Exception {
		String conf = MyApp.globalmeet.getConfName();
		Host.click(row("Bob Li").findViewById(R.id.setmute));
		assertTrue(Host.waitFor(() -> "1".equals(member("Bob Li").getIs_mute()), 5000));
		assertEquals("1", number(meeting("8001", conf), "13900000002").getString("is_muteFlag"));
		Host.click(row("Carol Wang").findViewById(R.id.setslient));
		assertTrue(Host.waitFor(() -> "1".equals(member("Carol Wang").getIs_slient()), 5000));
		assertEquals("1", number(meeting("8001", conf), "13900000003").getString("is_slientFlag"));
		// remove Carol: she leaves the bridge, her row offers to call her again
		Host.click(row("Carol Wang").findViewById(R.id.delmeme));
		assertTrue(Host.waitFor(() -> "2".equals(member("Carol Wang").getState()), 10000));
		assertTrue(Host.screen().contains("Participants:2/3"));
		assertNull(number(meeting("8001", conf), "13900000003"));
		// add Dave from the pickers: the bridge calls him in
		Host.click(R.id.useradd);
		assertTrue(Host.waitForScreen(ScreenMeetMemberPickerSummary.class, 5000));
		Host.click(R.id.e_contacts);
		assertTrue(Host.waitForScreen(ScreenMeetEnterpriseMemberPicker.class, 5000));
		pick("Sales");
		pick("Dave Zhao");
		Host.click(R.id.ok_button);
		assertTrue(Host.waitForScreen(ScreenMeeting.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Dave Zhao") && Host.screen().contains("Participants:3/4"), 10000));
		assertEquals("1", number(meeting("8001", conf), "13900000004").getString("state"));
		// end it
		Host.click(R.id.meetfinish);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(Host.waitFor(() -> MyApp.globalmeet == null && Host.top() instanceof ScreenMain, 10000));
		assertEquals("2", meeting("8001", conf).getString("stateFlag"));
	}

	/** A past meeting started again: SIP members are called by their SIP numbers, others with the caller. */
	void restartFromHistoryDialsSipMembersBySipNumber() throws Exception {
		tile(Host.app().getString(R.string.meet));
		assertTrue(Host.waitForScreen(ScreenMeetMain.class, 5000));
		pull(Host.top().findViewById(R.id.meet_list));
		assertTrue(Host.waitFor(() -> Host.screen().contains(THEME) && Host.screen().contains("Budget"), 10000));
		ListView list = ((PullToRefreshBase<ListView>) Host.top().findViewById(R.id.meet_list)).getRefreshableView();
		for (int i = 1; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains("Budget"))
				list.performItemClick(null, i, i);
		Host.pump();
		assertTrue(Host.waitForScreen(ScreenMeetDetail.class, 5000));
		Host.click(R.id.reStart);
		assertTrue(Host.waitForScreen(ScreenMeeting.class, 10000));
		JSONObject m = meeting("8001", MyApp.globalmeet.getConfName());
		assertEquals("SIP/127.0.0.1-8002", number(m, "8002").getString("channel"));
		// each meeting has passwords of its own
		assertNotEquals(passwords, MyApp.globalmeet.getModeratorPassword() + "/" + MyApp.globalmeet.getUserPassword());
		assertEquals("SIP/127.0.0.1-8003", number(m, "8003").getString("channel"));
	}

	void memberLimitAndSoapErrorCodes() throws Exception {
		// the server's codes, as the app reads them (its own SOAP client and result handler)
		LinkedBlockingQueue<String> q = new LinkedBlockingQueue<>();
		RequestListener l = new RequestListener() {
			public void onComplete(String response) {
				q.add(response);
			}

			public void onError(BaseException e) {
				q.add("error " + e);
			}
		};
		String conf = MyApp.globalmeet.getConfName();
		MyApp.getIsoapControler().asyncCreateMeetAndMember(MyApp.globalmeet, new String[] { "13900000004:8001" }, l);
		Bundle b = MyApp.getIsoapResultHandle().analysisCreateMeetAndMember(q.poll(10, TimeUnit.SECONDS));
		assertEquals(0, b.getInt("success"));
		assertTrue(b.getString("errCode"), b.getString("errCode").contains("会议主持在时间段内已被登记其他会议")); // 11
		MyApp.getIsoapControler().asyncMuteMeetMember(conf, "8001", "13900000009", "true", l);
		b = MyApp.getIsoapResultHandle().asyncMuteMeetMember(q.poll(10, TimeUnit.SECONDS));
		assertEquals(0, b.getInt("success"));
		assertTrue(b.getString("errCodestr"), b.getString("errCodestr").contains("查询不到")); // 03
		MyApp.getIsoapControler().asyncDelMeetMember(conf, "8003", "8002", l);
		b = MyApp.getIsoapResultHandle().analysisMemberDelResult(q.poll(10, TimeUnit.SECONDS));
		assertEquals("剔除会议参与人失败,非会议主持权限", b.getString("errCodestr")); // 02
		MyApp.getIsoapControler().asyncConferDelorFinish("999", l);
		b = MyApp.getIsoapResultHandle().analysisMeetFinishResult(q.poll(10, TimeUnit.SECONDS));
		assertEquals("结束会议请求失败，链接不成功", b.getString("errCodestr")); // 01

		// at most 16 in a meeting: the picker refuses a 17th
		Host.click(R.id.meetfinish);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		assertTrue(Host.waitFor(() -> MyApp.globalmeet == null && Host.top() instanceof ScreenMain, 10000));
		tile(Host.app().getString(R.string.meet));
		assertTrue(Host.waitForScreen(ScreenMeetMain.class, 5000));
		Host.click(R.id.create_meet_button);
		assertTrue(Host.waitForScreen(ScreenMeetMemberPickerSummary.class, 5000));
		Host.click(R.id.add);
		StringBuilder numbers = new StringBuilder();
		for (int i = 10; i < 26; i++)
			numbers.append("138000000").append(i).append(';');
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.contact_phone_num)).setText(numbers);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		Host.click(R.id.ok_button);
		assertEquals("人数超过16，请重新选择", Host.toast());
		assertTrue(Host.top() instanceof ScreenMeetMemberPickerSummary);
	}

	// ---- the screens ----

	static int tab(ScreenMain main, Class<? extends BaseTabFragment> c) {
		for (Fragment f : ((MyFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getFragmentsList())
			if (c.isInstance(f))
				return ((BaseTabFragment) f).getTabIndex();
		throw new AssertionError(c.getName());
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				sb.append(texts(((ViewGroup) v).getChildAt(k)));
		return sb.toString();
	}

	/** Taps the home grid's tile named name. */
	static void tile(String name) {
		AbsListView grid = (AbsListView) ((LinearLayout) Host.top().findViewById(R.id.ll_table_layout)).getChildAt(0);
		assertTrue(name, Host.waitFor(() -> {
			for (int i = 0; i < grid.getCount(); i++) {
				View v = grid.getAdapter().getView(i, null, grid);
				if (texts(v).contains(name))
					return grid.performItemClick(v, i, i) || true;
			}
			return false;
		}, 10000));
		Host.pump();
	}

	/** Taps the row of the member picker's tree that shows label. */
	static void pick(String label) {
		ExpandableListView l = (ExpandableListView) Host.top().findViewById(R.id.group_list);
		assertTrue(label + " not in " + Host.screen(), Host.waitFor(() -> {
			ExpandableListAdapter a = l.getExpandableListAdapter();
			for (int i = 0; i < a.getGroupCount(); i++) {
				View v = a.getGroupView(i, false, null, l);
				if (texts(v).contains(label))
					return l.performItemClick(v, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i) || true;
				for (int j = 0; l.isGroupExpanded(i) && j < a.getChildrenCount(i); j++) {
					v = a.getChildView(i, j, false, null, l);
					if (texts(v).contains(label))
						return l.performItemClick(v, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j)), j) || true;
				}
			}
			return false;
		}, 5000));
		Host.pump();
	}

	/** The row of ScreenMeeting's member list that shows name. */
	static View row(String name) {
		ListView l = (ListView) Host.top().findViewById(R.id.members_list);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			if (texts(v).contains(name))
				return v;
		}
		throw new AssertionError(name + " not in " + Host.screen());
	}

	static com.galrazo.library.model.MeetMemberModel member(String name) {
		for (com.galrazo.library.model.MeetMemberModel m : MyApp.globalmeet.getMeetmemberList())
			if (name.equals(m.getUsername()))
				return m;
		throw new AssertionError(name);
	}

	/** A finger pulls the list down and lets go. */
	static void pull(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		int far = 4 * PullToRefreshBase.defaultRefreshHeight + 200;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, far, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, far, 0));
		Host.pump();
	}

	// ---- the SOAP server ----

	/** The creator's meeting named conf (or the newest) in the server's history. */
	static JSONObject meeting(String creator, String conf) throws Exception {
		JSONArray a = soap("conferAndMembersHisSearch", "sid", "", "limitnum", "10", "order", "desc", "queryString",
				"{\"creator\":\"" + creator + "\"}").getJSONArray("confersHis");
		for (int i = 0; i < a.length(); i++)
			if (conf.isEmpty() || conf.equals(a.getJSONObject(i).getString("conf_name")))
				return a.getJSONObject(i);
		throw new AssertionError(conf + " not in " + a);
	}

	static JSONObject number(JSONObject meeting, String number) throws Exception {
		JSONArray a = meeting.getJSONArray("conferMembres");
		for (int i = 0; i < a.length(); i++)
			if (number.equals(a.getJSONObject(i).getString("number")))
				return a.getJSONObject(i);
		return null;
	}

	/** One call to the meeting server (as another phone or the test makes it); its JSON answer. */
	static JSONObject soap(String method, String... params) throws Exception {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Body><n:")
				.append(method).append(" xmlns:n=\"http://127.0.0.1/soap/TelpoS10Confer/\">");
		for (int i = 0; i < params.length; i += 2)
			b.append('<').append(params[i]).append('>').append(params[i + 1].replace("&", "&amp;").replace("<", "&lt;"))
					.append("</").append(params[i]).append('>');
		b.append("</n:").append(method).append("></v:Body></v:Envelope>");
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + Host.SERVER + ":" + Host.PORT + "/webservice/confer.php").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			return new JSONObject(d.getElementsByTagName("return").item(0).getTextContent());
		}
	}
}
