/*
 * Screen for choosing meeting attendees from the enterprise directory. It works on the attendee
 * lists returned by MeetMembersFactory, and each HandleItem callback hands that list, the list
 * view's selected-uid and selected-org structures, and the avatar strip views to CommonUtils.
 * Setup in onCreate is ordered: initData loads the lists and the intent flags, which initView's
 * OK-button text needs, before listeners and registration. Leaving reports RESULT_OK or
 * RESULT_CANCELED depending on isAdding, isMeeting and isBacking. A RESULT_OK return for request 3
 * rebuilds the selection and may submit the meeting.
 */
package com.gartevo.dj.app.meet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.gartevo.dj.app.common.CommonEnterpriseMemberPickerListView;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.common.ScreenCommonEnterpriseMemberPicker;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;

/***
 * 从会议企业通讯录中选择与会人员的界面
 ***/
public class ScreenMeetEnterpriseMemberPicker extends
        ScreenCommonEnterpriseMemberPicker implements CommonEnterpriseMemberPickerListView.HandleItem {
	private static String TAG = ScreenMeetEnterpriseMemberPicker.class
            .getCanonicalName();
    /**
     * Cap on attendees, read once when the class loads; every call that draws the count or adds
     * avatars gets it.
     */
    private static final int max_pick_num = MyApp.MAX_MEET_PICK_NUM;
    // 临时设定与会人员list
    private ArrayList<MeetMemberModel> meetMemberList;
    //已有与会人员
    private ArrayList<MeetMemberModel> existMeetMemberList;

	private String theme = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().addActivity(this);
		initData();
		initView();
		initListener();
        onRegist();
	}

	@Override
	protected void initData() {
		super.initData();
		// companyName is overwritten with an empty string after the parent's initData has run.
		companyName = "";
		Intent intent = getIntent();
        existMeetMemberList = new ArrayList<MeetMemberModel>();
        meetMemberList = new ArrayList<MeetMemberModel>();
        // The empty lists made just above are replaced by what the factory returns, so edits here
        // go to those objects.
        meetMemberList = MeetMembersFactory.getMeetMemberList();
        existMeetMemberList = MeetMembersFactory.getExistMeetMemberList();
		isAdding = intent.getBooleanExtra("isAdding", false);
		isMeeting = intent.getBooleanExtra("isMeeting", false);
		theme = intent.getStringExtra("theme");
	}

	@Override
	protected void initView() {
		super.initView();
		setOkButton();//设置OK按钮
	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	/****** 与界面相关操作 *****/
	@Override
	protected void initSelected() {
		// Clearing first makes the selection mirror meetMemberList exactly and drops stale uids or
		// orgs.
		listView.selectedMemberListUid.clear();
		listView.selectedOrgMap.clear();
        // fContacts is null here, unlike the summary screen, so only meetMemberList drives the
        // marks.
        CommonUtils.initSelected(null, meetMemberList,
                CommonUtils.LOCATION_ENTERPRISE_PICKER,
                listView.selectedMemberListUid);
        CommonUtils.initOrgSelected(listView.selectedOrgMap, meetMemberList);
	}

	@Override
	protected void initImageView() {
        CommonUtils.initImageView(meetMemberList, this,
                listView.selectedImageViewMap, listView.selectedCircleView,
                selectedImageLayout, scrollview, adapter, okButton,
                max_pick_num);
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
        return CommonUtils.checkIsSelected(uid,
                listView.selectedMemberListUid);
	}

	@Override
	public int checkIsOrgSelect(String oid, int sum) {
        return CommonUtils.checkIsOrgSelect(oid, sum, listView);
	}

	@Override
	public boolean checkMaxMember(Organization org) {
        // Compares the current attendee count plus the org's members against max_pick_num, using
        // selectedOrgMap.
        return CommonUtils.checkMaxMember(org, setMembersNumber(),
                max_pick_num, listView.selectedOrgMap);
	}

	@Override
	public void addSelected(Contacts contact) {
		CommonUtils.addSelected(contact.getUid(),
				listView.selectedMemberListUid, listView.selectedOrgMap);
	}

	@Override
	public void addObject(Contacts contacts) {
        // Directory contacts always get member type 1, the same value the summary screen gives
        // uids containing '@'.
        CommonUtils.addObject(contacts, meetMemberList, null,
                1);
	}

	@Override
	public void removeSelected(String uid) {
		CommonUtils.removeSelected(uid, listView.selectedMemberListUid,
				listView.selectedOrgMap);
	}

	@Override
	public void removeSelected(String key, String oidkey) {
		listView.removeSelected(key, oidkey);
	}

	@Override
	public void removeObject(String uid) {
        CommonUtils.removeObject(uid, meetMemberList);
	}

	@Override
	public void generateImageView(Contacts contacts) {
        // Identical to generateImageViewForListView, so avatars look the same whichever path adds
        // them.
        CommonUtils.generateImageViewMap(contacts, 1,
                this, listView.selectedImageViewMap, listView.selectedCircleView,
                selectedImageLayout, scrollview, adapter, okButton,
                max_pick_num);
	}

	@Override
	public void removeImageView(String uid) {
        CommonUtils.removeImageView(uid, listView.selectedImageViewMap,
                listView.selectedCircleView, selectedImageLayout);
	}

	@Override
	public void setOkButton() {
        CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);
	}

	@Override
	protected void enter() {
        CommonUtils.enter(meetMemberList, this, theme);
	}

	@Override
	protected void search() {
        // "ismPicker" tags the search as coming from the meeting picker, and the cap travels with
        // it.
        CommonUtils.search(this, "ismPicker",max_pick_num);
	}

	@Override
	public int setMaxPickNum() {
		return max_pick_num;
	}

	@Override
	public void generateImageViewForListView(Contacts contacts) {
        CommonUtils.generateImageViewMap(contacts, 1,
                this, listView.selectedImageViewMap, listView.selectedCircleView,
                selectedImageLayout, scrollview, adapter, okButton,
                max_pick_num);

	}

	@Override
	public void removeImageViewForListView(String uid) {
        CommonUtils.removeImageView(uid, listView.selectedImageViewMap,
                listView.selectedCircleView, selectedImageLayout);
	}

	@Override
	public void removeObjectForListView(String uid) {
        CommonUtils.removeObject(uid, meetMemberList);
	}

	@Override
	public void addObjectForListView(Contacts contacts) {

		CommonUtils.addObject(contacts, meetMemberList, null,
				1);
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

		// The ForListView variants only forward, so list-view and screen checks cannot disagree.
		return checkIsMeeting(uid);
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
	public void removeAll() {
        removeAllSelected();

	}

	@Override
	public void removeAllSelected() {
        // Clears the uid set, the org map, meetMemberList and every avatar view together, so the
        // count and the strip stay in step.
        CommonUtils.removeAll(listView.selectedMemberListUid,
                listView.selectedOrgMap, meetMemberList,
                listView.selectedImageViewMap, listView.selectedCircleView,
                selectedImageLayout);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
        // Adding or meeting mode returns OK unless isBacking is set; for example isMeeting true
        // and isBacking false gives RESULT_OK. Outside those modes the result is always CANCELED.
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

	@Override
	public void onDestroy() {
        Log.w(TAG, "destroy");
		super.onDestroy();
	}

    /** 跳转回来刷新数据刷新界面 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled; on RESULT_OK the marks, avatars and button are rebuilt
        // from meetMemberList before the list is redrawn.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
				initSelected();
				initImageView();
				setOkButton();
				adapter.notifyDataSetChanged();

				// The returning screen can set isEntering so that this screen submits the
				// selection at once.
				Boolean isEntering = data
						.getBooleanExtra("isEntering", false);
				if (isEntering) {
					enter();
				}
			}
		}
	}

}
