/*
 * Floating bubble that shows how many new instant messages arrived. Construction inflates the
 * layout, stores the bubble's declared size in static fields and registers a receiver for the stop
 * action. When that broadcast arrives, the view unregisters the receiver, detaches from the window
 * manager if attached and clears ImWindowManager's singleton reference. Any touch is handed to the
 * ICallback.
 */
package com.gartevo.dj.utils.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.utils.ImWindowManager;

@SuppressLint("ClickableViewAccessibility")
public class ImFloatWindowView extends LinearLayout {
	public static int viewWidth;
	public static int viewHeight;
	private static int statusBarHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams mParams;
	private static final String TAG = ImFloatWindowView.class.getCanonicalName();
	/**
	 * Action built from the class's canonical name plus a suffix; in this class, only this
	 * broadcast unregisters the receiver and removes the view.
	 */
	public static final String STOPIMFLOATWINDOWVIEW = TAG + "stop_IM_float_WindowView";
	private ICallback iCallback;
	
	public ImFloatWindowView(Context context, int newIMNumber, ICallback iCallback) {
		super(context);
		this.iCallback = iCallback;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.im_float_button, this);
		View view = findViewById(R.id.small_window_layout);
		TextView percentView = (TextView) findViewById(R.id.content);
		// Sizes come from the layout parameters declared in the layout, not from measurement, and
		// are shared by all instances.
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		percentView.setText(new StringBuilder(String.valueOf(newIMNumber)).append("条新消息").toString());
		
		IntentFilter mFilter = new IntentFilter(STOPIMFLOATWINDOWVIEW);
		context.registerReceiver(mReceiver, mFilter);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    if (STOPIMFLOATWINDOWVIEW.equals(action)) {
		    	// The receiver unregisters itself first, so later stop broadcasts do not reach
		    	// this instance.
		    	getContext().unregisterReceiver(this);
		    	if(ImFloatWindowView.this.getParent() != null){
	    			windowManager.removeView(ImFloatWindowView.this);
	    		}
	    		// 将单例置空
	    		ImWindowManager.floatWindowView = null;
		    }
	    }
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch event, whether down, move or up, calls rollBack, and returning true consumes
		// it.
		iCallback.rollBack();
		return true;
	} 
  
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}
	
	public interface ICallback{
		public void rollBack();
	}
}
