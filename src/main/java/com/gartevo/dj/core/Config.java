/*
 * Holds app-wide configuration as static fields, some constant and some writable at runtime, and
 * loads further settings from a properties resource bundled with the app.
 */
package com.gartevo.dj.core;

import com.gartevo.dj.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 配置项类
 */
public class Config {
	public static final String defaultip = "203.0.113.10";
	public static String defaultport = "443";
	public static String updateServiceSuffix ="/an";
	public static boolean isUseHttps = true;//是否使用https
	public static boolean isUseSSL = true;//是否使用全局ssl连接
	public static boolean isExistedPhoneFloatWindow = false;//是否需要集成电话浮动窗口

	public static final int REGROCODE_QUERY_RANGE = 3000;
	public static final int defaultColumnsNum = 3;
	public static boolean isSettingsButtonGone = false; // 是否隐藏设置按钮
	public static boolean isRegistButtonGone = true; // 是否隐藏注册按钮
	public static boolean isSplashTextGone = false; // 是否隐藏启动画面下方的文字信息
	/**
	 * 20*1024*1024 is 20,971,520 bytes, that is 20 MiB.
	 */
	public static final int discCacheSize = 20*1024*1024;//disc缓存的大小

	public static final long locationInterval = 5000;//定位间隔

	public static boolean isSipEncrypt = false;
	public static final boolean OnceLocation = true;  //定位访问网络时，是否只用访问一次网络
	public static int MAX_MEET_PICK_NUM = 16;
	public static int MAX_MEET_SPEAKER = 5;
	public static int MAX_GROUP_PICK_NUM = 100;
	public static final String lAppGitPort = "8011";
	public static int defaultLocalContactVersion = 1;
	public static final boolean useNewVersion = true;
	public static final String registUrl = "portal.example/app/reg";
	public static final String buglyappId = "YOUR_BUGLY_APP_ID";
	public static  boolean buglyisDebug = true;
	public static final boolean isVideoEnable = false;
	public static final boolean isVoipEnable = false;
	public static final boolean isSendFileReceiverReplyMessage = true;
	public static final boolean isCallbackEnable = false;
	public static final boolean isShowHelp = false;
	public static final boolean isSendSyncReadMsg = false;

	/**
	 * 读取程序配置信息
	 */
	public static Properties getConfigInfo(){
		// Requires MyApp's context to be set. Each call reads the raw resource afresh and returns
		// a new Properties. A read failure is only printed, so the caller may get partial or empty
		// properties rather than an exception.
		InputStream inputStream = MyApp.getContext().getResources().openRawResource(R.raw.config);
		BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream));
		Properties configProto = new Properties();
		try {
			// Properties.load(Reader) parses key=value lines as the standard properties format
			// defines.
			configProto.load(bf);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closing the buffered reader also closes the wrapped reader and the resource
				// stream.
				bf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return configProto;
	}
}
