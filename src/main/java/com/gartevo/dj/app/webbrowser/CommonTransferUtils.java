/*
 * Starts HTTP transfers for TransferModel records, registers each running HttpTransfer under the
 * model's id in MyApp.fileUploadManager, and reports status changes as broadcasts of
 * MyApp.ACTION_TRANSFER_RESULT_STATUS carrying the model, a status word and an optional URL. The
 * transferFile overloads start the transfer and then register it. The Handler passed in receives
 * the transfer's messages. UploadResultHandler and DownloadResultHandler turn those message codes
 * into progress updates, database writes, removal from the registry and a ResultCallback.
 * cancelTransfer and deleteTransferRecord stop and unregister a transfer by id, and deletion also
 * drops the model from FileTransferManager's list and from the database.
 */
package com.gartevo.dj.app.webbrowser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.model.TransferModel;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.HttpTransfer;

import java.io.File;

public class CommonTransferUtils {

	/**
	 * The transfer is registered under tm's id so that cancel and delete can find and stop it
	 * later, and "Transmission" is broadcast at once, before any result message arrives.
	 */
	public static void transferFile(Context context,TransferModel tm, Handler resultHandler) {
		HttpTransfer ht = new HttpTransfer(tm.getType(), tm.getUrl(), tm.getFileName(), resultHandler,tm.getLocalPath());
		ht.start();
		MyApp.fileUploadManager.addHttpTransfer(tm.getId(), ht);
		sendTransferStatusBroadCast(context,tm, "Transmission");
	}
	
	/**    
	 * 文件上传事件的处理中心    
	 *       
	 * @param tm 上传封装对象
	 * @param resultHandler 传输结果处理器
	 */
	public static void transferFile(Context context,TransferModel tm, String sendFileFromID,
			String sendFileToID, String fileOwner, int fileType, Handler resultHandler, int uploadFrom)
	{
		// Like the basic overload, but the sender id, recipient id, owner and file type also go to
		// HttpTransfer, and the upload suffix is set before start().
		HttpTransfer ht = new HttpTransfer(tm.getType(), tm.getUrl(), tm.getFileName(), resultHandler,tm.getLocalPath(),
				sendFileFromID, sendFileToID, fileOwner, fileType);
		ht.setUploadSuffix(tm.getUploadSuffix(),uploadFrom);
		ht.start();
		MyApp.fileUploadManager.addHttpTransfer(tm.getId(), ht);
		sendTransferStatusBroadCast(context,tm, "Transmission");
	}
	
	/**
	 * Does nothing when tm or the registry is null; otherwise it stops the transfer, writes the
	 * model's current state to the database and broadcasts "Cancel", leaving the record in place.
	 */
	public static void cancelTransfer(Context context,TransferModel tm){
		if (tm != null && MyApp.fileUploadManager != null) {
			MyApp.fileUploadManager.removeHttpTransfer(tm.getId());
			DatabaseControler.getInstance().updateTransferRecord(tm);
			sendTransferStatusBroadCast(context, tm, "Cancel");
		}
	}
	
	/**
	 * The two guards are independent: the transfer is stopped and "Cancel" broadcast whenever the
	 * registry exists, but the list entry and database row are removed only while
	 * checkIsElggLogin() returns true.
	 */
	public static void deleteTransferRecord(Context context,TransferModel tm){
		if (tm != null && MyApp.fileUploadManager != null) {
			MyApp.fileUploadManager.removeHttpTransfer(tm.getId());
			sendTransferStatusBroadCast(context, tm, "Cancel");
		}
		if (tm != null && LoginControler.checkIsElggLogin()) {
			FileTransferManager.getInstance().deleteTransferModelFromList(tm.getId());
			DatabaseControler.getInstance().deleteTransferRecordByTid(tm.getId(), MyApp.userInfo.getUid());
			// For type 1 models, whose local path openFile also uses, the file on disk is deleted
			// too.
			if (tm.getType() == 1 && tm.getLocalPath() != null) {
				FileUtils.deleteFile(tm.getLocalPath());
			}
		}
	}
	
	/**
	 * 上传处理结果回调接口
	 */
	public static interface ResultCallback{
		/**
		 * Called after a handler finishes with a transfer; it carries no result data.
		 */
		void onResult();
	}
	
	/**
	 * 上传处理结果回调处理器
	 */
	public static class UploadResultHandler extends Handler{
		private Context context;
		private TransferModel transferModel;
		private ResultCallback callback;
		
