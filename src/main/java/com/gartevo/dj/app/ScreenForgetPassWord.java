package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;

/**
 * 找回密码：显示服务器上的找回密码页面（extra "url"）。登录前打开，不挂接JavaScriptInterface
 */
public class ScreenForgetPassWord extends Activity {

	private WebView webView;
	private TextView title;
	private ProgressBar pbWebview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_web_browser);
		title = (TextView) findViewById(R.id.title);
		pbWebview = (ProgressBar) findViewById(R.id.pb_webview);
		webView = (WebView) findViewById(R.id.webview);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				title.setText(pageTitle);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pbWebview.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				pbWebview.setProgress(newProgress);
			}
		});
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
