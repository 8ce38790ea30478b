/*
 * Lets the user pick members in three modes: for a new discussion group, for an existing group
 * passed in as "group", or as a plain contact selection handed back to the caller when "startFor"
 * equals SELECT_CONTACTS. initData fills the shared lists held by GroupMembersFactory: the creator
 * and any passed-in contact when creating, or the group's stored members when a group is given.
 * The enterprise, group and organization sub-pickers are started for a result and edit those same
 * lists, so onActivityResult reloads from the factory and rebuilds the markers, chips and OK
 * button. enter then returns the UIDs to the caller or passes the list to CommonUtils.GroupEnter.
 */
package com.gartevo.dj.app;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.common.ScreenCommonMemberPickerSummary;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;

/**
 * 创建群组和为群组添加新成员
 * 
 *
 */
public class ScreenGroupMemberPicker extends ScreenCommonMemberPickerSummary
{

	//用于选择创建讨论组的成员
	public static GroupMember selectedMember;
	private static String TAG = ScreenGroupMemberPicker.class
			.getCanonicalName();
	//机构成员选择界面的请求码
	public static int ORG_PICKER = 5;
	//企业成员选择界面的请求码
	public static int ENTERPRISE_PICKER = 6;
	//创建群组已选择的成员列表
	private ArrayList<GroupMember> groupMemberList ;
	//创建群组已选择的成员UID列表
	private ArrayList<String> groupMemberListUid = new ArrayList<String>();
	//初始的已选成员列表
	private ArrayList<GroupMember> existGroupMemberList ;
	//创建/激活圈子标识
	private boolean isCreateDisGroup; 
	//创建的讨论组
	private Group group;
	/**
	 * The group creator, built with 1 as the third GroupMember argument where other members get 0.
	 */
	private GroupMember Master = null;
	/**
	 * Value of the "startFor" extra that switches the screen to returning the picked UIDs to the
	 * caller instead of entering a group.
	 */
	public static final int SELECT_CONTACTS = 10001;
	//最大可选择的群成员数目
	private int max_pick_num = MyApp.MAX_GROUP_PICK_NUM;
	
	private boolean isExists = true;

	private volatile boolean isCreateGroupRunning = false;
	

	/**
	 * Running member count set in initData: the group's size when activating, or 1 for the creator
	 * plus 1 for a passed-in contact when creating.
	 */
	private int groupmemberNum = 0;
	

	/**
	 * The count comes from groupMemberList, which after initData is the factory's shared list, so
	 * it includes the creator and existing members; setOkButton shows it against max_pick_num.
	 */
	@Override
	protected int setMembersNumber()
	{
		return groupMemberList.size();
	}
	
