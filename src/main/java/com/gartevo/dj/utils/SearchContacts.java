/*
 * Runs incremental contact searches for a search box. The first typed character triggers a full
 * pass over several sources: enterprise contacts in the organization tree, local contacts, groups
 * and unknown call-log numbers. Later keystrokes re-filter a cached result instead of scanning
 * everything again. setParams must be called before search, since it supplies the callback and the
 * switches that pick the sources and the match rules. search runs on one shared single-thread
 * executor and hands its list to CallBack.onComplete on the UI thread. Each match helper appends
 * at most one SearchResultModel per item, tagged with a numeric match type, and result lists are
 * sorted on that matchType field with CommonComparator.
 */
package com.gartevo.dj.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.model.ContactBeanSearchItem;
import com.gartevo.dj.model.ContactSearchItem;
import com.gartevo.dj.model.GroupSearchItem;
import com.gartevo.dj.model.OrganizationSearchItem;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.CommonComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取符合搜索条件的联系人
 *
 */
@SuppressLint("DefaultLocale")
public class SearchContacts {
    private boolean searchContacts;// 是否搜索企业联系人
    private boolean searchLocal;// 是否搜索本地联系人
    private boolean searchGroups;// 是否搜索群组
    /**
     * Whether sub-organizations found under MyApp.root_org are themselves matched by name; the
     * contacts inside them are searched either way.
     */
    private boolean searchOrgs;
    private boolean searchUnknown;// 是否搜索未知
    /**
     * Receives the results in onPostExecute; it is only set through setParams, so setParams has to
     * run before search.
     */
    private CallBack callBack;
    /**
     * Source of the unknown numbers: only entries whose getContacts is null are turned into match
     * type 0 items.
     */
    private ArrayList<CallLogWrapper> callRecords;

    public interface CallBack {
        void onComplete(ArrayList<SearchResultModel> searchResult);

        void onError();
    }

    /**
     * Static, so searches from every instance run one at a time in submission order, and each
     * search sees the cached lists and counters left by the one before it.
     */
    private static ExecutorService SINGLE_EXECUTOR_POOL = Executors
            .newSingleThreadExecutor();

    /**
     * Full first-level result, rebuilt when a single character is typed; narrowing falls back to
     * it when the text does not grow.
     */
    private ArrayList<SearchResultModel> firstAllContactsSearchResultList = new ArrayList<SearchResultModel>();
    /**
     * Result for the latest text. After a one-character search it is the same list object as
     * firstAllContactsSearchResultList, which is harmless because searchInFirst always returns a
     * new list.
     */
    private ArrayList<SearchResultModel> allContactsSearchResultListNow = new ArrayList<SearchResultModel>();
    private static String TAG = SearchContacts.class.getCanonicalName();

    private boolean matchChinese;// 是否匹配中文
    private boolean matchPinyinInitial;// 是否匹配拼音缩写
    private boolean matchPinyinAll;// 是否匹配全拼
    private boolean matchNumber;// 是否匹配号码
    private boolean matchNumberName;// 是否匹配号码首字母



    private static SearchContacts searchInstance = null;
    /**
     * Length of the text that last produced an empty narrowed result. Deleting back below this
     * length re-filters the first-level list, while typing past it keeps returning the empty
     * result.
     */
    private int allNoneLocation = 0;
    // 是否在上一次的结果中继续查找
    private boolean optimized = true;


    /**
     * 参数设置参数之后调用search方法
     *
     * @param searchContacts
     * @param searchLocal
     * @param searchOrgs
     * @param searchGroups
     * @param searchUnknown
     * @param callRecords
     * @param matchChinese
     * @param matchNumberName
     * @param matchPinyinAll
     * @param matchPinyinInitial
     * @param matchNumber
     * @param callBack
     */
    public void setParams(boolean searchContacts, boolean searchLocal,
                          boolean searchOrgs, boolean searchGroups,
                          boolean searchUnknown,
                          ArrayList<CallLogWrapper> callRecords,
                          boolean matchChinese,
                          boolean matchNumberName, boolean matchPinyinAll,
                          boolean matchPinyinInitial, boolean matchNumber,
                          CallBack callBack) {
        this.searchContacts = searchContacts;
        this.searchLocal = searchLocal;
        this.searchOrgs = searchOrgs;
        this.searchGroups = searchGroups;
        this.searchUnknown = searchUnknown;
        this.callRecords = callRecords;
        this.matchChinese = matchChinese;
        this.matchNumberName = matchNumberName;
        this.matchPinyinAll = matchPinyinAll;
        this.matchPinyinInitial = matchPinyinInitial;

        this.matchNumber = true;

        this.callBack = callBack;
    }

