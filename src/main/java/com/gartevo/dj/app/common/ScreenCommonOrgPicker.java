/*
 * An abstract picker screen that shows the member tree of one organization in a
 * `CommonEnterpriseMemberPickerListView`. `onCreate` runs `initData`, `initView`, `initListener`
 * and `onRegist` in that order, so a subclass must set `org` in `initData` before the view is
 * built from it. On contact, signature or presence broadcasts the organization is looked up again
 * by oid under `MyApp.root_org` and the list is redrawn. Selection and confirm hooks do nothing or
 * return false/`CommonUtils.NONE` here, and subclasses override them.
 */
package com.gartevo.dj.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.EnterpriseMemberPickerAdapter;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;

/**
 * 面向企业通讯录选择成员Activity
 */

public abstract class ScreenCommonOrgPicker extends PickerActivity{
	private String TAG = ScreenCommonOrgPicker.class.getCanonicalName();
	/**
	 * Starts as an empty `Organization`; the title is set only when its name is non-empty.
	 */
	protected Organization org = new Organization();
	protected EnterpriseMemberPickerAdapter adapter;
	protected CommonEnterpriseMemberPickerListView listView;
	private ImageButton back;
	private TextView title;
	protected Button okButton;
	private ImageView search;
	protected BroadcastReceiver broadCastReceiver;
	private int membersNumber;
	protected HorizontalScrollView scrollview;
	protected LinearLayout selectedImageLayout;
	/**
	 * Stays 0 unless a subclass sets a limit.
	 */
	protected int max_pick_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_org_picker);
		initData();
		initView();
		initListener();
		onRegist();
	}
	
	protected void initData() {
	
	}

	protected void initView() {
		listView = (CommonEnterpriseMemberPickerListView) findViewById(R.id.m_org);
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		search = (ImageView) findViewById(R.id.search);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_img_layout);
		okButton = (Button) findViewById(R.id.ok_button);
		scrollview = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);
		if (org != null && !TextUtils.isEmpty(org.getName())) {
			title.setText(org.getName());
		}
		adapter = new EnterpriseMemberPickerAdapter(this, listView);
		listView.setAdapter(adapter);
		// Clearing the selected layout, setting the temporary root and updating from `org` is the
		// same sequence the broadcast refresh repeats.
		listView.clearSelectedLayout();
		listView.setTempRootOrg(org);
		listView.updateDataAndUI(org);
        initSelected();
        initImageView();
	}

	protected void initListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
	}

	protected void search(){};
	
	protected void onRegist() {
		broadCastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Once a lookup returns null, `org` stays null and later broadcasts are ignored,
				// leaving the list showing its last data.
				if (action != null && org!= null && (
							action == MyApp.ACTION_UPDATE_CONTACTS // 更新联系人
							|| action == MyApp.ACTION_UPDATE_SIGN // 更新签名
							|| action == MyApp.ACTION_UPDATE_PRESENCE // 更新在线
						)) {
					// Replaces `org` with the instance found under the current `MyApp.root_org`,
					// so the redraw uses refreshed data.
					org = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org, org.getOid());
                     if(org!= null){
                    	 listView.clearSelectedLayout();
                 		 listView.setTempRootOrg(org);
                 		 listView.updateDataAndUI(org);
                     }
				}
			}
		};
		IntentFilter filter = new IntentFilter();

		filter.addAction(MyApp.ACTION_UPDATE_CONTACTS); // 更新联系人
		filter.addAction(MyApp.ACTION_UPDATE_SIGN); // 更新签名
		filter.addAction(MyApp.ACTION_UPDATE_PRESENCE); // 更新在线

		registerReceiver(broadCastReceiver, filter);
	}
	
	public boolean checkIsExisted(String uid) {
		return false;
	}
	
	public boolean checkIsSelected(String uid) {
		return false;
	}
	
	@Override
	public void addSelected(Contacts contact) {
		
	}
	@Override
	public void setOkButton() {
		
	}
	@Override
	public void generateImageView(Contacts contacts) {
		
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
	public void removeSelected(String key,String oid) {
		
	}

	@Override
	public boolean checkMaxMember(Organization org) {
		return false;
	}

    @Override
    public int checkIsOrgSelect(String orgid, int member) {
    	// Reports `CommonUtils.NONE` for every organization until overridden.
    	return CommonUtils.NONE;
    }
	@Override
	public void addObject(Contacts contacts) {
		
	}
	@Override
	public void removeObject(String uid) {
		
	}

	@Override
	public void removeImageView(String uid) {
		
	}

	@Override
	public void removeSelected(String uid) {
		
	}

	protected void initImageView(){};
	
	protected void initSelected(){};
	
	protected void enter() {};


}
