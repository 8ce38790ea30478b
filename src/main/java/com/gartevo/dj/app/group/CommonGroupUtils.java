/*
 * Static helpers for working with groups. One helper fetches a group's details from the server,
 * parses them, and saves the group and its members to the local database for the logged-in user.
 * Two helpers open screens. Removing a member by force is asynchronous: the server reply is turned
 * into a result code (1 success, 0 failure, -1000 not logged in) and passed to
 * forceLeaveGroupResultHandle. On success the member is deleted from the database on the shared
 * executor and then CallBack.onSuccess runs; on failure a toast is shown and CallBack.onFailed
 * runs.
 */
package com.gartevo.dj.app.group;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.gartevo.dj.app.ScreenGroupDetailModify;
import com.gartevo.dj.app.ScreenWebBrowser;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.utils.net.RequestListener;

public class CommonGroupUtils {
	/** 从网上同步获取群组的详细信息 **/
	public static Group syncGetGroupDetailInfo(String gid) {
		Group group = null;
		if (LoginControler.checkIsElggLogin()) {
			String loginUid = MyApp.userInfo.getUid();
			// 获取群组的信息成员
			String response;
			try {
				response = MyApp.getIelggControler().syncGetGroupInfo(gid,
						MyApp.userInfo.getAuthToken());
				if (response != null) {
					group = MyApp.getIelggResultHandle().analysisGetGroupInfo(
							response, gid);
					if (group != null) {
						DatabaseControler.getInstance().saveGroupAndMembers(group,
								loginUid);// 存储群组相关信息
						LDAPControler.getInvisibleUserInfoAndSave(group
								.getMembers());// 获取不可见用户信息
					}
				}
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return group;
	}

	/** 启动修改群组信息的界面 **/
	public static void modifyGroupDetailInfo(Context context, Group group) {
		Intent intent = new Intent(context, ScreenGroupDetailModify.class);
		// Group must be Serializable or Parcelable for this putExtra overload to compile; the
		// modify screen reads these two extras.
		intent.putExtra("currentType", 0);
		intent.putExtra("group", group);
		context.startActivity(intent);
	}

	/** 启动群组空间的界面 **/
	public static void openGroupSpace(Context context, Group group) {
		// Does nothing, with no feedback, when not logged in or when group is null.
		if (LoginControler.checkIsElggLogin() && group != null) {
			String loginUid = MyApp.userInfo.getUid();
			String token = MyApp.userInfo.getAuthToken();
			// The first parameter is joined with '&', so groupSpaceUrl must already hold a query
			// part; with uid u1, token t and group id g9 the result is groupSpaceUrl followed by
			// "&uid=u1&token=t&group=g9".
			String groupSpace = MyApp.groupSpaceUrl + "&uid=" + loginUid
					+ "&token=" + token + "&group=" + group.getId();
			Intent intent = new Intent(context, ScreenWebBrowser.class);
			intent.putExtra("url", groupSpace);
			context.startActivity(intent);
		}
	}

	/** 强制踢人的逻辑处理 **/
	public static void forceLeaveGroup(final Context context, final String gid,
			GroupMember groupMember, final CallBack callBack) {
		// Every branch below ends in exactly one forceLeaveGroupResultHandle call.
		if (LoginControler.checkIsElggLogin()) {
			String token = MyApp.userInfo.getAuthToken();
			// An empty gid or a null member fails at once with code 0 and sends no request.
			if (!TextUtils.isEmpty(gid) && groupMember != null) {
				final String uid = groupMember.getUid();
				MyApp.getIelggControler().asyncForceLeaveGroup(gid, uid, token,
						new RequestListener() {

							@Override
							public void onError(BaseException e) {
								// A network error is handled the same as a rejected reply.
								forceLeaveGroupResultHandle(context, 0, null,
										null, callBack);
							}

							@Override
							public void onComplete(String response) {
								try {
									if (MyApp.getIelggResultHandle().analysisForceLeaveGroup(
											response)) {
										// Only success carries gid and uid, since only the
										// database delete needs them.
										forceLeaveGroupResultHandle(context, 1,
												gid, uid, callBack);
									} else {
										forceLeaveGroupResultHandle(context, 0,
												null, null, callBack);
									}
								} catch (BaseException e) {
									e.printStackTrace();
									forceLeaveGroupResultHandle(context, 0,
											null, null, callBack);
								}
							}
						});
			} else {
				forceLeaveGroupResultHandle(context, 0, null, null, callBack);
			}
		} else {
			// -1000 marks "not logged in"; the handler treats it like any code other than 1.
			forceLeaveGroupResultHandle(context, -1000, null, null, callBack);
		}
	}

	private static void forceLeaveGroupResultHandle(Context context,
			int resultcode, String gid, String uid, final CallBack callBack) {
		// Only code 1 counts as success; 0 and -1000 both give the failure toast and onFailed.
		switch (resultcode) {
		case 1:
			// 踢出成功，从数据库删除该成员
			deleteGroupMemberFromDB(callBack, gid, uid);
			break;
		default:
			Toast.makeText(context, "踢出失败", Toast.LENGTH_SHORT).show();
			if (callBack != null) {
				callBack.onFailed();
			}
			break;
		}
	}

	private static void deleteGroupMemberFromDB(final CallBack callBack,
			final String gid, final String uid) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				// Login is checked again on the worker thread; if the user has logged out, the
				// delete is skipped but onPostExecute still reports success.
				if (LoginControler.checkIsElggLogin()) {
					DatabaseControler.getInstance().deleteGroupMemeber(gid, uid,
							MyApp.userInfo.getUid());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callBack != null) {
					callBack.onSuccess();
				}
			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

	/**
	 * Receives the outcome of forceLeaveGroup; each of its paths leads to one of these two
	 * methods.
	 */
	public interface CallBack {
		public void onSuccess();

		public void onFailed();
	}
}
