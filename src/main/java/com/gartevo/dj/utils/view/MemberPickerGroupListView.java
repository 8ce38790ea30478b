/*
 * Extends the general contacts tree with multi-select: tapping a person row toggles that person,
 * and each pick adds an avatar to a bottom strip and refreshes the count on the OK button.
 * Selection state is kept in parallel structures: an ordered uid list, a uid-to-Contacts map, a
 * uid-to-avatar map, an ordered Contacts list, and a per-department counter map keyed by oid whose
 * values are decimal strings. Callers supply the strip and OK button (setBottomLayout,
 * setOKbutton) before any pick, may set a limit with setMaxPickNum, and then call prepareContacts
 * or prepareMeetContacts. Those prepare methods zero the counters over the whole organization
 * tree, count existing members and mark departments whose members are all counted.
 */
package com.gartevo.dj.utils.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenGroupMemberPicker;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录-用于选择人员的列表（可将选中人显示在底图）
 * 
 */
public class MemberPickerGroupListView extends GeneralGroupListView {
	/**
	 * The tag is taken from ScreenGroupMemberPicker's canonical name, so this view's log lines
	 * appear under that screen's tag.
	 */
	private static String TAG = ScreenGroupMemberPicker.class	.getCanonicalName();
	private List<String> existMembers = new ArrayList<String>();// 会议已存在或群聊已存在成员
	/**
	 * Keys are oids whose selected count reached their member count during preparation; values are
	 * always empty strings, and only key presence is read, by checkIsOrgExist.
	 */
	private Map<String, String> exitOrgMap = new HashMap<String, String>();// 满员的部门
	private Contacts currentFriend = new Contacts();// 当前聊天好友
	
	// 底部选择的人显示在一个LinearLayout上
	private LinearLayout selectedImageLayout;
	private HorizontalScrollView scrollview;
	private Map<String, ImageView> selectedImageViewMap = new HashMap<String, ImageView>();// 选中头像View,便于移除
	/**
	 * This list is the membership test for checkIsSelected and the count used by the pick limit;
	 * prepareContacts also puts the chatting friend and the user's own uid here, without avatars
	 * or map entries.
	 */
	private ArrayList<String> selectedMembersList = new ArrayList<String>();// 选中联系人-按选中顺序保存的uid
	private List<Contacts> contactsList = new ArrayList<Contacts>();// 选中联系人-按选中顺序保存
	private Map<String, Contacts> selectedMembersMap = new HashMap<String, Contacts>();// 选中联系人-按uid保存,便于移除
	/**
	 * Counts are stored as decimal strings and re-parsed with Integer.parseInt on every update, so
	 * a value that is not a number would throw NumberFormatException.
	 */
	private Map<String, String> selectedOrgMap = new HashMap<String, String>();// 选中部门-按oid保存
	
	/**
	 * Handler() binds to the Looper of the thread that builds the view, so posted runnables run on
	 * that thread.
	 */
	private Handler updateHandler = new Handler();
	private Button okButton;
	
	private  boolean HasMaxPickNum = false;
	/**
	 * Stays -1 until setMaxPickNum accepts a value; it is also printed as the denominator on the
	 * OK button.
	 */
	private  int max_pick_num = -1;
	private  int exist_pick_num = 0;
	public MemberPickerGroupListView(Context context) {
		super(context);
	}
	
	public MemberPickerGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MemberPickerGroupListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	

	
	 public List<Contacts> getContactsList() {
		return contactsList;
	}

	public void setContactsList(List<Contacts> contactsList) {
		this.contactsList = contactsList;
	}

	 public List<String> getExistMembers() {
		return existMembers;
	}

	public void setExistMembers(List<String> existMembers) {
		this.existMembers = existMembers;
	}

	public Contacts getCurrentFriend() {
		return currentFriend;
	}

	public void setCurrentFriend(Contacts currentFriend) {
		this.currentFriend = currentFriend;
	}

	public ArrayList<String> getSelectedMembersList() {
		return selectedMembersList;
	}
	public Map<String, Contacts> getSelectedMembersMap() {
		return selectedMembersMap;
	}

	public Map<String, String> getSelectedOrgMap() {
		return selectedOrgMap;
	}

