/*
 * Lets the user pick meeting members from one organization's contact list, using the shared
 * organization-picker screen and the list view's item callbacks. initData reads the organization
 * from the Intent extra "org" and takes the working and pre-existing member lists from
 * MeetMembersFactory. Almost every callback then hands those lists, plus the list view's selection
 * collections, to CommonUtils. meetMemberList is the working selection: addObject and removeObject
 * change it, and the OK button text and image strip are rebuilt from it. A result for request code
 * 3 resyncs everything from that list and may enter the meeting and close the screen.
 */
package com.gartevo.dj.app.meet;

import android.content.Intent;
import android.os.Bundle;

import com.gartevo.dj.app.common.CommonEnterpriseMemberPickerListView;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.common.ScreenCommonOrgPicker;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;
import java.util.List;

public class ScreenMeetOrgPicker extends ScreenCommonOrgPicker
        implements CommonEnterpriseMemberPickerListView.HandleItem {
    /**
     * Gets the member count from CommonUtils over meetMemberList; it has the same body as
     * setMembersNumber below.
     */
    protected int setMemberSNumber() {
        return CommonUtils.setMembersNumber(meetMemberList);
    }

    /**
     * This limit is passed to every CommonUtils call that builds image views, the OK text or the
     * search screen. It hides the base class field of the same name, which is the one
     * setMAX_PICK_NUM writes.
     */
    private static final int max_pick_num = MyApp.MAX_MEET_PICK_NUM;
    private ArrayList<MeetMemberModel> meetMemberList;// 更新的
    private ArrayList<MeetMemberModel> existMeetMemberList;// 原来有的

    private String theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SysApplication.getInstance().addActivity(this);
    }

    @Override
    protected void initData() {
        // These empty lists are replaced at once by the factory's lists below, so the factory
        // decides which lists this screen edits.
        meetMemberList = new ArrayList<>();
        existMeetMemberList = new ArrayList<>();
        Intent intent = this.getIntent();
        org = (Organization) intent.getSerializableExtra("org");
        meetMemberList = MeetMembersFactory.getMeetMemberList();
        existMeetMemberList = MeetMembersFactory.getExistMeetMemberList();

        // These flags are stored in inherited fields and read in onBackPressed to choose the
        // result code.
        isAdding = intent.getBooleanExtra("isAdding", false);
        isMeeting = intent.getBooleanExtra("isMeeting", false);
        theme = intent.getStringExtra("theme");
    }

    @Override
    protected void initView() {
        super.initView();
        // Sets the OK button text from the current member count after the base view setup has run.
        setOkButton();
    }

    @Override
    protected void initSelected() {
        // The uid list is cleared first so that the uids rebuilt from meetMemberList drop any
        // member removed since the last call, for example after returning from request code 3.
        listView.selectedMemberListUid.clear();
        List<Organization> fContacts = new ArrayList<Organization>();
        // The organization's contacts are copied into a fresh list before CommonUtils sees them.
        fContacts.addAll(org.getContactsList());
        CommonUtils.initSelected(fContacts, meetMemberList, CommonUtils.LOCATION_ENTERPRISE_PICKER,
                listView.selectedMemberListUid);
    }

    @Override
    protected void initImageView() {
        CommonUtils.initImageView(meetMemberList, this,
                listView.selectedImageViewMap, listView.selectedCircleView, selectedImageLayout, scrollview, adapter,
                okButton, max_pick_num);
    }

    @Override
    public boolean checkIsMyself(String uid) {
        return CommonUtils.checkIsMyself(uid);
    }

    @Override
    public boolean checkIsMeeting(String uid) {
        return CommonUtils.checkIsMeeting(uid, meetMemberList);
    }

    @Override
    public boolean checkIsExisted(String uid) {
        return CommonUtils.checkIsExisted(uid, existMeetMemberList);
    }

    @Override
    public boolean checkIsSelected(String uid) {
        return CommonUtils.checkIsSelected(uid, listView.selectedMemberListUid);
    }

    @Override
    public int checkIsOrgSelect(String oid, int sum) {
        return CommonUtils.checkIsOrgSelect(oid, sum, listView);
    }

    /**
     * Always returns false, so the only limit this class supplies is the max_pick_num passed to
     * CommonUtils.
     */
    @Override
    public boolean checkMaxMember(Organization org) {
        return false;
    }

    @Override
    public void addSelected(Contacts contact) {
        CommonUtils.addSelected(contact.getUid(), listView.selectedMemberListUid,
                listView.selectedOrgMap);
    }

    @Override
    public void addObject(Contacts contacts) {
        // The trailing 1 matches the value this screen passes to generateImageViewMap; the
        // phone-contact picker passes 2 in both places.
        CommonUtils.addObject(contacts, meetMemberList, null, 1);
    }

    @Override
    public void removeObject(String uid) {
        CommonUtils.removeObject(uid, meetMemberList);
    }

    /**
     * Does nothing here; deselection in this screen goes through the two-argument overload, which
     * also passes selectedOrgMap.
     */
    @Override
    public void removeSelected(String uid) {
    }

    @Override
    public void removeSelected(String key, String oidkey) {
        // Removes the key from both the uid list and selectedOrgMap.
        CommonUtils.removeSelected(key, listView.selectedMemberListUid, listView.selectedOrgMap);
    }

    @Override
    public void removeImageView(String uid) {
        CommonUtils.removeImageView(uid, listView.selectedImageViewMap, listView.selectedCircleView,
                selectedImageLayout);
    }

    @Override
    public void setOkButton() {
        CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);
    }

    @Override
    public void generateImageView(Contacts contacts) {
        CommonUtils.generateImageViewMap(contacts, 1, this,
                listView.selectedImageViewMap, listView.selectedCircleView, selectedImageLayout, scrollview, adapter,
                okButton, max_pick_num);
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Worked cases: isAdding true and isBacking false gives RESULT_OK; isAdding true and
        // isBacking true gives RESULT_CANCELED; both flags false gives RESULT_CANCELED. The intent
        // carries no extras in any case.
        if (isAdding || isMeeting) {
            if (isBacking) {
                setResult(RESULT_CANCELED, intent);
            } else {
                setResult(RESULT_OK, intent);
            }
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        super.onBackPressed();
    }

    /**
     * This writes the base class field, so the calls in this class keep using
     * MyApp.MAX_MEET_PICK_NUM.
     */
    protected void setMAX_PICK_NUM(int maxPickNum) {
        super.max_pick_num = maxPickNum;
    }

    @Override
    protected void enter() {
        CommonUtils.enter(meetMemberList, this, theme);
    }

    @Override
    protected void search() {
        CommonUtils.search(this, "ismPicker", max_pick_num);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // broadCastReceiver is the inherited receiver; the null check skips unregistering when
        // none was created.
        if (broadCastReceiver != null) {
            unregisterReceiver(broadCastReceiver);
        }
    }

    @Override
    public int setMaxPickNum() {
        return max_pick_num;
    }

    @Override
    public void generateImageViewForListView(Contacts contacts) {
        CommonUtils.generateImageViewMap(contacts, 1, this, listView.selectedImageViewMap, listView.selectedCircleView,
                selectedImageLayout, scrollview, adapter, okButton, max_pick_num);
    }

    @Override
    public void removeImageViewForListView(String uid) {
        CommonUtils.removeImageView(uid, listView.selectedImageViewMap, listView.selectedCircleView, selectedImageLayout);
    }

    @Override
    public int setMembersNumber() {
        return CommonUtils.setMembersNumber(meetMemberList);
    }

    @Override
    public void setOkButtonForListView() {
        CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);
    }

    @Override
    public boolean checkIsMeetingForListView(String uid) {
        return checkIsMeeting(uid);
    }

    @Override
    public boolean checkIsExistedForListView(String uid) {
        return checkIsExisted(uid);
    }

    @Override
    public void addObjectForListView(Contacts contacts) {
        CommonUtils.addObject(contacts, meetMemberList, null, 1);
    }

    @Override
    public void removeObjectForListView(String uid) {
        CommonUtils.removeObject(uid, meetMemberList);
    }

    @Override
    public boolean checkIsMyselfForListView(String uid) {
        return checkIsMyself(uid);
    }


    @Override
    public void removeAllSelected() {
        CommonUtils.removeAll(listView.selectedMemberListUid, listView.selectedOrgMap, meetMemberList, listView.selectedImageViewMap, listView.selectedCircleView, selectedImageLayout);
    }


    /**
     * Both interface entry points clear the uid list, the org map, meetMemberList and the image
     * views together.
     */
    @Override
    public void removeAll() {
        removeAllSelected();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After request code 3 returns OK, meetMemberList may have changed, so the selection uids,
        // image strip, button text and list rows are rebuilt in that order.
        if(requestCode==3&&resultCode==RESULT_OK){
            initSelected();
            initImageView();
            setOkButton();
            adapter.notifyDataSetChanged();
            // Reading data here depends on RESULT_OK having been checked above. If "isEntering" is
            // true, the current members are entered at once.
            Boolean isEntering = data.getBooleanExtra("isEntering", false);
            if (isEntering) {
                enter();
                // Closes this picker right after entering; the phone-contact picker stays open
                // instead.
                finish();
            }
        }
    }
}
