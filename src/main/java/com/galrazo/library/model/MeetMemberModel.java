/*
 * Describes one meeting participant on top of Contacts: a number, moderator, silence and mute
 * flags held as strings, a user name, icon path, several ids, state, channel and a member type
 * code. Three constructors fill different subsets of these fields. The icon path and oid accessors
 * override those of Contacts with this class's own fields, so a caller holding a Contacts
 * reference reads the values set here.
 */
package com.galrazo.library.model;

import java.io.Serializable;

public class MeetMemberModel extends Contacts implements Serializable {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;
	public static final int TYPE_CUSTOM_MEMBER = 0;
	public static final int TYPE_ENTERPRISE_MEMBER = 1;
	public static final int TYPE_PHONE_MEMBER = 2;
	
	private String number;
	private String is_moderator;
	private String is_slient;
	private String is_mute;
	private String username;
	private String iconPath;
	private String oid;
	private String conf_id;
    private String state;
    private String memberuid;
    private String createruid;
    private String channel;
    /**
     * No constructor assigns this, so every new member is TYPE_ENTERPRISE_MEMBER until
     * setMemberType runs.
     */
    private int memberType = TYPE_ENTERPRISE_MEMBER;

	/**
	 * The only constructor that sets oid; conf_id and createruid stay null.
	 */
	public MeetMemberModel(String number, String is_moderator, String is_slient, String is_mute, String username, String iconPath
            , String state, String channel, String memberuid, String oid) {
		super();
		this.number = number;
		this.is_moderator = is_moderator;
		this.is_slient = is_slient;
		this.is_mute = is_mute;
		this.username = username;
		this.iconPath = iconPath;
        this.state = state;
        this.channel = channel;
        this.memberuid = memberuid;
		this.oid = oid;
	}
	
	/**
	 * Leaves username, iconPath, memberuid, createruid and oid null.
	 */
	public MeetMemberModel(String number, String is_moderator, String is_slient, String is_mute, String conf_id
            , String state, String channel) {
		super();
		this.number = number;
		this.is_moderator = is_moderator;
		this.is_slient = is_slient;
		this.is_mute = is_mute;
		this.conf_id = conf_id;
        this.state = state;
        this.channel = channel;
	}

    /**
     * The rtx argument is stored as channel; oid stays null.
     */
    public MeetMemberModel(String number, String is_moderator, String is_slient, String is_mute,
            String username, String iconPath, String conf_id, String state, String createruid, String memberuid, String rtx) {
        super();
        this.number = number;
        this.is_slient = is_slient;
        this.is_mute = is_mute;
        this.state = state;
        this.is_moderator = is_moderator;
        this.username = username;
        this.iconPath = iconPath;
        this.conf_id = conf_id;
        this.state = state;
        this.createruid = createruid;
        this.memberuid = memberuid;
        this.channel = rtx;
    }
	
	public String getNumber() {
		
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getIs_moderator() {
		return is_moderator;
	}
	public void setIs_moderator(String is_moderator) {
		this.is_moderator = is_moderator;
	}
	public String getIs_slient() {
		return is_slient;
	}
	public void setIs_slient(String is_slient) {
		this.is_slient = is_slient;
	}
	public String getIs_mute() {
		return is_mute;
	}
	public void setIs_mute(String is_mute) {
		this.is_mute = is_mute;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Returns this class's own iconPath field in place of the Contacts accessor, and setIconPath
	 * writes only that field; getOid and setOid work the same way.
	 */
	@Override
	public String getIconPath() {
		return iconPath;
	}
	@Override
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	@Override
	public String getOid() {
		return oid;
	}
	@Override
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getConf_id() {
		return conf_id;
	}
	public void setConf_id(String conf_id) {
		this.conf_id = conf_id;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
    public String getMemberuid() {
        return memberuid;
    }
    public void setMemberuid(String memberuid) {
        this.memberuid = memberuid;
    }
    public String getCreateruid() {
        return createruid;
    }
    public void setCreateruid(String createruid) {
        this.createruid = createruid;
    }
    public String getChannel() {
        return channel;
    }
    /**
     * The parameter named rtx is stored as channel, as in the third constructor.
     */
    public void setChannel(String rtx) {
        this.channel = rtx;
    }
    
	public int getMemberType() {
		return memberType;
	}
	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}
}
