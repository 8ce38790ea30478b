/*
 * Shows the organization passed in the "org" extra as a contact group list, titled with its name
 * when it has one. The list is configured for organization mode with that organization as its
 * temporary root, then filled from it. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy keeps the list current: contacts or signature updates look the
 * organization up again by oid under MyApp.root_org and reload the list, while presence updates
 * only refresh the adapter. The search button opens SearchActivity.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.ContactsAdapter;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.view.ContactGroupListView;
import com.galrazo.library.model.Organization;

public class ScreenOrg extends Activity {
	private ContactGroupListView listview;
	private ContactsAdapter adapter;
	private TextView title;
	private ImageView back, search;
	private Organization org;
	private String TAG = ScreenOrg.class.getCanonicalName();
	private BroadcastReceiver broadCastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_m_organization);
		// initData runs first because initView reads org for the title and the list.
		initData();
		initView();
		initListener();
		onRegist();
	}

	private void initData() {
		org = (Organization) getIntent().getSerializableExtra("org");

	}

	private void initView() {
		listview = (ContactGroupListView) findViewById(R.id.m_org);
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		search = (ImageView) findViewById(R.id.search);
		
		// With a null org or an empty name, the title keeps its layout text.
		if (org != null && !TextUtils.isEmpty(org.getName())) {
			title.setText(org.getName());
		}

		adapter = new ContactsAdapter(this, listview);
		listview.setAdapter(adapter);
		listview.clearSelectedLayout();
		listview.setIsOrg(true);
		listview.setTempRootOrg(org);
		// Loading follows setting the temporary root, the same order the receiver uses when it
		// reloads.
		listview.updateDataAndUI(org);
	}

	private void initListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mit = new Intent(ScreenOrg.this, SearchActivity.class);
				ScreenOrg.this.startActivity(mit);
			}
		});
	}
	
	private void onRegist() {
		broadCastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Broadcasts are ignored once org is null.
				if (action != null && org != null) {
					if (MyApp.ACTION_UPDATE_CONTACTS.equals(action) || MyApp.ACTION_UPDATE_SIGN.equals(action)) {
						// Replaces org with the matching node from the current MyApp.root_org
						// tree. If the oid is no longer found, org becomes null and later
						// broadcasts are ignored.
						org = GlobalOrganizationManager.searchOrganizationByOid( MyApp.root_org, org.getOid());
						if(org != null){
							listview.clearSelectedLayout();
							listview.setTempRootOrg(org);
							listview.updateDataAndUI(org);
						}
						
					}else if(MyApp.ACTION_UPDATE_PRESENCE.equals(action)){
						// Presence changes only redraw existing rows without rebuilding the list.
						if(adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_CONTACTS);
		filter.addAction(MyApp.ACTION_UPDATE_SIGN);
		filter.addAction(MyApp.ACTION_UPDATE_PRESENCE);
		registerReceiver(broadCastReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onRegist.
		if (broadCastReceiver != null) {
			unregisterReceiver(broadCastReceiver);
		}
	}

}
