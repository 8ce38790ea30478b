/*
 * Pairs a department id with a JSONObject of organization data so both travel as one value; each
 * is stored as given and may be null.
 */
package com.galrazo.library.model;

import org.json.JSONObject;

public class OrgJsonObjModel {

    //当前部门id
    private String pid;
    private JSONObject org;
    
    public OrgJsonObjModel(String pid, JSONObject org) {
        this.pid = pid;
        this.org = org;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public JSONObject getOrg() {
        return org;
    }

    public void setOrg(JSONObject org) {
        this.org = org;
    }
    
}
