package com.gartevo.dj.database;

import android.content.ContentValues;
import android.text.TextUtils;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.StringUtils;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Row-level UPDATEs on the encrypted database. Each boolean method returns true only when at least
 * one row matched and changed, and false when nothing matched.
 */
public class DataBaseBuilder {

	
    /**
     * This handle is static and shared by all instances, and it must be open before any method
     * runs. synchronized locks only the calling instance.
     */
    private static SQLiteDatabase db;
	
    /**
     * 更新组织机构信息
     */
    public synchronized boolean updateOrgInfo(Organization org, String loginUid) {
		boolean res = false;
		// A null org returns false without touching the table.
		if(org != null){
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginUid", loginUid);
			initialValues.put("name", org.getName());
			initialValues.put("description", org.getDescription());
			initialValues.put("pid", org.getPid());
			initialValues.put("organizationSortLevel", org.getSortLevel());
			initialValues.put("version", org.getVersion());

			// The row is keyed by oid together with loginUid, so organization data is kept
			// separately per login user.
			String whereClause = "oid =? AND loginUid = ?";
			String[] whereArgs = { org.getOid(), loginUid };
			if (db.update("organization", initialValues, whereClause, whereArgs) > 0) {
				res = true;
			} else {
				res = false;
			}

		}
		return res;
	}
   
    /**
     * 更新用户头像
     */
    public synchronized boolean updateContactsIcon(String uid,String path,String url){
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("iconPath",path);
    	initialValues.put("iconUrl", url);
    	// The match is on uid only, so the icon changes in every login user's copy of this
    	// contact.
    	String whereClause  = "uid=?";
    	String[] whereArgs = { uid };
    	return db.update("contacts", initialValues, whereClause, whereArgs) > 0; 
    }
    
    /**
	 * 更改联系人是否是微信用户
	 * @param uid 用户Id
	 * @param loginUid 登录用户Id
	 * @param wxflag 微信标志位
	 */
	public synchronized boolean updateContactsWxflag(String uid,String loginUid,int wxflag){
		ContentValues initialValues = new ContentValues();
		initialValues.put("wxflag", wxflag);
		String whereClause = "uid= ? AND loginUid = ?";
		String[] whereArgs = { uid, loginUid };
		return db.update("contacts", initialValues, whereClause, whereArgs) > 0;
	}

