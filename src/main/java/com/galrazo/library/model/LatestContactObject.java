/*
 * Holds one list entry: an id (cid), name, integer type, time, newest text, a count and an icon
 * string, plus an optional istop value, SIP URI and three URL strings. Four constructors each fill
 * a different subset of these fields and leave the rest null or zero; setters let callers fill the
 * others later. The three URL getters turn null into an empty string, while every other getter
 * returns its field as stored. A static helper sorts type codes above a fixed bound from the rest.
 */
package com.galrazo.library.model;

public class LatestContactObject {

    private String cid;
    private String name;
    /**
     * Callers compare this with the TYPE_ constants and with checkIsLAppType; the class itself
     * never checks the value, so any int is stored.
     */
    private int type;
    private long time;
    private String newestText;
    private String userIcon;
    /**
     * Read and written through getChatCount and setChatCount, and every constructor fills it from
     * its chatCount argument.
     */
    private int count;
    private String sipUri;

    public static final int TYPE_CONTACTS = 0;
    public static final int TYPE_GROUP = 1;
    public static final int TYPE_PA = 2;
    public static final int TYPE_GROUP_NOTIFY = 3;

    public static final String GROUP_NOTIFY_DEFAULT_ID = "g_notify_default_id";

    /**
     * Only the first and fourth constructors set istop; the other two leave it 0.
     */
    private long istop;
    private String targetURL;
    private String lappUrl;
    private String logoUrl;

    /**
     * Sets no name or icon, so getName and getUserIcon return null until their setters run.
     */
    public LatestContactObject(String cid, int type, long time, String newestText, int chatCount, long istop) {
        super();
        this.cid = cid;
        this.type = type;
        this.time = time;
        this.newestText = newestText;
        this.count = chatCount;
        this.istop = istop;
    }

    /**
     * The only constructor that fills targetURL, lappUrl and logoUrl; istop stays 0 and sipUri
     * stays null.
     */
    public LatestContactObject(String cid, String name, int type, long time, String newestText,
            int chatCount, String userIcon, String targetURL, String lappUrl, String logoUrl) {
        this.cid = cid;
        this.name = name;
        this.type = type;
        this.time = time;
        this.newestText = newestText;
        this.count = chatCount;
        this.userIcon = userIcon;
        this.targetURL = targetURL;
        this.lappUrl = lappUrl;
        this.logoUrl = logoUrl;
    }

    public LatestContactObject(String cid, String name, int type, long time, String newestText,
            int chatCount, String userIcon) {
        super();
        this.cid = cid;
        this.name = name;
        this.type = type;
        this.time = time;
        this.newestText = newestText;
        this.count = chatCount;
        this.userIcon = userIcon;
    }

    /**
     * The only constructor that fills sipUri.
     */
    public LatestContactObject(String cid, String name, int type, long time, String newestText,
            int chatCount, String userIcon, long istop, String sipUri) {
        super();
        this.cid = cid;
        this.name = name;
        this.type = type;
        this.time = time;
        this.newestText = newestText;
        this.count = chatCount;
        this.userIcon = userIcon;
        this.istop = istop;
        this.sipUri = sipUri;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getNewestText() {
        return newestText;
    }

    public void setNewestText(String newestText) {
        this.newestText = newestText;
    }

    public int getChatCount() {
        return count;
    }

    public void setChatCount(int chatCount) {
        this.count = chatCount;
    }

    public static int getTypeContacts() {
        return TYPE_CONTACTS;
    }

    public static int getTypeGroup() {
        return TYPE_GROUP;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public long getIstop() {
        return istop;
    }

    public void setIstop(long istop) {
        this.istop = istop;
    }

    public void setSipUri(String sipUri) {
        this.sipUri = sipUri;
    }

    public String getSipUri() {
        return sipUri;
    }

    /**
     * Null maps to "", so callers can test isEmpty without a null check; getLappUrl and getLogoUrl
     * behave the same, but the other string getters can return null.
     */
    public String getTargetURL() {
        return targetURL == null ? "" : targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public String getLappUrl() {
        return lappUrl == null ? "" : lappUrl;
    }

    public void setLappUrl(String lappUrl) {
        this.lappUrl = lappUrl;
    }

    public String getLogoUrl() {
        return logoUrl == null ? "" : logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    // Light app types are numbered above 1000
    public static boolean checkIsLAppType(int type) {
        // The bound is strict: 1000 returns false and 1001 returns true, and each TYPE_ constant
        // (0 to 3) returns false.
        boolean isLApp = false;
        if (type > 1000) {
            isLApp = true;
        }
        return isLApp;
    }
}