    /**
     * 使用默认的参数
     *
     * @return
     */
    public static SearchContacts getInstance() {
        if (searchInstance == null) {
            return new SearchContacts();
        }
        return searchInstance;
    }

    /**
     * 根据搜索文本获取联系人
     *
     * @param text 搜索框内的文本
     */
    public void search(final String text, final String oriText) {
        Log.i(TAG, "oriText :" + oriText + "    text :" + text);
        new AsyncTask<Object, Object, ArrayList<SearchResultModel>>() {

            // Chooses between a full search and narrowing by comparing text with oriText, the
            // previous text. If more than one character is pasted into an empty box, or optimized
            // is false, it returns a full search without touching the cached lists. A single typed
            // character rebuilds both cached lists. Otherwise a non-empty current list, or a
            // deletion back below allNoneLocation, leads to narrowing; in any other case the
            // current list is returned unchanged.
            @Override
            protected ArrayList<SearchResultModel> doInBackground(
                    Object... params) {
                // 搜索所有联系人
                if (((text.length() - oriText.length()) > 1 && oriText.length() == 0)
                		|| !optimized) {
                	optimized = false;
                	return searchAllContactsResultByFirst(text);
                } else if (text.length() == 1 && isAdd(text, oriText)) {
    				optimized = true;
    				// Example: typing "z" into an empty box runs the full search here and caches
    				// it as both the first-level and the current result.
    				firstAllContactsSearchResultList = searchAllContactsResultByFirst(text);
    				allContactsSearchResultListNow = firstAllContactsSearchResultList; 
        		} else if ((allContactsSearchResultListNow != null && !allContactsSearchResultListNow.isEmpty()) 
        				|| (!isAdd(text, oriText) && text.length() < allNoneLocation)) {
        			// 上一个搜索结果不为空，或 搜索文本小于上一个空搜索结果长度
        			if(!allContactsSearchResultListNow.isEmpty() && isAdd(text, oriText)) {
        				// The text grew after a non-empty result, so only items that matched
        				// before need re-checking, e.g. "zh" filters the list found for "z".
        				allContactsSearchResultListNow = searchInFirst(allContactsSearchResultListNow, text);
        			}
        			// 否则在最初的搜索结果中查找
        			else {
        				// Reached only when the text did not grow (a deletion or a same-length
        				// replacement), because a shorter text can match items that the current
        				// list has already lost.
        				allContactsSearchResultListNow = searchInFirst(
        						firstAllContactsSearchResultList, text);
        			}
        			
        			// 结果为空时记录当前搜索文本长度
        			if (allContactsSearchResultListNow != null && allContactsSearchResultListNow.isEmpty()) {
        				// Example: if "zhx" matches nothing, allNoneLocation becomes 3. Typing
        				// "zhxy" then returns the empty list without searching, and deleting back
        				// to "zh" (2 < 3) re-filters the first-level list.
        				allNoneLocation = text.length();
        			}
        		}
                // Also returned when no narrowing applies, such as typing further after an empty
                // result. It is never null, but it can be the cached list object itself.
                return allContactsSearchResultListNow;
            }

            @Override
            protected void onPostExecute(ArrayList<SearchResultModel> result) {
                super.onPostExecute(result);
                // Runs on the UI thread; a caller that modifies the list may be modifying the
                // cached search state.
                callBack.onComplete(result);
            }
        }.executeOnExecutor(SINGLE_EXECUTOR_POOL);
    }

    private boolean isAdd(String text, String oriText) {
    	// Only strictly longer text counts as adding; equal length, as when one character replaces
    	// another, does not.
    	return (text.length() - oriText.length()) > 0;
	}

