/*
 * Builds a search-driven person picker that wraps an outside result list and adapter, and shows
 * picked people as avatars in a scrolling strip. Tapping a result row goes through
 * addSelected(int). Depending on the row's match type, that call handles an organisation contact
 * or a phone-book contact, and it toggles the person in or out, subject to a cap. The uid list is
 * the one record of who is picked: existence checks, the cap check and removal all read it. Avatar
 * taps remove entries again.
 */
package com.gartevo.dj.utils.view;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.SearchResultAdapter;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.model.ContactBeanSearchItem;
import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.model.SearchType;
import com.gartevo.dj.utils.ContactBean;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 人员选择器界面
 */

public class PickerView extends RelativeLayout implements PickerInterface{
	private Context context;
	private View view;
	private SearchResultAdapter adapter;
	private GeneralContactsListView searchResultListView;
	/**
	 * Starts out holding the current user's uid, so that entry counts toward maxNum. It can be
	 * replaced wholesale through setSelectedOrgUids.
	 */
	private ArrayList<String> selectedOrgUids;
	private ArrayList<Contacts> selectedContacts;
	private ArrayList<ContactBean> selectedContactBeans;
	private Button okButton;
	private LayoutInflater inflater;
	private LinearLayout selectedImageLayout;
	private HorizontalScrollView scrollView;
	private Map<String, ImageView> selectedViewMap;
	private RelativeLayout Review;
	private String TAG = PickerView.class.getCanonicalName();
	private int pickerType = 0;
	private int maxNum; //最大人数数据
	
	/**
	 * PickerView构造函数，参数：最大选择数，搜索结果List，Adapter，以及该界面的模式
	 * @param context
	 * @param attrs
	 * @param maxNum
	 * @param searchResultListView
	 * @param adapter
	 * @param pickerType
	 */
	public PickerView(Context context, AttributeSet attrs, int maxNum,
			GeneralContactsListView searchResultListView, SearchResultAdapter adapter,int pickerType) {
		super(context, attrs);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.maxNum = maxNum;
		this.searchResultListView = searchResultListView;
		this.adapter = adapter;
		this.pickerType = pickerType;
		init();
	}
	
	/**
	 * 初始化参数
	 */
	
