/*
 * Describes one member of a group by extending Contacts with a group id, a user id, a user name
 * and a role type, and lets it travel through a Parcel. The Contacts superclass holds name, icon
 * path, SIP number, mobile number and oid, which are set through its setters. The Parcel
 * constructor and writeToParcel carry these after the member's own fields, in one fixed order.
 * compareTo sorts admins first and then by the first letter of getNamePyInitial.
 */
package com.galrazo.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *群组中的成员实体类
 *
 */
public class GroupMember extends Contacts implements Parcelable {
	
	//普通成员
	public static final int TYPE_NORMAL_MEMBER = 0;
	//管理员成员
	public static final int TYPE_ADMIN_MEMBER = 1;
	
	private static final long serialVersionUID = 1L;
	/** 分组ID */
	private String gid;
	/** 用户ID */
	private String uid;
	/** 用户名称 */
	private String userName;
	/** 0 普通成员 ,1管理员 , 具体类型查看常量定义*/
	private int type;

	public static final Parcelable.Creator<GroupMember> CREATOR = new Parcelable.Creator<GroupMember>() {

		@Override
		public GroupMember[] newArray(int size) {
			return new GroupMember[size];
		}

		@Override
		public GroupMember createFromParcel(Parcel source) {
			return new GroupMember(source);
		}
		
	};
	
	/**
	 * The parameter order here is sip, mobile, name, while the later constructors take name first
	 * and then sip and mobile; swapping arguments compiles silently because all are Strings.
	 */
	public GroupMember(String gId,String uId,int uType,String uName, String m_sip, String m_mob, String m_name){
		gid = gId;
		uid = uId;
		type = uType;
		userName = uName;
		setName(m_name);
		setSipNum(m_sip);
		setMobileNum(m_mob);
	}
	/**
	 * Only the member's own fields are set; the Contacts fields keep whatever defaults Contacts
	 * gives them.
	 */
	public GroupMember(String gId,String uId,int uType,String uName){
		gid = gId;
		uid = uId;
		type = uType;
		userName = uName;
	}

    public GroupMember(String gId,String uId,int uType,String uName,String e_name,String iPath) {
		gid = gId;
		uid = uId;
		type = uType;
		userName = uName;
		setName(e_name);
		setIconPath(iPath);
	}
	
	public GroupMember(String gId,String uId,int uType,String uName,String name,String iPath,String sipNum,String mNum) {
		gid = gId;
		uid = uId;
		type = uType;
		userName = uName;
		setName(name);
		setIconPath(iPath);
		setSipNum(sipNum);
		setMobileNum(mNum);
	}
	
	public GroupMember(String gId,String uId,int uType,String uName,String name,String iPath,String sipNum,String mNum, String oId) {
		gid = gId;
		uid = uId;
		type = uType;
		userName = uName;
		setName(name);
		setIconPath(iPath);
		setSipNum(sipNum);
		setMobileNum(mNum);
		setOid(oId);
	}
	
	/**
	 * Reads gid, uid, type and userName, then the Contacts fields name, iconPath, sipNum,
	 * mobileNum and oid, mirroring writeToParcel; both sides must change together.
	 */
	public GroupMember(Parcel in){
		this.gid = in.readString();
		this.uid = in.readString();
		this.type = in.readInt();
		this.userName = in.readString();
		this.setName(in.readString());
		this.setIconPath(in.readString());
		this.setSipNum(in.readString());
		this.setMobileNum(in.readString());
		this.setOid(in.readString());
	}
	
	/**
	 * Overrides the Contacts accessor, so getUid and toString see this class's own uid field.
	 */
	@Override
	public String getUid() {
		return uid;
	}

	@Override
	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// For uid "u1" and name "Li" this yields "u1:Li".
		return getUid()+":"+getName();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.gid);
		dest.writeString(this.uid);
		dest.writeInt(this.type);
		dest.writeString(this.userName);
		// 父类属性
		dest.writeString(this.getName());
		dest.writeString(this.getIconPath());
		dest.writeString(this.getSipNum());
		dest.writeString(this.getMobileNum());
		dest.writeString(this.getOid());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Casts without a type check, so the argument must be a GroupMember. Both members must return
	 * a non-empty getNamePyInitial, because substring(0, 1) is taken on each.
	 */
	@Override
	public int compareTo(Object another) {
		int result;

		GroupMember other = (GroupMember) another;
		// 管理员放在联系人列表的第一个
		if (this.type == TYPE_ADMIN_MEMBER && other.type != TYPE_ADMIN_MEMBER) {
			// An admin orders before a member who is not an admin.
			result = -1;
		} else if (this.type != TYPE_ADMIN_MEMBER && other.type == TYPE_ADMIN_MEMBER) {
			// A non-admin orders after an admin; when both are admins or both are not, the name
			// initial decides.
			result = 1;
		} else {
			// 联系人拼音首字母比较由小到大
			if (this.getNamePyInitial().substring(0, 1)
					.compareTo(other.getNamePyInitial().substring(0, 1)) > 0) {
				// Only the first letter counts: initials "W" and "L" give 1, so W sorts after L.
				result = 1;
			} else {
				if (this.getNamePyInitial().substring(0, 1)
						.compareTo(other.getNamePyInitial().substring(0, 1)) >= 0) {
					// Reached only when the first letters are equal, since the greater case was
					// handled above; for example "Li" and "Lu" both start with "L" and compare as
					// 0.
					result = 0;
				} else {
					result = -1;
				}
			}
		}

		return result;
	}
	
}
