/*
 * An abstract picker screen for choosing members, built from a header placed above a list of
 * fContacts. The header holds category entries, one row per organization attached to the root
 * organization, and a total count. `onCreate` only sets the layout, so a subclass must call
 * `initData` before `initView` (which reads `selectedType`), then `initListener` and `onRegist`.
 * The fContacts list comes from `MyApp.fContacts` or from a background database query, and a
 * broadcast receiver re-queries it when contacts, signature or presence change. Selection, limits
 * and confirm behaviour go through hook methods that here do nothing, return false or return
 * `CommonUtils.NONE`, and subclasses override them.
 */
package com.gartevo.dj.app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.FPickerAdapter;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.PickerActivity;
import com.gartevo.dj.app.common.CommonUtils.IHandleItem;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.GetLocalContacts;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.CommonToast;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches shared with the rest of the app (`MyApp.fContacts`, `MyApp.mOrgs`, `MyApp.contactBeans`)
 * are read and filled here, so refreshing them also changes what other screens see.
 */
public abstract class ScreenCommonMemberPickerSummary extends PickerActivity{
	private static final String TAG = ScreenCommonMemberPickerSummary.class.getCanonicalName();
	protected BroadcastReceiver broadCastReceiver;
	public static final int TYPE_SELECTED_GROUPMEMBER = 0;
	public static final int TYPE_SELECTED_MEETMEMBER = 1;
	/**
	 * Set from the intent in `initData`; `initView` uses it to decide which header entries and
	 * whether the add button stay visible.
	 */
	private int selectedType = TYPE_SELECTED_GROUPMEMBER;
	private View before; 
	private LinearLayout oContactsLayout; 
	protected LinearLayout selectedImageLayout;
	private LinearLayout fContactsLayout;
	protected List<Organization> fContacts = new ArrayList<Organization>(); 
	protected FPickerAdapter adapter;
	private GeneralContactsListView listView;
    public static final String DEFALUT_ORG_NAME = "其他";
	private ImageButton back;
	protected HorizontalScrollView scrollview;
	protected Button okButton;
	private ImageView search;
	private ImageView add;
	private String[] mTextviewArray;
	/**
	 * Indexed in parallel with `mTextviewArray` by header position 0–4; index 1 is reused as the
	 * icon of every organization row.
	 */
	private int[] mImageViewArray = new int[]{R.drawable.icon_e_contacts, R.drawable.icon_o_contacts, R.drawable.icon_l_contacts,
													R.drawable.icon_g_contacts, R.drawable.icon_p_contacts};
	protected List<Organization> mOrgs = null;
	protected TextView totalCount ;
	/**
	 * Upper bound handed to `CommonUtils` on each item click and for the OK button text; stays 0
	 * unless a subclass or `set_max_pick_num` sets it.
	 */
	protected int max_pick_num;
	protected int membersNumber =0;

	/**
	 * Two-tap exit state: the first back-button tap sets it to 1 and the second exits;
	 * `handleItemClick` resets it so a pending exit is cancelled.
	 */
	protected int BACK_COUNT = 0;
	/**
	 * These selection containers are keyed by uid; the maps are passed to
	 * `CommonUtils.removeImageView` when a selection is removed.
	 */
	protected ArrayList<String> selectedMemberListUid = new ArrayList<String>();
    protected Map<String,ImageView> selectedImageViewMap = new HashMap<String,ImageView>();
    protected Map<String,CircleView> selectedCircleView = new HashMap<String, CircleView>();
	
