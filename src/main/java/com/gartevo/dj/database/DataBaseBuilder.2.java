package com.gartevo.dj.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.model.TransferModel;
import com.galrazo.library.utils.LogUtils;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Writes and deletes rows in the SQLCipher database held in the static db. Almost every table is
 * scoped by a loginUid column, so the same ids can exist once per signed-in user.
 */
public class DataBaseBuilder {
	
	private static SQLiteDatabase db;
	
	/**
	 * Returns the new row id, or -1 when im is null. Booleans are stored as ints through
	 * IM.booleanToInt.
	 */
	private synchronized long insertIM(IM im,String loginUid){
		ContentValues initialValues;
		if (im != null ) {
			initialValues = new ContentValues();
			initialValues.put("sender", im.getSender());
	        initialValues.put("receiver", im.getReceiver());
	        initialValues.put("loginUid", loginUid);
		    initialValues.put("creattime", im.getCreattime());
	        initialValues.put("isread", IM.booleanToInt(im.isIsread()));
	        initialValues.put("sendtype", im.getSendtype());
	        initialValues.put("isplay", IM.booleanToInt(im.isPlay()));
	        initialValues.put("messagetype", im.getMessagetype());
	        initialValues.put("messageid", im.getMessageId());
	        initialValues.put("seid", im.getSeid());
	        initialValues.put("tss", im.getTss());
	        initialValues.put("tsc", im.getTsc());
	        initialValues.put("tpc", im.getTpc());
			
	        initialValues.put("ppid", im.getPpid());
			return db.insert("IM", null, initialValues);
		}
		else {
			return -1;
		}
	}
	
	/**
	 * imid ties this row to its IM row; deleteContent removes content by that column.
	 */
	private synchronized long insertContent(int imId,IMContent imContent){
		ContentValues initialValues = new ContentValues();
        initialValues.put("imid", imId);
        initialValues.put("contenttype", imContent.getContentType());
        initialValues.put("text", imContent.getText());
        initialValues.put("link", imContent.getLink());
        initialValues.put("path", imContent.getPath());
        initialValues.put("format", imContent.getFormat());
        initialValues.put("length", imContent.getLength());
        initialValues.put("contentname", imContent.getContentName());
        initialValues.put("contentSize", imContent.getContentSize());
        initialValues.put("progress", imContent.getProgress());
        initialValues.put("checksum", imContent.getCheckSum());
        initialValues.put("thumurl", imContent.getThumUrl());
        initialValues.put("oriurl", imContent.getOriUrl());
        
		return db.insert("content", null, initialValues);
	}
	
	/**
	 * A new latest-chat entry always starts unpinned (istop 0).
	 */
	private synchronized long insertLatestChat(LatestContactObject object,String loginUid){

		ContentValues initialValues = new ContentValues();
        initialValues.put("cid", object.getCid());
        initialValues.put("loginUid", loginUid);
        initialValues.put("type", object.getType());
        initialValues.put("time", object.getTime());
        initialValues.put("newest", object.getNewestText());
        initialValues.put("count", object.getChatCount());
        initialValues.put("istop", 0);

        initialValues.put("lappname", object.getName());
        initialValues.put("lmurl", object.getTargetURL());
        initialValues.put("lturl", object.getLappUrl());
        initialValues.put("logourl", object.getLogoUrl());
        
		return db.insert("latestchat", null, initialValues);
	}
	
    private synchronized long insertGroup(Group group, String loginUid) {
    	long result = 0;

		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",loginUid);
		initialValues.put("gid", group.getId());
		initialValues.put("name", group.getName());
		initialValues.put("iconPath", group.getIconPath());
		initialValues.put("description", group.getDescription());
		initialValues.put("groupType", group.getGroupType());
		initialValues.put("memberCount", group.getMemberCount());
		initialValues.put("ownerName", group.getOwnerName());
		initialValues.put("groupver", group.getGroupVer());
		initialValues.put("expandProperty", group.getExpandProperty());
        
		result = db.insert("mygroup", null, initialValues);
        
		return result;
	}
    
