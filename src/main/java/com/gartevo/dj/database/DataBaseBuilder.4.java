package com.gartevo.dj.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.ContactsAttr;
import com.galrazo.library.model.ExtraGroup;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.StringToNumT9Util;
import com.galrazo.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Every query and update below filters on loginUid, so rows stored for different logins share the
 * tables but never mix.
 */
public class DataBaseBuilder {
	private static SQLiteDatabase db;
	
    /**
     * 更新群组信息
     * @return 更新成功,返回true;否则返回false
     */
    public synchronized boolean updateGroupInfo(Group group, String loginUid) {
        ContentValues values = new ContentValues();
        values.put("name", group.getName());
        values.put("description", group.getDescription());
        values.put("iconPath", group.getIconPath());
        values.put("description", group.getDescription());
        values.put("groupType", group.getGroupType());
        values.put("memberCount", group.getMemberCount());
        values.put("ownerName", group.getOwnerName());
        values.put("expandProperty", group.getExpandProperty());
        String whereClause = "gid = ?  AND loginUid = ?";
        String[] whereArgs = {group.getId(), loginUid};
        return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    /**
     * Like the other single-field updates below, this changes one column of the row matched by gid
     * and loginUid. It returns false when nothing matched.
     */
    public synchronized boolean updateGroupName(String name, String groupId, String loginUid) {
    	  ContentValues values = new ContentValues();
          values.put("name", name);
          String whereClause = "gid = ? AND loginUid = ?";
          String[] whereArgs = {groupId, loginUid};
          return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    public synchronized boolean updateGroupVersion(String Version,String groupId,String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("groupver",Version);
    	String whereClause = "gid = ? AND loginUid = ?";
    	 String[] whereArgs = {groupId, loginUid};
         return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    public synchronized boolean updateGroupDescription(String description,String groupId,String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("description", description);
    	String whereClause = "gid = ? AND loginUid = ?";
    	 String[] whereArgs = {groupId, loginUid};
         return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    public synchronized boolean updateGroupIconPath(String iconPath,String groupId,String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("iconPath", iconPath);
	  	String whereClause = "gid = ? AND loginUid = ?";
	   String[] whereArgs = {groupId, loginUid};
    
		return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    public synchronized boolean updateGroupNameAndDes(String name, String description, String groupId, String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("name", name);
    	values.put("description", description);
    	String whereClause = "gid = ?  AND loginUid = ?";
	   String[] whereArgs = {groupId, loginUid};
    
		return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }

	/**
	 * Returns false without touching the database when loginUid or tid is null.
	 */
	public boolean updateTransferRecord(String loginUid, String tid,
			int progress, String checksum, String localPath) {
		boolean result = false;
		if (loginUid == null || tid == null) {
			return result;
		}
		ContentValues cv = new ContentValues();
        cv.put("progress", progress);
        // A null checksum or localPath leaves the stored value unchanged rather than clearing it,
        // so progress can be updated alone.
        if (checksum != null) {
        	cv.put("checksum", checksum);
        }
        if (localPath != null) {
        	cv.put("localPath", localPath);
        }
        String whereClause = "tid = ? AND loginUid = ?";
        String[] whereArgs = new String[] {tid, loginUid};
        result = db.update("transferrecord", cv, whereClause, whereArgs) > 0;
        return result;
	}
    
    /**
     * Returns null when loginUid is null. The column order is relied on by getRootOrganization,
     * which builds Organization from positions 0 to 5.
     */
    private synchronized Cursor selectOnlyOrganization(String loginUid) {
    	Cursor cursor = null;
    	if (loginUid != null) {
			String selection = "loginUid = ?";
			String[] selectionArgs = new String[] { loginUid };
			String table = "organization";
			String[] columns = { "oid", "name",
					"description", "pid",
					"organizationSortLevel", "version" };
			cursor = db.query(true, table, columns, selection, selectionArgs,
					null, null, null, null);
		}
    	return cursor;
    }
    
    private synchronized Cursor selectOnlyOrganizationByOID(String oid, String loginUid) {
    	Cursor cursor = null;
    	if (loginUid != null) {
			String selection = "oid = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { oid, loginUid };
			String table = "organization";
			String[] columns = { "oid", "name",
					"description", "pid",
					"organizationSortLevel", "version" };
			cursor = db.query(true, table, columns, selection, selectionArgs,
					null, null, null, null);
		}
    	return cursor;
    }
    
    /**
     * Returns every column, unlike the other organization queries, and returns null unless both
     * pid and loginUid are given.
     */
    private synchronized Cursor selectOnlyOrganization(String pid, String loginUid) {
    	Cursor cursor = null;
    	if (loginUid != null && pid != null) {
			String selection = "pid = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { pid, loginUid };
			String table = "organization";
			cursor = db.query(table, null, selection, selectionArgs, null,
					null, null);
		}
    	return cursor;
    }
    
    /**
     * Returns null when pid or loginUid is null, and an empty list when the parent has no
     * children.
     */
    private synchronized List<String> selectOrganizationId(String pid, String loginUid) {
    	List<String> oids = null;
    	if (loginUid != null && pid != null) {
			oids = new ArrayList<String>();
			String[] columns = { "oid" };
			String selection = "pid = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { pid, loginUid };
			String table = "organization";
			Cursor cur = db.query(true, table, columns, selection,
					selectionArgs, null, null, null, null);
			while (cur.moveToNext()) {
				oids.add(cur.getString(0));
			}
			if (cur != null) {
				cur.close();
			}
		}
    	return oids;
    }
    
    /**
     * Column order is load-bearing. getRootOrganization reads initial at 18, pinyin at 19, wxflag
     * at 20, iconUrl at 21 and version at 22 by position, and reads the expandAttr columns by
     * name.
     */
    private synchronized Cursor selectContacts(String loginUid) {
		String selection = "loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address",
				"employeeNum", "telephoneNum",
				"extensionNum", "email",
				"departmentNum", "employeeType",
				"business", "sipNum", "shortNum",
				"sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "initial",
				"pinyin", "wxflag", "iconUrl",
				"version", "expandAttr1", "expandAttr2",
				"expandAttr3", "expandAttr4", "expandAttr5",
				"expandAttr6", "expandAttr7", "expandAttr8",
				"expandAttr9", "expandAttr10" };
		String[] selectionArgs = new String[] { loginUid };
		Cursor cur = db.query(true, "contacts", columns, selection,
				selectionArgs, null, null, null, null);
    	return cur;
    }
    
    /**
     * Positions here differ from selectContacts: wxflag is at 18, iconUrl at 19 and version at 20,
     * matching the getContactsBy* readers.
     */
    private synchronized Cursor selectContactsByMobileNum(String mobileNum, String loginUid) {
    	String selection = "mobileNum = ? AND loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { mobileNum,
				loginUid };
		Cursor cur = db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    	return cur;
    }
    
    private synchronized Cursor selectContactsByShortNum(String shortNum, String loginUid) {
    	String selection = "shortNum = ? AND loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { shortNum,
				loginUid };
		Cursor cur = db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    	return cur;
    }
    
    private synchronized Cursor selectContactsBySipUri(String sipUri, String loginUid) {
    	String selection = "sipNum = ? AND loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { sipUri,
				loginUid };
		Cursor cur = db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    	return cur;
    }
    
    private synchronized Cursor selectContactsByCentrexShortNum(String centrexShortNum, String loginUid) {
    	// The two parts join to "contactsCentrexSHortNum = ? and loginUid = ?", so both
    	// placeholders bind in order.
    	String selection = "contactsCentrexSHortNum = ? and loginUid";
		selection += " = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { centrexShortNum,
				loginUid };
		Cursor cur = db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    	return cur;
    }

