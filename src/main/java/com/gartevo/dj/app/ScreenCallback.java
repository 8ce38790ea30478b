/*
 * Shows the progress of a callback dial held by the PhoneDialAMI singleton: a waiting fragment
 * while it runs, a failed fragment when it fails. A listener added in onCreate switches to the
 * failed fragment or closes the screen as the state changes, and onNewIntent re-reads the state to
 * pick the fragment again. Destroying the screen removes the listener and stops the callback.
 */
package com.gartevo.dj.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.WindowManager;

import com.gartevo.dj.model.CallbackModel;
import com.gartevo.dj.utils.phone.PhoneDialAMI;
import com.gartevo.dj.utils.view.SingleFragmentActivity;
import com.galrazo.library.utils.LogUtils;

/**
 * Callback
 * 
 */
public class ScreenCallback extends SingleFragmentActivity {

	private static final String TAG = ScreenCallback.class.getCanonicalName();
	public static boolean isOnBackPress = true;
	private PhoneDialAMI.CallbackListener callbackListener;
	/**
	 * Volatile flag read by the listener so state events that arrive after destruction are
	 * ignored.
	 */
	private volatile boolean isDestroy = false;
	private CallbackModel currentCall;

	@Override
	protected Fragment createFragment() {
		// Returns null when the callback is neither running nor failed.
		Fragment fragment = null;
        currentCall = PhoneDialAMI.getInstance().getCurrentCall();
        if(PhoneDialAMI.getInstance().checkCallbackIsRunning()){
        	fragment = FragmentWaitCallback.newInstance(currentCall);
        }else if(PhoneDialAMI.getInstance().checkCallbackIsFailed()){
        	fragment = FragmentCallbackFailed.newInstance(currentCall);
        }
		return fragment;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		
		// 在锁屏上显示、点亮屏幕、不让手机进入睡眠
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		super.onCreate(arg0);
		callbackListener = new PhoneDialAMI.CallbackListener() {
			
			@Override
			public void callState(int callState, String message) {
				LogUtils.w(TAG, "callState "+ callState);
				if(isDestroy){
					return;
				}
				// 4: 回拨失败, 0: 空闲
				if(callState == 4){
					changeFragment(FragmentCallbackFailed.newInstance(currentCall), null);
				}else if(callState == 0){
					finish();
				}
			}
		};
		PhoneDialAMI.getInstance().addListener(callbackListener);

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
	    currentCall = PhoneDialAMI.getInstance().getCurrentCall();
	    if(PhoneDialAMI.getInstance().checkCallbackIsRunning()){
	    	changeFragment(FragmentWaitCallback.newInstance(currentCall), null);
	    }else if(PhoneDialAMI.getInstance().checkCallbackIsFailed()){
	    	changeFragment(FragmentCallbackFailed.newInstance(currentCall), null);
	    }

	
	}
	
	@Override
	public void onBackPressed() {
		// Back is allowed when no callback runs, or while a running callback is still waiting; in
		// any other state the key does nothing.
		if(!PhoneDialAMI.getInstance().checkCallbackIsRunning()){
			super.onBackPressed();
		}else{
			if(PhoneDialAMI.getInstance().checkCallbackIsWating()){
				super.onBackPressed();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {

		Log.i(TAG, "call activity destroy");


		isDestroy = true;
		if(callbackListener != null){
			PhoneDialAMI.getInstance().removeListener(callbackListener);
		}
		//关闭回拨
		PhoneDialAMI.getInstance().stopCallback();
		super.onDestroy();
	}

}
