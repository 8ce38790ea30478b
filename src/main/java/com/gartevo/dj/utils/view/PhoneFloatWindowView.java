/*
 * A floating call button drawn in a window over other apps: it inflates float_button, records its
 * size in static fields and registers a receiver on MyWindowManager.service for stop, hide and
 * show actions. Dragging moves the window by rewriting x and y on the LayoutParams passed to
 * setParams, so setParams must come before the first drag. A touch that ends within 30 px of where
 * it started opens ScreenCall as a new task.
 */
package com.gartevo.dj.utils.view;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gartevo.dj.R;
import com.gartevo.dj.app.ScreenCall;
import com.gartevo.dj.core.FloatService;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.MyWindowManager;

import java.lang.reflect.Field;

/**电话悬浮窗view*/

@SuppressLint("ClickableViewAccessibility")
public class PhoneFloatWindowView extends LinearLayout {

	/**悬浮窗的宽*/
	public static int viewWidth;

	/**悬浮窗的高*/
	public static int viewHeight;

	/**系统状态栏的高*/
	private static int statusBarHeight;

	/**用于更新小悬浮窗的位置*/
	private WindowManager windowManager;

	/**
	 * Held by reference; drags change the caller's params object and push it back to
	 * WindowManager.
	 */
	private WindowManager.LayoutParams mParams;

	/**记录当前手指位置在屏幕上的X坐标值*/
	private float xInScreen;

	/**记录当前手指位置在屏幕上的Y坐标值*/
	private float yInScreen;

	/**记录手指按下时在屏幕上的X坐标的值*/
	private float xDownInScreen;

	/**记录手指按下时在屏幕上的Y坐标的值*/
	private float yDownInScreen;

	/**记录手指按下时在小悬浮窗的View上的X坐标的值*/
	private float xInView;

	/**记录手指按下时在小悬浮窗的View上的Y坐标的值*/
	private float yInView;
	
	/**
	 * The tag prefixes the three action strings below, which keeps them specific to this class.
	 */
	private static final String TAG = PhoneFloatWindowView.class.getCanonicalName();
	
	//电话悬浮窗停止
	public static final String STOPPHONEFLOATSERVICE = TAG + "stop_phone_floatService";
	//电话悬浮窗隐藏
	public static final String HIDEPHONEFLOATSERVICE = TAG + "hide_phone_floatService";
	//电话悬浮窗显示
	public static final String SHOWPHONEFLOATSERVICE = TAG + "show_phone_floatService";
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(STOPPHONEFLOATSERVICE.equals(intent.getAction())){
				stopService();
			} else if(HIDEPHONEFLOATSERVICE.equals(intent.getAction())){
				if(PhoneFloatWindowView.this != null){
					// INVISIBLE keeps the window's space and position, so showing it again needs
					// no relayout.
					PhoneFloatWindowView.this.setVisibility(View.INVISIBLE);
				}
			} else if(SHOWPHONEFLOATSERVICE.equals(intent.getAction())){
				if(PhoneFloatWindowView.this != null){
					PhoneFloatWindowView.this.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	/**
	 * 服务
	 */
	private Service service= MyWindowManager.service;

	/**
	 * The service field is read when the object is built, so MyWindowManager.service must be set
	 * before construction, or registerReceiver throws NullPointerException.
	 */
	public PhoneFloatWindowView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_button, this);
		View view = findViewById(R.id.small_window_layout);
		// These are the XML layout sizes, which may be the negative MATCH_PARENT or WRAP_CONTENT
		// constants rather than pixels.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(STOPPHONEFLOATSERVICE);
		mFilter.addAction(HIDEPHONEFLOATSERVICE);
		mFilter.addAction(SHOWPHONEFLOATSERVICE);
		service.registerReceiver(mReceiver, mFilter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			// Subtracting the status bar puts the y values in the same coordinates as the window's
			// position.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			updateViewPosition();
			break;
		case MotionEvent.ACTION_UP:
			//当手指按下和放开的差值较小时，模拟点击事件
			if (Math.abs(xDownInScreen - xInScreen) < 30 && Math.abs(yDownInScreen - yInScreen) < 30) {
					// Example: down at (100, 200) and up at (120, 215) differ by 20 and 15, so it
					// counts as a click.
					Intent intent = new Intent(getContext(), ScreenCall.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
			}
			
			break;
		}
		// Returning true consumes ACTION_DOWN, so the view keeps receiving the MOVE and UP events
		// of the gesture.
		return true;
	}
	
	/**
	 * Removes the window, clears the global reference, cancels FloatService's timer and resets the
	 * call-idle flag, then unregisters the receiver and stops the service when one is held.
	 */
	private void stopService(){
		// 将小悬浮窗从屏幕移除
		windowManager.removeView(this);
		MyWindowManager.floatWindowView = null;
		if(FloatService.timer != null){
			FloatService.timer.cancel();
			FloatService.timer = null;
		}
		MyApp.isPhoneCallIdle = false;
		if(service != null){
			service.unregisterReceiver(mReceiver);
			service.stopSelf();
		}
	}

	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	private int getStatusBarHeight() {
		// The height is cached in a static field. If the reflective lookup fails it stays 0, and
		// the lookup is tried again on the next call.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	private void updateViewPosition() {
		// The window origin is the finger position minus the grab offset inside the view, so the
		// grabbed point stays under the finger: a finger at (300, 500) grabbed at (20, 10) gives x
		// = 280, y = 490.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);
	}

}
