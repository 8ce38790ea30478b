package com.gartevo.dj.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.FileManager.FileExplorerTabActivity;
import com.gartevo.dj.Host;
import com.gartevo.dj.JS.DecodeJSON;
import com.gartevo.dj.JS.GenerateCallBackString;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.BaseTabFragment;
import com.gartevo.dj.app.ContactsFragment;
import com.gartevo.dj.app.LappFragment;
import com.gartevo.dj.app.ScreenGroupEnterpriseMemberPicker;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.ScreenWebBrowser;
import com.gartevo.dj.app.webbrowser.ScreenDownloadManager;
import com.gartevo.dj.app.webbrowser.ScreenTransferDetail;
import com.gartevo.dj.app.webbrowser.fiveplus.FivePlusWebViewActivity;
import com.gartevo.dj.app.webbrowser.fiveplus.WebViewMode_FeatureImpl;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.model.WebCallJSModel;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.model.TransferModel;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** J49 home grid, J50 JavaScript bridge, J51 git light app, J52 file transfers, J53 DCloud plug-in. */
@RunWith(RobolectricTestRunner.class)
public class LightAppTest {

	static final String ALICE = "1001@100";

	@Test
	public void homeGridBridgeTransfersAndGitApp() throws Exception {
		// a device has an id (the MQTT client id is made from it) and a mounted SD card
		Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ScreenMain main = (ScreenMain) Host.startAndLogin("alice", "alice123");
		// the contacts tab loads the organisation (picked from by SelectContacts)
		Host.click(main.getTabView(tab(main, ContactsFragment.class)));
		assertTrue(Host.waitFor(() -> MyApp.root_org != null, 30000));
		Host.click(main.getTabView(tab(main, LappFragment.class)));

		// J49: the office of alice's work address is the title; the server's apps are the tiles
		assertTrue(Host.waitFor(() -> Host.screen().matches(".*Head office.*Bridge test.*Notes.*"), 20000));
		assertEquals("Head office", Host.app().getSharedPreferences("djuserworkaddress", Context.MODE_PRIVATE).getString(ALICE, null));
		tile("Bridge test");
		assertTrue(Host.waitForScreen(ScreenWebBrowser.class, 5000));
		WebView wv = (WebView) Host.top().findViewById(R.id.webview);
		assertEquals("https://" + Host.SERVER + ":" + Host.PORT + "/lapp/bridge/index.html?app=1&uid=" + ALICE + "&eguid=1000&auth_token="
				+ MyApp.userInfo.getAuthToken(), shadowOf(wv).getLastLoadedUrl());

		// J50: the page's requests, each answered with the request and its result
		JSONObject r = send("GetAppVersion", "{}");
		assertEquals("GetAppVersion", r.getJSONObject("request").getString("name"));
		assertEquals(0, r.getJSONObject("result").getInt("status"));
		assertEquals("1", params(r).getString("versionCode"));
		r = send("RequestAccountInfo", "{\"typeList\":\"uid;eid\"}");
		assertEquals(ALICE, params(r).getString("uid"));
		assertEquals("100", params(r).getString("eid"));
		// the cache: stored per app and type; cleared by type, then the whole app
		assertEquals("success", params(send("AppCacheStore", "{\"appID\":\"1\",\"type\":\"1\",\"key\":\"a\",\"data\":\"hello\"}")).getString("storeStatus"));
		send("AppCacheStore", "{\"appID\":\"1\",\"type\":\"2\",\"key\":\"b\",\"data\":\"world\"}");
		assertEquals("hello", params(send("AppCacheFetch", "{\"appID\":\"1\",\"type\":\"1\",\"key\":\"a\"}")).getString("data"));
		send("AppCacheClear", "{\"appID\":\"1\",\"type\":\"1\"}");
		assertEquals("", params(send("AppCacheFetch", "{\"appID\":\"1\",\"type\":\"1\",\"key\":\"a\"}")).getString("data"));
		assertEquals("world", params(send("AppCacheFetch", "{\"appID\":\"1\",\"type\":\"2\",\"key\":\"b\"}")).getString("data"));
		send("AppCacheClear", "{\"appID\":\"1\"}");
		assertEquals("", params(send("AppCacheFetch", "{\"appID\":\"1\",\"type\":\"2\",\"key\":\"b\"}")).getString("data"));
		// a request without "callback" gets no answer
		String last = shadowOf(wv).getLastLoadedUrl();
		js(wv).invoke(shadowOf(wv).getJavascriptInterface("JavaScriptInterface"),
				"{\"request\":{\"id\":\"9\",\"name\":\"Toast\",\"params\":{\"message\":\"Bridge test sent 9 requests\"}}}");
		Host.pump();
		assertEquals("Bridge test sent 9 requests", Host.toast());
		assertSame(last, shadowOf(wv).getLastLoadedUrl());
		// a contact from the page goes to the phone's address book
		r = send("AddLocalContact", "{\"contactInfo\":[{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phones\":{\"phonesList\":[{\"value\":\"5551234\"}]}}]}");
		assertEquals(0, r.getJSONObject("result").getInt("status"));
		List<ContentProviderOperation> ops = shadowOf(Host.app().getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
		assertTrue(ops.toString(), ops.toString().contains("LeeAnn") && ops.toString().contains("5551234"));
		// contacts picked on the app's picker
		send("SelectContacts", "{\"maxCount\":2}");
		assertTrue(Host.waitForScreen(ScreenGroupEnterpriseMemberPicker.class, 5000));
		pick("Research");
		pick("Bob Li");
		Host.click(R.id.ok_button);
		assertTrue(Host.waitForScreen(ScreenWebBrowser.class, 5000));
		r = json(shadowOf(wv).getLastLoadedUrl());
		assertEquals(1, params(r).getInt("contactCount"));
		assertEquals("1002@100", params(r).getJSONArray("contacts").getJSONObject(0).getJSONObject("contactInfo").getString("uid"));
		// a message to a contact opens the chat with him
		send("SendMqttMsg", "{\"tid\":\"1002@100\",\"type\":\"0\",\"content\":\"hello\",\"receiverType\":\"Person\"}");
		assertTrue(Host.waitForScreen(ScreenIMChat.class, 5000));
		assertTrue(Host.screen(), Host.screen().contains("Bob Li"));
		assertEquals(0, json(shadowOf(wv).getLastLoadedUrl()).getJSONObject("result").getInt("status"));
		backTo(ScreenWebBrowser.class);

		// J52: a file picked for the page is uploaded ...
		File f = new File(Environment.getExternalStorageDirectory(), "report.txt");
		Files.write(f.toPath(), "quarterly figures".getBytes(StandardCharsets.UTF_8));
		send("Upload", "{\"taskID\":\"t1\",\"uploadUrl\":\"\",\"webAppTransferID\":\"w1\",\"suffix\":\".txt\"}");
		assertTrue(Host.waitForScreen(FileExplorerTabActivity.class, 5000));
		ListView files = (ListView) ((ViewGroup) Host.top().findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < files.getCount(); i++)
			if ("report.txt".equals(files.getItemAtPosition(i)))
				files.performItemClick(null, i, i);
		assertTrue(Host.waitForScreen(ScreenTransferDetail.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("已上传"), 20000));
		backTo(ScreenWebBrowser.class);
		r = json(shadowOf(wv).getLastLoadedUrl());
		assertEquals("Success", params(r).getString("transferStatus"));
		String url = params(r).getString("uploadPath");
		assertTrue(url, url.startsWith("https://" + Host.SERVER + ":" + Host.PORT + "/files/"));
		// ... and downloaded again; the download manager lists it and deletes it
		send("Download", "{\"fileName\":\"copy.txt\",\"fileID\":\"f1\",\"taskID\":\"t2\",\"size\":17,\"path\":\"" + url + "\",\"isAutoDownload\":1}");
		assertTrue(Host.waitForScreen(ScreenTransferDetail.class, 5000));
		assertTrue(Host.waitFor(() -> Host.screen().contains("已下载"), 20000));
		List<TransferModel> records = DatabaseControler.getInstance().getTransferRecordList(ALICE);
		assertEquals(1, records.size());
		File copy = new File(records.get(0).getLocalPath());
		assertEquals("quarterly figures", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		Host.click(R.id.ibtn_download_list);
		assertTrue(Host.waitForScreen(ScreenDownloadManager.class, 5000));
		assertTrue(Host.screen().contains("copy.txt"));
		ListView list = (ListView) Host.top().findViewById(R.id.lv_list);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.pump();
		assertFalse(copy.exists());
		assertTrue(DatabaseControler.getInstance().getTransferRecordList(ALICE) == null
				|| DatabaseControler.getInstance().getTransferRecordList(ALICE).isEmpty());
		backTo(ScreenMain.class);

		// J51: the git light app is fetched from the server's repository and opened from the copy
		tile("Notes");
		assertTrue(Host.waitForScreen(FivePlusWebViewActivity.class, 30000));
		String local = shadowOf((WebView) Host.top().findViewById(R.id.webview)).getLastLoadedUrl();
		File page = new File(Host.app().getFilesDir(), "git/100/" + ALICE + "/2/notes/index.html");
		assertEquals("file://" + page.getPath(), local);
		assertTrue(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8).contains("installed from its git repository"));
		for (LAppModel m : DatabaseControler.getInstance().getAllLightApp(ALICE))
			if ("2".equals(m.getLAppID()))
				assertEquals(m.getLAppVer(), m.getLocalLAppRepositoryVer());
	}

	/** The rules of the bridge: which requests make a model, what it carries, the answer's JSON. */
	@Test
	public void requestParsingAndCallbackJson() throws Exception {
		assertNull(DecodeJSON.requestSchema("{\"request\":{\"name\":\"Toast\"}}"));
		assertNull(DecodeJSON.requestSchema("not json"));
		// "request" may be an object or a string holding one; only "callback" asks for an answer
		assertFalse(DecodeJSON.requestSchema("{\"request\":\"{\\\"id\\\":1,\\\"name\\\":\\\"Toast\\\"}\"}").isReturn());
		String add = "{\"request\":{\"id\":\"7\",\"name\":\"AddLocalContact\",\"callback\":\"\",\"params\":{\"contactInfo\":["
				+ "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"phones\":{\"phonesList\":[{\"value\":\"5551234\"}]}},{\"firstName\":\"Bo\"}]}}}";
		WebCallJSModel m = DecodeJSON.requestSchema(add);
		assertTrue(m.isReturn());
		assertEquals("LeeAnn", m.getContactsBeansArr().get(0).getName());
		assertEquals("5551234", m.getContactsBeansArr().get(0).getValue());
		assertEquals("Bo", m.getContactsBeansArr().get(1).getName());
		assertNull(m.getContactsBeansArr().get(1).getValue());
		m = DecodeJSON.requestSchema("{\"request\":{\"id\":\"8\",\"name\":\"SearchLocalContacts\",\"params\":{}}}");
		assertEquals(9999, m.getCommonParams().getInt("maxCount"));
		assertEquals("", m.getCommonParams().getString("searchString"));

		// the answer is the request with its result (an earlier result replaced)
		JSONObject ok = new JSONObject(GenerateCallBackString.commonCallBack(" {\"request\":{\"id\":\"1\"},\"result\":{\"status\":-1}} "));
		assertEquals("1", ok.getJSONObject("request").getString("id"));
		assertEquals("{\"status\":0}", ok.getJSONObject("result").toString());
		assertEquals(-1, new JSONObject(GenerateCallBackString.CommonFalseCallBack(add)).getJSONObject("result").getInt("status"));
		assertEquals("", GenerateCallBackString.commonCallBack(null));
	}

	/** J53: the DCloud runtime's part: it loads the feature and calls it from a page. */
	@Test
	public void dcloudFeatureAnswersTest() {
		WebViewMode_FeatureImpl feature = new WebViewMode_FeatureImpl();
		feature.init(null, "WebViewMode");
		IWebview page = new IWebview() {
		};
		assertEquals("\"xxxxxxxxxx\"", feature.execute(page, "test", new String[0]));
		assertNull(feature.execute(page, "other", new String[0]));
		feature.dispose("notes");
	}

	static int tab(ScreenMain main, Class<?> c) {
		for (Fragment f : ((MyFragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter()).getFragmentsList())
			if (c.isInstance(f))
				return ((BaseTabFragment) f).getTabIndex();
		throw new AssertionError(c);
	}

	static void backTo(Class<? extends Activity> c) {
		for (int k = 0; k < 40 && !c.isInstance(Host.top()); k++) {
			Host.top().onBackPressed();
			Host.pump();
		}
		assertTrue(Host.screen(), c.isInstance(Host.top()));
	}

	/** The interface object the screen gave its WebView, and its sendToNative, as the page calls it. */
	static Method js(WebView wv) throws Exception {
		Method m = shadowOf(wv).getJavascriptInterface("JavaScriptInterface").getClass().getMethod("sendToNative", String.class);
		m.setAccessible(true);
		return m;
	}

	/** Sends the page's request; the answer the app loads back into the WebView. */
	static JSONObject send(String name, String params) throws Exception {
		WebView wv = (WebView) Host.top().findViewById(R.id.webview);
		String before = shadowOf(wv).getLastLoadedUrl();
		js(wv).invoke(shadowOf(wv).getJavascriptInterface("JavaScriptInterface"),
				"{\"request\":{\"id\":\"1\",\"name\":\"" + name + "\",\"callback\":\"1\",\"params\":" + params + "}}");
		Host.waitFor(() -> shadowOf(wv).getLastLoadedUrl() != before || !(Host.top() instanceof ScreenWebBrowser), 5000);
		String url = shadowOf(wv).getLastLoadedUrl();
		return url == before ? null : json(url);
	}

	static JSONObject json(String url) throws Exception {
		String p = "javascript:API.JsCallback('";
		assertTrue(url, url.startsWith(p) && url.endsWith("')"));
		return new JSONObject(url.substring(p.length(), url.length() - 2));
	}

	static JSONObject params(JSONObject answer) throws Exception {
		return answer.getJSONObject("result").getJSONObject("params");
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
		for (int i = 0; i < grid.getCount(); i++) {
			View v = grid.getAdapter().getView(i, null, grid);
			if (texts(v).contains(name)) {
				grid.performItemClick(v, i, i);
				Host.pump();
				return;
			}
		}
		throw new AssertionError("no tile " + name);
	}

	/** Taps the row of the member picker's tree that shows label. */
	static void pick(String label) {
		ExpandableListView l = (ExpandableListView) Host.top().findViewById(R.id.group_list);
		assertTrue(label, Host.waitFor(() -> {
			ExpandableListAdapter a = l.getExpandableListAdapter();
			for (int i = 0; i < a.getGroupCount(); i++) {
				View v = a.getGroupView(i, false, null, l);
				if (texts(v).contains(label))
					return l.performItemClick(v, l.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), i) || true;
			}
			return false;
		}, 5000));
		Host.pump();
	}
}
