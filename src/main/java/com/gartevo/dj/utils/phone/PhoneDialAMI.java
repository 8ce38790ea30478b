/*
 * Runs a dial-back call through a remote dial service and tracks its state for the screen and for
 * listeners. createOutgoingCallDelay sets the waiting state, resolves the contact and number, and
 * opens ScreenCallback. After two seconds, if the same call is still waiting, it checks the login
 * and the caller's numbers and asks PhoneWSImpl to dial. A success result logs the call and ends
 * it fifteen seconds later; a failure result sets the failed state. Every state change goes
 * through changeCallstate, which stores the state and message and notifies each registered
 * listener.
 */
package com.gartevo.dj.utils.phone;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenCallback;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.CallbackModel;
import com.galrazo.library.model.Contacts;

import java.util.ArrayList;

/**
 * 调用AMI拨号中心的拨号处理逻辑
 * 1、显示呼叫过程等待状态
 * 2、呼叫
 * 3、显示呼叫状态
 */
public class PhoneDialAMI {
	/**
	 * Written from Handler callbacks and from the dial result callback; volatile so each read sees
	 * the latest write.
	 */
	private volatile int callState;
	private String stateMessage;
	/**
	 * Identifies the call in progress; delayed runnables compare against it so that one left over
	 * from an earlier call has no effect on a newer call.
	 */
	private CallbackModel currentCall;
	
	/**
	 * In seconds: the wait before the dial request is sent.
	 */
	private final int waitDelay = 2;
	/**
	 * In seconds, from a successful dial to the end state.
	 */
	private final int finishDelay = 15;
	private ProgressDialog progressDialog;
	/**
	 * Made in the private constructor, so it is bound to the Looper of whichever thread first
	 * calls getInstance, and the delayed runnables run on that thread.
	 */
	private Handler handler;
	
	/**
	 * Guarded by the lock on this in addListener, removeListener and changeCallstate.
	 */
	ArrayList<CallbackListener> listeners = new ArrayList<CallbackListener>();//控件监听器集合
	
	
	public interface CallbackListener {
		public void callState(int state,String message);
	}
	
	
	private PhoneDialAMI() {
		callState = CallbackState.CALL_STATUS_END;
		handler = new Handler();
	}
	private static PhoneDialAMI instance = null;// 当前实例
	
	/**
	 * Created on the first call, with a second check under the class lock so two racing threads
	 * build only one instance.
	 */
	public static PhoneDialAMI getInstance() {
		if (instance == null) {
			synchronized (PhoneDialAMI.class) {
				if (instance == null) {
					instance = new PhoneDialAMI();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Shows an indeterminate dialog the user cannot cancel; the key listener returns false, so
	 * keys keep their default handling.
	 */
	private void createDialog(Context context){
		progressDialog=ProgressDialog.show(context, "", context.getResources().getString(R.string.call_requesting), true, false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					event.getKeyCode();
				}
				return false;
			}
		});
	}
	
	private void setDialogMessage(String msg){
		if (progressDialog!=null)
		{
			progressDialog.setMessage(msg);
		}
	}
	
	private void dismissDialog(){
		if (progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Compares the call captured now with currentCall when the delay ends; if that call already
	 * ended or a new one began, the end state is not set.
	 */
	private void delayFinish(int time){
		if (handler!=null)
		{
			final CallbackModel call = currentCall;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (currentCall == call)
					changeCallstate(CallbackState.CALL_STATUS_END);
				}
			}, time*1000);
		}
	}
	
	public void createOutgoingCallDelay(final Context context,String number,String remoteUid){
		final int delay = waitDelay;
		createOutgoingCall(context, number, remoteUid, delay);
	}
	
