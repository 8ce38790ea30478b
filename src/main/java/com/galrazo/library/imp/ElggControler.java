package com.galrazo.library.imp;

import android.text.TextUtils;

import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.interfaces.IElggControler;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.net.AsyncNetRequestRunner;
import com.galrazo.library.utils.net.HttpManager;
import com.galrazo.library.utils.net.NetRequestRunner;
import com.galrazo.library.utils.net.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The Elgg REST client: every method POSTs a UTF-8 form (multipart with the part "file" when a
 * File is given) to LibApplication.ELGG_webService + a name from ElggMethods, with auth_token and
 * api_key. Async replies arrive on a new thread (AsyncNetRequestRunner.request).
 *
 * The parameters follow the argument order every caller uses, not the interface's parameter
 * names (e.g. asyncGetGroupInfo(token, groupId) is called with (gid, token)).
 */
public class ElggControler implements IElggControler {

	private static ElggControler elggControler;

	public static synchronized ElggControler getInstance() {
		if (elggControler == null) {
			elggControler = new ElggControler();
		}
		return elggControler;
	}

	/** auth_token (when known), api_key, then the name/value pairs; null values are left out. */
	private static List<NameValuePair> params(String token, String... nameValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (token != null) {
			params.add(new BasicNameValuePair("auth_token", token));
		}
		params.add(new BasicNameValuePair("api_key", "YOUR_API_KEY"));
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			if (nameValues[i + 1] != null) {
				params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
			}
		}
		return params;
	}

	private static void post(String method, String token, File file, RequestListener listener, String... nameValues) {
		AsyncNetRequestRunner.request(LibApplication.ELGG_webService + method,
				params(token, nameValues), "POST", file, listener);
	}

	/** As post, but the listener is called on the UI thread: its callers show toasts and touch views there. */
	private static void postUi(String method, String token, File file, RequestListener listener, String... nameValues) {
		AsyncNetRequestRunner.requestUseAsyncTask(LibApplication.ELGG_webService + method,
				params(token, nameValues), "POST", file, listener);
	}

	private static String syncPost(String method, String token, File file, String... nameValues) throws BaseException {
		String url = LibApplication.ELGG_webService + method;
		if (file == null) {
			return NetRequestRunner.request(url, params(token, nameValues), "POST");
		}
		return HttpManager.openUrl(url, "POST", params(token, nameValues), file);
	}

	/** For the methods that declare no BaseException: null on any failure. */
	private static String quietPost(String method, String token, File file, String... nameValues) {
		try {
			return syncPost(method, token, file, nameValues);
		} catch (BaseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The logged-in user's token, for the methods that are given none. */
	private static String myToken() {
		return LibApplication.userInfo == null ? null : LibApplication.userInfo.getAuthToken();
	}

	private static String join(Iterable<String> list) {
		return list == null ? null : TextUtils.join(",", list);
	}

	private static String join(String[] arr) {
		return arr == null ? null : TextUtils.join(",", arr);
	}

	@Override
	public void asyncElggLogin(String userName, String passowrd, RequestListener listener) {
		post(ElggMethods.LOGIN, null, null, listener, "username", userName, "password", passowrd);
	}

	@Override
	public void asyncGetSipNum(String id, String token, RequestListener listener) {
		post(ElggMethods.GET_SIP_NUM, token, null, listener, "uid", id);
	}

	/** Called with the token. */
	@Override
	public void asyncGetPublicAccount(String paId, RequestListener listener) {
		post(ElggMethods.GET_PUBLIC_ACCOUNT, paId, null, listener);
	}

	/** Called (paUid, loginUid, token). */
	@Override
	public void asyncCheckIsAttentionPA(String userId, String token, String paId, RequestListener requestListener) {
		postUi(ElggMethods.CHECK_ATTENTION_PA, paId, null, requestListener, "pa_uid", userId, "uid", token);
	}

	/** Called (paUid, token). */
	@Override
	public void asyncAttentPA(String token, String paId, RequestListener requestListener) {
		postUi(ElggMethods.ATTENT_PA, paId, null, requestListener, "pa_uid", token);
	}

	/** Called (paUid, token). */
	@Override
	public void asyncCancelAttentPA(String token, String paId, RequestListener requestListener) {
		postUi(ElggMethods.CANCEL_ATTENT_PA, paId, null, requestListener, "pa_uid", token);
	}

	/** Called (name, description, type, token). */
	@Override
	public void asyncCreateGroup(String token, String groupName, int type, String groupNumLimit, RequestListener listener) {
		post(ElggMethods.CREATE_GROUP, groupNumLimit, null, listener,
				"name", token, "description", groupName, "type", String.valueOf(type));
	}

	@Override
	public void asyncGetGroup(int start, int count, String token, int type, RequestListener listener) {
		asyncGetGroup(type, token, listener);
	}

	/** (gid, token, needConfirm), as the members form is called (gid, uids, token, status). */
	@Override
	public void asyncInviteJoinGroup(String token, String groupId, boolean needConfirm, RequestListener listener) {
		asyncInviteJoinGroup(token, new String[0], groupId, needConfirm, listener);
	}

	/** Called (gid, own uid, token). */
	@Override
	public void asyncJoinGroup(String token, String groupId, String inviter, RequestListener listener) {
		postUi(ElggMethods.JOIN_GROUP, inviter, null, listener, "gid", token, "inviter", groupId);
	}

	/** Called (gid, memberUid, token). */
	@Override
	public void asyncForceLeaveGroup(String token, String groupId, String toId, RequestListener listener) {
		postUi(ElggMethods.FORCE_LEAVE_GROUP, toId, null, listener, "gid", token, "member_uid", groupId);
	}

	/** Called (gid, token). */
	@Override
	public void asyncLeaveGroup(String token, String groupId, RequestListener listener) {
		postUi(ElggMethods.LEAVE_GROUP, groupId, null, listener, "gid", token);
	}

	/** Called (gid, token). */
	@Override
	public void asyncRemoveGroup(String token, String groupId, RequestListener listener) {
		postUi(ElggMethods.REMOVE_GROUP, groupId, null, listener, "gid", token);
	}

	/** Called (gid, token, name, description). */
	@Override
	public void asyncModifyGroupInfo(String token, String groupId, String newName, String newDescribe, RequestListener listener) {
		postUi(ElggMethods.MODIFY_GROUP_INFO, groupId, null, listener, "gid", token, "name", newName, "description", newDescribe);
	}

	/** Called (gid, newOwnerUid, token). */
	@Override
	public void asyncTransferGroupOwner(String token, String groupId, String newOwner, RequestListener listener) {
		postUi(ElggMethods.TRANSFER_GROUP_OWNER, newOwner, null, listener, "gid", token, "new_owner", groupId);
	}

	/** Called (gid, token, file). */
	@Override
	public void asyncUploadGroupAvator(String token, String groupId, File avator, RequestListener listener) {
		postUi(ElggMethods.UPLOAD_GROUP_AVATAR, groupId, avator, listener, "gid", token);
	}

	@Override
	public void asyncGetPublicAccount(String myId, int startIndex, int count, RequestListener listener) {
		asyncGetPublicAccount(myId, listener);
	}

	/** Called (uid, token). */
	@Override
	public void asyncGetUserOnline(String token, String checkedIds, RequestListener listener) {
		post(ElggMethods.GET_USER_ONLINE, checkedIds, null, listener, "uid", token);
	}

	/** Answers on the UI thread: the settings screen turns its switch and opens a dialog. */
	@Override
	public void asyncSetWXFLag(int type, RequestListener listener) {
		postUi(ElggMethods.SET_WX_FLAG, myToken(), null, listener, "flag", String.valueOf(type));
	}

	@Override
	public void asyncCancelAttentPA(String token, String paId, String memberId, RequestListener requestListener) {
		asyncCancelAttentPA(token, paId, requestListener);
	}

	@Override
	public void asyncAttentPA(String token, String paId, String memberId, RequestListener requestListener) {
		asyncAttentPA(token, paId, requestListener);
	}

	/** Called (gid, token). */
	@Override
	public void asyncRefuseJoinGroup(String token, String groupId, RequestListener listener) {
		postUi(ElggMethods.REFUSE_JOIN_GROUP, groupId, null, listener, "gid", token);
	}

	@Override
	public void asyncLeaveGroup(String token, String groupId, String memberId, RequestListener listener) {
		asyncLeaveGroup(token, groupId, listener);
	}

	/** Called (type, token). */
	@Override
	public void asyncGetGroup(int groupType, String token, RequestListener listener) {
		post(ElggMethods.GET_GROUP, token, null, listener, "type", String.valueOf(groupType));
	}

	/** Called (gid, token). */
	@Override
	public void asyncGetGroupInfo(String token, String groupId, RequestListener listener) {
		post(ElggMethods.GET_GROUP_INFO, groupId, null, listener, "gid", token);
	}

	/** Called (keyword, token). */
	@Override
	public void asyncSearchPublicAccount(String token, String keyWord, RequestListener listener) {
		post(ElggMethods.SEARCH_PUBLIC_ACCOUNT, keyWord, null, listener, "keyword", token);
	}

	@Override
	public void asyncSearchPublicAccount(String token, String keyWord, int startIndex, int count, RequestListener listener) {
		asyncSearchPublicAccount(token, keyWord, listener);
	}

	/** Called (gid, uids, token, needConfirm). */
	@Override
	public void asyncInviteJoinGroup(String token, String[] members, String groupId, boolean status, RequestListener listener) {
		postUi(ElggMethods.INVITE_JOIN_GROUP, groupId, null, listener,
				"gid", token, "members", join(members), "need_confirm", status ? "1" : "0");
	}

	/** Called with the mobile number to send the hang-up SMS to; answers on the UI thread (the caller shows a dialog). */
	@Override
	public void asyncSendMessage(String message, RequestListener listener) {
		AsyncNetRequestRunner.requestUseAsyncTask(LibApplication.ELGG_webService + ElggMethods.SEND_MESSAGE,
				params(myToken(), "mobile", message), "POST", listener);
	}

	/** Called with the whole URL of android.json (updateService + "/android.json"); plain JSON. */
	@Override
	public void getAppVersion(final String name, RequestListener listener) {
		AsyncNetRequestRunner.requestUseAsyncTask(name, null, "GET", listener);
	}

	/** Called with the login name. */
	@Override
	public void uploadDestoryUserInfo(String reason, RequestListener listener) {
		post(ElggMethods.UPLOAD_DESTORY_USER_INFO, myToken(), null, listener, "login_name", reason);
	}

	@Override
	public String syncElggLogin(String userName, String password) throws BaseException {
		return syncPost(ElggMethods.LOGIN, null, null, "username", userName, "password", password);
	}

	@Override
	public String syncGetSipNum(String userId, String token) throws BaseException {
		return syncPost(ElggMethods.GET_SIP_NUM, token, null, "uid", userId);
	}

	@Override
	public String syncGetGroup(int type, String token) throws BaseException {
		return syncPost(ElggMethods.GET_GROUP, token, null, "type", String.valueOf(type));
	}

	@Override
	public String syncGetGroup(int start, int count, String token, int type) throws BaseException {
		return syncGetGroup(type, token);
	}

	/** Called (gid, token). */
	@Override
	public String syncGetGroupInfo(String token, String groupId) throws BaseException {
		return syncPost(ElggMethods.GET_GROUP_INFO, groupId, null, "gid", token);
	}

	/** The offline list comes in the session form of the message sync. */
	@Override
	public String syncGetOfficeLineMsgList(int id, int type, String userId, long version) throws BaseException {
		return syncPost(ElggMethods.SYNC_MESSAGE, myToken(), null, "uid", userId, "msgid", String.valueOf(id),
				"type", String.valueOf(type), "start", String.valueOf(version));
	}

	@Override
	public String synvGetGroupsVersion(String[] groupIds, String token) throws BaseException {
		return syncPost(ElggMethods.GET_GROUPS_VERSION, token, null, "gid", join(groupIds));
	}

	/** The group list carries every group's version. */
	@Override
	public String syncGetAllGroupVersion(String token) throws BaseException {
		return syncGetGroup(0, token);
	}

	/** Called (sessionId, 0, 0, 0, 0, days); the reply is plain JSON. */
	@Override
	public String syneGetSyncMessage(String token, long versionStart, long versionEnd, long versionSize, long msgId, int count) throws BaseException {
		return syncPost(ElggMethods.SYNC_MESSAGE, myToken(), null, "seid", token,
				"start", String.valueOf(versionStart), "end", String.valueOf(versionEnd),
				"size", String.valueOf(versionSize), "msgid", String.valueOf(msgId), "count", String.valueOf(count));
	}

	@Override
	public long getNewestContactsVersion() {
		String json = quietPost(ElggMethods.NEWEST_CONTACTS_VERSION, myToken(), null);
		if (json == null) {
			return 0;
		}
		try {
			Long version = LdapResultHandle.getInstance().analysisGetNewestContactsVersion(json);
			return version == null || version < 0 ? 0 : version;
		} catch (BaseException | RuntimeException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** Called (uid, signature, icon or null). */
	@Override
	public String updateUserInfo(String userJson, String path, File icon) {
		return quietPost(ElggMethods.UPDATE_USER_INFO, myToken(), icon, "uid", userJson, "signature", path);
	}

	@Override
	public Contacts getInvisibleUserInfo(String userId) {
		String json = quietPost(ElggMethods.INVISIBLE_USER_INFO, myToken(), null, "uid", userId);
		return json == null ? null : LdapResultHandle.getInstance().analysisGetInvisibleUserInfo(userId, json);
	}

	@Override
	public List<Contacts> getInvisibleUserInfoList(List<String> userIds) {
		if (userIds == null || userIds.isEmpty()) {
			return null;
		}
		String json = quietPost(ElggMethods.INVISIBLE_USER_INFO, myToken(), null, "uids", join(userIds));
		return json == null ? null : LdapResultHandle.getInstance().analysisGetInvisibleUserInfoList(json);
	}

	@Override
	public String getContactsListNVersion(String account, String token, List<String> addressBooks) {
		return quietPost(ElggMethods.NEWEST_CONTACTS_VERSION, token, null, "uid", account, "ids", join(addressBooks));
	}

	/** Called (oldPassword, newPassword). */
	@Override
	public String resetPassword(String account, String token) {
		return quietPost(ElggMethods.RESET_PASSWORD, myToken(), null, "old_password", account, "new_password", token);
	}

	/** Called (uid, token, ids, attrs or null, isGetOrg, one pid list per id). */
	@Override
	public String getNodeInfo(String token, String id, List<String> attrs, List<String> organizations, boolean isOnly, List<List<String>> ou) {
		String pids = null;
		if (ou != null) {
			List<String> each = new ArrayList<String>();
			for (List<String> pidList : ou) {
				each.add(pidList == null ? "" : TextUtils.join(";", pidList));
			}
			pids = join(each);
		}
		return quietPost(ElggMethods.LDAP_NODE_INFO, id, null, "uid", token, "ids", join(attrs),
				"attrs", join(organizations), "is_get_org", String.valueOf(isOnly), "pids", pids);
	}

	/** Called (uid, token, ids, attrs, isGetOrg). */
	@Override
	public String getNodeInfo(String token, String id, List<String> attrs, List<String> organizations, boolean isOnly) {
		return getNodeInfo(token, id, attrs, organizations, isOnly, null);
	}

	/** Called (uid, token, ids, attrs). */
	@Override
	public String getOnlyNodeInfo(String account, String token, List<String> attrs, List<String> organizations) {
		return quietPost(ElggMethods.LDAP_ONLY_NODE_INFO, token, null, "uid", account, "ids", join(attrs),
				"attrs", join(organizations));
	}

	/** Called (uid, token, null, attrs). */
	@Override
	public void search(String account, String token, List<String> classes, List<String> organizations, RequestListener listener) {
		post(ElggMethods.LDAP_SEARCH, token, null, listener, "uid", account, "classes", join(classes),
				"attrs", join(organizations));
	}
}