	private synchronized Cursor selectGroup(String gid, String loginUid) {
		String selection = "gid = ? AND loginUid = ?";
		String[] selectionArgs = new String[] { gid, loginUid };
		String table = "mygroup";
		Cursor cur = db.query(table, new String[] { "gid", "name",
				"iconPath", "description", "groupType",
				"memberCount", "ownerName", "groupver", "expandProperty"}, selection,
				selectionArgs, null, null, null);
		return cur;
    }
    
    private synchronized Cursor selectPublicAccount(String pid, String loginUid) {
    	String selection = "pid = ? AND loginUid = ?";
		String[] selectionArgs = new String[] { pid, loginUid };
		String table = "publicaccount";
		Cursor cur = db.query(table, new String[] { "pid",
				"name", "iconPath",
				"description" }, selection, selectionArgs,
				null, null, null);
    	return cur;
    }
    
    /**
     * Builds the organization tree in memory. The root is the organization whose pid is the empty
     * string. If several match, the last one read wins. Returns null when there is no such row.
     */
    public synchronized Organization getRootOrganization(String loginUid) {
    	final String rootPid = "";
    	Organization rootOrg = null;
		HashMap<String, Organization> oidOrgMap = new HashMap<String, Organization>();
		ArrayList<Organization> orgs = new ArrayList<Organization>();
		List<ContactsAttr> listAttr = getContactsAttrList(loginUid);
		Cursor organizationCur = selectOnlyOrganization(loginUid);
		if (organizationCur != null) {
			while (organizationCur.moveToNext()) {
				Organization org = new Organization(
						organizationCur.getString(0), 
						organizationCur.getString(1),
						organizationCur.getString(2),
						organizationCur.getString(3), 
						organizationCur.getString(4),
						organizationCur.getString(5));
				if (rootPid.equals(org.getPid())) {
					rootOrg = org;
				}
				oidOrgMap.put(org.getOid(), org);
				orgs.add(org);
			}
			// Children attach only when their pid is a loaded oid. An organization whose parent is
			// absent is left out of the tree, but it can still collect contacts.
			for (Organization org : orgs) {
				if (oidOrgMap.containsKey(org.getPid())) {
					Organization parent = oidOrgMap.get(org.getPid());
					List<Organization> items = parent.getItemOrgs();
					if (items == null) {
						items = new ArrayList<Organization>();
						parent.setItemOrgs(items);
					}
					items.add(org);
				}
			}
			if (organizationCur != null) {
				organizationCur.close();
			}
			// Contacts are read only when the organization cursor was obtained, so a null loginUid
			// yields no members.
			Cursor memberCur = selectContacts(loginUid);
			if (memberCur != null) {
				int index1 = memberCur.getColumnIndex("expandAttr1");
				int index2 = memberCur.getColumnIndex("expandAttr2");
				int index3 = memberCur.getColumnIndex("expandAttr3");
				int index4 = memberCur.getColumnIndex("expandAttr4");
				int index5 = memberCur.getColumnIndex("expandAttr5");
				int index6 = memberCur.getColumnIndex("expandAttr6");
				int index7 = memberCur.getColumnIndex("expandAttr7");
				int index8 = memberCur.getColumnIndex("expandAttr8");
				int index9 = memberCur.getColumnIndex("expandAttr9");
				int index10 = memberCur.getColumnIndex("expandAttr10");
				while (memberCur.moveToNext()) {
					Contacts contacts = new Contacts (
							memberCur.getString(0), // uid
							memberCur.getString(1), // oid
							memberCur.getString(2), // name
							memberCur.getString(3), // icon path
							memberCur.getString(4), // mobile num
							memberCur.getString(5), // address
							memberCur.getString(6), // employee num
							memberCur.getString(7), // telephone num
							memberCur.getString(8), // extension num
							memberCur.getString(9), // email
							memberCur.getString(10), // department num
							memberCur.getString(11), // employee type
							memberCur.getString(12), // business
							memberCur.getString(13), // sip num
							memberCur.getString(14), // short num
							memberCur.getString(15), // sign
							memberCur.getString(16), // sort level
							memberCur.getString(17), // centrex short num
							memberCur.getInt(20), // wxflag
							memberCur.getString(21), // icon url
							memberCur.getString(22), // contact version
							memberCur.getString(index1), // contacts expand attr 1
							memberCur.getString(index2), // contacts expand attr 2
							memberCur.getString(index3), // contacts expand attr 3
							memberCur.getString(index4), // contacts expand attr 4
							memberCur.getString(index5), // contacts expand attr 5
							memberCur.getString(index6), // contacts expand attr 6
							memberCur.getString(index7), // contacts expand attr 7
							memberCur.getString(index8), // contacts expand attr 8
							memberCur.getString(index9), // contacts expand attr 9
							memberCur.getString(index10));// contacts expand attr 10
					
					String numNamePyInitial;
					
					// pinyin initials and full pinyin are read from the stored columns
					String namePyInitial = memberCur.getString(18);
					String namePyAll = memberCur.getString(19);
					// Converts the stored pinyin initials to keypad digits for T9 search. For
					// example, initials "zs" become "97".
					numNamePyInitial = StringToNumT9Util.getNumString(namePyInitial);
					
					contacts.setNumNamePyInitial(numNamePyInitial);
					contacts.setNamePyInitial(namePyInitial);
					contacts.setNamePyAll(namePyAll);
					
					// Contacts with a null oid, or an oid with no loaded organization, are
					// dropped. Contacts is stored in an Organization list, so it is a subtype of
					// it.
					if (contacts.getOid() != null && 
							oidOrgMap.containsKey(contacts.getOid())) { 
						Organization parent = oidOrgMap.get(contacts.getOid());
						List<Organization> members = parent.getContactsList();
						if (members == null) {
							members = new ArrayList<Organization>();
							parent.setContactsList(members);
						}
						members.add(contacts);
					}
				}
				memberCur.close();
			}
		}
    	// The attribute list is attached only to the root. It is lost when no root exists.
    	if (rootOrg != null && listAttr != null) {
    		rootOrg.setAttrList(listAttr);
    	}
    	return rootOrg;
    }
    
