/*
 * Sends the app's asynchronous requests to two back ends. Each URL is built from static MyApp
 * configuration and the logged-in user's details, then handed to AsyncNetRequestRunner together
 * with the caller's RequestListener, which receives the response. One method POSTs form parameters
 * to the ELGG web-service base; the other two GET PHP endpoints under webServiceBaseIp and
 * djinfourl. MyApp.userInfo must be populated before the user-based calls.
 */
package com.gartevo.dj.utils.net;

import android.net.Uri;
import android.util.Log;

import com.gartevo.dj.core.MyApp;
import com.galrazo.library.utils.net.AsyncNetRequestRunner;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 单点登录所有通信控制器
 * 
 * 
 */
public class DjControler {

	/**
	 * 根据uid 请求电信用户信息
	 */

	public static void asyncElggUserInfo(RequestListener listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// user_id and query_id both carry the current uid, so the request asks for the logged-in
		// user's own record.
		params.add(new BasicNameValuePair("user_id", MyApp.userInfo.getUid()));
		params.add(new BasicNameValuePair("query_id", MyApp.userInfo.getUid()));
		params.add(new BasicNameValuePair("auth_token", MyApp.userInfo
				.getAuthToken()));
		params.add(new BasicNameValuePair("api_key",
				"YOUR_API_KEY"));
		StringBuilder url = new StringBuilder();
		// The method name is appended directly to the base, so ELGG_webService must already end
		// with whatever separator the service expects.
		url.append(MyApp.ELGG_webService).append("ldap.client.get.user.info");
		Log.d("111111111111111111111111111111111111", url.toString());
		AsyncNetRequestRunner.request(url.toString(), params, "POST",
				listener);

	}

	public static void asynGetOrginfo(RequestListener requestListener) {
		StringBuffer url = new StringBuffer().append("http://")
				.append(MyApp.webServiceBaseIp).append("/")
				.append(MyApp.djinfourl).append("orginfo.php?");
		url.append("uid=" + MyApp.userInfo.getUid());
		// The work address is percent-encoded with Uri.encode because it is free text, while the
		// uid is appended as it stands.
		url.append("&officeaddress=" + Uri.encode(MyApp.djuserworkaddress));
		// The millisecond timestamp makes every URL distinct, so no two requests share a cache
		// key.
		url.append("&timestamp=" + System.currentTimeMillis());
		Log.d("1111111111111222222222222222222222222222222", url.toString());
		// Null parameters because everything travels in the query string of a GET.
		AsyncNetRequestRunner.request(url.toString(), null, "GET",
				requestListener);
	}

	/**
	 * 获取所有 应用版本信息
	 * 
	 * @param requestListener
	 */
	public static void asynGetVersioninfo(RequestListener requestListener) {
		StringBuffer url = new StringBuffer().append("http://")
				.append(MyApp.webServiceBaseIp).append("/")
				.append(MyApp.djinfourl).append("versioninfo.php?");
		url.append("timestamp=" + System.currentTimeMillis());
		Log.d("11111111111333333333333333333333", url.toString());
		AsyncNetRequestRunner.request(url.toString(), null, "GET",
				requestListener);
	}

}