	private boolean isGroupMemberPick = true;
	//最大可选择的群成员数目
	private int MAX_GROUPMEMBERS_NUM=MyApp.MAX_GROUP_PICK_NUM;
	private int startFor = 0;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		// initData must run before initView, because initView calls setOkButton, which reads
		// groupMemberList.
		initData();
		initView();
		initListener();
		onRegist();
	}
	protected void initListener()
	{
		super.initListener();
	}
	protected void initData()
	{
		super.initData();
		//获取传送过来的值
		Intent intent = getIntent();
		groupMemberList = new ArrayList<GroupMember>();
		existGroupMemberList = new ArrayList<GroupMember>();
		if(intent != null)
		{
			
			//选择的联系人
			Contacts selectedContacts = new Contacts();
			//获取传入的参数
			isCreateDisGroup = intent.getBooleanExtra("isCreateDisGroup", false);
			// The caller's limit is read here but only becomes max_pick_num in SELECT_CONTACTS
			// mode; in other modes MyApp.MAX_GROUP_PICK_NUM stays in force.
			MAX_GROUPMEMBERS_NUM=intent.getIntExtra("MAX_GROUPMEMBERS_NUM", MyApp.MAX_GROUP_PICK_NUM);
			startFor = intent.getIntExtra("startFor", 0);
			if (startFor == SELECT_CONTACTS) {
				// In selection mode selectedMember becomes the logged-in user, and only when both
				// userInfo and its user are present.
				if ((MyApp.userInfo != null) && (MyApp.userInfo.getUser() != null)) {
					selectedMember = new GroupMember("" , MyApp.userInfo.getUid(), 0 ,MyApp.userInfo.getUser().getMobileNum());
					selectedMember.setName(MyApp.userInfo.getUser().getName());
				}
				max_pick_num = MAX_GROUPMEMBERS_NUM;
			}
			if (isCreateDisGroup) {
				selectedContacts = (Contacts) intent.getSerializableExtra("selectedContacts");
				//覆盖以前的
				GroupMembersFactory.clearGroupMemberList();
				GroupMembersFactory.clearExistGroupMemberList();
				if (selectedContacts != null) {
					selectedMember = new GroupMember("" , selectedContacts.getUid(), 0 , selectedContacts.getMobileNum());
					selectedMember.setName(selectedContacts.getName());
				}
				//创建者
				Master = new GroupMember("" , MyApp.userInfo.getUid(), 1 , MyApp.userInfo.getUser().getMobileNum());
				Master.setName(MyApp.userInfo.getUser().getName());
				GroupMembersFactory.getGroupMemberList().add(Master);
				// Adding to the existing list as well makes checkIsExisted report the creator, and
				// the contact below, as already in the group.
				GroupMembersFactory.getExistGroupMemberList().add(Master);
				// The contact is skipped when it is the creator, so the user is not listed twice.
				if (selectedContacts != null ) 
					if(!Master.getUid().equals(selectedMember.getUid())) {
						GroupMembersFactory.getGroupMemberList().add(selectedMember);
						GroupMembersFactory.getExistGroupMemberList().add(selectedMember);

					}
				GroupMembersFactory.setMaster(Master);
			}
			//接收激活群组的信息
			group = (Group) intent.getParcelableExtra("group");
			if (group != null) {
				if (LoginControler.checkIsElggLogin()) {
					Log.d(TAG, "The group is: " + group);
					String loginUid = MyApp.userInfo.getUid();
					// Two separate database queries fill the working list and the existing list
					// with the group's stored members.
					GroupMembersFactory.setGroupMemberList((ArrayList<GroupMember>)DatabaseControler.getInstance().getGroupMembers(null, group.getId(), loginUid));
					GroupMembersFactory.setExistGroupMemberList((ArrayList<GroupMember>)DatabaseControler.getInstance().getGroupMembers(null, group.getId(), loginUid));
					//更新群组人数
					groupmemberNum = setMembersNumber();

					Log.d(TAG, "The groupMember is: " + groupMemberList);

				}
			}
			//从工厂中读取数据，保证数据的全局一致性
			groupMemberList = GroupMembersFactory.getGroupMemberList();
			existGroupMemberList = GroupMembersFactory.getExistGroupMemberList();
			//获取从联系人列表传过来的值
			Contacts currentFriend = (Contacts) intent.getSerializableExtra("selectedContacts");
			if (currentFriend != null) {
				groupmemberNum ++;
			}

			if (groupMemberList != null)
				setMembersNumber();

			// Creating resets the count: 1 for the creator, 2 when a contact was passed in.
			if (isCreateDisGroup) {
				groupmemberNum = 1;
				if (currentFriend != null)
					groupmemberNum ++;
			}
		}
		// Passes the limit to the base picker, e.g. the caller's MAX_GROUPMEMBERS_NUM in selection
		// mode, otherwise MyApp.MAX_GROUP_PICK_NUM.
		super.set_max_pick_num(max_pick_num);
	}
	protected void initView()
	{
		super.initView();
		setOkButton();
	}
	@Override
	protected void chooseItem(int which)
	{
		BACK_COUNT = 0;
		// Item 0 opens the enterprise picker and items 2 and 3 open the group list in member-pick
		// mode; any other value does nothing. Both reuse ENTERPRISE_PICKER so onActivityResult
		// refreshes afterwards.
		switch (which)
		{

			// 企业成员
			case 0:{
				Intent intent = new Intent(this, ScreenGroupEnterpriseMemberPicker.class);
				intent.putExtra("isCreateDisGroup", isCreateDisGroup);
				Bundle bundle = new Bundle();
				bundle.putParcelable("group", group);
				// The selection mode and limit are forwarded so the sub-picker can apply the same
				// rules.
				if (startFor == SELECT_CONTACTS) {
					bundle.putInt("startFor", startFor);
					bundle.putInt("MAX_GROUPMEMBERS_NUM", MAX_GROUPMEMBERS_NUM);
				}
				intent.putExtras(bundle);
				this.startActivityForResult(intent,ENTERPRISE_PICKER);
				break;
			}
			
			// 群组成员
			case 2:
			case 3:{
				Intent intent = new Intent(this, ScreenGroupMain.class);
				intent.putExtra("isCreateDisGroup", isCreateDisGroup);
				intent.putExtra("isGroupMemberPick", isGroupMemberPick);
				intent.putExtra("group", group);
				if (startFor == SELECT_CONTACTS) {
					intent.putExtra("startFor", startFor);
					intent.putExtra("MAX_GROUPMEMBERS_NUM", MAX_GROUPMEMBERS_NUM);
				}
				this.startActivityForResult(intent,ENTERPRISE_PICKER);
				break;
			}

		}
	}
	//跳到机构成员选择总界面
	@Override
	public void startActivitytoOrgPicker(int position)
	{
		BACK_COUNT = 0;
		Intent intent = new Intent(this, ScreenGroupOrgPicker.class);
		Bundle bundle = new Bundle();
		
		intent.putExtra("isCreateDisGroup", isCreateDisGroup);
		bundle.putParcelable("group", group);
		intent.putExtras(bundle);
		// The organization at the tapped position is passed whole for the sub-picker to list.
		intent.putExtra("org", mOrgs.get(position));
		this.startActivityForResult(intent, ORG_PICKER);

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
	public boolean checkIsExisted(String uid)
	{
		return CommonUtils.checkIsExisted(uid, existGroupMemberList);
	}
	
	@Override
	public boolean checkIsSelected(String uid)
	{
		// Selection is checked against the base class's selectedMemberListUid, not
		// groupMemberListUid.
		return CommonUtils.checkIsSelected(uid, selectedMemberListUid);
	}
	
	@Override
	public int checkIsOrgSelect(String oid, int sum)
	{
		// This screen never reports an organization as selected.
		return CommonUtils.NONE;
	}
	
	
	@Override
	public boolean checkMaxMember(Organization org)
	{
		return false;
	}
	
	@Override
	public void addSelected(Contacts contacts)
	{
		// Only the UID marker is recorded here; addObject puts the contact into the shared member
		// list.
		CommonUtils.addSelected(contacts.getUid(), selectedMemberListUid, null);
	}
	
	@Override
	public void addObject(Contacts contacts)
	{
		CommonUtils.addObject(contacts, null, groupMemberList, 1);
	}
	
	@Override
	public void removeSelected(String key, String oidkey)
	{
		// The organization key is ignored; only the member UID is removed.
		removeSelected(key);
		
	}
	
	@Override
	public void removeSelected(String uid)
	{
		CommonUtils.removeSelected(uid, selectedMemberListUid, null);
	}

	
	@Override
	public void removeObject(String uid)
	{
		CommonUtils.removeObject(uid, groupMemberList);
	}
	
	@Override
	public void removeImageView(String uid)
	{
		CommonUtils.removeImageView(uid, selectedImageViewMap, null, selectedImageLayout);
	}
	
	@Override
	public void setOkButton()
	{
		CommonUtils.setOkButtonText(okButton, setMembersNumber() , max_pick_num);
	}
	
	
	@Override
	protected void initSelected()
	{
		selectedMemberListUid.clear();
		// The markers are cleared and then rebuilt from groupMemberList against fContacts.
		CommonUtils.initSelected(fContacts, groupMemberList, CommonUtils.LOCATION_ENTERPRISE_PICKER, selectedMemberListUid);
	}
	
	@Override
	protected void initImageView()
	{
		CommonUtils.initImageView(groupMemberList, this, selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
	}
	
	@Override
	public void generateImageView(Contacts friend)
	{
		CommonUtils.generateImageViewMap(friend, 1, this, selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);	
	}
	
	@Override
	public void removeAllSelected()
	{
		CommonUtils.removeAll(selectedMemberListUid, null, groupMemberList, selectedImageViewMap, selectedCircleView, selectedImageLayout);
	}
	
	@Override
	protected void enter()
	{
		// Selection mode returns the UIDs and finishes; the other modes create or update a group
		// through GroupEnter.
		if (startFor == SELECT_CONTACTS) {
			submitResult();
		}
		else 
			CommonUtils.GroupEnter(groupMemberList, this, group, isCreateDisGroup);

	}
	
	private void submitResult() {
		// groupMemberListUid is rebuilt here from groupMemberList. While it is empty a toast is
		// shown and the screen stays open.
		groupMemberListUid.clear();
		for (GroupMember member : groupMemberList) {
			groupMemberListUid.add(member.getUid());
		}
		if((groupMemberListUid != null) && (groupMemberListUid.size() > 0))
		{
		    Intent intent = new Intent();
		    Bundle bundle = new Bundle();
			// The result holds "dataList", the ArrayList of UIDs of every entry in
			// groupMemberList.
			bundle.putSerializable("dataList", groupMemberListUid);
			intent.putExtras(bundle);
		    this.setResult(RESULT_OK, intent);
		    finish();
		}
		else{
			Toast.makeText(this,getResources().getString(R.string.select_member) , Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void search()
	{		
		CommonUtils.search(this, "isgPicker", max_pick_num);
	}
	//处理子界面返回的选择结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The organization and enterprise pickers trigger a refresh on any result, cancels
		// included, since they edit the shared list directly; request code 3 triggers one only on
		// RESULT_OK.
		if ((requestCode == 3 && resultCode == RESULT_OK) || (requestCode == ORG_PICKER)|| (requestCode ==ENTERPRISE_PICKER))
		{
			// The factory list is fetched again so the field points at whatever list the
			// sub-picker left there.
			groupMemberList = GroupMembersFactory.getGroupMemberList();
			groupMemberListUid.clear();
			for (GroupMember member : groupMemberList) {
				groupMemberListUid.add(member.getUid());
			}
			initSelected();
			initImageView();
			setOkButton();
			adapter.notifyDataSetChanged();
			// 根据返回结果决定是否直接进入
			if ((data != null) && (data.hasExtra("isEntering"))) {
				Boolean isEntering = data.getBooleanExtra("isEntering", false);
				if (isEntering)
					enter();
			}
		}
	}
}
