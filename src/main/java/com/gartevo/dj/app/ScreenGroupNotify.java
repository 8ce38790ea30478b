/*
 * Lists the logged-in user's group notifications, queried from DatabaseControler on a background
 * executor and shown in a list, or as a "none" text when the result is empty. A receiver
 * registered in onCreate and unregistered in onDestroy reloads the list whenever
 * MyApp.ACTION_NEW_GROUP_NOTIFY arrives. On opening, the notifications are also marked read, and
 * on success the system notification is cancelled and ACTION_UPDATE_IM_TAG is broadcast so other
 * screens refresh their unread badge.
 */
package com.gartevo.dj.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.GroupNotifyAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.GlobalNotificationControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.model.GroupNotify;

import java.util.ArrayList;
import java.util.List;

public class ScreenGroupNotify extends BaseActivity
{
	private String TAG = ScreenGroupNotify.class.getCanonicalName();
	private ListView groupNotifyList;
	//当通知为空的时候显示该无通知文本框
	private TextView noneText;
	//返回上一级菜单
	private ImageButton back;
	//点击屏幕上方返回上一级菜单
	private TextView blank1;
	//点击屏幕下方返回上一级菜单
	private TextView blank2;
	/**
	 * Starts empty so the adapter has a list before the first query returns; each query result
	 * replaces it.
	 */
	private List<GroupNotify> notifyArr = new ArrayList<GroupNotify>();
	private BroadcastReceiver broadcastReceiver;
	private GroupNotifyAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		//隐藏项目名称
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_group_notify);
		init();
		onRegist();
		initListener();
		
	}
	/**
	 * 注册接收新群通知的广播
	 */
	private void onRegist()
	{	
		broadcastReceiver = new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				final String action = intent.getAction();
				Log.d(TAG, "onReceive()");
				if (MyApp.ACTION_NEW_GROUP_NOTIFY.equals(action))
				{
					handleBroadCast(intent);		
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_NEW_GROUP_NOTIFY);
		// The receiver stays registered until onDestroy, so notifications that arrive while the
		// screen is in the background still trigger a reload.
		registerReceiver(broadcastReceiver, filter);
	}

	private void init()
	{
		groupNotifyList = (ListView) findViewById(R.id.group_notify_list);
		noneText = (TextView) findViewById(R.id.none_text);
		back = (ImageButton) findViewById(R.id.back);
		blank1 = (TextView) findViewById(R.id.blank1);
		blank2 = (TextView) findViewById(R.id.blank2);
		adapter = new GroupNotifyAdapter(this, this);
		adapter.setListData(notifyArr);
		groupNotifyList.setAdapter(adapter);
		getGroupNotifyData();
		// -1 means the caller gave no count.
		int unreadCount =getIntent().getIntExtra("unreadCount", -1);
		updateUnreadTag(unreadCount);
	}
	
	private void initListener()
	{
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
		
			}
		});
		blank1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
		
			}
		});
		blank2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onBackPressed();
		
			}
		});
		
		groupNotifyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				
			}
		});
	}
	
	/***
	 * 更新未读标记
	 */
	private  void updateUnreadTag(int num)
	{	
		// A count of 0 skips the update, while any positive count or -1 runs it; for example 3 or
		// a missing extra marks notifications read, 0 does not.
		if((num>0 || num==-1) && LoginControler.checkIsElggLogin())
		{
			new AsyncTask<Object, Object, Boolean>(){
				@Override
				protected Boolean doInBackground(Object... params)
				{
					return DatabaseControler.getInstance().updateSumGroupNotify(MyApp.userInfo.getUid());
				}
				@Override
				protected void onPostExecute(Boolean res){
					if(res){
						// Cleanup happens only when the database update reports success.
						GlobalNotificationControler.getInstance().cancelGroupNotification();
						sendBroadcast(new Intent(MyApp.ACTION_UPDATE_IM_TAG));
					}
				}
				
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);			
		}
	}

	private void handleBroadCast(Intent intent)
	{
		//获取数据库更新数据
		getGroupNotifyData();
	}
	public void getGroupNotifyData()
	{
		if(LoginControler.checkIsElggLogin())
		{
			// The UID is read on the calling thread before the task starts.
			final String loginUid = MyApp.userInfo.getUid();
			new AsyncTask<Object, Object, List<GroupNotify> >(){

				@Override
				protected List<GroupNotify> doInBackground(Object... params)
				{
					return DatabaseControler.getInstance().getGroupNotifyArr(loginUid);
				}
				
				@Override
				protected void onPostExecute(List<GroupNotify> data)
				{
					// The result replaces the list reference rather than being copied into it.
					notifyArr = data;
					updateList();		
				}
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}
	}
	
	private void updateList()
	{
		// The adapter is null after onDestroy, so a query that finishes late does not touch the
		// released adapter.
		if (adapter != null)
		{
			adapter.setListData(notifyArr);
			adapter.notifyDataSetChanged();
		}
		changeShowListOrNone();
	}
	/**
	 * 根据通知数量切换显示列表或无通知提示
	 */
	private void changeShowListOrNone()
	{
		// A null result falls to the else branch and leaves the list visible; only an empty result
		// shows the "none" text.
		if(notifyArr != null && notifyArr.size()==0 )
		{
			groupNotifyList.setVisibility(View.GONE);
			noneText.setVisibility(View.VISIBLE);
		}else{
			groupNotifyList.setVisibility(View.VISIBLE);
			noneText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy(){
		// The adapter is released and cleared before the receiver is unregistered and the base
		// class is torn down.
		if(adapter !=null){
			adapter.release();
			adapter=null;
		}
		if(broadcastReceiver !=null){
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
}
