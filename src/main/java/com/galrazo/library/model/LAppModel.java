/*
 * Describes one light app: its id, name, description, icon URLs, launch URL, key, version numbers,
 * type codes, notice and display modes, and unread count. Almost every member is a plain getter or
 * setter. The exception is getLAppName, which treats the stored name as possible JSON keyed by
 * language, picks an entry from LibApplication.languageInt and caches it in multiLanName.
 * setLAppName resets that cache, and getLAppNameOri skips the lookup entirely.
 */
package com.galrazo.library.model;

import android.text.TextUtils;

import com.galrazo.library.LibApplication;

import org.json.JSONObject;

public class LAppModel {
	/**
	 * 外部URL
	 */
	public static final int LApp_web = 1;	
	/**
	 * 内置URL
	 */
	public static final int LApp_local = 0;
	
	private String LAppID;
	private String LAppName;
	private String LAppDesc;
	private String LAppIconUrl;
	private String LAppIconGroupUrl;
	private String LAppIconGroupSelect;
	private String LAppURL;
	private String LAppAPI_Key;
	
	/**
	 * All three version numbers start at 0 until a constructor or setter supplies them.
	 */
	private int LAppVer=0;
	private int localLAppRepositoryVer=0; //本地仓库的版本号
	private int LAppAskApkVer=0;
	
	private int LApp_Res_Type=0;
	private int LApp_Call_Type=0;
	
	private int notice_way;
	private int show_way;
	
	/**
	 * Only set through setUnreadNum; no constructor fills it.
	 */
	private int unreadNum=0; //应用未读消息数量
	
	private String git;
	
	private String eid;

	
	/**webType 字段说明
	 * 0：外部网站
	 * 1：内置网站
	 * 2：本地H5
	 * 默认为-1.
	 */
	private int webType = -1;
	/**
	 * These webType values count from 0 for an external site, while LApp_web and LApp_local use 1
	 * for external and 0 for built-in, so the two sets cannot be swapped for one another.
	 */
	public static final int TYPE_LAPP_DEFAULT = -1;
	public static final int TYPE_LAPP_WEB = 0;
	public static final int TYPE_LAPP_LOCAL_WEB = 1;
	public static final int TYPE_LAPP_LOCAL_H5 = 2;
	
	/**
	 * Leaves every string null, every int 0, and webType at -1 (TYPE_LAPP_DEFAULT).
	 */
	public LAppModel(){
		
	}
	/**
	 * Leaves the versions, group icons, git and eid unset, and webType stays at -1.
	 */
	public LAppModel(String LAppID, String LAppName ,String LAppDesc,int LApp_Res_Type,String LAppIconUrl,
			int LApp_Call_Type,String LAppURL,String LAppAPI_Key,
			int notice_way,int show_way){
		this.LAppID=LAppID;
		this.LAppName=LAppName;
		this.LAppDesc=LAppDesc;
		this.LApp_Res_Type=LApp_Res_Type;
		this.LAppIconUrl=LAppIconUrl;
		this.LApp_Call_Type=LApp_Call_Type;
		this.LAppURL = LAppURL;
		this.LAppAPI_Key=LAppAPI_Key;
		
		this.notice_way =notice_way;
		this.show_way = show_way;
	}
	
	public LAppModel(String LAppID, String LAppName ,String LAppDesc,String LAppIconUrl, String LAppIconGroupUrl,String LAppIconGroupSelect,
			String LAppURL,String LAppAPI_Key,
			int LAppVer
			,int LAppAskApkVer,int LApp_Res_Type,
			int LApp_Call_Type,
			int notice_way,
			int show_way,int webType,String git,int localLAppRepositoryVer,String eid){
		// Assigns every field except unreadNum and the cached multiLanName, which stay at 0 and
		// null.
		this.LAppID=LAppID;
		this.LAppName=LAppName;
		this.LAppDesc=LAppDesc;
		this.LAppIconUrl=LAppIconUrl;
		this.LAppIconGroupUrl=LAppIconGroupUrl;
		this.LAppIconGroupSelect = LAppIconGroupSelect;
		this.LAppURL = LAppURL;
		this.LAppAPI_Key=LAppAPI_Key;
		this.LAppVer=LAppVer;
		this.LAppAskApkVer=LAppAskApkVer;
		this.LApp_Res_Type=LApp_Res_Type;
		this.LApp_Call_Type=LApp_Call_Type;
		this.notice_way =notice_way;
		this.show_way = show_way;
		this.webType = webType;
		this.git = git;
		this.localLAppRepositoryVer=localLAppRepositoryVer;
		this.eid=eid;
	}
	public String getLAppID() {
		return LAppID;
	}
	public void setLAppID(String lAppID) {
		LAppID = lAppID;
	}
	
