/*
 * Shows the user's organization contact tree, taking it from MyApp.root_org, else from the local
 * database on a background AsyncTask, else from the network through RootOrgControler with
 * LdapSearchHandler as the callback. The screen switches between two states: the contact list
 * (showContactsView) and the pull-to-refresh panel with a reload button (showRefreshView). A
 * receiver registered in onCreate and unregistered in onDestroy updates the list on contact,
 * presence and sign broadcasts. It also handles ACTION_FINISH_LOADING_CONTACTS, which
 * LdapSearchHandler sends itself, so each network result reaches both the handler and the
 * receiver. The refreshing flag stops pull-to-refresh from starting a second load while a network
 * fetch begun by getOrganization is pending.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.ContactsAdapter;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.RootOrgControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.MessageManager;
import com.gartevo.dj.utils.view.ContactGroupListView;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.DisplayUtils;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;

public class ScreenOrganizationMain extends BaseActivity {
	/** Debug信息标签 */
	private final static String TAG = ScreenOrganizationMain.class.getCanonicalName();
	
	//组织机构默认名称
	public static final String DEFALUT_ORG_NAME = MyApp.getStringResources(R.string.other); 
	
	//刷新按钮
	private ImageButton reload;
	//返回按钮
	private ImageButton back;
	//搜索按钮
	private ImageButton search;
	//List视图
	private ContactGroupListView contactGroupListView;
	//List的Adapter
	private ContactsAdapter adapter;
	//拉伸ScrollView
	private PullToRefreshScrollView pullRefreshScrollView;
	
	//旋转动画
	private RotateAnimation animation;
	
	//信息提示
	private LinearLayout notifyMessage;
	
	//进度框
	private ProgressDialog progressDialog;
	
	/** 接收器 */
	private BroadcastReceiver broadcastReceiver;
	
	/** 是否正在刷新标示 */
	private boolean refreshing = false;
	
	/** 获取通讯录失败标示 */
	private boolean getContactsFailedTag = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: requestWindowFeature must come before setContentView, init looks up
        // views that only exist after setContentView, and initListener attaches to the views that
        // init stored.
        super.onCreate(savedInstanceState);
        //隐藏标题 
 		requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.screen_organization_main);
        init();
        initListener();
        onRegist();
    }
	
	
	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		//注销接收器
		if (broadcastReceiver != null) {
			// The receiver is only non-null once onRegist has run, so the null check covers a
			// destroy that happens before registration.
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		search = (ImageButton) findViewById(R.id.search);
		reload = (ImageButton) findViewById(R.id.refresh_list_button);
		contactGroupListView = (ContactGroupListView) findViewById(R.id.contact_grouplist);
		pullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scroll_view);
		notifyMessage = (LinearLayout) findViewById(R.id.null_linearlayout);
		
		adapter = new ContactsAdapter(this,contactGroupListView);
		contactGroupListView.setAdapter(adapter);
		
		//设置下拉刷新View高度,单位为dp
		// Rewrites the library's shared static refresh height from dp to pixels. It starts from
		// 62 dp, the value ScreenMain.onDestroy restores, so every opening gives the same height.
		int height = 62;
		PullToRefreshBase.defaultRefreshHeight = DisplayUtils.dip2px(this, height);
		
		animation = CommonUtils.createRotateAnimation();
		
		// Set by the opener when a previous contact load failed; when true, the reload button
		// stays visible so the user can retry.
		getContactsFailedTag = getIntent().getBooleanExtra("getContactsFailedTag", false);
		
		// getOrganization may already have set the reload button's visibility synchronously; the
		// branch below runs after it and overrides that choice, while the database branch's
		// onPostExecute runs later and can show the button again.
		getOrganization();
		if (getContactsFailedTag) {
			reload.setVisibility(View.VISIBLE);
			getContactsFailedTag = false;
		} else {
			reload.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示通讯录列表
	 */
	private void showContactsView() {
		// Switches to the list state using MyApp.root_org as the current tree; it also finishes
		// any pending pull-refresh so the spinner does not keep running behind the hidden panel.
		stopRefreshAnim();
		reload.setVisibility(View.GONE);
		contactGroupListView.setVisibility(View.VISIBLE);
		contactGroupListView.clearSelectedLayout();
		contactGroupListView.setTempRootOrg(MyApp.root_org);
		contactGroupListView.updateDataAndUI(MyApp.root_org);
		pullRefreshScrollView.onRefreshComplete();
		pullRefreshScrollView.setVisibility(View.GONE);
	}
	
	/**
	 * 显示刷新界面
	 */
	private void showRefreshView() {
		// Failure state: the reload button and the "nothing loaded" message become visible, and
		// pull-to-refresh stays available so the user can try again.
		reload.setVisibility(View.VISIBLE);
		stopRefreshAnim();
		contactGroupListView.setVisibility(View.GONE);
		pullRefreshScrollView.onRefreshComplete();
		pullRefreshScrollView.setVisibility(View.VISIBLE);
		notifyMessage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取组织
	 */
	private void getOrganization() {
		// Does nothing when the user is not logged in, so the screen keeps whatever state it
		// already had.
		if (LoginControler.checkIsElggLogin()) {
			if (MyApp.root_org != null) {
				showContactsView();
			} else {
				// A load is already running elsewhere, so only a spinner is shown; when a success
				// broadcast arrives, the receiver calls this method again and the filled root_org
				// then takes the first branch.
				if (RootOrgControler.getInstance().isLoadingRootOrg()) {
					Log.i(TAG, "loading");
					pullRefreshScrollView.setVisibility(View.VISIBLE);
					notifyMessage.setVisibility(View.INVISIBLE);
					contactGroupListView.setVisibility(View.GONE);
					pullRefreshScrollView.onRefreshing(true);
				} else {
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Organization doInBackground(Object... objects) {
							// The database read runs in doInBackground, off the UI thread, keyed
							// by the logged-in user's uid; onPostExecute then runs on the UI
							// thread.
							Organization org = DatabaseControler.getInstance().getOrganization(MyApp.userInfo.getUid());

							return org;
						}

						protected void onPostExecute(java.lang.Object result) {
							Organization organization = (Organization) result;
							if (organization != null) {
								MyApp.root_org = organization;
								showContactsView();
								contactGroupListView.clearSelectedLayout();
								contactGroupListView.setTempRootOrg(MyApp.root_org);
								contactGroupListView.updateDataAndUI(organization);
							} else {
								reload.setVisibility(View.VISIBLE);
								reload.startAnimation(animation);
								pullRefreshScrollView.setVisibility(View.VISIBLE);
								// This blocks pull-to-refresh until
								// LdapSearchHandler.handleMessage clears the flag. The handler's
								// flags (true, true) make a successful load also log in to MQTT
								// and register SIP.
								refreshing = true;
								pullRefreshScrollView.onRefreshing(false);
								// 本地无组织架构，从网络获取
								RootOrgControler.getInstance().asyncGetOrganizationFromNet(new LdapSearchHandler(true, true), null, true);

							}
						}
					}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
				}
			}
		}
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "refresh");
				// Refetches when there is no call, or when the current call's state is Idle. A
				// call with a null state also falls through to refetch. A call in any other state,
				// such as one in progress, makes the click do nothing.
				if (LinphoneManager.getLc() != null && LinphoneManager.getLc().getCurrentCall() != null
						&& LinphoneManager.getLc().getCurrentCall().getState() != null) {
					LinphoneCall.State state = LinphoneManager.getLc().getCurrentCall().getState();
					if (state == LinphoneCall.State.Idle) {
						regetContacts(true);
					}
				} else {
					regetContacts(true);
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenOrganizationMain.this, SearchActivity.class);
				startActivity(intent);
			}
		});

		pullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				Log.i(TAG, "pull to refresh");
				// A pull made during a network fetch started by getOrganization is ignored, so
				// only one request is in flight from that path.
				if (!refreshing) {
					getOrganization();
				}
			}

		});
	}
	
	
	/**
	 * 注册广播
	 */
	public void onRegist() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "onReceive()");
				if (MyApp.ACTION_UPDATE_CONTACTS.equals(action)) {
					// true means the tree itself changed and is rebuilt from root_org; false only
					// redraws the existing rows and the selected-contacts area.
					boolean isUpdateOrg = intent.getBooleanExtra("isUpdateOrg", false);
					if (isUpdateOrg) {
						if (MyApp.root_org != null && contactGroupListView != null) {
							contactGroupListView.clearSelectedLayout();
							contactGroupListView.updateDataAndUI(MyApp.root_org);
						}
					} else {
						if (adapter != null && contactGroupListView != null) {
							adapter.notifyDataSetChanged();
							contactGroupListView.updateSelectedLayout();
						}
					}
				} else if (MyApp.ACTION_UPDATE_PRESENCE.equals(action)) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if (MyApp.ACTION_UPDATE_SIGN.equals(action)) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if (MyApp.ACTION_FINISH_LOADING_CONTACTS.equals(action)) {
					// A missing "success" extra defaults to 0 and is treated as a failure; only 1
					// reloads the contacts.
					int result = intent.getIntExtra("success", 0);
					if (result == 1) {
						getOrganization();
					} else {
						showRefreshView();
					}
				} else if (MyApp.ACTION_OUTSYN_CONTACTS.equals(action)) {
					// The contacts are out of sync, so the reload button is offered without the
					// spinning animation.
					if (reload.getVisibility() != View.VISIBLE) {
						reload.setVisibility(View.VISIBLE);
						stopRefreshAnim();
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_PRESENCE);
		filter.addAction(MyApp.ACTION_UPDATE_CONTACTS);
		filter.addAction(MyApp.ACTION_UPDATE_SIGN);
		filter.addAction(MyApp.ACTION_FINISH_LOADING_CONTACTS);
		filter.addAction(MyApp.ACTION_OUTSYN_CONTACTS);

		registerReceiver(broadcastReceiver, filter);
	}
	
	//查询组织架构handler
	@SuppressLint("HandlerLeak")
	public class LdapSearchHandler extends Handler {
		
		/**
		 * These two flags decide whether a successful load also logs in to MQTT (and counts
		 * presence) and registers SIP.
		 */
		private boolean isConnectMqtt;
		private boolean isRegSip;
		
		LdapSearchHandler(boolean isConnectMqtt, boolean isRegSip){
			this.isConnectMqtt = isConnectMqtt;
			this.isRegSip = isRegSip;;
		}
		LdapSearchHandler(boolean isConnectMqtt, boolean isRegSip, boolean isBigUpdate){
			this.isConnectMqtt = isConnectMqtt;
			this.isRegSip = isRegSip;;
		}

		/**
		 * 启动异步构造在线人数信息
		 */
		private void asyncCountOrgPresence() {
			// Presence counting runs on its own plain thread for the root organization id taken
			// from the LDAP result handle, so it does not block the UI.
			new Thread(new Runnable() {
				public void run() {
					MessageManager.countOrgPresence(MyApp.presenceManager, MyApp.getIldapResultHandle().getRootPid(),
							true);
				}
			}).start();
		}

		/**
		 * 启动异步检查通讯录版本
		 */
		private void asyncGetNewestVersion() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					long newastVer = MyApp.getIelggControler().getNewestContactsVersion();
					// Only a positive version is stored; 0 or a negative value leaves the saved
					// contact version unchanged.
					if (newastVer > 0) {
						MyApp.setContactVersion(newastVer, true);
					}
				}
			}).start();
		}

		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// The handler is created on the UI thread (in onPostExecute or a click), so this
			// method runs there. The result broadcast is sent before the switch, so the receiver
			// also reacts: with what equal to 1 it calls getOrganization, and with any other value
			// it shows the refresh view.
			refreshing = false;
			Intent intent = new Intent(MyApp.ACTION_FINISH_LOADING_CONTACTS);
			intent.putExtra("success", msg.what);
			sendBroadcast(intent);

			switch (msg.what) {
			// These three codes get the "refresh failed" toast; any code other than 1 falls to
			// default and gets the connection-failure toast. Either way the failure view is shown.
			case -1000:
			case 10103:
			case 10104:
				showRefreshView();
				Toast.makeText(ScreenOrganizationMain.this,getResources().getString(R.string.refresh_contacts_failed),Toast.LENGTH_SHORT).show();
				break;
			case 1: {
				Organization org = (Organization) bundle.getSerializable("org");
				MyApp.reGetContactTag = true;

				// The root tree is rebuilt from the bundle even when "org" is null, but the list
				// is only shown for a non-null org; the user's own record is then looked up by uid
				// in the new root_org.
				GlobalOrganizationManager.constructRootOrg(org);
				asyncGetNewestVersion();
				if (LoginControler.checkIsElggLogin()) {
					MyApp.userInfo.setUser(GlobalOrganizationManager.searchContactsByUid(MyApp.root_org,
							MyApp.userInfo.getUid()));
				}
				if (org != null) {
					showContactsView();
				}
	
				if (isConnectMqtt) {
					LoginControler.getInstance().loginMqtt();
					asyncCountOrgPresence();
				}
				if (isRegSip) {
					LoginControler.getInstance().registSip();
				}
				if (reload.getVisibility() == View.VISIBLE) {
					stopRefreshAnim();
					reload.setVisibility(View.GONE);
				}
			}
				break;
			default:
				showRefreshView();
				Toast.makeText(ScreenOrganizationMain.this,getResources().getString(R.string.refresh_contacts_connect_failed),Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	/**
	 * 重新获取通讯录
	 */
	private void regetContacts(boolean isRefresh){
		// true spins the reload button; false shows a non-cancelable, indeterminate progress
		// dialog, reusing one instance across calls. Both paths start the same network fetch.
		if (isRefresh) {
			reload.startAnimation(animation);
		} else {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(ScreenOrganizationMain.this, "",
						getResources().getString(R.string.updating_contacts), true, false);
			} else {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}
		RootOrgControler.getInstance().asyncGetOrganizationFromNet(new LdapSearchHandler(true,true,true), null, true);
	}
	
	/**
	 * 停止刷新动画
	 */
	private void stopRefreshAnim() {
		// It may be called before init has created the button or the animation, hence the null
		// check.
		if (reload != null && animation != null) {
			reload.clearAnimation();
		}
	}
}
