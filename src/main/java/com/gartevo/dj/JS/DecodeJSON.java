/*
 * Parses a JSON request message sent from web content into a WebCallJSModel for the rest of the
 * app to read. The single static method, requestSchema, unwraps an outer object whose "request"
 * member holds id, name, an optional callback marker and a "params" object. It then branches on
 * name and copies the fields that command needs into the model, either through dedicated setters
 * or through a Bundle passed to setCommonParams. Parse errors are caught and printed rather than
 * thrown, so the caller gets null or a model filled only up to the point where parsing stopped.
 */
package com.gartevo.dj.JS;

import android.os.Bundle;
import android.text.TextUtils;

import com.gartevo.dj.model.WebCallJSModel;
import com.gartevo.dj.utils.URLUtils;
import com.galrazo.library.LibApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields; all work happens in the static method below, which reads only its
 * argument and, for SendServerFileTo, the static LibApplication.offlineurl value.
 */
public class DecodeJSON {


	/**
	 * 解析WebApp请求 的JSON SPEC
	 * **/
	public static WebCallJSModel requestSchema(String msg) {

		// Stays null until both id and name are found, so any non-null result carries at least
		// those two values and the callback flag.
		WebCallJSModel wcjs = null;


		// Null or empty input skips parsing and returns null. A string of only spaces passes this
		// check, becomes empty after trimming, fails the JSON parse and also yields null.
		if (!TextUtils.isEmpty(msg)) {

			String s = msg.trim();//只能trim左右 不能trim chinese字符

			try {
				// Text that is not a JSON object throws JSONException here, and the catch below
				// leaves wcjs null.
				JSONObject jsonObj = new JSONObject(s);

				// isNull is true both when the key is missing and when it holds JSON null, so
				// either case ends with a null result.
				if (!jsonObj.isNull("request")) {
					// getString returns a nested object as its JSON text, so "request" may be sent
					// either as an object or as a string containing an object; both re-parse into
					// the same jobj.
					JSONObject jobj = new JSONObject(jsonObj.getString("request").trim());
					if (jobj != null) {
						if(!jobj.isNull("id") && !jobj.isNull("name")){
							String id = jobj.getString("id");
							String name = jobj.getString("name");
							// Only presence counts: any non-null callback value, even false or an
							// empty string, sets the flag to true.
							if(jobj.isNull("callback")){
								wcjs = new WebCallJSModel(id, name, false);
							}else{
								wcjs = new WebCallJSModel(id, name, true);
							}

							if(!jobj.isNull("params")){
								String requestParams = jobj.getString("params");//params must jsonobject
								// The raw params text is stored before it is parsed. If params is
								// not an object, the parse below throws, but the model still keeps
								// id, name, the callback flag and this text.
								wcjs.setReqeustParams(requestParams);

								JSONObject jo = new JSONObject(requestParams);
								if(jo!=null){
									//-----SendMqttMsg
									if(name.equals("SendMqttMsg")){
										// The three message fields are copied together or not at
										// all; receiverType is checked separately below.
										if(!jo.isNull("tid") && !jo.isNull("type") && !jo.isNull("content")){
											wcjs.setTid(jo.getString("tid"));
											wcjs.setType(jo.getString("type"));
											wcjs.setContent(jo.getString("content"));
										}

										if(!jo.isNull("receiverType")){
											// get returns the raw value, so only the exact string
											// Group maps to 1. Any other string or a number maps
											// to 0, and a missing key leaves the receiver type
											// unset.
											if(jo.get("receiverType").equals("Group")){
												wcjs.setReceiverType(1);
											}else{
												wcjs.setReceiverType(0);
											}
										}
									}

									//--------Call------Start--------------------
									else if(name.equals("MallCall")){
										// callee, calltype and call must all be present, otherwise
										// none of them is copied.
										if(!jo.isNull("callee") && !jo.isNull("calltype") && !jo.isNull("call")){
											wcjs.setCallee(jo.getString("callee"));
											wcjs.setCallType(jo.getString("calltype"));
											wcjs.setCall(jo.getString("call"));
										}
									}
									//--------Call------End--------------------

									//--------AutoLogin------Start--------------------
									else if(name.equals("AutoLogin")){
										// username and password are set before autoLogin is read
										// with getInt. A non-numeric autoLogin therefore throws
										// and leaves a model holding the credentials but no
										// autoLogin value.
										if(!jo.isNull("username") && !jo.isNull("passwd") && !jo.isNull("autoLogin")){
											wcjs.setUserName(jo.getString("username"));
											wcjs.setPassWD(jo.getString("passwd"));
											wcjs.setAutoLogin(jo.getInt("autoLogin"));
										}
									}
									//--------AutoLogin------End--------------------
									
									//--------ScanQRCode------Start--------------------
									else if(name.equals("ScanQRCode")){
										
									}
									//--------ScanQRCode------End--------------------
									
									//--------Download------Start--------------------
									else if(name.equals("Download")){
										// All five keys are required before anything is copied.
										// The optional keys below are read only inside this block,
										// so they are ignored when any required key is missing.
										if(!jo.isNull("fileName") && !jo.isNull("fileID") && !jo.isNull("taskID") && !jo.isNull("size") && !jo.isNull("path")){
											wcjs.setFileID(jo.getString("fileID"));
											wcjs.setFileName(jo.getString("fileName"));
											
											wcjs.setFilePath(jo.getString("path"));//web端路径
											
											// size goes through getDouble, so a numeric string
											// such as "1024" is also accepted and stored as
											// 1024.0.
											wcjs.setFileSize(jo.getDouble("size"));
											wcjs.setDownloadTaskID(jo.getString("taskID"));//服务端的taskID
											
											//isAutoDownload
											if(!jo.isNull("isAutoDownload")){
												// isAutoDownload and isAutoPreView are read with
												// getInt. A value that is neither a number nor a
												// numeric string throws and ends parsing with the
												// earlier Download fields already set.
												wcjs.setIsFileAutoDownload(jo.getInt("isAutoDownload"));
											}
											
											//isAutoPreView
											if(!jo.isNull("isAutoPreView")){
												wcjs.setIsAutoPreView(jo.getInt("isAutoPreView"));
											}
											//uploader
											if(!jo.isNull("uploader")){
												wcjs.setUploader(jo.getString("uploader"));
											}
											
											//uploadTime
											if(!jo.isNull("uploadTime")){
												wcjs.setUploadTime(jo.getString("uploadTime"));
											}
											
										}
									}
									//--------Download------End--------------------
									
									//--------Upload------Start--------------------
									else if(name.equals("Upload")){
										// suffix is handled outside this check, so it is stored
										// even when the required upload fields are incomplete.
										if(!jo.isNull("taskID") && !jo.isNull("uploadUrl") && !jo.isNull("webAppTransferID")){
											wcjs.setUpLoadTaskID(jo.getString("taskID"));
											wcjs.setUploadUrl(jo.getString("uploadUrl"));
											wcjs.setWebAppTransferID(jo.getString("webAppTransferID"));
										}
										if(!jo.isNull("suffix")){
											wcjs.setUploadSuffix(jo.getString("suffix"));
										}
										
									}
									//--------Upload------End--------------------
									
									
									//--------StartRecording------Start--------------------
									else if(name.equals("StartRecording")){
										// maxRecordTime is stored exactly as sent here, unlike
										// RecordAudio below, which multiplies its limit by 1000.
										if(!jo.isNull("webAppTransferID") && !jo.isNull("taskID") && !jo.isNull("maxRecordTime")){
											wcjs.setWebAppTransferID_ForAudioRec(jo.getString("webAppTransferID"));
											wcjs.setTaskID_ForAudioRec(jo.getString("taskID"));
											wcjs.setMaxRecordTime(jo.getDouble("maxRecordTime"));
										}
									}
									//--------StartRecording------End--------------------
									
									//--------CancelRecording------Start--------------------
									else if(name.equals("CancelRecording") || name.equals("PauseRecording") || name.equals("StopRecording")){
										// Cancel, pause and stop share one shape: the recording is
										// identified only by its transfer ID and task ID.
										if(!jo.isNull("webAppTransferID") && !jo.isNull("taskID")){
											wcjs.setWebAppTransferID_ForAudioRec(jo.getString("webAppTransferID"));
											wcjs.setTaskID_ForAudioRec(jo.getString("taskID"));
										}
									}
									//--------CancelRecording------End--------------------
									
									//--------ResumeRecording------Start--------------------
									else if(name.equals("ResumeRecording")){
										// Resume also carries the recording's fileID and uses the
										// same audio-recording fields as the other recording
										// commands.
										if(!jo.isNull("fileID") && !jo.isNull("webAppTransferID") && !jo.isNull("taskID")){
											wcjs.setFileID_ForAudioRec(jo.getString("fileID"));
											wcjs.setWebAppTransferID_ForAudioRec(jo.getString("webAppTransferID"));
											wcjs.setTaskID_ForAudioRec(jo.getString("taskID"));
										}
									}
									//--------ResumeRecording------End--------------------
									
									//-----UploadGivenFile--------Start--------
									else if(name.equals("UploadGivenFile")){
										// Given-file uploads have their own _forGiven fields but
										// share setUploadSuffix with Upload, so both commands
										// write the same suffix field.
										if(!jo.isNull("fileID") &&!jo.isNull("uploadUrl") &&!jo.isNull("taskID") &&!jo.isNull("nativePath")){
											wcjs.setFileID_forGiven(jo.getString("fileID"));
											wcjs.setUploadUrl_forGiven(jo.getString("uploadUrl"));
											wcjs.setTaskID_forGiven(jo.getString("taskID"));
											wcjs.setNativePath_forGiven(jo.getString("nativePath"));
										}
										
										if(!jo.isNull("suffix")){
											wcjs.setUploadSuffix(jo.getString("suffix"));
										}
									}
									//-----UploadGivenFile--------END--------
									
									
									//-----StartAudioPlaying--------Start--------
									else if(name.equals("StartAudioPlaying")){
										// All eight keys are required; if any one is missing, no
										// audio-play field is set. Size, lengths and volume are
										// read as doubles.
										if(!jo.isNull("fileName") &&!jo.isNull("fileID") &&!jo.isNull("taskID") &&!jo.isNull("size") && 
												!jo.isNull("path") &&!jo.isNull("totalLength") &&!jo.isNull("currentLength") &&!jo.isNull("volume")){
											wcjs.setAudioPlay_fileName(jo.getString("fileName"));
											wcjs.setAudioPlay_fileID(jo.getString("fileID"));
											wcjs.setAudioPlay_taskID(jo.getString("taskID"));
											wcjs.setAudioPlay_fileSize(jo.getDouble("size"));
											wcjs.setAudioPlay_filePath(jo.getString("path"));
											wcjs.setAudioPlay_totalLength(jo.getDouble("totalLength"));
											wcjs.setAudioPlay_cuttentLength(jo.getDouble("currentLength"));
											wcjs.setAudioPlay_volume(jo.getDouble("volume"));
										}
									}
									//-----StartAudioPlaying--------END--------
									
									//-----StopAudioPlaying--------Start--------
									else if(name.equals("StopAudioPlaying") || name.equals("ResumeAudioPlaying") || name.equals("PauseAudioPlaying")){
										// Stop, resume and pause need only the identifying triple,
										// not the size, length and volume values that
										// StartAudioPlaying requires.
										if(!jo.isNull("fileName") &&!jo.isNull("fileID") &&!jo.isNull("taskID")){
											wcjs.setAudioPlay_fileName(jo.getString("fileName"));
											wcjs.setAudioPlay_fileID(jo.getString("fileID"));
											wcjs.setAudioPlay_taskID(jo.getString("taskID"));
										}
									}
									//-----StopAudioPlaying--------END--------
									
									//-----SelectContacts--------Start--------
									else if(name.equals("SelectContacts")){
										// When maxCount is absent the setter is not called, so the
										// model keeps whatever value it already had.
										if(!jo.isNull("maxCount")){
											wcjs.setSelectContacts_maxCount(jo.getInt("maxCount"));
										}
									}
									//-----SelectContacts--------END--------
									
									//-----GetAppVersion--------Start--------
									else if(name.equals("GetAppVersion")){
										//just request
									}
									else if(name.equals("GetDeviceInfo") || name.equals("Logout") || name.equals("GetDeviceInfo")
											|| name.equals("GetLocalLanguage")){
										//just request
									}
									//-----GetAppVersion--------END--------
									
									//-----SendServerFileTo ------Start--------
									else if(name.equals("SendServerFileTo")){
										// All five keys must be present before any field is
										// copied.
										if (!jo.isNull("fileName") && !jo.isNull("fileSize") && !jo.isNull("filePath") && !jo.isNull("receiverType") && !jo.isNull("receiverID")) {
											
											wcjs.setSendServerFile_fileName(jo.getString("fileName"));
											
											// An empty string is mapped to 0L because getLong
											// would throw on it. Any other non-numeric text still
											// throws and ends parsing with only fileName set.
											if(jo.getString("fileSize").equals("")){
												wcjs.setSendServerFile_fileSize(0L);//如果size为空为“” 拒绝解析 就0L 
											}else{
												long size = jo.getLong("fileSize");
												wcjs.setSendServerFile_fileSize(size);
											}
											String filePath = jo.getString("filePath");
											// The incoming path is combined with
											// LibApplication.offlineurl through
											// URLUtils.GenerateURL, and only that result is
											// stored, not the raw path.
											String realFilePath = URLUtils.GenerateURL(filePath, LibApplication.offlineurl);
											
											
											wcjs.setSendServerFile_filePath(realFilePath);//这里已经转成web url
											
											// IM maps to 0 and Group maps to 1; any other
											// receiverType falls back to 0, the IM value.
											if(jo.getString("receiverType").equals("IM")){
												wcjs.setSendServerFile_imType(0);// 1 是群组消息 0 是IM消息
											}else if(jo.getString("receiverType").equals("Group")){
												wcjs.setSendServerFile_imType(1);// 1 是群组消息 0 是IM消息
											}else{
												wcjs.setSendServerFile_imType(0);// 1 是群组消息 0 是IM消息
											}
											
											wcjs.setSendServerFile_receiverID(jo.getString("receiverID"));
										}


									}
									//-----SendServerFileTo ------END--------
									
									//------------GetLocationInfo-----------------------
									else if(name.equals("GetLocationInfo")){
										
									}
									//------------GetLocationInfo-----------------------
									
									//------------ChoosePhoto-----------------------
									else if(name.equals("ChoosePhoto")){
										if(!jo.isNull("webAppTransferID") && !jo.isNull("chooseType")){
											
											// ChoosePhoto options travel in a Bundle, which is
											// attached only when both webAppTransferID and
											// chooseType are present.
											Bundle params = new Bundle();
											
											params.putString("webAppTransferID", jo.getString("webAppTransferID"));
											params.putString("chooseType", jo.getString("chooseType"));
											
											// editType always ends up in the Bundle, defaulting to
											// 0; the remaining options are added only when they
											// are sent.
											if(!jo.isNull("editType")){
												params.putInt("editType", jo.getInt("editType"));
											}else{
												params.putInt("editType", 0);
											}
												

											if(!jo.isNull("photoRatio")){
												params.putDouble("photoRatio", jo.getDouble("photoRatio"));
											}
											
											if(!jo.isNull("limitWidth")){
												params.putInt("limitWidth", jo.getInt("limitWidth"));
											}
											
											if(!jo.isNull("limitHeight")){
												params.putInt("limitHeight", jo.getInt("limitHeight"));
											}
												
											if(!jo.isNull("compressionQuality")){
												params.putDouble("compressionQuality", jo.getDouble("compressionQuality"));
											}
											
											if(!jo.isNull("limitSize")){
												params.putLong("limitSize", jo.getLong("limitSize"));
											}
											
											wcjs.setCommonParams(params);
											
										}

									}
									//------------ChoosePhoto-----------------------
									
									//------------RecordAudio-----------------------
									else if(name.equals("RecordAudio")){
										
										if(!jo.isNull("webAppTransferID")){
											wcjs.setWebAppTransferID_ForAudioRec(jo.getString("webAppTransferID"));
										}
										
										if(!jo.isNull("limitLength")){
											// limitLength arrives in seconds and is stored in
											// milliseconds, e.g. 15 becomes 15000.0.
											wcjs.setMaxRecordTime(jo.getDouble("limitLength") * 1000);//second-millisecond
										}
										
										// Unlike several other branches, this Bundle is attached
										// even when no option keys are sent, so the model receives
										// an empty Bundle rather than none.
										Bundle params = new Bundle();
										
										if(!jo.isNull("formatType")){
											params.putString("formatType", jo.getString("formatType"));
										}

										if(!jo.isNull("sampleRate")){
											params.putInt("sampleRate", jo.getInt("sampleRate"));
										}
										if(!jo.isNull("formatType")){
											params.putString("formatType", jo.getString("formatType"));
										}
											

										if(!jo.isNull("limitSize")){
											params.putInt("limitSize", jo.getInt("limitSize"));
										}
												

										wcjs.setCommonParams(params);
									}
									//------------RecordAudio-----------------------
									
									//------------ShootVideo-----------------------
									else if(name.equals("ShootVideo")){
										
										// The Bundle is attached only when webAppTransferID
										// exists; without it, setCommonParams is never called for
										// this request.
										Bundle params = new Bundle();
										
										if(!jo.isNull("webAppTransferID")){
											params.putString("webAppTransferID", jo.getString("webAppTransferID"));
											
											
											if(!jo.isNull("videoQuality")){
												
												params.putString("videoQuality", jo.getString("videoQuality"));
											}
												

											if(!jo.isNull("limitSize")){
												params.putLong("limitSize", jo.getLong("limitSize"));
											}
											if(!jo.isNull("limitLength")){
												params.putLong("limitLength", jo.getLong("limitLength"));
											}

											wcjs.setCommonParams(params);
										}
										
									}
									//------------ShootVideo-----------------------
									
									//------------SearchContacts-----------------------
									else if(name.equals("SearchContacts")){
										// The three search options are independent and optional;
										// an empty Bundle is attached when none of them is sent.
										Bundle params = new Bundle();
										
										
										if(!jo.isNull("maxCount")){
											params.putInt("maxCount", jo.getInt("maxCount"));
										}

										if(!jo.isNull("searchString")){
											params.putString("searchString", jo.getString("searchString"));
										}
										
										if(!jo.isNull("matchType")){
											params.putString("matchType", jo.getString("matchType"));
										}
										
										wcjs.setCommonParams(params);
									}
									//------------SearchContacts-----------------------
									
									//------------Refresh-----------------------
									else if(name.equals("Refresh")){
										
									}
									//------------Refresh-----------------------

									//------------SMS-----------------------
									else if(name.equals("SMS")){
										
										Bundle params = new Bundle();
										
										if(!jo.isNull("mobile")){
											params.putString("mobile", jo.getString("mobile"));
										}
										
										wcjs.setCommonParams(params);
									}
									//------------SMS-----------------------
									
									//------------AppCacheStore-----------------------
									else if(name.equals("AppCacheStore")){
										
										Bundle params = new Bundle();
										
										// The four cache keys are copied all or none, but the
										// Bundle is attached either way, so a request missing any
										// key arrives with an empty Bundle.
										if(!jo.isNull("appID") && !jo.isNull("type") && !jo.isNull("key") && !jo.isNull("data")){
											params.putString("appID", jo.getString("appID"));
											params.putString("type", jo.getString("type"));
											params.putString("key", jo.getString("key"));
											params.putString("data", jo.getString("data"));
										}
												
										
										wcjs.setCommonParams(params);
									}
									//------------AppCacheStore-----------------------

									//------------AppCacheFetch-----------------------
									else if(name.equals("AppCacheFetch")){

										Bundle params = new Bundle();
										
										// appID, type and key must all be present to be copied;
										// otherwise the attached Bundle is empty.
										if(!jo.isNull("appID") && !jo.isNull("type") && !jo.isNull("key")){
											params.putString("appID", jo.getString("appID"));
											params.putString("type", jo.getString("type"));
											params.putString("key", jo.getString("key"));
										}
										

										wcjs.setCommonParams(params);
									}
									//------------AppCacheFetch-----------------------
									
									//------------AppCacheClear-----------------------
									else if(name.equals("AppCacheClear")){

										Bundle params = new Bundle();

										//光appID就可以
										if(!jo.isNull("appID")){
											params.putString("appID", jo.getString("appID"));
											
											// type is read only after appID is found, so a request
											// carrying type without appID yields an empty Bundle.
											if(!jo.isNull("type")) 
												params.putString("type", jo.getString("type"));
											}

										wcjs.setCommonParams(params);
									}
									//------------AppCacheClear-----------------------
									
									//------------AppCacheDelete-----------------------
									else if(name.equals("AppCacheDelete")){
										
										Bundle params = new Bundle();

										// Same all-or-none rule as AppCacheFetch: without all
										// three keys the attached Bundle is empty.
										if(!jo.isNull("appID") && !jo.isNull("type") && !jo.isNull("key")){
											params.putString("appID", jo.getString("appID"));
											params.putString("type", jo.getString("type"));
											params.putString("key", jo.getString("key"));
										}
												

										wcjs.setCommonParams(params);
									}
									//------------AppCacheDelete-----------------------
									
									//------------AnswerCall-----------------------
									//------------DropCall-----------------------
									//------------HoldCall-----------------------
									//------------ResumeCall-----------------------
									//------------SendDTMF-----------------------
									//------------OpenSpeaker-----------------------
									//------------MuteCall-----------------------
									else if(name.equals("AnswerCall") || name.equals("DropCall") || name.equals("HoldCall") || name.equals("ResumeCall") 
											|| name.equals("SendDTMF") || name.equals("OpenSpeaker") || name.equals("MuteCall")){

										Bundle params = new Bundle();

										// callID gates every other call option. dtmf, speakerMode
										// and muteMode are read only when callID is present,
										// whichever of these command names was sent.
										if (!jo.isNull("callID")) {
											params.putString("callID", jo.getString("callID"));
											
											if(!jo.isNull("dtmf")){
												params.putString("dtmf", jo.getString("dtmf"));
												}
											
											if(!jo.isNull("speakerMode")){
												params.putInt("speakerMode", jo.getInt("speakerMode"));
											}
											
											if(!jo.isNull("muteMode")){
												params.putInt("muteMode", jo.getInt("muteMode"));
											}
										}

										wcjs.setCommonParams(params);
									}
									//------------AnswerCall-----------------------
									
									
									//------------SwitchTabBarItem-----------------------
									else if(name.equals("SwitchTabBarItem")){
										
										Bundle params = new Bundle();
										
										if(!jo.isNull("index")){
											params.putInt("index", jo.getInt("index"));
										}
											

										wcjs.setCommonParams(params);
									}
									//------------SwitchTabBarItem-----------------------
									
									//------------RequestAccountInfo-----------------------
									else if(name.equals("RequestAccountInfo")){
										
										Bundle params = new Bundle();
										
										if(!jo.isNull("typeList")){
											// getString also accepts non-string values, e.g. a
											// JSON array is stored as its JSON text.
											params.putString("typeList", jo.getString("typeList"));
										}

										wcjs.setCommonParams(params);
									}
									//------------RequestAccountInfo-----------------------
									
									//------------RequestLocalDate-----------------------
									else if(name.equals("RequestLocalDate")){
										
										Bundle params = new Bundle();
										
										// No options are read; an empty Bundle is still attached
										// for this command.
										wcjs.setCommonParams(params);
									}
									//------------RequestLocalDate-----------------------
									
									//------------RequestLocalContacts-----------------------
									else if(name.equals("RequestLocalContacts")){
										
										Bundle params = new Bundle();
										
										// As with RequestLocalDate, only an empty Bundle is
										// attached.
										wcjs.setCommonParams(params);
									}
									//------------RequestLocalContacts-----------------------
									
									//------------SearchLocalContacts-----------------------
									else if(name.equals("SearchLocalContacts")){
										
										Bundle params = new Bundle();
										
		 								// Missing values get defaults, 9999 results and an empty
		 								// search string, so both keys are always present in the
		 								// Bundle for this command.
		 								if(!jo.isNull("maxCount")){
											params.putInt("maxCount", jo.getInt("maxCount"));
										}else{
											params.putInt("maxCount", 9999);//默认值是9999
										}
										
										if(!jo.isNull("searchString")){
											params.putString("searchString", jo.getString("searchString"));
										}else{
											params.putString("searchString", "");//默认值是空字符串
										}
										wcjs.setCommonParams(params);
									}
									//------------SearchLocalContacts-----------------------
									
									//------------AddLocalContact-----------------------
									else if(name.equals("AddLocalContact")){
										
										Bundle params = new Bundle();
										
										// Stays null unless contactInfo holds at least one object,
										// so an absent or empty array leads to
										// setContactsBeansArr(null).
										List<BasicNameValuePair> contactsBeans = null;
										
		 								if(!jo.isNull("contactInfo")){
		 									JSONArray contactsArr = jo.getJSONArray("contactInfo");
		 									
		 									if(contactsArr!=null){
		 										for(int i=0; i<contactsArr.length(); i++){
		 											
		 											JSONObject firstContact = contactsArr.getJSONObject(i);
		 											
		 											if(firstContact!=null){
		 												
		 												String firstName = null, lastName = null, personName = "", phone = null;
		 												
		 												if(!firstContact.isNull("firstName")){
		 													firstName = firstContact.getString("firstName");
		 												}
		 												
		 												if(!firstContact.isNull("lastName")){
		 													lastName = firstContact.getString("lastName");
		 												}
		 												// The display name is lastName followed directly by
		 												// firstName with no separator, e.g. lastName "Wang"
		 												// and firstName "Li" give "WangLi"; with neither, it
		 												// stays an empty string.
		 												if(!TextUtils.isEmpty(lastName)){
		 													personName = lastName;
		 												}
		 												if(!TextUtils.isEmpty(firstName)){
		 													personName += firstName;
		 												}
		 												
		 												
		 												if(!firstContact.isNull("phones")){
		 													JSONObject phonesJo = firstContact.getJSONObject("phones");
		 													
		 													if(phonesJo!=null && ! phonesJo.isNull("phonesList")){
		 														
		 														JSONArray phoneArr = phonesJo.getJSONArray("phonesList");
		 														
		 														if(phoneArr!=null && phoneArr.length()>0){
		 															// Only the first entry of phonesList is used, and a
		 															// contact without phones gets a null phone. A first
		 															// entry without a value key throws, which ends
		 															// parsing before the Bundle and the list are
		 															// attached.
		 															JSONObject ph = phoneArr.getJSONObject(0);
		 															
		 															if(ph!=null)
		 																phone = ph.getString("value");
		 														}
		 													}
		 												}
		 												
		 												if(contactsBeans==null) {
		 													contactsBeans = new ArrayList <BasicNameValuePair>();
		 												}

		 												// One pair per contact in array order, with the
		 												// built name as its name and the phone as its value;
		 												// duplicate names are kept.
		 												contactsBeans.add(new BasicNameValuePair(personName, phone));
		 												
		 												
		 											}
		 										}
		 										
		 										
		 									}
										}

		 								// The Bundle stays empty for this command; the contact
		 								// data is carried only by the list set next.
		 								wcjs.setCommonParams(params);
		 								wcjs.setContactsBeansArr(contactsBeans);
									}
									//------------AddLocalContact-----------------------

									//------------PlaySystemSound-----------------------
									else if(name.equals("PlaySystemSound")){
										
										Bundle params = new Bundle();
										
		 								if(!jo.isNull("soundName")){
		 									params.putString("soundName", jo.getString("soundName"));
										}
		 								
		 								wcjs.setCommonParams(params);
									}
									//------------PlaySystemSound-----------------------
									
									//------------StartSystemEventMonitor-----------------------
									else if(name.equals("StartSystemEventMonitor")){
										
										Bundle params = new Bundle();
										
		 								if(!jo.isNull("systemEventType")){
		 									params.putString("systemEventType", jo.getString("systemEventType"));
										}
		 								
		 								wcjs.setCommonParams(params);
									}
									//------------StartSystemEventMonitor-----------------------
									
									//------------StopSystemEventMonitor-----------------------
									else if(name.equals("StopSystemEventMonitor")){
										
										Bundle params = new Bundle();
										
		 								if(!jo.isNull("monitorType")){
		 									params.putInt("monitorType", jo.getInt("monitorType"));
										}
		 								
		 								wcjs.setCommonParams(params);
									}
									//------------StopSystemEventMonitor-----------------------
									
									//------------StartMotionMonitor-----------------------
									else if(name.equals("StartMotionMonitor")){
										
										Bundle params = new Bundle();
										
		 								if(!jo.isNull("monitorType")){
		 									// All four motion options are optional and
		 									// independent; frequent is read as a double and the
		 									// others as int or string.
		 									params.putInt("monitorType", jo.getInt("monitorType"));
										}
		 								if(!jo.isNull("frequent")){
		 									params.putDouble("frequent", jo.getDouble("frequent"));
										}
		 								if(!jo.isNull("motionType")){
		 									params.putString("motionType", jo.getString("motionType"));
										}
		 								if(!jo.isNull("referenceFrame")){
		 									params.putInt("referenceFrame", jo.getInt("referenceFrame"));
										}
		 								
		 								wcjs.setCommonParams(params);
									}
									//------------StartMotionMonitor-----------------------
									//------------StopMotionMonitor-----------------------
									else if(name.equals("StopMotionMonitor")){
										
									}
									//------------StopMotionMonitor-----------------------
									
									//------------Toast-----------------------
									else if(name.equals("Toast")){
										
										Bundle params = new Bundle();
										
		 								// duration and position are read only inside this check,
		 								// so a Toast without message arrives with an empty Bundle
		 								// even if those keys were sent.
		 								if(!jo.isNull("message")){
		 									params.putString("message", jo.getString("message"));
		 									
		 								if(!jo.isNull("duration")){
		 									params.putInt("duration", jo.getInt("duration"));
		 									}
		 									if(!jo.isNull("position")){
		 										params.putString("position", jo.getString("position"));
		 									}
										}
		 								
		 								wcjs.setCommonParams(params);
									}
									//------------Toast-----------------------
									
									
									//------------GetGroupList-----------------------
									else if(name.equals("GetMeetingGroups")){
										Bundle params = new Bundle();
										
		 								// This "name" is a key inside params, separate from the
		 								// command name used for branching.
		 								if(!jo.isNull("name")){
		 									params.putString("name", jo.getString("name"));
		 								}
		 								
		 								if(!jo.isNull("gid")){
		 									params.putString("gid", jo.getString("gid"));
		 								}
		 								
		 								if(!jo.isNull("description")){
		 									params.putString("description", jo.getString("description"));
		 								}
		 								
		 								if(!jo.isNull("limit")){
		 									// A missing or null limit leaves the key out, an empty
		 									// string becomes 99999, and any other value goes
		 									// through getInt, e.g. "20" gives 20.
		 									if(TextUtils.isEmpty(jo.getString("limit"))){
		 										params.putInt("limit", 99999);//json null与“”概念不同
		 									}else{
		 										params.putInt("limit", jo.getInt("limit"));
		 									}
		 								
		 								}
		 								
		 								if(!jo.isNull("offset")){
		 									// offset follows the same rule as limit, except that
		 									// an empty string becomes 0.
		 									if(TextUtils.isEmpty(jo.getString("offset"))){
		 										params.putInt("offset", 0);
		 									}else{
		 										params.putInt("offset", jo.getInt("offset"));
		 									}
		 								}
		 								
		 								wcjs.setCommonParams(params);
									}
									//------------GetGroupList-----------------------
									
									//------------GetGroup-----------------------
									else if(name.equals("GetMeetingGroup")){
										Bundle params = new Bundle();
										
		 								if(!jo.isNull("gid")){
		 									params.putString("gid", jo.getString("gid"));
		 								}
										wcjs.setCommonParams(params);
									}
									//------------GetGroup-----------------------
									
									//------------Alert-----------------------
									else if(name.equals("Alert")){
										Bundle params = new Bundle();
										
		 								// The Bundle is attached only when defaultButton is
		 								// present; title, message and otherButton are optional
		 								// additions. Without defaultButton, setCommonParams is
		 								// never called.
		 								if(!jo.isNull("defaultButton")){
		 									
		 									params.putString("defaultButton", jo.getString("defaultButton"));
		 									
		 									if(!jo.isNull("title")){
		 										params.putString("title", jo.getString("title"));
		 									}
		 									
		 									if(!jo.isNull("message")){
		 										params.putString("message", jo.getString("message"));
		 									}
		 									
		 									if(!jo.isNull("otherButton")){
		 										params.putString("otherButton", jo.getString("otherButton"));
		 									}
		 									
		 									wcjs.setCommonParams(params);
		 								}

									}
									//------------Alert-----------------------
								}

							}
						}

					}
				}

			} catch (JSONException e) {
				// Errors are printed and swallowed rather than rethrown, so callers can detect
				// failure only through a null or partly filled model.
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(wcjs!= null){
				// The trimmed message is attached to any model that was built, including one left
				// partial by an exception above.
				wcjs.setRequestMsg(s);
			}


		}
		// Null here means empty input, a message that is not an object, a missing request, or a
		// request lacking id or name.
		return wcjs;
	}
	
}