    private synchronized long insertGroupMember(GroupMember groupMember, String loginUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("gid", groupMember.getGid());
		initialValues.put("uid", groupMember.getUid());
		initialValues.put("type", groupMember.getType());
		initialValues.put("userName", groupMember.getUserName());
		initialValues.put("sipNum", groupMember.getSipNum());
		initialValues.put("MobileNum", groupMember.getMobileNum());
		initialValues.put("loginUid", loginUid);
        
		return db.insert("groupmember", null, initialValues);
	}
    
    private synchronized long insertPublicAccount(PublicAccount publicAccount, String loginUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid", loginUid);
		initialValues.put("pid", publicAccount.getId());
		initialValues.put("name", publicAccount.getName());
		initialValues.put("iconPath", publicAccount.getIconPath());
		initialValues.put("description", publicAccount.getDescription());
        
		return db.insert("publicaccount", null, initialValues);
	}
    
    private synchronized long insertGroupNotify(GroupNotify groupNotify, String loginUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid", loginUid);
		initialValues.put("type", groupNotify.getType());
		initialValues.put("text", groupNotify.getText());
		initialValues.put("time", groupNotify.getTime());
		initialValues.put("gid", groupNotify.getGroupId());
		initialValues.put("gn", groupNotify.getGroupName());
		initialValues.put("uid", groupNotify.getUserId());
		initialValues.put("un", groupNotify.getUserName());
		initialValues.put("si", groupNotify.getSipUri());
		
		initialValues.put("ruid", groupNotify.getrUserId());
		
		// isread is stored here as the text "1" or "0", not as an int as in the IM table.
		if(groupNotify.isRead()) {
			initialValues.put("isread", "1");
		}
		else {
			initialValues.put("isread", "0");
		}
		
		return db.insert("groupnotify", null, initialValues);
	}
    