	/**
	 * Ignored while a call is waiting, dialing or in its success period, and ignored when handler
	 * is null; after failure or end, a new call can start.
	 */
	private void createOutgoingCall(final Context context,String number,String remoteUid,int delay){
		if(!checkCallbackIsRunning())
		if (handler!=null){
			changeCallstate(CallbackState.CALL_STATUS_OUTGOING_WAITING);
			Contacts contacts = null;
			String remoteNumber = number;
			// A uid takes priority over the number; when a contact is found, its mobile number
			// replaces the number passed in.
			if (!TextUtils.isEmpty(remoteUid)) {
				contacts = GlobalOrganizationManager.searchContactsByUid(remoteUid);
			} else {
				contacts = (Contacts) GlobalOrganizationManager.searchContactByPhoneNum(MyApp.root_org, number);
			}
			if (contacts!=null)
			{
				remoteNumber = contacts.getMobileNum();
			}
			final Contacts realContacts = contacts;
			final String realRemoteNumber = remoteNumber;
			// Set even when the number is empty, so the failure screen still has a call to show.
			currentCall = new CallbackModel(realContacts,realRemoteNumber);
			if (!TextUtils.isEmpty(realRemoteNumber)){
				launchCallbackActivity(context);
				
				final CallbackModel call = currentCall;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// If cancelCallback runs during the delay, the state becomes end and
						// currentCall is cleared, so this check skips the dial; a raw number with
						// no matching contact still reaches the next step but fails there because
						// realContacts is null.
						if(callState==CallbackState.CALL_STATUS_OUTGOING_WAITING && currentCall == call){
							createOutgoingCall(context,realContacts);
						}
					}
				},delay*1000);
			} else {
				// 电话号码为空
				changeCallstate(CallbackState.CALL_STATUS_OUTGOING_FAILED,
						MyApp.getStringResources(R.string.unknow_number));
				launchCallbackActivity(context);
			}
	
		}
	}
	
	/**
	 * Each missing piece (login, contact, the caller's mobile number, the called number, the
	 * caller's short number) leads to the failed state; only when all are present does the state
	 * become outgoing and the dial request go out.
	 */
	private void createOutgoingCall(Context context,Contacts contacts){
		// 用户登录Elgg服务状态
		if (LoginControler.checkIsElggLogin()) {
			if (contacts != null) {
				String callingNum = null;
				String sipNum = null;
				String calledNum = contacts.getMobileNum();
								
				if (MyApp.userInfo.getUser() != null) {
					sipNum = MyApp.userInfo.getUser().getShortNum();
					callingNum = MyApp.userInfo.getUser().getMobileNum();
				}
				if (TextUtils.isEmpty(callingNum)) {
					// 主叫为空
					changeCallstate(CallbackState.CALL_STATUS_OUTGOING_FAILED,
							MyApp.getStringResources(R.string.request_failed));
				} else {
					if (TextUtils.isEmpty(calledNum)) {
						// 被叫为空
						changeCallstate(CallbackState.CALL_STATUS_OUTGOING_FAILED,
								MyApp.getStringResources(R.string.request_failed));
					} else {
						// 短号为空
						if (TextUtils.isEmpty(sipNum)) {
							changeCallstate(CallbackState.CALL_STATUS_OUTGOING_FAILED,
									MyApp.getStringResources(R.string.request_failed));
						} else {
							// 呼叫时开始更新按钮状态
							changeCallstate(CallbackState.CALL_STATUS_OUTGOING,
									MyApp.getStringResources(R.string.request_failed));
							PhoneWSImpl.asyncTaskDialAMI(callingNum, calledNum,
									sipNum, new PhoneWSImpl.WSCallback() {

										@Override
										public void onSuccess() {
											//呼叫中心呼叫成功时更新按钮状态
											changeCallstate(CallbackState.CALL_STATUS_OUTGOING_SUCCESS,
													MyApp.getStringResources(R.string.request_failed));
											// Holds the success state for fifteen seconds, during
											// which checkCallbackIsRunning stays true and new
											// calls are refused.
											delayFinish(finishDelay);
										}

										@Override
										public void onFailed() {
											// 呼叫中心呼叫失败时更新按钮状态
											changeCallstate(CallbackState.CALL_STATUS_OUTGOING_FAILED,
													MyApp.getStringResources(R.string.request_failed));
										}
									});
						}
					}
				}
			} else {
				// 未找到联系人
				changeCallstate(CallbackState.CALL_STATUS_OUTGOING_FAILED,
						MyApp.getStringResources(R.string.request_failed));
			}
		} else {
			changeCallstate(CallbackState.CALL_STATUS_OUTGOING_FAILED,
					MyApp.getStringResources(R.string.request_failed));
		}
	}

	private void launchCallbackActivity(Context context){
		if (context!=null) {
			Intent intent =new Intent(context, ScreenCallback.class);
			context.startActivity(intent);
		}
	}

	/**
	 * 是否正在进行回拨
	 * 在等待或者正在呼叫则返回true
	 * @return
	 */
	public boolean checkCallbackIsRunning(){
		// True for waiting, outgoing and success; false after end or failure.
		return callState!=CallbackState.CALL_STATUS_END && callState!=CallbackState.CALL_STATUS_OUTGOING_FAILED;
	}
	
	/**
	 * 是否正在等待同步
	 * @return
	 */
	public boolean checkCallbackIsWating(){
		return callState == CallbackState.CALL_STATUS_OUTGOING_WAITING;
	}
	
	public boolean checkCallbackIsFailed(){
		return callState == CallbackState.CALL_STATUS_OUTGOING_FAILED;
	}
	
	/**
	 * 任务在拨号之前取消
	 */
	public void cancelCallback(){
		// Only the waiting state can be cancelled here; a dial request already sent is not
		// affected.
		if (callState==CallbackState.CALL_STATUS_OUTGOING_WAITING){
			changeCallstate(CallbackState.CALL_STATUS_END);
		}
	}
	
	/**
	 * 结束任务
	 */
	public void stopCallback(){
		if (checkCallbackIsRunning()) {
			changeCallstate(CallbackState.CALL_STATUS_END);
		}
	}
	
	/**
	 * 添加回拨状态监听器
	 * @param listener
	 */
	public void addListener(CallbackListener listener) {
		if (listener != null) {
			synchronized (this) {
				if (!(listeners.contains(listener))) {
					listeners.add(listener);
				}
			}
		}
	}
	
	/**
	 * 移除回拨状态监听器
	 * @param listener
	 */
	public void removeListener(CallbackListener listener) {
		if (listener != null) {
			synchronized (this) {
				if (listeners.contains(listener)) {
					listeners.remove(listener);
				}
			}
		}
	}
	private void changeCallstate(int state){
		changeCallstate(state,"");
	}
	/**
	 * 改变拨号状态
	 * @param state
	 * @param message 拨号状态错误提示信息
	 */
	public void changeCallstate(int state, String message){
		// Setting the current state again is ignored, and its new message is neither stored nor
		// sent; for example, a second failure with another text keeps the first text.
		if (this.callState!=state) {
			this.callState = state;
			this.stateMessage = message;
			
			// Cleared before notifying, so listeners reacting to the end state see
			// getCurrentCall() return null.
			if(state==CallbackState.CALL_STATUS_END) {
				currentCall = null;
			}
			// Logged while currentCall still holds the successful call, before the listeners run.
			if (state==CallbackState.CALL_STATUS_OUTGOING_SUCCESS){
				PhoneUtils.createAndSaveLasestLog(currentCall);
			}
			synchronized (this) {	
				for (CallbackListener listener : listeners) {
					if(listener!=null){
						listener.callState(state, message);
					}
				}
			}
		}
	}
	
	/**
	 * 得到当前回拨
	 * @return
	 */
	public CallbackModel getCurrentCall(){
		return currentCall;
	}
	
	public String getStateMessage(){
		return stateMessage;
	}

}