    /**
     * 使用初始结果进行优化
     *
     * @param text
     * @param lastResult 起始值
     * @return
     */
    public ArrayList<SearchResultModel> searchInFirst(
            ArrayList<SearchResultModel> lastResult, String text) {
        // Each earlier item's underlying contact, group or organization is run through the same
        // match rules with the new text, so an item may come back under a different match type or
        // drop out.
        ArrayList<SearchResultModel> searchList = new ArrayList<SearchResultModel>();
        if (lastResult == null || lastResult.isEmpty()) {
            return searchList;
        }

        ContactSearchItem tempItem0;
        ContactBeanSearchItem tempItem1;
        GroupSearchItem tempItem2;
        OrganizationSearchItem tempItem3;
        ContactSearchItem tempItem4;

        for (SearchResultModel item : lastResult) {
            if (item == null) {
                // A null entry ends the scan; entries after it are not examined.
                break;
            }
            // The match type decides the item's class: 10 to 16 ContactSearchItem, 4 to 9
            // ContactBeanSearchItem, 2 GroupSearchItem, 3 OrganizationSearchItem, and 0
            // ContactSearchItem for unknown numbers. A new type must be added here, or its items
            // are dropped on narrowing.
            switch (item.getMatchType()) {
                // 企业联系人
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    tempItem0 = (ContactSearchItem) item;
                    matchContact(tempItem0.getContact(), text, searchList);
                    break;
                // 本地联系人
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    tempItem1 = (ContactBeanSearchItem) item;

                    matchLocalContact(tempItem1.getContactBean(), text,
                            searchList);
                    break;
                // 群组
                case 2:
                    tempItem2 = (GroupSearchItem) item;

                    matchGroup(tempItem2.getGroup(), text, searchList);
                    break;
                // 机构
                case 3:
                    tempItem3 = (OrganizationSearchItem) item;

                    matchOrg(tempItem3.getOrganization(), text, searchList);
                    break;
                // 未知
                case 0:
                    tempItem4 = (ContactSearchItem) item;
                    // Unknown numbers are matched again by name only, never through the enterprise
                    // contact rules.
                    matchUnknown(tempItem4.getContact(), text, searchList);
                    break;
                default:
                    Log.i(TAG, "why there is this case");
                    break;
            }
        }
        // Sorted on the same matchType field as the first-level list, so narrowed and full results
        // are ordered alike.
        CommonComparator comparator = new CommonComparator();
        comparator.setFields_user(new String[]{"matchType"});
        Collections.sort(searchList, comparator);

        return searchList;
    }

    public ArrayList<SearchResultModel> searchUnKnownByFirstNumber(
            ArrayList<CallLogWrapper> callRecords, String text) {
        // Returns null rather than an empty list when there are no call records;
        // searchAllContactsResultByFirst treats null and empty alike.
        if (callRecords == null || callRecords.isEmpty()) {
            return null;
        }

        ArrayList<SearchResultModel> searchResult = new ArrayList<SearchResultModel>();
        if (callRecords != null && !callRecords.isEmpty()) {
            for (CallLogWrapper callLog : callRecords) {
                Contacts contact = callLog.getContacts();
                // 如果是未知
                if (contact == null) {
                    // A call-log entry with no matched contact counts as unknown; its display
                    // number is wrapped in a new Contacts and handed to matchUnknown, which tests
                    // that contact's name.
                    Contacts unKnownContact = new Contacts(
                            callLog.getDisplayNum());
                    matchUnknown(unKnownContact, text, searchResult);
                }
            }
        }
        return searchResult;
    }