	public synchronized void updateContactsListInfo(List<? extends Organization> contactsList,String loginUid){
		if(contactsList != null && contactsList.size() >0){
			for(Organization oz : contactsList){
				if(null != oz){
					// Every element must actually be a Contacts, or the cast throws
					// ClassCastException.
					Contacts contacts = (Contacts) oz;
					if(null != contacts){
						// A known oid narrows the match to that organization's row, so a contact
						// listed under several organizations gets only this row changed.
						if(null != contacts.getOid()){
							updateContactsInfo(contacts,contacts.getOid(),loginUid);
						}else{
							updateContactsInfo(contacts, loginUid);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 更新用户信息
	 */
	public synchronized boolean updateContactsInfo(Contacts contacts,String loginUid){
		ContentValues initialValues = new ContentValues();
		initialValues.put("name",contacts.getName());
		initialValues.put("iconPath", contacts.getIconPath());
		initialValues.put("mobileNum",contacts.getMobileNum());
		initialValues.put("address", contacts.getAddress());
		initialValues.put("employeeNum", contacts.getEmployeeNum());
		initialValues.put("telephoneNum",contacts.getTelephoneNumber());
		initialValues.put("extensionNum", contacts.getExtensionNum());
		initialValues.put("email", contacts.getEmail());
		// The initial and pinyin columns are written only when a split is returned, and otherwise
		// keep their old values. The array must have at least two elements.
		String[] arry = StringUtils.getPinYinString(contacts.getName());
		if(arry != null){
			initialValues.put("initial",arry[0]);
			initialValues.put("pinyin", arry[1]);
		}
		initialValues.put("departmentNum", contacts.getDepartmentNumber());
		initialValues.put("employeeType",contacts.getEmployeeType());
		initialValues.put("business", contacts.getBusiness());
		initialValues.put("sipNum", contacts.getSipNum());
		initialValues.put("shortNum",contacts.getShortNum());
		initialValues.put("sign",contacts.getSign());
		initialValues.put("contacstSortLevel", contacts.getSortlevel());
		initialValues.put("contactsCentrexSHortNum", contacts.getCentrexShortNum());
		//更新联系人微信标志位
		initialValues.put("wxflag", contacts.getWxflag());
		initialValues.put("iconUrl", contacts.getIconUrl());
		//组织机构版本号
		initialValues.put("version", contacts.getVersion());
        initialValues.put("expandAttr1", contacts.getExpandAttr1());
        initialValues.put("expandAttr2", contacts.getExpandAttr2());
        initialValues.put("expandAttr3", contacts.getExpandAttr3());
        initialValues.put("expandAttr4", contacts.getExpandAttr4());
        initialValues.put("expandAttr5", contacts.getExpandAttr5());
        initialValues.put("expandAttr6", contacts.getExpandAttr6());
        initialValues.put("expandAttr7", contacts.getExpandAttr7());
        initialValues.put("expandAttr8", contacts.getExpandAttr8());
        initialValues.put("expandAttr9", contacts.getExpandAttr9());
        initialValues.put("expandAttr10", contacts.getExpandAttr10());
		String whereClause = "uid= ? AND loginUid= ?";
		String[] whereArgs = {contacts.getUid(),loginUid};
		return  db.update("contacts", initialValues,whereClause,whereArgs)<=0?false:true;
	}
	
	public synchronized boolean updateContactsInfo(Contacts contacts,String oid,String loginUid){
		ContentValues initialValues = new ContentValues();
		initialValues.put("name",contacts.getName());
		initialValues.put("iconPath", contacts.getIconPath());
		initialValues.put("mobileNum",contacts.getMobileNum());
		initialValues.put("address", contacts.getAddress());
		initialValues.put("employeeNum", contacts.getEmployeeNum());
		initialValues.put("telephoneNum",contacts.getTelephoneNumber());
		initialValues.put("extensionNum", contacts.getExtensionNum());
		initialValues.put("email", contacts.getEmail());
		String[] arry = StringUtils.getPinYinString(contacts.getName());
		if(arry != null){
			initialValues.put("initial",arry[0]);
			initialValues.put("pinyin", arry[1]);
		}
		initialValues.put("departmentNum", contacts.getDepartmentNumber());
		initialValues.put("employeeType",contacts.getEmployeeType());
		initialValues.put("business", contacts.getBusiness());
		initialValues.put("sipNum", contacts.getSipNum());
		initialValues.put("shortNum",contacts.getShortNum());
		initialValues.put("sign",contacts.getSign());
		initialValues.put("contacstSortLevel", contacts.getSortlevel());
		initialValues.put("contactsCentrexSHortNum", contacts.getCentrexShortNum());
		//更新联系人微信标志位
		initialValues.put("wxflag", contacts.getWxflag());
		initialValues.put("iconUrl", contacts.getIconUrl());
		//组织机构版本号
		initialValues.put("version", contacts.getVersion());
        initialValues.put("expandAttr1", contacts.getExpandAttr1());
        initialValues.put("expandAttr2", contacts.getExpandAttr2());
        initialValues.put("expandAttr3", contacts.getExpandAttr3());
        initialValues.put("expandAttr4", contacts.getExpandAttr4());
        initialValues.put("expandAttr5", contacts.getExpandAttr5());
        initialValues.put("expandAttr6", contacts.getExpandAttr6());
        initialValues.put("expandAttr7", contacts.getExpandAttr7());
        initialValues.put("expandAttr8", contacts.getExpandAttr8());
        initialValues.put("expandAttr9", contacts.getExpandAttr9());
        initialValues.put("expandAttr10", contacts.getExpandAttr10());
		// Adding oid limits the update to one organization's row for this uid.
		String whereClause = "uid= ? AND oid= ? AND loginUid= ?";
		String[] whereArgs = {contacts.getUid(),oid,loginUid};
		return  db.update("contacts", initialValues,whereClause,whereArgs)<=0?false:true;
	}
	
	
	/**
	 * 更新用户签名
	 */
	public synchronized boolean updateContactsSign(String uid,String loginUid,String sign){
		ContentValues initialValues = new ContentValues();
		initialValues.put("sign", sign);
		String whereClause = "uid= ? AND loginUid= ?";
		String[] whereArgs = {uid,loginUid};
		return db.update("contacts", initialValues, whereClause, whereArgs) > 0;
	}
	

	/**
	 * 把sendtype为2的消息的状态改为指定状态
	 * @param sendtype 要改为的状态
	 */
	public synchronized boolean updateAllIMSendType(int sendtype) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("sendtype", sendtype);
		// Only rows whose current sendtype is 2 change, so a second call returns false once none
		// remain.
		return db.update("IM", initialValues, "sendtype=2",
				null) > 0;
	}
	


	/**
	 * 更新消息的状态信息
	 */
	public synchronized boolean updateIMSendType(long id, int sendtype) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("sendtype", sendtype);
		// The numeric id is concatenated directly into the clause, and no arguments are bound.
		return db.update("IM", initialValues, "id=" + id, null) > 0;
	}

	/**
	 * 更新单条消息的阅读状态
	 */
	private synchronized boolean updateIMIsReadById(long id, boolean isread) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		return db.update("IM", initialValues, "id=" + id, null) > 0;
	}
	
	public synchronized boolean updateIMIsPlayById(long id, int isPlay) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("isplay", isPlay);
		return db.update("IM", initialValues, "id=" + id, null) > 0;
	}
	
	/**
	 * 更新指定用户发给登录用户的消息阅读状态
	 */
	public synchronized boolean updateIMIsReadByUid(String contacts, String loginUser, boolean isread) {
		boolean res = false;
		// 参数为空时不更新
		if (TextUtils.isEmpty(contacts) || TextUtils.isEmpty(loginUser))
			return res;

		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		String selection = "loginUid = ? AND receiver = ? AND sender = ?";
		// loginUser fills both loginUid and receiver, so only messages stored for and received by
		// the login user from that contact are changed.
		String[] whereArgs = { loginUser, loginUser, contacts };
		if (db.update("IM", initialValues, selection, whereArgs) > 0) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}
	
	/**
	 * 更新指定用户发给登录用户、时间不晚于theLatestIMTss的消息阅读状态
	 */
	public synchronized boolean updateIMIsReadByUid(String contacts, String loginUser, boolean isread, long theLatestIMTss) {
		boolean res = false;
		// 参数为空时不更新
		if (TextUtils.isEmpty(contacts) || TextUtils.isEmpty(loginUser))
			return res;

		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		String selection = "loginUid = ? AND receiver = ? AND sender = ? AND tss <= ?";
		// The timestamp is bound as text. The bound is inclusive, so a message at exactly
		// theLatestIMTss is also updated.
		String[] whereArgs = { loginUser, loginUser, contacts, theLatestIMTss+"" };
		if (db.update("IM", initialValues, selection, whereArgs) > 0) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}
	
	/**
	 * 更新指定接收者的消息阅读状态
	 */
	public synchronized boolean updateIMIsRead(String loginUser, String receiver, boolean isread) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		String selection = "loginUid = ? AND receiver = ?";
		String[] whereArgs = { loginUser, receiver };
		return  db.update("IM", initialValues, selection, whereArgs) > 0;
	}
	
	public synchronized boolean updateIMIsRead(String loginUser, String receiver, boolean isread, long theLatestIMTss) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		// The bound is inclusive, so a message whose tss equals theLatestIMTss is included.
		String selection = "loginUid = ? AND receiver = ? AND tss <= ?";
		String[] whereArgs = { loginUser, receiver, theLatestIMTss+"" };
		return  db.update("IM", initialValues, selection, whereArgs) > 0;
	}
	
	
	/**
	 * 更新  传输开始  传输进行 传输完成使用
	 * @param imId
	 * @param progress
	 * @param checkSum
	 * @param filePath
	 */
	public boolean updateIMContentById(int imId, int progress, String checkSum, String filePath) {
		boolean v;
		ContentValues initialValues = new ContentValues();
		initialValues.put("progress", progress);

		// A null checksum or path leaves that column untouched, while progress is always written.
		// This lets start, progress and finish calls each send only what they know.
		if (checkSum != null) {
			initialValues.put("checksum", checkSum);
		}
		if (filePath != null) {
			initialValues.put("path", filePath);
		}

		String selection = "imid = ?";
		String[] whereArgs = { imId + "" };
		v =  db.update("content", initialValues, selection, whereArgs) <= 0?false:true;
		return v;
	}

