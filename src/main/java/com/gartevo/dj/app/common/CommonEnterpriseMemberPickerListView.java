/*
 * Shows an organization and contact tree in which tapping a contact toggles whether that member is
 * selected. Tapping an organization opens that organization in the list. Every callback casts the
 * hosting Context to HandleItem, so the screen that hosts this view must implement that interface.
 * Tapping a contact checks three host-side exclusions first, then runs handleItemClick.
 * handleItemClick sends the toggle through CommonUtils, which keeps selectedMemberListUid and
 * selectedOrgMap in step with the host's own lists and image strip.
 */
package com.gartevo.dj.app.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.GeneralGroupListView;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommonEnterpriseMemberPickerListView extends GeneralGroupListView {

	public CommonEnterpriseMemberPickerListView(Context context) {
		super(context);
	}
	public CommonEnterpriseMemberPickerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CommonEnterpriseMemberPickerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Uids of the currently picked members. checkIsSelected answers from this list, and
	 * addSelected and removeSelected change it through CommonUtils.
	 */
	public ArrayList<String> selectedMemberListUid = new ArrayList<String>();
	public Map<String, ImageView> selectedImageViewMap = new HashMap<String, ImageView>();
	public Map<String, CircleView> selectedCircleView = new HashMap<String, CircleView>();
	public Map<String,String> selectedOrgMap = new HashMap<String,String>();
	public Handler updateHandler = new Handler();
	
	
	/**
	 * Delegates to CommonUtils using this view's uid list. No null handling of uid is done here.
	 */
	public boolean checkIsSelected(String uid){
		return CommonUtils.checkIsSelected(uid, selectedMemberListUid);
	}
	
	protected void initListener(){
		super.initListener();
		groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Group types 0, 2 and 3 get handling below; any other type falls through and only
				// the default return applies.
				int type = adapter.getGroupType(groupPosition);
				// 0: organization group, 2 and 3: contact entries
				if(type == 0){
					// The field is public and could have been nulled, so a fresh Handler is made
					// before posting.
					if(updateHandler == null){
						updateHandler = new Handler();
					}
					// The collapse and reload are posted rather than run inline, so they happen
					// after this click dispatch has returned.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							groupList.collapseGroup(groupPosition);
							updateDataAndUI(orgData.get(groupPosition));
						}
					};
					updateHandler.post(runnable);
				} else if(type == 2 || type == 3){
					// Type 2 and 3 groups are expected to hold a Contacts object at this position
					// in orgData, otherwise the cast fails.
					Contacts contacts = (Contacts) orgData.get(groupPosition);
					if(!((HandleItem)context).checkIsExistedForListView(contacts.getUid()) && !((HandleItem)context).checkIsMeetingForListView(contacts.getUid()) && 
							!((HandleItem)context).checkIsMyselfForListView(contacts.getUid()))
						handleItemClick(contacts);
				}
				// Returning false leaves the ExpandableListView's default expand/collapse handling
				// in place.
				return false;
			}
			
		});
		groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// A child is the contact at childPosition in the contacts list of its group's
				// entry.
				Contacts contacts = (Contacts) orgData.get(groupPosition).getContactsList().get(childPosition);
				if(!((HandleItem)context).checkIsMeetingForListView(contacts.getUid()) && !((HandleItem)context).checkIsExistedForListView(contacts.getUid()) &&
						!((HandleItem)context).checkIsMyselfForListView(contacts.getUid()))
					handleItemClick(contacts);
				
				return false;
			}
		});
	}
	/**
	 * Implemented by the hosting Context. The view reads counts and limits from it and notifies it
	 * on every add, remove or reset.
	 */
	public interface HandleItem {
		public void generateImageViewForListView(Contacts contacts);
		public void addObjectForListView(Contacts contacts);
		public void removeObjectForListView(String uid);
		public void removeImageViewForListView(String uid);
		public void setOkButtonForListView();
		public int setMaxPickNum();
		public int setMembersNumber();
		public void removeAll();
		public boolean checkIsMyselfForListView(String uid);
		public boolean checkIsMeetingForListView(String uid);
		public boolean checkIsExistedForListView(String uid);
	}
	
	public void addSelected(Contacts contact) {
		CommonUtils.addSelected(contact.getUid(), selectedMemberListUid, selectedOrgMap);
	}

	/**
	 * Only key is passed to CommonUtils, together with this view's uid list and organization map.
	 */
	public void removeSelected(String key, String oidkey) {
		CommonUtils.removeSelected(key, selectedMemberListUid, selectedOrgMap);
	}
	
	/**
	 * Wraps the host and this view's selection state in a CommonUtils.IHandleItem. The current
	 * member count and the maximum pick count are read from the host when the click happens, not
	 * cached.
	 */
	public void handleItemClick(Contacts contacts){
		CommonUtils.handleItemClick(contacts, new CommonUtils.IHandleItem(){

			@Override
			public int setNumber() {
				return ((HandleItem)context).setMembersNumber();
			}

			@Override
			public void remove(String uid, String oid) {
				// Clears this view's own record first, then tells the host to drop its object.
				removeSelected(uid , contacts.getOid());
				((HandleItem)context).removeObjectForListView(uid);
			}

			@Override
			public void removeImageView(String uid) {
				((HandleItem)context).removeImageViewForListView(uid);
			}

			@Override
			public void handleGenerateImageView(Contacts contact) {
				((HandleItem)context).generateImageViewForListView(contacts);
			}

			@Override
			public boolean isSelected(String uid) {
				return checkIsSelected(uid);
			}

			@Override
			public void add() {
				// Records the uid locally before the host adds its own object, so the two stay in
				// step.
				addSelected(contacts);
				((HandleItem)context).addObjectForListView(contacts);
			}

			@Override
			public void setOkButton() {
				((HandleItem)context).setOkButtonForListView();
			}

			@Override
			public void removeAll() {
				((HandleItem)context).removeAll();					
			}
			
		}, ((HandleItem)context).setMembersNumber(), ((HandleItem)context).setMaxPickNum(), adapter);
	}

}
