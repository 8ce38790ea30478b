/*
 * Runs one file upload or download on a background thread and reports the outcome through Android
 * Handler messages and an optional callback. start() takes the upload path when transferType is
 * UPLOAD_TYPE and the download path otherwise. Each path builds an inner runnable that reads and
 * updates the outer object's fields; thum and the encoded URL are captured when the runnable is
 * built, and the rest is read while it runs. Uploads fetch a token, then read the file 512 KiB at
 * a time and send it in 128 KiB blocks, moving on from whatever offset the server reports.
 * Downloads send a Range request starting at the local file's size and write from there. The
 * shared progress and checkSum fields hold the resume point and are echoed in failure messages.
 */
package com.galrazo.library.utils.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.login.LoginBase;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.MD5Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Title: HttpTransfer.java
 * </p>
 * <p>
 * Description: Upload or download task
 * </p>
 * 
 */
public class HttpTransfer {

	/**
	 * Replaced on every startUpload call, so stopUpload can only interrupt the most recent thread.
	 */
	private Thread uploadThread;

	private Thread downloadThread;

	/**
	 * The local file for uploads and the remote URL for downloads; the download runnable encodes
	 * it once when it is built, so later changes do not reach a running download.
	 */
	private String filePath;

	/**
	 * UPLOAD_TYPE selects the upload path in start() and stop(); every other value, DOWNLOAD_TYPE
	 * included, selects download.
	 */
	private int transferType;

	/**
	 * Receives one message per 201 upload response and one per 1 KiB download read; when null,
	 * only the callback hears about progress.
	 */
	private Handler progressHandler;

	private Handler resultHandler;

	/**
	 * Byte offset shared by both directions: the next byte to send for uploads, the bytes already
	 * on disk for downloads. The worker thread writes it, and failure messages carry it.
	 */
	private int progress = 0;

	/**
	 * Sent with each upload request and replaced from every 201 response.
	 */
	private String checkSum;

	/**
	 * 1 sends a jpg suffix and returns all image URLs, 2 sends amr, and any other value takes the
	 * suffix from the file path.
	 */
	private int contentType = 5;

	/**
	 * Sent as the thum query parameter; startUpload copies it into the runnable, so later changes
	 * miss a running upload.
	 */
	private int thum = 1;

	private String fileName;

	/**
	 * Bytes sent per upload request.
	 */
	private static final int BLOCK_SIZE = 128 * 1024;

	/**
	 * Bytes read from the file per round, so one round sends at most four blocks.
	 */
	private static final int CACHE_SIZE= 512 * 1024;


	/**
	 * Partial file to resume a download into; when its size reads as zero a new path is built from
	 * the URL and fileName instead.
	 */
	private String fileLocalPath;

	public static final int DOWNLOAD_TYPE=1;

	/**
	 * This field and the three below are sent unchanged as the fromID, toID, owner and type query
	 * parameters on every block URL.
	 */
	private String sendFileFromID = "";

    private String sendFileToID = "";

	private String fileOwner = "";

	private int fileType = 2;

	/**
	 * When set before startUpload, used as the session id instead of the file's MD5.
	 */
	private String fileSessionId;

	/**
	 * Extra query text for block URLs; getUploadSuffix puts the fileType parameter in front of it.
	 */
	private String uploadSuffix = null;

	/**
	 * Value of the fileType query parameter, set through setUploadSuffix.
	 */
	private int uploadFrom = 2;

	public static final int UPLOAD_FROM_WEBDISK = 1;

	public static final int UPLOAD_FROM_IM = 2;

	public static final int UPLOAD_FROM_LIGHTAPP = 3;

	public static final int UPLOAD_TYPE=0;

	public static final int ORI_UPLOAD=0;

	public static final int THUM_UPLOAD=1;


	private OnProgressUpdateCallBack onProgressUpdateCallBack;

	/**
	 * Upload form that carries the sender, recipient, owner and type parameters; progress starts
	 * at 0 and checkSum is null.
	 */
	public HttpTransfer(int contentType,int transferType, String filePath,
			String sendFileFromId, String sendFileToId, String fileOwner, int fileType,
			Handler resultHandler) {
		super();
		this.contentType=contentType;
		this.transferType = transferType;
		this.filePath = filePath;
		this.sendFileFromID = sendFileFromId;
		this.sendFileToID = sendFileToId;
		this.fileOwner = fileOwner;
		this.fileType = fileType;
		this.resultHandler = resultHandler;
	}

