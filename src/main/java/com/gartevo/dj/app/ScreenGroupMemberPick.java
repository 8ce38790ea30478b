/*
 * Lets the user pick group members for a selection, with a scrolling list, a strip of avatars for
 * those already chosen and an OK button whose text shows the count against max_pick_num. onCreate
 * reads the intent and GroupMembersFactory lists, builds the views, then loads members from the
 * local database on a background task. If that load returns null or its size differs from the
 * group's member count, it fetches the group from the server, saves the members and reloads them
 * from the database, and GetGroupInfoHandler refreshes the list on the main thread. Taps go
 * through CommonUtils.handleItemClick, whose callbacks keep groupMemberList, selectedMemberListUid
 * and the avatar maps in step. OK passes groupMemberList to CommonUtils.GroupEnter.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.GroupMembersAdapter;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.GeneralContactsListView;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.StringUtils;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：群组成员选择
 */
public class ScreenGroupMemberPick extends PickerActivity {
	
	/**
	 * Limit passed to every CommonUtils call that builds avatars or sets the OK button text.
	 */
	private final static int max_pick_num = MyApp.MAX_GROUP_PICK_NUM;
	
	private GeneralContactsListView listView;
	
	private ImageButton back;
	private TextView grouptitle;
	private ImageView search;
	private Button okButton;
		
	private Group group;
	private Group pGroup;											//父群组
	private boolean isCreateDisGroup;								//是否创建讨论组
	/**
	 * Taken from GroupMembersFactory in initData; addObject and removeObject edit it, and
	 * getMemberNumber returns its size.
	 */
	private ArrayList<GroupMember> groupMemberList;					//已选择的群组成员列表
	/**
	 * Members already in the group; their uids fill existedGroupMemberUid so taps on them are
	 * ignored.
	 */
	private ArrayList<GroupMember> existGroupMemberList;
	/**
	 * Size of groupMemberList when the screen opens, handed to CommonUtils.handleItemClick.
	 */
	private int groupMemberNum;										//初始已选人数
	/**
	 * Replaced by the database or server result; item clicks index into it by position, so it must
	 * be the list the adapter shows.
	 */
	private List<GroupMember>groupMembers = new ArrayList<GroupMember>();				//群组成员列表
	/**
	 * Uids of chosen members, kept parallel to groupMemberList so checkIsSelected is a simple
	 * lookup.
	 */
	private ArrayList<String> selectedMemberListUid = new ArrayList<String>();;
	private ArrayList<String> existedGroupMemberUid = new ArrayList<String>();; 
	private Map<String, ImageView> selectedImageViewMap = new HashMap<String, ImageView>();	//存放选中图片的列表
	private Map<String, CircleView> selectedCircleView = new HashMap<String, CircleView>();
	private HorizontalScrollView scrollView;	//水平的滚动视图
	private LinearLayout selectedImageLayout;
	
