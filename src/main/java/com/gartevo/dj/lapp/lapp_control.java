/*
 * Fetches the signed-in user's light app catalogue from the server, parses its tab definitions and
 * app entries, and stores both locally. syncGetLightAppList posts the request, builds
 * LightAppTabModel and LAppModel objects from the JSON "result", then hands the app list to
 * saveLAppListToDB, which carries each stored app's local repository version over before writing.
 * Tabs, apps and the list version are persisted only while MyApp.userInfo is set. Three of its
 * five exits send the ACTION_UPDATE_LAPP broadcast, whether or not parsing succeeded.
 */
package com.gartevo.dj.lapp;

import android.content.Intent;
import android.text.TextUtils;

import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.URLUtils;
import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.model.LightAppTabModel;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.net.NetRequestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class lapp_control {

	/**
	 * Returns the freshly parsed and saved app list only when the response has status 0, an "info"
	 * array and a signed-in user; every other outcome returns null.
	 */
	public List<LAppModel> syncGetLightAppList(String uid, String eguid, String authToken) throws BaseException {
		List<LAppModel> resultLAppList = null;
		// An empty eguid returns before any request is made and without the update broadcast.
		if (TextUtils.isEmpty(eguid)) {
			return null;
		} else {
			List<LAppModel> lappArr = new ArrayList<LAppModel>();
			List<LightAppTabModel> latmArr = null;
			// Stays 0 unless "tinfo" is present, so a response without tabs later stores list
			// version 0 in the user info.
			int lightAppListVer = 0;

			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			pair.add(new BasicNameValuePair("eguid", eguid));
			pair.add(new BasicNameValuePair("uid", uid));
			pair.add(new BasicNameValuePair("ctype", "3"));
			pair.add(new BasicNameValuePair("cversion", MyApp.getVersionCode() + ""));
			pair.add(new BasicNameValuePair("auth_token", authToken));
			pair.add(new BasicNameValuePair("api_key", "YOUR_API_KEY"));


			String url = MyApp.lightAppUrl + "get.apps";
			String backInfo = NetRequestRunner.request(url, pair, "POST");
			LogUtils.w("lAppList", backInfo + "");
			LogUtils.iRecord("LightAppJSON:", backInfo + "");
			if (backInfo != null && !backInfo.equals("")) {
				try {
					JSONObject jo = new JSONObject(backInfo);
					// A missing "status" or any value other than 0 skips all parsing and ends in
					// the broadcast-and-null path after the try block.
					if (!jo.isNull("status") && jo.getInt("status") == 0) {
						if (!jo.isNull("result")) {
							JSONObject jjo = new JSONObject(jo.getString("result"));
							if (jjo != null && !jjo.equals("")) {
								// tab definitions
								if (!jjo.isNull("tinfo")) {
									lightAppListVer = jjo.getInt("version");
									Object o = jjo.get("tinfo");
									if (o != null) {
										// The first character of the value's JSON text decides its
										// kind: only '[' is handled, so a "tinfo" object or scalar
										// is ignored and no tabs are saved.
										char flag = o.toString().charAt(0);
										if (flag == '[') {
											JSONArray tabAry = (JSONArray) o;
											int tabAryLength = tabAry.length();
											for (int i = 0; i < tabAryLength; i++) {
												JSONObject jot = tabAry.getJSONObject(i);
												if (jot != null) {
													String tIcon = null;
													String tIconSelected = null;
													String tIconHigh = null;
													String tIconHighSelected = null;
													// A missing "show_column" and a value of 0 both end
													// up as one column.
													int tShowColumn = 1;
													int tID = 0;
													if (!jot.isNull("id"))
														tID = jot.getInt("id");
													String tName = null;
													if (!jot.isNull("name"))
														tName = jot.getString("name");
													if (!jot.isNull("language")) {
														JSONObject jo_Language = jot.getJSONObject("language");
														if (jo_Language != null && !jo_Language.isNull("name")) {
															JSONObject name = jo_Language.getJSONObject("name");
															if (name != null) {
																// The localized name replaces the plain name with
																// the whole JSON text of the "language.name" object,
																// for example {"en":"Apps"}, not a single string.
																tName = name.toString();
															}
														}
													}
													// Icons are set only as a pair; if either key is
													// null both stay null, and the same holds for the
													// high-resolution pair below.
													if (!jot.isNull("icon") && !jot.isNull("icon_selected")) {
														tIcon = URLUtils.GenerateURL(jot.getString("icon"), MyApp.webServiceBaseUrl);
														tIconSelected = URLUtils.GenerateURL(jot.getString("icon_selected"), MyApp.webServiceBaseUrl);
													}
													if (!jot.isNull("icon_high") && !jot.isNull("icon_selected_high")) {
														tIconHigh = URLUtils.GenerateURL(jot.getString("icon_high"), MyApp.webServiceBaseUrl);
														tIconHighSelected = URLUtils.GenerateURL(jot.getString("icon_selected_high"), MyApp.webServiceBaseUrl);
													}
													if (!jot.isNull("show_column"))
														tShowColumn = jot.getInt("show_column");
													if (tShowColumn == 0)
														tShowColumn = 1;
													// only the second tab gets its own id
													int tabID = 19001;
													if (i == 0) {
														tabID = 19001;
													} else if (i == 1) {
														tabID = 19002;
													}
													LightAppTabModel latm = new LightAppTabModel(tID, tabID, tName, tIcon,
															tIconSelected, tIconHigh, tIconHighSelected, tShowColumn);
													if (latmArr == null) {
														latmArr = new ArrayList<LightAppTabModel>();
													}
													latmArr.add(latm);
												}
											}
											// Tabs are saved under the current user and
											// AppConfig's tab map is then reloaded from the
											// database, so the map reflects what was stored; an
											// empty array leaves latmArr null when it is passed
											// here.
											if (MyApp.userInfo != null) {
												DatabaseControler.getInstance().saveLightAppTabList(latmArr, MyApp.userInfo.getUid());
												AppConfig.setLightAppTabMap(DatabaseControler.getInstance().GetlightAppTabMap(MyApp.userInfo.getUid()));
											}
										}
									}
								}
								// light app entries
								if (!jjo.isNull("info")) {
									Object object = jjo.get("info");
									if (object != null) {
										char cFlag = object.toString().charAt(0);
										// An "info" object returns null at once, skipping the app
										// save and the update broadcast, even though tabs may
										// already have been saved above.
										if (cFlag == '{') {
											return null;
										} else if (cFlag == '[') {
											JSONArray jsonAry = (JSONArray) object;
											int jsonAryLength = jsonAry.length();
											for (int i = 0; i < jsonAryLength; i++) {
												JSONObject jsonOt = jsonAry.getJSONObject(i);

												// An entry without "id" or "name" appears as id
												// "999" named "lApp999".
												String id = "999";
												if (!jsonOt.isNull("id"))
													id = jsonOt.getInt("id") + "";
												String aName = "lApp" + id;
												String aDescription = "";
												String aTargetURL = "";
												String aIconURL = "";
												String aToken = null;

												int aNoticeWay = 1;
												int aShowWay = 1;
												if (!jsonOt.isNull("name"))
													aName = jsonOt.getString("name");
												if (!jsonOt.isNull("description"))
													aDescription = jsonOt.getString("description");
												if (!jsonOt.isNull("url"))
													aTargetURL = URLUtils.GenerateLAppUrl(jsonOt.getString("url"));
												if (!jsonOt.isNull("icon"))
													aIconURL = URLUtils.GenerateURL(jsonOt.getString("icon"), MyApp.lightAppIconHeader);
												if (!jsonOt.isNull("api_key"))
													aToken = jsonOt.getString("api_key");
												if (!jsonOt.isNull("notice_way"))
													aNoticeWay = jsonOt.getInt("notice_way");
												if (!jsonOt.isNull("show_way"))
													aShowWay = jsonOt.getInt("show_way");

												if (!jsonOt.isNull("language")) {
													JSONObject jo_Language = jsonOt.getJSONObject("language");
													if (jo_Language != null && !jo_Language.isNull("name")) {
														JSONObject name = jo_Language.getJSONObject("name");
														if (name != null) {
															aName = name.toString();
														}
													}
												}
												int lAppVer = 0;
												// The version arrives as a string: "12" becomes 12,
												// while a non-numeric value prints the stack trace
												// and leaves 0.
												if (!jsonOt.isNull("version")) {
													String value = jsonOt.getString("version");
													if (!TextUtils.isEmpty(value)) {
														try {
															lAppVer = Integer.parseInt(value);
														} catch (NumberFormatException e) {
															e.printStackTrace();
														}
													}
												}
												int webType = 0;
												if (!jsonOt.isNull("web_type"))
													webType = jsonOt.getInt("web_type");
												String eid = null;
												if (!jsonOt.isNull("eid"))
													eid = jsonOt.getString("eid");
												String git = null;
												if (!jsonOt.isNull("git"))
													git = jsonOt.getString("git");

												LAppModel lapp = new LAppModel(id, aName, aDescription, 1, aIconURL, 1, aTargetURL, aToken, aNoticeWay, aShowWay);
												lapp.setWebType(webType);
												lapp.setEid(eid);
												lapp.setGit(git);
												lapp.setLAppVer(lAppVer);
												// Both group icon URLs fall back to the plain icon
												// URL, which is "" when the entry has no "icon".
												if (!jsonOt.isNull("icon_group"))
													lapp.setLAppIconGroupUrl(URLUtils.GenerateURL(jsonOt.getString("icon_group"), MyApp.lightAppIconHeader));
												else {
													lapp.setLAppIconGroupUrl(aIconURL);
												}
												if (!jsonOt.isNull("icon_group_selected"))
													lapp.setLAppIconGroupSelect(URLUtils.GenerateURL(jsonOt.getString("icon_group_selected"), MyApp.lightAppIconHeader));
												else {
													lapp.setLAppIconGroupSelect(aIconURL);
												}
												// An entry without "ask_android_ver" gets 0.
												if (!jsonOt.isNull("ask_android_ver"))
													lapp.setLAppAskApkVer(jsonOt.getInt("ask_android_ver"));
												else {
													lapp.setLAppAskApkVer(0);
												}
												lappArr.add(lapp);
											}

											// Without a signed-in user the parsed apps are
											// discarded and control falls through to the broadcast
											// and null return after the try block.
											if (MyApp.userInfo != null) {
												String userId = MyApp.userInfo.getUid();
												// The database save and AppConfig's in-memory list
												// update happen under one lock on the AppConfig
												// instance, so other code synchronizing on it sees
												// both or neither.
												synchronized (AppConfig.getInstance()) {
													resultLAppList = saveLAppListToDB(lappArr, userId);
													AppConfig.getInstance().setLightList(resultLAppList);
												}

												// The list version read from "result.version" goes
												// into the user info, which is then persisted, and
												// into MyApp.nativeLAppVer.
												MyApp.userInfo.setLappVersion(lightAppListVer);
												MyApp.nativeLAppVer = lightAppListVer;

												LoginControler.getInstance().saveUserInfo(MyApp.userInfo);

												if (LibApplication.getContext() != null) {
													LibApplication.getContext().sendBroadcast(new Intent(MyApp.ACTION_UPDATE_LAPP));
												}
												return resultLAppList;
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any JSON, cast or save failure inside the try block is printed here and ends
					// in the broadcast-and-null path below.
					e.printStackTrace();
				}

				if (LibApplication.getContext() != null) {
					LibApplication.getContext().sendBroadcast(new Intent(MyApp.ACTION_UPDATE_LAPP));
				}
				return null;
			} else {
				// A null or empty response also broadcasts, so listeners are told even when
				// nothing arrived.
				if (LibApplication.getContext() != null) {
					LibApplication.getContext().sendBroadcast(new Intent(MyApp.ACTION_UPDATE_LAPP));
				}
				return null;
			}
		}
	}

	/**
	 * Merges the new list with what the database holds for loginUid and returns the list that is
	 * current afterwards.
	 */
	private List<LAppModel> saveLAppListToDB(List<LAppModel> lAppList,
											 String loginUid) {
		List<LAppModel> result;
		List<LAppModel> oldLAppList = DatabaseControler.getInstance().getAllLightApp(loginUid);
		if (lAppList != null) {
			// keep the local repository version of apps already stored
			HashMap<String, LAppModel> oldLAppMap = new HashMap<String, LAppModel>();
			if (oldLAppList != null) {
				for (LAppModel oldLAppModel : oldLAppList) {
					// Only stored apps with a repository version above 0 enter the map; a stored
					// app "12" at version 3 passes 3 to the new app "12", while one at 0 leaves
					// the new model's value as it is.
					if (oldLAppModel != null && oldLAppModel.getLocalLAppRepositoryVer() > 0) {
						oldLAppMap.put(oldLAppModel.getLAppID(), oldLAppModel);
					}
				}
			}
			for (LAppModel lAppModel : lAppList) {
				// New entries with an empty ID or no stored match keep their own repository
				// version.
				if (lAppModel != null && !TextUtils.isEmpty(lAppModel.getLAppID()) && oldLAppMap.containsKey(lAppModel.getLAppID())) {
					LAppModel oldLAppModel = oldLAppMap.get(lAppModel.getLAppID());
					if (oldLAppModel != null) {
						lAppModel.setLocalLAppRepositoryVer(oldLAppModel.getLocalLAppRepositoryVer());
					}
				}
			}

			// The list is written under MyApp.userInfo's uid rather than loginUid, so userInfo
			// must be non-null here; the caller checks that before calling.
			DatabaseControler.getInstance().saveLightAppListToDB(lAppList, MyApp.userInfo.getUid());
			result = lAppList;
		} else {
			// With a null list nothing is written and the stored apps are returned unchanged.
			result = oldLAppList;
		}
		return result;
	}

}
