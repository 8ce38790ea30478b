package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.Host;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.adapter.PosExpandableListAdapter;
import com.gartevo.dj.adapter.SearchResultAdapter;
import com.gartevo.dj.app.ContactsFragment;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.ScreenGroupMain;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenOrg;
import com.gartevo.dj.app.ScreenOrganizationMain;
import com.gartevo.dj.app.ScreenPublicAccount;
import com.gartevo.dj.app.SearchActivity;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.database.DataBaseBuilder;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.model.GroupSearchItem;
import com.gartevo.dj.model.OrganizationSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.utils.SearchContacts;
import com.gartevo.dj.utils.SyncImageLoader;
import com.gartevo.dj.utils.view.ContactGroupListView;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.imp.LdapResultHandle;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.FileUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J28-J32: contacts tab, organisation tree, contact detail, search, address-book updates. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	static boolean photo;

	/** Alice's log-in; Bob has put up a picture before. */
	static void login(String user, String password) throws Exception {
		Host.startServer();
		if (!photo) {
			JSONObject bob = rest("auth.gettoken", "username=bob&password=bob123", null).getJSONObject("result");
			rest("user.update.info", "auth_token=" + bob.getString("auth_token") + "&uid=1002@100", jpeg());
			photo = true;
		}
		Host.startAndLogin(user, password);
	}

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

	/** The shown view with this text (null when none). */
	static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				TextView t = find(((ViewGroup) v).getChildAt(k), text);
				if (t != null)
					return t;
			}
		return null;
	}

	/** A tap on the row showing this text: the nearest view with a click listener. */
	static void tap(String text) {
		View v = find(Host.top().getWindow().getDecorView(), text);
		assertNotNull(text + " not on " + Host.screen(), v);
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		Host.click(v);
	}

	/** The system's back key: the top screen finishes. */
	static void back() {
		Activity a = Host.top();
		a.finish();
		Host.waitFor(() -> Host.top() != a, 5000);
	}

	/** J28: the organisation is downloaded and stored; its rows open their screens. */
	@Test
	public void contactsTab() throws Exception {
		login("alice", "alice123");
		openContactsTab();
		assertTrue(Host.waitFor(() -> MyApp.root_org != null, 30000));
		assertNotNull(DatabaseControler.getInstance().getOrganization("1001@100"));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Example Corp"), 10000));
		String[] rows = { Host.app().getString(R.string.organization), Host.app().getString(R.string.group),
				Host.app().getString(R.string.public_account), "Example Corp" };
		Class<?>[] screens = { ScreenOrganizationMain.class, ScreenGroupMain.class, ScreenPublicAccount.class, ScreenOrg.class };
		for (int i = 0; i < rows.length; i++) {
			tap(rows[i]);
			final Class<?> c = screens[i];
			assertTrue(rows[i], Host.waitFor(() -> c.isInstance(Host.top()), 5000));
			back();
			assertTrue(Host.screen(), Host.top() instanceof ScreenMain);
		}
	}

	/** The user leaves the app's screens; the process (and its login) stays for the next test. */
	@After
	public void leave() {
		Host.leave();
	}

	static JSONObject rest(String method, String form, byte[] file) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL("https://" + Host.SERVER + ":" + Host.PORT
				+ "/elgg/services/api/rest/json/?method=" + method).openConnection();
		c.setDoOutput(true);
		String b = "----b0undary";
		if (file != null)
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		try (OutputStream o = c.getOutputStream()) {
			if (file == null)
				o.write(form.getBytes(StandardCharsets.UTF_8));
			else {
				StringBuilder sb = new StringBuilder();
				for (String kv : form.split("&"))
					sb.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv.split("=")[0] + "\"\r\n\r\n"
							+ kv.split("=")[1] + "\r\n");
				sb.append("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"p.jpg\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n");
				o.write(sb.toString().getBytes(StandardCharsets.UTF_8));
				o.write(file);
				o.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
			}
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	static byte[] jpeg() throws Exception {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** The tree's row (group) showing this organisation or contact name. */
	static int group(ExpandableListView lv, String name) {
		for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++)
			if (name.equals(((Organization) lv.getExpandableListAdapter().getGroup(g)).getName()))
				return g;
		throw new AssertionError(name + " not in " + Host.screen());
	}

	static void tapGroup(ExpandableListView lv, String name) {
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(lv, name)));
		lv.performItemClick(null, flat, 0);
		Host.pump();
	}

	/** A finger pulls the view down and lets go. */
	static void pull(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		int far = 4 * com.handmark.pulltorefresh.library.PullToRefreshBase.defaultRefreshHeight + 200;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, far, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, far, 0));
		Host.pump();
	}

	/** Alice's contacts tab, once the organisation and its members' details are in; then its organisation row. */
	static ContactGroupListView openTree() throws Exception {
		login("alice", "alice123");
		openContactsTab();
		assertTrue(Host.waitFor(() -> MyApp.root_org != null, 30000));
		// The members' details follow the tree a few seconds later.
		assertTrue(Host.waitFor(() -> GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, "1002@100").getMobileNum() != null, 20000));
		tap(Host.app().getString(R.string.organization));
		assertTrue(Host.waitForScreen(ScreenOrganizationMain.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("Research"), 10000));
		return (ContactGroupListView) Host.top().findViewById(R.id.contact_grouplist);
	}

	/** J29: the organisation tree: drill down, member pictures from the server, pull to refresh. */
	@Test
	public void organisationTree() throws Exception {
		ContactGroupListView tree = openTree();
		ExpandableListView lv = tree.getGroupList();
		group(lv, "Alice Chen");
		group(lv, "Sales");

		// A department with departments under it drills down; one without opens its members.
		tapGroup(lv, "Research");
		assertTrue(Host.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3, 5000));
		group(lv, "Bob Li");
		group(lv, "Carol Wang");
		group(lv, "Lab");
		assertTrue(Host.screen(), Host.screen().contains("| Exampl") && Host.screen().contains("| Research"));

		// Bob's picture comes from the server into his row.
		Contacts b = (Contacts) lv.getExpandableListAdapter().getGroup(group(lv, "Bob Li"));
		assertTrue(b.getIconPath(), b.getIconPath() != null && b.getIconPath().length() > 0);
		String file = FileUtils.getFileNameByUrl(b.getIconPath());
		assertTrue(Host.waitFor(() -> SyncImageLoader.getInstance().loadImgFromCache(file) != null, 15000));
		ImageView icon = (ImageView) lv.findViewWithTag(PosExpandableListAdapter.getIconTag("1002@100"));
		assertTrue(Host.waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != MyApp.defaultOnlineBitmap, 5000));

		// Back at the top (its name in the trail), a department without departments under it opens in place.
		Host.click(tree.getSelectedLayout().getChildAt(0));
		assertTrue(Host.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 3 && Host.screen().contains("Alice Chen"), 5000));
		tapGroup(lv, "Sales");
		assertTrue(lv.isGroupExpanded(group(lv, "Sales")));
		assertTrue(Host.screen().contains("Dave Zhao"));

		// A failed load leaves the refresh view; pulling it down loads the organisation again.
		Host.app().sendBroadcast(new Intent(MyApp.ACTION_FINISH_LOADING_CONTACTS).putExtra("success", 0));
		Host.pump();
		View pullView = Host.top().findViewById(R.id.pull_refresh_scroll_view);
		assertEquals(View.VISIBLE, pullView.getVisibility());
		assertEquals(View.GONE, tree.getVisibility());
		pull(pullView);
		assertTrue(Host.waitFor(() -> tree.getVisibility() == View.VISIBLE && pullView.getVisibility() == View.GONE, 10000));
		assertTrue(Host.screen().contains("Alice Chen"));
	}

	/** Picks an entry of the list dialog the app shows last. */
	@SuppressWarnings("unchecked")
	static void menu(String entry) {
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.menulist);
		for (int k = 0; k < menu.getAdapter().getCount(); k++)
			if (entry.equals(((Map<String, String>) menu.getAdapter().getItem(k)).get("id"))) {
				menu.performItemClick(null, k, 0);
				Host.pump();
				return;
			}
		throw new AssertionError(entry);
	}

	/** J30: a contact's detail: attributes, call history, chat, SMS, call, star, a notice to the mobile. */
	@Test
	public void contactDetail() throws Exception {
		Host.startServer();
		// A call with Bob yesterday.
		DataBaseBuilder db = DataBaseBuilder.getInstance();
		synchronized (db) {
			db.open();
			db.saveCallLog(new CallLog(0, "1001@100", "sip:8002@127.0.0.1", "8002", 1, 0,
					System.currentTimeMillis() - 86400000L, 65, null, "Bob Li", null, 0, "1002@100"));
			db.close();
		}
		ExpandableListView lv = openTree().getGroupList();
		tapGroup(lv, "Research");
		tapGroup(lv, "Bob Li");
		assertTrue(Host.waitForScreen(ScreenContactDetail.class, 5000));
		String shown = Host.screen();
		assertTrue(shown, shown.contains("Bob Li") && shown.contains("| 13900000002") && shown.contains("| bob@example.com"));
		ListView calls = (ListView) Host.top().findViewById(R.id.listView_calllog);
		assertEquals(View.VISIBLE, calls.getVisibility());
		assertEquals(1, calls.getAdapter().getCount());

		// Star: Bob becomes a frequent contact.
		Host.click(R.id.iv_star);
		assertTrue(DatabaseControler.getInstance().selectedIsFContactExist("1002@100", "1001@100"));

		// The phone's own SMS and call, and the server's notice to his mobile.
		Host.external.clear();
		Host.click(R.id.iv_user_icon);
		menu("Send SMS");
		assertEquals("smsto:13900000002", Host.external.get(0).getDataString());
		Host.click(R.id.iv_user_icon);
		menu("Mobile call");
		assertEquals(Intent.ACTION_CALL, Host.external.get(1).getAction());
		assertEquals("tel:13900000002", Host.external.get(1).getDataString());
		Host.click(R.id.iv_user_icon);
		menu("Send missed-call notice");
		String sent = Host.app().getString(R.string.call_history_detail_send_notify_success);
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& sent.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));

		// Chat.
		Host.click(R.id.btn_send_message);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		assertEquals("1002@100", ((Contacts) Host.top().getIntent().getSerializableExtra("currentFriend")).getUid());

		// Back on the contacts tab Bob is among the frequent contacts.
		while (!(Host.top() instanceof ScreenMain))
			back();
		assertTrue(Host.waitFor(() -> Host.screen().contains("Bob Li"), 5000));
	}

	/** Types into the search box; the names the results show, in their order. */
	static List<String> search(String text) {
		GeneralContactsListView results = (GeneralContactsListView) Host.top().findViewById(R.id.list_view_search_result);
		SearchResultAdapter adapter = (SearchResultAdapter) results.getAdapter();
		Object before = adapter.getData();
		Host.type(R.id.search_edit, text);
		assertTrue(Host.waitFor(() -> adapter.getData() != null && adapter.getData() != before, 5000));
		List<String> names = new ArrayList<>();
		for (SearchResultModel m : adapter.getData())
			names.add(m instanceof ContactSearchItem ? ((ContactSearchItem) m).getContact().getName()
					: m instanceof GroupSearchItem ? ((GroupSearchItem) m).getGroup().getName()
							: ((OrganizationSearchItem) m).getOrganization().getName());
		return names;
	}

	static void openResult(int position) {
		ListView results = (ListView) Host.top().findViewById(R.id.list_view_search_result);
		results.performItemClick(null, position, 0);
		Host.pump();
	}

	/** J31: search from the contacts tab: contacts by name, pinyin or number, organisations, groups. */
	@Test
	public void search() throws Exception {
		login("alice", "alice123");
		ContactsFragment f = openContactsTab();
		assertTrue(Host.waitFor(() -> MyApp.root_org != null && MyApp.groups != null && !MyApp.groups.isEmpty(), 30000));
		assertTrue(Host.waitFor(() -> GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, "1004@100").getMobileNum() != null, 20000));
		Host.click(f.getView().findViewById(R.id.search));
		assertTrue(Host.waitForScreen(SearchActivity.class, 5000));

		assertEquals(Arrays.asList("Carol Wang"), search("carol"));
		assertEquals(Arrays.asList("Carol Wang"), search("cw"));
		// Ranking: groups, then departments, then members by number, name, full pinyin, initials.
		assertEquals(Arrays.asList("Project team", "Research", "Lab", "Sales", "Carol Wang", "Dave Zhao", "Alice Chen"), search("a"));
		assertEquals(Arrays.asList("Dave Zhao"), search("13900000004"));
		openResult(0);
		assertTrue(Host.waitForScreen(ScreenContactDetail.class, 5000));
		assertTrue(Host.screen().contains("Dave Zhao"));
		back();

		assertEquals(Arrays.asList("Sales"), search("sal"));
		openResult(0);
		assertTrue(Host.waitForScreen(ScreenOrg.class, 5000));
		assertTrue(Host.screen(), Host.screen().contains("Dave Zhao"));
		back();

		assertEquals(Arrays.asList("Project team"), search("project"));
		openResult(0);
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		assertEquals("2001", ((Group) Host.top().getIntent().getParcelableExtra("group")).getId());

		// The dial pad's search (keypad digits of the initials, and numbers): numbers rank first.
		SearchContacts dial = SearchContacts.getInstance();
		dial.setParams(true, true, false, false, true, null, false, true, false, false, true, null);
		List<String> found = new ArrayList<>();
		for (SearchResultModel m : dial.searchAllContactsResultByFirst("39"))
			found.add(((ContactSearchItem) m).getContact().getName() + " " + m.getMatchType());
		assertEquals(Arrays.asList("Alice Chen 11", "Bob Li 11", "Carol Wang 11", "Dave Zhao 15"), found);
		// and the numbers of the call log that no contact has
		CallLogWrapper stranger = new CallLogWrapper(new ArrayList<>(Arrays.asList(new CallLog(MyApp.userInfo.getUid(),
				"sip:13912345678@127.0.0.1", "13912345678", 0, 0, System.currentTimeMillis(), 0, null))));
		dial.setParams(true, true, false, false, true, new ArrayList<>(Arrays.asList(stranger)), false, true, false, false, true, null);
		List<SearchResultModel> unknown = dial.searchAllContactsResultByFirst("1234");
		assertEquals(1, unknown.size());
		assertEquals("13912345678", ((ContactSearchItem) unknown.get(0)).getContact().getName());
	}

	/** The organisation tree as the app builds it from the server's JSON. */
	@Test
	public void treeFromServerJson() throws Exception {
		String json = "{\"status\":\"0\",\"result\":[{\"data\":{\"uid\":[\"o1\"],\"nodename\":[\"总部\"],\"sortlevel\":[\"1\"],"
				+ "\"nodeversion\":[\"3\"],\"attrlist\":[{\"name\":\"Mobile\",\"key\":\"mobile\",\"display\":1,\"expand\":0,\"sortlevel\":\"2\"},"
				+ "{\"name\":\"Title\",\"key\":\"title\",\"display\":1,\"expand\":1,\"sortlevel\":\"1\"}],"
				+ "\"member\":[{\"uid\":[\"u5\"],\"membername\":[\"钟七\"],\"sortlevel\":[\"1\"]},{\"uid\":[\"u1\"],\"membername\":[\"张三\"],\"sortlevel\":[\"1\"]}],\"child\":["
				+ "{\"uid\":[\"o2\"],\"nodename\":[\"研发部\"],\"sortlevel\":[\"2\"],\"member\":[{\"uid\":[\"u2\"],\"membername\":[\"李四\"],\"sortlevel\":[\"2\"]},"
				+ "{\"uid\":[\"u3\"],\"membername\":[\"王小明\"],\"sortlevel\":[\"1\"]}],\"child\":[{\"uid\":[\"o4\"],\"nodename\":[\"测试组\"],\"sortlevel\":[\"1\"]}]},"
				+ "{\"uid\":[\"o3\"],\"nodename\":[\"销售部\"],\"sortlevel\":[\"1\"],\"member\":[],\"child\":[]}]}}]}";
		Organization root = (Organization) LdapResultHandle.getInstance().getLdapSearchResult(json);
		assertEquals("总部", root.getName());
		assertEquals("3", root.getVersion());
		assertEquals("张三", root.getContactsList().get(0).getName());
		// of one level, by pinyin: zhangsan before zhongqi
		assertEquals("钟七", root.getContactsList().get(1).getName());
		// departments in their sort order, each under its parent; members in theirs
		assertEquals("销售部", root.getItemOrgs().get(0).getName());
		Organization rd = root.getItemOrgs().get(1);
		assertEquals("研发部", rd.getName());
		assertEquals("o1", rd.getPid());
		assertEquals("王小明", rd.getContactsList().get(0).getName());
		assertEquals("李四", rd.getContactsList().get(1).getName());
		assertEquals("o2", ((Contacts) rd.getContactsList().get(1)).getOid());
		assertEquals("测试组", rd.getItemOrgs().get(0).getName());
		// the contact attributes the detail screen shows, in their sort order; extra ones numbered
		assertEquals("Title", root.getAttrList().get(0).getName());
		assertEquals(1, root.getAttrList().get(0).getExpandAttrId());
	}

	/** The text of the row's view with this id, for the tree's row showing this name. */
	static String rowText(ExpandableListView lv, String name, int id) {
		int flat = lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group(lv, name)));
		View row = lv.getChildAt(flat - lv.getFirstVisiblePosition());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** J32: the address book keeps itself up to date: version, contact notices over MQTT, visible departments. */
	@Test
	public void addressBookUpdates() throws Exception {
		ContactGroupListView tree = openTree();
		ExpandableListView lv = tree.getGroupList();
		// The newest address-book version is kept.
		JSONObject carol = rest("auth.gettoken", "username=carol&password=carol123", null).getJSONObject("result");
		long newest = rest("ldap.get.newest.version", "auth_token=" + carol.getString("auth_token"), null)
				.getJSONObject("result").getLong("userversion");
		assertTrue(Host.waitFor(() -> MyApp.globalcontactver == newest, 10000));
		assertTrue(Host.waitFor(LoginControler::checkIsMqttLogin, 20000));

		// Bob's new signature comes over MQTT into his row.
		tapGroup(lv, "Research");
		JSONObject bob = rest("auth.gettoken", "username=bob&password=bob123", null).getJSONObject("result");
		rest("user.update.info", "auth_token=" + bob.getString("auth_token") + "&uid=1002@100&signature=Out today", null);
		assertTrue(Host.waitFor(() -> "Out today".equals(rowText(lv, "Bob Li", R.id.text)), 15000));

		// Carol puts up a picture (no notice); once the department's data is five minutes old, showing it
		// again asks the server and brings her picture.
		rest("user.update.info", "auth_token=" + carol.getString("auth_token") + "&uid=1003@100", jpeg());
		Organization research = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org, "o110");
		long old = System.currentTimeMillis() - 6 * 60 * 1000;
		research.setModifyTime(old);
		for (Organization c : research.getContactsList())
			c.setModifyTime(old);
		Host.click(tree.getSelectedLayout().getChildAt(0));
		tapGroup(lv, "Research");
		Contacts c = (Contacts) lv.getExpandableListAdapter().getGroup(group(lv, "Carol Wang"));
		assertTrue(Host.waitFor(() -> c.getIconPath() != null, 15000));
		ImageView icon = (ImageView) lv.findViewWithTag(PosExpandableListAdapter.getIconTag("1003@100"));
		assertTrue(Host.waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap() != MyApp.defaultOnlineBitmap, 10000));
	}
}
