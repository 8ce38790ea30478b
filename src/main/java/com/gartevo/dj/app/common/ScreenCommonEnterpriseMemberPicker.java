/*
 * Base activity for the enterprise member picker screens; subclasses fill in selection behaviour
 * by overriding no-op or false-returning hooks. onCreate only sets the layout. Subclasses must
 * then call initView to bind widgets, attach the adapter and load the root organization, call
 * initListener to wire the buttons, and may call onRegist to refresh on app broadcasts. The root
 * organization comes from the shared MyApp.root_org cache, from the local database, or from a
 * later finish-loading broadcast, and is pushed into the list view in each case. onDestroy
 * unregisters the receiver that onRegist set up.
 */
package com.gartevo.dj.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.EnterpriseMemberPickerAdapter;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.RootOrgControler;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;

public abstract class ScreenCommonEnterpriseMemberPicker extends PickerActivity{

	/**
	 * Log tag for this class.
	 */
	private static String TAG = ScreenCommonEnterpriseMemberPicker.class.getCanonicalName();
	
	protected LinearLayout selectedImageLayout;
	protected HorizontalScrollView scrollview;
	protected CommonEnterpriseMemberPickerListView listView;
	private ImageButton back;
	protected Button okButton;
	
	private TextView tvCompany;
	
	protected ImageView search;
	protected EnterpriseMemberPickerAdapter adapter;
	protected String companyName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to run before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		setContentView(R.layout.screen_enterprise_member_picker);
	}
	
	/**
	 * The adapter is attached before the organization loads. The subclass hooks initSelected and
	 * initImageView run before the single notifyDataSetChanged at the end.
	 */
	protected void initView(){
		listView = (CommonEnterpriseMemberPickerListView) findViewById(R.id.contact_grouplist);
		
		back = (ImageButton) findViewById(R.id.back);
		search = (ImageView) findViewById(R.id.search);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_img_layout);
		okButton = (Button) findViewById(R.id.ok_button);
		scrollview = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);
		tvCompany = (TextView) findViewById(R.id.companyName);
		// companyName must be set before initView runs, or the header gets null text.
		tvCompany.setText(companyName);
		adapter = new EnterpriseMemberPickerAdapter(ScreenCommonEnterpriseMemberPicker.this, listView);
		listView.setAdapter(adapter);
		getOrganization();
		initSelected();
		initImageView();
		adapter.notifyDataSetChanged();
	}
	
	protected void initSelected(){}
	protected void initImageView(){};

	protected void initData(){}
	/**
	 * Must run after initView, since back, okButton and search are still null until then.
	 */
	protected void initListener(){
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enter();
			}
		});
		
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				search();		
			}
		});
	}
	
	/**
	 * Does nothing unless checkIsElggLogin is true. A cached root organization is shown at once.
	 * If one is still loading, the selection layout is hidden and the
	 * ACTION_FINISH_LOADING_CONTACTS broadcast calls this method again. Otherwise the organization
	 * is read from the database off the UI thread.
	 */
	private void getOrganization(){
		if(LoginControler.checkIsElggLogin()){
			if(MyApp.root_org != null){
				listView.setSelectLayoutVisible();
				listView.clearSelectedLayout();
				listView.setTempRootOrg(MyApp.root_org);
				listView.updateDataAndUI(MyApp.root_org);
			} else {
				if(RootOrgControler.getInstance().isLoadingRootOrg()) {
					Log.i(TAG, "loading");
					listView.setSelectLayoutGone();
				} else {
					// load the root organization from the local database
					AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
						@Override
						protected Organization doInBackground(Object... objects) {
							// Keyed by the logged-in user's uid from MyApp.userInfo.
							return DatabaseControler.getInstance().getOrganization(MyApp.userInfo.getUid());
						}
						@Override
						protected void onPostExecute(Object org) {
							Organization organization = (Organization) org;
							// A null result leaves the list untouched. A found organization is
							// cached in MyApp.root_org, so later calls take the fast path.
							if(organization != null){
								MyApp.root_org = organization;
								listView.setSelectLayoutVisible();
								listView.clearSelectedLayout();
								listView.setTempRootOrg(MyApp.root_org);
								listView.updateDataAndUI(organization);
							}
						}
					};
					asyncTask.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
				}
			}
		}
	}
	
	protected void search(){}
	protected BroadcastReceiver broadcastReceiver;
	/**
	 * Contact, presence and sign updates only redraw the adapter, while the finish-loading action
	 * reruns getOrganization. Each call replaces broadcastReceiver, and only the latest one is
	 * unregistered in onDestroy.
	 */
	protected void onRegist(){
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "onReceive()");
				if (MyApp.ACTION_UPDATE_CONTACTS.equals(action)) {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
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
					getOrganization();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_SIGN);
		filter.addAction(MyApp.ACTION_UPDATE_PRESENCE);
		filter.addAction(MyApp.ACTION_UPDATE_CONTACTS);
		filter.addAction(MyApp.ACTION_FINISH_LOADING_CONTACTS);
		registerReceiver(broadcastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Android throws if a receiver that was never registered is unregistered, so this runs
		// only when onRegist did. Clearing the field prevents a second unregister.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	protected void enter(){}
	/**
	 * By default nothing counts as over the limit, self, in a meeting, existing or selected, so no
	 * contact is blocked until a subclass overrides these checks.
	 */
	@Override
	public boolean checkMaxMember(Organization org) {
		return false;
	}
	@Override
	public boolean checkIsMyself(String uid) {
		return false;
	}
	@Override
	public boolean checkIsMeeting(String uid) {
		return false;
	}
	@Override
	public boolean checkIsExisted(String uid) {
		return false;
	}
	@Override
	public boolean checkIsSelected(String uid) {
		return false;
	}
	@Override
	public int checkIsOrgSelect(String oid, int sum) {
		// Default organization selection state is CommonUtils.NONE.
		return CommonUtils.NONE;
	}
	@Override
	public void addSelected(Contacts contacts) {}
	@Override
	public void generateImageView(Contacts contacts) {}
	@Override
	public void removeSelected(String key, String oidkey) {}
	@Override
	public void removeSelected(String uid) {}
	@Override
	public void removeObject(String uid) {}
	@Override
	public void removeImageView(String uid) {}
	@Override
	public void addObject(Contacts contacts) {}
	@Override
	public void setOkButton() {}
	
}
