/*
 * Groups a list of presence messages under an id and a type, and offers helpers that build
 * qualified uids of the form base@eid.
 */
package com.galrazo.library.model;

import java.util.List;

public class PresencePackage {

    private long id;
	private int type;
	private List<PresenceMessage> presenceMessageList;
	
	public PresencePackage() {
		
	}
	
	
	
	public PresencePackage(long id, int type,
			List<PresenceMessage> presenceMessageList) {
		this.id = id;
		this.type = type;
		this.presenceMessageList = presenceMessageList;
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
	public List<PresenceMessage> getPresenceMessageList() {
		return presenceMessageList;
	}
	public void setPresenceMessageList(List<PresenceMessage> presenceMessageList) {
		this.presenceMessageList = presenceMessageList;
	}
	
	/**
	 * Example: base "u1" with eid "e9" gives "u1@e9". If either argument is null, the result is
	 * null.
	 */
	public static String reCreateUid(String baseUid, String eid) {
	    String newUid = null;
	    if(baseUid != null && eid != null) {
            StringBuilder sb = new StringBuilder(baseUid);
            sb.append("@");
            sb.append(eid);
            newUid = sb.toString();
        }
        return newUid;
	}
	
    /**
     * Returns null if the array or eid is null or the array is empty. Otherwise it returns a new
     * array of the same length with "@" and eid appended to each entry. A null entry throws
     * NullPointerException from the StringBuilder constructor.
     */
    public static String[] reCreateUids(String[] baseUids, String eid) {
        String[] newUids = null;
        if(baseUids != null && eid != null && baseUids.length > 0) {
            int length = baseUids.length;
            newUids = new String[length];
            for(int i = 0; i < length; i++) {
                StringBuilder sb = new StringBuilder(baseUids[i]);
                sb.append("@");
                sb.append(eid);
                String newUid = sb.toString();
                newUids[i] = newUid;
            }
        }
        return newUids;
    }
}
