/*
 * Models one node in an organization tree, either a department or a contact, with an id, parent
 * id, name, description, version and a textual sort key. Child departments sit in itemOrgs and
 * people in contactsList, both typed as Organization, and sortOrganization walks that tree,
 * ordering each list through compareTo. Search code records the match position, length and type on
 * a node. modifyTime together with checkIsTimeOut marks cached nodes as stale after five minutes.
 */
package com.galrazo.library.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class Organization implements Serializable, Comparable<Object>, Cloneable {

    private static final long serialVersionUID = 1L;

    // 部门名称
    private String name;
    // 部门id
    private String oid;

    // 上级ID
    private String pid;

    // 描述
    private String description;

    private String version;
    
    // 排序字段
    private String sortLevel;

    private boolean orgselect = false;

    private long modifyTime;
    
    // 下级部门
    private List<Organization> itemOrgs = null;
    // 当前部门下的人
    private List<Organization> contactsList = null;
    //该联系人（部门）的其他属性
    private List<ContactsAttr> attrList = null;
    
    // 搜索时匹配开始位置
    private int matchStartIndex;
    // 搜索时匹配长度
    private int matchLength;
    // 搜索时匹配类型
    private int matchType;

    public Organization() {
    };

    public Organization(String oid, String name, String description, String pid, String sortLevel, String version) {
        this.oid = oid;
        this.name = name;
        this.description = description;
        this.pid = pid;
        this.sortLevel = sortLevel;
        this.version = version;
    }

    public void setItemOrgs(List<Organization> itemOrgs) {
        this.itemOrgs = itemOrgs;
    }

    public List<Organization> getItemOrgs() {
        return this.itemOrgs;
    }
    
    public void setContactsList(List<Organization> contactsArr) {
        this.contactsList = contactsArr;
    }

    public List<Organization> getContactsList() {
        return this.contactsList;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOid() {
        return this.oid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getSortLevel() {
        return sortLevel;
    }

    public void setSortLevel(String sortLevel) {
        this.sortLevel = sortLevel;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public boolean isOrgselect() {
        return orgselect;
    }

    public void setOrgselect(boolean orgselect) {
        this.orgselect = orgselect;
    }

    /**
     * 递归排序
     * @param org
     */
    public static void sortOrganization(Organization org){
    	// Sorts the contacts before checking for children, so a node with contacts but no child
    	// departments still gets its contacts ordered. It then sorts the children in place and
    	// recurses into each one, so the recursion depth equals the tree depth.
    	if(org==null){
    		 return;
    	}
    	List<Organization> organizationlist = org.getItemOrgs();
    	List<Organization> contactslist = org.getContactsList();
    	if(contactslist!=null){
    		Collections.sort(contactslist);
    	}
    	if(organizationlist==null){
    		 return;
    	}
    	 Collections.sort(organizationlist);
    	 for (Organization organization : organizationlist) {
    	    	sortOrganization(organization);
    	  }
    }

    /**
     * Orders nodes by the numeric value of sortLevel, so "9" sorts before "10", which plain string
     * order would not do. Any argument that is not an Organization compares as 0, meaning equal.
     * Example: "3" against "abc" gives Integer.compare(3, 0) = 1.
     */
    @Override
    public int compareTo(Object another) {
        int different = 0;
        if (another instanceof Organization) {
            Organization anoOrgazition = (Organization) another;
            try {
                // A null or empty sortLevel on this object is replaced by "0" in place, so
                // comparing or sorting can change this field.
                if (sortLevel == null || sortLevel.equals("")) {
                    sortLevel = "0";
                }
                Integer slef = parseSortLevel(sortLevel);
                // A null, empty or non-integer sortLevel on either side counts as 0.
                Integer ano = parseSortLevel(anoOrgazition.getSortLevel());

                different = Integer.compare(slef, ano);
            } catch (NumberFormatException e) {
            }
        }
        return different;
    }

    /**
     * Returns 0 instead of throwing, so an unparsable level sorts together with explicit zeros,
     * after any negative levels.
     */
    private static int parseSortLevel(String level) {
        if (level == null || level.equals("")) {
            return 0;
        }
        try {
            return Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the itemOrgs, contactsList and
     * attrList instances with this object. Because the class implements Cloneable, the catch
     * branch is not reached.
     */
    @Override
    public Object clone() {
        Object obj = null;
        try {
            obj = super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return obj;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public int getMatchStartIndex() {
        return matchStartIndex;
    }

    public void setMatchStartIndex(int matchStartIndex) {
        this.matchStartIndex = matchStartIndex;
    }

    public int getMatchLength() {
        return matchLength;
    }

    public void setMatchLength(int matchLength) {
        this.matchLength = matchLength;
    }

    /**
     * Copies only the id, parent id, description, name, sort key, orgselect and version from org.
     * Child lists, attrList, modifyTime and the match fields keep this object's own values. A null
     * org throws NullPointerException.
     */
    public void setOrganization(Organization org) {
    	oid = org.oid;
    	pid = org.pid;
    	description = org.description;
    	name = org.name;
    	sortLevel = org.sortLevel;
    	orgselect = org.orgselect;
    	version = org.version;
    }
    
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    
    public long getModifyTime() {
        return modifyTime;
    }
    
    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setModifyTime() {
        this.modifyTime = System.currentTimeMillis();
    }

    /**
     * Returns true when modifyTime is more than 300000 ms (5*60*1000) before now. A node whose
     * modifyTime was never set holds 0 and so counts as timed out.
     */
    public boolean checkIsTimeOut() {
        // 缓存数据超过5分钟视为超时
        if(getModifyTime() < System.currentTimeMillis() - 5*60*1000) {
            return true;
        }
        return false;
    }
    
    public List<ContactsAttr> getAttrList() {
        return attrList;
    }

    public void setAttrList(List<ContactsAttr> attrList) {
        this.attrList = attrList;
    }
 
}