    private synchronized long insertCallLog(CallLog callLog) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",callLog.getLoginUid());
		initialValues.put("remote_contact",callLog.getRemoteContact());
		initialValues.put("remote_displayname",callLog.getRemoteDisplayName());
		initialValues.put("call_direction",callLog.getCallDirection());
		initialValues.put("call_status", callLog.getCallStatus());
		initialValues.put("call_timestamp",callLog.getCallTimestamp());
		initialValues.put("call_duration",callLog.getCallDuration());
		initialValues.put("alert_info",callLog.getAlertInfo());
		initialValues.put("call_name", callLog.getRemoteName());
		initialValues.put("call_icon", callLog.getRemoteIconPath());
		initialValues.put("call_type", callLog.getRemoteType());
		initialValues.put("call_uid", callLog.getRemoteUid());
		return db.insert("historycalllog", null, initialValues);
    }
    
    private synchronized long insertTransferRecord(TransferModel transferModel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",transferModel.getLoginUid());
		initialValues.put("tid", transferModel.getId());
		initialValues.put("type", transferModel.getType());
		initialValues.put("fileName", transferModel.getFileName());
		initialValues.put("url", transferModel.getUrl());
		initialValues.put("localPath", transferModel.getLocalPath());
		
		initialValues.put("contentSize", transferModel.getContentSize());
		initialValues.put("progress", transferModel.getProgress());
		initialValues.put("checksum", transferModel.getCheckSum());
		
		return db.insert("transferrecord", null, initialValues);
    }
    
    public synchronized void saveOrganization(Organization organization, String loginUid){
    	saveOrganizationToDB(organization, loginUid);
    }
    
    /**
     * Depth-first: the organization row goes first, then its contacts, then each child
     * organization. Contacts are saved with isDistinct false, so saving the same tree twice
     * duplicates them. Every entry of getContactsList is cast to Contacts.
     */
    private synchronized void saveOrganizationToDB(Organization organization, String loginUid){
    	insertOrganization(organization, loginUid);
    	List<Organization> contactsArr = organization.getContactsList();
    	if (contactsArr != null) {
			for(Organization item:contactsArr){
				saveContacts(false, (Contacts) item, loginUid);
			}
		}
    	List<Organization> itemOrgs = organization.getItemOrgs();
    	if (itemOrgs != null) {
			for(Organization org:itemOrgs){
				saveOrganizationToDB(org, loginUid);
			}
		}
    }

	/**
	 * Not synchronized. With isDistinct, the existence check and the insert are two separate
	 * calls. A null contacts is ignored.
	 */
	public void saveContacts(boolean isDistinct ,Contacts contacts, String loginUid) {
		if (contacts != null) {
			
			LogUtils.w("saveContactsToDatabase","saveContactsToDatabase "+contacts.getUid());
			
			if (isDistinct) {
				if (!selectedIsContactsExist(contacts.getUid(), loginUid)) {
					insertContacts(contacts, loginUid);
				}
			}
			else {
				insertContacts(contacts, loginUid);
			}
		}
	}
	
	public void saveContactsListToDatabase(boolean isDistinct,List<Contacts> list, String loginUid){
		if (list != null) {
			LogUtils.w("saveContactsListToDatabase", "list.size "+list.size());
			for(Contacts contacts :list){
				saveContacts(isDistinct, contacts, loginUid);
			}
		}
	}
	
	/**
	 * Returns -1 when the contact is already stored for this loginUid, otherwise the insert
	 * result.
	 */
	public synchronized long saveFContacts(Contacts contact, String loginUid){
		if(!selectedIsFContactExist(contact.getUid(), loginUid))
			return insertFContacts(contact, loginUid);
		else
			return -1;
	}
	
	public synchronized void saveFContactsArr(List<Contacts> contacts, String loginUid) {
		insertFContactsList(contacts, loginUid);
	}
	
	/**
	 * Returns 0 for a null im, otherwise the result of insertIM. Every content row is linked to
	 * that id cast to int; for example, three contents give three content rows sharing one imid.
	 */
	public synchronized long saveIMToDatabase(IM im, String loginUid){
		long id = 0;
		if (im != null) {
			int i = 0;
			
			int j = im.getMessagetype();
			Log.w("im.getMessagetype()", ""+j);
			
			id = insertIM(im, loginUid);
			List<IMContent> contents = im.getContent();
			if (contents != null) {
				for (i = 0; i < contents.size(); i++) {
					insertContent((int) id, contents.get(i));
				}
			}
		}
		return id;
	}
    
	public synchronized void saveLatestChat(LatestContactObject object, String loginUid) {
		insertLatestChat(object, loginUid);
	}
	
	public synchronized void saveGroup(Group group, String loginUid) {
		Log.w("saveGroup", "saveGroup");
		if (group != null) {
			
			insertGroup(group, loginUid);
			
		}
	}
	
	public synchronized void saveGroupMembers(List<GroupMember> members, String loginUid) {
		if(members != null){
			for(GroupMember groupMember:members){
				insertGroupMember(groupMember, loginUid);
			}
		}
	}
	
	/**
	 * The groupType picks which stored groups are cleared before the inserts. 3 clears type 3, 2
	 * clears types 2 and 1, and any other value clears every group of the user. A non-null empty
	 * list still performs the delete.
	 */
	public synchronized void saveNewGroupArr(int groupType, List<Group> groupArr, String loginUid) {
		if (groupArr != null) {
			Log.w("saveNewGroupArr", "saveNewGroupArr");
			
			if(groupType == 3){
				deleteGroupByType(3, loginUid);
			}
			else if(groupType == 2){
				deleteGroupByType(2, loginUid);
				deleteGroupByType(1, loginUid);
			}
			else{
				deleteGroup(loginUid);
			}
			
			for (Group group : groupArr) {
				insertGroup(group, loginUid);
			}
		}
	}
	
	/**
	 * Member rows of stored groups whose version differs are dropped first. Members of groups with
	 * an unchanged version are kept across the replace.
	 */
	public synchronized void saveGroupList(List<Group> groupArr, String loginUid) {
		if (groupArr != null) {
			for(Group group:groupArr){
				Group item = getGroup(group.getId(), loginUid);
				if(item != null){
					// members of a group whose version changed are stale
					if(group.getGroupVer() != item.getGroupVer()){
						deleteGroupMembers(group.getId(), loginUid);
					}
				}
			}
			// Type 1 falls to the default branch, so all of this user's stored groups are replaced
			// by groupArr.
			saveNewGroupArr(1, groupArr, loginUid);
		}
	}
	
	public synchronized void saveGroupArr(List<Group> groupArr, String loginUid) {
		Log.w("saveGroupArr", "saveGroupArr");
		if (groupArr != null) {
			for (Group group : groupArr) {
				insertGroup(group, loginUid);
			}
		}
	}
	
	/**
	 * A non-null list, even an empty one, first removes every public account of the user.
	 */
	public synchronized void savePublicAccountArr(List<PublicAccount> paArr, String loginUid){
		if(paArr != null){
			deleteAllPA(loginUid);
			for(PublicAccount publicAccount:paArr){
				insertPublicAccount(publicAccount, loginUid);
			}
		}
	}
	
	public synchronized void savePublicAccount(PublicAccount publicAccount, String loginUid){
		if(publicAccount != null){
			insertPublicAccount(publicAccount, loginUid);
		}
	}
	
	/**
	 * An invite notification (type 0) that already exists is updated in place using the id found,
	 * where -1 means not found. Every other type always adds a new row.
	 */
	public synchronized void saveGroupNotify(GroupNotify groupNotify, String loginUid){
		if(groupNotify != null) {
			if (groupNotify.getType() == 0) {
				int id = selectedIsInviteGNExist(groupNotify, loginUid);
				if (id > -1) {
					groupNotify.setId(id);
					updateGroupNotify(groupNotify);
				}
				else{
					insertGroupNotify(groupNotify, loginUid);
				}
			}
			else{
				insertGroupNotify(groupNotify, loginUid);
			}
		}
	}
	
	/**
	 * Unlike saveGroupNotify, this inserts every entry without the invite check, and it does not
	 * skip null entries.
	 */
	public synchronized void saveGroupNotifyArr(List<GroupNotify> notifyArr, String loginUid){
		if(notifyArr != null) {
			for(GroupNotify groupNotify:notifyArr){
				insertGroupNotify(groupNotify, loginUid);
			}
		}
	}

	public synchronized void saveCallLog(CallLog callLog) {
		if(callLog != null) {
			insertCallLog(callLog);
		}
	}
	
	public synchronized void saveCallLog(List<CallLog> callLogArr) {
		if(callLogArr != null) {
			for(CallLog callLog:callLogArr) {
				insertCallLog(callLog);
			}
		}
	}
	
	public synchronized void saveTransferRecord(TransferModel transferModel) {
		if(transferModel != null) {
			insertTransferRecord(transferModel);
		}
	}
	
	/**
	 * The cascade runs only if a row matching oid, pid and loginUid was actually deleted. oid then
	 * becomes the parent id for the recursive walk.
	 */
	public synchronized void deleteOrgAllInfoFromDB(String oid, String pid, String loginUid){
		if (oid != null && pid != null) {
			boolean res = deleteOrganization(oid, pid, loginUid);
			if (res) {
				deleteOrganizationFromDB(oid, loginUid);
			}
		}
	}
	
	/**
	 * A null or empty loginUid does nothing, so this never clears other users' rows.
	 */
	public synchronized void deleteAllOrgAndContacts(String loginUid){
		if(!TextUtils.isEmpty(loginUid)){
	    	String where = new String("loginUid = ?");
			String[] whereValue ={loginUid};
			db.delete("organization", where, whereValue);
			db.delete("contacts", where, whereValue);
	    }
	}
	
	/**
	 * Child ids are read before this level's rows are deleted. selectOrganizationId looks them up
	 * by pid, so deleting first would lose the subtree. Each child then repeats the walk, removing
	 * its sub-organizations and the contacts whose oid is that child.
	 */
	private synchronized void deleteOrganizationFromDB(String pid, String loginUid){
		if (pid != null) {
			List<String> oids = selectOrganizationId(pid, loginUid);
			deleteOrganization(pid, loginUid);
			deleteContacts(pid, loginUid);
			if (oids != null) {
				for(String itemOid:oids){
					deleteOrganizationFromDB(itemOid, loginUid);
				}
			}
		}
	}
	
	private synchronized boolean deleteOrganization(String oid, String pid, String loginUid){
		String where = new String("oid= ? AND pid= ? AND loginUid= ?");
		String[] whereValue ={oid,pid,loginUid};
		return db.delete("organization", where, whereValue) > 0;
	}
	
	private synchronized boolean deleteOrganization(String pid, String loginUid){
		String where = new String("pid= ? AND loginUid= ?");
		String[] whereValue ={pid,loginUid};
		return db.delete("organization", where, whereValue) > 0;
	}
	
	private synchronized boolean deleteContacts(String oid, String loginUid){
		String where = new String("oid= ? AND loginUid= ?");
		String[] whereValue ={oid,loginUid};
		return db.delete("contacts", where, whereValue) > 0;
	}
	
	public synchronized boolean deleteContacts(long id)
	{
		return db.delete("contacts", "id=" + id, null) > 0;
	}
	
	public synchronized boolean deleteContacts(String uid, String oid, String loginUid)
	{
		String where = new String("uid= ? AND oid= ? AND loginUid= ?");
		String[] whereValue ={uid,oid,loginUid};
		
		return db.delete("contacts", where, whereValue) > 0;
	}
	
	/**
	 * No loginUid filter: removes the contacts of every user.
	 */
	public synchronized boolean deleteAllContacts(){
		return db.delete("contacts", null, null) > 0;
	}
	
	public synchronized boolean deleteFContact(String fUid, String loginUid){
		String where = new String("f_contacts_uid= ? AND loginUid= ?");
		String[] whereValue ={fUid,loginUid};
		return db.delete("f_contacts_table", where, whereValue) > 0;
	}
	
	/**
	 * A null or empty list does nothing. Each uid is deleted separately, and the per-item results
	 * are not returned.
	 */
	public synchronized void deleteFContactsArr(List<String> fUids, String loginUid){
		if (fUids != null && !fUids.isEmpty()) {
			for (String fUid : fUids) {
				deleteFContact(fUid, loginUid);
			}
		}
	}
	
	/**
	 * Content rows go before their IM row, so none are left pointing at a removed message.
	 */
	public synchronized boolean deleteIM(long id){
		deleteContent(id);
		return db.delete("IM", "id=" + id, null) > 0;
	}
	
	/**
	 * Matches the receiver across all loginUid values. The content of each matching message is
	 * removed before the messages themselves.
	 */
	public synchronized boolean deleteAllIMByReceiverId(String receiverid){
		Cursor cur = null;
		String where = "receiver=?";
		String[] whereValue ={receiverid};
		String tableName = "IM";
		if(receiverid != null){
			cur = db.query(tableName, null, where, whereValue, null, null, null);
		}
		
		// the first column of an IM row is its id
		while(cur.moveToNext())
        {
			deleteContent(cur.getLong(0));
        }
		
		if(cur != null){
			cur.close();
		}
		
		return db.delete(tableName, where, whereValue) > 0;
	}

	/**
	 * A tss of 0 is a no-op that returns false. Otherwise this removes this user's messages with
	 * tss at or above the value, together with their content.
	 */
	public synchronized boolean deleteIMByMinTss(long tss, String uid){
		if(tss != 0){
			Cursor cur = null;
			String where = "tss >= ? AND loginUid= ?";
			String[] whereValue ={tss+"",uid};
			String tableName = "IM";
			cur = db.query(tableName, null, where, whereValue, null, null, null);
			while(cur.moveToNext())
	        {
				deleteContent(cur.getLong(0));
	        }
			if(cur != null){
				cur.close();
			}
			return db.delete(tableName, where, whereValue) > 0;
		}
		else {
			return false;
		}
	}
	
	private synchronized boolean deleteContent(long imid){
		return db.delete("content", "imid=" + imid, null) > 0;
	}
	
	/**
	 * Returns true only when at least one row was removed.
	 */
	private synchronized boolean deleteLatestChatByMinTime(){
		return db.delete("latestchat", "id=(select min(time) from table)", null) > 0;
	}
	
	public synchronized boolean deleteLatestChat(String cid, String loginUid){
		String where = new String("cid= ? AND loginUid= ?");
		String[] whereValue ={cid,loginUid};
		return db.delete("latestchat", where, whereValue) > 0;
	}
	
	/**
	 * Returns the number of group rows removed for this user.
	 */
	public synchronized int deleteGroup(String loginUid) {
		String where = new String("loginUid= ?");
		String[] whereValue ={loginUid};
		int res = db.delete("mygroup", where, whereValue);
		return res;
	}
	
	/**
	 * The type is bound as a string parameter, for example 2 becomes "2".
	 */
	public synchronized int deleteGroupByType(int type, String loginUid) {
		String where = new String("groupType= ? AND loginUid= ?");
		String[] whereValue ={type+"",loginUid};
		int res = db.delete("mygroup", where, whereValue);
		return res;
	}
	
	public synchronized int deleteGroupByGid(String groupId, String loginUid) {
		int res = 0;
		String where = new String("gid= ? AND loginUid= ?");
		String[] whereValue ={groupId,loginUid};
		res = db.delete("mygroup", where, whereValue);
		
		return res;
	}
	
	public synchronized boolean deleteGroupMembers(String groupId, String loginUid) {
		String where = new String("gid= ? AND loginUid= ?");
		String[] whereValue ={groupId,loginUid};
		return db.delete("groupmember", where, whereValue) > 0;
	}
	
	public synchronized boolean deleteGroupMembers(String loginUid) {
		String where = new String("loginUid= ?");
		String[] whereValue ={loginUid};
		return db.delete("groupmember", where, whereValue) > 0;
	}
	
	/**
	 * The member count drops only when a member row was really removed. The update matches gid
	 * alone, not loginUid.
	 */
	public synchronized boolean deleteGroupMember(String groupId, String uid, String loginUid) {
		String where = new String("gid = ? and uid = ? AND loginUid = ?");
		String[] whereValue ={groupId,uid,loginUid};
		boolean bool = false;
		bool = db.delete("groupmember", where, whereValue) > 0;
		if (bool) {
			// keep the group's member count in step with the removed member
			String groupWhere = new String("update mygroup set memberCount = memberCount - 1 where gid = ?");
			db.execSQL(groupWhere, new Object[] {groupId});
		}
		return bool;
	}
	
	public synchronized boolean deleteAllPA(String loginUid){
		String where = new String("loginUid= ?");
		String[] whereValue ={loginUid};
		return db.delete("publicaccount", where, whereValue) > 0;
	}
	
	public synchronized boolean deletePublicAccount(String pid, String loginUid){
		String where = new String("pid= ? AND loginUid= ?");
		String[] whereValue ={pid,loginUid};
		return db.delete("publicaccount", where, whereValue) > 0;
	}
	
	/**
	 * Removes one notification by its row id, whatever the loginUid.
	 */
	public synchronized boolean deleteGroupNotifyById(int id){
		String where = new String("id= ?");
		String[] whereValue ={id+""};
		return db.delete("groupnotify", where, whereValue) > 0;
	}
	
	/**
	 * No loginUid filter: the gid, uid and type match is applied across all users.
	 */
	public synchronized boolean deleteGroupNotify(String gid, String uid, int groupNotifyType){
		String where = new String("gid= ? AND uid= ? AND type= ?");
		String[] whereValue ={gid,uid,groupNotifyType+""};
		return db.delete("groupnotify", where, whereValue) > 0;
	}
	
}
