/*
 * Process-wide registry of running HttpTransfer objects keyed by transfer id, together with the
 * TransferModel list used by file management and one upload model. getInstance creates the single
 * instance on first use. Removal stops a transfer before dropping its key, so a removed transfer
 * does not keep running.
 */
package com.gartevo.dj.app.webbrowser;

import com.galrazo.library.model.TransferModel;
import com.galrazo.library.utils.net.HttpTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileTransferManager {
	private HashMap<String, HttpTransfer> data = new HashMap<String, HttpTransfer>();
	private static FileTransferManager transferManager;
	
	private ArrayList<TransferModel> transferList = null;
	
	public static FileTransferManager getInstance(){
		if(transferManager == null){
			transferManager = new FileTransferManager();
		}
		return transferManager;
	}
	
	/**
	 * The first registration wins, so a second add with the same id is ignored.
	 */
	public void addHttpTransfer(String number,HttpTransfer ht){
		if(!data.containsKey(number))
			data.put(number, ht);
	}
	
	public HttpTransfer getHttpTransfer(String number){
		HttpTransfer result = null;
		if(data.containsKey(number)){
			result = data.get(number);
		}
		return result;
	}
	
	/**
	 * An unknown id is a no-op; a known one is stopped, then forgotten.
	 */
	public void removeHttpTransfer(String number){
		HttpTransfer ht = getHttpTransfer(number);
		if(ht != null){
			ht.stop();
		}
		if(data.containsKey(number)){
			data.remove(number);
		}
	}
	
	public ArrayList<TransferModel> getTransferList() {
		return transferList;
	}

	public void setTransferList(ArrayList<TransferModel> transferList) {
		this.transferList = transferList;
	}
	
	/**
	 * Linear scan that returns the first model whose id equals tid, skipping null entries. It
	 * returns null for a null list, a null tid or no match.
	 */
	public static TransferModel selectTransferModel(List<TransferModel> list, String tid){
		TransferModel model = null;
		if(list == null || tid == null)
			return model;
		Iterator<TransferModel> it = list.iterator();
		while (it.hasNext()) {
			TransferModel tm = it.next();
			if(tm != null && tid.equals(tm.getId())){
				model = tm;
				break;
			}
		}
		return model;
	}
	
	/**
	 * 从文件管理中的文件列表中删除单个文件信息
	 */
	public void deleteTransferModelFromList(String tid){
		// With a null list, selectTransferModel returns null, so nothing is removed.
		TransferModel model = selectTransferModel(transferList, tid);
		if(model != null)
			transferList.remove(model);
	}

	private TransferModel uploadTransfer;

	public TransferModel getUploadTransfer() {
		return uploadTransfer;
	}

	public void setUploadTransfer(TransferModel uploadTransfer) {
		this.uploadTransfer = uploadTransfer;
	}
}
