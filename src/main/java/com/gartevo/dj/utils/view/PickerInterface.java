package com.gartevo.dj.utils.view;

import com.galrazo.library.model.Contacts;

import java.util.ArrayList;

/**
 * These are the operations a picker screen offers for adding, removing and querying selected
 * people and organisations. An implementation may answer false or do nothing for checks it does
 * not support.
 */
public interface PickerInterface  {

	/**
	 * 判断某人是否已经是通话成员
	 * @param uid
	 */
	boolean checkIsExisted(String uid);
	
	/**
	 * 添加到列表的通用方法
	 * @param pcs
	 */
	void addSelected(int pcs);
	
	/**
	 * 添加到列表的通用方法,适用于组织不为空，且拥有联系人类的信息
	 * @param contacts
	 * @param type
	 */
	void addSelected(Contacts contacts,int type);
	
	/**
	 * 移除列表对应元素
	 * @param tabTag
	 */
	void removeSelected(String tabTag);
	
	/**
	 * This removes an entry by its tag together with an organisation tag.
	 */
	void removeSelected(String tabTag,String oidTag);
	
	/**
	 * 检查某人是否是自身
	 * @param uid
	 */
	boolean checkIsMyself(String uid);
	
	
	
	/**
	 * 添加一组已选项
	 * @param uid
	 */
	void addSelectedList(ArrayList<String> uid);
	
	/**
	 * 判断某人是否已经是通话成员，检查备选列表
	 * @param uid
	 */
	boolean checkIsMeeting(String uid);
	
	/**
	 * 判断某人是否已经是聊天成员
	 * @param uid
	 */
	boolean checkIsChattingFriend(String uid);

	/**
	 * 判断某个组织是否存在
	 * @param oid
	 */
	boolean checkIsOrgExist(String oid);
	
	/**
	 * 判断某个组织是否被选中
	 * @param oid
	 * @param type 判断类型
	 */
	boolean checkIsOrgSelect(String oid,int type);
	
	/**
	 * 判断人是否被选中
	 * @param uid
	 */
	boolean checkIsSelected(String uid);
	
	/**
	 * 判断是否最大人数
	 */
	boolean checkMaxMember();

}
