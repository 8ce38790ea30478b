/*
 * Shows the public accounts the logged-in user follows, loading them first from the local database
 * and falling back to the server when the database returns null. Server replies are posted to a
 * GetPAHandler whose isRefresh flag tells whether the request came from a pull-to-refresh; both
 * kinds end in updateUIAndDataBase, which sets dataList, refreshes the adapter and saves
 * successful results to the database. The isRefreshing flag blocks a second pull while one is in
 * flight, and isNeedLoad, set on every onStart, decides whether the first load shows and later
 * dismisses the refresh indicator. A broadcast with the update action reruns the database-first
 * load, and the search button opens ScreenPASearch.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.PublicAccountAdapter;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注的公众号列表
 *
 */
@SuppressWarnings("unused")
public class ScreenPublicAccount extends BaseActivity {
	private final static String TAG = ScreenGroupCreate.class.getCanonicalName();

	/***private***/
	private PullToRefreshListView publicAccountList;
	/**
	 * Null until the first load finishes; each load or refresh replaces the whole list rather than
	 * changing it in place.
	 */
	private List<PublicAccount> dataList;

	// 顶部标题，包括返回（back）和搜索（search_button）
	private ImageButton back;
	private ImageButton searchButton;
	//广播接收器
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Set when a pull starts and cleared only on the refresh paths of updateUIAndDataBase, after
	 * success or after failure.
	 */
	private boolean isRefreshing = false;
	/**
	 * True after onStart; the first updateList call dismisses the indicator and clears it, so
	 * later list updates leave the indicator alone.
	 */
	private boolean isNeedLoad = true;
	// 其他按钮
	private TextView blank1;
	private TextView blank2;

	private PublicAccountAdapter adapter;
	private GetPAHandler handler = new GetPAHandler(false);

	/*** Constructor ***/
	public ScreenPublicAccount() {
		super();
	}

	/*** activity ***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.screen_public_account); // 指定Activity使用的布局文件
		// 初始化控件
		this.init();
		// 监听绑定
		this.initListener();
	}

	/*** function ***/
	private void initData() {
	}