    /**
     * Returns null for a null loginUid, otherwise a list that may be empty. Entries come from
     * GlobalOrganizationManager by uid, not from this table's columns.
     */
    public synchronized List<Organization> getFContacts(String loginUid) {
    	if (loginUid == null) {
    		return null;
    	}
    	String[] cloumes = {"f_contacts_uid"};
    	String table = "f_contacts_table";
    	String whereClause = new String("loginUid= ?");
    	String[] whereArgs = new String[]{loginUid};
    	List<Organization> fContacts = null;
    	Cursor cur = db.query(true, table, cloumes, whereClause, whereArgs, null, null, null, null);
    	if (cur != null) {
    		fContacts= new ArrayList<Organization>();
    		String lastUid = null;
    		while(cur.moveToNext()) {
    			String uid = cur.getString(0);
    			// Empty uids are skipped. Only a uid equal to the one just before it is treated as
    			// a repeat, on top of the DISTINCT query.
    			if (TextUtils.isEmpty(uid) || uid.equals(lastUid)) {
    				continue;
    			}
    			Contacts contacts = GlobalOrganizationManager.searchContactsByUid(uid);
    			lastUid = uid;
    			fContacts.add(contacts);
    		}
    		if (cur != null) {
    			cur.close();
    		}
    		if (fContacts != null && fContacts.size() > 0) {
    			Collections.sort(fContacts, new Comparator<Organization>(){

    				@Override
    				public int compare(Organization lhs, Organization rhs) {
    					int result = 0;
    					String[] lPinyin = null, rPinyin = null;
    					if (null != lhs) {
    						lPinyin = StringUtils.getPinYinString(lhs.getName());
    					}
    					
    					if (null != rhs) {
    						rPinyin = StringUtils.getPinYinString(rhs.getName());
    					}

    					if (null != lPinyin && null != rPinyin) {
    						String left = lPinyin[0];
    						String right = rPinyin[0];
    						result = left.compareTo(right);
    					}
    					
    					return result;
    				}
    				
    			});
    		}
    	}
    	return fContacts;
    }
    