	/**
	 * 更新指定id与类型的消息的基本信息
	 */
	public synchronized boolean updateContentBydidAndtype(int did, int contenttype,
			String link) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("link", link);
		return db.update("content", initialValues, "imid="
				+ did + " AND contenttype=" + contenttype, null) > 0;
	}
	
	/**
	 * 更新指定id与类型的消息的基本信息
	 */
	public synchronized boolean updateContentBydidAndtype(int did, int contenttype,
			String link, String thumUrl , String oriUrl) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("link", link);
		// Null URLs are stored as NULL here, unlike updateIMContentById, which skips null fields.
		initialValues.put("thumurl", thumUrl);
		initialValues.put("oriurl", oriUrl);
		return db.update("content", initialValues, "imid="
				+ did + " AND contenttype=" + contenttype, null) > 0;
	}
	
	/**
	 * 更新未阅读消息的计数
	 */
	public synchronized boolean updateLatestChatUnreadCount(String contactsID,String loginUid,int count){
		boolean res = false;
		// A null id returns false without writing. An empty string is not rejected here.
		if(loginUid == null || contactsID == null){
			return res;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put("count",count);
		String whereClause = "cid= ? AND loginUid= ?";
		String[] whereArgs = {contactsID,loginUid};
		if(db.update("latestchat", initialValues,whereClause,whereArgs)>0){
			res= true;
		}else{
			res= false;
		}
		return res;
	}
	
	/**
	 * 指定联系人的最新讯息
	 * @param contactsId 联系人或者群组的iD
	 * @param loginUid
	 * @param newChatItem
	 */
	public synchronized boolean updateLatestChat(String contactsId, String loginUid,
			String newChatItem) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("newest", newChatItem);
		String whereClause = "cid=?" + " AND " + "loginUid=?";
		String[] whereArgs = { contactsId, loginUid };
		return db.update("latestchat", initialValues,
				whereClause, whereArgs) > 0;
	}
	
	/**
	 * 根据联系人id更新lastChat信息
	 */
	private synchronized boolean updateLatestChatByCid(LatestContactObject object, String loginUid) {
		// A null object yields false with no write.
		if (object != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("time", object.getTime());
			initialValues.put("newest", object.getNewestText());
			initialValues.put("count", object.getChatCount());
			initialValues.put("lappname", object.getName());
			initialValues.put("lmurl", object.getTargetURL());
			initialValues.put("lturl",object.getLappUrl());
			initialValues.put("logourl", object.getLogoUrl());
			String whereClause = "cid= ? AND loginUid= ?";
			String[] whereArgs = { object.getCid(), loginUid };
			return db.update("latestchat", initialValues,whereClause,whereArgs) > 0;
		}
		return false;
	}
	
	/**
	 * 根据联系人id更新lastChat的最新讯息与计数
	 * 
	 * @param cid String
	 * @param newestText String
	 * @param chatCount int
	 */
	private synchronized boolean updateLatestChatByCid(String cid, String loginUid,String newestText, int chatCount) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("newest", newestText);
			initialValues.put("count", chatCount);
			String whereClause = "cid= ? AND loginUid= ?";
			String[] whereArgs = { cid, loginUid };
			return db.update("latestchat", initialValues,whereClause,whereArgs) > 0;
	}
	
	/**
	 * 更新最后联系人，此处的更新意义是如果该用户存在则更新相关信息，如果该用户不存在则插入一条最新的相关信息。
	 * 
	 * @param object
	 */
	public synchronized void updateLatestChat(LatestContactObject object, String loginUid, int MAXLIMIT) {
		if (object != null) {
			// 如果已经存在，更新
			if (selectIsLatestChatExist(object.getCid(), loginUid)) {
				updateLatestChatByCid(object, loginUid);
			}
			// 如果还没有存在，先判断当前是否已经满额，如果已经满额，根据时间戳删除时间最小的一个，然后新增一个。
			else {
				// Eviction runs only when the count is strictly above MAXLIMIT. With MAXLIMIT 20
				// and 20 rows already stored, the new entry is inserted without deleting one,
				// giving 21 rows.
				if (selectLatestChatSum(loginUid) > MAXLIMIT) {
					deleteLatestChatByMinTime();
					insertLatestChat(object, loginUid);
				} else {
					insertLatestChat(object, loginUid);
				}
			}
		}
	}
	
	/**
	 * 
	 * 如果该用户存在则更新最新讯息与计数，不存在则不做处理。
	 * 
	 * @param cid String
	 * @param newestText String
	 * @param chatCount int
	 */
	private synchronized void updateLatestChat2(String cid, String loginUid,String newestText, int chatCount) {
			// 如果已经存在，更新
			if (selectIsLatestChatExist(cid, loginUid)) {
				updateLatestChatByCid(cid, loginUid,newestText,chatCount);
			}
	}
	
	
	/**
	 * 更新群消息通知信息
	 * @param groupNotify
	 */
	public synchronized boolean updateGroupNotify(GroupNotify groupNotify) {
		boolean result = false;
		if (groupNotify != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("type", groupNotify.getType());
			initialValues.put("time", groupNotify.getTime());
			initialValues.put("text", groupNotify.getText());
			String whereClause = "id= ?";
			String[] whereArgs = { groupNotify.getId() + "" };
			if (db.update("groupnotify", initialValues, whereClause, whereArgs) > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 改变群的拥有者信息
	 * 
	 * @param groupid
	 * @param uid
	 * @param loginUid
	 */
	public synchronized boolean updateGroupOwner(String groupid, String uid,String loginUid) {
		boolean result = false;
		Contacts contacts = getContactsByUid(uid,loginUid);
		Group group = getGroup(groupid,loginUid);
		// Only the group's existence is checked before contacts is dereferenced.
		if (group != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("ownerName", contacts.getName());
			// The match is on the id column alone, so rows of every loginUid with this id are
			// changed. updateGroup and updateGroupAllInfo match gid together with loginUid
			// instead.
			String whereClause = "id=?";
			String[] whereArgs = { groupid };
			if (db.update("mygroup", initialValues, whereClause,
					whereArgs) > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 更新lasttchat信息，判断是新增一条还是更新现有的一条
	 * 
	 * @param contactObjectType
	 * @param id
	 * @param im
	 */
	public void updateLatestChat(int contactObjectType, String id,  final String loginUid, final IM im, int MAXLIMIT) {
		// An empty or null id or loginUid returns before im is read.
		if(id == null || TextUtils.isEmpty(id))
			return;
		if(loginUid == null || TextUtils.isEmpty(loginUid))
			return;

		// 对消息进行过滤, 转换为简单文字显示
		String newestText = "";
		// Only the first content item decides the preview text, so im must hold at least one
		// content item.
		IMContent imContent = (IMContent) im.getContent().get(0);
		switch (imContent.getContentType()) {
		case 0:
			newestText = imContent.getText();
			break;
		case 1:
			newestText = "[图片]";
			break;
		case 2:
			newestText = "[语音]";
			break;
		case 3:
			newestText = "[视频]";
			break;
		case 9:
			newestText = "[位置]";
			break;
		case 4:
		case 5:
			newestText = "[文件]";
			break;
		case 10:
			newestText = imContent.getText();
			break;
		default:
			// 其他消息类型, 取其text内容
			newestText = imContent.getText();
			break;
		}

		// unreadcount 为此次需要设置的未阅读消息数目
		int unreadcount = 0;
		if (contactObjectType == 0) {
			// For types 0 and 2, the login user is passed as the third argument when they sent the
			// message, and the receiver is passed otherwise.
			if (im.getSender().equals(loginUid))
				unreadcount = getFriendNotRead(loginUid, id, im.getSender());
			else
				unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 2) {
			if (im.getSender().equals(loginUid))
				unreadcount = getFriendNotRead(loginUid, id, im.getSender());
			else
				unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 1) {
			// Type 1 uses the two-argument count keyed on the receiver, and the id is not passed
			// here.
			unreadcount = getFriendNotRead(loginUid,im.getReceiver());
		}
		// The entry's time is the moment of this call, not the message's tss.
		LatestContactObject object = new LatestContactObject(id, "", contactObjectType, System.currentTimeMillis(),newestText, unreadcount, "");
		updateLatestChat(object, loginUid, MAXLIMIT);
	}
	
	/**
	 * 
	 * @param type
	 * @param id
	 * @param newest
	 * @param loginUid
	 */
	public void updateLatestChat(int type, String id, String newest,
			final String loginUid, int MAXLIMIT) {
		if(id == null || TextUtils.isEmpty(id))
			return;
		if(loginUid == null || TextUtils.isEmpty(loginUid))
			return;

		// The notification sum is narrowed from long to int by the cast.
		int count = (int) getSumGroupNotify(loginUid);
		LatestContactObject object = new LatestContactObject(id, "", type,
				System.currentTimeMillis(), newest, count, "");
		updateLatestChat(object, loginUid, MAXLIMIT);
	}
	
	/**
	 * 更新已存在的lasttchat信息的最新讯息与未读计数
	 * 
	 * @param contactObjectType
	 * @param id
	 * @param im
	 */
	public void updateLatestChat2(int contactObjectType, String id, final String loginUid, IM im) {
		if(id == null || TextUtils.isEmpty(id))
			return;
		if(loginUid == null || TextUtils.isEmpty(loginUid))
			return;

		// 对消息进行过滤, 转换为简单文字显示
		String newestText = "";
		IMContent imContent = (IMContent) im.getContent().get(0);
		switch (imContent.getContentType()) {
		case 0:
			newestText = imContent.getText();
			break;
		case 1:
			newestText = "[图片]";
			break;
		case 2:
			newestText = "[语音]";
			break;
		case 3:
			newestText = "[视频]";
			break;
		case 9:
			newestText = "[位置]";
			break;
		case 4:
		case 5:
			newestText = "[文件]";
			break;
		// Unlike updateLatestChat, unlisted types (including 10) leave newestText empty, so the
		// stored preview is blanked for them.
		default:
			break;
		}

		// unreadcount 为此次需要设置的未阅读消息数目
		int unreadcount = 0;
		if (contactObjectType == 0) {
			// The count is always taken against the receiver, whoever sent the message.
			unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 2) {
			unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 1) {
			unreadcount = getFriendNotRead(loginUid,im.getReceiver());
		}
		// This never inserts, so a message for a cid with no latestchat row changes nothing.
		updateLatestChat2(id, loginUid,newestText,unreadcount);
	}
	

	public synchronized boolean updateGroup(Group group,String loginUid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", group.getName());
        contentValues.put("description", group.getDescription());
        contentValues.put("iconPath", group.getIconPath());
        //群版本
        contentValues.put("groupver", group.getGroupVer());
        String whereClause = "gid = ?  AND loginUid = ?";
        String[] whereArgs = { group.getId(),loginUid};
        return db.update("mygroup", contentValues,whereClause,whereArgs) > 0;
	}

	public synchronized boolean updateGroupAllInfo(Group group,String loginUid){
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", group.getName());
		contentValues.put("description", group.getDescription());
		contentValues.put("iconPath", group.getIconPath());
		// description is put twice, and the second put keeps the same value.
		contentValues.put("description", group.getDescription());
		contentValues.put("groupType", group.getGroupType());
		contentValues.put("memberCount", group.getMemberCount());
		contentValues.put("ownerName", group.getOwnerName());
		//群版本
		contentValues.put("groupver", group.getGroupVer());

        contentValues.put("expandProperty",group.getExpandProperty());

		String whereClause = "gid = ?  AND loginUid = ?";
		String[] whereArgs = { group.getId(),loginUid};
		return db.update("mygroup", contentValues,whereClause,whereArgs) <= 0?false:true;
	}
}