    /**
     * 通过拼音或者汉字搜索所有的联系人信息作为第一层的结果
     *
     * @param text 名字
     */
    public ArrayList<SearchResultModel> searchAllContactsResultByFirst(
            String text) {

        // Full search of contacts and orgs under MyApp.root_org, the local contacts in
        // MyApp.contactBeans, groups in MyApp.groups and the unknown numbers of callRecords, as
        // enabled by searchContacts, searchLocal, searchGroups and searchUnknown. Always returns a
        // non-null list.
        ArrayList<SearchResultModel> firstResult = new ArrayList<SearchResultModel>();
        ArrayList<SearchResultModel> firstContacts = null;
        ArrayList<SearchResultModel> firstLocals = null;
        ArrayList<SearchResultModel> firstGroups = null;
        ArrayList<SearchResultModel> firstUnknowns = null;

        // 企业联系人
        if (searchContacts) {
            firstContacts = searchContactsResultByFirst(MyApp.root_org,
                    text);
        }
        // 本地联系人
        if (searchLocal) {
            firstLocals = searchLocalContactsResultByFirst(
                    MyApp.contactBeans, text);
        }
        // 群组
        if (searchGroups) {
            firstGroups = searchGroupByFirstName(
                    MyApp.groups, text);
        }
        // 未知
        if (searchUnknown) {
            firstUnknowns = searchUnKnownByFirstNumber(callRecords, text);
        }

        if (firstContacts != null && !firstContacts.isEmpty())
            firstResult.addAll(firstContacts);

        if (firstLocals != null && !firstLocals.isEmpty())
            firstResult.addAll(firstLocals);

        if (firstGroups != null && !firstGroups.isEmpty())
            firstResult.addAll(firstGroups);

        if (firstUnknowns != null && !firstUnknowns.isEmpty())
            firstResult.addAll(firstUnknowns);

        CommonComparator comparator = new CommonComparator();
        comparator.setFields_user(new String[]{"matchType"});
        Collections.sort(firstResult, comparator);

        return firstResult;
    }

    /**
     * 通过拼音或者汉字搜索所有的企业联系人或子机构信息
     *
     * @param organization
     * @param text
     * @return
     */
    private ArrayList<SearchResultModel> searchContactsResultByFirst(
            Organization organization, String text) {

        ArrayList<SearchResultModel> tempResult = new ArrayList<SearchResultModel>();

        // Empty text returns an empty list, so the recursion never matches every contact against
        // "".
        if (organization == null || TextUtils.isEmpty(text)) {
            return tempResult;
        }
        if (organization.getContactsList() != null
                && !organization.getContactsList().isEmpty()) {
            for (Organization org : organization.getContactsList()) {
                // Members of getContactsList are declared as Organization and cast to Contacts; an
                // element of another class would throw ClassCastException here.
                Contacts c = (Contacts) org;
                Log.i(TAG, "contact name   " + c.getName()
                        + "numName   " + c.getNumNamePyInitial());
                matchContact(c, text, tempResult);
            }
        }

        if (organization.getItemOrgs() != null
                && !organization.getItemOrgs().isEmpty()) {
            for (Organization org : organization.getItemOrgs()) {
                // Sub-organizations are matched by name only when searchOrgs is set, but their
                // contacts and nested organizations are always searched by the recursive call, to
                // any depth.
                if (searchOrgs) {
                    matchOrg(org, text, tempResult);
                }
                tempResult.addAll(searchContactsResultByFirst(org, text));
            }
        }
        return tempResult;
    }

    private void matchContact(Contacts c, String text,
                              ArrayList<SearchResultModel> tempResult) {
        // Pinyin and name checks use the lower-cased text; the mobile-number check uses the text
        // as typed.
        String changedText = text.toLowerCase();

        // Checks run in a fixed order and the first hit wins: 16 pinyin initials, 14 full pinyin,
        // 13 name, 15 getNumNamePyInitial, 11 mobile number. Each item records the index of the
        // first occurrence and the text length, e.g. initials "zs" and text "S" give type 16,
        // index 1, length 1.
        if (matchPinyinInitial && !TextUtils.isEmpty((c.getNamePyInitial()))
                && c.getNamePyInitial().contains(changedText)) {
            ContactSearchItem contactSearchItem = new ContactSearchItem(c,
                    16, c
                    .getNamePyInitial().indexOf(changedText),
                    changedText.length());
            tempResult.add(contactSearchItem);
        } else if (matchPinyinAll && !TextUtils.isEmpty(c.getNamePyAll())
                && c.getNamePyAll().contains(changedText)) {
            ContactSearchItem contactSearchItem = new ContactSearchItem(c,
                    14, c.getNamePyAll()
                    .indexOf(changedText), changedText.length());
            tempResult.add(contactSearchItem);
        } else if (matchChinese
                && !TextUtils.isEmpty(c.getName().toLowerCase())
                && c.getName().toLowerCase().contains(changedText)) {
            ContactSearchItem contactSearchItem = new ContactSearchItem(c,
                    13,
                    c.getName().toLowerCase().indexOf(changedText),
                    changedText.length());
            tempResult.add(contactSearchItem);
        } else if (matchNumberName
                && !TextUtils.isEmpty(c.getNumNamePyInitial())
                && c.getNumNamePyInitial().contains(changedText)) {// 号码是局部字符串
            ContactSearchItem contactSearchItem = new ContactSearchItem(c,
                    15, c
                    .getNumNamePyInitial().indexOf(changedText),
                    changedText.length());
            tempResult.add(contactSearchItem);
        } else if (matchNumber && !TextUtils.isEmpty(c.getMobileNum())
                && c.getMobileNum().contains(text)) {
            ContactSearchItem contactSearchItem = new ContactSearchItem(c,
                    11,
                    c.getMobileNum().indexOf(text),
                    text.length());
            tempResult.add(contactSearchItem);
        }
    }

