/*
 * Holds one user's presence: a uid, a message type (NORMAL_TYPE or DETAIL_TYPE), a custom flag, PC
 * and phone status codes, and a description. The status codes share one numbering, from
 * OFF_LINE_STATUS to PC_PHONE_ON_LINE_STATUS, and the two check methods map a code to online or
 * not online.
 */
package com.galrazo.library.model;

public class PresenceMessage extends PresenceStatistics{
    
    public static final int OFF_LINE_STATUS = 0;
    public static final int ON_LINE_STATUS = 1;
    public static final int PC_ON_LINE_STATUS = 2;
    public static final int PC_OFF_LINE_STATUS = 3;
    
    public static final int PHONE_ON_LINE_STATUS = 4;
    public static final int PHONE_OFF_LINE_STATUS = 5;
    public static final int PC_BUSY_STATUS = 6;
    public static final int PC_DND_STATUS = 7;
    public static final int PC_LEAVE = 8;
    public static final int PC_PHONE_ON_LINE_STATUS = 9;
    public static final int NORMAL_TYPE = 0;
    public static final int DETAIL_TYPE = 1;
    public static final int CUSTOM_FLAG = 1;
    public static final int NOT_CUSTOM_FLAG = 0;
    private String uid;
    private int type;
    private int flag;
    /**
     * pcStatus starts at 3 (PC_OFF_LINE_STATUS), and phoneStatus starts at 0 (OFF_LINE_STATUS).
     */
    private int pcStatus = 3;//默认pc不在线
    private int phoneStatus = 0;//默认为0
    private String desc;
    public PresenceMessage() {
    }

    public PresenceMessage(String uid, int type, int flag) {
        this.uid = uid;
        this.type = type;
        this.flag = flag;
    }
    
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getFlag() {
        return flag;
    }
    public void setFlag(int flag) {
        this.flag = flag;
    }
    public int getPcStatus() {
        return pcStatus;
    }

    public void setPcStatus(int pcStatus) {
        this.pcStatus = pcStatus;
    }

    public int getPhoneStatus() {
        return phoneStatus;
    }

    public void setPhoneStatus(int phoneStatus) {
        this.phoneStatus = phoneStatus;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * 用户是否在线。 
     * @return
     */
    public boolean checkUserIsPresence() {
        // Decides from phoneStatus. Codes 1, 2, 4, 6, 7, 8 and 9 count as present, while 0, 3, 5
        // and any unknown value return false. A newly built object, with phoneStatus 0, returns
        // false.
        switch (phoneStatus) {
        case ON_LINE_STATUS:
            return true;
        case PHONE_ON_LINE_STATUS:
            return true;
        case PC_ON_LINE_STATUS:
            return true;
        case PC_PHONE_ON_LINE_STATUS:
            return true;
        case PC_BUSY_STATUS:
            return true;
        case PC_DND_STATUS:
            return true;
        case PC_LEAVE:
            return true;
        }
        return false;
    }

    
    /**
     * PC端是否在线。
     * @return
     */
    public boolean chackPcIsPresence() {
        // Also reads phoneStatus, but accepts only the PC-related online codes 2, 6, 7, 8 and 9.
        // For example, 4 (PHONE_ON_LINE_STATUS) returns false here but true from
        // checkUserIsPresence.
        switch (phoneStatus) {
        case PC_ON_LINE_STATUS:
            return true;
        case PC_BUSY_STATUS:
            return true;
        case PC_DND_STATUS:
            return true;
        case PC_LEAVE:
            return true;
        case PC_PHONE_ON_LINE_STATUS:
            return true;
        }
        return false;
    }
}
