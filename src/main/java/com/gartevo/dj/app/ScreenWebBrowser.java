package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.webbrowser.ScreenBaseWebBrowser;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;

public class ScreenWebBrowser extends ScreenBaseWebBrowser {

	private DatabaseControler databaseControler;
	private TextView title;
	private ImageButton back;
	private WebView webView;

	private String url;
	private String titleText = "";
	private String lightAppID = "";

	//生命周期
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initListener();

		if(lightAppID != null && !lightAppID.equals("")){
			updateUnreadTag(lightAppID);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		//加载布局
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		titleText = intent.getStringExtra("title");
		lightAppID = intent.getStringExtra("lappID");

		initViews();
		//页面加速
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		if (!TextUtils.isEmpty(titleText)) {
			title.setText(titleText);
		}
		webView.loadUrl(url);
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.webview);
	}


	private void initListener(){
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		databaseControler = DatabaseControler.getInstance();
	}
	
//更新未读标签
	private void updateUnreadTag(final String appid){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(databaseControler == null){
					databaseControler = DatabaseControler.getInstance();
				}
				GlobalNotificationControler.getInstance().cancelLAppNotification();
				
				//清除应用消息
				databaseControler.updateLatestChatCount(appid, MyApp.userInfo.getUid(), 0);
				//通知更新消息标签
				sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
			}
		}).start();
	}
}
