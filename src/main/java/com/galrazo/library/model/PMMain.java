/*
 * Turns an instant message into a configuration record. getPMMainFromIM checks the first content
 * item and passes its text, along with the message creation time, to getPMMAinFromJson. That
 * method reads the "ma" object into a PMOption and attaches it to a new PMMain of MAIN_TYPE.
 * Failures along the way give null instead of an exception.
 */
package com.galrazo.library.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PMMain {
    //标识配置相关主类型的，固定id为0
    public static final int MAIN_TYPE = 0;
    private long id;
    private int type;
    private long createTime;
    private PMOption option;
    
    /**
     * Leaves id at 0 and option null; the parser sets option afterwards.
     */
    public PMMain(int type, long createTime) {
        this.type = type;
        this.createTime = createTime;
    }
    
    public PMMain(long id, int type, long createTime, PMOption option) {
        this.id = id;
        this.type = type;
        this.createTime = createTime;
        this.option = option;
    }
    
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public long getCreateTime() {
        return createTime;
    }
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
    public PMOption getOption() {
        return option;
    }
    public void setOption(PMOption option) {
        this.option = option;
    }
    
    /**
     * Returns null for a null message, for a null or empty content list, or for a first item that
     * is null or not type 7. Content items after the first are never examined.
     */
    public static PMMain getPMMainFromIM(IM im) {
        PMMain pmMain = null;
        if(im == null) {
            return null;
        }
        List<IMContent> imContents = im.getContent();
        if(imContents != null && imContents.size() > 0) {
            IMContent imContent = imContents.get(0);
            // 内容类型7为配置消息
            if(imContent == null || imContent.getContentType() != 7) {
                return null;
            }
            pmMain = getPMMAinFromJson(imContent.getText(), im.getCreattime());
        }
        return pmMain;
    }

    private static PMMain getPMMAinFromJson(String json, long createTime) {
        PMMain pmMain = null;
        if(json != null) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                // A missing or JSON-null "ma" key returns null without building a PMMain.
                if(jsonObj.isNull("ma")) {
                    return pmMain;
                } else {
                    // The PMMain is created before "ma" is read. If "ma" is present but is not an
                    // object, the JSONException leaves a PMMain with a null option to be returned,
                    // while malformed text returns null.
                    pmMain = new PMMain(MAIN_TYPE, createTime);
                    JSONObject obj = jsonObj.getJSONObject("ma");
                    String ti = null;
                    String ab = null;
                    String pl = null;
                    String wl = null;
                    // Each of ti, ab, pl and wl is optional; an absent or JSON-null key becomes
                    // null in the PMOption.
                    if(!obj.isNull("ti")) {
                        ti = obj.getString("ti");
                    }
                    if(!obj.isNull("ab")) {
                        ab = obj.getString("ab");
                    }
                    if(!obj.isNull("pl")) {
                        pl = obj.getString("pl");
                    }
                    if(!obj.isNull("wl")) {
                        wl = obj.getString("wl");
                    }
                    PMOption pmOption = new PMOption(ti, ab, pl, wl);
                    pmMain.setOption(pmOption);
                }
            } catch (JSONException e) {
            }
        }
        return pmMain;
    }

}