	/**
	 * The first successfully resolved name is cached in multiLanName and returned on every later
	 * call. setLAppName clears it; changing LibApplication.languageInt does not
	 * replace it.
	 */
	public String getLAppName() {
		// LAppName可能是按语言存放名称的JSON,按当前语言取出并缓存
		if( !TextUtils.isEmpty(multiLanName))
			return multiLanName;
		// An empty or null raw name returns "" rather than null, and nothing is cached.
		if( TextUtils.isEmpty(LAppName) )
			return "";
		try {
			// A plain name that is not JSON throws here; the catch logs it and the raw LAppName is
			// returned, so "Mail" returns "Mail".
			JSONObject json = new JSONObject(LAppName);
			if( json != null ){
				// languageInt 0 reads "cn", 1 reads "tw", 2 reads "en" and any other value reads
				// "cn". If the key is missing or null, nothing is cached and the raw JSON text is
				// returned, so {"cn":"A","en":"B"} with languageInt 1 returns the whole JSON
				// string.
				switch (LibApplication.languageInt) {
				case 0:
					if( json.isNull("cn") == false)
						multiLanName = json.getString("cn");
					break;
				case 1:
					if( json.isNull("tw") == false)
						multiLanName = json.getString("tw");
					break;
				case 2:
					if( json.isNull("en") == false)
						multiLanName = json.getString("en");
					break;
				default:
					if( json.isNull("cn") == false)
						multiLanName = json.getString("cn");
					break;
				}
				// An empty string found under the key also falls through to the raw text and is
				// not cached, so every later call parses the JSON again.
				if(!TextUtils.isEmpty(multiLanName))
					return multiLanName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return LAppName;
		
		
	}
	
	/**
	 * Returns the stored text with no language lookup or caching, so a JSON name comes back as the
	 * full JSON string.
	 */
	public String getLAppNameOri() {
		return LAppName;
	}
	
	/**
	 * 多语言系统名称
	 */
	private String multiLanName;
	
	public void setLAppName(String lAppName) {
		LAppName = lAppName;
		multiLanName = null;
	}
	public String getLAppDesc() {
		return LAppDesc;
	}
	public void setLAppDesc(String lAppDesc) {
		LAppDesc = lAppDesc;
	}
	public String getLAppIconUrl() {
		return LAppIconUrl;
	}
	public void setLAppIconUrl(String lAppIconUrl) {
		LAppIconUrl = lAppIconUrl;
	}
	
	public String getLAppIconGroupUrl() {
		return LAppIconGroupUrl;
	}
	public void setLAppIconGroupUrl(String lAppIconGroupUrl) {
		LAppIconGroupUrl = lAppIconGroupUrl;
	}

	public String getLAppIconGroupSelect() {
		return LAppIconGroupSelect;
	}
	public void setLAppIconGroupSelect(String lAppIconGroupSelect) {
		LAppIconGroupSelect = lAppIconGroupSelect;
	}
	public String getLAppURL() {
		return LAppURL;
	}
	public void setLAppURL(String lAppURL) {
		LAppURL = lAppURL;
	}
	public String getLAppAPI_Key() {
		return LAppAPI_Key;
	}
	public void setLAppAPI_Key(String lAppAPI_Key) {
		LAppAPI_Key = lAppAPI_Key;
	}
	public int getLAppVer() {
		return LAppVer;
	}
	public void setLAppVer(int lAppVer) {
		LAppVer = lAppVer;
	}
	public int getLAppAskApkVer() {
		return LAppAskApkVer;
	}
	public void setLAppAskApkVer(int lAppAskApkVer) {
		LAppAskApkVer = lAppAskApkVer;
	}
	
	public int getLApp_Res_Type() {
		return LApp_Res_Type;
	}
	public void setLApp_Res_Type(int lApp_Res_Type) {
		LApp_Res_Type = lApp_Res_Type;
	}
	public int getLApp_Call_Type() {
		return LApp_Call_Type;
	}
	public void setLApp_Call_Type(int lApp_Call_Type) {
		LApp_Call_Type = lApp_Call_Type;
	}
	public int getNotice_way() {
		return notice_way;
	}
	public void setNotice_way(int notice_way) {
		this.notice_way = notice_way;
	}
	public int getShow_way() {
		return show_way;
	}
	public void setShow_way(int show_way) {
		this.show_way = show_way;
	}
	public int getUnreadNum() {
		return unreadNum;
	}
	public void setUnreadNum(int unreadNum) {
		this.unreadNum = unreadNum;
	}
	public int getWebType() {
		return webType;
	}
	/**
	 * Any int is accepted; nothing checks it against the TYPE_LAPP constants.
	 */
	public void setWebType(int webType) {
		this.webType = webType;
	}
	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public int getLocalLAppRepositoryVer() {
		return localLAppRepositoryVer;
	}
	public void setLocalLAppRepositoryVer(int localLAppRepositoryVer) {
		this.localLAppRepositoryVer = localLAppRepositoryVer;
	}
	public String getGit() {
		return git;
	}
	public void setGit(String git) {
		this.git = git;
	}

}
