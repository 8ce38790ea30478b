package com.gartevo.dj.app;

import android.support.v4.app.Fragment;

/**
 * 视频通话界面。本应用的通话只有音频界面，视频画面不显示
 */
public class FragmentInCallVideo extends Fragment {

	public static FragmentInCallVideo newInstance() {
		return new FragmentInCallVideo();
	}
}
