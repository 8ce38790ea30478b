package com.gartevo.dj.core;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import com.gartevo.dj.utils.GetLocalContacts;

/**
 * 本地（手机）联系人更新服务：启动时和手机通讯录变化时，通过GetLocalContacts重新读取联系人到
 * MyApp.contactBeans，读完后发送ACTION_UPDATE_LOCALCONTACT广播
 */
public class LocationContactUndateService extends Service {

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// GetLocalContacts读取完成后发送消息0
			if (msg.what == 0) {
				sendBroadcast(new Intent(MyApp.ACTION_UPDATE_LOCALCONTACT));
			}
		}
	};

	private ContentObserver contactsObserver = new ContentObserver(handler) {
		@Override
		public void onChange(boolean selfChange) {
			loadContacts();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		loadContacts();
		return START_STICKY;
	}

	private void loadContacts() {
		// 其他界面可能换过GetLocalContacts的handler，每次读取前重新设置
		GetLocalContacts.setHandler(handler);
		GetLocalContacts.getInstance(getApplicationContext());
		GetLocalContacts.getContacts();
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(contactsObserver);
		GetLocalContacts.resetHandler();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
