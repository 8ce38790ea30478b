/*
 * Lets the user pick members from one organization, passed in as "org", and writes the picks into
 * the GroupMembersFactory lists shared with ScreenGroupMemberPicker, so the parent sees the
 * changes when this screen returns. Selection markers live on the base class's listView
 * (selectedMemberListUid and selectedOrgMap). The HandleItem callbacks from that list view route
 * to the same CommonUtils helpers as the screen's own overrides. The pick limit is fixed at
 * MyApp.MAX_GROUP_PICK_NUM, and enter creates or updates the group directly through
 * CommonUtils.GroupEnter.
 */
package com.gartevo.dj.app;

import android.content.Intent;
import android.os.Bundle;

import com.gartevo.dj.app.common.CommonEnterpriseMemberPickerListView;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.common.ScreenCommonOrgPicker;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;
import java.util.List;

public class ScreenGroupOrgPicker extends ScreenCommonOrgPicker implements
		CommonEnterpriseMemberPickerListView.HandleItem
{
	// 最大可选择的群成员数目
	private static final int max_pick_num = MyApp.MAX_GROUP_PICK_NUM;
	//创建群组的成员Manager
	private ArrayList<GroupMember> groupMemberList ;
	//初始的已选成员列表
	private ArrayList<GroupMember> existGroupMemberList ;
	private boolean isCreateDisGroup; 
	private Group group;
	

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
	}
	
	/**
	 * The two new lists are replaced at once by the factory lists; only the shared ones are used
	 * afterwards.
	 */
	protected void initData()
	{
		//创建群组的成员
		groupMemberList = new ArrayList<GroupMember>();
		existGroupMemberList = new ArrayList<GroupMember>();
		// 读取组织机构信息
		Intent intent = getIntent();
		// "org" is required: initSelected reads its contact list without a null check.
		org = (Organization) intent.getSerializableExtra("org");
		
		//将该列表共享
		groupMemberList = GroupMembersFactory.getGroupMemberList();
		existGroupMemberList = GroupMembersFactory.getExistGroupMemberList();
	    group = (Group) intent.getParcelableExtra("group");
		isCreateDisGroup = intent.getBooleanExtra("isCreateDisGroup", false);

	}
	
	protected void initView()
	{
		super.initView();
		setOkButton();
	}
	
	@Override
	protected void initSelected()
	{
		//将机构成员变为List
		List<Organization> fContacts = new ArrayList<Organization>();
		// The organization's contacts are copied into a new list that is used as the candidate
		// set.
		fContacts.addAll(org.getContactsList());
		// Old markers are cleared so UIDs dropped from the shared list do not stay marked.
		listView.selectedMemberListUid.clear();
		CommonUtils.initSelected(fContacts, groupMemberList, CommonUtils.LOCATION_ENTERPRISE_PICKER, listView.selectedMemberListUid);
	}
	
	@Override
	protected void initImageView()
	{
		CommonUtils.initImageView(groupMemberList, this, listView.selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
	}
	
	@Override
	public boolean checkIsMyself(String uid)
	{
		return CommonUtils.checkIsMyself(uid);
	}
	
	@Override
	public boolean checkIsMeeting(String uid)
	{
		return false;
	}
	
	@Override
	public boolean checkMaxMember(Organization org)
	{
		return false;
	}
	
	@Override
	public boolean checkIsExisted(String uid)
	{
		return CommonUtils.checkIsExisted(uid, existGroupMemberList);
	}
	
	@Override
	public boolean checkIsSelected(String uid)
	{
		return CommonUtils.checkIsSelected(uid, listView.selectedMemberListUid);
	}
	
	@Override
	public int checkIsOrgSelect(String oid, int sum)
	{
		// Unlike the parent picker, this delegates to CommonUtils with the list view so that
		// organization rows can show a selection state.
		return CommonUtils.checkIsOrgSelect(oid, sum, listView);
	}
	
	@Override
	public void addSelected(Contacts contact)
	{
		// The UID is also recorded in selectedOrgMap, which ties selections to organizations.
		CommonUtils.addSelected(contact.getUid(), listView.selectedMemberListUid, listView.selectedOrgMap);		
	}
	
	@Override
	public void addObject(Contacts contacts)
	{
		CommonUtils.addObject(contacts, null, groupMemberList, 1);
	}
	
	@Override
	public void generateImageView(Contacts contact)
	{
		CommonUtils.generateImageViewMap(contact, 1, this, listView.selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
	}
	
	@Override
	public void removeSelected(String key, String oidkey)
	{
		// oidkey is not passed on; the UID key is removed from both the UID list and the
		// organization map.
		CommonUtils.removeSelected(key, listView.selectedMemberListUid, listView.selectedOrgMap);
		
	}
	
	@Override
	public void removeSelected(String uid)
	{
		
	}
	
	@Override
	public void removeObject(String uid)
	{
	    CommonUtils.removeObject(uid, groupMemberList);
	}
	
	@Override
	public void removeImageView(String uid)
	{
		CommonUtils.removeImageView(uid, listView.selectedImageViewMap, null, selectedImageLayout);
	}
	
	@Override
    public void setOkButton() { 
        CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);
	}
	
	@Override
	public int setMaxPickNum()
	{
		// Reports the fixed limit to the base picker.
		return max_pick_num;
	}
	
	@Override
	public void addObjectForListView(Contacts contacts)
	{
		CommonUtils.addObject(contacts, null, groupMemberList, 1);
	}
	
	@Override
	public void generateImageViewForListView(Contacts contacts)
	{
		CommonUtils.generateImageViewMap(contacts, 1, this, listView.selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
	}

	
	@Override
	public void removeObjectForListView(String uid)
	{
	    CommonUtils.removeObject(uid, groupMemberList);
	}
	
	@Override
	public void removeImageViewForListView(String key)
	{
		CommonUtils.removeImageView(key, listView.selectedImageViewMap, null, selectedImageLayout);
	}
	
	@Override
	public int setMembersNumber()
	{
		// Counts the shared factory list, so members added on other screens and the creator are
		// included.
		return groupMemberList.size();
	}
	
	@Override
	public void setOkButtonForListView()
	{
		
		CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);

		
	}
	
	@Override
	public boolean checkIsMeetingForListView(String uid)
	{
		return false;
	}
	
	@Override
	public boolean checkIsExistedForListView(String uid)
	{
		// List-view checks reuse the screen's own checks so both paths apply the same rules.
		return checkIsExisted(uid);
	}
	
	@Override
	public boolean checkIsMyselfForListView(String uid)
	{
		return checkIsMyself(uid);
	}
	
	@Override
	protected void enter()
	{

		CommonUtils.GroupEnter(groupMemberList, this, group, isCreateDisGroup);
		
	}

	@Override
	protected void search()
	{
		CommonUtils.search(this, "isgPicker", max_pick_num);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
        // Only request code 3 with RESULT_OK rebuilds the markers, chips and button here.
        if(requestCode == 3 && resultCode==RESULT_OK ) {
    	    initSelected(); 
    		initImageView();
			setOkButton();
    		adapter.notifyDataSetChanged();
    		
    		// A missing result intent counts as not entering.
    		Boolean isEntering = data != null && data.getBooleanExtra("isEntering", false);
			if(isEntering)
				enter();
    	}
		
	}

	@Override
	public void removeAllSelected()
	{	
		// Clears the UID markers, organization map, shared member list and chips in one call.
		CommonUtils.removeAll(listView.selectedMemberListUid, listView.selectedOrgMap, groupMemberList, listView.selectedImageViewMap, listView.selectedCircleView, selectedImageLayout);
	}
	
	@Override
	public void removeAll()
	{
        // Whole-list clears from the base class go through removeAllSelected.
        removeAllSelected();

	}
	

}
