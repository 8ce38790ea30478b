/*
 * Holds one meeting's details, all as strings: id, name, type, theme, creator, two passwords,
 * start and end times, limits, memo, member counts, state and several ids, plus an optional list
 * of MeetMemberModel members. Constructors cover different uses, from just a name or a type and id
 * to full creation details, and leave the other fields null. As a Parcelable, writeToParcel writes
 * the 21 strings and then the member list, and the Parcel constructor, reached through CREATOR,
 * reads them back in the same order.
 */
package com.galrazo.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MeetInfoModel implements Parcelable {
	/**
	 * type is a free String, so a value outside these three constants is stored as given.
	 */
	public static final String TYPE_APPOINTMENT_MEET = "appointment";
	public static final String TYPE_IMMEDIATE_MEET = "immediate";
	public static final String TYPE_INSTANT = "instant";
	
	private String id;
	private String confName;
	/**
	 * Only the two constructors that take a type argument replace this default; the Parcel
	 * constructor overwrites it with whatever was written, which may be null.
	 */
	private String type = TYPE_IMMEDIATE_MEET;
	private String theme;
	private String creator;
	private String moderatorPassword;
	private String userPassword;
	private String startTime;
	private String endTime;
	private String maxNum;
	private String maxSpeaker;
	private String memo;
	private String member_num;
	private String state;
	private String eid;
	private String oid;
	private String groupid;
	private String member_num_total;
	private String createtime;
	private String fid;
	private String createruid;

	/**
	 * Null unless setMeetmemberList or the Parcel constructor fills it.
	 */
	private List<MeetMemberModel> meetmemberList = null;
	
	public MeetInfoModel(String type, String id) {
		super();
		this.type = type;
		this.id = id;
	}

	/**
	 * Argument names differ from the fields they fill: nickname goes to confName, numberCount to
	 * member_num, subject to theme, organizer to creator, and actualstarttime to createtime.
	 */
	public MeetInfoModel(String id, String nickname, String starttime, String numberCount, String state, String subject, String organizer, String endtime, String member_num_total, String actualstarttime) {
		super();
		this.id = id;
		this.confName = nickname;
		this.startTime = starttime;
		this.member_num = numberCount;
		this.state = state;
		this.theme = subject;
		this.creator = organizer;
		this.endTime = endtime;
		this.member_num_total = member_num_total;
		this.createtime = actualstarttime;
	}

	/**
	 * Same mapping as the previous constructor, plus createruid.
	 */
	public MeetInfoModel(String id, String nickname, String starttime, String numberCount, String state, String subject, String organizer, String endtime, String member_num_total, String actualstarttime, String createruid) {
		super();
		this.id = id;
		this.confName = nickname;
		this.startTime = starttime;
		this.member_num = numberCount;
		this.state = state;
		this.theme = subject;
		this.creator = organizer;
		this.endTime = endtime;
		this.member_num_total = member_num_total;
		this.createtime = actualstarttime;
		this.createruid = createruid;
	}

	/**
	 * The only constructor that sets passwords, limits, memo, eid and oid; id and confName stay
	 * null, and a null type argument replaces the immediate default with null.
	 */
	public MeetInfoModel(String theme, String creator, String moderatorPassword, String userPassword, String startTime, String endTime,
			String maxNum, String maxSpeaker, String memo, String type, String member_num, String state, String eid, String oid) {
		super();
		
		this.theme = theme;
		this.creator = creator;
		this.moderatorPassword = moderatorPassword;
		this.userPassword = userPassword;
		this.startTime = startTime;
		this.endTime = endTime;
		this.maxNum = maxNum;
		this.maxSpeaker = maxSpeaker;
		this.memo = memo;
		this.type = type;
		this.member_num = member_num;
		this.state = state;
		this.eid = eid;
		this.oid = oid;
	}
	
	/**
	 * Must match writeToParcel field by field; since every value is a string, a mismatch shifts
	 * each later value into the wrong field without any error.
	 */
	public MeetInfoModel(Parcel in) {
		id = in.readString();
		confName = in.readString();
		type = in.readString();
		theme = in.readString();
		creator = in.readString();
		moderatorPassword = in.readString();
		userPassword = in.readString();
		startTime = in.readString();
		endTime = in.readString();
		maxNum = in.readString();
		maxSpeaker = in.readString();
		memo = in.readString();
		member_num = in.readString();
		state = in.readString();
		eid = in.readString();
		oid = in.readString();
		groupid = in.readString();
		member_num_total = in.readString();
		createtime = in.readString();
		fid = in.readString();
		createruid = in.readString();
		// Elements are resolved with MeetInfoModel's class loader, and readArrayList returns a raw
		// ArrayList, so element types are not checked when it is assigned.
		meetmemberList = in.readArrayList(MeetInfoModel.class.getClassLoader());
	}

	public MeetInfoModel(String confName) {
		super();
		this.confName = confName;
	}


	public List<MeetMemberModel> getMeetmemberList() {
		return meetmemberList;
	}

	public void setMeetmemberList(List<MeetMemberModel> meetmemberList) {
		this.meetmemberList = meetmemberList;
	}

	public String getEid() {
		return eid;
	}
	public void setEid(String eid) {
		this.eid = eid;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getConfName() {
		return confName;
	}
	public void setConfName(String confName) {
		this.confName = confName;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getModeratorPassword() {
		return moderatorPassword;
	}
	public void setModeratorPassword(String moderatorPassword) {
		this.moderatorPassword = moderatorPassword;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getMaxNum() {
		return maxNum;
	}
	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}
	public String getMaxSpeaker() {
		return maxSpeaker;
	}
	public void setMaxSpeaker(String maxSpeaker) {
		this.maxSpeaker = maxSpeaker;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getMember_num() {
		return member_num;
	}
	public void setMember_num(String member_num) {
		this.member_num = member_num;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getMember_num_total() {
		return member_num_total;
	}
	public void setMember_num_total(String member_num_total) {
		this.member_num_total = member_num_total;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	
	public static String getTypeImmediateMeet() {
		return TYPE_IMMEDIATE_MEET;
	}
	
	public static String getTypeInstant() {
		return TYPE_INSTANT;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCreateruid() {
		return createruid;
	}

	public void setCreateruid(String createruid) {
		this.createruid = createruid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(confName);
		dest.writeString(type);
		dest.writeString(theme);
		dest.writeString(creator);
		dest.writeString(moderatorPassword);
		dest.writeString(userPassword);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(maxNum);
		dest.writeString(maxSpeaker);
		dest.writeString(memo);
		dest.writeString(member_num);
		dest.writeString(state);
		dest.writeString(eid);
		dest.writeString(oid);
		dest.writeString(groupid);
		dest.writeString(member_num_total);
		dest.writeString(createtime);
		dest.writeString(fid);
		dest.writeString(createruid);
		// Written last, after the 21 strings, where the Parcel constructor reads it.
		dest.writeList(meetmemberList);
	}
	
	public static final Creator<MeetInfoModel> CREATOR = new Creator<MeetInfoModel>() {

		@Override
		public MeetInfoModel[] newArray(int size) {
			return new MeetInfoModel[size];
		}

		@Override
		public MeetInfoModel createFromParcel(Parcel source) {
			return new MeetInfoModel(source);
		}
	};
}
