/*
 * Describes one file transfer (name, remote url, local path, size, progress, checksum and request
 * data) and carries it between Android components as a Parcelable. Its id defaults to a digest of
 * the url from MD5Util, so models built for the same url get the same id. Progress changes are
 * pushed to an optional OnProgressUpdateCallBack listener. That listener and the progressHandler
 * live only in memory and are not written to the Parcel.
 */
package com.galrazo.library.model;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galrazo.library.utils.MD5Util;

public class TransferModel implements Parcelable {
	private String id;
	private String sessionId; // 会话ID
	private int type = 1;
	private String fileName;
	private String url;
	private String localPath;
	private String checkSum;
	private String requestMsg;
	private String loginUid;
	private String uploadSuffix = null;
	private long contentSize;
	private int progress;
	private Handler progressHandler;
	private OnProgressUpdateCallBack onProgressUpdateCallBack;

	public TransferModel(int type, String fileName, String url, String localPath, long contentSize) {
		this.type = type;
		this.fileName = fileName;
		this.url = url;
		this.localPath = localPath;
		this.contentSize = contentSize;
		// The id is fixed here from the url; a later setUrl does not recompute it.
		this.id = createId(url);
	}

	public TransferModel(int type, String fileName, String url, String localPath, long contentSize, int progress,
			String checkSum) {
		this.type = type;
		this.fileName = fileName;
		this.url = url;
		this.localPath = localPath;
		this.contentSize = contentSize;
		this.progress = progress;
		this.checkSum = checkSum;
		this.id = createId(url);
	}

	/**
	 * Reads the twelve values in exactly the order writeToParcel writes them. Any field that is
	 * added or moved must change both methods together, or later values are read into the wrong
	 * fields. progressHandler and the callback come back null.
	 */
	public TransferModel(Parcel in) {
		this.id = in.readString();
		this.sessionId = in.readString();
		this.type = in.readInt();
		this.fileName = in.readString();
		this.url = in.readString();
		this.localPath = in.readString();
		this.contentSize = in.readLong();
		this.progress = in.readInt();
		this.checkSum = in.readString();
		this.requestMsg = in.readString();
		this.loginUid = in.readString();
		this.uploadSuffix = in.readString();
	}

	public void setId(String tid) {
		this.id = tid;
	}

	public String getId() {
		// Recomputes the id lazily when it is null or empty, for example after setId("") or
		// setId(null), so callers get the url digest instead.
		if (TextUtils.isEmpty(id)) {
			id = createId(url);
		}
		return id;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public long getContentSize() {
		return contentSize;
	}

	public void setContentSize(long contentSize) {
		this.contentSize = contentSize;
	}

	public int getProgress() {
		// Reading progress also fires onProgressUpdate with the current value, so each call of
		// this getter notifies the listener.
		if (onProgressUpdateCallBack != null) {
			onProgressUpdateCallBack.onProgressUpdate(progress);
		}
		return progress;
	}

	public void setProgress(int progress) {
		// Stores the value before notifying, so the listener receives the new progress.
		this.progress = progress;
		if (onProgressUpdateCallBack != null) {
			onProgressUpdateCallBack.onProgressUpdate(this.progress);
		}
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public Handler getProgressHandler() {
		return progressHandler;
	}

	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}

	/**
	 * The same url gives the same id, so callers can compute a model's default id from the url
	 * alone, without an instance.
	 */
	public static String createId(String url) {
		return MD5Util.getDigest(url);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written to the Parcel, so the content flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the contract that TransferModel(Parcel) reads back; flags are
		// ignored.
		dest.writeString(this.id);
		dest.writeString(this.sessionId);
		dest.writeInt(this.type);
		dest.writeString(this.fileName);
		dest.writeString(this.url);
		dest.writeString(this.localPath);
		dest.writeLong(this.contentSize);
		dest.writeInt(this.progress);
		dest.writeString(this.checkSum);
		dest.writeString(this.requestMsg);
		dest.writeString(loginUid);
		dest.writeString(this.uploadSuffix);
	}

	/**
	 * Android unparcels through this field, which delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<TransferModel> CREATOR = new Parcelable.Creator<TransferModel>() {
		public TransferModel createFromParcel(Parcel source) {
			return new TransferModel(source);
		}

		public TransferModel[] newArray(int size) {
			return new TransferModel[size];
		}
	};

	public String getRequestMsg() {
		return requestMsg;
	}

	public void setRequestMsg(String requestMsg) {
		this.requestMsg = requestMsg;
	}

	public String getLoginUid() {
		return loginUid;
	}

	public void setLoginUid(String loginUid) {
		this.loginUid = loginUid;
	}

	public String getUploadSuffix() {
		return uploadSuffix;
	}

	public void setUploadSuffix(String uploadSuffix) {
		this.uploadSuffix = uploadSuffix;
	}

	public OnProgressUpdateCallBack getOnProgressUpdateCallBack() {
		return onProgressUpdateCallBack;
	}

	public void setOnProgressUpdateCallBack(OnProgressUpdateCallBack onProgressUpdateCallBack) {
		this.onProgressUpdateCallBack = onProgressUpdateCallBack;
	}

	/**
	 * Within this class only onProgressUpdate is called, from setProgress and getProgress.
	 */
	public interface OnProgressUpdateCallBack {
		public void onProgressUpdate(int progress);

		public void onComplete();

		public void onError(int errorCode);
	}
}
