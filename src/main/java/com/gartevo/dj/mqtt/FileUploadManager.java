/*
 * Keeps one shared registry of HttpTransfer objects keyed by transfer ID, created on the first
 * getInstance() call. Callers register a transfer, look it up by ID, and remove it, which also
 * stops it.
 */
package com.gartevo.dj.mqtt;

import com.galrazo.library.utils.net.HttpTransfer;

import java.util.HashMap;

public class FileUploadManager {
	private static FileUploadManager uploadManager;
	
	private  HashMap<String,HttpTransfer> data=new HashMap<String,HttpTransfer>();

	
	public static FileUploadManager getInstance(){
		if(uploadManager==null){
			uploadManager=new FileUploadManager();
		}
		return uploadManager;
	}
	
	public void addHttpTransfer(String transferId, HttpTransfer httpTransfer) {
		// The first registration for an ID wins; later adds with the same ID are ignored.
		if(!data.containsKey(transferId)){
			data.put(transferId, httpTransfer);
		}
	}

	public HttpTransfer getHttpTransfer(String transferId) {
		// Stays null for an ID that was never added or has been removed.
		HttpTransfer httpTransfer=null;
		if(data.containsKey(transferId)){
			httpTransfer=data.get(transferId);
		}
		return httpTransfer;
	}
	
	public void removeHttpTransfer(String transferId){
		// The transfer is stopped before its entry is dropped; an unknown ID does nothing.
		HttpTransfer httpTransfer=getHttpTransfer(transferId);
		if(httpTransfer!=null){
			httpTransfer.stop();
		}
		if(data.containsKey(transferId)){
			data.remove(transferId);
		}
	}
}
