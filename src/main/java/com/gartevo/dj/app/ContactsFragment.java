/*
 * Drives a contacts tab made of a list whose header holds fixed entries (organization, groups,
 * public accounts), one row per organization attached to the user, and a count of frequent
 * contacts; the contacts themselves fill the list below the header. Data is read by AsyncTasks on
 * MyApp's shared executor, stored into MyApp statics, and applied to the views in onPostExecute on
 * the main thread. onResume loads whatever is still null, and handleBroadCast reloads on app
 * broadcasts. A refresh fetches the organization from the network through RootOrgControler, and
 * LdapSearchHandler handles the reply. initOContactsView and the listeners rely on init having
 * built the views first.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.FContactsAdapter;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.RootOrgControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.MessageManager;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.gartevo.dj.utils.GetLocalContacts;
import com.gartevo.dj.utils.view.CustomDialog;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.LogUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactsFragment extends BaseTabFragment {
	/**
	 * Frequent contacts for the current uid, read from the database. The field stays null until a
	 * load returns a non-null list, and onResume uses that null as its cue to load. Items are cast
	 * to Contacts when a list row is clicked.
	 */
	private List<Organization> fContacts = null;
	/**
	 * Organizations attached to the root organization for the user. A null value tells onResume
	 * that the organization rows were never built. OItemClickListener indexes into this list.
	 */
	private List<Organization> mOrgs = null;
	/**
	 * Static, so it is shared by every instance and set by the most recent newInstance call.
	 * handleBroadCast casts it to ScreenMain, so it must be that activity.
	 */
	private static Context context;
	private TextView totalCount;

	private FContactsAdapter adapter;
	private ImageView refreshButton;

	/**
	 * Set to true when a network load fails or an out-of-sync broadcast arrives. Reset to false on
	 * ACTION_FINISH_LOADING_CONTACTS. It is handed to ScreenOrganizationMain.
	 */
	private boolean getContactsFailedTag = false;
	private ImageButton search;
	private View rootView;
	private View before;
	private GeneralContactsListView listView;
	private LinearLayout oContactsLayout;
	private LinearLayout fContactsLayout;
	private RelativeLayout eContacts;
	/**
	 * Indexed in step with mTextviewArray: 0 organization, 1 my organizations (the icon for every
	 * organization row), 2 phone address, 3 group, 4 public account.
	 */
	private int[] mImageViewArray = new int[] { R.drawable.icon_e_contacts,
			R.drawable.icon_o_contacts, R.drawable.icon_l_contacts,
			R.drawable.icon_g_contacts, R.drawable.icon_p_contacts };
	// 存放文字
	private String[] mTextviewArray;
	private ProgressDialog progressDialog;

	private RotateAnimation animation;

	private String TAG = ContactsFragment.class.getCanonicalName();

	/**
	 * True from onCreate until the first organization is read from the database. Only that first
	 * read calls doAboutVersionFirstLoad.
	 */
	private volatile boolean firstLoad;

	/**
	 * Built once by onCreateDialog and re-shown on later refresh taps.
	 */
	private CustomDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstLoad = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// init inflates the layout only on the first call and returns the same rootView on later
		// ones.
		init(inflater);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "resume");
		// Each check loads only data that is still missing. reGetContactTag forces the
		// organization rows and frequent contacts to rebuild, and this method does not clear it,
		// so every resume reloads while it stays true.
		if (MyApp.root_org == null) {
			// Reads the organization from the database first, then logs into MQTT and registers
			// SIP once it is available.
			getOrganization(true, true, true);
		} else {
			if (mOrgs == null) {
				initOContactsView();
			}
		}
		if (MyApp.contactBeans == null) {
			GetLocalContacts.getInstance(getActivity());
			GetLocalContacts.getContacts();
		}
		if (MyApp.groups == null) {
			getGroupsFromDataBase();
		}
		// A null database result leaves fContacts null, so the next resume tries again.
		if (fContacts == null) {
			getFContacts();
		}
		if (MyApp.reGetContactTag) {
			initOContactsView();
			getFContacts();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The context goes into the static field, replacing the one from any earlier call.
	 */
	public static ContactsFragment newInstance(int index, Context fcontext) {
		ContactsFragment fragment = new ContactsFragment();
		fragment.setTabIndex(index);
		context = fcontext;
		return fragment;
	}

	/**
	 * rootView is inflated once and kept across view recreation. A view can have only one parent,
	 * so it is detached from the old container before onCreateView returns it. Listeners are
	 * attached again on every call.
	 */
	private void init(LayoutInflater inflater) {
		if (inflater != null) {
			if (rootView == null) {
				rootView = inflater.inflate(R.layout.contact_fragment, null);
				// Built together with rootView so its indices match mImageViewArray.
				mTextviewArray = new String[] {
						getResources().getString(R.string.organization),
						getResources().getString(R.string.my_org_title),
						getResources().getString(R.string.phone_address),
						getResources().getString(R.string.group),
						getResources().getString(R.string.public_account) };
				initView(rootView);
			}
			ViewGroup parentView = (ViewGroup) rootView.getParent();
			if (parentView != null) {
				parentView.removeView(rootView);
			}
		}
		initListener();
	}

	/**
	 * Reads frequent contacts for the current uid off the main thread. A non-null result replaces
	 * fContacts and MyApp.fContacts and then refreshes the header count and adapter. A null result
	 * leaves both the list and the views as they were.
	 */
	private void getFContacts() {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return DatabaseControler.getInstance().getFContacts(
						MyApp.userInfo.getUid());
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					fContacts = (List<Organization>) result;
					MyApp.fContacts = fContacts;
					initFContactsView();
				}
			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

	private void initView(View rootView) {
		if (rootView != null) {
			// The header view "before" holds the fixed entries, the organization rows and the
			// count. Because it sits at list position 0, every contact row is shifted by one.
			before = LayoutInflater.from(getActivity()).inflate(
					R.layout.contact_fragment_before, null);
			eContacts = (RelativeLayout) before.findViewById(R.id.e_contacts);
			oContactsLayout = (LinearLayout) before.findViewById(R.id.o_contacts);
			// Stays hidden until initOContactsView shows it once organizations are known.
			oContactsLayout.setVisibility(View.GONE);
			fContactsLayout = (LinearLayout) before.findViewById(R.id.f_contacts_layout);
			View gContacts = before.findViewById(R.id.g_contacts);
			View pContacts = before.findViewById(R.id.p_contacts);
			search = (ImageButton) rootView.findViewById(R.id.search);
			listView = (GeneralContactsListView) rootView
					.findViewById(R.id.f_contacts);
			
			initItem(eContacts, 0);
			initItem(gContacts, 3);
			initItem(pContacts, 4);

			addRefreshButton();
			animation = CommonUtils.createRotateAnimation();

			totalCount = (TextView) before.findViewById(R.id.total_count);
			// The header is added before setAdapter, which older Android versions require.
			listView.addHeaderView(before);
			before.setFocusable(false);
			before.setClickable(false);
			// 拦截表头点击
			before.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			// fContacts may still be null here. initFContactsView passes in the real list later.
			adapter = new FContactsAdapter(fContacts, getActivity(), listView);
			listView.setAdapter(adapter);

		}
	}

	/**
	 * Rows are rebuilt only for a non-empty list. With a null or empty list the old rows are
	 * removed, and the layout is still made visible.
	 */
	private void initOContactsView() {

		oContactsLayout.setVisibility(View.VISIBLE);
		mOrgs = GlobalOrganizationManager.getOrgsAttachTo(MyApp.root_org, MyApp.userInfo.getUid());
		MyApp.mOrgs = mOrgs;

		if (mOrgs != null && mOrgs.size() != 0) {

			// Old rows are cleared before the rebuild. Without this, repeated calls from resume,
			// refresh or the handler would append duplicate rows.
			if(oContactsLayout.getChildCount() > 0){
				oContactsLayout.removeAllViews();
			}
			for (int i = 0; i < mOrgs.size(); i++) {
				initOItems(oContactsLayout, i);
			}			
		} else {
			oContactsLayout.removeAllViews();
		}
	}

	/**
	 * Returns early if the views are not built yet, for example when a database result or
	 * broadcast arrives first.
	 */
	private void initFContactsView() {
		if (fContactsLayout == null || adapter == null || totalCount == null) {
			return;
		}

		if (fContacts == null || fContacts.isEmpty()) {	
			// An empty list hides the count section but still goes to the adapter, so any old rows
			// disappear. For example, 3 contacts show "3".
			fContactsLayout.setVisibility(View.GONE);
			adapter.setData(fContacts);
			adapter.notifyDataSetChanged();
		} else {
			fContactsLayout.setVisibility(View.VISIBLE);
			totalCount.setText("" + fContacts.size());
			adapter.setData(fContacts);
			adapter.notifyDataSetChanged();

		}
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (fContacts == null || fContacts.isEmpty()) {
					return;
				}
				// 列表第一项为表头
				if (position - 1 >= 0 && (position - 1) < fContacts.size()) {
					Contacts contact = (Contacts) fContacts.get(position - 1);
					Intent intent = new Intent(getActivity(),
							ScreenContactDetail.class);
					intent.putExtra(FragmentContactDetail.CONTACT, contact);
					startActivity(intent);
				}
			}

		});

		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * i picks both the icon and the label, so it must be a valid index into both arrays.
	 */
	private void initItem(View view, int i) {
		if (view != null) {
			View itemView = view;
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			TextView text = (TextView) itemView.findViewById(R.id.text);
			icon.setBackgroundResource(mImageViewArray[i]);
			text.setText(mTextviewArray[i]);
			itemView.setOnClickListener(new MyOnClickListener(i));
		}
	}

	public static final String DEFALUT_ORG_NAME = "其他";

	/**
	 * Adds one row per organization and a divider after every row except the last. For example, 3
	 * organizations give row, line, row, line, row (5 children). If the fragment is detached,
	 * neither the row nor the divider is added.
	 */
	private void initOItems(LinearLayout view, int i) {
		
		if(getActivity()!=null){
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.contact_fragment_item, null);
			ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
			TextView text = (TextView) itemView.findViewById(R.id.text);
			icon.setImageResource(mImageViewArray[1]);
			text.setText(mOrgs .get(i).getName());
			text.setGravity(Gravity.CENTER_VERTICAL);
			itemView.setOnClickListener(new OItemClickListener(i));
			view.addView(itemView);
			if (i != mOrgs.size() - 1) {
				View line = LayoutInflater.from(getActivity()).inflate(R.layout.line,null);
				view.addView(line);
			}

		}
	}

	/**
	 * Places the refresh button at the right of the organization entry, centered vertically. A tap
	 * asks for confirmation, unless RootOrgControler is already loading, in which case it only
	 * shows a toast.
	 */
	private void addRefreshButton() {
		refreshButton = new ImageView(getActivity());

		refreshButton.setImageDrawable(getActivity().getResources()
				.getDrawable(R.drawable.btn_refresh_nor));
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.i(TAG, "refresh");
				if (RootOrgControler.getInstance().isLoadingRootOrg() == false) {
					showUpdateDialog();
				} else {
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.Getting_your_address),Toast.LENGTH_SHORT).show();
				}
			}
		});
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		refreshButton.setLayoutParams(lp);
		eContacts.addView(refreshButton);
		refreshButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing a view with no running animation has no effect, so every result path can call this.
	 */
	private void stopRefreshAnim(){
		if (refreshButton != null&&animation!=null) {
			refreshButton.clearAnimation();
		}
	}
	@SuppressLint("HandlerLeak")
	public class LdapSearchHandler extends Handler {
		private boolean isConnectMqtt;
		private boolean isRegSip;
		private boolean isBigUpdate = false;
		LdapSearchHandler(boolean isConnectMqtt) {
			this.isConnectMqtt = isConnectMqtt;
		}

		LdapSearchHandler(boolean isConnectMqtt, boolean isRegSip) {
			this.isConnectMqtt = isConnectMqtt;
			this.isRegSip = isRegSip;
		}
		
		LdapSearchHandler(boolean isConnectMqtt, boolean isRegSip,boolean isBigUpdate) {
			this.isConnectMqtt = isConnectMqtt;
			this.isRegSip = isRegSip;
			this.isBigUpdate = isBigUpdate;
		}
		/**
		 * Counts presence under the root pid on a new background thread.
		 */
		private void asyncCountOrgPresence() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MessageManager.countOrgPresence(MyApp.presenceManager,
							MyApp.getIldapResultHandle().getRootPid(), true);
				}
			}).start();
		}

		/**
		 * Asks for the newest contacts version on a background thread and stores it only if it is
		 * positive.
		 */
		private void asyncGetNewestVersion() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					long newastVer = MyApp.getIelggControler()
							.getNewestContactsVersion();
					if (newastVer > 0) {
						MyApp.setContactVersion(newastVer, true);
					}
				}
			}).start();
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			// Only regetContacts shows the progress dialog, and it always passes isBigUpdate as
			// true, so this is where that dialog closes.
			if(isBigUpdate&&progressDialog!=null&&progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			// Sent for every result, with msg.what as "success", before the result is checked.
			Intent intent = new Intent(MyApp.ACTION_FINISH_LOADING_CONTACTS);
			intent.putExtra("success", msg.what);
			if(getActivity()!=null){
				getActivity().sendBroadcast(intent);
			}
			stopRefreshAnim();
			switch (msg.what) {
			// Only what == 1 counts as success. The codes -1000, 10103 and 10104 share one failure
			// toast, and any other code gets the connection-failure toast.
			case 1: {
				Organization org = (Organization) bundle
						.getSerializable("org");
				// The root organization is rebuilt before searchContactsByUid, so the user lookup
				// searches the new tree.
				GlobalOrganizationManager.constructRootOrg(org);
			
				asyncGetNewestVersion();
				if (LoginControler.checkIsElggLogin()) {
					MyApp.userInfo.setUser(GlobalOrganizationManager
							.searchContactsByUid(MyApp.root_org,
									MyApp.userInfo.getUid()));
				}

				// With MQTT, the presence count runs only for a big update. Without MQTT, it
				// always runs.
				if (isConnectMqtt == true) {
					LoginControler.getInstance().loginMqtt();
					if(isBigUpdate){
						asyncCountOrgPresence();
					}
				} else {
					asyncCountOrgPresence();
				}
				if (isRegSip == true) {
					LoginControler.getInstance().registSip();
				}
				initOContactsView();
				break;
			}
			case -1000:
			case 10103:
			case 10104:
				getContactsFailedTag = true;
				// The toast is guarded by isAdded because getResources throws when the fragment is
				// not attached.
				if(isAdded()){
				Toast.makeText(getActivity(),getResources().getString(R.string.refresh_contacts_failed),Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				getContactsFailedTag = true;
				if(isAdded()){
				Toast.makeText(getActivity(),getResources().getString(R.string.refresh_contacts_connect_failed),Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Does nothing unless checkIsElggLogin passes. If isGetFromDB is false, or no uid is known,
	 * the background step returns null, which sends the request to the network.
	 */
	private void getOrganization(final boolean isConnectMqtt,
			final boolean isGetFromDB, final boolean isRegsip) {
		if (LoginControler.checkIsElggLogin()) {
			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Organization doInBackground(Object... objects) {
					LogUtils.w(TAG, "getOrganization");

					Organization org = null;
					if (isGetFromDB == true && MyApp.userInfo != null
							&& MyApp.userInfo.getUid() != null) {
						org = RootOrgControler.getInstance()
								.getOrganizationFromDB();
					} else {
						LogUtils.w(TAG, "getOrganization  from net");
					}
					return org;
				}

				@Override
				protected void onPostExecute(Object org) {
					Organization organization = (Organization) org;
					if (organization != null) {
						LogUtils.w(TAG, "getOrganization   org get success");

						if (firstLoad) {
							// This reads the previous login time, so it must run before
							// setLastLoginTime below overwrites it. Otherwise the interval would
							// always be near zero.
							doAboutVersionFirstLoad();
						}
					
						MyApp.setLastLoginTime(System.currentTimeMillis());
						GlobalOrganizationManager.constructRootOrg(organization);
						if (LoginControler.checkIsElggLogin()) {
							MyApp.userInfo.setUser(GlobalOrganizationManager
									.searchContactsByUid(MyApp.root_org,
											MyApp.userInfo.getUid()));
						}
						firstLoad = false;
						// This broadcast has no "success" extra, so handleBroadCast reads 0 from
						// it.
						Intent intent = new Intent(
								MyApp.ACTION_FINISH_LOADING_CONTACTS);
						if(getActivity()!=null){
							getActivity().sendBroadcast(intent);
						}
						initOContactsView();
						if (isConnectMqtt == true) {
							LoginControler.getInstance().loginMqtt();
						}
						if (isRegsip == true) {
							LoginControler.getInstance().registSip();
						}
					} else {
						// 数据库中没有组织架构时从网络获取
						refreshButton.startAnimation(animation);
						MyApp.setLastLoginTime(System.currentTimeMillis());
						RootOrgControler.getInstance().asyncGetOrganizationFromNet(
										new LdapSearchHandler(isConnectMqtt, isRegsip),
										null, true);
					}
				}
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}
	}


	/**
	 * Requests group types 1, 2 and 3. The result is stored even when it is null, so onResume
	 * retries on the next resume.
	 */
	private void getGroupsFromDataBase() {
		new AsyncTask<Object, Object, List<Group>>() {
			@Override
			protected List<Group> doInBackground(Object... params) {
				int[] groupArrType = { 1, 2, 3 };
				return DatabaseControler.getInstance().getGroupArr(
						groupArrType, MyApp.userInfo.getUid());
			}

			@Override
			protected void onPostExecute(List<Group> result) {
				super.onPostExecute(result);
				MyApp.groups = result;
			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

	private void doAboutVersionFirstLoad() {
		long lastLoginTime = MyApp.getLastLoginTime();
		Log.w("doAboutVersionFirstLoad  interval",
				System.currentTimeMillis() - lastLoginTime + "");
		Log.w("doAboutVersionFirstLoad  LOGIN_TIME_INTERVAL", "748000000");
		// 距上次登录间隔过长时延迟触发通讯录更新
		if (lastLoginTime != 0
				&& System.currentTimeMillis() - lastLoginTime > 748000000L) {
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				
				@Override
				public void run() {
					NotifyMessageManager.handleGlobalContactsUpdate();
				}
			};
			// Runs once, 10 seconds later, on the Timer's own thread.
			timer.schedule(timerTask, 10*1000);
		}

	}

	/**
	 * Indices 0, 3 and 4 start a screen.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;

			switch (index) {
			case 0: // 组织架构
				intent = new Intent(getActivity(), ScreenOrganizationMain.class);
				// Passes the current value of getContactsFailedTag to the organization screen.
				intent.putExtra("getContactsFailedTag", getContactsFailedTag);
				startActivity(intent);
				break;
			case 3:
				// 群组
				intent = new Intent(getActivity(), ScreenGroupMain.class);
				startActivity(intent);
				break;
			case 4:
				intent = new Intent(getActivity(), ScreenPublicAccount.class);
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * The position is fixed when the row is built, but mOrgs is read at click time.
	 * initOContactsView replaces mOrgs and rebuilds the rows together, so the indices stay
	 * aligned.
	 */
	private class OItemClickListener implements View.OnClickListener {
		private int position;

		public OItemClickListener(int i) {
			position = i;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			intent = new Intent(getActivity(), ScreenOrg.class);
			intent.putExtra("org", (Serializable) mOrgs.get(position));
			startActivity(intent);
		}
	}

	@Override
	public void handleBroadCast(Intent intent) {
		String action = intent.getAction();
		if (MyApp.ACTION_USERLOGINSUCCESS.equals(action)) {
			getOrganization(true, true, false);
		} else if (MyApp.ACTION_UPDATE_PRESENCE.equals(action)) {
			getFContacts();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		} else if (MyApp.ACTION_UPDATE_CONTACTS.equals(action)) {
			getFContacts();
		} else if (MyApp.ACTION_UPDATE_SIGN.equals(action)) {
			getFContacts();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		
		} else if (MyApp.ACTION_OUTSYN_CONTACTS.equals(action)) {
			if(refreshButton.getVisibility() != View.VISIBLE){
				refreshButton.setVisibility(View.VISIBLE);
				stopRefreshAnim();
				getContactsFailedTag = true;
			}
			((ScreenMain) context).displayMeetingTip(1);
		} else if (MyApp.ACTION_START_UPDATE_CONTACTS.equals(action)) {
			regetContacts(false);
		}else if (MyApp.ACTION_UPDATE_F_CONTACTS.equals(action)) {
			getFContacts();
		}else if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)) {
			getGroupsFromDataBase();
		} else if (MyApp.ACTION_FINISH_LOADING_CONTACTS.equals(action)) {
			// A missing extra gives 0. After the database load, the animation keeps running, but
			// the failure flag is still reset and frequent contacts reload.
			int result = intent.getIntExtra("success", 0);
			if(result ==1){
				stopRefreshAnim();
			}
			getContactsFailedTag = false;
			getFContacts();
		}
	}

	/**
	 * A refresh tap spins the icon. ACTION_START_UPDATE_CONTACTS instead shows a progress dialog
	 * that cannot be cancelled, created once and re-shown. Both cases ask the network with all
	 * three handler flags true, and the handler later stops the spin or closes the dialog.
	 */
	private void regetContacts(boolean isRefresh) {
		if(isRefresh){
			refreshButton.startAnimation(animation);
		}
		else{
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(getActivity(), "", getResources()
					.getString(R.string.updating_contacts), true, false);
			}else if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
		RootOrgControler.getInstance().asyncGetOrganizationFromNet(new LdapSearchHandler(true, true,true), null,
				true);

	}
	
	// 显示更新框的方法
		private void showUpdateDialog() {
			onCreateDialog(getActivity());
		}

		public void onCreateDialog(Context context) {
			if (dialog == null) {
				CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
						context);
				dialogBuilder
						.setMessage(getResources().getString(R.string.refresh_contacts_or_not));
				dialogBuilder.setTitle(getResources().getString(
						R.string.refresh_com_contacts));
				dialogBuilder.setPositiveButton(
						getResources().getString(R.string.contacts_sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// MQTT and SIP are dropped before the refetch. The handler's true
								// flags then log into MQTT and register SIP again once the load
								// succeeds.
								LoginControler.getInstance().logoutMqtt();
								LoginControler.getInstance().unregistSip();
								if(getActivity()!=null){
									regetContacts(true);
								}
								dialog.dismiss();
							}
						});
				dialogBuilder.setNegativeButton(
						getResources().getString(R.string.contacts_canceled),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				dialog = dialogBuilder.create();
				
				// Only the two buttons, or back, close the dialog.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			} else {
				if(!dialog.isShowing()){
					dialog.show();
				}
			}
		}

		/**
		 * Closes the dialog on the first back press only (repeat count 0). It returns false, so
		 * the key event is not consumed.
		 */
		private static class DialogOnKeyListener implements
				DialogInterface.OnKeyListener {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.dismiss();
				}
				return false;
			}
		}
}
