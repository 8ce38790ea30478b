/*
 * Keeps the app's organization tree, rooted at MyApp.root_org, together with a Guava multimap
 * index in MyApp.root_org_map, where each contact is keyed by its uid and each sub-organization by
 * its oid. constructRootOrg installs a tree and rebuilds the index. The uid lookups read that
 * index and fall back to InvisibleContactsManager. The other search and edit methods walk the tree
 * depth-first, matching nodes by oid or pid and returning 0 for success and -1 otherwise. Tree
 * edits here change only the tree, not the index. The synchronized static methods share the class
 * lock, and most map access locks on the map object itself.
 */
package com.gartevo.dj.app;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.collect.Multimap;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.InvisibleContactsManager;
import com.gartevo.dj.ldap.StepwiseHandleOrgManager;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.StringToNumT9Util;
import com.galrazo.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GlobalOrganizationManager {

    private final static String TAG = GlobalOrganizationManager.class.getCanonicalName();

    static ArrayList<ContactSearchItem> contactSearchItemList; //供用户通信录搜索时使用

    static ArrayList<ContactSearchItem> shortNumSearchItemList; //短号搜索

    static ArrayList<ContactSearchItem> mobileNumSearchItemList;

    static ArrayList<ContactSearchItem> localNumSearchItemList;

    static ArrayList<ContactSearchItem> centrexShortNumSearchItemList;

    static Set<String> extraInfomation;

    static Set<String> extraInformation2;

    static ArrayList<Organization> contactsList;

    /**
     * Order matters here. The root is published first, so checkIsAlreadyGetRootOrg turns true. The
     * index is cleared before refilling, so entries from an earlier tree do not linger. The two
     * asynchronous jobs start only after the index holds the new tree. A null org leaves root null
     * and the index empty, because saveToMultiMap returns at once on null.
     */
    public static void constructRootOrg(Organization org) {
        Log.d(TAG, "constructRootOrg");
        MyApp.root_org = org;
        if (org != null && org.getAttrList() != null) {
            MyApp.getInstance().setAttrList(org.getAttrList());
        }
        clearRootOrgMap();
        saveToMultiMap(org, MyApp.root_org_map);
        InvisibleContactsManager.asyncConstructInvisibleContactsMap();
        StepwiseHandleOrgManager.getInstance().asyncFillUpRootOrg(org);
    }

    public static boolean checkIsAlreadyGetRootOrg() {
        return MyApp.root_org != null;
    }

    /**
     * Returns null when uid is null or empty, when there is no index, or when the uid has no
     * entries; otherwise it returns the collection stored under that uid, cast to List.
     * saveToMultiMap puts one entry per occurrence, so a person listed in two departments yields
     * two entries. The other lookups iterate this result while holding the map's lock.
     */
    public static List<Object> searchContactsByUidFromRootOrgMap(String uid) {
        List<Object> contacts = null;
        if (uid != null) {
            Multimap<String, Object> map = MyApp.root_org_map;
            if (map != null && !TextUtils.isEmpty(uid)) {
                synchronized (map) {
                    if (map.containsKey(uid)) {
                        contacts = (List<Object>) map.get(uid);
                    }
                }
            }
        }
        return contacts;
    }

    /**
     * 根据uid和oid从通讯录中得到具体的联系人
     * @param uid
     * @param oid
     * @return
     */
    public static Contacts searchContactsByUidAndOidFromRootOrgMap(String uid, String oid) {
        // Picks, among the index entries under uid, the first whose oid equals oid, and returns
        // null if either argument is null or none matches. Example: uid u1 listed in departments
        // d1 and d2 has two entries, and oid d2 selects the second.
        Contacts c = null;
        if (uid != null && oid != null) {
            List<Object> contacts = null;
            Multimap<String, Object> map = MyApp.root_org_map;
            if (map != null && !TextUtils.isEmpty(uid)) {
                synchronized (map) {
                    if (map.containsKey(uid)) {
                        contacts = (List<Object>) map.get(uid);
                    }
                }
            }
            if (contacts != null) {
                // Iterates under the map's lock as well, because the list belongs to the
                // shared map.
                synchronized (map) {
                    for (Object _contacts : contacts) {
                        Contacts tmp_c = (Contacts) _contacts;
                        if (tmp_c != null && oid.equals(tmp_c.getOid())) {
                            c = tmp_c;
                            break;
                        }
                    }
                }
            }
        }
        return c;
    }

    /**
     * 根据uid 获取通讯录中的联系人
     *
     * @param uid
     */
    public static Contacts searchContactsByUid(String uid) {
        // Takes the first non-null index entry for uid, whichever department it comes from. When
        // the index has none, it asks InvisibleContactsManager.getContactsFromInvisibleMap, which
        // also happens when uid is null or empty.
        Contacts c = null;
        List<Object> contacts = searchContactsByUidFromRootOrgMap(uid);
        Multimap<String, Object> map = MyApp.root_org_map;
        if (contacts != null && map != null) {
            synchronized (map) {
                if (contacts.size() > 0) {
                    for (Object _contacts : contacts) {
                        Contacts tmp_c = (Contacts) _contacts;
                        if (tmp_c != null) {
                            c = tmp_c;
                            break;
                        }
                    }
                }
            }
        }
        if (c == null) {
            c = InvisibleContactsManager.getContactsFromInvisibleMap(uid);
        }
        return c;
    }

    /**
     * Walks the tree without the index: first the contacts directly in org, then each
     * sub-organization in list order. It returns the first contact whose uid equals uid, or null.
     * Because the method is static synchronized, the recursive calls re-enter the class lock they
     * already hold.
     */
    public synchronized static Contacts searchContactsByUid(Organization org,
            String uid) {
        Contacts c = null;
        if (org != null) {
            if (TextUtils.isEmpty(uid)) {
                return c;
            }
        } else {
            return c;
        }
        if (org.getContactsList() != null && !org.getContactsList().isEmpty()) {
            for (Organization c1 : org.getContactsList()) {
                Contacts tmp_c = (Contacts) c1;
                if (tmp_c != null && TextUtils.equals(tmp_c.getUid(), uid)) {
                    c = tmp_c;
                    break;
                }
            }
            if (c != null) {
                return c;
            }
        }

        if (MyApp.fContacts != null && MyApp.fContacts.contains(org)) {
        }

        if (org.getItemOrgs() != null && !org.getItemOrgs().isEmpty()) {
            for (Organization org1 : org.getItemOrgs()) {
                c = searchContactsByUid(org1, uid);
                if (c != null) {
                    break;
                }
            }
            return c;
        }
        return c;
    }

    /**
     * 在org及其下属机构中查找oid对应的机构（包括org本身），找不到返回null
     *
     * @param org
     * @param oid
     * @return
     */
    public synchronized static Organization searchOrganizationByOid(Organization org, String oid) {
        // Searches in pre-order: a node is checked before its children, and children in list
        // order, so if an oid repeats, the first one met in that order wins.
        if (org == null || TextUtils.isEmpty(oid)) {
            return null;
        }
        if (oid.equals(org.getOid())) {
            return org;
        }
        if (org.getItemOrgs() != null) {
            for (Organization org1 : org.getItemOrgs()) {
                Organization result = searchOrganizationByOid(org1, oid);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * 更新rootOrg节点
     *
     * @param org
     * @return
     */
    public synchronized static boolean updateOrgInfo(Organization rootOrg,
            Organization org) {
        // Finds the node whose oid equals org's oid and calls setOrganization with org on that
        // existing node, so the node keeps its place and references to it stay the same object.
        // The root is tested first, then each child directly and then recursively, and the first
        // match stops the walk with true. Returns false for null arguments, an org without oid, or
        // no match.
        if (rootOrg != null && org != null && !TextUtils.isEmpty(org.getOid())) {

        } else {
            return false;
        }

        String oid = org.getOid();

        if (!TextUtils.isEmpty(rootOrg.getOid())) {
            if (rootOrg.getOid().equals(org.getOid())) {
                rootOrg.setOrganization(org);
                return true;
            }
        }

        if (rootOrg.getItemOrgs() != null) {
            List<Organization> orgs = rootOrg.getItemOrgs();
            for (int i = 0; i < orgs.size(); i++) {
                Organization org1 = orgs.get(i);
                if (org1 != null && oid.equals(org1.getOid())) {
                    org1.setOrganization(org);
                    return true;
                }
                boolean result = updateOrgInfo(org1, org);
                if (result) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 更新通讯录中的联系人的信息
     *
     * @param org
     * @param contacts
     * @return
     */
    public synchronized static int updateContactsInfo(Organization org,
            Contacts contacts) {
        // Descends to the organization whose oid equals the contact's oid and updates the entry
        // there with the same uid, returning 0 once updated and -1 otherwise. A matching
        // organization with no contacts counts as a non-match, so the search goes on into its
        // children. One that matches and has contacts but lacks the uid ends with -1 without
        // descending.
        if (org == null || contacts == null || TextUtils.isEmpty(contacts.getUid())
                || TextUtils.isEmpty(contacts.getOid())) {
            return -1;
        }
        int result = -1;
        boolean isShortLevelChange = false;
        String uid = contacts.getUid();
        String oid = contacts.getOid();
        if (TextUtils.equals(oid, org.getOid()) && org.getContactsList() != null
                && !org.getContactsList().isEmpty()) {
            for (int i = 0; i < org.getContactsList().size(); i++) {
                Contacts c = (Contacts) org.getContactsList().get(i);
                if (c != null) {
                    if (TextUtils.equals(c.getUid(), uid)) {
                        // 设置拼音缩写
                        contacts.setNumNamePyInitial(StringToNumT9Util.getNumString(StringUtils.getPinYinString(contacts.getName())[0]));
                        Contacts oc = (Contacts) org.getContactsList().get(i);
                        if (oc != null) {
                            // The icon update is sent only when the new URL is non-null, differs
                            // from the stored one, and checkIsElggLogin() is true; a null new URL
                            // never triggers it.
                            if (contacts.getIconUrl() != null
                                    && !contacts.getIconUrl().equals(oc.getIconUrl())
                                    && LoginControler.checkIsElggLogin()) {
                                NotifyMessageManager.handleIconUpdate(uid,
                                        MyApp.userInfo.getUid());
                            }
                        }
                        // Only a changed, non-null sortlevel causes the re-sort below, so an
                        // unchanged or null one keeps the current order without sorting.
                        if (oc == null || (contacts.getSortlevel() != null
                                && !contacts.getSortlevel().equals(oc.getSortlevel()))) {
                            isShortLevelChange = true;
                        }
                        if (oc != null) {
                            // The entry already in the list is kept rather than replaced, so an
                            // index built from this tree, which holds that same object, still
                            // points at the tree's entry.
                            Contacts.copyContactsAttr(contacts, oc);
                        } else {
                            org.getContactsList().set(i, contacts);
                        }
                        if (isShortLevelChange && org.getContactsList() != null) {
                            Collections.sort(org.getContactsList());
                        }
                        result = 0;
                        break;
                    }
                }
            }
        } else {
            if (org.getItemOrgs() == null || org.getItemOrgs().isEmpty()) {
                return result;
            }
            for (Organization tmp : org.getItemOrgs()) {
                result = updateContactsInfo(tmp, contacts);
                if (result == 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 增加联系人
     *
     * @param org
     * @param contacts
     * @return
     */
    public synchronized static int saveContacts(Organization org,
            Contacts contacts) {
        // Adds the contact to the organization whose oid equals the contact's oid, creating the
        // contacts list if there is none, then sorts it. Returns 0 on success and -1 when no such
        // organization exists. Duplicates are not checked, so saving the same contact twice leaves
        // two entries.
        if (org == null || contacts == null || TextUtils.isEmpty(contacts.getUid())
                || TextUtils.isEmpty(contacts.getOid())) {
            return -1;
        }

        int result = -1;
        String oid = contacts.getOid();
        if (TextUtils.equals(oid, org.getOid())) {
            if (org.getContactsList() != null) {
                org.getContactsList().add(contacts);
                if (org.getContactsList() != null) {
                    Collections.sort(org.getContactsList());
                }
            } else {
                ArrayList<Organization> contactsList = new ArrayList<Organization>();
                contactsList.add(contacts);
                org.setContactsList(contactsList);

                if (org.getContactsList() != null) {
                    Collections.sort(org.getContactsList());
                }
            }
            result = 0;
        } else {
            if (org.getItemOrgs() == null || org.getItemOrgs().isEmpty()) {
                return result;
            }
            for (Organization tmp : org.getItemOrgs()) {
                result = saveContacts(tmp, contacts);
                // Each child visited is re-sorted after its recursive call, whether or not the
                // contact was added there.
                if (tmp.getContactsList() != null) {
                    Collections.sort(tmp.getContactsList());
                }
                if (result == 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 删除联系人
     *
     * @param org
     * @param oid
     * @param uid
     * @return
     */
    public synchronized static int deleteContacts(Organization org, String oid,
            String uid) {
        // Removes the first contact with uid from the organization whose oid equals oid. As in
        // updateContactsInfo, a matching organization with no contacts lets the search continue
        // into its children, while a matching one that lacks the uid returns -1. Only one entry is
        // removed, even if the uid appears twice in that list.
        if (org == null || TextUtils.isEmpty(oid) || TextUtils.isEmpty(uid)) {
            return -1;
        }
        int result = -1;
        if (TextUtils.equals(oid, org.getOid()) && org.getContactsList() != null
                && !org.getContactsList().isEmpty()) {
            for (int i = 0; i < org.getContactsList().size(); i++) {
                Contacts tmp = (Contacts) org.getContactsList().get(i);
                if (tmp != null) {
                    if (TextUtils.equals(tmp.getUid(), uid)) {
                        org.getContactsList().remove(i);
                        result = 0;
                        break;
                    }
                }
            }
        } else {
            if (org.getItemOrgs() == null || org.getItemOrgs().isEmpty()) {
                return result;
            }
            for (Organization tmp : org.getItemOrgs()) {
                result = deleteContacts(tmp, oid, uid);
                if (result == 0) {
                    break;
                }
            }
        }
        return result;
    }

    public synchronized static int saveOrganization(Organization pOrg,
            Organization org) {
        // Attaches org under the node whose oid equals org's pid, and the root itself can be that
        // node; the node's child list is created if needed. Returns 0 when attached and -1 for a
        // missing pid or oid or when no parent is found. No duplicate check is made.
        if (pOrg == null || org == null || TextUtils.isEmpty(org.getPid())
                || TextUtils.isEmpty(org.getOid())) {
            return -1;
        }

        int result = -1;
        String pid = org.getPid();
        if (TextUtils.equals(pid, pOrg.getOid())) {
            if (pOrg.getItemOrgs() != null) {
                pOrg.getItemOrgs().add(org);
            } else {
                ArrayList<Organization> orgList = new ArrayList<Organization>();
                orgList.add(org);
                pOrg.setItemOrgs(orgList);
            }
            result = 0;
        } else {
            if (pOrg.getItemOrgs() == null || pOrg.getItemOrgs().isEmpty()) {
                return result;
            }
            for (Organization tmp : pOrg.getItemOrgs()) {
                result = saveOrganization(tmp, org);
                if (result == 0) {
                    break;
                }
            }
        }
        return result;
    }

    public synchronized static int deleteOrganization(Organization org,
            String pid, String oid) {
        // Removes, from the node whose oid equals pid, the first child whose oid equals oid, and
        // that child's whole subtree goes with it. A parent that is found but lacks that child
        // returns -1 without searching deeper.
        if (org == null || TextUtils.isEmpty(pid) || TextUtils.isEmpty(oid)) {
            return -1;
        }
        int result = -1;
        if (TextUtils.equals(pid, org.getOid())) {
            if (org.getItemOrgs() != null && !org.getItemOrgs().isEmpty()) {
                for (int i = 0; i < org.getItemOrgs().size(); i++) {
                    Organization tmp = org.getItemOrgs().get(i);
                    if (tmp != null) {
                        if (TextUtils.equals(tmp.getOid(), oid)) {
                            org.getItemOrgs().remove(i);
                            result = 0;
                            break;
                        }
                    }
                }
            }
        } else {
            if (org.getItemOrgs() == null || org.getItemOrgs().isEmpty()) {
                return result;
            }
            for (Organization tmp : org.getItemOrgs()) {
                result = deleteOrganization(tmp, pid, oid);
                if (result == 0) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 搜素给定的uid匹配的联系人所在的机构（可能不止一个）
     *
     * @param org
     * @param uid
     * @return
     */
    public synchronized static List<String> searchContactsArrByUid(Organization org, String uid) {
        // Collects, in pre-order, the oid of the matching contact in each organization whose own
        // contact list holds uid, at most one per organization because of the break. Example: uid
        // present in root r and in its child a gives the contact oid from r, then the one from a.
        // Never null; empty for a null org or an empty uid.
        List<String> oidarr = new ArrayList<String>();
        if (org == null || TextUtils.isEmpty(uid)) {
            return oidarr;
        }

        if ((org.getContactsList()) != null && (!org.getContactsList().isEmpty())) {
            for (Organization tmpc : org.getContactsList()) {
                Contacts c = (Contacts) tmpc;
                if (c != null && TextUtils.equals(c.getUid(), uid) && c.getOid() != null) {
                    String oids = c.getOid();
                    oidarr.add(oids);
                    break;
                }
            }
        }
        if ((org.getItemOrgs() != null) && (!org.getItemOrgs().isEmpty())) {
            for (Organization org1 : org.getItemOrgs()) {
                List<String> oidarrtemp = searchContactsArrByUid(org1, uid);
                oidarr.addAll(oidarrtemp);
            }
            return oidarr;
        }
        return oidarr;
    }

    /**
     * 重置通讯录的匹配信息
     *
     * @param org
     */
    public static void resetMatchInfo(Organization org) {

        // Sets matchType, matchStartIndex and matchLength to 0 on every contact in the subtree;
        // only the entries of contact lists are reset, not the organizations. Unlike most tree
        // methods here, it takes no class lock.
        if ((org == null)) {
            return;
        }

        // 子集有联系人
        if ((org.getContactsList() != null) && (!org.getContactsList().isEmpty())) {
            for (Organization _contacts : org.getContactsList()) {
                _contacts.setMatchType(0);
                _contacts.setMatchStartIndex(0);
                _contacts.setMatchLength(0);
            }
        }

        List<Organization> itemOrg = org.getItemOrgs();
        if ((itemOrg == null) || (itemOrg.isEmpty())) {
            return;
        } else {
            for (Organization org1 : itemOrg) {
                resetMatchInfo(org1);
            }
            return;
        }

    }

    /**
     * 根据电话号码从通讯录中获取具体的联系人
     *
     * @param rootOrg
     * @param num
     * @return
     */
    public synchronized static Organization searchContactByPhoneNum(Organization rootOrg,
                                                                    String num) {

        // Depth-first search for the first contact whose centrexShortNum, shortNum or mobileNum
        // equals num exactly, checking a node's own contacts before its children. It returns that
        // contact, typed as Organization, or null. Numbers are not normalized, so a stored number
        // with a prefix does not match the same digits without it.
        Contacts c = null;

        if ((rootOrg == null) || (TextUtils.isEmpty(num))) {
            return c;
        }
        if ((rootOrg.getContactsList() != null) && (!rootOrg.getContactsList().isEmpty())) {
            for (Organization _contacts : rootOrg.getContactsList()) {
                c = (Contacts) _contacts;

                String centrexShortNum = c.getCentrexShortNum();
                String shortNum = c.getShortNum();
                String mobileNum = c.getMobileNum();
                // 精确匹配号码
                if ((TextUtils.equals(centrexShortNum, num))
                        || (TextUtils.equals(shortNum, num))
                        || (TextUtils.equals(mobileNum, num))) {
                    break;
                } else {
                    // Reset on every miss, so c is non-null after the loop only when the break
                    // fired.
                    c = null;
                }
            }
        }
        if ((c != null)) {
            return c;
        }
        if ((rootOrg.getItemOrgs() == null) || (rootOrg.getItemOrgs().isEmpty())) {
            return c;
        } else {
            for (Organization org : rootOrg.getItemOrgs()) {
                c = (Contacts) searchContactByPhoneNum(org, num);
                if (c != null) {
                    break;
                }
            }

            return c;
        }
    }

    /**
     * Indexes the subtree below org: each contact with a non-empty uid under that uid, each child
     * organization with a non-empty oid under its oid, then recurses. org itself is never put in
     * the map, so the root is not indexed. A multimap keeps several values per key, so a contact
     * listed twice gives two entries. The class lock and the map lock are held for the whole walk,
     * and the nested map lock is re-entrant.
     */
    public synchronized static void saveToMultiMap(Organization org, Multimap<String, Object> map) {
        if (org == null || map == null) {
            return;
        }
        synchronized (map) {
            List<Organization> orgs = org.getItemOrgs();
            List<Organization> contactss = org.getContactsList();
            if (contactss != null) {
                for (Organization c : contactss) {
                    Contacts contacts = (Contacts) c;
                    if (!TextUtils.isEmpty(contacts.getUid())) {
                        map.put(contacts.getUid(), contacts);
                    }
                }
            }

            if (orgs != null) {
                for (Organization o : orgs) {
                    if (o != null && !TextUtils.isEmpty(o.getOid())) {
                        map.put(o.getOid(), o);
                    }
                    saveToMultiMap(o, map);
                }
            }
        }
    }

    /**
     * Clears inside the map's lock, so readers that lock the same object never see a half-cleared
     * index.
     */
    public static void clearRootOrgMap() {
        if (MyApp.root_org_map != null) {
            synchronized (MyApp.root_org_map) {
                if (MyApp.root_org_map.size() > 0) {
                    MyApp.root_org_map.clear();
                }
            }
        }
    }

    /**
     * Adds the contact to the index only when no entry with the same uid and oid exists, so
     * repeated calls do not stack duplicates. A contact with an empty uid is ignored.
     */
    private void saveContactsToRootOrgMap(Contacts contacts) {
        if (contacts != null) {
            if (!TextUtils.isEmpty(contacts.getUid())) {
                Contacts oContacts = GlobalOrganizationManager
                        .searchContactsByUidAndOidFromRootOrgMap(contacts.getUid(),
                                contacts.getOid());
                if (oContacts == null) {
                    Multimap<String, Object> map = MyApp.root_org_map;
                    synchronized (map) {
                        map.put(contacts.getUid(), contacts);
                    }
                }
            }
        }
    }

    /**
     * Removes the index entry found for the contact's uid and oid. The found object is removed,
     * not the argument, so the argument only needs a matching uid and oid. Nothing happens when no
     * entry matches.
     */
    private void deleteContactsFromRootOrgMap(Contacts contacts) {
        if (contacts != null) {
            if (!TextUtils.isEmpty(contacts.getUid())) {
                Contacts oContacts = GlobalOrganizationManager.searchContactsByUidAndOidFromRootOrgMap(
                        contacts.getUid(), contacts.getOid());
                if (oContacts == null) {
                    return;
                }
                Multimap<String, Object> my_root_org_map = MyApp.root_org_map;
                my_root_org_map.remove(oContacts.getUid(),
                        oContacts);
            }
        }
    }

    /**
     * 开一个新线程，获取最新的通讯录版本号并保存
     */
    public static void asyncGetNewestVersion() {
        // Runs the version query on a new thread so the caller does not wait. Only a positive
        // version is stored, so zero or negative results leave the saved version unchanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long newastVer = MyApp.getIelggControler().getNewestContactsVersion();
                if (newastVer > 0) {
                    MyApp.setContactVersion(newastVer, true);
                }
            }
        }).start();
    }

    /**
     * 获取某个机构部门的总人数
     *
     * @param org
     * @return
     */
    public static int getMemberCount(Organization org) {
        // Counts contact entries in org and, recursively, in its children, so a person listed in
        // two departments counts twice. A child is skipped only when its oid is null and its name
        // equals "其他". Example: a root with 3 contacts, a child with an oid and 2 contacts, and a
        // child with a null oid named "其他" holding 4 gives 5.
        int cnt = 0;
        if (org != null) {
            List<Organization> contactsList = org.getContactsList();
            List<Organization> itemOrgs = org.getItemOrgs();
            if (contactsList != null) {
                cnt += org.getContactsList().size();
            }
            if (itemOrgs != null) {
                for (Organization tmpOrg : itemOrgs) {
                    if (tmpOrg != null
                            && (tmpOrg.getOid() != null || !"其他".equals(tmpOrg.getName()))) {
                        cnt += getMemberCount(tmpOrg);
                    }
                }
            }
        }
        return cnt;
    }

    /**
     * Returns each organization in the subtree, in pre-order and at most once, whose own contact
     * list includes uid; entries that are not Contacts are ignored. The result is null only when
     * rootOrg is null, otherwise a new and possibly empty list. It takes no class lock.
     */
    public static List<Organization> getOrgsAttachTo(Organization rootOrg, String uid) {
        List<Organization> result = null;
        if (rootOrg == null) {
            return result;
        } else {
            result = new ArrayList<Organization>();
            List<Organization> contacts = rootOrg.getContactsList();
            List<Organization> itemOrgs = rootOrg.getItemOrgs();
            if (contacts != null && !contacts.isEmpty()) {
                for (Organization tmp : contacts) {
                    if (tmp instanceof Contacts) {
                        Contacts tempContact = (Contacts) tmp;
                        if (tempContact != null && TextUtils.equals(tempContact.getUid(), uid)) {
                            result.add(rootOrg);
                            Log.i(TAG, "orgname  :" + rootOrg.getName());
                            break;
                        }
                    }
                }
            }
            if (itemOrgs != null && !itemOrgs.isEmpty()) {
                for (Organization subs : itemOrgs) {
                    result.addAll(getOrgsAttachTo(subs, uid));
                }
            }
        }
        return result;
    }

    public interface LoadCallback {
        void onLoadCallback(Object result);
    }

    public interface Callback {
        public void onCallback(boolean isOk);
    }

}
