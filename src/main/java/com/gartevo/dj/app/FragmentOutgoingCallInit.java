package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.DialerUtils;
import com.gartevo.dj.utils.phone.PhoneCallHandler;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.PhoneFloatWindowView;
import com.lorlatix.circleicon.CircleIcon;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;

import java.util.HashSet;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneUtils;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Screen for a call the user placed. It holds the dialpad, hang-up button and call timer. The host
 * activity must implement PhoneUtils.Callbacks.
 */
public class FragmentOutgoingCallInit extends Fragment implements View.OnClickListener
{
	private static final String TAG  = FragmentOutgoingCallInit.class.getCanonicalName();
	/**
	 * Argument key read in onCreate. With no arguments the flag stays true. Arguments that lack
	 * the key give false.
	 */
	public static final String MOVING_BALL_VISIBLE = TAG + "MOVING_BALL_VISIBLE";
	public static Activity activity;
	private PhoneUtils.Callbacks mCallbacks;
	private Contacts mRemoteParty;
	private CallLog mLatestCallLog;
	private LinphoneCoreListenerBase mListener;
	
	
	private CircleIcon iv_user_icon;
	private TextView tv_user_name;
	private TextView tv_call_num;
	private Chronometer timer;
	private ImageView btn_leave;
	private ImageView btn_keyboard;
	private ImageView btn_speaker;
	private ImageView btn_mic;

	
	private ImageView btn_call_hangup;
	
	
	private boolean isSpeakerEnabled = false;
	private boolean isMicMuted = false;
	
	private RelativeLayout dialerpad_middle_layout;//拨号盘
	
	private boolean isDialerpadVisible = false;
	private HashSet<Integer> mDialerItemIdSet = new HashSet<Integer>();
	private boolean mDialerpadHasPressed = false;
	
	private boolean movingBallVisible = true;
	