	public HttpTransfer(int contentType, int transferType, String filePath,
			Handler resultHandler) {
		super();
		this.contentType=contentType;
		this.transferType = transferType;
		this.filePath = filePath;
		this.resultHandler = resultHandler;
	}

	/*
	 * 上传用
	 */
	public HttpTransfer(int transferType, String filePath, int progress,
			String checkSum, Handler resultHandler) {
		super();
		this.transferType = transferType;
		this.filePath = filePath;
		this.checkSum = checkSum;
		// The saved offset is kept only together with a non-empty checkSum, the pair
		// onUploadFailed reports; without one the upload restarts at byte 0.
		if (this.checkSum != null
				&& !TextUtils.isEmpty(this.checkSum)) {
			this.progress = progress;
		} else {
			this.progress = 0;
		}
		this.resultHandler = resultHandler;
	}

	/*
	 * 下载用
	 */
	public HttpTransfer(int transferType, String url, String fileName,
			Handler resultHandler, String localPath) {
		super();
		this.transferType = transferType;
		this.filePath = url;
		this.fileName = fileName;
		this.resultHandler = resultHandler;
		// url goes into filePath for the runnable to encode; localPath, when it names a non-empty
		// file, is resumed.
		this.fileLocalPath = localPath;
	}

	public HttpTransfer(int transferType, String url, String fileName,
			Handler resultHandler, String localPath, String sendFileFromId,
			String sendFileToId, String fileOwner, int fileType) {
		super();
		this.transferType = transferType;
		this.filePath = url;
		this.fileName = fileName;
		this.resultHandler = resultHandler;
		this.fileLocalPath = localPath;
		this.sendFileFromID = sendFileFromId;
		this.sendFileToID = sendFileToId;
		this.fileOwner = fileOwner;
		this.fileType = fileType;
	}

	/**
	 * Each call starts a new thread, and two calls would run two transfers over the same shared
	 * fields.
	 */
	public void start() {
		if (transferType == UPLOAD_TYPE) {
			startUpload();
		} else {
			startDownload();
		}
	}

	/**
	 * Only interrupts. An upload stops after its current round without a result message; a
	 * download stops at its next read and reports failure code 0.
	 */
	public void stop() {
		if (transferType == UPLOAD_TYPE) {
			stopUpload();
		} else {
			stopDownload();
		}
	}

	/**
	 * The runnable's constructor runs here on the caller's thread and hashes the whole file for
	 * the session id before the thread starts, so a large file delays this call.
	 */
	public void startUpload() {
		HttpUploadRunnable uploadRun = new HttpUploadRunnable(thum);
		uploadThread = new Thread(uploadRun);
		uploadThread.start();
	}

	public void stopUpload() {
		if (uploadThread != null && uploadThread.isAlive()) {
			uploadThread.interrupt();
		}
	}

	/**
	 * fileLocalPath and the encoded URL are fixed when the runnable is built here.
	 */
	public void startDownload() {
		HttpDownloadRunnable down = new HttpDownloadRunnable(fileLocalPath);
		downloadThread = new Thread(down);
		downloadThread.start();
	}

	public void stopDownload() {
		if (downloadThread != null && downloadThread.isAlive()) {
			downloadThread.interrupt();
		}
	}

