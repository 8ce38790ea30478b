/*
 * Screen shown when a callback call fails, offering three ways on: give up, request the callback
 * again, or dial the contact's mobile directly. The call model and contact live only in fields
 * filled by the private constructor, while the remote number is also copied into the arguments
 * Bundle, so after the framework recreates the fragment only the number comes back in onCreate.
 * Clicks on the three buttons wired in init are routed by view id in onClick.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.model.CallbackModel;
import com.gartevo.dj.utils.phone.PhoneDialAMI;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.model.Contacts;

/**
 * 回拔失败，处理界面
 * 
 */
public class FragmentCallbackFailed extends Fragment implements View.OnClickListener{
	private static final String TAG = FragmentCallbackFailed.class.getCanonicalName();
	public static final String MOVING_BALL_VISIBLE = TAG + "MOVING_BALL_VISIBLE";
	/**
	 * Arguments key under which newInstance stores the remote number and onCreate reads it back.
	 */
	private static final String ARG_REMOTE_NUM = TAG + "ARG_REMOTE_NUM";

	private Button btn_recall;
	private Button btn_call_cancel;
	private Button btn_phone_call;
	private ImageView iv_icon;
	// 描述
	private TextView tv_desc;
	private TextView tv_text;
	//失败的消息
	private String stateMessage;
	
	//当前回拨
	private CallbackModel currentCall;
	
	//对方人员信息
	private Contacts mRemoteParty;
	private String mRemotePartyNum;

	/**
	 * The call model is kept in fields set by the constructor; the remote number is also kept in the arguments Bundle.
	 */
	public static FragmentCallbackFailed newInstance(CallbackModel currentCall){
		FragmentCallbackFailed fragmentCallbackFailed = new FragmentCallbackFailed(currentCall);
		Bundle args = new Bundle();
		args.putString(ARG_REMOTE_NUM, fragmentCallbackFailed.mRemotePartyNum);
		fragmentCallbackFailed.setArguments(args);
		return fragmentCallbackFailed;
	}

	/**
	 * Public no-argument constructor lets the framework recreate the fragment; such an instance
	 * starts with no call model or contact.
	 */
	public FragmentCallbackFailed(){
	}
	
	/**
	 * A null call model leaves contact and number null, so newInstance then stores a null number.
	 */
	private FragmentCallbackFailed(CallbackModel currentCall){
		this.currentCall = currentCall;
		if(currentCall != null){
			mRemoteParty = currentCall.getmRemoteContacts();
			mRemotePartyNum = currentCall.getmRemotePartyNum();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the number only when the field is empty, as after recreation through the
		// no-argument constructor; a fresh instance already has it from the private constructor.
		if(mRemotePartyNum == null && getArguments() != null){
			mRemotePartyNum = getArguments().getString(ARG_REMOTE_NUM);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_callback_failed, container, false);
		init(v);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_phone_call:
			directMobileCall();
			break;
		case R.id.btn_call_cancel:
			cancel();
			break;
		case R.id.btn_recall:
			recall();
			break;
		default:
			break;
		}
	}
	
	private void init(View v){
		iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
		tv_desc = (TextView) v.findViewById(R.id.tv_desc);
		tv_text = (TextView) v.findViewById(R.id.tv_text);
		btn_call_cancel = (Button) v.findViewById(R.id.btn_call_cancel);
		btn_recall = (Button) v.findViewById(R.id.btn_recall);
		btn_phone_call = (Button) v.findViewById(R.id.btn_phone_call);
		
		// A non-empty failure message is shown with a trailing comma; otherwise the
		// request-timeout string is used.
		if (!TextUtils.isEmpty(stateMessage)) {
			tv_desc.setText(stateMessage + ",");
		} else {
			tv_desc.setText(MyApp.getStringResources(R.string.request_timeout));
		}
		
		btn_call_cancel.setOnClickListener(this);
		btn_recall.setOnClickListener(this);
		btn_phone_call.setOnClickListener(this);
	}
	
	/**
	 * 取消回拔
	 */
	private void cancel(){
		// Finishing the host activity closes the failure screen; nothing happens once the fragment
		// is detached.
		if(getActivity()!=null){
			getActivity().finish();
		}
	}
	
	/**
	 * 重新回拔
	 */
	private void recall(){
		if(getActivity()!=null){
			// With no contact, as after recreation, the uid stays null and only the number is
			// passed on.
			String remoteUid = null;
			if(mRemoteParty!=null){
				remoteUid = mRemoteParty.getUid();
			}
			PhoneDialAMI.getInstance().createOutgoingCallDelay(getActivity(), mRemotePartyNum, remoteUid);
		}
	}
	
	//直拨手机
	private void directMobileCall(){
		if(getActivity()!=null){
			// Needs both a contact and a non-empty mobile number; otherwise a warning toast
			// reports an illegal number instead of dialing.
			if(mRemoteParty!=null && !TextUtils.isEmpty(mRemoteParty.getMobileNum())){ 
				PhoneUtils.directMobileCall(getActivity(), mRemoteParty.getMobileNum());
			}else{
				new CommonToast(getActivity(), getActivity().getResources().getDrawable(R.drawable.toasticon_warn), 
						MyApp.getStringResources(R.string.illegal_number)).show();
			}
		}
	}
}
