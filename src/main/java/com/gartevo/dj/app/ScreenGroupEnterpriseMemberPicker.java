/*
 * Extends the shared enterprise member picker for two uses: picking members for a group, or, when
 * startFor is SELECT_CONTACTS, returning the picked uids to the caller. The list view reports
 * selection changes through the HandleItem callbacks. Each callback is delegated to CommonUtils,
 * which keeps groupMemberList, the listView selection maps, the image strip and the OK button text
 * in step. groupMemberList and existGroupMemberList are the lists held by GroupMembersFactory
 * rather than private copies. When the search screen returns with RESULT_OK, onActivityResult
 * rebuilds all selection state from groupMemberList.
 */
package com.gartevo.dj.app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.common.CommonEnterpriseMemberPickerListView;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.common.ScreenCommonEnterpriseMemberPicker;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.GroupMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.LogUtils;

import java.util.ArrayList;

public class ScreenGroupEnterpriseMemberPicker extends ScreenCommonEnterpriseMemberPicker implements CommonEnterpriseMemberPickerListView.HandleItem {
  
  private static String TAG = ScreenGroupEnterpriseMemberPicker.class.getCanonicalName();
  /**
   * The "startFor" value that switches the screen into contact-selection mode.
   */
  public static final int SELECT_CONTACTS = 10001;
  private TextView title;
  private Group group;// 所在群组
  private ArrayList<GroupMember> groupMemberList;// 所有的联系人
  private ArrayList<GroupMember> existGroupMemberList;// 群组成员
  private boolean isCreateDisGroup;
  /**
   * Starts at MyApp.MAX_GROUP_PICK_NUM. It is replaced only in contact-selection mode, and only by
   * a nonzero "MAX_GROUPMEMBERS_NUM" extra.
   */
  private int max_pick_num = MyApp.MAX_GROUP_PICK_NUM;
  
  private int MAX_GROUPMEMBERS_NUM = MyApp.MAX_GROUP_PICK_NUM;
  private int startFor = 0;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SysApplication.getInstance().addActivity(this);
    title = (TextView) findViewById(R.id.title);
    