	public void setActivity(Activity activity)
	{
		FragmentOutgoingCallInit.activity = activity;
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				Bitmap bm = (Bitmap) msg.getData().getParcelable("com.galrazo.chat.ldap.LDAPControler.bitmap");
				if(bm != null){
					iv_user_icon.setInnerImgBitmap(FileUtils.getRoundedCornerBitmap(bm,2.0F));
				}
			}
		}
	};
	
	/**
	 * Stores the activity in the static field before construction. btn_leave uses this field to go
	 * back.
	 */
	public static FragmentOutgoingCallInit newInstance(Activity context)
	{
		activity = context;
		return new FragmentOutgoingCallInit();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mCallbacks = (PhoneUtils.Callbacks) activity;
		this.mRemoteParty = mCallbacks.getRemoteParty();
		this.mLatestCallLog = mCallbacks.getLatestCallLog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		if(bundle != null)
			movingBallVisible = bundle.getBoolean(MOVING_BALL_VISIBLE);
		
		if(MyApp.isPhoneCallIdle){
			Intent intent = new Intent(PhoneFloatWindowView.HIDEPHONEFLOATSERVICE);
			getActivity().sendBroadcast(intent);
		}
		
        // These keys must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            isSpeakerEnabled = savedInstanceState.getBoolean("Speaker");
            isMicMuted = savedInstanceState.getBoolean("Mic");
            isDialerpadVisible = savedInstanceState.getBoolean("Dialerpad");
        }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The duration timer starts only once media streams are running. Earlier states leave it
		// hidden.
		if (mCallbacks.getCall() != null && mCallbacks.getCall().getState() == LinphoneCall.State.StreamsRunning){
			registerCallDurationTimer(mCallbacks.getCall());
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_audio_in_call, container,false);
		btn_leave = (ImageView)v.findViewById(R.id.btn_leave);
		timer = (Chronometer)v.findViewById(R.id.chronometer_call_time);
		btn_keyboard = (ImageView)v.findViewById(R.id.btn_keyboard);

		
		iv_user_icon = (CircleIcon)v.findViewById(R.id.iv_user_icon);
		iv_user_icon.setMovingBallVisiable(movingBallVisible);

		tv_user_name = (TextView)v.findViewById(R.id.tv_user_name);
		tv_call_num = (TextView)v.findViewById(R.id.tv_call_num);
		
		btn_call_hangup = (ImageView)v.findViewById(R.id.btn_call_hangup);
		btn_speaker= (ImageView)v.findViewById(R.id.btn_speaker);
		btn_mic= (ImageView)v.findViewById(R.id.btn_mic);
		
		
		dialerpad_middle_layout = (RelativeLayout)v.findViewById(R.id.incall_phone_dialer_layout);	//拨号盘
		// This call must follow the lookup of dialerpad_middle_layout. It also fills
		// mDialerItemIdSet, which onClick uses to recognise dialpad keys.
		initInCallDialerpad();//拨号盘数字初始化
		
		if (mRemoteParty != null && mRemoteParty.getName() != null)
		{
			if(mRemoteParty.getIconPath() != null)
			{
				String iconUrl = mRemoteParty.getIconPath();
				if(TextUtils.isEmpty(iconUrl)){
					iconUrl = LDAPControler.createUserIconPath(mRemoteParty.getUid());
				}
				LDAPControler.getInstance().asyncGetUserIcon(mRemoteParty.getUid(), iconUrl, mHandler);
			}
			tv_user_name.setText( mRemoteParty.getName());
		}
		else
			tv_user_name.setText( mCallbacks.getRemotePartyNum());

		tv_call_num.setText(getResources().getString(R.string.connecting));
		
		if (savedInstanceState != null)
			refreshInCallActions();
		
		// Keyboard, speaker and mic buttons are enabled only once the call is established.
		if(mCallbacks.getCall() != null && LinphoneUtils.isCallEstablished(mCallbacks.getCall()))
			enableAndRefreshInCallActions();
		// This overrides the value applied from movingBallVisible above, so the ball ends hidden
		// on every view creation.
		iv_user_icon.setMovingBallVisiable(false);
		btn_leave.setOnClickListener(this);
		btn_keyboard.setOnClickListener(this);
		btn_call_hangup.setOnClickListener(this);
		btn_speaker.setOnClickListener(this);
		btn_mic.setOnClickListener(this);
		
		return v;
	}
    
	@Override
	public void onDestroy() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null)
			lc.removeListener(mListener);
		// Shows the floating window only if the audio in-call screen is not alive. Once the idle
		// flag is false, as after hang-up, the float service is stopped instead.
		if(MyApp.isPhoneCallIdle && FragmentInCallAudio.activity == null){
			Intent intent = new Intent(PhoneFloatWindowView.SHOWPHONEFLOATSERVICE);
			getActivity().sendBroadcast(intent);
		}
		else if(!MyApp.isPhoneCallIdle){
    		Intent intent = new Intent(PhoneFloatWindowView.STOPPHONEFLOATSERVICE);
    		getActivity().sendBroadcast(intent);
    	}
		activity = null;
		super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the live speaker and mute state from the core rather than the local fields.
		boolean isSpeakerEnabled = LinphoneManager.getLc().isSpeakerEnabled();
		outState.putBoolean("Speaker", isSpeakerEnabled);
		boolean isMicMuted = LinphoneManager.getLc().isMicMuted();
		outState.putBoolean("Mic", isMicMuted);
		outState.putBoolean("Dialerpad", this.isDialerpadVisible);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
		mRemoteParty = null;
		mLatestCallLog = null;
	}
	
	
	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id) {
		case R.id.btn_leave:
			if(activity != null)
			{
				activity.onBackPressed();
			}
			break;
		case R.id.btn_keyboard:	//拨号盘
			toggleDialerPad();
			break;
		case  R.id.btn_call_hangup:
			LinphoneManager.getLc().removeListener(mListener);
			PhoneUtils.hangUp(mCallbacks.getCall());
			// Sends the latest call log so the contact detail screen can update it.
			Intent intent =  new Intent(FragmentContactDetail.ACTION_UPDATE_LATEST_CALLLOG);
			intent.putExtra(FragmentContactDetail.EXTRA_LATEST_CALLLOG, mLatestCallLog);
			getActivity().sendBroadcast(intent);
			// Clearing the flag makes onDestroy stop the float service instead of showing it.
			MyApp.isPhoneCallIdle = false;
			PhoneCallHandler phoneCallHandler = PhoneCallHandler.getInstance();
			if(phoneCallHandler.isRunning()){
				phoneCallHandler.cancel();
			}
			mCallbacks.changeFragment(FragmentEndCall.newInstance(), null);
			break;
		case R.id.btn_speaker:
			break;
		case R.id.btn_mic:
			break;
			
		default:
			// Dialpad keys have no case of their own and are matched by id here. Each key's tag
			// must hold a Character.
			if (mDialerItemIdSet.contains(id))
			{
				// 是拨号盘
				char c = (Character) v.getTag();
				// The first key press moves the name into the number line and starts the name line
				// with the digit. Later presses append. For example, with name "Alice", pressing 1
				// then 2 gives number line "Alice" and name line "12".
				if (!mDialerpadHasPressed)
				{
					tv_call_num.setText(tv_user_name.getText());
					tv_user_name.setText(String.valueOf(c));
					mDialerpadHasPressed = true;
				}else
				{
					appendText(c);
				}
				// 拨号盘播放音频，拨号盘按键确认
					PhoneUtils.sendAndPlayDTMF(c);
			}
			break;
		}
	}
	
	/**
	 * 在用户名字上添加点击字符
	 */
	private void appendText(char textToAppend)
	{
		StringBuffer sb = new StringBuffer(tv_user_name.getText().toString());
		tv_user_name.setText(sb.append(textToAppend).toString());
	}
	
	/**
	 * Flips the dialpad visibility and swaps the keyboard icon. The flag is saved across
	 * recreation.
	 */
	private void toggleDialerPad()
	{
		isDialerpadVisible = !isDialerpadVisible;
		if (isDialerpadVisible)
		{
			dialerpad_middle_layout.setVisibility(View.VISIBLE);
			btn_keyboard.setImageResource(R.drawable.btn_keyboard_unfold);
		}else
		{
			dialerpad_middle_layout.setVisibility(View.GONE);
			btn_keyboard.setImageResource(R.drawable.btn_keyboard_fold);
		}
	}
	
	private void toggleSpeaker() {
		isSpeakerEnabled = !isSpeakerEnabled;
		if (isSpeakerEnabled) {
			btn_speaker.setImageResource(R.drawable.btn_speaker_on);
			LinphoneManager.getInstance().routeAudioToSpeaker();
		} else {
			btn_speaker.setImageResource(R.drawable.btn_speaker_off);
			LinphoneManager.getInstance().routeAudioToReceiver();
		}
	}
	
	private void toggleMicro(){
		isMicMuted = !isMicMuted;
		if(isMicMuted){
			btn_mic.setImageResource(R.drawable.btn_mic_on);
			LinphoneManager.getLc().muteMic(true);
		}else{
			btn_mic.setImageResource(R.drawable.btn_mic_off);
			LinphoneManager.getLc().muteMic(false);
		}
	}
	
	/**
	 * 拨号盘,数字初始化
	 */
	private void initInCallDialerpad() {
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_0, '0', "+", this);
		mDialerItemIdSet.add(R.id.dialer_button_0);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_1, '1', "", this);
		mDialerItemIdSet.add(R.id.dialer_button_1);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_2, '2', "ABC", this);
		mDialerItemIdSet.add(R.id.dialer_button_2);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_3, '3', "DEF", this);
		mDialerItemIdSet.add(R.id.dialer_button_3);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_4, '4', "GHI", this);
		mDialerItemIdSet.add(R.id.dialer_button_4);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_5, '5', "JKL", this);
		mDialerItemIdSet.add(R.id.dialer_button_5);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_6, '6', "MNO", this);
		mDialerItemIdSet.add(R.id.dialer_button_6);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_7, '7', "PQRS", this);
		mDialerItemIdSet.add(R.id.dialer_button_7);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_8, '8', "TUV", this);
		mDialerItemIdSet.add(R.id.dialer_button_8);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_9, '9', "WXYZ", this);
		mDialerItemIdSet.add(R.id.dialer_button_9);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_star, '*', "", this);
		mDialerItemIdSet.add(R.id.dialer_button_star);
		DialerUtils.setIncallDialerButton(dialerpad_middle_layout, R.id.dialer_button_sharp, '#', "", this);
		mDialerItemIdSet.add(R.id.dialer_button_sharp);
	}
	
	/**
	 * Shows and starts the chronometer with elapsed call time. Throws IllegalArgumentException if
	 * the layout has no timer view.
	 */
	private void registerCallDurationTimer(LinphoneCall call) {
		int callDuration = call.getDuration(); // Returns call duration in seconds
		if (callDuration == 0 && call.getState() != LinphoneCall.State.StreamsRunning) return; // Call is not STREAMING, don't update the timer
		// If view has no timer, throw exception 
        if (timer == null) {
			throw new IllegalArgumentException("no callee_duration view found");
        }
        timer.setVisibility(View.VISIBLE);
		// Backdates the base by the call duration. A 65-second call sets the base 65000 ms before
		// now, so the display starts at 01:05.
		timer.setBase(SystemClock.elapsedRealtime() - (1000 * callDuration));
		timer.start();
	}
	
	/**
	 * Enables the in-call buttons, then applies the stored toggle state.
	 */
	private void enableAndRefreshInCallActions() {
		btn_keyboard.setEnabled(true);
		btn_speaker.setEnabled(true);
		btn_mic.setEnabled(true);
		refreshInCallActions();
	}
	
	/**
	 * Applies the stored flags to the icons and also to the audio route and mic mute, so restored
	 * state takes effect in the call itself.
	 */
	private void refreshInCallActions()
	{
		if (isDialerpadVisible)
		{
			btn_keyboard.setImageResource(R.drawable.btn_keyboard_unfold);
		}else
		{
			btn_keyboard.setImageResource(R.drawable.btn_keyboard_fold);
		}
		
		if (isSpeakerEnabled) {
			btn_speaker.setImageResource(R.drawable.btn_speaker_on);
			LinphoneManager.getInstance().routeAudioToSpeaker();
		} else {
			btn_speaker.setImageResource(R.drawable.btn_speaker_off);
			LinphoneManager.getInstance().routeAudioToReceiver();
		}
		if(isMicMuted){
			btn_mic.setImageResource(R.drawable.btn_mic_on);
			LinphoneManager.getLc().muteMic(true);
		}else{
			btn_mic.setImageResource(R.drawable.btn_mic_off);
			LinphoneManager.getLc().muteMic(false);
		}
	}
}
