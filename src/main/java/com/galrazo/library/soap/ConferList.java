/*
 * Holds one conference record as a kSOAP2 KvmSerializable so it can be written to and read from
 * SOAP messages. The thirteen fields are exposed by position, 0 to 12, in the order they are
 * declared. getProperty, getPropertyInfo and setProperty must all use that same mapping, and
 * getPropertyCount must equal the number of positions. Reordering, adding or removing a field
 * means editing all four together. The ordinary getters and setters bypass the index table and
 * only read or assign the fields.
 */
package com.galrazo.library.soap;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class ConferList implements KvmSerializable {
	private String confName;// 会议名
	private String theme;// 会议主题
	private String creator;// 创建者
	/**
	 * Property index 3, declared INTEGER_CLASS; setProperty fills it by parsing the incoming
	 * value's text as an int.
	 */
	private Integer moderatorPassword;//主持人参会基本密码
	private Integer userPassword;//访客参会密码
	private String startTime;// 开始时间
	private String endTime;// 结束时间
	private Integer maxNum;// 最多参会人数
	private Integer maxSpeaker; //最多发言人数
	private String memo;//会议描述
	private String type;// 会议种类
	/**
	 * Index 11 in the property table, sent and read as a string like the other text fields.
	 */
	private String eid;
	private String oid;

	public ConferList() {
		super();
	}

	/**
	 * Takes all thirteen values in the same order as the property indices 0 to 12.
	 */
	public ConferList(String confName, String theme, String creator,
			Integer moderatorPassword, Integer userPassword, String startTime,
			String endTime, Integer maxNum, Integer maxSpeaker, String memo,
			String type, String eid, String oid) {
		super();
		this.confName = confName;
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
		this.eid = eid;
		this.oid = oid;
	}

	public String getConfName() {
		return confName;
	}

	public void setConfName(String confName) {
		this.confName = confName;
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

	public Integer getModeratorPassword() {
		return moderatorPassword;
	}

	public void setModeratorPassword(Integer moderatorPassword) {
		this.moderatorPassword = moderatorPassword;
	}

	public Integer getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(Integer userPassword) {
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

	public Integer getMaxNum() {
		return maxNum;
	}

	public void setMaxNum(Integer maxNum) {
		this.maxNum = maxNum;
	}

	public Integer getMaxSpeaker() {
		return maxSpeaker;
	}

	public void setMaxSpeaker(Integer maxSpeaker) {
		this.maxSpeaker = maxSpeaker;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	@Override
	public Object getProperty(int index) {
		// Index-to-field lookup used by the serializer; an index outside 0 to 12 falls through and
		// returns null.
		switch (index) {
		case 0:
			return confName;
		case 1:
			return theme;
		case 2:
			return creator;
		case 3:
			return moderatorPassword;
		case 4:
			return userPassword;
		case 5:
			return startTime;
		case 6:
			return endTime;
		case 7:
			return maxNum;
		case 8:
			return maxSpeaker;
		case 9:
			return memo;
		case 10:
			return type;
		case 11:
			return eid;
		case 12:
			return oid;
		}
		return null;	
	}

	@Override
	public int getPropertyCount() {		
		// Must stay equal to the highest case index plus one, or trailing fields are skipped or
		// looked up past the switch.
		return 13;
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties,
			PropertyInfo info) {
		// Fills the caller's PropertyInfo with the element name and declared type for one index;
		// for an unknown index info is left as it came in.
		switch (index) {
		case 0:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "confName";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "theme";
			break;
		case 2:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "creator";
			break;
		case 3:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "moderatorPassword";
			break;
		case 4:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "userPassword";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "startTime";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "endTime";
			break;
		case 7:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "maxNum";
			break;
		case 8:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "maxSpeaker";
			break;
		case 9:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "memo";
			break;
		case 10:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "type";
			break;
		case 11:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "eid";
			break;
		case 12:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "oid";
			break;
		}
	}

	@Override
	public void setProperty(int index, Object value) {
		// Every value is read through toString(), so a null value throws NullPointerException. The
		// four Integer fields go through Integer.parseInt: a value whose text is "8" at index 7
		// sets maxNum to 8, while "abc" throws NumberFormatException. Any other index is ignored.
		switch(index) {
		case 0:
			confName = value.toString();
			break;
		case 1:
			theme = value.toString();
			break;
		case 2:
			creator = value.toString();
			break;
		case 3:
			moderatorPassword = Integer.parseInt(value.toString());
			break;
		case 4:
			userPassword = Integer.parseInt(value.toString());
			break;
		case 5:
			startTime = value.toString();
			break;
		case 6:
			endTime = value.toString();
			break;
		case 7:
			maxNum = Integer.parseInt(value.toString());
			break;
		case 8:
			maxSpeaker = Integer.parseInt(value.toString());
			break;
		case 9:			
			memo= value.toString();
			break;
		case 10:
			type= value.toString();
			break;
		case 11:
			eid= value.toString();
			break;
		case 12:
			oid= value.toString();
			break;
		}	
	}

	@Override
	public String getInnerText() {
		// The record carries no text content of its own: the serializer gets null here, and
		// setInnerText discards whatever it is given.
		return null;
	}

	@Override
	public void setInnerText(String text) {
		
	}

}
