package com.galrazo.library.login;

import android.text.TextUtils;

import com.galrazo.library.LibApplication;
import com.galrazo.library.model.UserInfoModel;

public abstract class LoginBase {

	public static final int NOT_LOGINED = -1000;

	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_FAILED = 0;

	/**
	 * True only when a cached user has a non-empty name, uid and auth token; a null user or any
	 * empty value counts as not logged in.
	 */
	public static boolean checkIsElggLogin() {
		UserInfoModel userInfo = LibApplication.userInfo;
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getName())
				&& !TextUtils.isEmpty(userInfo.getUid())
				&& !TextUtils.isEmpty(userInfo.getAuthToken()))
			return true;
		else
			return false;
	}

	/*
	 * Function: getAuthToken Description: 获取auth_token,检测用户名密码是否有误 Input: uid:用户名
	 * password:密码 Output: boolean: true 认证成功 false 认证失败
	 */
	public abstract boolean getAuthToken(String uid, String password);

	/*
	 * Function: getNewToken Description: 获取新的toke
	 */
	public abstract void getNewToken();

}
