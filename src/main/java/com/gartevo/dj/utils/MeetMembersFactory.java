/*
 * Holds meeting member lists and the meeting master in static fields, so every caller in the
 * process shares one copy.
 */
package com.gartevo.dj.utils;

import com.galrazo.library.model.MeetMemberModel;

import java.util.ArrayList;

public class MeetMembersFactory {
	
	private static ArrayList<MeetMemberModel> meetMemberList = new ArrayList<MeetMemberModel>();
	private static MeetMemberModel Master;
	private static ArrayList<MeetMemberModel> existMeetMemberList = new ArrayList<MeetMemberModel>();
	
	/**
	 * Setters copy the given list into a fresh one, so later edits to the argument are not seen,
	 * and a null argument throws from addAll. Getters return the stored list itself.
	 */
	public static void setMeetMemberList(ArrayList<MeetMemberModel> _meetMemberList){
		meetMemberList = new ArrayList<MeetMemberModel>();
		meetMemberList.addAll(_meetMemberList);
	}	
	public static ArrayList<MeetMemberModel> getMeetMemberList() {
		return meetMemberList;
	}
	
	public static void setMaster(MeetMemberModel _Master){
		Master = _Master;
	}	
	public static MeetMemberModel getMaster() {
		return Master;
	}
	
	public static void setExistMeetMemberList(ArrayList<MeetMemberModel> _existMeetMemberList){
		existMeetMemberList = new ArrayList<MeetMemberModel>();
		existMeetMemberList.addAll(_existMeetMemberList);
	}	
	public static ArrayList<MeetMemberModel> getExistMeetMemberList() {
		return existMeetMemberList;
	}
	
	/**
	 * Clearing swaps in a new empty list, so lists returned earlier keep their contents.
	 */
	public static void clearMeetMemberList(){
		setMeetMemberList(new ArrayList<MeetMemberModel>());
	}
	
	public static void clearExistMeetMemberList(){
		setExistMeetMemberList(new ArrayList<MeetMemberModel>());
	}
	
	public static void clearMaster(){
		setMaster(null);
	}
	
}
