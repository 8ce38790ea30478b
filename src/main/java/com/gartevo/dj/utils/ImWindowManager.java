package com.gartevo.dj.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.gartevo.dj.utils.view.ImFloatWindowView;

/**
 * 聊天界面“N条新消息”悬浮提示的创建。提示随聊天界面显示，收到STOPIMFLOATWINDOWVIEW广播时移除
 */
public class ImWindowManager {

	/** 当前显示的提示，没有时为null */
	public static ImFloatWindowView floatWindowView;

	/**
	 * 在context（聊天界面）右上方显示未读消息数提示，点击时回调iCallback；已显示时不再创建
	 */
	public static void createFloatWindow(Context context, int newIMNumber, ImFloatWindowView.ICallback iCallback) {
		if (floatWindowView != null) {
			return;
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		floatWindowView = new ImFloatWindowView(context, newIMNumber, iCallback);
		// 应用内窗口，挂在聊天界面上，不需要悬浮窗权限
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.width = ImFloatWindowView.viewWidth;
		params.height = ImFloatWindowView.viewHeight;
		params.x = 0;
		params.y = context.getResources().getDisplayMetrics().heightPixels / 6;
		floatWindowView.setParams(params);
		windowManager.addView(floatWindowView, params);
	}
}
