package com.gartevo.dj.utils;

import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;

import com.gartevo.dj.utils.view.PhoneFloatWindowView;

/**
 * 通话悬浮窗的创建与移除（由FloatService调用）
 */
public class MyWindowManager {

	/** 创建悬浮窗的服务，PhoneFloatWindowView用它注册广播和结束服务，须在创建悬浮窗之前设置 */
	public static Service service;

	/** 当前显示的通话悬浮窗，没有时为null */
	public static PhoneFloatWindowView floatWindowView;

	/**
	 * 在屏幕右侧中间创建通话悬浮窗；没有悬浮窗权限时不创建
	 */
	@SuppressWarnings("deprecation")
	public static void createSmallWindow(Context context) {
		if (floatWindowView != null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
			return;
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		floatWindowView = new PhoneFloatWindowView(context);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = PhoneFloatWindowView.viewWidth;
		params.height = PhoneFloatWindowView.viewHeight;
		params.x = screenWidth - params.width;
		params.y = screenHeight / 2;
		floatWindowView.setParams(params);
		windowManager.addView(floatWindowView, params);
	}

	/**
	 * 移除通话悬浮窗
	 */
	public static void removeSmallWindow(Context context) {
		if (floatWindowView != null) {
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(floatWindowView);
			floatWindowView = null;
		}
	}
}
