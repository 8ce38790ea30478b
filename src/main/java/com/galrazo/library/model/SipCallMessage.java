/*
 * Holds a SIP call signal: nt, a uid, and either cn or rs depending on which constructor built it,
 * with the other left at null or false. TYPE_CALL and TYPE_CALLEE name values for nt.
 */
package com.galrazo.library.model;

public class SipCallMessage {

    public static final int TYPE_CALL = 0;
    public static final int TYPE_CALLEE = 1;
    private int nt;
    private String uid;
    private String cn;
    private boolean rs;
     
    public SipCallMessage(int nt, String uid, String cn) {
        this.nt = nt;
        this.uid = uid;
        this.cn = cn;
    }

    public SipCallMessage(int nt, String uid, boolean rs) {
        this.nt = nt;
        this.uid = uid;
        this.rs = rs;
    }

    public int getNt() {
        return nt;
    }

    public void setNt(int nt) {
        this.nt = nt;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public boolean isRs() {
        return rs;
    }

    public void setRs(boolean rs) {
        this.rs = rs;
    }
    
}
