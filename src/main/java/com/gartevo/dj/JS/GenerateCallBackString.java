/*
 * Builds the JSON reply strings handed back across a JavaScript bridge. Each static method trims
 * the caller's callback id, parses it as a JSON object, and adds a "result" object. That object
 * holds a numeric "status" and, in most methods, a "params" object carrying the method's data; the
 * whole object is then serialized. No state is shared, so calls can come in any order. A null id
 * (and for the two meeting methods also an empty one) yields "". When a JSONException interrupts
 * building, the trimmed id text is returned unchanged, because the built string is only assigned
 * after every put succeeds.
 */
package com.gartevo.dj.JS;

import android.hardware.Sensor;
import android.text.TextUtils;

import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.utils.ContactBean;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.ICTLocationInfo;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is a static method, so the class is used without an instance.
 */
public class GenerateCallBackString {
	/**
	 * 只有status状态和原始回调ID的通用回调参数
	 */
	public static String commonCallBack(String id) {
		String callBack = "";
		if (id == null) {
			return callBack;
		}
		// This trimmed text is what the caller receives if parsing or any later put fails, since
		// the assignment below comes last.
		callBack = id.trim();

		try {
			// The id must itself be JSON object text. For example, " {\"a\":1} " trims and parses
			// to {"a":1}, and the reply becomes {"a":1,"result":{"status":0}} with no params
			// member.
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			jo.put("status", 0);
			job.put("result", jo);
			callBack = job.toString();
			LogUtils.e("commonCallBack："+callBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			
		}

		return callBack;
	}

	/**
	 * Same shape as commonCallBack, but the status is -1. Its log line reuses the commonCallBack
	 * prefix, so the two are told apart in logs only by the status value.
	 */
	public static String CommonFalseCallBack(String id) {
		String callBack = "";
		if (id == null) {
			return callBack;
		}
		callBack = id.trim();

		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			jo.put("status", -1);
			job.put("result", jo);
			callBack = job.toString();
			LogUtils.e("commonCallBack："+callBack);

		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			
		}

		return callBack;
	}

