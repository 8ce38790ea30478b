package com.gartevo.dj.model;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import android.os.Bundle;

/**
 * One request of a light app to the native side (JS/DecodeJSON fills it from the request JSON,
 * app/webbrowser/JavaScriptInterfaceImpl carries it out). Only the fields of the named request
 * are set; isReturn tells whether the page asked for a callback.
 */
public class WebCallJSModel {

	private String id;
	private String name;
	private boolean isReturn;
	private String reqeustParams;
	private String requestMsg;
	private String tid;
	private String type;
	private String content;
	private int receiverType;
	private String callee;
	private String callType;
	private String call;
	private String userName;
	private String passWD;
	private int autoLogin;
	private String fileID;
	private String fileName;
	private String filePath;
	private double fileSize;
	private String downloadTaskID;
	private int isFileAutoDownload;
	private int isAutoPreView;
	private String uploader;
	private String uploadTime;
	private String upLoadTaskID;
	private String uploadUrl;
	private String webAppTransferID;
	private String uploadSuffix;
	private String webAppTransferID_ForAudioRec;
	private String taskID_ForAudioRec;
	private String fileID_ForAudioRec;
	private double maxRecordTime;
	private String fileID_forGiven;
	private String uploadUrl_forGiven;
	private String taskID_forGiven;
	private String nativePath_forGiven;
	private String audioPlay_fileName;
	private String audioPlay_fileID;
	private String audioPlay_taskID;
	private double audioPlay_fileSize;
	private String audioPlay_filePath;
	private double audioPlay_totalLength;
	private double audioPlay_cuttentLength;
	private double audioPlay_volume;
	private int selectContacts_maxCount;
	private String sendServerFile_fileName;
	private long sendServerFile_fileSize;
	private String sendServerFile_filePath;
	private int sendServerFile_imType;
	private String sendServerFile_receiverID;
	private Bundle commonParams;
	private List<BasicNameValuePair> contactsBeansArr;