		public UploadResultHandler(Context context,TransferModel transferModel, ResultCallback callback){
			this.transferModel = transferModel;
			this.callback = callback;
			this.context = context;
		}
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			Bundle data = msg.getData();
			String url = null;
			if(data != null){
				int progress = data.getInt("progress");
				String checkSum = data.getString("checkSum");
				url = data.getString("fileUrl");
				// Progress and checksum are copied on every message, including 201; a missing key
				// yields 0 or null.
				if (transferModel != null) {
					transferModel.setProgress(progress);
					transferModel.setCheckSum(checkSum);
				}
			}
			// 200 completes, 201 is ignored so the transfer stays registered, 20702 and 20703 show
			// a toast and fail, and any other code fails.
			switch (code) {
			case 200:
				onUploadSuccess(url,transferModel);
				break;
				
			case 201:
				break;
				
			case 20702:
				Toast.makeText(context, "此文件类型被禁止发送", Toast.LENGTH_SHORT).show();
				onUploadFailed(transferModel);
				break;
				
			case 20703:
				Toast.makeText(context, "文件后缀名不能为空", Toast.LENGTH_SHORT).show();
				onUploadFailed(transferModel);
				break;

			default:
				onUploadFailed(transferModel);
				break;
			}
		}

		private void onUploadFailed(TransferModel transferModel2) {
			MyApp.fileUploadManager.removeHttpTransfer(transferModel.getId());
			if(callback != null)
				callback.onResult();
			sendTransferStatusBroadCast(context,transferModel2, "Failure");
		}
		
		private void onUploadSuccess(String url,TransferModel transferModel2){
			if(transferModel != null)
				transferModel.setProgress((int)transferModel.getContentSize());
			MyApp.fileUploadManager.removeHttpTransfer(transferModel.getId());
			if(callback != null)
				callback.onResult();
			sendTransferStatusBroadCast(context,transferModel2,"Success",url);
		}
	}
	
	/**
	 * 下载处理结果回调处理器
	 */
	public static class DownloadResultHandler extends Handler{
		private TransferModel transferModel;
		
		private ResultCallback callback;
		
		public DownloadResultHandler(TransferModel transferModel, ResultCallback callback){
			this.transferModel = transferModel;
			this.callback = callback;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int code = msg.what;
			int progress = 0;
			if(data != null){
				progress = data.getInt("progress");
			}
			// 200 and 206 finish the download: the progress and file path are stored and saved,
			// the transfer is unregistered and the callback runs. Unlike uploads, no broadcast is
			// sent.
			switch (code) {
			case 200:
			case 206:
				String filePath = data.getString("filePath");
				if (transferModel != null) {
					transferModel.setProgress(progress);
					transferModel.setLocalPath(filePath);
					DatabaseControler.getInstance().updateTransferRecord(transferModel);
				}
				MyApp.fileUploadManager.removeHttpTransfer(transferModel.getId());
				callback.onResult();
				break;
				
			// Code 1 is an intermediate update: it is saved, and the transfer stays registered.
			case 1:
				if (transferModel != null) {
					transferModel.setProgress(progress);
					String localPath = data.getString("filePath");
					transferModel.setLocalPath(localPath);
					DatabaseControler.getInstance().updateTransferRecord(transferModel);
				}
				break;

			default:
				DatabaseControler.getInstance().updateTransferRecord(transferModel);
				MyApp.fileUploadManager.removeHttpTransfer(transferModel.getId());
				callback.onResult();
				break;
			}
		}
	}
	
	/**
	 * Type 1 opens the local path, and any other type treats the URL as a file path; a null path
	 * opens nothing.
	 */
	public static void openFile(Context context,TransferModel transferModel){
		if(transferModel == null)
			return;
		String filePath = "";
		if (transferModel.getType() == 1) {
			filePath = transferModel.getLocalPath();
		}else{
			filePath = transferModel.getUrl();
		}
		if (filePath != null) {
			File file = new File(filePath);
			FileUtils.openFile2(file, context);
		}
	}
	
	/**
	 * Sends the broadcast with a null "url" extra.
	 */
	public static void sendTransferStatusBroadCast(Context context,TransferModel tm,String text){
		sendTransferStatusBroadCast(context, tm, text, null);
	}
	
	public static void sendTransferStatusBroadCast(Context context,TransferModel tm,String text,String url){
		Intent intent= new Intent(MyApp.ACTION_TRANSFER_RESULT_STATUS);
		intent.putExtra("transferModel", tm);
		intent.putExtra("status", text);
		intent.putExtra("url", url);
		context.sendBroadcast(intent);
	}
	
}
