/*
 * Broadcasts a contacts update whose isUpdateOrg extra tells receivers whether to refresh
 * organization data too; nothing is sent without a context.
 */
package com.gartevo.dj.core;

import android.content.Intent;

/**
 * 发送广播工具类
 */
public class BroadcastSender {
	
	/**
	 * 发送联系人更新通知，刷新通信录及联系人列表数据
	 * @param isUpdateOrg 是否更新组织
	 */
	public static void sendActionContactsUpdate(boolean isUpdateOrg){
		if (MyApp.getContext() != null) {
			Intent intent = new Intent(MyApp.ACTION_UPDATE_CONTACTS);//发送刷新联系人板块广播
			intent.putExtra("isUpdateOrg", isUpdateOrg);
			MyApp.getContext().sendBroadcast(intent);
		}
	}
	
}