    // initData runs before initView, because initView's setOkButton reads groupMemberList and
    // max_pick_num.
    initData();
    initView();
    initListener();
    onRegist();
  }
  
  @Override
  protected void initData() {
    super.initData();
    companyName = "";// 不显示企业名称
    Intent intent = getIntent();
    // These fresh lists are replaced right away by the GroupMembersFactory lists in both branches
    // below.
    groupMemberList = new ArrayList<GroupMember>();
    existGroupMemberList = new ArrayList<GroupMember>();
    group = (Group) intent.getParcelableExtra("group");
    
    // 选择联系人
    startFor = intent.getIntExtra("startFor", 0);
    MAX_GROUPMEMBERS_NUM = intent.getIntExtra("MAX_GROUPMEMBERS_NUM", 0);

    if (startFor == SELECT_CONTACTS) {
      // 选择联系人时，表示不跟已有联系人进行比对。
      groupMemberList = GroupMembersFactory.getGroupMemberList();
      existGroupMemberList = GroupMembersFactory.getExistGroupMemberList();
      // Clearing the shared lists drops earlier picks and existing members. As a result,
      // checkIsExisted matches no uid in this mode.
      if (groupMemberList != null && groupMemberList.size() > 0) {
        groupMemberList.clear();
      }
      if (existGroupMemberList != null && existGroupMemberList.size() > 0) {
        existGroupMemberList.clear();
      }
      // For example, an extra of 20 limits picking to 20 members, while 0 keeps the default limit.
      if (MAX_GROUPMEMBERS_NUM != 0) {
        max_pick_num = MAX_GROUPMEMBERS_NUM;
      }
      if (title == null) {
        title = (TextView) findViewById(R.id.title);
      }
      title.setText(R.string.lapp_select_contacts);
    } else {
      
      groupMemberList = GroupMembersFactory.getGroupMemberList();
      existGroupMemberList = GroupMembersFactory.getExistGroupMemberList();
    }
    
    isCreateDisGroup = intent.getBooleanExtra("isCreateDisGroup", false);
  }
  
  @Override
  protected void initView() {
    super.initView();
    setOkButton();
  }
  
  @Override
  protected void initListener() {
    super.initListener();
  }
  
  @Override
  protected void initSelected() {
    // Both selection maps are emptied and rebuilt from groupMemberList, so that list is the source
    // the UI selection follows.
    listView.selectedMemberListUid.clear();
    listView.selectedOrgMap.clear();
    CommonUtils.initSelected(null, groupMemberList, CommonUtils.LOCATION_ENTERPRISE_PICKER, listView.selectedMemberListUid);
    CommonUtils.initOrgSelected(listView.selectedOrgMap, groupMemberList);
  }
  
  @Override
  protected void initImageView() {
    CommonUtils.initImageView(groupMemberList, this, listView.selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
  }
  
  @Override
  protected void enter() {
    // In group mode, the picks go to CommonUtils.GroupEnter together with the group and the
    // discussion-group flag. In contact mode, submitResult returns them instead.
    if (startFor != SELECT_CONTACTS) {
      CommonUtils.GroupEnter(groupMemberList, this, group, isCreateDisGroup);
    } else {
      submitResult();
    }
  }
  
  // 返回结果
  private void submitResult() {
    // Collects the uid of every picked member. If none were picked, a toast asks for a selection
    // and the screen stays open.
    if (groupMemberList != null) {
      ArrayList<String> selectedMembersUidList = new ArrayList<String>();
      for (GroupMember GM : groupMemberList) {
        selectedMembersUidList.add(GM.getUid());
      }
      if (selectedMembersUidList != null && selectedMembersUidList.size() > 0) {
        // 返回结果给调用者
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The uid list goes back to the caller as a serializable ArrayList under "dataList".
        bundle.putSerializable("dataList", selectedMembersUidList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
      } else {
        Toast.makeText(this, getResources().getString(R.string.select_member), Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Override
  protected void search() {
    // The search screen receives the mode and the pick limit, so it can apply the same rules.
    CommonUtils.search(this, "isgPicker", max_pick_num,startFor);
  }
  
  private boolean isCancelCheckMyself() {
    return startFor == SELECT_CONTACTS;
  }
  
  @Override
  public boolean checkIsMyself(String uid) {
    // In contact-selection mode, the user's own uid is not excluded from picking.
    return isCancelCheckMyself() ? false : CommonUtils.checkIsMyself(uid);
  }
  
  @Override
  public boolean checkIsMeeting(String uid) {
    // 无会议群组
    return false;
  }
  
  @Override
  public boolean checkIsExisted(String uid) {
    return CommonUtils.checkIsExisted(uid, existGroupMemberList);
  }
  
  @Override
  public boolean checkIsSelected(String uid) {
    return CommonUtils.checkIsSelected(uid, listView.selectedMemberListUid);
  }
  
  @Override
  public int checkIsOrgSelect(String oid, int sum) {
    return CommonUtils.checkIsOrgSelect(oid, sum, listView);
  }
  
  @Override
  public boolean checkMaxMember(Organization org) {
    return CommonUtils.checkMaxMember(org, setMembersNumber(), max_pick_num, listView.selectedOrgMap);
  }
  
  @Override
  public void addSelected(Contacts contact) {
    CommonUtils.addSelected(contact.getUid(), listView.selectedMemberListUid, listView.selectedOrgMap);
  }
  
  @Override
  public void addObject(Contacts contacts) {
    // The same call appears in addObjectForListView, so both callback paths add to groupMemberList
    // in the same way.
    CommonUtils.addObject(contacts, null, groupMemberList, 1, isCancelCheckMyself());
  }
  
  @Override
  public void generateImageView(Contacts contact) {
    CommonUtils.generateImageViewMap(contact, 1, this, listView.selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton,
        max_pick_num);
  }
  
  @Override
  public void removeSelected(String key, String oidkey) {
    listView.removeSelected(key, oidkey);
  }
  
  @Override
  public void removeSelected(String uid) {
  }
  
  @Override
  public void removeImageView(String uid) {
    CommonUtils.removeImageView(uid, listView.selectedImageViewMap, null, selectedImageLayout);
  }
  
  @Override
  public void removeObject(String uid) {
    CommonUtils.removeObject(uid, groupMemberList);
  }
  
  @Override
  public void setOkButton() {
    LogUtils.w("setOkButton", setMembersNumber() + "");
    CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);
  }
  
  @Override
  public int setMaxPickNum() {
    return max_pick_num;
  }
  
  @Override
  public void addObjectForListView(Contacts contacts) {
    CommonUtils.addObject(contacts, null, groupMemberList, 1, isCancelCheckMyself());
  }
  
  @Override
  public void generateImageViewForListView(Contacts contacts) {
    CommonUtils.generateImageViewMap(contacts, 1, this, listView.selectedImageViewMap, null, selectedImageLayout, scrollview, adapter, okButton,
        max_pick_num);
  }
  
  @Override
  public void removeObjectForListView(String uid) {
    CommonUtils.removeObject(uid, groupMemberList);
  }
  
  @Override
  public void removeImageViewForListView(String uid) {
    CommonUtils.removeImageView(uid, listView.selectedImageViewMap, null, selectedImageLayout);
  }
  
  @Override
  public int setMembersNumber() {
    // This count drives the OK button text and the limit check in checkMaxMember.
    return groupMemberList.size();
  }
  
  @Override
  public void setOkButtonForListView() {
    setOkButton();
  }
  
  @Override
  public boolean checkIsMeetingForListView(String uid) {
    return false;
  }
  
  @Override
  public boolean checkIsExistedForListView(String uid) {
    return checkIsExisted(uid);
  }
  
  @Override
  public boolean checkIsMyselfForListView(String uid) {
    return checkIsMyself(uid);
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 选择联系人返回
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 3 with RESULT_OK is handled. The selection maps, image strip, button and
    // list colours are rebuilt from groupMemberList.
    if (requestCode == 3) {
      if (resultCode == RESULT_OK) {
        // 初始化已选择的Map, 选择按钮使用.
        initSelected();
        // 初始选择.
        initImageView();
        setOkButton();
        // 初始化列表，使各联系人颜色改变
        adapter.notifyDataSetChanged();
        Boolean isEntering = data.getBooleanExtra("isEntering", false);
        // A returned "isEntering" flag set to true submits at once through enter, just like
        // pressing OK.
        if (isEntering) {
          enter();
        }
      }
    }
  }

  @Override
  public void removeAllSelected() {
    // Clears the selected uids, the org map, the member list and the image views in one call.
    CommonUtils.removeAll(listView.selectedMemberListUid, listView.selectedOrgMap, groupMemberList, listView.selectedImageViewMap, listView.selectedCircleView, selectedImageLayout);
  }

  @Override
  public void removeAll() {
    removeAllSelected();
  }
}
