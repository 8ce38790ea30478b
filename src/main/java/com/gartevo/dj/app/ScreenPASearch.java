/*
 * Searches public accounts by name and lists the results, opening a detail screen for a tapped
 * entry. Typing in the search box only clears the current results and switches between the search,
 * cancel and clear buttons; a query goes to the server only when the search button is pressed. The
 * asynchronous reply is turned into a Message and posted to SearchPAHandler, which stores the list
 * in accounts and refreshes the adapter. The progress layout is shown when a search starts, and
 * the handler hides it again for every reply, whether success or failure.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.PublicAccountAdapter;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.PullToRefreshView;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.List;

public class ScreenPASearch  extends Activity {
	/***private***/
	//搜索栏控件
	private EditText searchEdit;
	private ImageButton searchButton;
	private ImageButton cancelButton;
	private ImageView clearImage;
	private PullToRefreshView list;
	//返回按钮
	private ImageButton back;
	//其他按钮
	private TextView blank1;
	private TextView blank2;
	//广播接收器
	private MyBroadCastReceiver myBroadCastReceiver;
	private PublicAccountAdapter adapter;
	//跟新控制器
	private SearchPAHandler handler;
	//loading的bar
	private LinearLayout barLayout;
	private ProgressBar bar;
	private TextView percent;
	private LinearLayout searchProgressLayout;
	private ProgressBar moreBar;
	//无关注layout
	private LinearLayout noneAttention;
	private TextView noneText;
	//listview
	private ListView accountList;
	//关注foot
	private View footerView;

	/**data**/
	private String searchText = "";
	/**
	 * Last search results: null means no results, set to null on every text change and replaced
	 * only by a successful reply; both the adapter and the item click listener read it.
	 */
	private List<PublicAccount> accounts;
	
	/***Constructor***/
	public ScreenPASearch(){
		super();
		// Handler() binds to the Looper of the thread that constructs the activity, so the network
		// callbacks in searchPA can post their results back to that thread.
		handler = new SearchPAHandler();
	}
	
	/***activity**/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.screen_p_a_search_main);  //指定Activity使用的布局文件
		//初始化控件
		this.init();
		//监听绑定
		this.initListener(); 
	}
	/***function***/
	//注册广播
	private void onRegist(){
		//①创建广播
        this.myBroadCastReceiver = new MyBroadCastReceiver();
        //②动态注册
        IntentFilter filter = new IntentFilter();
        // Registration here is paired with unregisterReceiver in onDestroy, and the two must stay
        // balanced, since unregistering a receiver that was never registered throws.
        registerReceiver(myBroadCastReceiver, filter);
	}

	//初始化
	public void init(){
		//注册广播
		this.onRegist();
		//初始化控件
		list = (PullToRefreshView)findViewById(R.id.all_content);
		back = (ImageButton)findViewById(R.id.back);
		blank1 = (TextView)findViewById(R.id.blank1);
		blank2 = (TextView)findViewById(R.id.blank2);
		accountList = (ListView)findViewById(R.id.list);
		noneAttention = (LinearLayout)findViewById(R.id.none_attention);
		searchProgressLayout = (LinearLayout)findViewById(R.id.search_progress_layout);
		noneText = (TextView)findViewById(R.id.none_text);
		searchEdit = (EditText)findViewById(R.id.search_edit);
		searchButton = (ImageButton)findViewById(R.id.search_button);
		cancelButton = (ImageButton)findViewById(R.id.cancel_button);
		clearImage = (ImageView)findViewById(R.id.clear_all);
		searchEdit.setBackgroundDrawable(null);
		
		//进度条
		bar = (ProgressBar)findViewById(R.id.bar);
		bar.setVisibility(View.GONE);
		percent = (TextView)findViewById(R.id.percent);
		percent.setVisibility(View.GONE);
		//初始化listview
		adapter = new PublicAccountAdapter(this);
		// The adapter starts with no list data; updateList later hands it accounts, which may be
		// null.
		accountList.setAdapter(adapter);
	}
	private void initListener(){
		//监听
		this.back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				onBackPressed();
			}});
		
		//注册监听
		blank1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				onBackPressed();
			}});
		blank2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				onBackPressed();
			}});
		this.list.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
			}
		});
		//列表搜索监听
		searchEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Every edit, including clearing the box, drops the previous results, so the list
				 // only shows results while the text is unchanged since the last search.
				 searchText = s.toString();
				 updateListBySearchChange(searchText);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable e) {
				// Empty text shows cancel, which closes the screen, and hides search and clear;
				// any text shows search and clear instead. For example, deleting the last
				// character switches back to the cancel button.
				if(e.toString().equals("")||e.toString()==null){
					searchButton.setVisibility(View.GONE);
					cancelButton.setVisibility(View.VISIBLE);
					clearImage.setVisibility(View.GONE);
				}else{
					searchButton.setVisibility(View.VISIBLE);
					cancelButton.setVisibility(View.GONE);
					clearImage.setVisibility(View.VISIBLE);
				}
			}
			});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// searchText is kept current by onTextChanged, so this sends exactly what is in
				// the box; the spinner shown next is hidden by SearchPAHandler when the reply
				// arrives.
				updateListBySearchResult(searchText);
				showOrHideProgressBar(true);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		clearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the text only when it is non-empty; setText("") fires the TextWatcher,
				// which clears the results and brings back the cancel button.
				if(!"".equals(searchEdit.getText().toString())&&searchEdit.getText().toString()!=null){
					searchEdit.setText("");
				}
			}
		});
		/**监听**/
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// accounts can be null after a text change or a failed search, and the size check
				// guards against a position from a list the adapter no longer matches.
				if(accounts!=null&&accounts.size()>position){
					Intent intent = new Intent(ScreenPASearch.this, ScreenPADetail.class);
					intent.putExtra("publicAccount", (Parcelable) accounts.get(position));
					startActivity(intent);
				}
				
			}
		});

	}
	private void showOrHideProgressBar(boolean isShow){
		if(isShow){
			searchProgressLayout.setVisibility(View.VISIBLE);
		}else{
			searchProgressLayout.setVisibility(View.GONE);
		}
	}
	private void updateListBySearchResult(String text){
		searchPA(text);
	}
	private void updateListBySearchChange(String text){
		//搜索内容变化时清空结果列表
		accounts = null;
		noneAttention.setVisibility(View.GONE);
		updateList();
	}
	private void searchPA(String name){
		// When not logged in, no request is made and the -1000 message goes straight to the
		// handler, which treats it like any failure and only hides the spinner.
		if(LoginControler.checkIsElggLogin()){
			String authToken = MyApp.userInfo.getAuthToken();
			MyApp.getIelggControler().asyncSearchPublicAccount(name,authToken, new RequestListener(){
				@Override
				public void onError(BaseException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onComplete(String response) {
					try {
						// Network errors post what 0 and parse failures post the exception's
						// status code; only a parsed list is sent with what 1 and the data bundle.
						ArrayList<PublicAccount> publicAccountArr = (ArrayList<PublicAccount>) MyApp.getIelggResultHandle().analysisSearchPAList(response);
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("publicAccountArr", publicAccountArr);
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

	//更新列表
	private void updateList(){
		// adapter is null only before init has run; accounts may be null here after a text change.
		if(adapter!=null){
			adapter.setListData(accounts);
			adapter.notifyDataSetChanged();
		}
	}
	/**broadcast**/
	private class MyBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
	/***destroy中的操作***/
	@Override
	public void onDestroy() {
		//取消订阅
        if(this.myBroadCastReceiver!=null){
        	unregisterReceiver(this.myBroadCastReceiver);
        }

		Log.w("FriendMain", "destroy");
		super.onDestroy();
	}
	 @SuppressLint("HandlerLeak")
	private class SearchPAHandler extends Handler{
		
		public SearchPAHandler(){
			super();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 1 carries data; every other code leaves accounts as it is.
			switch(msg.what){
			//搜索成功
			case 1:
				List<PublicAccount> arr = msg.getData().getParcelableArrayList("publicAccountArr");
				accounts = arr;
				updateList();
				break;
			//搜索失败
			default:
				break;
			}
			// Runs after every message so the spinner never stays visible once a reply, success or
			// failure, has come back.
			showOrHideProgressBar(false);
		}
	}
	
}
