/*
 * Shows a web page screen built on the shared web-browser base, taking its url, title and
 * light-app id from the launching intent. When a light-app id is present, it clears that app's
 * unread marker on a background thread. The title text is only replaced when the intent supplies a
 * non-empty one.
 */
package com.gartevo.dj.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.webbrowser.ScreenBaseWebBrowser;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.utils.LogUtils;

public class ScreenShakeApp extends ScreenBaseWebBrowser{

    private TextView title;
	private ImageButton back;
	private WebView webView;
	private DatabaseControler databaseControler;

	private String titleText = "";
	private String url;
	private String lightAppID = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before the id check below, because lightAppID is only filled from the
		// intent there and getStringExtra returns null when the extra is absent, which is why the
		// check tests for null as well as empty.
		init();
		initListener();
		//清除Lightapp对应cell的数据库消息红点
		if (lightAppID!=null && !lightAppID.equals("")) {
			updateUnreadTag(lightAppID);
		}
		LogUtils.e("ScreenShakeActivity");
	}

	private void init() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		titleText = intent.getStringExtra("title");
		lightAppID = intent.getStringExtra("lappID");
		
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.back);
		webView = (WebView) findViewById(R.id.webview);

		if (!TextUtils.isEmpty(titleText)) {
			title.setText(titleText);
		}
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		// Set here on the UI thread; the worker in updateUnreadTag still calls getInstance itself
		// if this is null when it runs.
		databaseControler=DatabaseControler.getInstance();
	}

	private void updateUnreadTag(final String appid) {
		// Runs on a plain new thread so onCreate is not held up by the database write. The steps
		// are ordered so the broadcast goes out only after the stored count for this app and the
		// current user's uid is already 0, letting receivers redraw their markers from the updated
		// data.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if (databaseControler==null) {
					databaseControler=DatabaseControler.getInstance();
				}
				
				//清除通知
				GlobalNotificationControler.getInstance().cancelLAppNotification();
				//清除数据库
				databaseControler.updateLatestChatCount(appid, MyApp.userInfo.getUid(), 0);
				//发送广播,修改界面红点
				sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
			}
		}).start();
		
	}
	
}
