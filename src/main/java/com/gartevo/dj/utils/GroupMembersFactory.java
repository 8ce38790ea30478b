/*
 * Holds group-selection state in static fields shared by the process: a master member, a member
 * list and a list of existing members. Setters copy the given items into a new list, while getters
 * hand out the live list, so changes made through a getter are seen by every later caller.
 */
package com.gartevo.dj.utils;

import com.galrazo.library.model.GroupMember;

import java.util.ArrayList;

public class GroupMembersFactory {
	private static GroupMember Master;
	private static ArrayList<GroupMember> groupMemberList = new ArrayList<GroupMember>();
	private static ArrayList<GroupMember> existGroupMemberList = new ArrayList<GroupMember>();

	public static void setGroupMemberList(ArrayList<GroupMember> temp) {
		groupMemberList = new ArrayList<GroupMember>();
		groupMemberList.addAll(temp);
	}

	public static ArrayList<GroupMember> getGroupMemberList() {
		return groupMemberList;
	}
	
	public static void setExistGroupMemberList(ArrayList<GroupMember> temp) {
		existGroupMemberList = new ArrayList<GroupMember>();
		// A null argument leaves the existing-member list empty.
		if(temp != null){
			existGroupMemberList.addAll(temp);
		}
	}

	public static ArrayList<GroupMember> getExistGroupMemberList() {
		return existGroupMemberList;
	}

	public static void setMaster(GroupMember temp) {
		Master = temp;
	}
	
	public static GroupMember getMaster() {
		return Master;
	}
	
	public static void clearGroupMemberList() {
		setGroupMemberList(new ArrayList<GroupMember>());
	}
	
	public static void clearExistGroupMemberList() {
		setExistGroupMemberList(new ArrayList<GroupMember>());
	}
	
}