	public int get_max_pick_num() {
		return max_pick_num;
	}
	public void set_max_pick_num(int max_pick_num) {
		this.max_pick_num = max_pick_num;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_member_picker_summary);
    }

	protected void initData() {
    	// Without the extra the screen runs in group-member mode.
    	selectedType =  getIntent().getIntExtra("selectedType",TYPE_SELECTED_GROUPMEMBER);
	}

	protected void initView() {
		// Inflated without a parent and later added as the list header, which puts it at list
		// position 0 and shifts every contact down by one.
		before = LayoutInflater.from(this).inflate(R.layout.contact_fragment_before, null);
		View eContacts = before.findViewById(R.id.e_contacts);
		oContactsLayout = (LinearLayout) before.findViewById(R.id.o_contacts);
		// Stays hidden until `initOContactsView` fills it, which happens only when
		// `MyApp.root_org` exists.
		oContactsLayout.setVisibility(View.GONE);
		fContactsLayout = (LinearLayout) before.findViewById(R.id.f_contacts_layout);
		View lContacts = before.findViewById(R.id.l_contacts);
		View gContacts = before.findViewById(R.id.g_contacts);
		View pContacts = before.findViewById(R.id.p_contacts);
		mTextviewArray = new String[]{getResources().getString(R.string.organization), getResources().getString(R.string.my_org_title), getResources().getString(R.string.phone_address),
				  							getResources().getString(R.string.group), getResources().getString(R.string.public_account)};
		search = (ImageView) findViewById(R.id.search);
		listView = (GeneralContactsListView) findViewById(R.id.f_contacts);
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_img_layout);
		okButton = (Button) findViewById(R.id.ok_button);
		scrollview = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);
		back = (ImageButton) findViewById(R.id.back);
		add = (ImageView) findViewById(R.id.add);

        // Index 1 is skipped because organizations get their own rows from `initOContactsView`.
        initItem(eContacts, 0);
        initItem(lContacts, 2);
        initItem(gContacts, 3);
        initItem(pContacts, 4);
        totalCount = (TextView) before.findViewById(R.id.total_count);

		listView.addHeaderView(before);
		// Built on the current, possibly empty, list; `initFContactsView` later swaps in the
		// loaded data with `setData`.
		adapter = new FPickerAdapter(fContacts, this, listView);
		listView.setAdapter(adapter);
		setOkButton();
		initImageView();
		if(MyApp.root_org != null)
			initOContactsView();
		 // Starts loading local phone contacts through `GetLocalContacts` only when `MyApp` has
		 // none cached.
		 if(MyApp.contactBeans == null){
	        GetLocalContacts.getInstance(this);
			GetLocalContacts.getContacts();
	    }
        // Reuses the app-wide list when present; otherwise `getFContacts` queries the database and
        // fills both this field and `MyApp.fContacts`.
        fContacts = MyApp.fContacts;
		if(fContacts != null)
			initFContactsView();
		else
			getFContacts();
		// Group mode hides local-phone and public-account entries and the add button. Meeting mode
		// hides groups and public accounts but keeps add. The first entry is shown in both modes.
		if(selectedType == TYPE_SELECTED_GROUPMEMBER){
			lContacts.setVisibility(View.GONE);
			pContacts.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
		}else if(selectedType == TYPE_SELECTED_MEETMEMBER){
			gContacts.setVisibility(View.GONE);
			pContacts.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Each of the four actions triggers a fresh `getFContacts` query. The receiver is kept in a
	 * field so `onDestroy` can unregister it.
	 */
	protected void onRegist() {
		broadCastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action != null && (
							action == MyApp.ACTION_FINISH_LOADING_CONTACTS // 联系人加载完成
							|| action == MyApp.ACTION_UPDATE_CONTACTS // 更新联系人
							|| action == MyApp.ACTION_UPDATE_SIGN // 更新签名
							|| action == MyApp.ACTION_UPDATE_PRESENCE // 更新在线
						)) {
					getFContacts();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		
		filter.addAction(MyApp.ACTION_UPDATE_CONTACTS); // 更新联系人
		filter.addAction(MyApp.ACTION_UPDATE_SIGN); // 更新签名

		filter.addAction(MyApp.ACTION_FINISH_LOADING_CONTACTS);
		filter.addAction(MyApp.ACTION_UPDATE_PRESENCE); // 更新在线

		registerReceiver(broadCastReceiver, filter);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers activities that never called `onRegist`; clearing the field keeps
		// a second call from unregistering again.
		if (broadCastReceiver != null) {
			unregisterReceiver(broadCastReceiver);;
			broadCastReceiver = null;
		}
	}
	
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	};
	
	/**
	 * Routes a tap on a header entry to `chooseItem` with that entry's index 0–4.
	 */
	protected class MyOnClickListener implements OnClickListener{
		protected int index = 0;
		public MyOnClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View v) {
			chooseItem(index);
		}
		
	}
	
	/**
	 * Carries the row's index into `mOrgs` to `startActivitytoOrgPicker`.
	 */
	protected class OItemClickListener implements OnClickListener{
		protected int position;
			public OItemClickListener(int position){
				this.position = position;
			}
			
			@Override
			public void onClick(View v) {
				startActivitytoOrgPicker(position);
			}
	}
	
	/**
	 * Splits on ';' and checks each part in order; the first part that is not all digits or is
	 * shorter than 11 characters shows a warning toast and yields false. For example
	 * "13800000000;123" fails on "123" as too short, and an empty string fails the digit check.
	 */
	protected boolean checkIsLegalNumber(String number){
		boolean result = false;
		String []s = number.split(";");
		for(String temp:s){
			if(!temp.matches("[0-9]+")){
				new CommonToast(ScreenCommonMemberPickerSummary.this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.the_input_number_error)).show();
				return result;
			}else if(temp.length()<11){
				new CommonToast(ScreenCommonMemberPickerSummary.this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.number_too_short)).show();
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * `position` indexes both `mImageViewArray` and `mTextviewArray`, so it must be 0–4; a null
	 * view is skipped.
	 */
	protected void initItem(View view, int position) {
		if (view != null) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView text = (TextView) view.findViewById(R.id.text);
			icon.setImageResource(mImageViewArray[position]);
			text.setText(mTextviewArray[position]);
			view.setOnClickListener(new MyOnClickListener(position));
		}
	}
	
	@Override
	public void setOkButton(){};
	
	protected void initImageView(){};
	
	protected void initListener() {
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				undefineDialog();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while `BACK_COUNT` is 1 exits; otherwise the first tap arms it and
				// shows the exit hint unless `isAdding` and `isMeeting` are both true.
				if(BACK_COUNT==1){
					onBackPressed();
					BACK_COUNT=0;
				}else{
					BACK_COUNT=1;
					if((!isAdding)||(!isMeeting))
						Toast.makeText(ScreenCommonMemberPickerSummary.this, getResources().getString(R.string.sure_exit), Toast.LENGTH_SHORT).show();
				}
			}
		});
		search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});	
	}

	protected void enter() {}
	
	protected void undefineDialog(){}
	
	protected void search(){};
	
	/**
	 * Queries fContacts for the current user's uid on `MyApp.GLOABLE_ASYNC_TASK_EXECUTOR`.
	 * `onPostExecute` runs on the UI thread and replaces both the field and the app cache. A null
	 * result keeps the previous list.
	 */
	private void getFContacts() {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				return DatabaseControler.getInstance().getFContacts(MyApp.userInfo.getUid());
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
	
	/**
	 * No index has an action here; subclasses override to react to header entries.
	 */
	protected void chooseItem(int position){
		switch (position) {
			default:
				break;
			}
	}
	/**
	 * Builds organization rows, computing `mOrgs` from the root organization once and caching it
	 * in `MyApp.mOrgs`. Existing rows are removed first, so repeated calls do not duplicate them.
	 * The layout becomes visible even when there are no organizations.
	 */
	private void initOContactsView() {
		mOrgs = MyApp.mOrgs;
		if(mOrgs == null){
			mOrgs = GlobalOrganizationManager.getOrgsAttachTo(MyApp.root_org, MyApp.userInfo.getUid());
			MyApp.mOrgs= mOrgs;
		}
		oContactsLayout.setVisibility(View.VISIBLE);
		if ((mOrgs != null) && (mOrgs.size() != 0)) {
			if(oContactsLayout.getChildCount()>0)
				oContactsLayout.removeAllViews();
			for(int i = 0;i<mOrgs.size();i++){
				initOItems(oContactsLayout, i);
			}
		} 
	}
	
	private void initFContactsView() {
		// A null or empty list leaves the section hidden and sets no click listener.
		if (fContacts != null && !fContacts.isEmpty()) {
			fContactsLayout.setVisibility(View.VISIBLE);
			totalCount.setText(fContacts.size()+"");
			adapter.setData(fContacts);
			initSelected();
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position 0 is the header, so list position 3 maps to `fContacts.get(2)`.
					if (position < 1)
						return;
					Contacts contact = (Contacts) fContacts.get(position-1);
					// Clicks on an existing member, someone already in the meeting, or the current
					// user are ignored; in this class all three checks return false.
					if((!checkIsExisted(contact.getUid()))&& (!checkIsMeeting(contact.getUid())) && (!checkIsMyself(contact.getUid())))
						handleItemClick(contact);
				}
			});
			
			adapter.notifyDataSetChanged();
		}
	}
	
	protected void initSelected(){}
		
	/**
	 * Hands the contact to `CommonUtils.handleItemClick` with a callback object that maps its
	 * hooks onto this activity's overridable methods. Removal clears both the selection and the
	 * stored object, and adding fills both.
	 */
	public void handleItemClick(Contacts  contacts) {
		BACK_COUNT =0;
		CommonUtils.handleItemClick(contacts, new IHandleItem() {
			
			@Override
			public void setOkButton() {
				CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);
			}
			
			@Override
			public void removeImageView(String uid) {
				CommonUtils.removeImageView(uid, selectedImageViewMap, selectedCircleView, selectedImageLayout);
			}
			
			@Override
			public void removeAll() {
				removeAllSelected();
			}
			
			@Override
			public int setNumber() {
				return setMembersNumber();
			}

			@Override
			public boolean isSelected(String uid) {
				return checkIsSelected(uid);
			}
			
			@Override
			public void remove(String uid, String oid) {
				removeSelected(uid, oid);
				removeObject(uid);
			}

			@Override
			public void handleGenerateImageView(Contacts contacts) {
				generateImageView(contacts);
			}
			
			@Override
			public void add() {
				addSelected(contacts);
				addObject(contacts);
			}
		},membersNumber,max_pick_num, adapter);
	}
    
	

	
	public boolean checkIsSelected(String uid) {
		return false;
	}

	
	/**
	 * Inflates one row for `mOrgs.get(position)`, using the shared organization icon and a
	 * listener bound to the same position.
	 */
	protected void initOItems(LinearLayout view, int position) {
		View itemView = LayoutInflater.from(this).inflate(R.layout.contact_fragment_item, null);
		ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
		TextView text = (TextView) itemView.findViewById(R.id.text);
		icon.setImageResource(mImageViewArray[1]);
		text.setText(mOrgs.get(position).getName());
		itemView.setOnClickListener(new OItemClickListener(position));
		view.addView(itemView);
	}
	
	/**
	 * Returns `membersNumber` unchanged; this class never updates it.
	 */
	protected int setMembersNumber(){
		return membersNumber;
	}
	
	public void generateImageView(Contacts contacts) {}
	public void startActivitytoOrgPicker(int position) {}
	public boolean checkIsExisted(String uid) {
		return false;
	}
	public boolean checkIsMyself(String uid) {
		return false;
	}
	public boolean checkIsMeeting(String uid){
		return false;
	}
	
	
	@Override
	public boolean checkMaxMember(Organization org) {
		return false;
	}
	@Override
	public void removeSelected(String key) {
		
	}
	@Override
	public void addSelected(Contacts contact) {
		
	}
	@Override
	public void removeObject(String uid) {
		
	}
	@Override
	public void removeImageView(String uid) {
		
	}
	@Override
	public void addObject(Contacts contacts) {
		
	}
	@Override
	public void removeSelected(String uid, String oid) {
		
	}
	@Override
	public int checkIsOrgSelect(String oid, int sum) {
		// Reports `CommonUtils.NONE` for every organization until a subclass overrides it.
		return CommonUtils.NONE;
	}
}