	private void init(){
		// Inflates the picker layout, looks up its parts, creates the empty collections and routes
		// every result-row click to addSelected(position).
		view = inflater.inflate(R.layout.picker_view, null);
		Review = (RelativeLayout)view.findViewById(R.id.bottom_layout);
		selectedImageLayout = (LinearLayout)view.findViewById(R.id.selected_img_linearlayout);
		scrollView = (HorizontalScrollView)view.findViewById(R.id.selected_scroll_view);
		okButton = (Button)view.findViewById(R.id.ok_button);
		selectedOrgUids = new ArrayList<String>();
		selectedContacts = new ArrayList<Contacts>();
		selectedContactBeans = new ArrayList<ContactBean>();
		selectedViewMap = new HashMap<String, ImageView>();
		selectedOrgUids.add(MyApp.userInfo.getUid());
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
		
		okButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {
				addSelected(position);

			}
		});
	}

	public ArrayList<String> getSelectedOrgUids() {
		return selectedOrgUids;
	}

	public void setSelectedOrgUids(ArrayList<String> selectedOrgUids) {
		this.selectedOrgUids = selectedOrgUids;
	}
	
	@Override
	public boolean checkIsExisted(String uid) {
		return  selectedOrgUids.contains(uid);
	}
	
	@Override
	public void removeSelected(String tabTag) {
		// Only the first matching uid is removed. The adapter is refreshed so the rows redraw
		// their selected state.
		if(tabTag == null)
			return;
		if(selectedOrgUids.contains(tabTag)){
			selectedOrgUids.remove(tabTag);
		}
		ImageView selectedIcon = selectedViewMap.get(tabTag);
		if(selectedIcon != null)
			selectedImageLayout.removeView(selectedIcon);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean checkIsOrgSelect(String oid, int type) {
		// Nothing to Do
		return false;
	}
	
	@Override
	public void addSelected(int pcs) {
		// The position indexes the adapter's data, so it has to match the row that was clicked.
		SearchResultModel model = adapter.getData().get(pcs);
		
		if (model != null) {
			// Match type 0 rows carry a Contacts and are keyed by uid; type 1 rows carry a
			// ContactBean and are keyed by its contact id as a string.
			int type = SearchType.getMatchType(model.getMatchType());
			switch (type) {
			case 0:
				Contacts contacts = ((ContactSearchItem)model).getContact();
				if(contacts != null) 
				{
					// The current user can never be toggled through a row.
					if (checkIsMyself(contacts.getUid())) {
						return;
					}
					// Tapping someone who is already picked removes them, so each row acts as an
					// on/off switch.
					if (checkIsExisted(contacts.getUid())) {
						removeSelected(contacts.getUid());
						adapter.notifyDataSetChanged();
						return;
					}
					// With maxNum 3, the seeded user plus two picks gives a size of 3, so the
					// third pick is refused without any message.
					if (checkMaxMember()) {
						return;
					}
					
					selectedContacts.add(contacts);
					selectedOrgUids.add(contacts.getUid());
					addSelectedImageView(contacts);
				}
				else 
					return; 
				break;
			case 1:
				ContactBean contactbean = ((ContactBeanSearchItem)model).getContactBean();
				if(contactbean != null) 
				{
					// Phone-book contacts skip the self check because they are keyed by contact
					// id, not by user uid.
					if (checkIsExisted(String.valueOf(contactbean.getContactId()))) {
						removeSelected(String.valueOf((contactbean.getContactId())));
						adapter.notifyDataSetChanged();
						return;
					}
					if (checkMaxMember()) {
						return;
					}
					
					selectedContactBeans.add(contactbean);
					selectedOrgUids.add(String.valueOf(contactbean.getContactId()));
					addSelectedImageView(contactbean);
				}
				else 
					return; 
				break;	
			default:
				Log.i(TAG, "tell me");
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 用于添加缩略图的方法
	 * @param contacts
	 */
	private void addSelectedImageView(Contacts contacts)
	{
		if(contacts == null)
			return;
		ImageView selectedIcon = (ImageView)inflater.inflate(R.layout.choose_imageview, selectedImageLayout, false);
		selectedImageLayout.addView(selectedIcon);
		// After the new avatar is measured, the strip scrolls so that its end is in view; it
		// scrolls only when the content is wider than the viewport.
		selectedIcon.postDelayed(new Runnable() {
			@Override
			public void run() {
				int scrollx = selectedImageLayout.getMeasuredWidth()
						- scrollView.getWidth();
				if (scrollx > 0) {
					scrollView.smoothScrollTo(scrollx, 0);
				}
			}
		}, 100L);
		
		// With no icon path, the default icon is set at once; otherwise the icon is loaded
		// asynchronously into this view.
		if (contacts.getIconPath() != null) {
			LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(),contacts.getIconPath(), selectedIcon);
		} else {
			selectedIcon.setImageResource(MyApp.defaultIconResId);
		}
		selectedViewMap.put(contacts.getUid(), selectedIcon);
		
		selectedIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeSelected(contacts.getUid());
			}
		});
		
	}
	
	/**
	 * 用于添加缩略图的方法
	 * @param contactBean
	 */
	private void addSelectedImageView(ContactBean contactBean)
	{
		if(contactBean == null)
			return;
		ImageView selectedIcon = (ImageView)inflater.inflate(R.layout.choose_imageview, selectedImageLayout, false);
		// The uid is built from a long contact id, so Long.parseLong below always gets a valid
		// number.
		final String uid = String.valueOf(contactBean.getContactId());
		selectedImageLayout.addView(selectedIcon);
		selectedIcon.postDelayed(new Runnable() {
			@Override
			public void run() {
				int scrollx = selectedImageLayout.getMeasuredWidth()
						- scrollView.getWidth();
				if (scrollx > 0) {
					scrollView.smoothScrollTo(scrollx, 0);
				}
			}
		}, 100L);
		
		// Reads the contact's photo from the system contacts provider on the calling thread.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(uid));
		InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
		
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				Log.e(TAG, "close photo stream failed", e);
			}
		}
		// A decoded photo gets a density setting and rounded corners before it is shown; with no
		// photo, the default icon is used.
		if (bitmap != null) {
			bitmap.setDensity(240);
			selectedIcon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2.0F));
		}else{
			selectedIcon.setImageResource(MyApp.defaultIconResId);
		}
		selectedViewMap.put(uid, selectedIcon);
		selectedIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeSelected(uid);
			}
		});
		
	}

	@Override
	public boolean checkIsMyself(String uid) {
		
		return TextUtils.equals(MyApp.userInfo.getUid(), uid);
	}

	@Override
	public void addSelectedList(ArrayList<String> uid) {
		// Each uid is appended without a duplicate check, and every one of them counts toward
		// checkMaxMember.
		if(uid != null && selectedOrgUids!= null){
			for(String singleString:uid){
				selectedOrgUids.add(singleString);
			}
		}
		
	}

	@Override
	public boolean checkIsMeeting(String uid) {
		// Nothing to Do
		return false;
	}
	@Override
	public boolean checkIsChattingFriend(String uid) {
		// Nothing to Do
		return false;
	}


	@Override
	public boolean checkIsOrgExist(String oid) {
		// Nothing to Do
		return false;
	}

	@Override
	public boolean checkIsSelected(String uid) {
		// Nothing to Do
		return false;
	}

	/**
	 * True once the selection, the current user included, holds maxNum entries.
	 */
	@Override
	public boolean checkMaxMember() {
		return selectedOrgUids.size() >= maxNum;
	}

	@Override
	public void addSelected(Contacts contacts, int type) {
		// Nothing to Do
	}

	@Override
	public void removeSelected(String key, String oidkey) {
		// Nothing to Do
	}

	

	
}
