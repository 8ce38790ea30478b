package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.PhoneFloatWindowView;
import com.lorlatix.circleicon.CircleIcon;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

/**
 * Screen shown while a call is ringing in. The host activity must implement PhoneUtils.Callbacks,
 * because onAttach casts it to that type.
 */
@SuppressLint("HandlerLeak") 
public class FragmentIncomingCall extends Fragment implements View.OnClickListener
{
	private static final String TAG  = FragmentIncomingCall.class.getCanonicalName();

	public static Activity activity;
	private PhoneUtils.Callbacks mCallbacks;
	private Contacts mRemoteParty;
	private CallLog mLatestCallLog;
	private LinphoneCoreListenerBase mListener;
	
	private CircleIcon iv_user_icon;
	private TextView tv_user_name;
	private TextView tv_call_num;
	private ImageView btn_leave;
	
	private TextView tv_reply_by_message;
	private ImageView btn_call_decline;
	private ImageView btn_call_answer;
	
	private boolean isLocalContacts;
	
	
	public void setActivity(Activity activity)
	{
		FragmentIncomingCall.activity = activity;
	}
	
	/**
	 * Receives the contact icon requested in onCreateView. Only messages with what == 1 that carry
	 * a bitmap under this key are used. A missing bitmap leaves the default icon in place.
	 */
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
	
	public static FragmentIncomingCall newInstance()
	{
		return new FragmentIncomingCall();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_audio_incoming_call, container, false);
		btn_leave = (ImageView)v.findViewById(R.id.btn_leave);
		iv_user_icon = (CircleIcon)v.findViewById(R.id.iv_user_icon);

		tv_user_name = (TextView)v.findViewById(R.id.tv_user_name);
		tv_call_num = (TextView)v.findViewById(R.id.tv_call_num);
		
		tv_reply_by_message = (TextView)v.findViewById(R.id.tv_reply_by_message);
		btn_call_decline = (ImageView)v.findViewById(R.id.btn_call_decline);
		btn_call_answer = (ImageView)v.findViewById(R.id.btn_call_answer);
		
		if (mRemoteParty != null && mRemoteParty.getName() != null)
		{
			// A null icon path skips the fetch entirely. An empty path falls back to a path built
			// from the contact's uid.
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
			tv_user_name.setText(R.string.fragment_incoming_call_unknown_contact);


		// mCallbacks is set in onAttach, which runs before onCreateView.
		tv_call_num.setText(mCallbacks.getRemotePartyNum());
		
		btn_leave.setOnClickListener(this);
		tv_reply_by_message.setOnClickListener(this);
		btn_call_decline.setOnClickListener(this);
		btn_call_answer.setOnClickListener(this);
		
		return v;
	}
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement PhoneUtils.Callbacks.
		this.mCallbacks = (PhoneUtils.Callbacks) activity;
		this.mRemoteParty = mCallbacks.getRemoteParty();
		this.mLatestCallLog = mCallbacks.getLatestCallLog();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null)
        {
       	 		//通话结束时关闭界面
            lc.addListener(mListener = new LinphoneCoreListenerBase()
            {
                @Override
                public void callState(LinphoneCore lc, final LinphoneCall call, LinphoneCall.State state, String message)
                {
                	// Both CallEnd and CallReleased close the screen, so finish() can be reached
                	// twice for one call.
                	if(LinphoneCall.State.CallReleased == state || LinphoneCall.State.CallEnd == state){
                		getActivity().finish();
                	}
                }
            });
        }
        // Hides the floating call window while this screen is up. onDestroy shows it again under
        // the same flag.
        if(MyApp.isPhoneCallIdle){
    		Intent intent = new Intent(PhoneFloatWindowView.HIDEPHONEFLOATSERVICE);
    		getActivity().sendBroadcast(intent);
    	}
        
	}
	
	@Override
	public void onDestroy() {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null){
			// Unregisters the listener added in onCreate so it stops closing the activity once
			// this fragment is gone.
			lc.removeListener(mListener);
		}
		if(MyApp.isPhoneCallIdle ){
			Intent intent = new Intent(PhoneFloatWindowView.SHOWPHONEFLOATSERVICE);
			getActivity().sendBroadcast(intent);
		}
		// Clears the shared static reference so it does not keep the activity alive after this
		// screen.
		activity = null;
		super.onDestroy();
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
		case  R.id.btn_call_decline:
			PhoneUtils.decline(mCallbacks.getCall());
			getActivity().finish();
			break;
		case R.id.btn_call_answer:
			LinphoneCallParams rcp = mCallbacks.getCall().getRemoteParams();
			LogUtils.w(TAG, new StringBuilder(String.valueOf(rcp.getVideoEnabled())).toString());
			LinphoneCallParams ccp = mCallbacks.getCall().getCurrentParamsCopy();
			LogUtils.w(TAG, new StringBuilder(String.valueOf(ccp.getVideoEnabled())).toString());
			
			// The in-call screen follows what the remote side offered. Video goes to the video
			// screen and anything else to audio.
			if(mCallbacks.getCall().getRemoteParams().getVideoEnabled()) {
				changeFragmentInCallVideo();
			} else {
				changeFragmentInCallAudio();
			}
			break;
			
			default:
				break;
		}
	}

	private void changeFragmentInCallAudio()
	{
		// The screen is switched only when answering succeeds. On failure this screen stays.
		if(PhoneUtils.answer(getActivity(), mCallbacks.getCall())){
			
		Bundle bundle = new Bundle();
		// The audio in-call screen opened from here starts with its moving ball hidden.
		bundle.putBoolean(FragmentInCallAudio.MOVING_BALL_VISIBLE, false);
		mCallbacks.changeFragment(FragmentInCallAudio.newInstance(activity), bundle);
		}
	}


	
	private void changeFragmentInCallVideo()
	{
		if(PhoneUtils.answer(getActivity(), mCallbacks.getCall())){
			mCallbacks.changeFragment(FragmentInCallVideo.newInstance(), null);
		}
	}
	
	
	private void sendMobileMessage(){
		
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
	}
}
