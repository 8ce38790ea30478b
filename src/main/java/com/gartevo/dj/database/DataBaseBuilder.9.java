package com.gartevo.dj.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.galrazo.library.model.ContactsAttr;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.LightAppCache;
import com.galrazo.library.model.LightAppTabModel;
import com.galrazo.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DataBaseBuilder {
	private static SQLiteDatabase db = null;

	/**
	 * The holder class is only initialized on first access, and the JVM runs that initialization
	 * once even across threads, so one instance is built lazily.
	 */
	private static class DataBaseBuilderHolder {
		private static DataBaseBuilder dataBaseBuilder = new DataBaseBuilder();

	}

	
	private synchronized long insertLightApp(LAppModel lam, String loginUid) {

		// Returns 0 for a null model; otherwise the result of insert, which is the new row id or
		// -1 on failure.
		if (lam == null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid", loginUid);
		initialValues.put("LAppID", lam.getLAppID());
		initialValues.put("LAppName", lam.getLAppNameOri());
		initialValues.put("LAppDesc", lam.getLAppDesc());
		initialValues.put("LAppIconUrl", lam.getLAppIconUrl());
		initialValues.put("LAppIconGroupUrl", lam.getLAppIconGroupUrl());
		initialValues
				.put("LAppIconGroupSelect", lam.getLAppIconGroupSelect());
		initialValues.put("LAppURL", lam.getLAppURL());
		initialValues.put("LAppAPI_Key", lam.getLAppAPI_Key());
		initialValues.put("LAppVer", lam.getLAppVer());
		initialValues.put("LAppAskApkVer", lam.getLAppAskApkVer());
		initialValues.put("LApp_Res_Type", lam.getLApp_Res_Type());
		initialValues.put("LApp_Call_Type", lam.getLApp_Call_Type());
		initialValues.put("notice_way", lam.getNotice_way());
		initialValues.put("show_way", lam.getShow_way());
		initialValues.put("webType", lam.getWebType());
		initialValues.put("git", lam.getGit());
		initialValues.put("repositoryVer",lam.getLocalLAppRepositoryVer());
		initialValues.put("eid",lam.getEid());
		// the API key is kept out of the log
		ContentValues logValues = new ContentValues(initialValues);
		logValues.remove("LAppAPI_Key");
		Log.e("insertLightApp:", logValues.toString());
		long a = db.insert("lightapp", null, initialValues);

		return a;
	}

	private  synchronized boolean updateLightAppInfo(LAppModel lapp,
			String loginUid) {
		boolean res = false;
		if (lapp != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginUid", loginUid);
			initialValues.put("LAppName", lapp.getLAppNameOri());
			initialValues.put("LAppDesc", lapp.getLAppDesc());
			initialValues.put("LAppIconUrl", lapp.getLAppIconUrl());
			initialValues
					.put("LAppIconGroupUrl", lapp.getLAppIconGroupUrl());
			initialValues.put("LAppIconGroupSelect",
					lapp.getLAppIconGroupSelect());
			initialValues.put("LAppURL", lapp.getLAppURL());
			initialValues.put("LAppAPI_Key", lapp.getLAppAPI_Key());
			initialValues.put("LAppVer", lapp.getLAppVer());
			initialValues.put("LAppAskApkVer", lapp.getLAppAskApkVer());
			initialValues.put("LApp_Res_Type", lapp.getLApp_Res_Type());
			initialValues.put("LApp_Call_Type", lapp.getLApp_Call_Type());
			initialValues.put("notice_way", lapp.getNotice_way());
			initialValues.put("show_way", lapp.getShow_way());
			initialValues.put("webType", lapp.getWebType());
			initialValues.put("git", lapp.getGit());
			initialValues.put("repositoryVer",lapp.getLocalLAppRepositoryVer());
			initialValues.put("eid",lapp.getEid());
			
			
			// LAppID and loginUid identify the row, so LAppID is not among the updated values.
			String whereClause = new String("LAppID =? AND loginUid = ?");
			String[] whereArgs = new String[] { lapp.getLAppID(), loginUid };
			
			// True only when at least one row matched and was written.
			if(db.update("lightapp", initialValues, whereClause, whereArgs)>0)
					res = true;
				else
					res =false;
		}
		return res;
	}
	public  synchronized boolean updateLAppRepositoryVer(LAppModel lapp,
			String loginUid) {
		boolean res = false;
		if (lapp != null) {
			ContentValues initialValues = new ContentValues();
			// Only the repository version is written; every other column of the matched row keeps
			// its value.
			initialValues.put("repositoryVer",lapp.getLocalLAppRepositoryVer());

			String whereClause = new String("LAppID =? AND loginUid = ?");
			String[] whereArgs = new String[] { lapp.getLAppID(), loginUid };
			
			if(db.update("lightapp", initialValues, whereClause, whereArgs)>0)
					res = true;
				else
					res =false;
		}
		return res;
	}
	public synchronized void updateLightApp(LAppModel lapp,String loginUid) {
		if(lapp != null && loginUid != null)
		{
			// Inserts when no row exists for this app and user, otherwise overwrites it, so
			// calling it twice never makes a duplicate row.
			if (selectedIsLightAppExist(lapp.getLAppID(),loginUid))
				updateLightAppInfo(lapp, loginUid);
			else
				saveLightAppToDataBase(lapp,loginUid);
		}
	}

	public synchronized void updateLightAppMessage(LatestContactObject object,String loginUid,int latestChatLimit)
	{
		updateLatestChat(object,loginUid,300);
	}
	public  synchronized void updateListLightAppArrInfo(List<LAppModel> lappArr,String loginUid) {
		if(lappArr != null && loginUid != null)
		{
			for(LAppModel lapp:lappArr)
			{
				if(selectedIsLightAppExist(lapp.getLAppID(),loginUid))
					updateLightAppInfo(lapp,loginUid);
				else
					saveLightAppToDataBase(lapp,loginUid);		
			}
		}
	}
	public  synchronized boolean selectedIsLightAppExist(String lightAppID,String loginUid) {
		boolean isExist = false;
		// A null app id skips the query and reports that the app does not exist.
		if (lightAppID != null)
		{
			String selection = "LAppID = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { lightAppID,loginUid };
            String[] columns = {"id"};
			Cursor cur = db.query("lightapp", columns, selection, selectionArgs,
					null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					isExist = true;
				}
				cur.close();
			}
		}
		return isExist;
	}
	
	public  synchronized void saveLightAppToDataBase(LAppModel lapp,String loginUid){
		if(lapp != null && loginUid != null)
		{
			// The existence check comes first so an app already stored is updated in place rather
			// than inserted again.
			if (!selectedIsLightAppExist(lapp.getLAppID(),loginUid))
			{
				long a = insertLightApp(lapp,loginUid);
				Log.e("saveLightAppToDataBase", "insert:a=" + a);
			}
			else
			{
				boolean res = updateLightAppInfo(lapp,loginUid);
				Log.e("saveLightAppToDataBase", "insert:update="+res);
			}
		}
	}
	public synchronized void saveLightAppListToDataBase(List<LAppModel> lappArr,String loginUid){
		if(lappArr != null && loginUid != null)
		{
			// Every stored app for this user is removed first, so after the loop the table holds
			// exactly the apps in lappArr.
			deleteLightAppByLoginUid(loginUid);
			for(LAppModel lapp:lappArr)
			{
				saveLightAppToDataBase(lapp,loginUid);
			}
		}
	}
	public  synchronized int deleteLightAppByID(String lightAppID,String loginUid) {
		String whereClause = new String("LAppID= ? AND loginUid= ?");
		String[] whereArgs = new String[] { lightAppID,loginUid };
		int res = db.delete("lightapp", whereClause, whereArgs);
		return res;
	}
	
	public  synchronized int deleteLightAppByLoginUid(String loginUid) {
		String whereClause = new String("loginUid= ?");
		String[] whereArgs = new String[] { loginUid };
		int res = db.delete("lightapp", whereClause, whereArgs);
		return res;
	}
	
	/**
	 * The caller owns the returned cursor and has to close it.
	 */
	private  synchronized Cursor selectLightAppByID(String lightAppID,String loginUid) {

		String selection = "LAppID = ? AND loginUid = ?";
		String[] selectionArgs = new String[] { lightAppID,loginUid };
		String[] columns = { "LAppID", "LAppName", "LAppDesc", "LAppIconUrl",
				"LAppIconGroupUrl", "LAppIconGroupSelect", "LAppURL",
				"LAppAPI_Key", "LAppVer", "LAppAskApkVer", "LApp_Res_Type",
				"LApp_Call_Type", "notice_way", "show_way", "webType", "git","repositoryVer","eid" };
		
		Cursor cur = db.query("lightapp", columns, selection, selectionArgs,
				null, null, null);
		return cur;
	}
	private  synchronized Cursor selectLightAppByLoginUid(String loginUid) {

		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "LAppID", "LAppName", "LAppDesc", "LAppIconUrl",
				"LAppIconGroupUrl", "LAppIconGroupSelect", "LAppURL",
				"LAppAPI_Key", "LAppVer", "LAppAskApkVer", "LApp_Res_Type",
				"LApp_Call_Type", "notice_way", "show_way", "webType", "git","repositoryVer","eid" };
		Cursor cur = db.query("lightapp", columns, selection, selectionArgs,
				null, null, null);
		return cur;
	}
	public  synchronized LAppModel getLightApp(String lightAppID,String loginUid) {
		LAppModel lightApp = null;
		Cursor cur = selectLightAppByID(lightAppID,loginUid);
		// The count is logged before reading; an empty cursor leaves the result null.
		if (cur != null) {
			Log.e("getLightApp", cur.getCount() + "");
			if (cur.moveToNext()) {
				// The positional getters follow the column order in selectLightAppByID: indexes 8
				// to 14 and 16 are read as ints, the rest as strings. Reordering or adding a
				// column there changes which value lands in each constructor argument.
				lightApp = new LAppModel(cur.getString(0), cur.getString(1),
						cur.getString(2), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getString(6), cur.getString(7),
						cur.getInt(8), cur.getInt(9), cur.getInt(10),
						cur.getInt(11), cur.getInt(12), cur.getInt(13),
						cur.getInt(14), cur.getString(15), cur.getInt(16), cur.getString(17));

			}
		}
		// The cursor is closed whether or not a row was found.
		if (cur != null) {

			cur.close();

		}
		return lightApp;
	}
	public  synchronized List<LAppModel> getLightAppList(String loginUid)
	{
		List<LAppModel> lappArr = new ArrayList<LAppModel>();
		Cursor cur = selectLightAppByLoginUid(loginUid);
		if (cur != null) {
			Log.e("getLightApp", cur.getCount() + "");
			while (cur.moveToNext()) {
				// Same positional mapping as getLightApp, so this must stay in step with the
				// column list in selectLightAppByLoginUid.
				lappArr.add(new LAppModel(cur.getString(0), cur.getString(1),
						cur.getString(2), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getString(6), cur.getString(7),
						cur.getInt(8), cur.getInt(9), cur.getInt(10),
						cur.getInt(11), cur.getInt(12), cur.getInt(13),
						cur.getInt(14), cur.getString(15), cur.getInt(16), cur.getString(17)));

			}
		}
		if (cur != null) {

			cur.close();

		}
		return lappArr;
	}
	/***************************************************轻应用页签相关操作函数************************************************/
	private synchronized long insertLightAppTab(LightAppTabModel latm,String loginUid)
	{
		// A null tab or user gives 0 without touching the table.
		if(latm == null || loginUid == null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("tabID", latm.getTabID());
		initialValues.put("name", latm.getNameOri());
		initialValues.put("iconurl", latm.getIconUrl());
		initialValues.put("iconurl_selected", latm.getIconSelectedurl());
		initialValues.put("iconurl_high", latm.getIconUrl_High());
		initialValues.put("iconurl_selected_high", latm.getIconSelectedurl_High());
		initialValues.put("show_column", latm.getShowColumn());
		initialValues.put("loginUid", loginUid);
		Log.e("insertLightAppTab:", initialValues.toString());
		long a = db.insert("lightapptab", null, initialValues);
		return a;
	}
	public synchronized int deleteLightAppTabByLoginUid(String loginUid)
	{
		String whereClause = new String("loginUid= ?");
		String[] whereArgs = new String[] { loginUid };
		int res = db.delete("lightapptab", whereClause, whereArgs);
		return res;
	}
	
	private synchronized Cursor selectLightAppTabByLoginUid(String loginUid) {

		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "id", "tabID", "name", "iconurl",
				"iconurl_selected", "iconurl_high", "iconurl_selected_high","show_column" };
		Cursor cur = db.query("lightapptab", columns, selection, selectionArgs,
				null, null, null);
		return cur;
	}
	
	public synchronized HashMap<String, LightAppTabModel> getLightAppTabMap(String loginUid) {
		// Stays null when the user has no stored tabs, so callers get null rather than an empty
		// map.
		HashMap<String, LightAppTabModel> lightAppTabMap = null;
		Cursor cur = selectLightAppTabByLoginUid(loginUid);
		if (cur != null) {
			Log.e("getLightAppTabMap", cur.getCount() + "");
			while (cur.moveToNext()) {
				if(lightAppTabMap == null)
					lightAppTabMap = new HashMap<String, LightAppTabModel>();
				// Keyed by tabID as a string, for example tabID 3 becomes "3". If two rows share a
				// tabID, the later row replaces the earlier one in the map.
				lightAppTabMap.put(cur.getInt(1)+"", new LightAppTabModel(cur.getInt(0),cur.getInt(1), cur.getString(2),
						cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getInt(7)));

			}
		}
		if (cur != null) {

			cur.close();

		}
		return lightAppTabMap;
	}
	
	public synchronized void insertLightAppTabList(List<LightAppTabModel> latmArr, String loginUid)
	{
		if(latmArr == null || loginUid == null)
			return ;
		if(latmArr == null || latmArr.size() == 0 )
			return ;
		for(LightAppTabModel latm:latmArr)
			insertLightAppTab(latm, loginUid);
	}
	/**************************************轻应用缓存相关操作函数**************************************************/

	public synchronized long insertLightAppCache(LightAppCache lac,String loginUid)
	{
		if(lac == null || loginUid == null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",lac.getLoginUid());
		initialValues.put("appID",lac.getAppID());
		initialValues.put("timestamp", lac.getTimeStamp());
		initialValues.put("type", lac.getType());
		initialValues.put("cacheKey", lac.getCacheKey());
		initialValues.put("data", lac.getData());
		Log.e("insertLightAppCache:", initialValues.toString());
		long a = db.insert("lightappcache", null, initialValues);
		return a;
	}
	
	private synchronized Cursor selectLightAppCacheByLoginUid(String loginUid) {

		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "id", "loginUid", "appID", "timestamp",
				"type", "cacheKey", "data" };
		Cursor cur = db.query("lightappcache", columns, selection, selectionArgs,
				null, null, null);
		return cur;
	}
	private synchronized Cursor selectLightAppCache(String loginUid,String appID,String type,String key) {

		String selection = "loginUid = ? AND appID = ? AND type = ? AND cacheKey = ?";
		String[] selectionArgs = new String[] { loginUid,appID,type,key };
		String[] columns = { "id", "loginUid", "appID", "timestamp",
				"type", "cacheKey", "data" };
		Cursor cur = db.query("lightappcache", columns, selection, selectionArgs,
				null, null, null);
		return cur;
	}
	public synchronized LightAppCache getLightAppCache(String loginUid,String appID,String type,String key)
	{
		LightAppCache cache = null;
		// An empty or null user id returns null without querying.
		if(TextUtils.isEmpty(loginUid))
			return cache;
		Cursor cur = selectLightAppCache(loginUid, appID, type,key);
		if (cur != null) {
			LogUtils.e("getLightAppCache:" + cur.getCount());
			// Only the first matching row is read; any further rows with the same four keys are
			// ignored.
			if (cur.moveToNext()) {
				cache = new LightAppCache(cur.getInt(0), cur.getString(1),
						cur.getString(2), cur.getLong(3), cur.getString(4),
						cur.getString(5), cur.getString(6));
			}
		}
		if (cur != null) {
			cur.close();
		}
		return cache;
	}
	
	/**
	 * Removes all cached entries for the user; an empty user id deletes nothing and returns 0.
	 */
	public synchronized int cleartLightAppCacheByLoginUid(String loginUid)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid= ?");
			String[] whereArgs = new String[] { loginUid };
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}

	/**
	 * Narrows the delete to one app of this user.
	 */
	public synchronized int cleartLightAppCacheByLoginUid(String loginUid,String appID)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid = ? AND appID = ?");
			String[] whereArgs = new String[] { loginUid,appID};
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}
	/**
	 * Narrows the delete further to one cache type within that app.
	 */
	public synchronized int cleartLightAppCacheByLoginUid(String loginUid,String appID,String type)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid = ? AND appID = ? AND type = ?");
			String[] whereArgs = new String[] { loginUid,appID,type};
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}

	/**
	 * Removes a single cache key; the full set of four values must match.
	 */
	public synchronized int deleteLightAppCache(String loginUid,String appID,String type,String key)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid = ? AND appID = ? AND type = ? AND cacheKey = ?");
			String[] whereArgs = new String[] { loginUid,appID,type,key};
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}
	
	/**************************************通讯录属性相关函数**************************************************/
	
	private  synchronized long insertContactsAttr(ContactsAttr contactsAttr, String loginUid) {
		// Stays -1 when the input or loginUid is null, which is also the value insert returns when
		// it fails.
		long res = -1;
		if (contactsAttr != null && loginUid != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginUid", loginUid);
			initialValues.put("name", contactsAttr.getName());
			initialValues.put("key", contactsAttr.getKey());
			initialValues.put("display", contactsAttr.getDisplay());
			initialValues.put("expand", contactsAttr.getExpand());
			initialValues.put("sortlevel", contactsAttr.getSortlevel());
			initialValues.put("expandattrid",contactsAttr.getExpandAttrId());
			res = db.insert("contactsattr", null, initialValues);
		}
		return res;
	}
	
	public synchronized void saveContactsAttrList(List<ContactsAttr> attrList,
			String loginUid) {
		// Rows are only appended; existing rows for this user stay unless deleteContactsAttr runs
		// first.
		if (attrList != null&&attrList.size()>0) {
			for(ContactsAttr contactsAttr:attrList)
			{
				insertContactsAttr(contactsAttr,loginUid);
			}
		}

	}

	public  synchronized int deleteContactsAttr(String loginUid) {
		String whereClause = new String("loginUid= ?");
		String[] whereArgs = new String[] { loginUid };
		int res = db.delete("contactsattr", whereClause, whereArgs);
		return res;
	}
	
	private  synchronized Cursor selectAllContactsAttr(String loginUid) {
		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "name", "key", "display","expand","sortlevel","expandattrid" };
		Cursor cur = db.query("contactsattr", columns, selection, selectionArgs,
				null, null, null);
		return cur;
	}
	
	public synchronized List<ContactsAttr> getContactsAttrList(String loginUid) {
		// Stays null when no rows match, so callers get null rather than an empty list.
		ArrayList<ContactsAttr> attrList = null;
		Cursor cursor = selectAllContactsAttr(loginUid);
		if (cursor != null) {
			// Columns are found by name, so the order of the query's column list does not matter
			// here, unlike the light app readers.
			int indexName = cursor.getColumnIndex("name");
			int indexKey = cursor.getColumnIndex("key");
			int indexExpand = cursor.getColumnIndex("expand");
			int indexDisplay = cursor.getColumnIndex("display");
			int indexSortlevel = cursor.getColumnIndex("sortlevel");
			int indexExpandAttrId = cursor.getColumnIndex("expandattrid");
			
			while (cursor.moveToNext()) {
				if (attrList == null)
					attrList = new ArrayList<ContactsAttr>();
				ContactsAttr contactsAttr = new ContactsAttr(cursor.getString(indexName),
						cursor.getString(indexKey),
						cursor.getInt(indexExpand),
						cursor.getInt(indexDisplay),
						cursor.getInt(indexSortlevel));
				contactsAttr.setExpandAttrId(cursor.getInt(indexExpandAttrId));
				attrList.add(contactsAttr);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		if(attrList != null && attrList.size()>0)
		{
			attrList.trimToSize();
			// Sorting relies on ContactsAttr's natural ordering, so stored row order does not
			// decide the returned order.
			Collections.sort(attrList);
		}
		return attrList;

	}
}