	// 初始化
	private void init() {
		// 注册广播
		this.onRegist();
		// 初始化数据
		this.initData();
		// 初始化控件
		back = (ImageButton) findViewById(R.id.back);
		blank1 = (TextView) findViewById(R.id.blank1);
		blank2 = (TextView) findViewById(R.id.blank2);
		searchButton = (ImageButton)findViewById(R.id.search_button);
		publicAccountList = (PullToRefreshListView) findViewById(R.id.public_account_list);
		/**初始化列表**/
		adapter = new PublicAccountAdapter(ScreenPublicAccount.this);
		// dataList is still null at this point; the list fills in once getPublicAccountList
		// completes.
		adapter.setListData(dataList);
		publicAccountList.setAdapter(adapter);
		// setOverScrollMode exists from API level 9, and Build.VERSION.SDK holds the API level as
		// a string.
		if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
			publicAccountList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}
		//更新数据
		getPublicAccountList();
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		blank1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		blank2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//查询
				Intent intent = new Intent(ScreenPublicAccount.this, ScreenPASearch.class);
				startActivity(intent);
			}
		});

		/** 监听 **/
		publicAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.w("setOnItemClickListener", position+"|||");
				if(dataList!=null&&dataList.size()>=position){

					//打开公众号会话
					Intent intent = new Intent(ScreenPublicAccount.this, ScreenIMChat.class);
					intent.putExtra("imType", 2);
					intent.putExtra("publicAccount", (Parcelable) dataList.get(position-1));
					startActivity(intent);
				}
			}
		});
		/**** 设置刷新列表 ****/
		publicAccountList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignores pulls while a refresh is already running, so at most one refresh request
				// is in flight from this listener.
				if(!isRefreshing){
					isRefreshing = true;
					String authToken = MyApp.userInfo.getAuthToken();
					// A pull skips the database and asks the server directly; GetPAHandler(true)
					// makes the reply be saved in the background and shown with a completion
					// notice.
					getPAListFromService(authToken, new GetPAHandler(true));
				}
			}
		});

	}

	public void onRegist() {
		// ①创建广播
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "onReceive()");
				// Only the update action reloads, and the reload reads the database first, so the
				// list shows what was saved before the broadcast.
				if (MyApp.ACTION_UPDATE_PUBLIC_ACCOUNT.equals(action)) {
					getPublicAccountList();
				}
			}
		};
		// ②动态注册
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_PUBLIC_ACCOUNT);
		registerReceiver(broadcastReceiver, filter);
	}

	private void getPublicAccountList(){
		if(LoginControler.checkIsElggLogin()){
			final String loginUid = MyApp.userInfo.getUid();
			String authToken = MyApp.userInfo.getAuthToken();
			//从本地数据库查找
			new AsyncTask<Object, Object, List<PublicAccount>>(){
				@Override
				protected List<PublicAccount> doInBackground(Object... arg0) {
					return DatabaseControler.getInstance().getPublicAccountArr(loginUid);
				}
				
				@Override
				protected void onPostExecute(List<PublicAccount> arr){
					//更新UI
					if(arr!=null){
						dataList = arr;
						updateList();
					}else{
						// Shows the refresh indicator only for a load started after onStart;
						// updateList dismisses it once data arrives.
						if(isNeedLoad)publicAccountList.onRefreshing(true);
						//如果本地数据为空，从服务器查询
						getPAListFromService(authToken, new GetPAHandler(false));
					}
				}
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}

	}
	/**
	 * 从服务器获取关注的公众号列表，结果交给handler处理
	 * @param authToken
	 * @param handler
	 */
	private void getPAListFromService(String authToken, final GetPAHandler handler){
		Log.w(TAG, "getPublicAccountFromService");
		// As in getPublicAccountList, a logged-out user gets no request and the handler receives
		// -1000, which it handles as a failure.
		if(LoginControler.checkIsElggLogin()){
			final String loginUid = MyApp.userInfo.getUid();
			MyApp.getIelggControler().asyncGetPublicAccount(authToken, new RequestListener(){
				@Override
				public void onError(BaseException arg0) {
					arg0.printStackTrace();
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onComplete(String result) {
					try {
						List<PublicAccount> arr = (ArrayList<PublicAccount>) MyApp.getIelggResultHandle().analysisGetPAList(result);
						Message message = new Message();
						Bundle bundle = new Bundle();
						// The cast needs analysisGetPAList to return an ArrayList; a successful
						// parse is posted with what 1.
						bundle.putParcelableArrayList("publicAccountArr", (ArrayList<? extends Parcelable>) arr);
						bundle.putString("loginUid", loginUid);
						message.setData(bundle);
						message.what = 1;
						handler.sendMessage(message);
					} catch (BaseException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(e.getStatusCode());
					}
				}
			});
		}else{
			handler.sendEmptyMessage(-1000);
		}
	}
	@SuppressLint("HandlerLeak")
	private class GetPAHandler extends Handler{
		private boolean isRefresh = false;

		public GetPAHandler(boolean isRefresh){
			super();
			this.isRefresh = isRefresh;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 is success; 0 from a network error, -1000 from being logged out and any parse
			// status code all re-render the current dataList and take the failure path.
			switch(msg.what){
			case 1:
				//更新ui
				List<PublicAccount> arr = msg.getData().getParcelableArrayList("publicAccountArr");
				updateUIAndDataBase(arr,isRefresh,true);
				break;
			default:
				updateUIAndDataBase(dataList,isRefresh,false);
				break;
			}
		}
	}
	//跟新UI，并将数据写入到数据库中
	private void updateUIAndDataBase(List<PublicAccount> arr,boolean isRefresh,boolean isSuccess){
		// On failure, arr is dataList itself, so the list is redrawn unchanged. On success from a
		// pull, the save runs in the background, then the success notice shows, the indicator
		// closes after a one-second delay and isRefreshing is cleared; on success from a normal
		// load, the save runs directly on the main thread.
		final String loginUid = MyApp.userInfo.getUid();
		dataList = arr;
		updateList();
		if(isSuccess){
			if(isRefresh){
				new AsyncTask<Object,Object, Object>(){
					@Override
					protected Object doInBackground(Object... arg0) {
						// Saves dataList, which holds the list assigned just above.
						DatabaseControler.getInstance().savePublicAccounts(dataList, MyApp.userInfo.getUid());
						return null;
					}
					@Override
					protected void onPostExecute(Object obj){
						publicAccountList.setRefreshCompleteNofity(getResources().getString(R.string.reset_icon_success));
						haveASleepBeforeComplete();
						// Cleared right after the delayed completion is scheduled, so a new pull
						// can start while the one-second delay is still running.
						isRefreshing = false;
					}
				}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
			}else{
				DatabaseControler.getInstance().savePublicAccounts(arr, loginUid);
			}
		}else{
			//如果失败且是下拉刷新的话
			if(isRefresh){
				publicAccountList.setRefreshCompleteNofity(getResources().getString(R.string.reset_icon_failed));
				haveASleepBeforeComplete();
				isRefreshing = false;
			}
		}
	}
	//延迟1秒，设置动画消失
	private void haveASleepBeforeComplete(){
		// The sleep runs on the executor thread so the main thread stays free; onRefreshComplete
		// runs afterwards in onPostExecute on the main thread.
		new AsyncTask<Object,Object,Object>(){
			@Override
			protected Object doInBackground(Object... arg0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Object result){
				super.onPostExecute(result);

				publicAccountList.onRefreshComplete();
			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

	private void updateList() {
		if (adapter != null) {
			adapter.setListData(dataList);
			adapter.notifyDataSetChanged();
		}
		//让上拉刷新隐藏，不然会一直处于上拉刷新中
		if(isNeedLoad){
			publicAccountList.onRefreshComplete();
			isNeedLoad = false;
		}
	}

	/*** destroy中的操作 ***/
	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		//取消订阅
		if(broadcastReceiver != null){
			// Pairs with the registration in onRegist.
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every start, so coming back to the screen lets the next load with an empty
		// database show the indicator again.
		isNeedLoad = true;
		// nowRefreshLocation is a static field of LoadingLayout, so its value is shared by every
		// screen using that class and is set again each time this screen starts.
		LoadingLayout.nowRefreshLocation = 3;
	}

}
