/*
 * Declares what a contact-picker screen must provide. It tracks selected contacts and
 * organizations, and adds and removes them both as thumbnails and in the underlying data. It also
 * checks for self-selection, duplicates, people already in the meeting and an organization's
 * member limit.
 */
package com.gartevo.dj.app;

import android.app.Activity;

import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;

public abstract class PickerActivity extends Activity {
	/**
	 * These are public mode flags. isBacking starts true, and isMeeting and isAdding start false.
	 * This class never reads them, so subclasses and callers give them their meaning.
	 */
	public boolean isBacking = true;
	public boolean isMeeting = false;
	public boolean isAdding = false;
	// 判断列表项的选中状态
	public abstract boolean checkIsSelected(String id);
	//判断此人是否已经选中了
	public abstract boolean checkIsExisted(String id);
	//判断此部门选中的人数是否达到最大人数
	public abstract boolean checkMaxMember(Organization org);
	//生成选中联系人的图片
	public abstract void generateImageView(Contacts contact);
	//增加选中的联系人
	public abstract void addSelected(Contacts contacts);
	//删除选中的联系人
	public abstract void removeSelected(String id,String orgId);
	//删除已经添加的联系人
	public abstract void removeSelected(String id);
	//删除所有选中的联系人
	public abstract void removeAllSelected();
	//设置确定按钮的状态
	public abstract void setOkButton();
	//删除已经选中的图片
	public abstract void removeImageView(String id);
	//被选择了的
	public abstract int checkIsOrgSelect(String id, int count);
	//真实的添加到数据中去
	public abstract void addObject(Contacts tmpContacts);
	//真实的从数据中去除去
	public abstract void removeObject(String id);
	//判断是不是联系人是自己
	public abstract boolean checkIsMyself(String id);
	//判断是不是已经在会议列表
	public abstract boolean checkIsMeeting(String id);
}
