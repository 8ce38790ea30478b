/*
 * Briefly shows who the ended call was with, then closes the host activity about one second later.
 * The host must implement PhoneUtils.Callbacks, which onAttach casts it to and onCreateView reads
 * the contact and number from. The delayed close is scheduled from WaitThread onto the Handler
 * made in onCreate.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.galrazo.library.model.Contacts;

/**
 * 挂断电话
 */
public class FragmentEndCall extends Fragment {
	private ImageView iv_user_icon;
	private TextView tv_user_name;
	private TextView tv_call_num;
	private Handler mHandler;
	private WaitThread mThread;
	private PhoneUtils.Callbacks mCallbacks;

	public static FragmentEndCall newInstance() {
		return new FragmentEndCall();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the thread running onCreate, so the posted finish runs on that thread rather
		// than on WaitThread.
		mHandler = new Handler();
		mThread = new WaitThread();
		mThread.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_audio_end_call, container, false);
		iv_user_icon = (ImageView) v.findViewById(R.id.iv_user_icon);
		tv_user_name = (TextView) v.findViewById(R.id.tv_user_name);
		tv_call_num = (TextView) v.findViewById(R.id.tv_call_num);
		Contacts mRemoteParty = mCallbacks.getRemoteParty();
		// Shows the number as the name when there is no contact or it has no name; the icon is
		// fetched asynchronously only when a path exists.
		if (mRemoteParty != null && mRemoteParty.getName() != null) {
			if (mRemoteParty.getIconPath() != null) {
				String iconUrl = mRemoteParty.getIconPath();
				LDAPControler.getInstance().asyncGetUserIcon(mRemoteParty.getUid(), iconUrl, iv_user_icon);
			}
			tv_user_name.setText(mRemoteParty.getName());
		} else {
			tv_user_name.setText(mCallbacks.getRemotePartyNum());
		}
		tv_call_num.setText(mCallbacks.getRemotePartyNum());
		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCallbacks = (PhoneUtils.Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	private class WaitThread extends Thread {
		@Override
		public void run() {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fragment may be detached within that second, in which case there is no
					// activity to finish.
					if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}, 1000);
			mThread = null;
		}
	}
}