    /**
     * Only the first matching row is used, and null is returned when nothing matches. The same
     * holds for the three lookups that follow.
     */
    public synchronized Contacts getContactsByMobileNum (String mobileNum, String loginUid) {
    	Contacts contacts = null;
    	Cursor cur = selectContactsByMobileNum(mobileNum, loginUid);
    	if (cur == null) {
    		return contacts;
    	}
    	if (cur.moveToNext()) {
			// Positions follow selectContactsByMobileNum: wxflag is read as an int at 18.
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
    }
    
    public synchronized Contacts getContactsByShortNum (String shortNum, String loginUid) {
    	Contacts contacts = null;
    	Cursor cur = selectContactsByShortNum(shortNum, loginUid);
    	if (cur == null) {
    		return contacts;
    	}
    	if (cur.moveToNext()) {
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
    }
    
    public synchronized Contacts getContactsBySipUri (String sipUri, String loginUid) {
    	Contacts contacts = null;
    	Cursor cur = selectContactsBySipUri(sipUri, loginUid);
    	if (cur == null) {
    		return contacts;
    	}
    	if (cur.moveToNext()) {
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
    }
    
    public synchronized Contacts getContactsInfoByCentrexShortNum(String shortNum, String loginUid){
		Contacts contacts = null;
		Cursor cur = selectContactsByCentrexShortNum(shortNum, loginUid);
		if (cur == null) {
			return contacts;
		}
		if (cur.moveToNext()) {
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
	}
    
    /**
	 * 从数据库中获取所有的讨论组以及额外的信息
	 * 包括最后发言时间等
	 */
	public synchronized List<ExtraGroup> getAllDiscussExtra(String loginUid){
		List<ExtraGroup> discussExtraList = new ArrayList<ExtraGroup>();
		
		String a = "A.";
		String b = "B.";
		// A left join keeps groups that have no latestchat row. Their time column is then null.
		String table = "mygroup as A left join latestchat as B"
				+ " on (" + a + "gid = " + b + "cid"
				+ " AND " + a + "loginUid = " + b + "loginUid )";
		String[] columns ={"gid", "name", "iconPath", "description", 
				"groupType", "memberCount", "ownerName", "groupver", "time", "expandProperty"};
		// The "B.loginUid is null" branch keeps the unmatched rows of the left join. Without it,
		// the filter on B.loginUid would drop groups that have no chat yet.
		String selection = a + "loginUid = ? and " +
				a + "groupType = 3 and ( " + b + "loginUid = ? or " + b + "loginUid is null ) ";
		// Orders by insertion id, newest row first, not by chat time.
		String orderBy = a + "id DESC";
		String[] selectionArgs = { loginUid, loginUid };
		net.sqlcipher.Cursor cursor = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, null);
		
		if(cursor != null){
			while (cursor.moveToNext()) {
				Group group = new Group(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getInt(4), cursor.getInt(5),
						cursor.getString(6), null,
						cursor.getInt(7));
				group.setExpandProperty(cursor.getString(9));
				// The time comes from column 8 of the joined latestchat row, not from mygroup.
				ExtraGroup extraGroup  = new ExtraGroup(group, cursor.getLong(8));
				discussExtraList.add(extraGroup);
			}
		}
		if(cursor != null){
			cursor.close();
		}
		
		return discussExtraList;
	}
}
