package com.gartevo.dj.database;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.PresenceMessage;
import com.galrazo.library.model.PresenceStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every query below is scoped by loginUid unless noted. All of them read the shared static
 * SQLCipher database while holding this builder's monitor.
 */
public class DataBaseBuilder {

	private static SQLiteDatabase db;

	/**
	 * Resolved once when the class loads and used as the display name for chat types not handled
	 * above.
	 */
	public static final String GROUP_NOTIFY_DEFAULT_NAME = MyApp.getStringResources(R.string.group_notify);

	/*****************************最近联系人表数据操作**************************************/
	/**
	 * 查询最后一条消息
	 */
	public synchronized List<LatestContactObject> selectAllLatestChat(String keyWord, String loginUid){
		Log.e("取通知：", "loginUid：" + loginUid);
		List<LatestContactObject> objectArr = new ArrayList<LatestContactObject>();
		String A = "A.";
		String B = "B.";
		String C = "C.";
		String D = "D.";
		// Each latestchat row is left-joined to contacts, mygroup and publicaccount, matching cid
		// against uid, gid or pid under the same loginUid. Because the joins are left joins, a
		// chat whose cid matches none of them is still returned, just with null name and icon
		// columns.
		String table = "latestchat as A left join contacts as B on (" + A + "cid = " + B
				+ "uid AND " + A + "loginUid = " + B + "loginUid ) left join mygroup as C on ("+A+"cid = "+C+"gid AND " + A + "loginUid = " + C + "loginUid ) left join publicaccount as D on ("+A+"cid = "+D+"pid AND " + A + "loginUid = " + D + "loginUid )";
		// Rows are read by position below: 0 cid, 1 type, 2 time, 3 newest, 4 count, 5/6 contact
		// name/icon, 7/8 group name/icon, 9/10 public account name/icon, 11 istop, 12 short
		// number, 13-16 lapp fields. Reordering this array changes what every getX(n) reads.
		String[] columns = new String[] { A + "cid", A + "type", A + "time", A + "newest", A + "count", B
				+ "name", B + "iconPath", C + "name", C + "iconPath", D + "name", D + "iconPath", A + "istop", B 
				+ "contactsCentrexSHortNum",A+"lappname",A+"lmurl",A+"lturl",A+"logourl"
		};
		String selection = A + "loginUid" + " = ?";
		String selectArgs[] = {loginUid};

		/**** 根据名称或者缩写或拼音查询****/
		if (keyWord != null && !TextUtils.isEmpty(keyWord)) {
			String where = sqliteEscape(keyWord);
			// The keyword is a prefix match, so "zh" matches "zhang". A chat passes if any joined
			// name, the contact initial or the contact pinyin starts with it. Only loginUid is
			// bound as an argument; the keyword is inlined after sqliteEscape.
			selection += (" AND " + "(" + B + "name like '" + where + "%' OR " + B + "initial like '"
					+ where + "%' OR " + B + "pinyin like '" + where + "%' OR " 
					+ C + "name like '" + where + "%' OR " 
					+ D + "name like '" + where + "%'" 
					+ ")");
		}

		// Pinned chats come first; within each group the newest time comes first.
		String orderBy = "istop desc,time desc";//时间倒序排列

		/********去重 and 去空值********/
		Cursor cursor = db.query(true, table, columns, selection, selectArgs, null, null, orderBy, null);
		if(cursor != null) {
			String lastCid = null;
			while(cursor.moveToNext()) {
				String cid = cursor.getString(0);
				// A null cid is never treated as a duplicate, so consecutive null-cid rows are all
				// kept.
				if(cid != null){
					if(cid.equals(lastCid)){
						continue;
					}	
				}
				lastCid = cid;

				int type = cursor.getInt(1);/**0、联系人信息，1、群信息，2、公众号信息**/
				LatestContactObject object = null;
				Log.e("取通知：", "通知类型：" + type);

				if (type == 0) {
					object = new LatestContactObject(cursor.getString(0), cursor.getString(5), 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(6), cursor.getInt(11), cursor.getString(12));
				} else if (type == 1) {
					object = new LatestContactObject(cursor.getString(0), cursor.getString(7), 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(8), cursor.getInt(11), null);
				} else if(type == 2){
					object = new LatestContactObject(cursor.getString(0), cursor.getString(9), 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(10), cursor.getInt(11), null);
				}else if(LatestContactObject.checkIsLAppType(type)){
					object = new LatestContactObject(cursor.getString(0), cursor.getString(13),
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(16),cursor.getString(14),cursor.getString(15),cursor.getString(16));
				}else{
					object = new LatestContactObject(cursor.getString(0), GROUP_NOTIFY_DEFAULT_NAME, 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), null, cursor.getInt(11), null);
				}

				objectArr.add(object);
			}
			if (cursor != null) {
				cursor.close();
			}
			return objectArr;
		}
		// Returns an empty list, never null, when the cursor is null or there are no rows.
		return objectArr;
	}

	/**
	 * Returns null when cid or loginUid is null or no row exists. Only the first row is used.
	 */
	public synchronized LatestContactObject selectLatestChatByCid(String cid, String loginUid) {
		LatestContactObject latestobject = null;

		if ((cid != null) && (loginUid != null)) {
			String where = "cid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { cid, loginUid };
			String[] columns = new String[] { "cid", "type", "time", "newest", "count",  "istop"};

			Cursor cursor = db.query("latestchat", columns, where, whereArgs, null, null, null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					latestobject = new LatestContactObject(cursor.getString(0), cursor.getInt(1), 
							cursor.getLong(2), cursor.getString(3), cursor.getInt(4),  cursor.getLong(5));
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return latestobject;
	}

	private synchronized boolean selectIsLatestChatExist(String cid, String loginUid) {
		boolean isExist = false;

		if ((cid != null) && (loginUid != null)) {
			String where = "cid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { cid, loginUid };
			String[] columns = new String[] { "cid" };

			Cursor cursor = db.query("latestchat", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	public synchronized boolean selectIsLatestChatExistByCid(String cid, String loginUid) {
		return selectIsLatestChatExist(cid, loginUid);
	}

	private synchronized int selectLatestChatSum(String loginUid) {
		int sum = 0;

		String where = "loginUid = ?";
		String[] whereArgs = new String[] {loginUid};
		String[] columns = new String[] { "count(*)" };

		// count(*) yields a single row. The result is 0 when the cursor is null.
		Cursor cursor = db.query("latestchat", columns, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					sum = cursor.getInt(0);
				}
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return sum;
	}


	/*****************************消息数据操作**************************************/

	public synchronized boolean selectIsIMExist(IM im) {
		boolean isExist = false;

		String table = "IM as A left join content as B on A.id=B.imid";
		String where = "sender = ? AND receiver = ? AND creattime = ? AND sendtype = ?";
		String whereTailString = "";
		String[] whereArgs;

		// Two messages count as the same when sender, receiver, creattime and sendtype are equal.
		// The content column is compared only when the message has exactly one content item; with
		// zero or several items those four fields alone decide.
		List<IMContent> contents = im.getContent();
		//消息内容只有单个且不为空的时候，可以判断是不是重复
		if (contents != null && contents.size() == 1) {
			IMContent content = contents.get(0);
			int contentType = content.getContentType();
			// Concatenating with "" turns a null link or text into the string "null". A null value
			// therefore matches only a stored "null".
			String link =content.getLink()+"";
			String txet = content.getText()+"";
			// Types 1-3 compare link, while type 0 and unknown types compare text. The order of
			// the arguments must follow the order of the ? placeholders.
			switch (contentType) {
			case 0:
				whereTailString += "contenttype = ? AND text = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",txet
				};
				break;
			case 1:
				whereTailString += "contenttype = ? AND link = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",link
				};
				break;
			case 2:
				whereTailString += "contenttype = ? AND link = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",link
				};
				break;
			case 3:
				whereTailString += "contenttype = ? AND link = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",link
				};
				break;
			default:
				whereTailString += "contenttype = ? AND text = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",txet
				};
				break;

			}

		} else {
			whereArgs = new String[] {
					im.getSender(),
					im.getReceiver(),
					im.getCreattime()+"",
					im.getSendtype()+""
			};
		}
		if (whereTailString.length() > 0) {
			where += " AND " + whereTailString;
		}

		// The join can return one row per content item; only whether any row exists matters.
		Cursor cursor = db.query(table, new String[] { "A.id" }, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
				Log.e("select IM", "exists");
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Returns the contact's name for this login, or null when no contact row exists.
	 */
	public synchronized String selectIsSenderExist(String sender, String loginUid) {
		String receiverName = null;
		String where = "loginUid= " + "? AND uid= " + "?";
		String[] whereArgs = new String[] { loginUid,sender };

		String[] columns = { "name" };


		Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				receiverName = cursor.getString(0);
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return receiverName;
	}
	public synchronized boolean selectedIsGroupExist(String gid, String loginUid) {
		boolean isExist = false;
		String where = "loginUid= " + "? AND gid= " + "?";
		String[] whereArgs = new String[] { loginUid,gid };

		Cursor cursor = db.query("mygroup", new String[] { "id" }, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}
	
	public synchronized boolean selectedIsGroupMembersExist(String groupId, String loginUid) {
		boolean isExist = false;
		String where = "gid= " + "? AND loginUid= " + "?";
		String[] whereArgs = new String[] { groupId, loginUid };

		Cursor cursor = db.query("groupmember", new String[] { "uid" }, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Without loginUid this matches a contact stored under any login.
	 */
	public synchronized boolean selectedIsContactsExist(String uid) {
		boolean isExist = false;

		if (uid != null) {
			String where = "uid = ?";
			String[] whereArgs = new String[] { uid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	public synchronized boolean selectedIsContactsExist(String uid, String loginUid) {
		boolean isExist = false;

		if (uid != null) {
			String where = "uid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { uid, loginUid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * All three values must match. A null oid or loginUid bound as an argument never equals a
	 * stored value.
	 */
	public synchronized boolean selectedIsContactsExist(String uid, String oid, String loginUid) {
		boolean isExist = false;

		if (uid != null) {
			String where = "uid = ? AND oid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { uid, oid, loginUid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Returns the id of the first invite notification (type 0) for this group, user and login.
	 * Returns -1 when there is none or gNotify is null.
	 */
	public synchronized int selectedIsInviteGNExist(GroupNotify gNotify, String loginuid) {
		int isExist = -1;

		if (gNotify != null) {
			String where = "gid= " + "? AND uid= " + "? AND type = " + "? AND loginUid= " + "?";
			String[] whereArgs = new String[] { gNotify.getGroupId(), gNotify.getUserId(), "0", loginuid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("groupnotify",columns , where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					isExist = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * This method closes the cursor returned by selectOnlyOrganizationByOID.
	 */
	public synchronized boolean selectedIsOrgExist(String oid, String loginUid) {
		boolean isExist = false;

		Cursor cursor = null;
		cursor = selectOnlyOrganizationByOID(oid, loginUid);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		}

		return isExist;
	}

	public synchronized boolean selectedIsFContactExist(String fuid, String loginUid) {
		boolean isExist = false;

		if (!TextUtils.isEmpty(fuid) && !TextUtils.isEmpty(loginUid)) {
			String where = "f_contacts_uid= " + "?  AND loginUid= " + "?";
			String[] whereArgs = new String[] { fuid, loginUid };

			Cursor cursor = db.query("f_contacts_table", new String[] { "f_contacts_uid" }, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
			}
			cursor.close();
		}

		return isExist;
	}
	/*****************************联系人表数据操作**************************************/

	public synchronized ArrayList<Organization> getAllContacts(String loginUid, String keyword) {
		// Returns null, not an empty list, when no rows match.
		ArrayList<Organization> contactsArr = null;
		// The constructor reads columns 0-18 by position, so the order here must match its
		// parameters.
		String[] columns = new String[] {"uid", "oid", "name", "iconPath", "mobileNum", "address", "employeeNum", "telephoneNum", 
				"extensionNum", "email", "departmentNum", "employeeType", "business", "sipNum", "shortNum", 
				"sign", "contacstSortLevel", "pinyin", "iconUrl", "version"};
		String selection = "loginUid = ?";
		String selectArgs[] = {loginUid};

		/**** 根据名称或者缩写或拼音查询****/
		if (keyword != null && !TextUtils.isEmpty(keyword)) {
			String where = sqliteEscape(keyword);
			selection += (" AND " + "("  + "name like '" + where + "%' OR " + "initial like '"
					+ where + "%' OR " + "pinyin like '" + where + "%'" + ")");
		}

		Cursor cursor = db.query(true, "contacts", columns, selection, selectArgs, null, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				if (contactsArr == null) {
					contactsArr = new ArrayList<Organization>();
				}
				Contacts contacts = new Contacts(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 
						cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), 
						cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
						cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18));
				contactsArr.add(contacts);
			}

			if (cursor != null) {
				cursor.close();
			}

			if (contactsArr != null && contactsArr.size() > 0) {
				contactsArr.trimToSize();
			}
		}
		return contactsArr;		
	}

	public synchronized ArrayList<Contacts> getAllContacts(String loginUid) {
		ArrayList<Contacts> contactsArr = null;
		String[] columns = new String[] {"uid", "oid", "name", "iconPath", "mobileNum", "address", "employeeNum", "telephoneNum", 
				"extensionNum", "email", "departmentNum", "employeeType", "business", "sipNum", "shortNum", 
				"sign", "contacstSortLevel","iconUrl", "version"};
		String selection = null;
		String selectArgs[] = null;
		
		// "loginUid = ?" never matches NULL in SQL. The null case therefore needs its own "is
		// null" clause.
		if(loginUid == null){
			selection = "loginUid is null";
		}else {
			selection = "loginUid = ?";
			selectArgs = new String[]{loginUid};
		}

		Cursor cursor = db.query(true, "contacts", columns, selection, selectArgs, null, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				if (contactsArr == null) {
					contactsArr = new ArrayList<Contacts>();
				}
				Contacts contacts = new Contacts(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 
						cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), 
						cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
						cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18));
				contactsArr.add(contacts);
			}

			if (cursor != null) {
				cursor.close();
			}

			if (contactsArr != null && contactsArr.size() > 0) {
				contactsArr.trimToSize();
			}
		}
		return contactsArr;		
	}

	public synchronized HashMap<String, Contacts> getInvisibleContactsMap(String loginUid) {
		HashMap<String, Contacts> invisibleMap = new HashMap<>();
		if(loginUid != null){
			String[] columns = new String[] {"uid", "oid", "name", "iconPath", "mobileNum", "address", "employeeNum", "telephoneNum", 
					"extensionNum", "email", "departmentNum", "employeeType", "business", "sipNum", "shortNum", 
					"sign", "contacstSortLevel","iconUrl", "version","invisible"};
			// Only rows with invisible = 0 are returned. For each uid the first row wins; rows
			// with an empty uid are skipped. The map is empty when loginUid is null.
			String selection = "loginUid = ? AND " + "invisible = 0";
			String selectArgs[] = new String[]{loginUid};

			Cursor cursor = db.query(true, "contacts", columns, selection, selectArgs, null, null, null, null);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					Contacts contacts = new Contacts(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
							cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 
							cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), 
							cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
							cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18));
					
					contacts.setInvisible(cursor.getInt(19));
					if (!TextUtils.isEmpty(contacts.getUid())) {
						if (!invisibleMap.containsKey(contacts.getUid())) {
							invisibleMap.put(contacts.getUid(), contacts);
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}

			}
		}
		return invisibleMap;		
	}
	
	
	
	/**
	 * Ordering by uid keeps the rows of one uid adjacent. The first row's oid becomes the main oid
	 * and the later oids go into otherOids. uid must be non-null, because Hashtable.put rejects
	 * null keys.
	 */
	public synchronized Hashtable<String, PresenceStatistics> getAllContactsPresence(String loginUid) {
		Hashtable<String, PresenceStatistics> presences = new Hashtable<String, PresenceStatistics>();
		
		String[] columns = new String[] {"uid","oid"};
		String selection = "loginUid = ?";
		String selectArgs[] = {loginUid};
		String orderby = "uid";

		Cursor cursor = db.query("contacts", columns, selection, selectArgs, null, null, orderby, null);
		if (cursor != null) {
			String uid = null;
			PresenceStatistics presence = null;
			
			while(cursor.moveToNext()) {
				String mUid = cursor.getString(0);
				if (uid != null && uid.equals(mUid)) {
					// presence is non-null here, since uid is set only together with presence.
					List<String> others = presence.getOtherOids();
					if (others == null) {
						others = new ArrayList<>();
						presence.setOtherOids(others);
					}
					String oid = cursor.getString(1);
					others.add(oid);
				}else {
					uid = mUid;
					presence = new PresenceMessage();
					presence.setOid(cursor.getString(1));
					presences.put(uid, presence);
				}
			}

			cursor.close();
		}
		
		return presences;		
	}

	
}
