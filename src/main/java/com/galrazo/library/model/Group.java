/*
 * Holds one group's attributes (id, name, icon path, type, description, version, member count,
 * owner name, eid, member list and an extension string) and carries them across Android Parcels.
 * Each constructor fills a different subset of fields. Any field left out keeps its default:
 * groupType stays TYPE_MYGROUP, the ints stay 0 and the references stay null. writeToParcel and
 * the Parcel constructor must handle fields in the same order, because a Parcel is read back by
 * position.
 */
package com.galrazo.library.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 分组实体类,分组的类型包含四种1：系统预定义的分组，
 * 2:自定义的分组，3：临时讨论组,4：会议分组
 * 
 */
public class Group implements Parcelable {

	/**
	 * 定义的分组
	 */
	public static final int TYPE_PREDEFINE_GROUP = 1;
	/**
	 * 用户自定义的分组
	 */
	public static final int TYPE_MYGROUP = 2;
	/**
	 * 讨论组
	 */
	public static final int TYPE_DISCUSSIONGROUP = 3;

	/**
	 * Type 4, the meeting group listed in the class comment; like the others it is only a code
	 * stored in groupType and never checked.
	 */
	public static final int TYPE_MEETING_GROUP = 4;
	/** 分组ID */
	private String id;
	/** 分组名字 */
	private String name;
	/** 分组icon路径 */
	private String iconPath;
	/** 分组类型 */
	private int groupType = TYPE_MYGROUP;
	/** 分组描述 */
	private String description;
	/** 分组版本号 */
	private int groupVer;
	/** 分组人数 */
	private int memberCount;
	
	/** 分组拥有者的姓名**/
	private String ownerName;
	/** 分组拥有者的eid **/
	private String eid;
	
	/**
	 * No constructor except the Parcel one fills this list, so it is null until setMembers is
	 * called or a Parcel supplies it.
	 */
	private List<GroupMember> members;
	/** 扩展属性 */
	private String expandProperty;

	/**
	 * Android looks up this static field by name to rebuild a Group from a Parcel, so it must stay
	 * public, static and named CREATOR; it delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}

		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

	};
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: id, name, iconPath, groupType,
	 * description, groupVer, memberCount, ownerName, eid, members, expandProperty. Moving one read
	 * without the matching write shifts every later value into the wrong field.
	 */
	public Group(Parcel in){
		this.id = in.readString();
		this.name = in.readString();
		this.iconPath = in.readString();
		this.groupType = in.readInt();
		this.description = in.readString();
		this.groupVer = in.readInt();
		this.memberCount = in.readInt();
		this.ownerName = in.readString();
		this.eid = in.readString();
		// writeList stores each GroupMember with its class name, so a class loader is needed here
		// to locate GroupMember.CREATOR when the elements are rebuilt.
		this.members = in.readArrayList(Group.class.getClassLoader());
		this.expandProperty = in.readString();
	}

	/**
	 * Only id and version are set, for example new Group("g1", 3); name and iconPath stay null and
	 * groupType stays TYPE_MYGROUP.
	 */
	public Group(String id, int groupVer) {
		this.id = id;
		this.groupVer = groupVer;
	}

	public Group(String id, String name, String iconPath) {
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
	}

	public Group(String id, String name, String iconPath, int gver) {
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.groupVer = gver;
	}

	/**
	 * groupVer is not a parameter here, so it stays 0; the next constructor adds it.
	 */
	public Group(String id, String name, String iconPath, String description, int groupType, int memberCount) {
		super();
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.description = description;
		this.groupType = groupType;
		this.memberCount = memberCount;
	}
	public Group(String id, String name, String iconPath, String description, int groupType, int memberCount, int groupVer) {
		super();
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.description = description;
		this.groupType = groupType;
		this.memberCount = memberCount;
		this.groupVer = groupVer;
	}
	
	public Group(String id, String name, String iconPath, String description, int groupType, int memberCount, String ownername, String eid) {
		super();
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.description = description;
		this.groupType = groupType;
		this.memberCount = memberCount;
		this.ownerName = ownername;
		this.eid = eid;
	}
	/**
	 * The broadest constructor, covering everything except members and expandProperty.
	 */
	public Group(String id, String name, String iconPath, String description, int groupType, int memberCount, String ownername, String eid, int groupVer) {
		super();
		this.id = id;
		this.name = name;
		this.iconPath = iconPath;
		this.description = description;
		this.groupType = groupType;
		this.memberCount = memberCount;
		this.ownerName = ownername;
		this.eid = eid;
		this.groupVer = groupVer;
	}
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getGroupVer() {
		return groupVer;
	}

	public void setGroupVer(int groupVer) {
		this.groupVer = groupVer;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getEid() {
		return eid;
	}

	public void setEid(String eid) {
		this.eid = eid;
	}

	public List<GroupMember> getMembers() {
		return members;
	}

	public void setMembers(List<GroupMember> members) {
		this.members = members;
	}

	@Override
	public int describeContents() {
		// Returns 0 because the flattened data holds no file descriptors.
		return 0;
	}
	public String getExpandProperty() {
		return expandProperty;
	}

	public void setExpandProperty(String expandProperty) {
		this.expandProperty = expandProperty;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.iconPath);
		dest.writeInt(this.groupType);
		dest.writeString(this.description);
		dest.writeInt(this.groupVer);
		dest.writeInt(this.memberCount);
		dest.writeString(this.ownerName);
		dest.writeString(this.eid);
		// A null members list is written as a null marker, so readArrayList in the Parcel
		// constructor gives null back rather than an empty list.
		dest.writeList(this.members);
		dest.writeString(this.expandProperty);
	}
}
