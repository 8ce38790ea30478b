package com.gartevo.dj.app.webbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.galrazo.library.utils.net.CheckNetWork;

import java.util.HashMap;
import java.util.Map;

/**
 *  @description ：基础内嵌网络框架浏览页面
 *  @file ScreenBaseWebBrowser.java
 */

public class ScreenBaseWebBrowser extends Activity {
	private WebView webView;
	private TextView title;
	private String url = "";
	private String titleText = "";
	private ProgressBar pbWebview;

	private ImageButton back;

	private JavaScriptInterfaceImpl jsImpl;
	/**
	 * Also reset to "1" in init when the extra is absent.
	 */
	private String lightAppID = "1";

	// 标题改变过就不在改变
	private boolean isOnReceivedTitle;

	// 标题map
	private Map<String, Object> title_map = new HashMap<String, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_web_browser);
		init();
		initListener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		Intent intent = getIntent();

		url = intent.getStringExtra("url");
		titleText = intent.getStringExtra("title");
		lightAppID = intent.getStringExtra("lappID");
		Log.e("ScreenBaseWebBrowser:", "lightAppID = " + lightAppID);
		if (lightAppID == null)
			lightAppID = "1";

		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.webview);
		pbWebview = (ProgressBar) findViewById(R.id.pb_webview);

		// A non-empty title extra wins, because onReceivedTitle and onPageFinished overwrite the
		// title only when titleText is empty.
		if (!TextUtils.isEmpty(titleText)) {
			title.setText(titleText);
		}

		webView.setWebViewClient(new MyWebViewClient());
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		jsImpl = new JavaScriptInterfaceImpl(this, webView);
		jsImpl.setLightAppID(lightAppID);
		// The bridge is set up before loadUrl at the end of init, so it exists when the first page
		// starts.
		jsImpl.init();

		// 设置缓存路径
		String appCachePath = getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath();
		if (appCachePath == null)
			appCachePath = "";
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCachePath(appCachePath);
		// 判断网络是否是连通的
		if (CheckNetWork.isNetWorkAvailable(this)) {
			// 设置为默认缓存加载
			webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			// 设置为离线加载
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 开启本地DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		// 设置应用缓存大小
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 5);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases are kept in the app-private "database" directory.
		String databasePath = getApplicationContext()
				.getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(databasePath);

		webView.loadUrl(url);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps both the bridge and the WebView history. This listener never finishes the
				// activity itself.
				back();
				webView.goBack();
			}
		});
		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode,KeyEvent event) {
				// Only the key-down of BACK while history exists is consumed; returning false
				// leaves every other key to normal handling.
				boolean result = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
						webView.goBack(); // goBack()表示返回webView的上一页面
						result = true;
					}
				}
				return result;
			}
		});
	}

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (titleText == null || titleText.trim().equals("")) {
				ScreenBaseWebBrowser.this.title.setText(title);
			}
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {
			super.onReceivedIcon(view, icon);
		}

		// 此处监听加载进度
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 100 hides the bar. Any other value shows it again and sets it, so each new page load
			// brings the bar back.
			if (newProgress == 100) {
				// 网页加载完成
				pbWebview.setVisibility(View.GONE);
			} else {
				if (pbWebview.getVisibility() == View.GONE)
					pbWebview.setVisibility(View.VISIBLE);
				pbWebview.setProgress(newProgress);
			}

			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier,
											long currentQuota, long estimatedSize,
											long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			// Grants twice the estimated size, e.g. an estimate of 1 MB gets a 2 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The match is anywhere in the URL, not only at the start.
			if (url.contains("qfh://")) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				finish();
				return true;
			}
			Log.w("shouldOverrideUrlLoading", url + "");
			// All other URLs load in this same view, and returning true stops the system from
			// opening a browser.
			view.loadUrl(url);
			return true;
		}

		// 开始加载
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		// 结束加载
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 网页结束加载时设置网页标题
			if (TextUtils.isEmpty(titleText)) {
				title.setText(view.getTitle());
			}
			// A title found in title_map for the finished URL is applied once, and the flag stops
			// later pages from replacing it.
			if (isOnReceivedTitle == false) {
				if (title_map.get(url) != null) {
					title.setText(title_map.get(url).toString());
					isOnReceivedTitle = true;
				}
			}
		}

		// 证书校验失败时取消加载
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so the page is not shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	}
	
	/**
	 * Notifies the bridge only; navigation is left to the caller.
	 */
	public void back(){
		if(jsImpl != null){
			jsImpl.back();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (jsImpl != null) {
			jsImpl.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onBackPressed() {
		back();
		webView.goBack();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The bridge is torn down before the activity's own destruction.
		if (jsImpl != null) {
			jsImpl.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (jsImpl != null) {
			jsImpl.JSOnResume();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (jsImpl != null) {
			jsImpl.JSOnStop();
		}
	}
}