	/**
	 * Returns the file's MD5 string. A missing file throws status 404; a read error is printed and
	 * yields null, which the upload constructor reports as a failure.
	 */
	public static String createSessionID(String filePath) throws BaseException {
		File file = new File(filePath);
		if (!file.exists()) {
			throw new BaseException(404);
		}
		String string = null;
		try {
			string = MD5Util.getFileMD5String(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return string;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Thread getUploadThread() {
		return uploadThread;
	}

	public void setUploadRunnable(Thread uploadThread) {
		this.uploadThread = uploadThread;
	}

	public Handler getResultHandler() {
		return resultHandler;
	}

	public void setResultHandler(Handler resultHandler) {
		this.resultHandler = resultHandler;
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * A download run that has a local path overwrites this with that file's size.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public Handler getProgressHandler() {
		return progressHandler;
	}

	public void setProgressHandler(Handler progressHandler) {
		this.progressHandler = progressHandler;
	}

	public int getTransferType() {
		return transferType;
	}

	public void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	public Thread getDownloadThread() {
		return downloadThread;
	}

	public void setDownloadThread(Thread downloadRunnable) {
		this.downloadThread = downloadRunnable;
	}

	/**
	 * Runs one upload: a token request, then rounds of blockUploadFile2 until one reports the
	 * upload has ended.
	 */
	public class HttpUploadRunnable implements Runnable {

		/**
		 * Read when the runnable is built; also prefixed to the relative URLs in a successful
		 * response.
		 */
		private String url = LibApplication.offlineurl;

		private String sessionId;

		private boolean isRunning = false;

		private String token;

		private int thum;

		/**
		 * The same one-slot array is passed to the token request and to every block request of
		 * this upload.
		 */
		private HttpClient[] httpClients = new HttpClient[1];

		public HttpUploadRunnable(int thum) {
			LogUtils.w("HttpUploadRunnable url", url + "");
			this.thum=thum;
			// A preset fileSessionId wins. Otherwise the session id is the file's MD5. A missing
			// file reports 404 here on the caller's thread, and the thread started afterwards
			// then ends without a request.
			sessionId = fileSessionId;
			if (TextUtils.isEmpty(sessionId)) {
				try {
					sessionId = createSessionID(filePath);
					if (sessionId == null) {
						onUploadFailed(new BaseException().getStatusCode());
					}
				} catch (BaseException e) {
					e.printStackTrace();
					onUploadFailed(e.getStatusCode());
				}
			}
		}

		/**
		 * An empty session id means the constructor already reported the failure, so the thread
		 * just ends. A null or empty token, including one lost to a JSON parse error, is reported
		 * with the default BaseException status.
		 */
		public void run() {
			try {
				if (TextUtils.isEmpty(sessionId)) {
					return;
				}
				token = getAuthToken(url, httpClients);
				if (token != null && !TextUtils.isEmpty(token)
						&& !Thread.interrupted()) {
					isRunning = true;
					// Each pass sends one round of up to four blocks. A false return means the
					// server wants more from the new progress offset; the interrupt check between
					// rounds is where stop() takes effect.
					while (isRunning && !Thread.interrupted()) {
						if (blockUploadFile2(httpClients)) {
							isRunning = false;
						}
					}
				} else {
					onUploadFailed(new BaseException()
							.getStatusCode());
				}
			} catch (BaseException e) {
				e.printStackTrace();
				onUploadFailed(e.getStatusCode());
			}
		}

		/**
		 * Throws -1000 when checkIsElggLogin is false. Unlike block URLs the suffix has no leading
		 * dot, and uid, suffix and auth_token travel in the query string with an empty parameter
		 * list.
		 */
		@SuppressWarnings("deprecation")
		private String getAuthToken(String url, HttpClient[] httpClients) throws BaseException {
			if (!LoginBase.checkIsElggLogin()) {
				throw new BaseException(-1000);
			}
			String suffix;
			if (contentType == 1) {
				suffix = "jpg";
			} else if (contentType == 2) {
				suffix = "amr";
			} else {
				suffix = FileUtils.getSuffixByUrl(filePath);
			}
			String uid = LibApplication.userInfo.getUid();
			String authToken = LibApplication.userInfo.getAuthToken();
			String urlText = url + LibApplication.authUrlSuffix + "?uid=" + uid
					+ "&suffix=" + suffix + "&auth_token=" + authToken;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String resultString = NetRequestRunner.request(httpClients,
					urlText, params, "GET");
			return handleTokenResult(resultString);
		}

		/**
		 * <p>
		 * Title: handleTokenResult
		 * </p>
		 * <p>
		 * Description: 处理上传接口认证的返回数据
		 * </p>
		 * <p>
		 * 成功的返回示例 {"result":{"success":1,"token":"<token>"}}
		 * </p>
		 * <p>
		 * 失败的返回示例 {"error_code":1001,"error":"用户未登录,无权进行此操作。"}
		 * </p>
		 * 
		 * @param resultString
		 *            接口返回的字符串
		 * @return 解析过后的token
		 * @throws BaseException
		 * 
		 */
		private String handleTokenResult(String resultString)
				throws BaseException {
			String token = null;
			if (resultString == null || TextUtils.isEmpty(resultString)) {
				throw new BaseException();
			}
			try {
				JSONObject jsonObject = new JSONObject(resultString);
				// A token is returned only when result.success is 1; a body with neither result
				// nor error_code, or a malformed one, yields null rather than an exception.
				if (!jsonObject.isNull("result")) {
					jsonObject = jsonObject.getJSONObject("result");
					if (!jsonObject.isNull("success")
							&& !jsonObject.isNull("token")) {
						if (jsonObject.getInt("success") == 1) {
							token = jsonObject.getString("token");
						}
					}
				} else if (!jsonObject.isNull("error_code")) {
					if (!jsonObject.isNull("error")) {
						throw new BaseException(jsonObject.getInt("error_code"),
								jsonObject.getString("error"));
					} else {
						throw new BaseException(
								jsonObject.getInt("error_code"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return token;
		}

		/**
		 * Sends the file from progress in a single openUrlUploadFile call, without the sender,
		 * owner and type parameters. A 201 moves progress and checkSum and returns false; any
		 * other outcome, a reported failure included, returns true.
		 */
		public boolean blockUploadFile() {
			boolean isSuccess = true;
			try {
				String suffix;
				if (contentType == 1) {
					suffix = ".jpg";
				} else if (contentType == 2) {
					suffix = ".amr";
				} else {
					suffix = FileUtils.getSuffixByUrlContainPoint(filePath);
				}
				String fileUrl = url + "/upload" + "?token=" + token + "&suffix="
						+ suffix+ "&thum="+thum;
				Bundle bundle = HttpManager.openUrlUploadFile(fileUrl, filePath,
						sessionId, checkSum, progress);
				if (bundle != null) {
					int statusCode = bundle.getInt("statusCode");
					String[] resultUrls = new String[3];
					String progressData = handleResult(bundle, resultUrls);
					if (statusCode == 200) {// 上传成功时
						onUploadFinish(statusCode, contentType, resultUrls);
						isSuccess = true;
					} else if (statusCode == 201) {// 断点时
						// Same start-end/total parsing as in TransferMethod.
						if (progressData.contains("-")
								&& progressData.contains("/")) {
							try {
								progress = Integer
										.parseInt(progressData
												.substring(
														progressData.indexOf("-") + 1,
														progressData.indexOf("/")));
								if (progress > 0) {
									progress++;
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
						checkSum = bundle.getString("checkSum");
						onUploadProgress();
						isSuccess = false;
					}
				}
			} catch (BaseException e) {
				onUploadFailed(e.getStatusCode());
			}
			return isSuccess;
		}

		/**
		 * <p>Title: blockUploadFile2</p>
		 * <p>Description: 分块上传</p>
		 */
		public boolean blockUploadFile2(HttpClient[] httpClients) {
			try {
				String suffix;
				if (contentType == 1) {
					suffix = ".jpg";
				} else if (contentType == 2) {
					suffix = ".amr";
				} else {
					suffix = FileUtils.getSuffixByUrlContainPoint(filePath);
				}
				// An empty path fails with 404, and the true return in the catch ends the run
				// loop.
				if(filePath == null ||TextUtils.isEmpty(filePath)) {
					throw new BaseException(404);
				} 
				byte[] cachebuffer = null;
				File file = new File(filePath);
				// The full file size, sent with every block whatever the offset.
				long contentLength = file.length();
				// Rebuilt each round, so a setUploadSuffix call reaches the next round's blocks.
				String fileUrl = url + "/upload" + "?token="
						+ token + "&suffix=" + suffix+ "&thum="+thum+"&fileName="+file.getName()+"&fromID="+
						sendFileFromID+"&toID="+sendFileToID+
						"&owner="+fileOwner+"&type="+fileType+getUploadSuffix();
				LogUtils.e("HttpTransfer:requestUrl："+(TextUtils.isEmpty(token) ? fileUrl : fileUrl.replace(token, "***")));

				try {
					cachebuffer= new byte[CACHE_SIZE];
					// Reads up to CACHE_SIZE bytes from byte progress on; len is used as the count
					// read.
					int len = FileUtils.getBytesFromFile(cachebuffer,
							filePath, progress);

					int blocknum;
					int lastTimeReadLength;
					// len 307200 gives 307200 / 131072 = 2 remainder 45056, so three blocks with a
					// last one of 45056 bytes; len 262144 gives two full blocks. A len of 0 gives
					// no blocks and the method returns true.
					if (len % BLOCK_SIZE == 0) {
						blocknum = len / BLOCK_SIZE;
						lastTimeReadLength = BLOCK_SIZE;
					} else {
						blocknum = len / BLOCK_SIZE + 1;
						lastTimeReadLength = len % BLOCK_SIZE;
					}
					for (int i = 0; i < blocknum; i++) {
						byte[] buffer;
						if ((i + 1) < blocknum) {
							buffer = new byte[BLOCK_SIZE];
						} else {
							buffer = new byte[lastTimeReadLength];
						}
						// Block i starts at i * BLOCK_SIZE in the cache.
						for (int j = 0; j < buffer.length; j++) {
							buffer[j] = cachebuffer[i * BLOCK_SIZE + j];
						}
						Log.w("blockUpload", i + "");
						boolean transfer_return=TransferMethod(httpClients,buffer,fileUrl,lastTimeReadLength,contentLength);

						// true means the upload finished or ended for good. false (a 201) moves to
						// the next block, and after the last block returns false so run reads a
						// new round from the updated progress.
						if (transfer_return)
							return true;
						else {
							if (i >= blocknum - 1)
								return false;
							else
								continue;
						}
					}
				} catch (OutOfMemoryError e) {
					// The cache is dropped and control falls through to return true, ending the
					// run loop without a result message.
					if (cachebuffer != null)
						cachebuffer= null;

				}
			} catch (BaseException e) {
				onUploadFailed(e.getStatusCode());
				return true;
			}
			return true;
		}

		/**
		 * <p>Title: TransferMethod</p>
		 * <p>Description: 上传单个数据块，最多重试3次；返回true表示上传结束</p>
		 */
		public boolean TransferMethod(HttpClient[] httpClients,byte[] buffer,String fileUrl,int lastTimeReadLength,long contentLength)
		{	
			boolean isSuccess = true;
			int k = 0;
			// Every response that is neither 200 nor 201 uses up one of three tries; after the
			// third, the method returns true and the upload ends without a result message.
			while (k < 3) {
				try {
					Bundle bundle = HttpManager.openUrlUploadFile2(httpClients,
							fileUrl, buffer, sessionId, checkSum, progress,contentLength);
					if(bundle != null) {
						int statusCode = bundle.getInt("statusCode");
						String[] resultUrls = new String[3];
						String progressData = handleResult(bundle,resultUrls);
						if (statusCode == 200) {//上传成功时
							onUploadFinish(statusCode, contentType,resultUrls);
							isSuccess=true;
							return isSuccess;
						}else if(statusCode == 201){//断点时
							// The 201 body reads start-end/total; the text between the first '-'
							// and '/' is the last byte stored, and adding one gives the next
							// offset: "0-131071/400000" gives 131072. An end of 0 stays 0, and a
							// parse error keeps the old offset.
							if(progressData.contains("-")&&progressData.contains("/")) {
								try {
									progress = Integer.parseInt(progressData.
											substring(progressData.indexOf("-")+1, progressData.indexOf("/")));
									//已上传文件片大小由服务器指示获取
									if(progress>0) {
										progress++;
									}
								} catch(NumberFormatException e) {
									e.printStackTrace();
								}
							}
							checkSum = bundle.getString("checkSum");
							onUploadProgress();
							isSuccess = false;
							return isSuccess;
						}
						k++;
					}
				} catch (BaseException e) {
					onUploadFailed(e.getStatusCode());
					return true;
				}
			}
			return true;
		}	

		/**
		 * Fills resultUrls and returns null for a 200, returns the raw body as range text for a
		 * 201, and returns null for any other status.
		 */
		private String handleResult(Bundle bundle,String[] resultUrls) throws BaseException {
			String progressData = null;
			if(bundle != null) {
				int statusCode = bundle.getInt("statusCode");
				String resultString=bundle.getString("result");
				if (statusCode == 200) {
					if (resultString != null) {
						try {
							JSONObject jsonObject = new JSONObject(resultString);
							if (jsonObject != null) {
								// A 200 body succeeds only with status and result present and
								// result.success equal to 1. Slot 0 takes small_url; with
								// medium_url present, slot 1 takes it and slot 2 takes url,
								// otherwise slot 1 takes url. An error_code body is thrown as
								// BaseException, and malformed JSON throws the default one.
								if (!jsonObject.isNull("status")&& !jsonObject.isNull("result")) {
									jsonObject = jsonObject.getJSONObject("result");
									if (!jsonObject.isNull("success")
										&& !jsonObject.isNull("url")) {
										if (jsonObject.getInt("success") == 1) {
											
											if(!jsonObject.isNull("small_url")){
												String smallUrl=jsonObject.getString("small_url");
												resultUrls[0]=url+smallUrl;
											}   if(!jsonObject.isNull("medium_url")){
												String mediumUrl=jsonObject.getString("medium_url");
												resultUrls[1]=url+mediumUrl;
												if(!jsonObject.isNull("url")){
													String oriUrl=jsonObject.getString("url");
													resultUrls[2]=url+oriUrl;
												}
											}
											else if(!jsonObject.isNull("url")){
												String mediumUrl=jsonObject.getString("url");
												resultUrls[1]=url+mediumUrl;
											}
											
										}
									}
								}else if (!jsonObject.isNull("error_code")) {
									if (!jsonObject.isNull("error")) {
										throw new BaseException(jsonObject.getInt("error_code"),
											jsonObject.getString("error"));
								} else {
									throw new BaseException(jsonObject.getInt("error_code"));
										}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							throw new BaseException();
						}
					}
				}else if(statusCode == 201) {
					if(resultString != null) {
						progressData=resultString;
					}
				}
			}
			return progressData;
		}

		/**
		 * msg.what carries the HTTP status. Image uploads (contentType 1) get the whole three-slot
		 * array as ImgUrls; others get only slot 1, which holds medium_url or url, as fileUrl.
		 */
		private void onUploadFinish(int statusCode, int contentType, String[] resultUrls) {
			if (resultHandler != null) {
				Message msg = new Message();
				Bundle bundle = msg.getData();
				if(contentType != 1) {
					bundle.putString("fileUrl", resultUrls[1]);
				}else {
					bundle.putStringArray("ImgUrls", resultUrls);
				}
				msg.what = statusCode;
				resultHandler.sendMessage(msg);
			}
			if (onProgressUpdateCallBack != null) {
				onProgressUpdateCallBack.onComplete();
			}
		}

		/**
		 * checkSum and progress in the bundle match the arguments of the resuming upload
		 * constructor; what is the failure status.
		 */
		private void onUploadFailed(int statusCode) {
			if (resultHandler != null) {
				Message msg = new Message();
				Bundle bundle = msg.getData();
				bundle.putString("checkSum", checkSum);
				bundle.putInt("progress", progress);
				msg.what = statusCode;
				resultHandler.sendMessage(msg);
			}
			if (onProgressUpdateCallBack != null) {
				onProgressUpdateCallBack.onError(statusCode);
			}
		}

		/**
		 * what stays 0; the bundle carries the new offset and checkSum after each 201.
		 */
		private void onUploadProgress() {
			if (progressHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("checkSum", checkSum);
				bundle.putInt("progress", progress);
				msg.setData(bundle);
				progressHandler.sendMessage(msg);
			}
			if (onProgressUpdateCallBack != null) {
				onProgressUpdateCallBack.onProgressUpdate(progress);
			}
		}

	}

	/**
	 * Downloads the URL into a local file, resuming through an HTTP Range request.
	 */
	public class HttpDownloadRunnable implements Runnable {

		private String url = HttpManager.encodeUri(filePath);

		private String path;

		public HttpDownloadRunnable(String path) {
			this.path = path;
			Log.d("aaaaaaaaaaaaaaaaa", "HttpDownloadRunnable url" + url);
			Log.d("aaaaaaaaaaaaaaaaa", "HttpDownloadRunnable localPath" + path);
		}

		public void run() {
			// A null client is reported as failure 0 before any file is touched.
			HttpClient httpClient = HttpManager.createHttpClient(url);
			if (httpClient == null) {
				onDownloadFailed(0);
				return;
			}
			// The local file's size becomes the resume offset; with no path, progress keeps its
			// current value.
			if(path!=null)
				progress = getLocalFileSize(path);
			Log.w("HttpTransfer", progress + " | ");
			File file;
			// A zero offset starts a new file whose name FileUtils builds from fileName and the
			// URL suffix, cut at any '?'; if the suffix lookup throws, suffix stays null.
			if (progress != 0) {
				file = new File(path);
			} else {
				String suffix=null;
				try {
					suffix = FileUtils
							.getSuffixByUrlContainPoint(url);
					if (suffix != null && suffix.contains("?")) {
						suffix = suffix.substring(0, suffix.indexOf("?"));
					}
				} catch (BaseException e) {
					e.printStackTrace();
				}	
				String fileName = FileUtils.createNameByUrlAndSuffix(
						5, HttpTransfer.this.fileName, suffix);
				String filePath = FileUtils.getFilePathByFileName(fileName);
				file = new File(filePath);
			}
			HttpGet httpGet;
			int statusCode;
			try {
				httpGet = new HttpGet(url);
				// Asks for bytes from progress to the end; progress 0 requests the whole file.
				httpGet.addHeader("Range", "bytes=" + progress + "-");
				HttpResponse httpResponse = httpClient.execute(httpGet);
				statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == 206 || statusCode == 200) {
					// Sent only when the file being written differs from the given path, so the
					// caller learns the new location; what is 1.
					if (path == null || !path.equals(file.getAbsolutePath())) {
						onDownloadStart(1, file);
					}
					InputStream inputStream = httpResponse.getEntity()
							.getContent();
					RandomAccessFile randomAccessFile = null;
					try {
						randomAccessFile = new RandomAccessFile(
								file, "rw");
						// A 200 carries the whole file, so writing then restarts at 0.
						if (statusCode == 200 && progress != 0) {
							progress = 0;
							randomAccessFile.setLength(0);
						}
						// Writing starts after the bytes already on disk.
						randomAccessFile.seek(progress);
						byte[] buffer = new byte[1024];
						int offset = 0;
						while ((offset = inputStream.read(buffer, 0, buffer.length)) > 0) {
							// 当线程被中断或结束时 停止下载
							if (Thread.currentThread().isInterrupted()) {
								break;
							}
							randomAccessFile.write(buffer, 0, offset);
							// Each read advances progress and sends a progress message.
							progress += offset;
							onDownloadProgress();
						}
					} finally {
						// The nested finally closes the file even if closing the stream throws.
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} finally {
							if (randomAccessFile != null) {
								randomAccessFile.close();
							}
						}
					}
				}
				// Releases the connection before the outcome is reported.
				httpGet.abort();
				if (statusCode == 206 || statusCode == 200) {
					// isInterrupted in the read loop leaves the flag set, so this call sees a
					// stop() and reports failure 0; interrupted() also clears the flag.
					if (!Thread.interrupted()) {
						onDownloadFinish(statusCode, file);
					}else {
						onDownloadFailed(0);
					}
				} else {
					onDownloadFailed(statusCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
				onDownloadFailed(0);
			} finally {
				// Runs after success, failure or exception alike.
				if (httpClient != null && httpClient.getConnectionManager() != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}

		/**
		 * <p>
		 * Title: getLocalFileSize
		 * </p>
		 * <p>
		 * Description: 获取本地文件大小
		 * </p>
		 * 
		 * @param path
		 * @return
		 */
		private int getLocalFileSize(String path) {
			// The long size is cast to int, so files over Integer.MAX_VALUE bytes give a wrapped
			// offset.
			return (int) FileUtils.getFileSize(path);
		}

		/**
		 * <p>
		 * Title: onDownloadStart
		 * </p>
		 * <p>
		 * Description: 下载开始
		 * </p>
		 * 
		 * @param file
		 * @param statusCode
		 */
		private void onDownloadStart(int statusCode, File file) {
			if (resultHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("filePath", file.getAbsolutePath());
				msg.what = statusCode;
				msg.setData(bundle);
				resultHandler.sendMessage(msg);
			}
		}

		/**
		 * <p>
		 * Title: onDownloadFinish
		 * </p>
		 * <p>
		 * Description: 下载结束
		 * </p>
		 * 
		 * @param file
		 * @param statusCode
		 */
		private void onDownloadFinish(int statusCode, File file) {
			// what is 200 or 206, and progress is the end offset written, which equals the file
			// length after a full transfer.
			if (resultHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				bundle.putString("filePath", file.getAbsolutePath());
				msg.what = statusCode;
				msg.setData(bundle);
				resultHandler.sendMessage(msg);
			}
			if (onProgressUpdateCallBack != null) {
				onProgressUpdateCallBack.onComplete();
			}
		}

		/**
		 * <p>
		 * Title: onDownloadFailed
		 * </p>
		 * <p>
		 * Description: 下载失败
		 * </p>
		 * 
		 * @param statusCode
		 */
		private void onDownloadFailed(int statusCode) {
			// progress is the offset reached; a later run with the path resumes from the file's
			// size on disk, not from this value.
			if (resultHandler != null) {
				Message msg = new Message();
				Bundle bundle = msg.getData();
				bundle.putInt("progress", progress);
				msg.what = statusCode;
				resultHandler.sendMessage(msg);
			}
			if (onProgressUpdateCallBack != null) {
				onProgressUpdateCallBack.onError(statusCode);
			}
		}

		/**
		 * <p>
		 * Title: onDownloadProgress
		 * </p>
		 * <p>
		 * Description: 下载进度回调
		 * </p>
		 */
		private void onDownloadProgress() {
			// what stays 0; progress counts bytes on disk, any resumed prefix included.
			if (progressHandler != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("progress", progress);
				msg.setData(bundle);
				progressHandler.sendMessage(msg);
			}
			if (onProgressUpdateCallBack != null) {
				onProgressUpdateCallBack.onProgressUpdate(progress);
			}
		}
	}

	public String getFileSessionId() {
		return fileSessionId;
	}

	public void setFileSessionId(String fileSessionId) {
		this.fileSessionId = fileSessionId;
	}

	public OnProgressUpdateCallBack getOnProgressUpdateCallBack() {
		return onProgressUpdateCallBack;
	}

	public void setOnProgressUpdateCallBack(
			OnProgressUpdateCallBack onProgressUpdateCallBack) {
		this.onProgressUpdateCallBack = onProgressUpdateCallBack;
	}

	public int getThum() {
		return thum;
	}

	public void setThum(int thum) {
		this.thum = thum;
	}

	/**
	 * Builds the query tail and stores it back: with no suffix and uploadFrom 2 it gives
	 * "&fileType=2"; after setUploadSuffix("&a=b", 3) it gives "&fileType=3&a=b". A suffix that
	 * already contains "&fileType=" is used as it stands.
	 */
	private String getUploadSuffix() {
		if (TextUtils.isEmpty(uploadSuffix)) {
			uploadSuffix = "&fileType=" + uploadFrom;
		} else if (!uploadSuffix.contains("&fileType=")) {
			uploadSuffix = "&fileType=" + uploadFrom + uploadSuffix;
		}
		return uploadSuffix;
	}

	/**
	 * Takes effect on the next round's block URL, since getUploadSuffix runs whenever a round
	 * builds its URL.
	 */
	public void setUploadSuffix(String suffix, int from) {
		this.uploadSuffix = suffix;
		this.uploadFrom = from;
	}

	/**
	 * Called directly on the transfer thread, or on the caller of startUpload when the session id
	 * fails, not through a Handler.
	 */
	public interface OnProgressUpdateCallBack {

		/**
		 * Receives the byte offset, not a percentage.
		 */
		public void onProgressUpdate(int progress);

		public void onComplete();

		/**
		 * Receives the same code that the failure message sends as msg.what.
		 */
		public void onError(int statusCode);
		
	}

}
