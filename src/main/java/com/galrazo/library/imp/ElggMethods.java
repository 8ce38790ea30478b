package com.galrazo.library.imp;

/**
 * The REST method names that ElggControler sends after
 * LibApplication.ELGG_webService ("...?method="), in one place.
 * The stand-in server in stubs/server answers these names.
 */
public final class ElggMethods {

	private ElggMethods() {
	}

	public static final String LOGIN = "auth.gettoken";
	public static final String GET_SIP_NUM = "user.get.sip";
	public static final String GET_GROUP = "group.get.list";
	public static final String GET_GROUP_INFO = "group.get.info";
	public static final String GET_GROUPS_VERSION = "group.get.version";
	public static final String CREATE_GROUP = "group.create";
	public static final String INVITE_JOIN_GROUP = "group.invite";
	public static final String JOIN_GROUP = "group.join";
	public static final String REFUSE_JOIN_GROUP = "group.refuse";
	public static final String LEAVE_GROUP = "group.leave";
	public static final String REMOVE_GROUP = "group.delete";
	public static final String FORCE_LEAVE_GROUP = "group.remove.member";
	public static final String TRANSFER_GROUP_OWNER = "group.transfer.owner";
	public static final String MODIFY_GROUP_INFO = "group.modify";
	public static final String UPLOAD_GROUP_AVATAR = "group.upload.avatar";
	public static final String GET_PUBLIC_ACCOUNT = "pa.get.list";
	public static final String SEARCH_PUBLIC_ACCOUNT = "pa.search";
	public static final String CHECK_ATTENTION_PA = "pa.check";
	public static final String ATTENT_PA = "pa.follow";
	public static final String CANCEL_ATTENT_PA = "pa.unfollow";
	public static final String GET_USER_ONLINE = "user.get.online";
	public static final String SET_WX_FLAG = "user.set.wxflag";
	public static final String RESET_PASSWORD = "user.reset.password";
	public static final String UPDATE_USER_INFO = "user.update.info";
	public static final String SEND_MESSAGE = "user.send.sms";
	public static final String UPLOAD_DESTORY_USER_INFO = "user.upload.destory";
	public static final String LDAP_SEARCH = "ldap.search";
	public static final String LDAP_NODE_INFO = "ldap.get.node.info";
	public static final String LDAP_ONLY_NODE_INFO = "ldap.get.node.version";
	public static final String INVISIBLE_USER_INFO = "ldap.get.invisible.user";
	public static final String NEWEST_CONTACTS_VERSION = "ldap.get.newest.version";
	/** The 7-day message sync; the reply has no envelope. */
	public static final String SYNC_MESSAGE = "msg.sync";
}
