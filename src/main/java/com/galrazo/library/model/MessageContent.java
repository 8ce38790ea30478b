/*
 * Carries the parts of a message body: a topic type, a uid array, two further string arrays named
 * pa and pd, an nt value, a ct value and a version. Values are filled by the constructor or the
 * setters and read back through the getters, with no logic in between.
 */
package com.galrazo.library.model;

public class MessageContent {
    
    private int topicType;
    private String[] uids;
    private int nt;
    private String[] pa;
    private String[] pd;
    /**
     * The constructor never sets ct, so it stays 1 (CT_CONTAIN_ICON) until setCt is called.
     */
    private int ct = 1;
    private int version;
    
    public static final int CT_WITHOUT_ICON = 0;
    public static final int CT_CONTAIN_ICON = 1;
    
    /**
     * Named values for nt; the constructor and setNt accept any int without checking it against
     * them.
     */
    public static final int NT_ORG = 0;
    public static final int NT_CONTACTS = 1;
    
    public static final int CHANGE_NOTE_INFO = 1;
    public static final int CHANGE_CONTACTS_INCREMENT = 2;
    public static final int CHANGE_All = 3;
    
    public MessageContent(int topicType, String[] uids, int nt, String[] pa, String[] pd, int version) {
        this.topicType = topicType;
        this.uids = uids;
        this.nt = nt;
        this.pa = pa;
        this.pd = pd;
        this.version = version;
    }
    public int getTopicType() {
        return topicType;
    }
    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }
    public String[] getUids() {
        return uids;
    }
    public void setUids(String[] uids) {
        this.uids = uids;
    }
    public int getNt() {
        return nt;
    }
    public void setNt(int nt) {
        this.nt = nt;
    }
    public String[] getPa() {
        return pa;
    }
    public void setPa(String[] pa) {
        this.pa = pa;
    }
    public String[] getPd() {
        return pd;
    }
    public void setPd(String[] pd) {
        this.pd = pd;
    }
    public int getCt() {
        return ct;
    }
    public void setCt(int ct) {
        this.ct = ct;
    }
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
    }
    
}