	/**
	 * Only switches the check on or off; max_pick_num and exist_pick_num keep their current
	 * values.
	 */
	public void setHasMaxPickNum(boolean hasMaxPickNum) {
		HasMaxPickNum = hasMaxPickNum;
	}
	/**
	 * 设置最大选择人数，参数无效时不启用限制
	 * @param max 最大人数
	 * @param exit 已存在人数
	 */
	public void setMaxPickNum(int max,int exit){
		// Invalid arguments leave the earlier limit state untouched, e.g. setMaxPickNum(0, 3)
		// changes nothing.
		if(max<=0 || exit<0)
			return ;
		HasMaxPickNum = true;
	   this.max_pick_num =  max;
	   this.exist_pick_num = exit;
	}
	

	/**
	 * Must be called before any pick, because addSelected and removeSelected use the strip and the
	 * scroll view without null checks.
	 */
	public void setBottomLayout(LinearLayout selectedlay,HorizontalScrollView scroll){
		selectedImageLayout =  selectedlay;
		scrollview = scroll;
	}
	
	/**
	 * Must also be set before any pick, since both addSelected and removeSelected write the label
	 * on it.
	 */
	public void setOKbutton(Button ok){
		okButton = ok;
	}
	@Override
	protected void initListener() {
		super.initListener();
		groupList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				Log.d(TAG, "groupPosition="+groupPosition+",type="+adapter.getGroupType(groupPosition));
				// Type 0 rows are organizations; types 2 and 3 are person rows shown at group
				// level, whose orgData entry is cast to Contacts. Other types do nothing here.
				int type = adapter.getGroupType(groupPosition);
				if(type == 0){// 展开组织并往你下一级
					if(updateHandler == null){
						updateHandler = new Handler();
					}
					// Posting defers the work until the click handling returns; the runnable
					// collapses the clicked row and passes that entry to updateDataAndUI.
					updateHandler.post(new Runnable() {
						@Override
						public void run() {
							groupList.collapseGroup(groupPosition);
							updateDataAndUI(orgData.get(groupPosition));
						}
					});
				}else if(type == 2 || type == 3){
					Contacts contacts = (Contacts) orgData.get(groupPosition);
					if(!checkIsChattingFriend(contacts.getUid()) && !checkIsMyself(contacts.getUid())){
						handleItemClick(contacts);
					}
				}
				// Returning false leaves ExpandableListView to run its default expand or collapse
				// handling.
				return false;	
			}
		});
		// 点击子节点title，选择人/取消选择人，刷新显示相应的条目
		groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Child rows are the entries of the clicked group's contacts list, cast to
				// Contacts.
				Contacts contacts = (Contacts) orgData.get(groupPosition).getContactsList()
						.get(childPosition);
				// The chatting friend and the current user cannot be toggled.
				if(!checkIsChattingFriend(contacts.getUid()) && !checkIsMyself(contacts.getUid())){
					handleItemClick(contacts);
				}
				return false;
			}
		});

	}
	
	/**
	 * Toggles one person: a selected uid is removed, an unselected one is added unless the limit
	 * refuses it. The row's ToggleButton is found by its uid tag and may be null when the row is
	 * not on screen, in which case only the data changes.
	 */
	private void handleItemClick(Contacts contacts){
		if(contacts != null){
			String uid = contacts.getUid();
			ToggleButton toggleButton = (ToggleButton) groupList.findViewWithTag(uid);
			if(checkIsSelected(uid)){// 已选中-只有取消勾选
				removeSelected(uid,contacts.getOid());
				// List.remove(Object) drops the first element equal to contacts, so the instance
				// that was added should be passed back.
				contactsList.remove(contacts);
				if(toggleButton != null && toggleButton.isChecked()){
					toggleButton.setChecked(false);
				}
			}else{
				// A new pick is refused only when a limit is set and the selected count, counting this pick, minus one
				// plus exist_pick_num exceeds max_pick_num. With max 5 and exist 2, a fourth pick
				// gives 4 - 1 + 2 = 5 and is allowed, and a fifth gives 6 and shows the toast.
				if(HasMaxPickNum && (!HasMaxPickNum || (selectedMembersList.size() + exist_pick_num)>max_pick_num ) ){// 最大人数限制
					Toast.makeText(MyApp.getContext(), "达到最大人数限制", Toast.LENGTH_SHORT).show();
				}else{
					if(toggleButton != null && !toggleButton.isChecked()){
						toggleButton.setChecked(true);
					}
					addSelected(contacts);
				}
			}
			
		}
		// Runs even for a null contact, so rows always redraw from the current selection state.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * remove one selected person
	 * @param key uid
	 * @param oidkey oid
	 */
	public void removeSelected(String key,String oidkey){
		if(selectedMembersList.contains(key)){
			selectedMembersList.remove(key);
		}
		if(selectedOrgMap.containsKey(oidkey)){
			// Decrements the person's department counter; the counter has no lower bound.
			selectedOrgMap.put(oidkey, String.valueOf(Integer.parseInt(selectedOrgMap.get(oidkey)) - 1));
		}
		// Only uids picked through addSelected have an avatar, so uids added by prepareContacts
		// skip this block.
		if(selectedImageViewMap.containsKey(key)){
			ImageView imageView = selectedImageViewMap.get(key);
			selectedImageLayout.removeView(imageView);
			selectedMembersMap.remove(key);
			selectedMembersList.remove(key);
		}
		// The label shows the selected count plus one over the limit: with two uids selected and a
		// limit of 5 it reads 完成, a line break, then 3/5.
		okButton.setText("完成\n"+(selectedMembersList.size()+1)+"/"+max_pick_num);
		
	}
	
	/**
	 * add a selected person
	 * @param contacts selected person
	 */
	public void addSelected(Contacts contacts){
		// Contacts without a uid are ignored, since the uid keys every map.
		if(contacts == null || contacts.getUid() == null){
			return;
		}
		String uid = contacts.getUid();
		LayoutInflater factory=LayoutInflater.from(context);
		// Inflating with the strip as parent but attachToRoot false gives the avatar the strip's
		// layout params, and addView then appends it at the right end.
		ImageView imageView = (ImageView)factory.inflate(R.layout.choose_imageview, selectedImageLayout, false);
		selectedImageLayout.addView(imageView);
		// 滚动到底部头像列表的最右侧
		imageView.postDelayed(new Runnable() {
			public void run() {
				int off = selectedImageLayout .getMeasuredWidth() - scrollview.getWidth();
				if (off > 0){
					scrollview.smoothScrollTo(off, 0);
				}
			}
		}, 100L);
		// With an adapter present, the icon loads asynchronously through LDAPControler, passing an
		// empty URL when the contact has no icon path; otherwise the default icon is set.
		if(adapter != null){
			String url = "";
			if(contacts.getIconPath() != null){
				url = contacts.getIconPath();
			}
			LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(), url, imageView);
		}else{
			imageView.setImageResource(MyApp.defaultIconResId);
		}
		
		selectedImageViewMap.put(uid, imageView);
		selectedMembersMap.put(uid, contacts);
		selectedMembersList.add(uid);
		
		// Increments the department counter, or starts it at "1" for an oid not yet seen.
		if(selectedOrgMap.containsKey(contacts.getOid())){
			selectedOrgMap.put(contacts.getOid(), String.valueOf(Integer.parseInt(selectedOrgMap.get(contacts.getOid())) + 1));
		}else{
			selectedOrgMap.put(contacts.getOid(), "1");
		}
		
		// Dumps every department counter to standard output.
		for (String oid: selectedOrgMap.keySet()){
			System.out.println("oid= "+oid+" and sum= "+selectedOrgMap.get(oid));
		}
		
		contactsList.add(contacts);
		//点击头像移除
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton toggleButton = (ToggleButton) groupList.findViewWithTag(uid);
				if(toggleButton != null){
					toggleButton.setChecked(false);
				}
				// The stored Contacts is looked up by uid so that removal uses the same instance
				// that was added.
				Contacts c = selectedMembersMap.get(uid);
				removeSelected(uid, c.getOid());
				contactsList.remove(c);
			}
		});
        okButton.setText("完成\n"+(selectedMembersList.size()+1)+"/"+max_pick_num);
	}
	
	/**
	 * 判断人员是否已选中
	 * @param uid
	 * @return
	 */
	public boolean checkIsSelected(String uid){
		return selectedMembersList.contains(uid);
	}

	/**
	 * 判断人员是否已存在（群聊、会议等）
	 * @param uid
	 * @return
	 */
	public boolean checkIsAlreadyBeMember(String uid){
		// A null or empty list means nobody counts as an existing member; the scan uses
		// TextUtils.equals, which treats two nulls as equal.
		if(existMembers == null || existMembers.isEmpty()){
			return false;
		}
		for(String e:existMembers){
			if(TextUtils.equals(e, uid)){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 判断人员是否是已选择
	 * @param uid
	 * @return
	 */
	public boolean checkIsSelectBeMember(String uid){
		// Checks the map, not the list, so the friend and self uids added by prepareContacts are
		// not reported here.
		return selectedMembersMap != null && selectedMembersMap.containsKey(uid);
	}
	
	/**
	 * 判断人员是否为当前聊天人员（选择人员时无效接收人）
	 * @param uid
	 * @return
	 */
	public boolean checkIsChattingFriend(String uid){
		// A friend with a null uid matches a null argument, because TextUtils.equals treats two
		// nulls as equal.
		return currentFriend != null 
				&& TextUtils.equals(currentFriend.getUid(), uid);
	}
	
	/**
	 * 判断是否自己
	 * @param uid
	 * @return
	 */
	public boolean checkIsMyself(String uid){
		// MyApp.userInfo must be non-null here.
		return TextUtils.equals(MyApp.userInfo.getUid(), uid);
	}
	
	/**
	 * 判断部门中选中人数是否达到传入的数量
	 * @param oid
	 * @param sum
	 * @return
	 */
	public boolean checkIsOrgSelect(String oid,int sum){
		// Finds the organization under the root, then sums its counter and every counted
		// descendant's counter. Example: counter 2 plus one child at 1 gives 3, so a threshold of
		// 3 returns true.
		Organization org = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org, oid);
		int nowsum = calculateOrgSelectNum(org,oid);
		if(nowsum >= sum)
			return true;
		else
			return false;
		
	}
	
	/**
	 * 判断部门是否满员
	 * @param oid
	 * @return
	 */
	public boolean checkIsOrgExist(String oid){
		
		// Only key presence matters; the stored values are never read.
		if(exitOrgMap == null || !exitOrgMap.containsKey(oid)){
			return false;
		}
		return true;
	}
	
	/**
	 * 检查是否达到最大人数限制
	 * @param maxnum
	 * @return
	 */
	public boolean checkMaxMember(int maxnum ){
		// One slot is kept for the current user: with maxnum 10, nine selected entries already
		// return true.
		if(selectedMembersMap != null && selectedMembersMap.size()>=maxnum-1){//减去自己
			return true;
		}
		return false;
	}
	
	/**
	 * 群创建/添加成员专用
	 * 准备成员等信息，处理已存在、选中等部门效果
	 * @param existGroupMembers
	 * @param currentFriend
	 */
	public void prepareContacts(List<GroupMember> existGroupMembers,Contacts currentFriend){
		// 初始化已选人的部门
		if(MyApp.root_org != null){
			// initOrg resets every department counter to "0", so it has to run before the existing
			// members are counted.
			initOrg(MyApp.root_org);				
		}
		
		boolean havemyself = false;
		//处理已在群中的成员
		if(existGroupMembers != null){
			if(!existGroupMembers.isEmpty()){
				// Each existing member's uid is saved, and that member's department counter is
				// incremented.
				for(GroupMember contacts : existGroupMembers){
					// 保存已存在成员
					existMembers.add(contacts.getUid());
					//自己被展示在图标中,顾组展中用户数多1
					if(MyApp.userInfo != null && MyApp.userInfo.getUid() != null &&contacts.getUid().equals(MyApp.userInfo.getUid())){
						havemyself = true;
					}
					// 统计各部门已选人的个数
					if(selectedOrgMap.get(contacts.getOid()) != null){
						selectedOrgMap.put(contacts.getOid(), String.valueOf(Integer.parseInt(selectedOrgMap.get(contacts.getOid())) + 1));
					}else{
						selectedOrgMap.put(contacts.getOid(), "1");
					}
				}
			}
			
			// Every counter key is checked, including untouched "0" entries, so a department with
			// no members also gets marked (0 >= 0).
			for(String oid : selectedOrgMap.keySet()){
				Organization org = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org, oid);
				int sum = getMemberCount(org);
				
				if(checkIsOrgSelect(oid, sum)){//组织中成员已全部选中
					exitOrgMap.put(oid,"");
				}
			}
			//自己被展示在图标中
			if(!havemyself){
				if(selectedOrgMap == null){
					selectedOrgMap = new HashMap<String, String>();
				}
				if(selectedOrgMap.containsKey(MyApp.userInfo.getUser().getOid())){
					selectedOrgMap.put(MyApp.userInfo.getUser().getOid(), String.valueOf(Integer.parseInt(selectedOrgMap.get(MyApp.userInfo.getUser().getOid())) + 1));
				}else{
					selectedOrgMap.put(MyApp.userInfo.getUser().getOid(), "1");
				}
			}
		}
		//处理对方成员
		if(currentFriend != null){
			this.setCurrentFriend(currentFriend);
			// These two uids make checkIsSelected true for both and add two to the count used by
			// the limit check, but they get no avatars or map entries.
			selectedMembersList.add(currentFriend.getUid());
			selectedMembersList.add(MyApp.userInfo.getUid());
			// 统计各部门已选人的个数
			if(selectedOrgMap.containsKey(currentFriend.getOid())){
				selectedOrgMap.put(currentFriend.getOid(), String.valueOf(Integer.parseInt(selectedOrgMap.get(currentFriend.getOid())) + 1));
			}
			contactsList.add(currentFriend);
		}
		
	}
	/**
	 * 会议创建/添加成员专用
	 * 准备成员等信息，处理已存在、选中等部门效果
	 * @param existGroupMembers
	 */
	public void prepareMeetContacts(List<MeetMemberModel> existGroupMembers){
		// 初始化已选人的部门
		if(MyApp.root_org != null){
			initOrg(MyApp.root_org);				
		}
		// Same counting as prepareContacts, but the uid comes from getMemberuid and the user is
		// not added to any counter.
		if(existGroupMembers != null){
			if(!existGroupMembers.isEmpty()){
				for(MeetMemberModel contacts : existGroupMembers){
					// 保存已存在成员
					existMembers.add(contacts.getMemberuid());
					// 统计各部门已选人的个数
					if(selectedOrgMap.get(contacts.getOid()) != null){
						selectedOrgMap.put(contacts.getOid(), String.valueOf(Integer.parseInt(selectedOrgMap.get(contacts.getOid())) + 1));
					}else{
						selectedOrgMap.put(contacts.getOid(), "1");
					}
				}
			}
			
			for(String oid : selectedOrgMap.keySet()){
				Organization org = GlobalOrganizationManager.searchOrganizationByOid(MyApp.root_org, oid);
				int sum = getMemberCount(org);
				if(checkIsOrgSelect(oid, sum)){//组织中成员已全部选中
					exitOrgMap.put(oid,"");
				}
			}
		}
		//当前发起的聊天中的另外一个对象信息
		if(currentFriend != null && currentFriend.getUid() != null){
			this.setCurrentFriend(currentFriend);
			// 统计各部门已选人的个数
			if(selectedOrgMap.containsKey(currentFriend.getOid())){
				selectedOrgMap.put(currentFriend.getOid(), String.valueOf(Integer.parseInt(selectedOrgMap.get(currentFriend.getOid())) + 1));
			}
			contactsList.add(currentFriend);
		}
		
	}
	/**
	 * 递归调用，初始化已选人的部门（非人员）
	 * @param org
	 */
	protected void initOrg(Organization org) {
		if(org != null ){
			// Overwrites any existing counter with "0"; children with a null oid are skipped
			// together with their subtrees.
			selectedOrgMap.put(org.getOid(), "0");//初始化已选人的部门
			List<Organization> itemOrgs = org.getItemOrgs();//获取组织的下级组织
			if(itemOrgs != null ){
				for(Organization organization : itemOrgs){
					if(organization != null && organization.getOid()!= null){
						initOrg(organization);
					}
				}
			}
		}
	}
	
	/**
	 * 统计部门已选人的总数（递归，将下级统计相加）
	 * @param org 统计起始组织
	 * @param oid Map中的oid
	 * @return 总数
	 */
	protected int calculateOrgSelectNum(Organization org , String oid){//统计部门已选人的总数
		// Sums the department's own counter with the recursive sums of its children. A child is
		// skipped only when its oid is null and its name is 其他.
		int sum = 0;
		if(org != null ){
			List<Organization> itemOrgs = org.getItemOrgs();
			if(selectedOrgMap.containsKey(oid)){
				sum += Integer.parseInt(selectedOrgMap.get(oid));
			}
			if(itemOrgs != null ){
				for(Organization organization : itemOrgs){
					if(organization != null && (organization.getOid()!= null || !"其他".equals(organization.getName()))){
						sum += (calculateOrgSelectNum(organization,organization.getOid()));
					}
				}
				return sum;
			}else {
				return sum;
			}
		}else{
			return sum;
		}
	}
	
	/**
	 * Counts contacts recursively with the same child filter. Example: a department with 3
	 * contacts and one child with 2 gives 5.
	 */
	private int getMemberCount(Organization org){
		int count = 0;
		if(org != null ){
			List<Organization> list = org.getContactsList();
			List<Organization> itemOrgs = org.getItemOrgs();
			if(list!= null){
				count += org.getContactsList().size();
			}
			if(itemOrgs != null ){
				for(Organization organization : itemOrgs){
					if(organization != null && (organization.getOid()!= null || !"其他".equals(organization.getName()))){
						count += getMemberCount(organization);
					}
				}
				return count;
			}else {
				return count;
			}
		}else{
			return count;
		}
	}
	
}