	public WebCallJSModel(String id, String name, boolean isReturn) {
		this.id = id;
		this.name = name;
		this.isReturn = isReturn;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isReturn() {
		return isReturn;
	}

	public String getReqeustParams() {
		return reqeustParams;
	}

	public void setReqeustParams(String reqeustParams) {
		this.reqeustParams = reqeustParams;
	}

	public String getRequestMsg() {
		return requestMsg;
	}

	public void setRequestMsg(String requestMsg) {
		this.requestMsg = requestMsg;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
	}

	public String getCallee() {
		return callee;
	}

	public void setCallee(String callee) {
		this.callee = callee;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getCall() {
		return call;
	}

	public void setCall(String call) {
		this.call = call;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWD() {
		return passWD;
	}

	public void setPassWD(String passWD) {
		this.passWD = passWD;
	}

	public int getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(int autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getFileID() {
		return fileID;
	}

	public void setFileID(String fileID) {
		this.fileID = fileID;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public double getFileSize() {
		return fileSize;
	}

	public void setFileSize(double fileSize) {
		this.fileSize = fileSize;
	}

	public String getDownloadTaskID() {
		return downloadTaskID;
	}

	public void setDownloadTaskID(String downloadTaskID) {
		this.downloadTaskID = downloadTaskID;
	}

	public int getIsFileAutoDownload() {
		return isFileAutoDownload;
	}

	public void setIsFileAutoDownload(int isFileAutoDownload) {
		this.isFileAutoDownload = isFileAutoDownload;
	}

	public int getIsAutoPreView() {
		return isAutoPreView;
	}

	public void setIsAutoPreView(int isAutoPreView) {
		this.isAutoPreView = isAutoPreView;
	}

	public String getUploader() {
		return uploader;
	}

	public void setUploader(String uploader) {
		this.uploader = uploader;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getUpLoadTaskID() {
		return upLoadTaskID;
	}

	public void setUpLoadTaskID(String upLoadTaskID) {
		this.upLoadTaskID = upLoadTaskID;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getWebAppTransferID() {
		return webAppTransferID;
	}

	public void setWebAppTransferID(String webAppTransferID) {
		this.webAppTransferID = webAppTransferID;
	}

	public String getUploadSuffix() {
		return uploadSuffix;
	}

	public void setUploadSuffix(String uploadSuffix) {
		this.uploadSuffix = uploadSuffix;
	}

	public String getWebAppTransferID_ForAudioRec() {
		return webAppTransferID_ForAudioRec;
	}

	public void setWebAppTransferID_ForAudioRec(String webAppTransferID_ForAudioRec) {
		this.webAppTransferID_ForAudioRec = webAppTransferID_ForAudioRec;
	}

	public String getTaskID_ForAudioRec() {
		return taskID_ForAudioRec;
	}

	public void setTaskID_ForAudioRec(String taskID_ForAudioRec) {
		this.taskID_ForAudioRec = taskID_ForAudioRec;
	}

	public String getFileID_ForAudioRec() {
		return fileID_ForAudioRec;
	}

	public void setFileID_ForAudioRec(String fileID_ForAudioRec) {
		this.fileID_ForAudioRec = fileID_ForAudioRec;
	}

	public double getMaxRecordTime() {
		return maxRecordTime;
	}

	public void setMaxRecordTime(double maxRecordTime) {
		this.maxRecordTime = maxRecordTime;
	}

	public String getFileID_forGiven() {
		return fileID_forGiven;
	}

	public void setFileID_forGiven(String fileID_forGiven) {
		this.fileID_forGiven = fileID_forGiven;
	}

	public String getUploadUrl_forGiven() {
		return uploadUrl_forGiven;
	}

	public void setUploadUrl_forGiven(String uploadUrl_forGiven) {
		this.uploadUrl_forGiven = uploadUrl_forGiven;
	}

	public String getTaskID_forGiven() {
		return taskID_forGiven;
	}

	public void setTaskID_forGiven(String taskID_forGiven) {
		this.taskID_forGiven = taskID_forGiven;
	}

	public String getNativePath_forGiven() {
		return nativePath_forGiven;
	}

	public void setNativePath_forGiven(String nativePath_forGiven) {
		this.nativePath_forGiven = nativePath_forGiven;
	}

	public String getAudioPlay_fileName() {
		return audioPlay_fileName;
	}

	public void setAudioPlay_fileName(String audioPlay_fileName) {
		this.audioPlay_fileName = audioPlay_fileName;
	}

	public String getAudioPlay_fileID() {
		return audioPlay_fileID;
	}

	public void setAudioPlay_fileID(String audioPlay_fileID) {
		this.audioPlay_fileID = audioPlay_fileID;
	}

	public String getAudioPlay_taskID() {
		return audioPlay_taskID;
	}

	public void setAudioPlay_taskID(String audioPlay_taskID) {
		this.audioPlay_taskID = audioPlay_taskID;
	}

	public double getAudioPlay_fileSize() {
		return audioPlay_fileSize;
	}

	public void setAudioPlay_fileSize(double audioPlay_fileSize) {
		this.audioPlay_fileSize = audioPlay_fileSize;
	}

	public String getAudioPlay_filePath() {
		return audioPlay_filePath;
	}

	public void setAudioPlay_filePath(String audioPlay_filePath) {
		this.audioPlay_filePath = audioPlay_filePath;
	}

	public double getAudioPlay_totalLength() {
		return audioPlay_totalLength;
	}

	public void setAudioPlay_totalLength(double audioPlay_totalLength) {
		this.audioPlay_totalLength = audioPlay_totalLength;
	}

	public double getAudioPlay_cuttentLength() {
		return audioPlay_cuttentLength;
	}

	public void setAudioPlay_cuttentLength(double audioPlay_cuttentLength) {
		this.audioPlay_cuttentLength = audioPlay_cuttentLength;
	}

	public double getAudioPlay_volume() {
		return audioPlay_volume;
	}

	public void setAudioPlay_volume(double audioPlay_volume) {
		this.audioPlay_volume = audioPlay_volume;
	}

	public int getSelectContacts_maxCount() {
		return selectContacts_maxCount;
	}

	public void setSelectContacts_maxCount(int selectContacts_maxCount) {
		this.selectContacts_maxCount = selectContacts_maxCount;
	}

	public String getSendServerFile_fileName() {
		return sendServerFile_fileName;
	}

	public void setSendServerFile_fileName(String sendServerFile_fileName) {
		this.sendServerFile_fileName = sendServerFile_fileName;
	}

	public long getSendServerFile_fileSize() {
		return sendServerFile_fileSize;
	}

	public void setSendServerFile_fileSize(long sendServerFile_fileSize) {
		this.sendServerFile_fileSize = sendServerFile_fileSize;
	}

	public String getSendServerFile_filePath() {
		return sendServerFile_filePath;
	}

	public void setSendServerFile_filePath(String sendServerFile_filePath) {
		this.sendServerFile_filePath = sendServerFile_filePath;
	}

	public int getSendServerFile_imType() {
		return sendServerFile_imType;
	}

	public void setSendServerFile_imType(int sendServerFile_imType) {
		this.sendServerFile_imType = sendServerFile_imType;
	}

	public String getSendServerFile_receiverID() {
		return sendServerFile_receiverID;
	}

	public void setSendServerFile_receiverID(String sendServerFile_receiverID) {
		this.sendServerFile_receiverID = sendServerFile_receiverID;
	}

	public Bundle getCommonParams() {
		return commonParams;
	}

	public void setCommonParams(Bundle commonParams) {
		this.commonParams = commonParams;
	}

	public List<BasicNameValuePair> getContactsBeansArr() {
		return contactsBeansArr;
	}

	public void setContactsBeansArr(List<BasicNameValuePair> contactsBeansArr) {
		this.contactsBeansArr = contactsBeansArr;
	}
}
