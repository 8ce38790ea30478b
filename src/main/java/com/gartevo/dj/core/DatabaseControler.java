/*
 * Acts as the one gateway through which the app reads and writes its local store: organization
 * trees, contacts and friends, groups and their members, public accounts, IM messages, latest-chat
 * entries, file transfers, call logs, meeting history and light-app data. Nearly every method
 * locks the shared DataBaseBuilder, opens it, makes one or a few builder calls (sometimes wrapped
 * in beginTransaction/endTransaction), then closes it. As a result, builder calls made through
 * this class never run at the same time. Almost all rows are scoped by loginUid, which callers
 * pass straight through. A few methods chain steps, such as deleting before saving, or merging
 * incoming IM history against stored rows by tsc so that only missing messages are inserted.
 */
package com.gartevo.dj.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gartevo.dj.database.DataBaseBuilder;
import com.galrazo.library.utils.BaseUtils;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.ExtraGroup;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.LightAppCache;
import com.galrazo.library.model.LightAppTabModel;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.PresenceStatistics;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.model.TransferModel;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.SortByTsc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class DatabaseControler {
	/**
	 * Assigned once in the constructor and never reassigned, so every method locks the same
	 * object. That is what serializes the open/work/close sequences across threads.
	 */
	private DataBaseBuilder dataBaseBuilder;

	/**
	 * Private, so the only instance is the one the holder class creates.
	 */
	private DatabaseControler() {
        dataBaseBuilder = DataBaseBuilder.getInstance();
	}

	/**
	 * Holder idiom. The JVM initializes this nested class, and so builds the instance, only on the
	 * first getInstance call. Class initialization runs once, so exactly one DatabaseControler
	 * exists.
	 */
	private static class DatabaseControlerHolder {
		private static DatabaseControler databaseControl = new DatabaseControler();
	}

	/**
	 * Returns the holder's instance. Every caller shares it, and through it the single builder and
	 * lock.
	 */
	public static DatabaseControler getInstance() {
		return DatabaseControlerHolder.databaseControl;
	}

	/**
	 * Reads the root organization for loginUid inside a transaction. It then sorts the result
	 * after the lock is released, so sorting never holds up other database work.
	 */
	public Organization getOrganization(String loginUid) {
		Organization organization;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			organization = dataBaseBuilder
					.getRootOrganization(loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}

		// A null result (no stored tree for this login) is returned unsorted instead of being
		// passed to sortOrganization.
		if (null != organization)
			Organization.sortOrganization(organization);

		return organization;
	}

	/**
	 * A null org does nothing. Otherwise the old subtree is removed first by
	 * deleteOrgAllInfoFromDB under its own lock and transaction. The save then runs in a second,
	 * separate locked transaction, so the delete and the save are not one atomic unit.
	 */
	public void saveOrganizationToDB(Organization org, String loginUid) {
		if (null != org) {
			// Uses the org's own oid and pid. When pid equals the root pid, this wipes the whole
			// address book for loginUid rather than one branch.
			deleteOrgAllInfoFromDB(org.getOid(), org.getPid(), loginUid);

			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				
				// 保存联系人的所有附加属性
				if(org.getAttrList() != null) {
					// The extra contact attributes are replaced as a whole: all existing ones for
					// loginUid are deleted, then the new list is saved. A null list leaves the
					// stored attributes untouched.
					dataBaseBuilder.deleteContactsAttr(loginUid);
					dataBaseBuilder.saveContactsAttrList(org.getAttrList(), loginUid);
				}
				
				// Runs in the same transaction as the attribute replacement above, so both changes
				// close together in one endTransaction.
				dataBaseBuilder.saveOrganization(org, loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
	}

	/**
	 * 获取所有手机直接添加的好友
	 */
	public List<Organization> getFContacts(String loginUid) {
		// The single read is wrapped in a transaction, unlike most other reads in this class,
		// which just open and close.
		List<Organization> organizations;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			organizations = dataBaseBuilder.getFContacts(loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
		return organizations;
	}

	/**
	 * 删除好友，通讯录中未显示人员
	 * 
	 */
	public boolean deleteFContact(String uid, String loginUid) {
		// Runs without a transaction. It returns whatever success flag the builder reports for
		// removing this one friend.
		boolean flag;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			flag = dataBaseBuilder.deleteFContact(uid, loginUid);
			dataBaseBuilder.close();
		}
		return flag;
	}

	/**
	 * 删除好友，通讯录中未显示人员
	 * 
	 */
	public void deleteFContactsArr(List<String> list, String loginUid) {
		// Removes the whole list of uids inside one transaction instead of one call per uid.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteFContactsArr(list, loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 获取联系人(可以根据名字过滤)
	 */
	public List<Organization> getAllContacts(String loginUid, String name) {
		// This overload returns Organization nodes and forwards the optional name filter to the
		// builder unchanged.
		List<Organization> organizations;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			organizations = dataBaseBuilder.getAllContacts(loginUid, name);
			dataBaseBuilder.close();
		}
		return organizations;
	}
	
	/**
	 * 获取所有联系人信息(不包含架构)
	 * @param loginUid
	 * @return 联系人列表
	 */
	public List<Contacts> getAllContacts(String loginUid) {
		// Returns from inside the synchronized block. The lock is released as the method returns,
		// after close() has already run.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			List<Contacts> contactsList = dataBaseBuilder.getAllContacts(loginUid);
			dataBaseBuilder.close();
			
			return contactsList;
		}
	}
	
	/**
	 * 获取未显示人员缓存
	 */
	public HashMap<String, Contacts> getInvisibleContactsMap(String loginUid) {
		// Returns the builder's uid-to-Contacts map as is.
		HashMap<String, Contacts> map;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			map = dataBaseBuilder.getInvisibleContactsMap(loginUid);
			dataBaseBuilder.close();
		}
		return map;
	}

	/**
	 * 获取本地数据库保存的所有联系人的在线状态
	 */
	public Hashtable<String, PresenceStatistics> getAllContactsPresence(
			String loginUid) {
		// Returns the stored presence data as a Hashtable keyed by string, exactly as the builder
		// builds it.
		Hashtable<String, PresenceStatistics> presenceTables;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			presenceTables = dataBaseBuilder.getAllContactsPresence(loginUid);
			dataBaseBuilder.close();
		}
		return presenceTables;
	}
	
	/**
	 * 查询联系人详细信息
	 * @param contactsId
	 * @param loginUid
	 */
	public Contacts getContactsInfo(String contactsId, String loginUid) {
		// The builder returns an Organization. Only a Contacts instance is passed back. Any other
		// node type, or no match, yields null. For example, a uid that resolves to a plain
		// department node returns null.
		Contacts contacts = null;
		Organization org;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			org = dataBaseBuilder.getContactsByUid(contactsId, loginUid);
			dataBaseBuilder.close();
		}
		if(org != null && org instanceof Contacts)
			contacts = (Contacts)org;
		return contacts;
	}
	/**
	 * 根据ID获得联系人信息
	 * @param contactsId
	 * @return
	 */
	public Contacts getContactsInfo(String contactsId) {
		// Unlike the two-argument overload, no loginUid is passed here. The builder's
		// single-argument lookup returns a Contacts directly, with no instanceof filtering.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			Contacts contacts = dataBaseBuilder.getContactsByUid(contactsId);
			dataBaseBuilder.close();
			return contacts;
		}
	}

	/**
	 * 根据手机号查找联系人（若不存在则返回NULL）
	 */
	public Contacts getContactsInfoByMobileNum(String value, String loginUid) {
		// Looks up by mobile number within loginUid and returns null when there is no match, as
		// the doc above states.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			Contacts contacts = dataBaseBuilder.getContactsByMobileNum(value, loginUid);
			dataBaseBuilder.close();
			return contacts;
		}
	}

	/**
	 * 根据sip账号查找联系人（若不存在则返回NULL）
	 */
	public Contacts getContactsInfoBySipUri(String value, String loginUid) {
		// Same pattern as the mobile lookup, keyed on the SIP value.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			Contacts contacts = dataBaseBuilder.getContactsBySipUri(value, loginUid);
			dataBaseBuilder.close();
			return contacts;
		}
	}
	
	/**
	 * 根据短号查询联系人
	 * @param value
	 * @param loginUid
	 * @return
	 */
	public Contacts getContactsInfoByShortNumber(String value, String loginUid) {
		// Forwards the short number to getContactsByShortNum with no normalization of the value.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			Contacts contacts = dataBaseBuilder.getContactsByShortNum(value, loginUid);
			dataBaseBuilder.close();
			return contacts;
		}
	}
	
	/**
	 * 得到机要秘书联系人的信息
	 */
	public Contacts getContactsInfoByCentrexShortNum(String shortNum, String loginUid)
	{
		// Delegates to the builder method of the same name. No transaction is used.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			Contacts contacts = dataBaseBuilder.getContactsInfoByCentrexShortNum(shortNum, loginUid);
			dataBaseBuilder.close();
			return contacts;
		}
	}

	/**
	 * 获取新消息/信息总数
	 */
	public int getAllNotReadCount(String loginUid) {
		// Total unread count for loginUid, as computed by the builder. It is returned as an int.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			int count = dataBaseBuilder.getAllNotReadCount(loginUid);
			dataBaseBuilder.close();
			return count;
		}
	}

	/**
	 * 获取IM消息总数
	 */
	public int getIMAllNotRead(String loginUid) {
		// IM-only unread count, as distinct from the overall total above.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			int count = dataBaseBuilder.getIMAllNotRead(loginUid);
			dataBaseBuilder.close();
			return count;
		}
	}

	/**
	 * 获取应用新信息总数
	 */
	public int getAllAppNotRead(String loginUid) {
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			// Calls the builder's getAllappNotRead (lower-case a). The two-argument overload below
			// calls the same name with an extra type filter.
			int count = dataBaseBuilder.getAllappNotRead(loginUid);
			
			dataBaseBuilder.close();
			return count;
		}
	}

	/**
	 * 获取所有未读部分应用消息总数
	 */
	public int getAllAppNotRead(String loginUid, int contactobjecttype) {
		// contactobjecttype is passed through to narrow the count to one kind of latest-contact
		// entry.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			int count = dataBaseBuilder.getAllappNotRead(loginUid,
					contactobjecttype);
			dataBaseBuilder.close();
			return count;
		}
	}

	/**
	 * 获取用户之间未读IM数量
	 */
	public int getIMNotRead(String sender, String receiver, String loginUid) {
		// The wrapper takes (sender, receiver, loginUid), but the builder expects loginUid first.
		// The arguments are reordered here, so keep this mapping if either signature changes.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			int count = dataBaseBuilder.getFriendNotRead(loginUid, sender,
					receiver);
			dataBaseBuilder.close();
			return count;
		}
	}

	/**
	 * 获取用户与个人或群之间未读IM数量
	 */
	public int getIMNotRead(String loginUid, String contactsId) {
		// contactsId may name a person or a group. The builder alone decides which.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			int count = dataBaseBuilder.getFriendNotRead(loginUid, contactsId);
			dataBaseBuilder.close();
			return count;
		}
	}

	/**
	 * 获取IM群
	 */
	public Group getGroup(String groupId, String loginUid) {
		// Returns the stored group for loginUid, or whatever the builder returns when none exists.
		Group group;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			group = dataBaseBuilder.getGroup(groupId, loginUid);
			dataBaseBuilder.close();
		}
		return group;
	}
	
	
	/**
	 * Reads every discussion-extra record for loginUid in one call, with no transaction.
	 */
	public List<ExtraGroup> getAllDiscussExtra(String loginUid) {
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			List<ExtraGroup> extraList = dataBaseBuilder.getAllDiscussExtra( loginUid);
			dataBaseBuilder.close();
			return extraList;
		}
	}

	/**
	 * 获取IM群列表(可以根据群类型过滤)
	 */
	public List<Group> getGroupArr(int[] groupTypeArr, String loginUid) {
		// The type filter array is forwarded as the builder's second argument, after loginUid,
		// which is the reverse of this method's parameter order.
		List<Group> groupArr;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			groupArr = dataBaseBuilder
					.getGroupArr(loginUid, groupTypeArr);
			dataBaseBuilder.close();
		}
		return groupArr;
	}
	
	/**
	 * Paging values beginnum and pagesize, plus the name, meetingID and remark filters, pass
	 * straight through. Only loginUid is moved to the front for the builder.
	 */
	public List<Group> getMeetingGroupArr(int[] groupTypeP,String loginUid,String name,String meetingID, String remark,int beginnum, int pagesize){
		List<Group> meetingGroups;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			meetingGroups = dataBaseBuilder.getMeetingGroupArr( loginUid, groupTypeP, name, meetingID,  remark, beginnum, pagesize);
			dataBaseBuilder.close();
		}
		return meetingGroups;
	}

	/**
	 * 获取群成员
	 */
	public GroupMember getGroupMember(String gid, String uid, String loginUid) {
		// Looks up one member by group id and uid within loginUid.
		GroupMember member;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			member = dataBaseBuilder.getGroupMember(gid, uid,
					loginUid);
			dataBaseBuilder.close();
		}
		return member;
	}

	/**
	 * 根据公众平台唯一标示获取公众平台
	 */
	public PublicAccount getPAByID(String paUid, String loginUid) {
		// Delegates to the builder's getPublicAccpunt, spelled as it stands there.
		PublicAccount pa;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			pa = dataBaseBuilder.getPublicAccpunt(paUid,
					loginUid);
			dataBaseBuilder.close();
		}
		return pa;
	}

	/**
	 * 获取公众平台列表
	 */
	public List<PublicAccount> getPublicAccountArr(String loginUid) {
		// Returns every public account stored for loginUid.
		List<PublicAccount> publicAccountArr;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			publicAccountArr = dataBaseBuilder
					.getPublicAccpuntArr(loginUid);
			dataBaseBuilder.close();
		}
		return publicAccountArr;
	}

	/**
	 * 获取数据库中所有群通知
	 */
	public List<GroupNotify> getGroupNotifyArr(String loginUid) {
		// The initial null is always overwritten by the builder's result, so the caller sees
		// exactly what the builder returns.
		List<GroupNotify> notifyListNew = null;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			notifyListNew = dataBaseBuilder.getGroupNotifyArr(loginUid);
			dataBaseBuilder.close();
		}
		return notifyListNew;
	}

	/**
	 * 获取群通知未读总数
	 */
	public long getSumGroupNotify(String loginUid) {
		// Sum of unread group notifications, kept as a long here, unlike the int counts above.
		long result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.getSumGroupNotify(loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 获取数据库中群成员，可根据输入的名字过滤群成员
	 */
	public List<GroupMember> getGroupMembers(String name, String gid,
			String loginUid) {
		// name filters members within group gid. The builder decides how an empty or null name is
		// treated.
		List<GroupMember> list;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			list = dataBaseBuilder.getGroupMembers(name, gid, loginUid);
			dataBaseBuilder.close();
		}
		return list;
	}

	/**
	 * 更新一条所有群组通知已读
	 */
	public boolean updateSumGroupNotify(String loginUid) {
		// Marks group notifications read, then resets the unread count of the latest-chat entry
		// "g_notify_default_id" to 0. That id is the same one saveGroupNotify writes.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateSumGroupNotify(loginUid);
			dataBaseBuilder.close();
		}

		// Runs after the first lock is released, in its own locked call. The returned result
		// reflects only the notification update, not this reset.
		updateLatestChatCount("g_notify_default_id", loginUid, 0);

		return result;
	}

	/**
	 * 通讯录联系人保存
	 * 
	 * @param isDistinct
	 *            是否需要更新架构
	 */
	public void saveContacts(boolean isDistinct, Contacts contacts,
			String loginUid) {
		// Single-contact save without a transaction. isDistinct is forwarded unchanged.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.saveContacts(isDistinct, contacts,
					loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 通讯录联系人保存
	 * 
	 * @param isDistinct
	 *            是否需要更新架构
	 */
	public void saveContactsList(boolean isDistinct,
			List<Contacts> contactsList, String loginUid) {
		// The whole list is saved in one transaction, in contrast to saveContacts, which saves one
		// row with no transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.saveContactsListToDatabase(isDistinct, contactsList,
					loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 好友列表保存
	 */
	public long saveFContact(Contacts contacts, String loginUid) {
		// Returns the builder's long result from saving the friend record.
		long num;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			num = dataBaseBuilder.saveFContacts(contacts, loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
		return num;
	}

	/**
	 * 群组保存
	 */
	public void saveGroupArr(int groupType, List<Group> groupArr,
			String loginUid) {
		// groupType is forwarded with the list, so the builder can handle groups of that type as
		// one set.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.saveNewGroupArr(groupType, groupArr,
					loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}
	
	/**
	 * Same transaction pattern as saveGroupArr, but with no group type argument.
	 */
	public void saveGroupList(List<Group> groupArr,
			String loginUid) {
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.saveGroupList(groupArr,
					loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 保存群及其成员，若群已存在则先删除旧的群和成员
	 */
	public void saveGroupAndMembers(Group group, String loginUid) {
		// group must be non-null, since its id is read first. The existence check, the optional
		// delete, the group save and the member save each run in a separate locked section.
		boolean isExist = false;
		String gid = group.getId();

		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			// Uses the same builder query as selectedIsGroupExist, made directly here to avoid a
			// second method call.
			isExist = dataBaseBuilder.selectedIsGroupExist(gid, loginUid);
			dataBaseBuilder.close();
		}

		// 如果存在则先删除
		if (isExist)
			deleteGroupAndMembers(gid, loginUid);

		// The group row is saved without a transaction. Its members follow in their own
		// transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.saveGroup(group, loginUid);
			dataBaseBuilder.close();
		}

		// Saves the members carried on the group object, using the same loginUid as the group.
		saveGroupMembers(group.getMembers(), loginUid);
	}

	/**
	 * 保存群成员
	 */
	public void saveGroupMembers(List<GroupMember> memArr, String loginUid) {
		// All members in the list are written inside one transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.saveGroupMembers(memArr, loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 公众平台保存
	 */
	public void savePublicAccounts(List<PublicAccount> paArr, String loginUid) {
		// Saves the whole list in one transaction. The single-item savePublicAccount below runs
		// without one.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.savePublicAccountArr(paArr, loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 保存公众平台
	 */
	public void savePublicAccount(PublicAccount pa, String loginUid) {
		// Single public account, no transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.savePublicAccount(pa, loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 保存群通知消息
	 */
	public void saveGroupNotify(GroupNotify groupNotify, String loginUid) {
		// The notification row and its latest-chat summary are written in one transaction, so both
		// land together. groupNotify must be non-null, because its text is read for the summary.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.saveGroupNotify(groupNotify, loginUid);
			// Contact type 3 with id "g_notify_default_id" groups all notifications under one
			// latest-chat entry. Its text becomes this notification's text, and the fixed 300
			// matches the other updateLatestChat calls in this class.
			dataBaseBuilder.updateLatestChat(
					3,
					"g_notify_default_id", groupNotify.getText(), loginUid,
					300);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 保存文件传输对象
	 */
	public void saveTransferRecord(TransferModel transferModel) {
		// Inserts the transfer record inside a transaction. No loginUid is passed; the model
		// carries its own.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.saveTransferRecord(transferModel);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新取消联系人信息
	 */
	public void updateContactsInfo(Contacts contacts, String loginUid) {
		// Updates one contact without an oid, so the builder matches on the contact and loginUid
		// alone.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateContactsInfo(contacts, loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新联系人信息
	 */
	public void updateContactsInfo(Contacts contacts, String oid,
			String loginUid) {
		// The oid overload lets the builder target the contact under a specific organization.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateContactsInfo(contacts, oid, loginUid);
			dataBaseBuilder.close();
		}
	}

	/*
	 * 批量更新联系人信息
	 */
	public void updateContactsListInfo(List<? extends Organization> contacts,
			String loginUid) {
		// Updates many Organization or Contacts rows in one transaction and logs the timing at
		// error level. start is taken after beginTransaction and end after endTransaction. For
		// example, start 1000 and end 1450 log a duration of 450 ms covering the update and
		// endTransaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();

			long start = System.currentTimeMillis();
			LogUtils.e("updateContactsListInfo startTime",
					String.valueOf(start));
			dataBaseBuilder.updateContactsListInfo(contacts, loginUid);
			dataBaseBuilder.endTransaction();

			long end = System.currentTimeMillis();
			LogUtils.e("updateContactsListInfo endTime",
					String.valueOf(end));
			LogUtils.e("updateContactsListInfo duration",
					String.valueOf((end - start)));

			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新用户个性签名
	 */
	public void updateContactsSign(String uid, String loginUid, String sign) {
		// Stores the signature text for one uid within loginUid.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateContactsSign(uid, loginUid, sign);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新用户微信状态
	 */
	public void updateContactsWxflag(String uid, String loginUid, int wxflag) {
		// wxflag is an int passed straight through.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateContactsWxflag(uid, loginUid, wxflag);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新联系人图片
	 */
	public void updateContactsIcon(String uid, String iconPath, String imgUrl) {
		// No loginUid is passed, so the icon path and URL are updated through the builder's
		// uid-only method.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateContactsIcon(uid, iconPath, imgUrl);
			dataBaseBuilder.close();
		}
	}

	/**
	 * Text-only summary update. The trailing 300 is the same constant every updateLatestChat call
	 * here passes.
	 */
	public void updateLatestChat(int contactsType, String contactsId,
			String text, String loginUid) {
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateLatestChat(contactsType, contactsId, text,
					loginUid, 300);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新好新信息
	 */
	public void updateLatestChat(int contactsType, String contactsId,
			String loginUid, IM im) {
		// IM-based summary update. It passes the same 300 as the text overload.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateLatestChat(contactsType, contactsId,
					loginUid, im, 300);
			dataBaseBuilder.close();
		}
	}
	
	/**
	 * 会议好新信息
	 */
	public void updateLatestChat2(int contactsType, String contactsId,
			String loginUid, IM im) {
		// Delegates to updateLatestChat2, which takes no trailing 300 argument, unlike the two
		// methods above.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateLatestChat2(contactsType, contactsId,
					loginUid, im);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新群通知
	 * 
	 */
	public boolean updateGroupNotify(GroupNotify groupNotify) {
		// Updates the stored notification matched by the builder. No loginUid is passed.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateGroupNotify(groupNotify);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 更新群主
	 */
	public boolean updateGroupOwner(String gid, String groupOwner,
			String loginUid) {
		// Sets a new owner uid for group gid and returns the builder's success flag.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateGroupOwner(gid, groupOwner,
					loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 更新群信息
	 */
	public boolean updateGroup(Group newGroup, String loginUid) {
		// Replaces the stored fields of a group with newGroup's values, keyed by loginUid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateGroup(newGroup, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 更新群名称
	 */
	public boolean updateGroupName(String name, String gid, String loginUid) {
		// Name-only update. updateGroupNameAndDes below sets both fields in one call.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateGroupName(name, gid,
					loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 更新群公告
	 */
	public boolean updateGroupDescription(String description, String gid,
			String loginUid) {
		// Updates the announcement text and returns the builder's flag.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateGroupDescription(description,
					gid, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 更新群头像
	 */
	public boolean updateGroupIconPath(String icopath, String gid,
			String loginUid) {
		// Stores the icon path for group gid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateGroupIconPath(icopath, gid,
					loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 修改群名称与群公告
	 */
	public boolean updateGroupNameAndDes(String name, String description,
			String gid, String loginUid) {
		// Both name and description change in a single builder call.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateGroupNameAndDes(name, description, gid,
					loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}
	/**
	 * 更新单条文件传输对象状态
	 */
	public void updateTransferRecord(TransferModel transferModel) {
		// Unpacks loginUid, id, progress, checksum and local path from the model. Only these
		// fields are written.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.updateTransferRecord(
					transferModel.getLoginUid(), transferModel.getId(),
					transferModel.getProgress(), transferModel.getCheckSum(),
					transferModel.getLocalPath());
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/*
	 * ***********************************************************LatestChat数据库操作*************************************************
	 */

	public List<LatestContactObject> getAllLatestChat(String order,
			String loginUid) {
		// order is forwarded as given. The builder uses it to sort the latest-chat list.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			List<LatestContactObject> objectArr = dataBaseBuilder
					.selectAllLatestChat(order, loginUid);
			dataBaseBuilder.close();
			return objectArr;
		}
	}

	/**
	 * 根据对方id和具体内容查找IM消息
	 */
	public List<ChatEntity> getSearchIMByReceiverAndText(String receiverId,
			String loginUid, int limit, int offset, String text) {
		// limit and offset page the search results for text in the conversation with receiverId.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			List<ChatEntity> objectArr = dataBaseBuilder
					.getSearchIMByReceiverAndText(receiverId, loginUid, limit,
							offset, text);
			dataBaseBuilder.close();
			return objectArr;
		}
	}
	
	/**
	 * Starts at -1, but that value is always overwritten by the builder's return for the inserted
	 * row. No transaction is used.
	 */
	public long saveIMToDB(IM theSendIm, String loginUid) {
		long insertMsgId = -1;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			insertMsgId = dataBaseBuilder.saveIMToDatabase(theSendIm, loginUid);
			dataBaseBuilder.close();
		}
		return insertMsgId;
	}

	/**
	 * 保存历史/漫游IM消息
	 */
	public void saveIMListToDB(List<IM> imArr, String loginUid, int imType,
			String contactsId) {
		// A null list, an empty list or a null loginUid returns without touching the database.
		if (null == imArr || null == loginUid || 0 == imArr.size()) {
			return;
		} else {
			// Sorts the caller's list in place. The merge below walks both lists forward,
			// comparing tsc, which relies on both being in ascending tsc order.
			Collections.sort(imArr, new SortByTsc());
			// These bound the stored-message query. A null first or last element leaves its bound
			// at 0.
			long newTSCStart = 0;
			long newTSCEnd = 0;
			if (null != imArr.get(0)) {
				newTSCStart = imArr.get(0).getTsc();
				// A tsc of 0 falls back to tss. For example, a first IM with tsc 0 and tss 1700
				// gives a start bound of 1700.
				if (0 == newTSCStart) {
					newTSCStart = imArr.get(0).getTss();
				}
			}
			if (null != imArr.get(imArr.size() - 1)) {
				newTSCEnd = imArr.get(imArr.size() - 1).getTsc();
				if (0 == newTSCEnd) {
					newTSCEnd = imArr.get(imArr.size() - 1).getTss();
				}
			}
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				// Loads the stored messages of this type and contact whose timestamps fall in the
				// incoming range. Only these can be duplicates of the incoming list.
				List<IM> nativeIMList = dataBaseBuilder.getIMListByTsc(
						imType, loginUid, contactsId, newTSCStart, newTSCEnd);
				List<IM> insertIMList = null;
				// If nothing is stored in the range, every incoming IM is treated as new.
				if (null != nativeIMList && nativeIMList.size() > 0) {
					// 获取数据库中不存在的IMList
					if (insertIMList == null)
						insertIMList = new ArrayList<IM>();

					// m walks the incoming list and n the stored list. n is never moved past the
					// last stored index, so the loop ends only after every incoming IM has been
					// examined.
					int m = 0;
					int n = 0;
					int mLength = imArr.size(), nLength = nativeIMList.size();

					while (m < mLength && n < nLength) {
						IM webIm = imArr.get(m);
						IM nativeIm = nativeIMList.get(n);

						// Null incoming entries are skipped and never inserted.
						if (webIm == null) {
							m++;
							continue;
						}
						// A null stored entry is skipped unless it is the last one, where n has
						// nowhere to advance.
						if (nativeIm == null) {
							if (n < (nLength - 1)) {
								n++;
								continue;
							}
						}

						// Equal tsc means the message is already stored, so it is not inserted.
						// For example, incoming [10,20,30] against stored [20]: 10 is inserted, 20
						// matches, and 30 is inserted at the last-item step below.
						if (webIm.getTsc() == nativeIm.getTsc()) {
							m++;
							if (n < (nLength - 1)) {
								n++;
							}
							continue;
						}

						// An incoming IM newer than the current stored one advances the stored
						// side. Once the last stored item is reached, every remaining newer
						// incoming IM is inserted.
						if (webIm.getTsc() > nativeIm.getTsc()) {
							if (n < (nLength - 1)) {
								n++;
							} else {
								// 若已经是最后一项，则直接添加
								insertIMList.add(webIm);
								m++;
							}
						} else {
							// Older than the current stored tsc means no stored match exists for
							// it, so it is inserted.
							insertIMList.add(webIm);
							m++;
						}
					}
				} else {
					insertIMList = imArr;
				}

				// Null entries are checked again because insertIMList may be imArr itself.
				for (IM theIM : insertIMList) {
					if (theIM != null)
						dataBaseBuilder.saveIMToDatabase(theIM, loginUid);
				}

				// The latest-chat entry is set from the last element of the sorted incoming list,
				// whether or not any message was newly inserted.
				dataBaseBuilder.updateLatestChat(imType, contactsId, loginUid,
						imArr.get(imArr.size() - 1), 300);
				dataBaseBuilder.close();
			}
		}
	}

	/**
	 * 获取总IM消息总数
	 */
	public int getSumIM(int imType, String contactsId, String loginUid,
			int status) {
		// imType 1 routes to the group count. Any other value counts one-to-one messages.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			long count;
			// 类型1为群消息
			if (imType == 1) {
				count = dataBaseBuilder.getSumGroupIM(contactsId, loginUid,
						status);
			} else {
				count = dataBaseBuilder.getSumIM(contactsId, loginUid, status);
			}
			dataBaseBuilder.close();
			// The long count is narrowed to int, so values above Integer.MAX_VALUE would wrap.
			return (int) count;
		}
	}

	/**
	 * 根据当前用户id、对方id来查询IM消息
	 */
	public List<ChatEntity> getChatEntitys(int imType, String contactsId,
			String loginUid, int limit, int offset) {
		// imType 1 reads group messages and anything else reads one-to-one messages. limit and
		// offset page the query.
		List<ChatEntity> imArr;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			if (imType == 1) {
				imArr = dataBaseBuilder.getGroupIM(contactsId, loginUid, limit,
						offset);
			} else {
				imArr = dataBaseBuilder.getIM2(contactsId, loginUid, limit,
						offset);
			}
			dataBaseBuilder.close();
		}
		if (null != imArr && imArr.size() > 0) {
			// The page's order is flipped after the lock is released. For example, [c,b,a] becomes
			// [a,b,c]. Null or empty results are returned untouched.
			Collections.reverse(imArr);
		}
		return imArr;
	}

	/**
	 * 根据对方id来查询IM消息
	 */
	public IM getIMByUser(String receiverId, String loginUid, int limit,
			int offset) {
		// Returns a single IM for receiverId, using limit and offset to pick it.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			IM im = dataBaseBuilder.getIMByUser(receiverId, loginUid, limit,
					offset);
			dataBaseBuilder.close();
			return im;
		}
	}
	
	/**
	 * 获取会议id数据
	 * @return
	 */
	public IM getIMByUser2(String senderId, String loginUid, int limit,
			int offset){
		// Same shape as getIMByUser, but matches on the sender id.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			IM im = dataBaseBuilder.getIMByUser2(senderId, loginUid, limit,
					offset);
			dataBaseBuilder.close();
			return im;
		}

	}

	/**
	 * 查询所有文件传输列表
	 */
	public ArrayList<TransferModel> getTransferRecordList(String loginUid) {
		synchronized (dataBaseBuilder) {
			ArrayList<TransferModel> transferModelArr;
			dataBaseBuilder.open();
			// Relies on the builder returning an ArrayList. Any other List type would make this
			// cast throw ClassCastException.
			transferModelArr = (ArrayList<TransferModel>) dataBaseBuilder
					.getTransferRecordList(loginUid);
			dataBaseBuilder.close();
			return transferModelArr;
		}
	}

	/**
	 * 根据IMid删除消息
	 */
	public void deleteIM(long id) {
		// Deletes by row id only, so it is not scoped by loginUid.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteIM(id);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据群id删除群
	 */
	public void deleteGroupAndMembers(String gid, String loginUid) {
		// The group row and its members are removed in one transaction, so they go together.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteGroupByGid(gid, loginUid);
			dataBaseBuilder.deleteGroupMembers(gid, loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据群id删除成员
	 */
	public void deleteGroupMembers(String gid, String loginUid) {
		// Clears all members of gid but keeps the group row.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteGroupMembers(gid, loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * Removes a single member with no transaction.
	 */
	public void deleteGroupMemeber(String gid, String uid, String loginUid) {
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.deleteGroupMember(gid, uid, loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 删除联系人
	 */
	public void deleteContacts(String uid, String oid, String loginUid) {
		// oid lets the builder remove the contact from one organization.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.deleteContacts(uid, oid, loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 删除公众平台
	 */
	public void deleteAllPA(String loginUid) {
		// Removes every public account stored for loginUid.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.deleteAllPA(loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 删除公众平台
	 */
	public void deletePublicAccount(String pid, String loginUid) {
		// Removes the one account with id pid.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.deletePublicAccount(pid, loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 删除群通知
	 */
	public boolean deleteGroupNotifyById(int id) {
		// Deletes by notification id alone, without loginUid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.deleteGroupNotifyById(id);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 删除群通知
	 */
	public boolean deleteGroupNotify(String gid, String uid, int type) {
		// Matches on group, user and notification type together.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.deleteGroupNotify(gid, uid, type);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 删除消息列表
	 */
	public void deleteLatestChatById(String id, String loginUid) {
		// Removes the latest-chat entry id for loginUid. The messages themselves are not deleted
		// here.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.deleteLatestChat(id, loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据好友id删除消息记录
	 */
	public void deleteAllIMByReceiverId(String receiverid) {
		// Deletes every message tied to receiverid inside one transaction. No loginUid is used.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteAllIMByReceiverId(receiverid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据组织id删除组织下面的所有信息
	 */
	public void deleteOrgAllInfoFromDB(String oid, String pid, String loginUid) {
		// Removes either the whole address book or one branch, inside a single transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();

			// 若是根节点，则直接删除所有信息
			if (MyApp.getIldapResultHandle().getRootPid().equals(pid)) {
				dataBaseBuilder.deleteAllOrgAndContacts(loginUid);
			} else {
				dataBaseBuilder.deleteOrgAllInfoFromDB(oid, pid,
						loginUid);
			}

			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 删除所有通讯录里的组织和联系人信息
	 */
	public void deleteAllOrgAndContacts(String loginUid) {
		// Wipes all organizations and contacts for loginUid in one transaction. This is the same
		// call the root case above makes.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteAllOrgAndContacts(loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 删除文件传输记录
	 */
	public void deleteTransferRecordByTid(String tid, String loginUid) {
		// Deletes the transfer record tid for loginUid inside a transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteTransferRecordByTid(tid, loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 将所有发送状态的为正在发送中的消息更新成发送失败中
	 */
	public void updateDatabaseForSendType() {
		// Passes status 1, which the updateIsSendType doc below lists as failed, to every message
		// the builder treats as still sending.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder
					.updateAllIMSendType(1);
			dataBaseBuilder.close();
		}
	}

	/**
	 * Maps the client-side logicId to the database row id, sets the send status, and, when
	 * imContentType is non-zero, rewrites the content. All of this happens in one transaction.
	 */
	public void updateTheSendMessage(Context context, long logicId,
			int imContentType, String content, int sendStatus) {
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			int id = dataBaseBuilder.getIMId(logicId);
			dataBaseBuilder.updateIMSendType(id, sendStatus);
			if (imContentType != 0) {
				dataBaseBuilder.updateContentBydidAndtype(id, imContentType,
						content);
			}
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}
	
	/**
	 * 更新数据库中多媒体路径地址 图片、音频、视频
	 */
	public void updateTheSendMessage(Context context, long logicId,
			int imContentType, String msPath, String thumUrl,String oriUrl, int sendStatus) {
		// Media variant of the method above. It writes the local path, thumbnail URL and original
		// URL in place of plain text.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			int id = dataBaseBuilder.getIMId(logicId);
			dataBaseBuilder.updateIMSendType(id, sendStatus);
			if (imContentType != 0) {
				dataBaseBuilder.updateContentBydidAndtype(id, imContentType, msPath, thumUrl, oriUrl);
			}
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}
	
	
	/**
	 * 根据发送消息状态更新数据库中的相应状态，0是成功，1是失败，2是发送中
	 */
	public void updateIsSendType(Context context, long msgId, int sendStatus) {
		// Uses msgId directly as the row id, with no logicId lookup, unlike updateTheSendMessage.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateIMSendType(msgId, sendStatus);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新语音状态
	 */
	public void updateAudioIsPlay(long id, int isplay) {
		// Sets the isplay flag on one message row by id.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateIMIsPlayById(id, isplay);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新用户消息
	 */
	public void updateIMIsRead(String sender, String receiver, boolean isreaded) {
		// One-to-one read flag, set through the builder's updateIMIsReadByUid.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateIMIsReadByUid(sender, receiver, isreaded);
			dataBaseBuilder.close();
		}

	}

	/**
	 * 更新用户消息
	 */
	public void updateIMIsRead(String sender, String receiver,
			boolean isReaded, long theLatestIMTss) {
		// The extra timestamp argument is forwarded to the builder along with the flag.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateIMIsReadByUid(sender, receiver, isReaded, theLatestIMTss);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 更新群消息
	 */
	public void updateGroupIMIsRead(String sender, String receiver,
			boolean isreaded) {
		// The group variant calls the builder's updateIMIsRead instead of the ByUid method.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateIMIsRead(sender, receiver, isreaded);
			dataBaseBuilder.close();
		}

	}

	/**
	 * 更新群消息
	 */
	public void updateGroupIMIsRead(String sender, String receiver,
			boolean isReaded, long theLatestIMTss) {
		// Group variant with the timestamp bound.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateIMIsRead(sender, receiver, isReaded, theLatestIMTss);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据消息id更新消息
	 */
	public void updateIMContentById(int id, int progress, String checkSum,
			String localPath) {
		// Writes download progress, checksum and local path onto one message row.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateIMContentById(id, progress, checkSum, localPath);
			dataBaseBuilder.close();
		}
	}

	/**
	 * ******更新LatestChat数据库操作******
	 */
	public void updateLatestChatCount(String id, String loginUid, int count) {
		// Sets the unread count of one latest-chat entry. updateSumGroupNotify uses it to reset
		// the notification entry to 0.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateLatestChatUnreadCount(id, loginUid, count);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据组织id更新信息
	 */
	public void updateOrgInfo(Organization org, String loginUid) {
		// Updates the stored organization matched by the builder.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateOrgInfo(org, loginUid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 联系人信息是否在数据库中存在
	 */
	public boolean selectedIsContactsExist(String uid) {
		// The uid-only check, not scoped by loginUid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.selectedIsContactsExist(uid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 联系人信息是否在数据库中存在
	 */
	public boolean selectedIsContactsExist(String uid, String loginUid) {
		// The same check, limited to loginUid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.selectedIsContactsExist(uid, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}
	
	/**
	 * 取输入条件下的联系人信息是否在数据库中存在（还可以根据父组织或loginUid进行过滤）
	 */
	public boolean selectedIsContactsExist(String uid, String oid,
			String loginUid) {
		// The narrowest check: uid under organization oid for loginUid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder
					.selectedIsContactsExist(uid, oid, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 根据groupId查找组是否存在
	 */
	public boolean selectedIsGroupExist(String groupId, String loginUid) {
		// The same builder query saveGroupAndMembers uses before deciding to delete.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.selectedIsGroupExist(groupId, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 根据组织id查找组织是否存在
	 */
	public boolean selectedIsOrgExist(String oid, String loginUid) {
		// Checks for organization oid under loginUid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.selectedIsOrgExist(oid, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 根据好友id查找好友是否存在
	 */
	public boolean selectedIsFContactExist(String uid, String loginUid) {
		// Checks the friend store, which is separate from the address-book contacts checks above.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.selectedIsFContactExist(uid, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 根据联系人id更新置顶控制
	 */
	public void updateTopOrUntopLatestChat(String id, String loginUid,
			long istop) {
		// istop is a long passed straight through to mark the entry pinned or unpinned.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateTopOrUntopLatestChat(id, loginUid, istop);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据联系人id判断是否存在消息
	 */
	public boolean selectIsLatestChatExistByCid(String cid, String loginUid) {
		// A true result means a latest-chat entry exists for cid.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.selectIsLatestChatExistByCid(cid, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 根据联系人id获取消息
	 */
	public LatestContactObject selectLatestChatByCid(String cid,
			String loginUid) {
		// Returns the builder's entry for cid as is.
		LatestContactObject latestobject;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			latestobject = dataBaseBuilder.selectLatestChatByCid(cid, loginUid);
			dataBaseBuilder.close();
		}
		return latestobject;
	}

	/**
	 * 获取GetConferAndMembersHisSearch，根据loginuser
	 */
	public List<MeetInfoModel> getConferAndMembersHisSearchDB(String loginUser) {
		// Reads the stored meeting search history for loginUser.
		List<MeetInfoModel> meetList;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			meetList = dataBaseBuilder
					.getConferAndMembersHisSearchDB(loginUser);
			dataBaseBuilder.close();
		}
		return meetList;
	}

	/**
	 * 保存历史会议搜索
	 */
	public void saveNewHismeetArr(List<MeetInfoModel> meetArr, String loginUser) {
		// Saves the whole history list in one transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.saveNewHismeetArr(meetArr, loginUser);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 得到历史通话记录列表
	 */
	public List<CallLog> getHistoryCallLogs(String loginUid) {
		// All call logs for loginUid.
		List<CallLog> callLogList;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			callLogList = dataBaseBuilder.getCallLogs(loginUid);
			dataBaseBuilder.close();
		}
		return callLogList;
	}

	/**
	 * 根据对方的id和当前用户id来查找单个历史通话记录
	 */
	public List<CallLog> getHistoryCallLogs(String loginUid, String calluid) {
		// Call logs narrowed to one other party, calluid.
		List<CallLog> callLogList;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			callLogList = dataBaseBuilder.getCallLogs(loginUid, calluid);
			dataBaseBuilder.close();
		}
		return callLogList;
	}

	/**
	 * 根据对方的id和当前用户id来删除历史通话记录
	 */
	public void deleteCallLogs(String loginUid, String calluid) {
		// Removes call logs with calluid for loginUid.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.deleteCallLogs(loginUid, calluid);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据当前用户id、对方id来删除IM消息
	 */
	public void deleteChatEntitys(int imType, String contactsId, String loginUid) {
		// Mirrors getChatEntitys: imType 1 deletes group messages and anything else deletes
		// one-to-one messages.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			if (imType == 1) {
				dataBaseBuilder.deleteGroupIM(contactsId, loginUid);
			} else {
				dataBaseBuilder.deleteIM2(contactsId, loginUid);
			}
			dataBaseBuilder.close();
		}
	}

	/**
	 * 保存轻应用数据
	 */
	public void saveLightAppListToDB(List<LAppModel> lappArr, String loginUid) {
		// A null list skips the database entirely.
		if (lappArr != null) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				dataBaseBuilder.saveLightAppListToDataBase(lappArr, loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
	}

	/**
	 * 更新单个轻应用数据
	 */
	public void updateLightAppInDB(LAppModel lapp, String loginUid) {
		// A null model skips the update.
		if (lapp != null) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				dataBaseBuilder.updateLightApp(lapp, loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
	}

	/**
	 * 批量更新轻应用数据
	 */
	public void updateLightAppListInDB(List<LAppModel> lappArr, String loginUid) {
		// A null list skips the batch update, which runs in one transaction.
		if (lappArr != null) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				dataBaseBuilder.updateListLightAppArrInfo(lappArr, loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
	}

	/**
	 * 更新轻应用本地版本号
	 */
	public boolean updateLAppRepositoryVer(LAppModel lapp, String loginUid) {
		// Returns the builder's flag for storing lapp's version.
		boolean result;
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			result = dataBaseBuilder.updateLAppRepositoryVer(lapp, loginUid);
			dataBaseBuilder.close();
		}
		return result;
	}

	/**
	 * 更新轻应用消息
	 */
	public void updateLightAppMessage(LatestContactObject lco, String user,
			int MaxNumPerUser) {
		// MaxNumPerUser is forwarded unchanged to the builder.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.updateLightAppMessage(lco, user, MaxNumPerUser);
			dataBaseBuilder.close();
		}
	}

	/**
	 * 删除本地轻应用
	 */
	public void deleteLightAppInDBByID(LAppModel lapp, String loginUid) {
		// A null model is skipped. Otherwise only its LAppID is used to find the row.
		if (lapp != null) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				dataBaseBuilder.deleteLightAppByID(lapp.getLAppID(), loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
	}

	/**
	 * 根据loginUid删除所有轻应用
	 */
	public void deleteLightAppInDBByLoginUid(String loginUid) {
		// Removes every light app for loginUid in one transaction.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteLightAppByLoginUid(loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 根据轻应用ID获取轻应用信息
	 */
	public LAppModel getLightAppByID(String lappID, String loginUid) {
		// A null lappID returns null without opening the database. The read itself runs inside a
		// transaction.
		LAppModel lapp = null;
		if (lappID != null) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				lapp = dataBaseBuilder.getLightApp(lappID, loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
		return lapp;
	}

	/**
	 * 获取全部轻应用信息
	 */
	public List<LAppModel> getAllLightApp(String loginUid) {
		// The read runs in a transaction, and the list size is then logged at error level.
		List<LAppModel> lappArr = null;
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				lappArr = dataBaseBuilder.getLightAppList(loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
			Log.e("getAllLightApp:lappArr", lappArr.size()+"");
		return lappArr;
	}

	/**
	 * 获取全部轻应用tab信息
	 */
	public HashMap<String, LightAppTabModel> GetlightAppTabMap(String loginUid) {
		// The map comes straight from the builder.
		HashMap<String, LightAppTabModel> map = null;
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				map = dataBaseBuilder.getLightAppTabMap(loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		return map;
	}

	/**
	 * 保存轻应用tab信息
	 */
	public void saveLightAppTabList(List<LightAppTabModel> latmArr,
			String loginUid) {
		// TextUtils.isEmpty treats null as empty. A null or empty list, or an empty loginUid,
		// leaves the stored tabs untouched. Otherwise the old tabs are deleted and the new ones
		// inserted in one transaction.
		if (latmArr != null && !TextUtils.isEmpty(loginUid)
				&& latmArr.size() != 0) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				dataBaseBuilder.deleteLightAppTabByLoginUid(loginUid);
				dataBaseBuilder.insertLightAppTabList(latmArr, loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
	}

	/**
	 * 根据loginUid删除数据库轻应用tab
	 */
	public void deleteAllLightAppTabByLoginUid(String loginUid) {
		// Removes all tabs for loginUid, the same call saveLightAppTabList makes before inserting.
		synchronized (dataBaseBuilder) {
			dataBaseBuilder.open();
			dataBaseBuilder.beginTransaction();
			dataBaseBuilder.deleteLightAppTabByLoginUid(loginUid);
			dataBaseBuilder.endTransaction();
			dataBaseBuilder.close();
		}
	}

	/**
	 * 保存轻应用缓存
	 */
	public long saveLightAppCacheToDB(String loginUid, LightAppCache lac) {
		// Returns 0 when lac is null or loginUid is empty. Otherwise it returns the builder's
		// insert result.
		long result = 0;
		if (lac != null && !TextUtils.isEmpty(loginUid)) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				result = dataBaseBuilder.insertLightAppCache(lac, loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
		return result;
	}

	/**
	 * 获取本地缓存
	 */
	public LightAppCache getLightAppCache(String loginUid, String AppID,
			String cachename, String param) {
		// An empty loginUid returns null without a query.
		LightAppCache lac = null;
		if (!TextUtils.isEmpty(loginUid)) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				lac = dataBaseBuilder.getLightAppCache(loginUid, AppID,
						cachename, param);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
		return lac;
	}

	/**
	 * 清除所有缓存
	 */
	public int clearLightAppCache(String loginUid) {
		// Clears every cache for loginUid. It returns 0 when loginUid is empty, otherwise the
		// builder's count.
		int result = 0;
		if (!TextUtils.isEmpty(loginUid)) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				result = dataBaseBuilder.cleartLightAppCacheByLoginUid(loginUid);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
		return result;
	}

	/**
	 * 清除单个app缓存
	 */
	public int clearLightAppCache(String loginUid, String AppID) {
		// Narrows the clear to one app's caches.
		int result = 0;
		if (!TextUtils.isEmpty(loginUid)) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				result = dataBaseBuilder.cleartLightAppCacheByLoginUid(loginUid,
						AppID);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
		return result;
	}

	/**
	 * 清除单种缓存
	 */
	public int clearLightAppCache(String loginUid, String AppID, String cachename) {
		// Narrows the clear further to one named cache of one app.
		int result = 0;
		if (!TextUtils.isEmpty(loginUid)) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				result = dataBaseBuilder.cleartLightAppCacheByLoginUid(loginUid,
						AppID, cachename);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
		return result;
	}

	/**
	 * 删除单个缓存
	 */
	public int deleteLightAppCache(String loginUid, String AppID,
			String cachename, String param) {
		// Removes the single entry matching app, cache name and param.
		int result = 0;
		if (!TextUtils.isEmpty(loginUid)) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				result = dataBaseBuilder.deleteLightAppCache(loginUid, AppID,
						cachename, param);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
		}
		return result;
	}

	/**
	 * 根据对方uid查找创建的标签类
	 */
	public List<String> getLabelByUser(String uid, String loginUser) {
		// A null uid or loginUser returns null without a query. Duplicates are removed with
		// BaseUtils.removeDuplicate after the lock is released, and its result replaces the list.
		List<String> labelList = null;
		if (uid != null && loginUser != null) {
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.beginTransaction();
				labelList = dataBaseBuilder.getLabelByUser(uid, loginUser);
				dataBaseBuilder.endTransaction();
				dataBaseBuilder.close();
			}
			labelList = BaseUtils.removeDuplicate(labelList);
		}
		return labelList;
	}
}
