package com.galrazo.library.model;

import java.io.Serializable;

/**
 * this is contacts attributes management
 * 
 */
public class ContactsAttr implements Serializable , Comparable<Object>{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Values for display and expand. Neither field is checked against them, so any int is stored
	 * as given.
	 */
	public static final int DISPLAY= 1;
	public static final int UNDISPLAY= 0;
	
	public static final int EXPAND = 1;
	public static final int UNEXPAND = 0;
	
	private String name;
	private String key;
	private int expand; 
	private int display;
	private int sortlevel;

	
	/**
	 * Neither constructor sets this, so it stays 0 until setExpandAttrId is called. 0 matches none
	 * of the Contacts expand slots, which run 1 to 10.
	 */
	private int expandAttrId;
	
	public ContactsAttr(){
		
	}

	public ContactsAttr(String name, String key,
            int expand, int display, int sortlevel) {        
        this.name = name;
        this.key = key;
        this.expand = expand;
        this.display = display;
        this.sortlevel = sortlevel;
    }
	
    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the expand
     */
    public int getExpand() {
        return expand;
    }

    /**
     * @param expand the expand to set
     */
    public void setExpand(int expand) {
        this.expand = expand;
    }

    /**
     * @return the display
     */
    public int getDisplay() {
        return display;
    }

    /**
     * @param display the display to set
     */
    public void setDisplay(int display) {
        this.display = display;
    }

    /**
     * @return the sortlevel
     */
    public int getSortlevel() {
        return sortlevel;
    }

    /**
     * @param sortlevel the sortlevel to set
     */
    public void setSortlevel(int sortlevel) {
        this.sortlevel = sortlevel;
    }


    public int getExpandAttrId() {
        return expandAttrId;
    }

    public void setExpandAttrId(int expandId) {
        this.expandAttrId = expandId;
    }

    /**
     * Orders ascending by sortlevel: 2 against 7 gives 2 - 7 = -5, so level 2 comes first.
     * Anything that is not a ContactsAttr compares as equal (0).
     */
    @Override
    public int compareTo(Object another) {
        int ret = 0;
        if(another instanceof ContactsAttr){
            ContactsAttr anoContactsAttr = (ContactsAttr)another;
            int levelSort = this.sortlevel;
            int anoLevelSort = anoContactsAttr.getSortlevel();
            ret =  levelSort - anoLevelSort;
        }
        return ret;
    }

}