    /**
     * 判断是否符合查找的条件,进行添加到list
     *
     * @param contact
     * @param text
     * @param tempResult
     */
    private void matchLocalContact(ContactBean contact, String text,
                                   ArrayList<SearchResultModel> tempResult) {
        // Several checks are tried twice, first with the text as typed and then lower-cased, so an
        // exact-case hit wins over a case-insensitive one. The first branch that matches adds the
        // only item for this contact.
        String changedText = text.toLowerCase();

        if (contact != null) {
            // Types are 7 pinyin initials, 5 full pinyin, 6 getNumNamePyInitial, 8 stored phone
            // number, 9 number after PhoneUtils.getRegularNumber, and 4 display name. Example:
            // text "ZS" against initials "zs" fails here; if the full pinyin does not contain it,
            // it then matches the lower-cased initials check below as type 7.
            if (matchPinyinInitial
                    && !TextUtils.isEmpty(contact.getPinyinInitial())
                    && contact.getPinyinInitial().contains(text)) {
                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        7,
                        contact.getPinyinInitial().indexOf(text),
                        changedText.length());
                tempResult.add(item);
            } else if (matchPinyinAll
                    && !TextUtils.isEmpty(contact.getPinyin().toLowerCase())
                    && contact.getPinyin().toLowerCase().contains(changedText)
                    && contact.matchPinyinSplit(changedText)) {// 搜索条件为拼音完全匹配,并且是符合的,
                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        5, contact
                        .getPinyin().toLowerCase().indexOf(changedText), changedText
                        .length());
                tempResult.add(item);
            } else if (matchPinyinAll
                    && !TextUtils.isEmpty(contact.getPinyin())
                    && contact.getPinyin().contains(text)
                    && contact.matchPinyinSplit(text)) {// 搜索条件为拼音完全匹配,并且是符合的,
                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        5, contact
                        .getPinyin().indexOf(text), text.length());
                tempResult.add(item);
            } else if (matchPinyinInitial
                    && !TextUtils.isEmpty((contact.getPinyinInitial()))
                    && contact.getPinyinInitial().contains(changedText)) {

                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        7,
                        contact.getPinyinInitial().indexOf(changedText),
                        changedText.length());
                tempResult.add(item);
            } else if (matchNumberName
                    && !TextUtils.isEmpty(contact.getNumNamePyInitial())
                    && contact.getNumNamePyInitial().contains(text)) {// 号码是局部字符串
                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        6,
                        contact.getNumNamePyInitial().indexOf(text),
                        text.length());
                tempResult.add(item);
            } else if (matchNumber
                    && !TextUtils.isEmpty(contact.getPhoneNum())
                    && contact.getPhoneNum().contains(text)) {
                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        8, contact
                        .getPhoneNum().indexOf(text), text.length());
                tempResult.add(item);
            } else if (matchNumber
                    && !TextUtils.isEmpty(contact.getPhoneNum())
                    && PhoneUtils.getRegularNumber(contact.getPhoneNum())
                    .contains(text)) {// 号码是局部字符串
                // Tried only when the stored number does not contain the text; it tests the number
                // as rewritten by PhoneUtils.getRegularNumber, and the index refers to that
                // rewritten string.
                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        9,
                        PhoneUtils.getRegularNumber(contact.getPhoneNum())
                                .indexOf(text),
                        text.length());
                tempResult.add(item);
            } else if (matchChinese
                    && !TextUtils.isEmpty(contact.getDisplayName())
                    && contact.getDisplayName().contains(text))
            {
                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        4, contact
                        .getDisplayName().indexOf(text), changedText
                        .length());
                tempResult.add(item);

            } else if (matchChinese
                    && !TextUtils.isEmpty(contact.getDisplayName()
                    .toLowerCase())
                    && contact.getDisplayName().toLowerCase()
                    .contains(changedText)) {

                ContactBeanSearchItem item = new ContactBeanSearchItem(contact,
                        4, contact
                        .getDisplayName().toLowerCase()
                        .indexOf(changedText), changedText.length());
                tempResult.add(item);
            }
        }
    }

    /**
     * 通过拼音或者汉字搜索所有的本地联系人信息
     *
     * @param contactBeans 所有本地的联系人
     * @param text     名字
     * @return
     */
    private ArrayList<SearchResultModel> searchLocalContactsResultByFirst(
            List<ContactBean> contactBeans, String text) {
        ArrayList<SearchResultModel> tempResult = null;
        // Returns null rather than an empty list for no contacts or empty text;
        // searchAllContactsResultByFirst skips null.
        if (contactBeans == null || contactBeans.isEmpty()
                || TextUtils.isEmpty(text)) {
            return tempResult;
        }
        tempResult = new ArrayList<SearchResultModel>();

        for (ContactBean contact : contactBeans) {
            matchLocalContact(contact, text, tempResult);
        }
        return tempResult;
    }

    /**
     * 通过群组名字来查找对于的群组信息
     *
     * @param groups
     * @param text
     * @return
     */
    private ArrayList<SearchResultModel> searchGroupByFirstName(
            List<Group> groups, String text) {
        ArrayList<SearchResultModel> tempResult = null;
        // Like the local-contact search, null is returned for no groups or empty text.
        if (groups == null || groups.isEmpty() || TextUtils.isEmpty(text)) {
            return tempResult;
        }
        tempResult = new ArrayList<SearchResultModel>();
        for (Group group : groups) {
            matchGroup(group, text, tempResult);
        }
        return tempResult;
    }

    private void matchGroup(Group group, String text,
                            ArrayList<SearchResultModel> tempResult) {
        // Case-insensitive substring match on the group name, added as type 2 with its index in
        // the lower-cased name; a null list is left alone rather than filled.
        text = text.toLowerCase();
        if (group != null && tempResult != null
                && !TextUtils.isEmpty(group.getName())
                && group.getName().toLowerCase().contains(text)) {
            tempResult
                    .add(new GroupSearchItem(group, 2,
                            group.getName().toLowerCase().indexOf(text),
                            text.length()));
        }
    }

    private void matchOrg(Organization org, String text,
                          ArrayList<SearchResultModel> tempResult) {
        // Same rule as matchGroup, applied to organization names and tagged type 3.
        text = text.toLowerCase();
        if (org != null && tempResult != null
                && !TextUtils.isEmpty(org.getName())
                && org.getName().toLowerCase().contains(text)) {
            tempResult
                    .add(new OrganizationSearchItem(org,
                            3, org.getName().toLowerCase()
                            .indexOf(text), text.length()));
        }
    }

    private void matchUnknown(Contacts unKnownContact, String text,
                              ArrayList<SearchResultModel> tempResult) {
        // 未知

        text = text.toLowerCase();
        // Type 0, case-insensitive on the name; unlike matchGroup and matchOrg, there is no check
        // that tempResult is non-null, so a null list throws here.
        if (unKnownContact != null && !TextUtils.isEmpty(unKnownContact.getName()) && unKnownContact.getName().toLowerCase().contains(text)) {
            ContactSearchItem contactSearchItem = new ContactSearchItem(
                    unKnownContact, 0, unKnownContact
                    .getName().toLowerCase()
                    .indexOf(text), text.length());
            tempResult.add(contactSearchItem);
        }
    }

    public void resetKey() {
        // Clears the cached lists in place on the calling thread, while allNoneLocation and
        // optimized keep their values. When both fields hold the same list object, the first clear
        // empties both.
        firstAllContactsSearchResultList.clear();
        allContactsSearchResultListNow.clear();
    }
}
