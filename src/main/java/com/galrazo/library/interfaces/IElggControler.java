/*
 * Declares the client-side requests for accounts, groups, public accounts and contacts. Most
 * operations come in an asynchronous form that returns nothing and hands its outcome to a
 * RequestListener. A second, synchronous set returns the raw response as a String and reports
 * failure by throwing BaseException. Many calls take a token string alongside the ids they act on.
 * The interface stores none of these values, so callers supply them on every call.
 */
package com.galrazo.library.interfaces;

import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.net.RequestListener;

import java.io.File;
import java.util.List;

/**
 * Several operations are overloaded by parameter list, so callers must choose the form whose
 * arguments match the data they hold.
 */
public interface IElggControler {

	/**
	 * The async methods declare no return value and no checked exception, so any result must come
	 * back through the listener rather than from the call itself.
	 */
	public abstract void asyncElggLogin(String userName,String passowrd, RequestListener listener);

	void asyncGetSipNum(String id, String token, RequestListener listener);

	void asyncGetPublicAccount(String paId, RequestListener listener);

	void asyncCheckIsAttentionPA(String userId, String token, String paId, RequestListener requestListener);

	void asyncAttentPA(String token, String paId, RequestListener requestListener);

	void asyncCancelAttentPA(String token, String paId, RequestListener requestListener);

	/**
	 * The group type is passed as an int but the member limit as a String, so callers format the
	 * limit themselves.
	 */
	void asyncCreateGroup(String token, String groupName, int type, String groupNumLimit, RequestListener listener);

	/**
	 * In this paged variant, start and count select a window of groups of the given type; the
	 * overload further down takes only a type and a token.
	 */
	void asyncGetGroup(int start, int count, String token, int type, RequestListener listener);

	/**
	 * There are two invite overloads: this one carries only the confirmation flag, while the one
	 * taking a members array names the invitees explicitly.
	 */
	void asyncInviteJoinGroup(String token, String groupId, boolean needConfirm, RequestListener listener);


	void asyncJoinGroup(String token, String groupId, String inviter, RequestListener listener);

	void asyncForceLeaveGroup(String token, String groupId, String toId, RequestListener listener);

	void asyncLeaveGroup(String token, String groupId, RequestListener listener);

	void asyncRemoveGroup(String token, String groupId, RequestListener listener);

	void asyncModifyGroupInfo(String token, String groupId, String newName, String newDescribe, RequestListener listener);

	void asyncTransferGroupOwner(String token, String groupId, String newOwner, RequestListener listener);

	void asyncUploadGroupAvator(String token, String groupId, File avator, RequestListener listener);

	/**
	 * This overload of the single-id public-account lookup takes an id, a start index and a count,
	 * the same paging pair the search overload below uses.
	 */
	void asyncGetPublicAccount(String myId, int startIndex, int count, RequestListener listener);

	void asyncGetUserOnline(String token, String checkedIds, RequestListener listener);

	/**
	 * asyncSetWXFLag, asyncSendMessage, getAppVersion and uploadDestoryUserInfo take no token
	 * argument, unlike most calls around them.
	 */
	void asyncSetWXFLag(int type, RequestListener listener);

	/**
	 * The memberId overloads of cancel-attention, attention and leave add a target member to the
	 * token-and-id forms declared earlier.
	 */
	void asyncCancelAttentPA(String token, String paId, String memberId, RequestListener listener);

	void asyncAttentPA(String token, String paId, String memberId, RequestListener listener);

	void asyncRefuseJoinGroup(String token, String groupId, RequestListener listener);

	void asyncLeaveGroup(String token, String groupId, String memberId, RequestListener listener);

	void asyncGetGroup(int groupType, String token, RequestListener listener);

	void asyncGetGroupInfo(String token, String groupId, RequestListener listener);

	void asyncSearchPublicAccount(String token, String keyWord, RequestListener listener);

	void asyncSearchPublicAccount(String token, String keyWord, int startIndex, int count, RequestListener listener);

	void asyncInviteJoinGroup(String token, String[] members, String groupId, boolean status, RequestListener listener);

	void asyncSendMessage(String message, RequestListener listener);

	void getAppVersion(final String name, RequestListener listener);

	void uploadDestoryUserInfo(String reason, RequestListener listener);

	
	//////////////////////////////////////////////////////同步方法////////////////////////////////////////////////////////////


	/**
	 * 同步登录
	 * @param userName
	 * @param password
	 * @return
	 * @throws BaseException
	 */
	public String syncElggLogin(String userName,String password) throws BaseException;

	/**
	 * 同步获取userId的sip号码
	 * @param userId
	 * @param token
	 * @return
	 */
	public String syncGetSipNum(String userId, String token) throws BaseException;

	/**
	 * The synchronous group getters return the response text rather than a parsed model, which
	 * leaves the parsing to the caller.
	 */
	public String syncGetGroup(int type, String token) throws BaseException;

	public String syncGetGroup(int start, int count, String token, int type) throws BaseException;

	public String syncGetGroupInfo(String token, String groupId) throws BaseException;

	/**
	 * Takes a numeric id and a long version, unlike the String ids used elsewhere.
	 */
	public String syncGetOfficeLineMsgList(int id, int type, String userId, long version) throws BaseException;

	/**
	 * This batch form covers an array of group ids in one call; syncGetAllGroupVersion below needs
	 * only the token.
	 */
	public String synvGetGroupsVersion(String[] groupIds, String token) throws BaseException;

	public String syncGetAllGroupVersion(String token) throws BaseException;

	/**
	 * The message window is described by a start and end version, a size, a message id and a
	 * count.
	 */
	public String syneGetSyncMessage(String token, long versionStart, long versionEnd, long versionSize, long msgId, int count) throws BaseException;

	/**
	 * Declares neither parameters nor a checked exception, so a failure cannot be reported through
	 * BaseException.
	 */
	public long getNewestContactsVersion();

	/**
	 * Takes user data as a JSON string together with a path and an icon File, and declares no
	 * checked exception.
	 */
	public String updateUserInfo(String userJson, String path, File icon);

	/**
	 * 根据用户id得到用户唯一信息
	 * @param userId
	 * @return
	 */
	Contacts getInvisibleUserInfo(String userId);

	/**
	 * 根据用户id列表得到用户唯一信息列表
	 * @param userIds
	 * @return
	 */
	List<Contacts> getInvisibleUserInfoList(List<String> userIds);

	/**
	 * 获取通讯录版本号
	 * @return
	 */
	String getContactsListNVersion(String account, String token, List<String> addressBooks);

	/**
	 * From here on the methods declare no checked exception.
	 */
	String resetPassword(String account, String token);

	/**
	 * This is the fullest node query: attrs, organizations, an isOnly flag and ou, a list of
	 * string lists; the overload below omits ou.
	 */
	String getNodeInfo(String token, String id, List<String> attrs, List<String> organizations, boolean isOnly, List<List<String>> ou);

	String getNodeInfo(String token, String id, List<String> attrs, List<String> organizations, boolean isOnly);

	String getOnlyNodeInfo(String account, String token, List<String> attrs, List<String> organizations);

	/**
	 * Unlike the methods around it, search returns void and reports through its RequestListener.
	 */
	void search(String account, String token, List<String> classes, List<String> organizations, RequestListener listener);



}
