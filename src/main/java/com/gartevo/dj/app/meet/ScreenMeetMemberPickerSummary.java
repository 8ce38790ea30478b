/*
 * Summary screen for choosing meeting attendees. From here the user opens the enterprise, phone or
 * organization picker, or types numbers into a dialog. It shares attendee lists with those pickers
 * through MeetMembersFactory, and the default theme comes from the logged-in user's name. Member
 * type comes from the uid: "unkown" gives 0, '@' gives 1, anything else 2. Pickers start with
 * request 1; when one returns OK, this screen also backs out with OK, so success passes up the
 * chain, and isBacking records a cancelled child so that a later back press returns CANCELED.
 */
package com.gartevo.dj.app.meet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.common.ScreenCommonMemberPickerSummary;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.gartevo.dj.utils.dialog.CustomDialog;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;

import java.util.ArrayList;

/*****
 * 建立会议与会人员选择摘要
 */
public class ScreenMeetMemberPickerSummary extends
		ScreenCommonMemberPickerSummary {
	public static final String DEFALUT_ORG_NAME = "其他";
    //临时与会人员list
    private ArrayList<MeetMemberModel> meetMemberList;
    //已有与会人员list
    private ArrayList<MeetMemberModel> existMeetMemberList;
	// 主持人
	private MeetMemberModel Master;
	private String theme;
	private int max_pick_num = MyApp.MAX_MEET_PICK_NUM;

	@Override
	protected int setMembersNumber() {
		return CommonUtils.setMembersNumber(meetMemberList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		meetMemberList = new ArrayList<MeetMemberModel>();
		existMeetMemberList = new ArrayList<MeetMemberModel>();
		Intent intent = getIntent();
		isAdding = intent.getBooleanExtra("isAdding", false);
		isMeeting = intent.getBooleanExtra("isMeeting", false);

        meetMemberList = MeetMembersFactory.getMeetMemberList();
		existMeetMemberList = MeetMembersFactory.getExistMeetMemberList();
		Master = MeetMembersFactory.getMaster();

		// A user named A gets the theme "A召开的会议"; it goes to every picker and to enter().
		theme = MyApp.userInfo.getUser().getName() + "召开的会议";
		// Must come after meetMemberList is assigned, or the count would come from the empty list.
		membersNumber = setMembersNumber();
		// 设定max_pick_num
		super.set_max_pick_num(max_pick_num);

	}

	@Override
	protected void initView() {
		super.initView();

	}

	@Override
	protected void initListener() {
		super.initListener();
	}

	/****** 与界面相关操作 *****/
	@Override
	protected void initItem(View view, int position) {
		super.initItem(view, position);
	}

	@Override
	protected void initSelected() {
        // Passing fContacts lets this screen's own list entries be marked from meetMemberList.
        selectedMemberListUid.clear();
        CommonUtils.initSelected(fContacts, meetMemberList,
                CommonUtils.LOCATION_ENTERPRISE_PICKER, selectedMemberListUid);

	}

	@Override
	protected void initImageView() {
        CommonUtils.initImageView(meetMemberList, this, selectedImageViewMap,
                selectedCircleView, selectedImageLayout, scrollview, adapter,
                okButton, max_pick_num);
	}

	@Override
	protected void chooseItem(int index) {
		// Picking any item resets the parent's back-press counter.
		BACK_COUNT = 0;
		Intent intent = null;
		switch (index) {
		case 0:
			intent = new Intent(ScreenMeetMemberPickerSummary.this,
					ScreenMeetEnterpriseMemberPicker.class);
			startPicker(intent);
			break;

		// Case 2 falls through to default, which only breaks; index 1 and any other index start
		// nothing.
		case 2:
			intent = new Intent(ScreenMeetMemberPickerSummary.this,
					ScreenMeetPhoneMemberPicker.class);
			startPicker(intent);

		default:
			break;
		}

	}

	/**
	 * The flags are forwarded only when true and the theme always; request code 1 sends the return
	 * to the first branch of onActivityResult.
	 */
	private void startPicker(Intent intent) {
		BACK_COUNT = 0;
		if (isAdding) {
			intent.putExtra("isAdding", true);
		}
		if (isMeeting) {
			intent.putExtra("isMeeting", true);
		}
		intent.putExtra("theme", theme);
		startActivityForResult(intent, 1);

	}

	@Override
	public void startActivitytoOrgPicker(int position) {
		Intent intent = new Intent(ScreenMeetMemberPickerSummary.this,
				ScreenMeetOrgPicker.class);
		// The tapped organization from mOrgs is passed so the org picker opens on it.
		intent.putExtra("org", mOrgs.get(position));
		startPicker(intent);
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
        return CommonUtils.checkIsSelected(uid, selectedMemberListUid);
	}

	@Override
	public int checkIsOrgSelect(String oid, int sum) {
		// This screen keeps no org-level selection: org state is always NONE and checkMaxMember
		// always reports false.
		return CommonUtils.NONE;
	}

	@Override
	public boolean checkMaxMember(Organization org) {
		return false;
	}

	@Override
	public void addSelected(Contacts contacts) {
		CommonUtils.addSelected(contacts.getUid(), selectedMemberListUid, null);
	}

	@Override
	public void removeSelected(String uid, String oiduid) {
		// The org key is ignored; only the uid is removed.
		removeSelected(uid);
	}

	@Override
	public void removeSelected(String uid) {
		CommonUtils.removeSelected(uid, selectedMemberListUid, null);
	}

	@Override
	public void removeObject(String uid) {
		CommonUtils.removeObject(uid, meetMemberList);
	}

	@Override
	public void addObject(Contacts contacts) {
		// The "unkown" test runs first, so "123_unkown" gives 0 even if it also held '@'; "a@b"
		// gives 1 and "123" gives 2.
		int meetMemberType;
		if (contacts.getUid().contains("unkown")) {
			meetMemberType = 0;
		} else if (contacts.getUid().contains("@")) {
			meetMemberType = 1;
		} else {
			meetMemberType = 2;
		}
		CommonUtils.addObject(contacts, meetMemberList, null, meetMemberType);
	}

	@Override
	public void removeImageView(String uid) {
        CommonUtils.removeImageView(uid, selectedImageViewMap,
                selectedCircleView, selectedImageLayout);
	}

	@Override
	public void setOkButton() {
        CommonUtils.setOkButtonText(okButton, setMembersNumber(), max_pick_num);

	}

	@Override
	public void generateImageView(Contacts contact) {
		int meetMemberType;
		// Must match the mapping in addObject so the list entry and its avatar get the same type.
		if (contact.getUid().contains("unkown")) {
			meetMemberType = 0;
		} else if (contact.getUid().contains("@")) {
			meetMemberType = 1;
		} else {
			meetMemberType = 2;
		}
        CommonUtils.generateImageViewMap(contact, meetMemberType, this,
                selectedImageViewMap, selectedCircleView, selectedImageLayout,
                scrollview, adapter, okButton, max_pick_num);
	}

	@Override
	public void removeAllSelected() {
        CommonUtils.removeAll(selectedMemberListUid, null, meetMemberList,
                selectedImageViewMap, selectedCircleView, selectedImageLayout);
	}

	@Override
	public void enter() {
        CommonUtils.enter(meetMemberList, this, theme);
	}

	@Override
	protected void search() {
		CommonUtils.search(this, "ismPicker",max_pick_num);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
        // In adding or meeting mode the first back press returns OK and sets isBacking, and a
        // later one returns CANCELED. Only one flag is cleared per press: isAdding if set,
        // otherwise isMeeting.
        if (isAdding || isMeeting) {
            if (!isBacking) {
                setResult(RESULT_OK, intent);
                isBacking = true;
            } else {
                setResult(RESULT_CANCELED, intent);
            }
            if (isAdding) {
                isAdding = false;
            } else {
                isMeeting = false;
            }
        }

		super.onBackPressed();
	}

	@Override
	// 跳转回来刷新数据界面
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child picker returning OK clears isBacking and backs out at once, so this screen also
		// ends with RESULT_OK. Any other result sets isBacking, so the next back press returns
		// CANCELED, and the views are refreshed from the lists.
		if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                isBacking = false;
                onBackPressed();
            } else {
                isBacking = true;
                initSelected();
				initImageView();
				setOkButton();
				adapter.notifyDataSetChanged();
            }
		} else if (requestCode == 3) {
            // Same handling as the enterprise picker: rebuild the views, then submit if isEntering
            // is set.
            if (resultCode == RESULT_OK) {
				initSelected();
				initImageView();
				setOkButton();
				adapter.notifyDataSetChanged();

				Boolean isEntering = data
						.getBooleanExtra("isEntering", false);
				if (isEntering) {
					enter();
				}
			}
		}
	}

	// 对话框
	@Override
	protected void undefineDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(MyApp.getStringResources(R.string.custom_phone_number));
		builder.setHandleListener(new CustomDialog.HandleListener() {

			@Override
			public void addMember(String name, String telNumber) {
				// 校验号码是否合法
				if (checkIsLegalNumber(telNumber)) {
					Contacts contacts = new Contacts();

					// Several numbers may be given separated by ';'; "111;222" adds two attendees,
					// each checked alone.
					String[] telNumbers = telNumber.split(";");
					if (telNumbers != null) {
						for (String temp : telNumbers) {
							if (temp != null) {
								boolean isRepeat = false;
								if (meetMemberList != null) {
									for (MeetMemberModel member : meetMemberList) {
										// A number already on any attendee in meetMemberList is a
										// duplicate and only raises the warning toast.
										if (member.getNumber().equals(temp)) {
											isRepeat = true;
										}
									}
								}
								if (!isRepeat) {
									// Lookup order: first the organization tree, then the device
									// contacts matched by normalized number, and finally a
									// synthetic contact whose uid ends in "_unkown", which
									// addObject turns into type 0.
									Organization tempContact = GlobalOrganizationManager
											.searchContactByPhoneNum(
													MyApp.root_org, temp);
									if (tempContact == null) {
										boolean isUnkownNumber = true;
										for (ContactBean contactBean : MyApp.contactBeans) {
											if (PhoneUtils.getRegularNumber(
													contactBean.getPhoneNum())
													.equals(temp)) {
												contacts = CommonUtils
														.contactBeanToContacts(contactBean);
												isUnkownNumber = false;
												break;
											}
										}
										if (isUnkownNumber) {
											contacts = new Contacts(
													temp + "_unkown",
													null, name, null, temp);
										}

									} else {
										// Only organization matches are also marked selected;
										// contact-book and unknown numbers go into the list
										// without a selected mark.
										contacts = (Contacts) tempContact;
										addSelected(contacts);

									}
									addObject(contacts);
									generateImageView(contacts);
									setOkButton();
									// Cancel runs after each number that is added, not once per
									// dialog submission.
									builder.dialog.cancel();

								} else {
									// 判断重复
									new CommonToast(ScreenMeetMemberPickerSummary.this,
											getResources()
													.getDrawable(
															R.drawable.toasticon_warn),
											"该号码已经被添加到会议中").show();
								}

							}
						}
					}
				}

			}
		});
		builder.show();
		// The parent's handling runs after this dialog is shown.
		super.undefineDialog();
	}

}