	/**
	 * 上传文件回调
	 */
	public static String fileUploadCallBack(String KEY_MSG, String fileID, String fileName, double size, String taskID,
			String webAppTransferID, String uploadPath, String transferStatus, double currentSize) {
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		// Trimmed id kept as the fallback return; the try block parses it as the outer object that
		// receives "result".
		callBack = KEY_MSG.trim();

		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();

			// Status sits on the result object, while the transfer fields go one level deeper
			// under "params".
			joo.put("status", 0);
			jo.put("webAppTransferID", webAppTransferID);
			jo.put("fileName", fileName);
			jo.put("fileID", fileID);
			jo.put("taskID", taskID);
			jo.put("transferStatus", transferStatus);
			// String concatenation turns the double into text, e.g. 2048.0 becomes "2048.0", while
			// currentSize below stays a JSON number.
			jo.put("size", size + "");
			jo.put("uploadPath", uploadPath);
			jo.put("currentSize", currentSize);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("fileUploadCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return callBack;
	}

	/**
	 * 下载文件回调
	 */
	public static String fileDownloadCallBack(String KEY_MSG, String fileID, String fileName, double size, String taskID,
			String transferStatus, double currentSize) {
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			joo.put("status", 0);
			jo.put("fileName", fileName);
			jo.put("fileID", fileID);
			jo.put("taskID", taskID);
			jo.put("transferStatus", transferStatus);
			jo.put("size", size + "");
			// Unlike the upload reply, both size and currentSize are sent as strings here, e.g.
			// 512.0 becomes "512.0".
			jo.put("currentSize", currentSize + "");
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("fileDownloadCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return callBack;
	}

	/**
	 * 录音结束回调
	 */
	public static String commomAudioRecCallBack(String KEY_MSG, String webAppTransferID, String taskID,
			String recordStatus, String length, String fileName, String fileID, String nativePath, String size) {
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();

		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			joo.put("status", 0);

			jo.put("webAppTransferID", webAppTransferID);
			jo.put("taskID", taskID);
			jo.put("recordStatus", recordStatus);
			jo.put("length", length);
			jo.put("fileName", fileName);
			// Putting "length" again replaces the same key, so the value appears once in the
			// output.
			jo.put("length", length);
			jo.put("fileID", fileID);
			jo.put("nativePath", nativePath);
			jo.put("length", length);
			joo.put("params", jo);
			// Added after jo is placed under "params", it still appears there, because the result
			// object holds jo itself and serializes its current contents.
			jo.put("size", size + "");
			job.put("result", joo);
			callBack = job.toString();

			LogUtils.e("commomAudioRecCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return callBack;
	}

	/**
	 * 取消录音回调
	 */
	public static String cancelAudioRecCallBack(String KEY_MSG, String webAppTransferID, String taskID,
			String recordStatus) {
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();

		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			// The cancel reply carries only the transfer id, task id and record status; there are
			// no file fields.
			joo.put("status", 0);

			jo.put("webAppTransferID", webAppTransferID);
			jo.put("taskID", taskID);
			jo.put("recordStatus", recordStatus);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();

			LogUtils.e("cancelAudioRecCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return callBack;
	}
	
	public static String CommonAudioPlayCallBack(String KEY_MSG,
			 String fileName , String fileID, String taskID, double totalLength, double currentLength,  String playStatus) {
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			joo.put("status", 0);
			jo.put("fileName", fileName);
			jo.put("fileID", fileID);
			jo.put("taskID", taskID);
			// Both lengths are put as doubles, so they serialize as JSON numbers, not strings.
			jo.put("totalLength", totalLength);
			jo.put("currentLength", currentLength);
			jo.put("playStatus", playStatus);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();

			LogUtils.e("CommonAudioPlayCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	
	/**
	 * 选择联系人通用回调
	 */
	public static String CommonSelectContactsCallBack(String KEY_MSG, ArrayList<Contacts> cont){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		// A null list returns null instead of "", so callers must handle both an empty string and
		// a null reply.
		if (cont == null) {
			callBack = null;
			LogUtils.e("CommonSelectContactsCallBack："+callBack);
			return callBack;
		}
		callBack = KEY_MSG.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject joo = new JSONObject();
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			joo.put("status", 0);
			// The count is the list size including null entries. For example, three entries with
			// one null give contactCount 3 but only two items in "contacts".
			jo.put("contactCount", cont.size());
			// Each non-null contact is wrapped as {"contactInfo":{...}} before being added to the
			// array.
			for(Contacts contacts : cont){
				if(contacts!=null){
					JSONObject jj = new JSONObject();
					JSONObject jn = new JSONObject();
					jn.put("uid", contacts.getUid());
					jn.put("name", contacts.getName());
					jn.put("mobileNum", contacts.getMobileNum());
					jn.put("avatar", contacts.getIconUrl());
					jn.put("sipNum", contacts.getSipNum());
					jn.put("cornet", contacts.getCentrexShortNum());
					jn.put("employeeNum", contacts.getEmployeeNum());
					jn.put("email", contacts.getEmail());
					jn.put("department", contacts.getDepartmentNumber());
					jn.put("employeeType", contacts.getEmployeeType());
					jn.put("signature", contacts.getSign());
					jn.put("oid", contacts.getOid());
					jj.put("contactInfo", jn);
					if(ja == null){
						ja = new JSONArray();
					}
					ja.put(jj);
				}
			}
			jo.put("contacts", ja);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logged outside the try, so the log shows the fallback id text too when building failed.
		LogUtils.e("CommonSelectContactsCallBack："+callBack);
		return callBack;
	}
	
	public static String CommonGetAppVersionCallBack(String KEY_MSG, String verName, String verCode){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		
		// The version is the second space-separated token of verName. "build 2.3.1" yields
		// "2.3.1", while "2.3.1" alone yields "" because there is only one token. verName must be
		// non-null, since this split runs before the try block.
		String[] verArr = verName.split(" ");
		String version = "";
		if(verArr.length >= 2)
		{
			version = verArr[1];
		}

		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			joo.put("status", 0);
			// systemName is fixed; only version and versionCode come from the arguments.
			jo.put("systemName", "Android");
			jo.put("version", version);
			jo.put("versionCode", verCode);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("CommonGetAppVersionCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	public static String CommonGetNetStatus(String KEY_MSG, String netWorkType, String reachability, String WWANType){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			joo.put("status", 0);
			// The parameter netWorkType is written under the key "networkType".
			jo.put("networkType", netWorkType);
			jo.put("reachability", reachability);
			jo.put("WWANType", WWANType);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("CommonGetNetStatus："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	
	public static String CommonGetDeviceInfo(String KEY_MSG, String deviceName, String deviceModel, String systemVersion, String deviceID, String scaleWidth, String scaleHeight){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			joo.put("status", 0);
			jo.put("deviceName", deviceName);
			jo.put("deviceModel", deviceModel);
			jo.put("systemName", "Android");
			jo.put("systemVersion", systemVersion);
			jo.put("deviceID", deviceID);
			// Scale width and height are passed through as strings, not numbers.
			jo.put("scaleWidth", scaleWidth);
			jo.put("scaleHeight", scaleHeight);
			
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("CommonGetDeviceInfo："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	public static String CommonGetLocalLanguage(String KEY_MSG, String localLanguage){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			joo.put("status", 0);
			jo.put("localLanguage", localLanguage);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("CommonGetLocalLanguage："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	
	public static String CommonGetLocationInfo(String KEY_MSG, ICTLocationInfo locInfo){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			// With no location info, status becomes 1 and "params" is still attached as an empty
			// object.
			if(locInfo!=null){
				joo.put("status", 0);
				jo.put("longitude", locInfo.getLongitude());
				jo.put("latitude", locInfo.getLatitude());
				jo.put("formattedAddress", locInfo.getLocDesc());
				jo.put("province", locInfo.getLocProvince());
				jo.put("city", locInfo.getLocCity());
				jo.put("district", locInfo.getLocDistrict());
				// Both township and street are filled from the same road value.
				jo.put("township", locInfo.getLocRoad());
				jo.put("street", locInfo.getLocRoad());
				// The reply key "distance" carries the location's accuracy value.
				jo.put("distance", locInfo.getAccuracy());
			}else{
				joo.put("status", 1);
			}

			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("CommonGetLocationInfo："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	public static String CommonShootVideoCallBack(String KEY_MSG, File videoFile){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			// A null file gives status 1 with empty params, mirroring the location reply.
			if(videoFile!=null)
			{
				joo.put("status", 0);
				// Video length is always reported as 0 here; only size, name, id and path come
				// from the file.
				jo.put("length", 0);
				// File.length() gives the size in bytes, and 0 when the file does not exist.
				jo.put("size", videoFile.length());
				jo.put("fileName", videoFile.getName());
				// The file id is computed from the file name alone, so two files with the same
				// name get the same id whatever their content.
				jo.put("fileID", MD5Util.getDigest(videoFile.getName()));
				jo.put("nativePath", videoFile.getAbsolutePath());
			}else{
				joo.put("status", 1);
			}
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("CommonShootVideoCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	public static String CommonChoosePhotoCallBack(String KEY_MSG, File imageFile){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		callBack = KEY_MSG.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject joo = new JSONObject();
			// Same fields as the video reply except "length", which is absent for photos.
			if(imageFile!=null)
			{
				joo.put("status", 0);
				jo.put("size", imageFile.length());
				jo.put("fileName", imageFile.getName());
				jo.put("fileID", MD5Util.getDigest(imageFile.getName()));
				jo.put("nativePath", imageFile.getAbsolutePath());
			}else{
				joo.put("status", 1);
			}
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
			LogUtils.e("CommonChoosePhotoCallBack："+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return callBack;
	}
	
	
	/**
	 * 搜索联系人通用回调
	 */
	public static String CommonSearchContactsCallBack(String KEY_MSG, ArrayList<SearchResultModel> cont, String type, int maxCount){
		String callBack = "";
		if (KEY_MSG == null) {
			return callBack;
		}
		// As with contact selection, a null list returns null rather than "".
		if (cont == null) {
			callBack = null;
			LogUtils.e("CommonSearchContactsCallBack："+callBack);
			return callBack;
		}
		callBack = KEY_MSG.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject joo = new JSONObject();
			JSONObject jo = new JSONObject();
			JSONArray ja = new JSONArray();
			joo.put("status", 0);
			// Output is capped at maxCount entries, but contactCount below reports the full list
			// size. For example, 25 results with maxCount 10 give contactCount 25 and at most 10
			// entries; a maxCount of 0 or less emits none.
			int size = cont.size();
			if(size > maxCount){
				size = maxCount;
			}
			jo.put("contactCount", cont.size());
			for(int i = 0; i< size; i++){
				// Every element must be a ContactSearchItem; any other SearchResultModel throws
				// ClassCastException, which the JSONException catch does not handle.
				Contacts contacts = ((ContactSearchItem) cont.get(i)).getContact();
				int type2 = cont.get(i).getMatchType();
				if(contacts!=null){
					JSONObject jj = new JSONObject();
					JSONObject jn = new JSONObject();
					jn.put("uid", contacts.getUid());
					jn.put("name", contacts.getName());
					jn.put("mobileNum", contacts.getMobileNum());
				// unlisted match types report the requested match type
				switch(type2){
				
				// Several codes share a label: 4 and 13 give Name, 5 and 14 give Pin, 6 and 15
				// give InitialNum, 7 and 16 give InitialPin, 8, 9 and 11 give MobileNum, and 10
				// and 12 give Cornet. Code 1 is not listed, so it falls to the default here.
				default:
				case 0:
				case 2:
				case 3:
					{
						jn.put("matchType", type);
						}
					break;
				case 4:
					{
						jn.put("matchType", "Name");
						}
					break;
				case 5:
					{
						jn.put("matchType", "Pin");
						}
					break;
				case 6:
					{
						jn.put("matchType", "InitialNum");
						}
					break;
				case 7:
					{
						jn.put("matchType", "InitialPin");
						}
					break;
				case 8:
					{
						jn.put("matchType", "MobileNum");
						}
					break;
				case 9:
					{
						jn.put("matchType", "MobileNum");
						}
					break;
				case 10:
					{
						jn.put("matchType", "Cornet");
						}
					break;
				case 11:
					{
						jn.put("matchType", "MobileNum");
						}
					break;
				case 12:
					{
						jn.put("matchType", "Cornet");
						}
					break;
				case 13:
					{
						jn.put("matchType", "Name");
						}
					break;
				case 14:
					{
						jn.put("matchType", "Pin");
						}
					break;
				case 15:
					{
						jn.put("matchType", "InitialNum");
						}
					break;
				case 16:
					{
						jn.put("matchType", "InitialPin");
						}
					break;
				}
					
					jn.put("avatar", contacts.getIconUrl());
					jn.put("sipNum", contacts.getSipNum());
					jn.put("cornet", contacts.getCentrexShortNum());
					jn.put("employeeNum", contacts.getEmployeeNum());
					jn.put("email", contacts.getEmail());
					jn.put("department", contacts.getDepartmentNumber());
					jn.put("employeeType", contacts.getEmployeeType());
					jn.put("signature", contacts.getSign());
					jn.put("oid", contacts.getOid());
					jj.put("contactInfo", jn);
					if(ja == null){
						ja = new JSONArray();
					}
					ja.put(jj);
				}
			}
			// An empty array is still attached when every entry was null or the cap was 0.
			jo.put("contacts", ja);
			joo.put("params", jo);
			job.put("result", joo);
			callBack = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.e("CommonSearchContactsCallBack："+callBack);
		return callBack;
	}
	
	
	public static String lightAppCacheSucceccCallBack(String callbackId, String methodName, String value){
		String callBack="" ;
		if (callbackId == null) {
			return callBack;
		}
		callBack = callbackId.trim();
		
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject ja = new JSONObject();
			// methodName picks which status key is written. An unrecognised name adds only
			// "value", and there is no AppCacheFetch branch here; a null methodName throws and
			// falls to the generic catch, returning the trimmed id.
			if (methodName.equals("AppCacheStore")) {
				ja.put("storeStatus", "success");
			}else if (methodName.equals("AppCacheDelete")) {
				ja.put("deleteStatus", "success");
			}else if (methodName.equals("AppCacheClear")) {
				ja.put("clearStatus", "success");
			}
			ja.put("value", value);
			// The outer status is 0 because the success of the cache operation is carried in the
			// per-operation key above.
			jo.put("status", 0);
			jo.put("params", ja);
			job.put("result", jo);
			callBack = job.toString();
			LogUtils.e("lightAppCacheSucceccCallBack:"+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			
		}
		return callBack;
	}
		
		public static String lightAppCachefailureCallBack(String callbackId, String methodName, String reason){
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			callBack = callbackId.trim();
			
			
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				// The failure reply also keeps status 0; the failure shows in the
				// "...Status":"failure" field and in "reason". Unlike the success reply, fetch is
				// covered here.
				if (methodName.equals("AppCacheStore")) {
					ja.put("storeStatus", "failure");
				}else if (methodName.equals("AppCacheDelete")) {
					ja.put("deleteStatus", "failure");
				}else if (methodName.equals("AppCacheClear")) {
					ja.put("clearStatus", "failure");
				}else if  (methodName.equals("AppCacheFetch")) {
					ja.put("fetchStatus", "failure");
				}
				ja.put("reason", reason);
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
				LogUtils.e("lightAppCachefailureCallBack:"+callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				
			}
			return callBack;
		}
		
		
		public static String lightAppFetchCallBack(String callbackId, String data){
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			callBack = callbackId.trim();
			
			
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				// The fetched data is put as a single "data" value with no status string of its
				// own.
				ja.put("data", data);
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
				LogUtils.e("lightAppFetchCallBack:"+callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				
			}
			return callBack;
		}
		
		public static String reqAccountInfoCallBack(String callbackId, List<BasicNameValuePair> info){
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			callBack = callbackId.trim();
			
			
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				// Each pair becomes one key in params. A repeated name keeps the last value, and a
				// null or empty list leaves params as {}.
				if(info!=null&&!info.isEmpty()){
					for(BasicNameValuePair bnv : info){
						ja.put(bnv.getName(), bnv.getValue());
					}
				}
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
				LogUtils.e("RequestAccountInfoCallBack:"+callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				
			}
			return callBack;
		}
		
		
		/**
		 * 返回本地时间
		 */
		public static String reqLocalDateCallBack(String callbackId, long timestamp){
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			callBack = callbackId.trim();
			
			
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				// The timestamp goes out as a decimal string, e.g. 12345 becomes "12345".
				ja.put("timestamp", timestamp+"");
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
				LogUtils.e("ReqLocalDateCallBack:"+callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				
			}
			return callBack;
		}
		
		public static String LocalContactsCallBack(String callbackId, List<ContactBean> contactBeans){
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			callBack = callbackId.trim();
			
			
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				JSONArray contacts = new JSONArray();
				// A null list gives contactCount "0" and no "contacts" key at all; otherwise the
				// count is the list size as a string, including null entries that are skipped
				// below.
				if(contactBeans != null){
					ja.put("contactCount", contactBeans.size()+"");

					for(ContactBean cn : contactBeans){
						if(cn!=null){
							// Whatever toJSONString returns for each contact is appended as-is to
							// the array.
							contacts.put(cn.toJSONString());
						}
					}
					ja.put("contacts", contacts);
				}else{
					ja.put("contactCount", "0");
				}
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
				LogUtils.e("LocalDateCallBack:"+callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				
			}
			return callBack;
		}
		
		public static String commonPhoneStateEventCallBack(String callbackId, String eventType, String status){
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			
			callBack = callbackId.trim();
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				// The event type and its state go under "systemEventType" and "state"; the log
				// prefix here is the same one used by reqLocalDateCallBack.
				ja.put("systemEventType", eventType);
				ja.put("state", status);
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
				LogUtils.e("ReqLocalDateCallBack:"+callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				
			}
			return callBack;
			
			
		}
		
		
		public static String proximityMonitorEventCallBack(String callbackId, int proximityState){
			
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			callBack = callbackId.trim();
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				// The proximity state is written as a JSON number exactly as given.
				ja.put("proximityState", proximityState);
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
				LogUtils.e("proximityMonitorEventCallBack:"+callBack);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(Exception e){
				
			}
			return callBack;
			
			
		}
		
		
		
		public static String motionMonitorEventCallBack(String callbackId, String motionType, int sensorType, float[] value){
			
			String callBack="" ;
			if (callbackId == null) {
				return callBack;
			}
			
			callBack = callbackId.trim();
			try {
				JSONObject job = new JSONObject(callBack);
				JSONObject jo = new JSONObject();
				JSONObject ja = new JSONObject();
				JSONObject detail = new JSONObject();
				// value needs at least three elements. A shorter array throws
				// ArrayIndexOutOfBoundsException, which is not caught; a NaN or infinite reading
				// makes put throw JSONException, which is caught and leaves the trimmed id as the
				// reply.
				detail.put("x", value[0]);
				detail.put("y", value[1]);
				detail.put("z", value[2]);
				// The sensor type picks the key for the x/y/z object. For example, TYPE_GYROSCOPE
				// gives {"rotationRate":{"x":..,"y":..,"z":..}}, and an unlisted type leaves
				// params empty.
				switch(sensorType)
				{
				
				case Sensor.TYPE_ACCELEROMETER:
					ja.put("userAcceleration", detail);
					break;
				case Sensor.TYPE_LINEAR_ACCELERATION:
					ja.put("acceleration", detail);
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					ja.put("magneticField", detail);
					break;
				case Sensor.TYPE_ROTATION_VECTOR:
					ja.put("attitude", detail);
					break;
				case Sensor.TYPE_GYROSCOPE:
					ja.put("rotationRate", detail);
					break;
				case Sensor.TYPE_GRAVITY:
					ja.put("gravity", detail);
					break;
				}
				jo.put("status", 0);
				jo.put("params", ja);
				job.put("result", jo);
				callBack = job.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			LogUtils.e("motionMonitorEventCallBack:"+callBack);
			return callBack;
			
		}

	public static String meetingGroupArrCallBack(String callbackId, List<Group> groupArr) {
		String callBack = "";
		
		// Unlike most methods here, an empty id also returns "", through TextUtils.isEmpty.
		if (TextUtils.isEmpty(callbackId))
			return callBack;
		callBack = callbackId.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject result = new JSONObject();
			result.put("status", 0);
			
			JSONObject params = new JSONObject();
			// A null or empty list gives groupCount 0 and no "groups" key. Otherwise the count is
			// the list size, including null entries that the loop skips.
			if (groupArr != null && groupArr.size() > 0) {
				params.put("groupCount", groupArr.size());
				JSONArray jarr = new JSONArray();
				for (Group group : groupArr) {
					if (null != group) {
						JSONObject groupInfo = new JSONObject();
						groupInfo.put("gid", group.getId());
						groupInfo.put("name", group.getName());
						groupInfo.put("description", group.getDescription());
						groupInfo.put("avatar", group.getIconPath());
						groupInfo.put("memberCount", group.getMemberCount());
						groupInfo.put("eid", group.getEid());
						groupInfo.put("owner_name", group.getOwnerName());
						// The expand property is parsed as JSON, and only topic, startTime and
						// endTime are copied when present and not null. Malformed text throws
						// JSONException, which abandons the whole reply and returns the trimmed
						// id.
						if (!TextUtils.isEmpty(group.getExpandProperty())) {
							JSONObject content = new JSONObject(group.getExpandProperty());
							if (!content.isNull("topic"))
								groupInfo.put("topic", content.get("topic"));
							if (!content.isNull("startTime")) 
								groupInfo.put("startTime", content.get("startTime"));
							if (!content.isNull("startTime"))
								groupInfo.put("startTime", content.get("startTime"));
							if (!content.isNull("endTime"))
								groupInfo.put("endTime", content.get("endTime"));
						}

						// Each group is wrapped as {"groupInfo":{...}}, matching the contactInfo
						// wrapping used for contacts.
						JSONObject je = new JSONObject();
						je.put("groupInfo", groupInfo);
						jarr.put(je);
					}
				}
				params.put("groups", jarr);
			} else {
				params.put("groupCount", 0);
			}
			
			result.put("params", params);			
			job.put("result", result);
			callBack = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		LogUtils.e("meetingGroupArrCallBack:"+callBack);
		
		return callBack;
	}

	public static String meetingGroupInfoCallBack(String callbackId, Group group) {
		String callBack = "";		
		if (TextUtils.isEmpty(callbackId))
			return callBack;
		callBack = callbackId.trim();
		
		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject result = new JSONObject();
			result.put("status", 0);
			
			JSONObject params = new JSONObject();
			// A null group leaves params as {} while status stays 0.
			if (null != group) {
				JSONObject groupInfo = null;
				
				// Here the whole expand property becomes the base object, so all of its keys pass
				// through; the fixed fields put below overwrite any same-named keys it had.
				if (!TextUtils.isEmpty(group.getExpandProperty())) {
					groupInfo = new JSONObject(group.getExpandProperty());
				} else {
					groupInfo = new JSONObject();
				}
				groupInfo.put("gid", group.getId());
				groupInfo.put("name", group.getName());
				groupInfo.put("description", group.getDescription());
				groupInfo.put("avatar", group.getIconPath());
				groupInfo.put("memberCount", group.getMemberCount());
				groupInfo.put("eid", group.getEid());
				groupInfo.put("owner_name", group.getOwnerName());
				
				// "members" is added only when the member list is non-null. Null members are
				// skipped, and an empty list gives an empty array.
				if (null != group.getMembers()) {
					JSONArray members = new JSONArray();
					for (GroupMember GM : group.getMembers()) {
						if (null !=GM) {
							JSONObject memberInfo = new JSONObject();
							memberInfo.put("uid", GM.getUid());
							memberInfo.put("name", GM.getName());
							memberInfo.put("avatar", GM.getIconUrl());
							members.put(memberInfo);
						}
					}
					params.put("members", members);
				}
				params.put("groupInfo", groupInfo);
			} 
			
			result.put("params", params);			
			job.put("result", result);
			callBack = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		LogUtils.e("meetingGroupInfoCallBack:"+callBack);
		
		
		return callBack;
	}

	public static String alertDialogCallBack(String callbackId, int index) {
		String callBack="";
		
		if (callbackId == null) {
			return callBack;
		}		
		callBack = callbackId.trim();

		try {
			JSONObject job = new JSONObject(callBack);
			JSONObject jo = new JSONObject();
			JSONObject ja = new JSONObject();
			// The index is written as a JSON number, exactly as passed in.
			ja.put("index", index);
			jo.put("status", 0);
			jo.put("params", ja);
			job.put("result", jo);
			callBack = job.toString();
			LogUtils.e("alertDialogCallBack:"+callBack);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		
		return callBack;
	}
	
	
}
