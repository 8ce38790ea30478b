/*
 * Plain holder for one group notification: a type code from the TYPE_ constants, text, a time
 * value, the group's id, name and icon, the user involved and a second user id, a SIP URI, a read
 * flag, a group version and a numeric id. The three constructors fill growing subsets of these
 * fields. Only the eleven-argument one sets id and groupIcon. isRead starts false and groupVersion
 * starts 0 until their setters are called. The class has no behaviour beyond its constructors,
 * getters and setters.
 */
package com.galrazo.library.model;

public class GroupNotify{

	/**
	 * Codes 0 to 9 go into type; nothing in this class checks that a stored value is one of them.
	 */
	public final static int TYPE_INVITE = 0;
	
	public final static int TYPE_FORCE_LEAVE = 1;
	
	public final static int TYPE_TRANSFER = 2;
	
	public final static int TYPE_REMOVE = 3;
	
	public final static int TYPE_JOIN = 4;
	
	public final static int TYPE_LEAVE = 5;
	
	public final static int TYPE_REFUSE_JOIN = 6;
	
	public final static int TYPE_BE_TRANSFER = 7;
	
	public final static int TYPE_INVITE_RESULT = 8;
	
	public final static int TYPE_UPDATE_INFO = 9;
	
	private boolean isRead;
	
    private int type;
	
	private String text;
	
	private long time;
	
	private int groupVersion= 0;

	  private String groupId;
	  
	  private String groupName;
	  
	  private String groupIcon;
	  
	  private String userId;
	  
	  private String userName;
	  
	  private String sipUri;
	  
	  private String rUserId;
	  
	  /**
	   * Stays 0 unless the eleven-argument constructor or setId supplies it.
	   */
	  private int id;
	

	  
	/**
	 * sipUri, rUserId and groupIcon stay null and id stays 0 with this constructor.
	 */
	public GroupNotify(int tp,String ct,long time,String gid,String gname,String uid,String uname){
		this.type = tp;
		this.text = ct;
		this.time = time;
		this.groupId = gid;
		this.groupName = gname;
		this.userId = uid;
		this.userName = uname;
	}
	
	
	/**
	 * Adds sipUri and rUserId to the seven-argument form; id and groupIcon are still unset.
	 */
	public GroupNotify(int tp,String ct,long time,String gid,String gname,String uid,String uname,String sipuri,String ruid){
		this.type = tp;
		this.text = ct;
		this.time = time;
		this.groupId = gid;
		this.groupName = gname;
		this.userId = uid;
		this.userName = uname;
		this.sipUri = sipuri;
		this.rUserId = ruid;
	}
	
	/**
	 * The only constructor that sets id and groupIcon; note that id comes first, before the type
	 * code.
	 */
	public GroupNotify(int id,int tp,String ct,long time,String gid,String gname,String uid,String uname,String sipuri,String ruid,String gicon){
		this.id = id;
		this.type = tp;
		this.text = ct;
		this.time = time;
		this.groupId = gid;
		this.groupName = gname;
		this.userId = uid;
		this.userName = uname;
		this.sipUri = sipuri;
		this.rUserId = ruid;
		this.groupIcon = gicon;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String content) {
		this.text = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
	

	public void setSipUri(String sipUri) {
		this.sipUri = sipUri;
	}


	public String getSipUri() {
		return sipUri;
	}


	public void setrUserId(String rUserId) {
		this.rUserId = rUserId;
	}


	public String getrUserId() {
		return rUserId;
	}


	public void setId(int id) {
		this.id = id;
	}


	public int getId() {
		return id;
	}


	public void setGroupIcon(String groupIcon) {
		this.groupIcon = groupIcon;
	}


	public String getGroupIcon() {
		return groupIcon;
	}


	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}


	/**
	 * False until setRead(true) is called, since no constructor sets it.
	 */
	public boolean isRead() {
		return isRead;
	}


	public int getGroupVersion() {
		return groupVersion;
	}


	public void setGroupVersion(int groupVersion) {
		this.groupVersion = groupVersion;
	}
}