	private GroupMembersAdapter groupMembersAdapter;
	/**
	 * Stops a second server fetch from starting while one is pending; the handler clears it on any
	 * message.
	 */
	private boolean isGetMemeberNetRunning = false;
	/**
	 * Built during construction on the main thread, so server callbacks post their result codes
	 * back to the main looper.
	 */
	private GetGroupInfoHandler handler = new GetGroupInfoHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SysApplication.getInstance().addActivity(this);
		setContentView(R.layout.screen_group_member_picker);
		// initData runs first because initView needs group and groupMemberList.
		initData();
		initView();
		initListener();
	}

	private void initData() {
		Intent intent = getIntent();
		group = intent.getParcelableExtra("group");
		pGroup = intent.getParcelableExtra("pGroup");
		isCreateDisGroup = intent.getBooleanExtra("isCreateDisGroup", false);
		groupMemberList = GroupMembersFactory.getGroupMemberList();	
		existGroupMemberList = GroupMembersFactory.getExistGroupMemberList();
		groupMemberNum = getMemberNumber();
		setExistedGroupMemberUid();
	}
	
	private void setExistedGroupMemberUid() {
		existedGroupMemberUid.clear();
		for(GroupMember groupMember: existGroupMemberList) {
			existedGroupMemberUid.add(groupMember.getUid());
		}
	}
	
	private void initView() {
		listView = (GeneralContactsListView) findViewById(R.id.group_members_list);	
		back = (ImageButton) findViewById(R.id.back);
		grouptitle = (TextView) findViewById(R.id.title);
		search = (ImageView) findViewById(R.id.search);
		okButton = (Button) findViewById(R.id.ok_button);				  
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);			    
		selectedImageLayout = (LinearLayout) findViewById(R.id.selected_img_layout);
		groupMembersAdapter = new GroupMembersAdapter(this,listView,group);							
		groupMembersAdapter.setGroupMemberPick(true);
		initShowGroupMember();
		// Loading is asynchronous, so the adapter first gets the still-empty groupMembers and
		// updateList swaps in the real list later.
		getGroupMembers();
		groupMembersAdapter.setListData(groupMembers);
		listView.setAdapter(groupMembersAdapter);
		initSelected();
		setOkButton();
		initImageView();		
	}
	
	private void initListener() {
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {			
				onBackPressed();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enter();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// The position is used directly as an index into groupMembers; members already
					// in the group and the current user are skipped.
					GroupMember groupMember = groupMembers.get(position);
					//已在群组中或者是自己时不处理
					if(!checkIsExisted(groupMember.getUid()) && !checkIsMyself(groupMember.getUid()))
						handleItemClick(groupMember);
						
			}
		});
	}
	
	public void handleItemClick(final Contacts contacts) {
		// CommonUtils drives the toggle; the callbacks below update this screen's lists, avatars
		// and button.
		CommonUtils.handleItemClick(contacts, new CommonUtils.IHandleItem() {
			
			@Override
			public boolean isSelected(String uid) {
				return checkIsSelected(uid);
			}
			
			@Override
			public void add() {
				addObject(contacts);
				addSelected(contacts);
			}
			
			@Override
			public void handleGenerateImageView(Contacts contact) {
				CommonUtils.generateImageViewMap(contact,ScreenGroupMemberPick.this, selectedImageViewMap, selectedCircleView, selectedImageLayout, scrollView, groupMembersAdapter, okButton,max_pick_num);
			}
			
			@Override
			public void removeImageView(String uid) {
				CommonUtils.removeImageView(uid, selectedImageViewMap, selectedCircleView, selectedImageLayout);
			}
			
			@Override
			public int setNumber() {
				return getMemberNumber();
			}
			
			@Override
			public void setOkButton() {
				CommonUtils.setOkButtonText(okButton, getMemberNumber(),max_pick_num);
			}
			
			// The organization id is ignored because selections here are tracked by uid only.
			@Override
			public void remove(String uid, String oid) {
				removeObject(uid);
				removeSelected(uid);		
			}

			@Override
			public void removeAll() {
				removeAllSelected();
			}
		},groupMemberNum, max_pick_num,groupMembersAdapter);
	}
	
	/**
	 * 根据已经选住的群组列表 初始化选取名单
	 */
	private void initSelected() {
		// Rebuilds the uid list from groupMemberList so both start with the same members.
		selectedMemberListUid.clear();
		for (GroupMember groupMember : groupMemberList) {
			selectedMemberListUid.add(groupMember.getUid());
		}
	}

	private void initImageView() {
		CommonUtils.initImageView(groupMemberList, this, selectedImageViewMap,null, selectedImageLayout, scrollView, groupMembersAdapter, okButton, max_pick_num);
	}
	
	private void initShowGroupMember() {
		// The title shows the group's stored member count, labelled as discussion members or group
		// members; with no group the title is left as laid out.
		if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
			grouptitle.setText(new StringBuilder(this.getResources().getString(R.string.diss_member)).append(" (").append(group.getMemberCount()).append(")").toString());
		} else if (group != null) {
			grouptitle.setText(new StringBuilder(this.getResources().getString(R.string.group_member)).append(" (").append(group.getMemberCount()).append(")").toString());
		}
	}
	
	private void enter() {
		CommonUtils.GroupEnter(groupMemberList, this, pGroup,isCreateDisGroup);
		
	}
	
	/**
	 * 获得群组成员 ,联动界面效果
	 */
	private void getGroupMembers() {
		// Without a group nothing is loaded and the list stays empty.
		if (group != null) {
			new AsyncTask<Object, Object, List<GroupMember>>() {
				@Override
				protected List<GroupMember> doInBackground(Object... params) {
					// Reloads the group from the database so the member count compared below is
					// the stored one; this replaces the field.
					group = DatabaseControler.getInstance().getGroup(group.getId(), MyApp.userInfo.getUid());
					return getGroupMembersFromDB(group.getId());
				}

				@Override
				protected void onPostExecute(List<GroupMember> result) {
					if (result != null) {
						groupMembers = result;
						// For example, a group recording 12 members with 10 rows in the database
						// triggers a server fetch; with 12 rows the list is shown directly.
						if (group.getMemberCount() != result.size()) {// 如果存放的数据和群组的人数不一致重新从服务器获取
							if (!isGetMemeberNetRunning) {
								isGetMemeberNetRunning = true;
								getGroupDetailInfo(group.getId(), handler);
							}
						} else {
							updateList();
						}
					} else {
						// A null database result also falls back to the server.
						if (!isGetMemeberNetRunning) {
							isGetMemeberNetRunning = true;
							getGroupDetailInfo(group.getId(), handler);
						}
					}
				}
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}
	}
	
	/**从数据库中获取群组成员，群主排在最前
	 */
	private List<GroupMember> getGroupMembersFromDB(String groupId) {
		List<GroupMember> temp = DatabaseControler.getInstance().getGroupMembers(null, groupId, MyApp.userInfo.getUid());
		GroupMember groupOwn = null;
		if (temp != null) {
			for (GroupMember groupMember : temp) {
				setGroupMemeberInitial(groupMember);
				// Type 1 is treated as the owner; if several match, the last one is kept.
				if (groupMember.getType() == 1) {
					groupOwn = groupMember;
				}
			}
			
			// Taking the owner out first keeps it out of the sort so it can be put back at index
			// 0.
			temp.remove(groupOwn); //群主先移出，排序后再放到最前面

			Collections.sort(temp, new  Comparator<GroupMember>() {

				@Override
				public int compare(GroupMember member1, GroupMember  member2) {
					//根据中文名字拼音首字母排序
					return member1.getNamePyInitial().substring(0, 1)
						    .compareTo(member2.getNamePyInitial().substring(0, 1));
				}});
			
			if (groupOwn != null) 
				temp.add(0, groupOwn);
			
			return temp;
		} else {
			return temp;
		}
	}
	
	private void updateList() {
		if (groupMembersAdapter != null) {
			groupMembersAdapter.setGroupMembers(groupMembers);
			// The adapter is set on the list again before notifying.
			listView.setAdapter(groupMembersAdapter);
			groupMembersAdapter.notifyDataSetChanged();
		}
	}
	
	/**从服务器获得群组下群成员信息
	 */
	private void getGroupDetailInfo(final String gid, final Handler handler) {
		if (group != null) {
			// When not logged in, -1000 is sent, which the handler treats like any code other than
			// 1: it only clears the running flag.
			if (LoginControler.checkIsElggLogin()) {
				final String loginUid = MyApp.userInfo.getUid();					
				MyApp.getIelggControler().asyncGetGroupInfo(gid, MyApp.userInfo.getAuthToken(), new RequestListener() {
					@Override
					public void onError(BaseException exception) {
						handler.sendEmptyMessage(0);
						}	

						@Override
						public void onComplete(String response) {
							try {
								Group group = MyApp.getIelggResultHandle().analysisGetGroupInfo(response, gid);
								if (group != null) {
									DatabaseControler.getInstance().saveGroupMembers(group.getMembers(), loginUid);
									LDAPControler.getInvisibleUserInfoAndSave(group.getMembers());
									// Reloading from the database gives the same owner-first,
									// sorted list, with initials, as the local path.
									groupMembers = getGroupMembersFromDB(group.getId());
								}
								// Sent even when parsing yields no group, so the list refreshes
								// with whatever groupMembers already holds.
								handler.sendEmptyMessage(1);
							} catch (BaseException e) {
								e.printStackTrace();
								// The exception's status code becomes the message code; the
								// handler refreshes only for 1.
								handler.sendEmptyMessage(e.getStatusCode());
							}
						}
					});
				} else {
					handler.sendEmptyMessage(-1000);
				}
			}
	
		}

	/**获得用户姓名的拼音,添加索引下标
	 * @param groupMember
	 */
	private void setGroupMemeberInitial(GroupMember groupMember) {

		// The first entry is used when it is non-empty, otherwise the second entry lowercased; a
		// null array leaves the initial unset.
		String[] namePyStr = StringUtils.getPinYinString(groupMember.getName());
		
		if (namePyStr != null && !"".equals(namePyStr[0])) {
			groupMember.setNamePyInitial(namePyStr[0]);
		} else if (namePyStr != null && "".equals(namePyStr[0])) {
			groupMember.setNamePyInitial(namePyStr[1].toLowerCase());
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class GetGroupInfoHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only code 1 refreshes the list; 0, -1000 and error codes fall through to clearing
			// the flag.
			switch (msg.what) {
			case 1:
				updateList();
				break;
			}
			isGetMemeberNetRunning = false;
		}
	}
	
	@Override
	public boolean checkIsMyself(String uid) {
		return CommonUtils.checkIsMyself(uid);
	}
	
	@Override
	public boolean checkIsMeeting(String uid) {
		// This picker never treats anyone as a meeting participant.
		return false;
	}
	
	@Override
	public boolean checkIsExisted(String uid) {
		return existedGroupMemberUid.contains(uid);
	}
	
	@Override
	public boolean checkIsSelected(String uid) {
		return CommonUtils.checkIsSelected(uid, selectedMemberListUid);
	}

	@Override
	public void addSelected(Contacts contacts) {
		// No organization key is recorded for group members.
		CommonUtils.addSelected(contacts.getUid(), selectedMemberListUid , null);
	}
	
	@Override
	public void addObject(Contacts contacts) {
		// Contacts that are not GroupMember instances are not added.
		if (contacts instanceof GroupMember)
			groupMemberList.add((GroupMember)contacts);
	}
	
	@Override
	public void generateImageView(Contacts contacts) {
		CommonUtils.generateImageViewMap(contacts, ScreenGroupMemberPick.this, selectedImageViewMap, selectedCircleView, selectedImageLayout, scrollView, groupMembersAdapter, okButton,max_pick_num);
	}

	@Override
	public void removeSelected(String uid, String oidkey) {
		CommonUtils.removeSelected(uid, selectedMemberListUid, null);
	}

	@Override
	public void removeSelected(String uid) {
		CommonUtils.removeSelected(uid, selectedMemberListUid, null);
	}

	@Override
	public void removeObject(String uid) {
		// Removes the first match and breaks at once, so the loop does not continue over a list it
		// has just modified.
		for (GroupMember groupMember : groupMemberList) {
			if (groupMember.getUid().equals(uid)) {
				groupMemberList.remove(groupMember);
				break;
			}
		}
	}

	@Override
	public void removeImageView(String uid) {
		CommonUtils.removeImageView(uid, selectedImageViewMap, selectedCircleView, selectedImageLayout);
	}

	@Override
	public void setOkButton() {
		CommonUtils.setOkButtonText(okButton, getMemberNumber(),max_pick_num);
	}


	public int getMemberNumber() {
		// Counts the chosen members, which CommonUtils compares against max_pick_num.
		return groupMemberList.size();
	}
	
	@Override
	public boolean checkMaxMember(Organization org) {
		// Organization selection does not apply here, so no organization limit is ever reported.
		return false;
	}
	
	@Override
	public int checkIsOrgSelect(String oid, int sum) {
		return 0;
	}
	
	@Override
	public void removeAllSelected() {
		// Clears the uid list, groupMemberList and all avatar views together.
		CommonUtils.removeAll(selectedMemberListUid, null, groupMemberList, selectedImageViewMap, selectedCircleView, selectedImageLayout);
	}

}
