/*
 * Turns JSON replies from a directory server into the app's Organization and Contacts models. Each
 * reply is first unwrapped by ElggResultHandle into a result array or object, and most attribute
 * values arrive as JSON arrays of which only the first element is kept, via
 * getStringFromJsonArray. Department trees are built breadth-first by getOrganization, which calls
 * getOrganizationFromData for each node, and that in turn calls getMembers for the people directly
 * under it. Node-lookup replies are split by their "description" value into departments, which
 * keep only their header fields, and people, which go through getContactsInfoResult. The remaining
 * methods read version numbers, success flags and online-user ids from small replies.
 */
package com.galrazo.library.imp;

import android.text.TextUtils;
import android.util.Log;

import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.interfaces.ILdapResultHandle;
import com.galrazo.library.ldap.LdapUtils;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.ContactsAttr;
import com.galrazo.library.model.OrgJsonObjModel;
import com.galrazo.library.model.Organization;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.StringToNumT9Util;
import com.galrazo.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LdapResultHandle implements ILdapResultHandle {
	
	private static final String TAG = LdapResultHandle.class
			.getCanonicalName();
	
	/**
	 * Passed as the parent id of the top organization in getLdapSearchResult and returned by
	 * getRootPid, so callers can recognise the root of a tree built here.
	 */
	public static final String ROOT_PID = "";
	
	/**
	 * Shared instance handed out by getInstance; the class holds no other mutable state, so every
	 * parse works only on its arguments.
	 */
	private static LdapResultHandle ldapresulthandle = null;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static LdapResultHandle getInstance() {
		if (ldapresulthandle == null) {
			ldapresulthandle = new LdapResultHandle();
		}
		return ldapresulthandle;
	}

	@Override
	public String getRootPid() {
		return ROOT_PID;
	}

	/**
	 * Builds the whole department tree from a search reply; only the first element of the result
	 * array is read, and its "data" object becomes the root, with ROOT_PID as its parent id. JSON
	 * or BaseException failures are printed and yield null, as do an empty array and a missing
	 * "data".
	 */
	@Override
	public Object getLdapSearchResult(String json) throws BaseException {
		LogUtils.d(TAG, "getLdapSezrchResult()" + json);
		
		Organization organization = null;
		
		try {
			JSONArray resultArray = ElggResultHandle.getInstance().getResultArray(json);
			if (resultArray != null) {
				if (resultArray.length() > 0) {
					JSONObject result = resultArray.getJSONObject(0);
					if (!result.isNull("data")) {
						JSONObject data = result.getJSONObject("data");
						organization = getOrganization(data, ROOT_PID);
					}
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (BaseException e) {
			e.printStackTrace();
		}
		return organization;
	}

	/**
	 * Returns the first value of the "jpegphoto" array inside the first result's "data", or null
	 * when any level is absent or the reply cannot be parsed.
	 */
	@Override
	public String getUserIconResult(String json) throws BaseException {
		LogUtils.w(TAG, "getUserIconResult()" + json);
		
		String imgurl = null;
		
		try {
			JSONArray resultArray = ElggResultHandle.getInstance().getResultArray(json);
			if (resultArray != null) {
				if (resultArray.length() > 0) {
					JSONObject result = resultArray.getJSONObject(0);
					if (!result.isNull("data")) {
						JSONObject data = result.getJSONObject("data");
						if (!data.isNull("jpegphoto")) {
							imgurl = getStringFromJsonArray(data.getJSONArray("jpegphoto"));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imgurl;
	}

	/**
	 * Builds one Contacts from result.data, reading each attribute as the first element of its
	 * JSON array. The Contacts is built with a null parent id, and callers that place it in a
	 * department set the oid afterwards. A JSONException, for example an attribute that is present
	 * but not an array, discards the partly built object and returns null.
	 */
	@Override
	public Contacts getContactsInfoResult(JSONObject result, List<ContactsAttr> expandAttrList)
			throws BaseException {

		Contacts contacts = null;

		if (result != null) {
			try {
				if (!result.isNull("data")) {
					JSONObject member = result.getJSONObject("data");
					contacts = new Contacts();
					String uid = null;
					String membername = null;
					String cDescription = null;
					String mobileNumber = null;
					String address = null;
					String employeeNum = null;
					String telephoneNumber = null;
					String ext = null;
					String email = null;
					String departmentNumber = null;
					String employeeType = null;
					String business = null;
					String sipNum = null;
					String shortNum = null;
					String signature = null;
					String sortlevel = null;
					String centrexShortNum = null;
					String namePyInitial = null;
					String namePyAll = null;
					String iconUrl = null;
					String iconPath = null;
					String version = null;
					int wxflag = 0;
					if (!member.isNull("uid")) {
						uid = getStringFromJsonArray(member
								.getJSONArray("uid"));
					}
					if (!member.isNull("membername")) {
						membername = getStringFromJsonArray(member
								.getJSONArray("membername"));
						LogUtils.d(TAG, "membername is: " + membername);
					}
					if (!member.isNull("description")) {
						cDescription = getStringFromJsonArray(member
								.getJSONArray("description"));
					}
					if (!member.isNull("mobile")) {
						mobileNumber = getStringFromJsonArray(member
								.getJSONArray("mobile"));
					}
					if (!member.isNull("workaddress")) {
						address = getStringFromJsonArray(member
								.getJSONArray("workaddress"));
					}
					if (!member.isNull("employeenum")) {
						employeeNum = getStringFromJsonArray(member
								.getJSONArray("employeenum"));
					}
					if (!member.isNull("telephonenumber")) {
						telephoneNumber = getStringFromJsonArray(member
								.getJSONArray("telephonenumber"));
					}
					if (!member.isNull("extensionnumber")) {
						ext = getStringFromJsonArray(member
								.getJSONArray("extensionnumber"));
					}
					if (!member.isNull("mail")) {
						email = getStringFromJsonArray(member
								.getJSONArray("mail"));
					}
					if (!member.isNull("departmentnumber")) {
						departmentNumber = getStringFromJsonArray(member
								.getJSONArray("departmentnumber"));
					}
					if (!member.isNull("employeetype")) {
						employeeType = getStringFromJsonArray(member
								.getJSONArray("employeetype"));
					}
					if (!member.isNull("business")) {
						business = getStringFromJsonArray(member
								.getJSONArray("business"));
					}
					// "cornet" has to be read before "sipnumber", because the sipnumber branch
					// falls back to the SIP short number only when no usable cornet value was
					// found.
					if (!member.isNull("cornet")) {
						centrexShortNum = getStringFromJsonArray(member
								.getJSONArray("cornet"));
					}
					if (!member.isNull("sipnumber")) {
						sipNum = getStringFromJsonArray(member
								.getJSONArray("sipnumber"));
						// The short number comes from parsing the SIP URI; if SipInfo cannot parse
						// it, shortNum stays null and the cornet fallback below can then only set
						// null.
						SipInfo si = SipInfo.analysisSipUri(sipNum);
						if (si != null) {
							shortNum = si.getNumber();
						}

						// A cornet that is empty, missing, or the literal text "null" is replaced
						// by the short number taken from the SIP URI.
						if (TextUtils.isEmpty(centrexShortNum)
								|| "null".equals(centrexShortNum)) {
							centrexShortNum = shortNum;
						}
					}
					if (!member.isNull("signature")) {
						signature = getStringFromJsonArray(member
								.getJSONArray("signature"));
					}
					if (!member.isNull("sortlevel")) {
						sortlevel = getStringFromJsonArray(member
								.getJSONArray("sortlevel"));
					}
					if (!member.isNull("nodeversion")) {
						version = getStringFromJsonArray(member
								.getJSONArray("nodeversion"));
					}
					// A wxflag that is absent, empty or not an integer leaves the flag at 0; a bad
					// number is printed and parsing of the remaining fields continues.
					if (!member.isNull("wxflag")) {
						String wxflagStr = getStringFromJsonArray(member
								.getJSONArray("wxflag"));
						if (!TextUtils.isEmpty(wxflagStr)) {
							try {
								wxflag = Integer.parseInt(wxflagStr);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					if (!member.isNull("imgurl")) {
						iconUrl = getStringFromJsonArray(member
								.getJSONArray("imgurl"));
					}
					// The local icon path is derived from the uid, and only when the entry has a
					// non-empty image URL; otherwise iconPath stays null.
					if (!TextUtils.isEmpty(iconUrl)) {
						iconPath = LdapUtils.createUserIconPath(uid);
					}
					contacts = new Contacts(uid, null, membername, iconPath,
							mobileNumber, address, employeeNum,
							telephoneNumber, ext, email, departmentNumber,
							employeeType, business, sipNum, shortNum,
							signature, sortlevel, centrexShortNum,
							wxflag, iconUrl, version);
					contacts.setDescription(cDescription);
					contacts.setModifyTime();

					// Extended attributes are read by the key each ContactsAttr names and stored
					// under its expandAttrId. Entries that are null, have no key, or whose key is
					// missing from this member are skipped, so the Contacts holds only the values
					// actually present.
					if (expandAttrList != null && expandAttrList.size() > 0) {
						for (ContactsAttr attr : expandAttrList) {
							if (attr != null) {
								if (!TextUtils.isEmpty(attr.getKey())) {
									if (!member.isNull(attr.getKey())) {
										String value = getStringFromJsonArray(member
												.getJSONArray(attr.getKey()));
										contacts.setExpandAttrByExpandAttrId(
												attr.getExpandAttrId(), value);
									}
								}

							}
						}
					}

					// getPinYinString yields the initials in element 0 and the full spelling in
					// element 1. The initials are also mapped to keypad digits for T9 search. When
					// it returns null, all three values are set to null.
					String[] pyName = StringUtils.getPinYinString(membername);
					if (pyName != null) {
						namePyInitial = pyName[0];
						namePyAll = pyName[1];
					}
					contacts.setNumNamePyInitial(StringToNumT9Util.getNumString(namePyInitial));
					contacts.setNamePyInitial(namePyInitial);
					contacts.setNamePyAll(namePyAll);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				contacts = null;
			}
		}
		return contacts;
	}

	/**
	 * Builds one Organization from a department node: its header fields, its attribute definitions
	 * from "attrlist", and its direct members from "member". Child departments under "child" are
	 * not read here; getOrganization handles them. The given pid becomes the parent id of the new
	 * node.
	 */
	@Override
	public Organization getOrganizationFromData(JSONObject data, String pid)
			throws JSONException, BaseException {
		
		String uid = null;
		String nodename = null;
		String description = null;
		String nodeversion = null;
		String sortlevel = null;

		List<Organization> contactsArr = null;

		if (!data.isNull("uid")) {
			uid = getStringFromJsonArray(data.getJSONArray("uid"));
		}

		if (!data.isNull("nodename")) {
			nodename = getStringFromJsonArray(data.getJSONArray("nodename"));
		}

		if (!data.isNull("description")) {
			description = getStringFromJsonArray(data
					.getJSONArray("description"));
		}

		if (!data.isNull("sortlevel")) {
			sortlevel = getStringFromJsonArray(data.getJSONArray("sortlevel"));
		}

		if (!data.isNull("nodeversion")) {
			nodeversion = getStringFromJsonArray(data
					.getJSONArray("nodeversion"));
		}

		List<ContactsAttr> arrtList = null;
		if ( !data.isNull("attrlist")) {
			JSONArray jsonAttrList = data.getJSONArray("attrlist");
			if (jsonAttrList != null) {
				// Only attributes with expand == 1 get an id, numbered from 1 in list order. For
				// example, entries with expand 1, 0, 1 receive ids 1, none and 2, and
				// getContactsInfoResult uses these ids to store member values.
				int expandAttrId = 0;
				for(int i = 0; i < jsonAttrList.length(); i++) {
					JSONObject jsonArrtObj = jsonAttrList.getJSONObject(i);
					if (jsonArrtObj != null) {
						ContactsAttr contactsArrt = new ContactsAttr();
						if (!jsonArrtObj.isNull("name")) {
							contactsArrt.setName(jsonArrtObj.getString("name"));
						}
						if(!jsonArrtObj.isNull("key")){
							contactsArrt.setKey(jsonArrtObj.getString("key"));
						}
						if (!jsonArrtObj.isNull("display")) {
							contactsArrt.setDisplay(jsonArrtObj.getInt("display"));
						}
						if (!jsonArrtObj.isNull("expand")) {
							contactsArrt.setExpand(jsonArrtObj.getInt("expand"));
							if (contactsArrt.getExpand() == 1) {
								//扩展属性
								expandAttrId++;
								contactsArrt.setExpandAttrId(expandAttrId);
							}
						}
						if(!jsonArrtObj.isNull("sortlevel")){
							String sortlevenlStr = jsonArrtObj.getString("sortlevel");
							int sl = 0;
							// An empty sortlevel string becomes 0. A field that is absent leaves
							// the attribute's own default level untouched.
							if (!TextUtils.isEmpty(sortlevenlStr)) {
								sl = Integer.parseInt(sortlevenlStr);
							}
							contactsArrt.setSortlevel(sl);
						}
						if (arrtList == null) {
							arrtList = new ArrayList<ContactsAttr>();
						}
						arrtList.add(contactsArrt);
					}
				}
			}
		}

		Organization organization = new Organization(uid, nodename,
				description, pid, sortlevel, nodeversion);

		// Members are built with this department's uid as their parent id, so each Contacts points
		// back to the node that lists it.
		if (!data.isNull("member")) {
			JSONArray contactsJson = data.getJSONArray("member");
			contactsArr = getMembers(contactsJson, uid);
		}

		if(contactsArr != null && !contactsArr.isEmpty()) {
			Collections.sort(contactsArr);
		}
		
		organization.setContactsList(contactsArr);
		
		// The attribute list is sorted only while the application object exists; it is attached to
		// the organization whether or not it was sorted, and only when at least one entry was
		// parsed.
		if (arrtList!= null && LibApplication.getInstance() != null) {
			Collections.sort(arrtList);
		}
		
		if (arrtList != null) {
			organization.setAttrList(arrtList);
		}

		return organization;
	}

	/**
	 * Reads only the header fields of a department (uid, name, description, sort level, node
	 * version), leaving its attributes, members and children unset. The node-info parsers use it
	 * when they need just the node itself.
	 */
	public Organization getOrganizationInfo(JSONObject data, String pid)
			throws JSONException, BaseException {

		String uid = null;
		String nodename = null;
		String description = null;
		String nodeversion = null;
		String sortlevel = null;

		Organization organization = null;

		if (!data.isNull("uid")) {
			uid = getStringFromJsonArray(data.getJSONArray("uid"));
		}

		if (!data.isNull("nodename")) {
			nodename = getStringFromJsonArray(data.getJSONArray("nodename"));
		}

		if (!data.isNull("description")) {
			description = getStringFromJsonArray(data
					.getJSONArray("description"));
		}

		if (!data.isNull("sortlevel")) {
			sortlevel = getStringFromJsonArray(data.getJSONArray("sortlevel"));
		}

		if (!data.isNull("nodeversion")) {
			nodeversion = getStringFromJsonArray(data
					.getJSONArray("nodeversion"));
		}

		organization = new Organization(uid, nodename, description, pid,
				sortlevel, nodeversion);

		return organization;
	}

	/**
	 * Converts every element of a "member" array into a Contacts whose parent id is cid. The list
	 * is returned sorted and trimmed, and is empty rather than null when the array has no
	 * elements. A malformed element throws JSONException out of the loop, so none of the members
	 * are returned.
	 */
	private List<Organization> getMembers(JSONArray contactsJson, String cid)
			throws JSONException {

		ArrayList<Organization> contactsList = new ArrayList<Organization>();
		Contacts contacts;

		int size = contactsJson.length();
		for (int i = 0; i < size; i++) {
			JSONObject member = contactsJson.getJSONObject(i);
			LogUtils.d(TAG, "contacts is : " + member);
			contacts = new Contacts();
			String uid = null;
			String membername = null;
			String cDescription = null;
			String mobileNumber = null;
			String address = null;
			String employeeNum = null;
			String telephoneNumber = null;
			String ext = null;
			String email = null;
			String departmentNumber = null;
			String employeeType = null;
			String business = null;
			String sipNum = null;
			String shortNum = null;
			String signature = null;
			String sortlevel = null;
			String centrexShortNum = null;
			String namePyInitial = null;
			String namePyAll = null;
			String iconUrl = null;
			String iconPath = null;
			String version = null;
			int wxflag = 0;

			if (!member.isNull("uid")) {
				uid = getStringFromJsonArray(member
						.getJSONArray("uid"));
			}

			if (!member.isNull("membername")) {
				membername = getStringFromJsonArray(member
						.getJSONArray("membername"));
			}

			if (!member.isNull("description")) {
				cDescription = getStringFromJsonArray(member
						.getJSONArray("description"));
			}

			if (!member.isNull("mobile")) {
				mobileNumber = getStringFromJsonArray(member
						.getJSONArray("mobile"));
			}

			if (!member.isNull("workaddress")) {
				address = getStringFromJsonArray(member
						.getJSONArray("workaddress"));
			}

			if (!member.isNull("employeenum")) {
				employeeNum = getStringFromJsonArray(member.getJSONArray("employeenum")
						);
			}

			if (!member.isNull("telephonenumber")) {
				telephoneNumber = getStringFromJsonArray(member
						.getJSONArray("telephonenumber"));
			}

			if (!member.isNull("extensionnumber")) {
				ext = getStringFromJsonArray(member
						.getJSONArray("extensionnumber"));
			}

			if (!member.isNull("mail")) {
				email = getStringFromJsonArray(member
						.getJSONArray("mail"));
			}

			if (!member.isNull("departmentnumber")) {
				departmentNumber = getStringFromJsonArray(member.getJSONArray("departmentnumber")
						);
			}

			if (!member.isNull("employeetype")) {
				employeeType = getStringFromJsonArray(member.getJSONArray("employeetype")
						);
			}

			if (!member.isNull("business")) {
				business = getStringFromJsonArray(member.getJSONArray("business")
						);
			}

			if (!member.isNull("cornet")) {
				centrexShortNum = getStringFromJsonArray(member.getJSONArray("cornet"));
			}

			if (!member.isNull("sipnumber")) {
				sipNum = getStringFromJsonArray(member.getJSONArray("sipnumber"))
						;
				SipInfo si = SipInfo.analysisSipUri(sipNum);
				if (si != null) {
					shortNum = si.getNumber();
				}

				if (TextUtils.isEmpty(centrexShortNum) || "null".equals(centrexShortNum)) {
					centrexShortNum = shortNum;
				}
			}

			if (!member.isNull("signature")) {
				signature = getStringFromJsonArray(member.getJSONArray("signature"));
			}

			if (!member.isNull("sortlevel")) {
				sortlevel = getStringFromJsonArray(member
						.getJSONArray("sortlevel"));
			}

			if (!member.isNull("nodeversion")) {
				version = getStringFromJsonArray(member.getJSONArray("nodeversion"));
			}

			if (!member.isNull("wxflag")) {
				String wxflagStr = getStringFromJsonArray(member
						.getJSONArray("wxflag"));
				if (!TextUtils.isEmpty(wxflagStr)) {
					try {
						wxflag = Integer.parseInt(wxflagStr);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			if (!member.isNull("imgurl")) {
				iconUrl = getStringFromJsonArray(member
						.getJSONArray("imgurl"));
			}

			if (!TextUtils.isEmpty(iconUrl)) {
				iconPath = LdapUtils.createUserIconPath(uid);
			}

			// Unlike getContactsInfoResult, the parent id is known here and is passed straight to
			// the constructor; the member list is typed as Organization, which the compiler
			// accepts because Contacts can be stored wherever an Organization is expected.
			contacts = new Contacts(uid, cid, membername, iconPath,
					mobileNumber, address, employeeNum, telephoneNumber,
					ext, email, departmentNumber, employeeType, business,
					sipNum, shortNum, signature, sortlevel, centrexShortNum, wxflag,
					iconUrl, version);
			contacts.setModifyTime();
			contacts.setDescription(cDescription);

			String[] pyName = StringUtils.getPinYinString(membername);
			if (pyName != null) {
				namePyInitial = pyName[0];
				namePyAll = pyName[1];
			}
			contacts.setNumNamePyInitial(StringToNumT9Util.getNumString(namePyInitial));
			contacts.setNamePyInitial(namePyInitial);
			contacts.setNamePyAll(namePyAll);

			contactsList.add(contacts);
		}
		
		// Sorting by the Contacts' natural order puts the members in display order; trimToSize
		// drops the spare capacity of the list kept in the tree.
		if (contactsList.size() > 0) {
			Collections.sort(contactsList);
			contactsList.trimToSize();
		}
		
		return contactsList;
	}

	/**
	 * Builds a department tree breadth-first from a nested JSON node. Every node on the queue
	 * carries its parent's id, each parsed node is indexed by its oid, and each non-root node is
	 * appended to its parent's itemOrgs. The first node parsed becomes the returned root. A node
	 * whose parsing throws is skipped together with its subtree, since its children are never
	 * queued.
	 */
	public Organization getOrganization(JSONObject json, String pid) {

		//用作结果返回的最外的Organization
		Organization result = null;
		
		String pid_tmp = null;
		
		// Maps each parsed node's oid to its Organization so that children, which only carry the
		// parent id, can find the list they belong to.
		HashMap<String, Organization> orgMap = new HashMap<String, Organization>();

		// Each queue entry pairs a JSON node with its parent's oid. Because all children of one
		// node are enqueued together, entries with the same parent id come off the queue
		// consecutively.
		Queue<OrgJsonObjModel> queue = new LinkedList<OrgJsonObjModel>();

		if(json != null) {
			queue.add(new OrgJsonObjModel(pid, json));
			while (!queue.isEmpty()) {
				try {
					OrgJsonObjModel orgJsonObjModel = queue.poll();
					if (orgJsonObjModel != null) {
						//当前部门的pid
						String pid_current = orgJsonObjModel.getPid();
						JSONObject orgJson = orgJsonObjModel.getOrg();
						
						//pid 与上一个节点不同时，对上一个 pid 的下属部门进行整理和排序
						if (pid_tmp != null && !pid_current.equals(pid_tmp)){
							// Example: root R has children A and B, and A has child C. The queue
							// yields R, then (R,A), (R,B), (A,C). When (A,C) arrives, the parent
							// id changes from R to A, so R's list [A, B] is complete and can be
							// trimmed and sorted. The cast holds because these lists are created
							// below as ArrayList.
							Organization preOrg = orgMap.get(pid_tmp);
							if (preOrg != null) {
								List<Organization> preItemOrgs =  preOrg.getItemOrgs();
								if (preItemOrgs != null) {
									if (preItemOrgs.size() > 0) {
										((ArrayList<Organization>)preItemOrgs).trimToSize();
									}
									if (!preItemOrgs.isEmpty()) {
										Collections.sort(preItemOrgs);
									}
								}
							}
						}
						
						//记录当前 pid
						pid_tmp = pid_current;
						
						//得到解析后的部门
						Organization organization = getOrganizationFromData(orgJson, pid_current);
						
						// Nodes are keyed by oid, so two nodes with the same uid share one map
						// entry, and later children attach to whichever of them was stored last.
						if (organization != null) {
							orgMap.put(organization.getOid(), organization);
						}
						// Only the very first node parsed becomes the result; every later node is
						// attached under the node the map holds for its parent id, and is left out
						// of the tree if that parent is missing.
						if (result == null) {
							result = organization;
						}  else {
							Organization preOrg = orgMap.get(pid_current);
							if (pid_current != null) {
								if (preOrg != null) {
									List<Organization> preItemOrgs =  preOrg.getItemOrgs();
									if (preItemOrgs == null) {
										preItemOrgs = new ArrayList<Organization>();
										preItemOrgs.add(organization);
										preOrg.setItemOrgs(preItemOrgs);
									} else {
										preItemOrgs.add(organization);
									}
								}
							}
						}

						//判断是否含有下属部门，有则加入队列
						if (!orgJson.isNull("child")) {
							// Children are queued with this node's oid as their parent id, which
							// is what links them to this organization when they are polled.
							JSONArray childOrgArr = orgJson
									.getJSONArray("child");
							int size = childOrgArr.length();
							String orgOid = organization.getOid();
							for (int i = 0; i < size; i++) {
								JSONObject item = childOrgArr.getJSONObject(i);
								queue.add(new OrgJsonObjModel(orgOid, item));
							}
						}

					}
				} catch (JSONException e) {
					// Failures are caught inside the loop, so one bad node does not stop the rest
					// of the queue from being processed.
					e.printStackTrace();
				} catch (BaseException e) {
					e.printStackTrace();
				}

			}
			
			//队列结束后，对最后一个 pid 的下属部门进行整理和排序
			if (pid_tmp != null) {
				// The last group of siblings polled never sees a change of parent id inside the
				// loop, so its list is tidied here. In the example above that is A's list [C].
				Organization lastOrg = orgMap.get(pid_tmp);
				if (lastOrg != null && lastOrg.getItemOrgs() != null && !lastOrg.getItemOrgs().isEmpty()) {
					((ArrayList<Organization>)lastOrg.getItemOrgs()).trimToSize();
					Collections.sort(lastOrg.getItemOrgs());
				}
			}
			
		}

		return result;
	}

	/**
	 * Builds a minimal Contacts for one user from a reply object, using the uid supplied by the
	 * caller. The object is created only after every field has been read, so any BaseException or
	 * JSONException returns null.
	 */
	@Override
	public Contacts analysisGetInvisibleUserInfo(String uid, String json) {
		
		LogUtils.w(TAG, "analysisGetInvisibleUserInfo()" + json);
		
		Contacts contacts = null;

		try {
			JSONObject jsonObject = ElggResultHandle.getInstance().getResultObject(json);
			if (jsonObject != null) {
				String membername = null;
				String mobileNumber = null;
				String department = null;
				String imgurl = null;
				String iconPath = null;
				
				if (!jsonObject.isNull("membername")) {
					membername = getStringFromJsonArray(jsonObject.getJSONArray("membername"));
				}
				if (!jsonObject.isNull("mobile")) {
					mobileNumber = getStringFromJsonArray(jsonObject.getJSONArray("mobile"));
				}
				if (!jsonObject.isNull("department")) {
					department = getStringFromJsonArray(jsonObject
							.getJSONArray("department"));
				}
				if (!jsonObject.isNull("imgurl")) {
					imgurl = getStringFromJsonArray(jsonObject.getJSONArray("imgurl"));
				}
				if (!TextUtils.isEmpty(imgurl)) {
					iconPath = LdapUtils.createUserIconPath(uid);
				}

				
				contacts = new Contacts(uid, membername, mobileNumber, department);
				contacts.setIconPath(iconPath);
				// Every contact built from these replies has its invisible flag set to 0.
				contacts.setInvisible(0);
			}
		} catch (BaseException | JSONException e) {
			
		}

		return contacts;
	}

	/**
	 * Builds one minimal Contacts per element of the reply array, using its name, mobile,
	 * department and image. Returns null when the array is missing or empty. If an element fails
	 * to parse partway through, the contacts built before it are still returned, because the
	 * exception is swallowed after the list already exists.
	 */
	@Override
	public List<Contacts> analysisGetInvisibleUserInfoList(String json) {
		
		LogUtils.w(TAG, "analysisGetInvisibleUserInfoList()" + json);

		List<Contacts> contactsList = null;
		
		try {
			JSONArray jsonArray = ElggResultHandle.getInstance().getResultArray(json);
			
			if(jsonArray != null) {
				int size = jsonArray.length();
				for(int i = 0; i < size; i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject != null) {
							String uid = null;
							String membername = null;
							String mobile = null;
							String department = null;
							String imgurl = null;
							String iconPath = null;
						
							if (!jsonObject.isNull("uid")) {
								// Unlike the attributes under "data", the element's "uid" is a
								// plain string, not an array.
								uid = jsonObject.getString("uid");
							}
							if (!jsonObject.isNull("data")) {
								JSONObject data = jsonObject.getJSONObject("data");
								if (data != null) {
									if (!data.isNull("membername")) {
										membername = getStringFromJsonArray(data.getJSONArray("membername"));
									}
									if (!data.isNull("mobile")) {
										mobile = getStringFromJsonArray(data.getJSONArray("mobile"));
									}
									if (!data.isNull("department")) {
										department = getStringFromJsonArray(data
												.getJSONArray("department"));
									}
									if (!data.isNull("imgurl")) {
										imgurl = getStringFromJsonArray(data.getJSONArray("imgurl"));
									}
								}
							}
							
							if (!TextUtils.isEmpty(imgurl)) {
								iconPath = LdapUtils.createUserIconPath(uid);
							}
							
							Contacts contacts = new Contacts(uid, membername, mobile, department);
							contacts.setIconPath(iconPath);
							contacts.setIconUrl(imgurl);
							contacts.setInvisible(0);
							
							// The list is created on the first contact, so a reply with no usable
							// elements yields null rather than an empty list.
							if (contactsList == null) {
								contactsList = new ArrayList<Contacts>();
							}
							
							contactsList.add(contacts);
					}
				}
			}
		} catch (BaseException | JSONException e) {
			
		}
		return contactsList;
	}

	/**
	 * Resolves a batch of node lookups; the i-th result corresponds to the i-th entries of
	 * uidArrList and pidArr2DList. uidArrList serves only the size check. Each result is added
	 * once for every parent id in its pidArr2DList row. Results without "data" or "description"
	 * add nothing.
	 */
	@Override
	public List<Organization> analysisGetNodeInfo(List<String> uidArrList,
			List<List<String>> pidArr2DList, String json)
			throws BaseException {
		
		LogUtils.w("analysisGetNodeInfo()", json + "");

		List<Organization> orgList = null;

		try {
			JSONArray resultArr = ElggResultHandle.getInstance().getResultArray(json);
			if (resultArr != null && uidArrList != null && pidArr2DList != null) {
				// All three sizes must match and be non-zero; otherwise nothing is parsed and null
				// is returned.
				if (resultArr.length() > 0 && resultArr.length() == uidArrList.size() &&
						resultArr.length() == pidArr2DList.size()) {
					orgList = new ArrayList<Organization>();
					int len = resultArr.length();
					List<ContactsAttr> ctAttrList = null;
					// Extended-attribute definitions come from the application object, and are
					// left null when it is absent, so member values for those attributes are then
					// not read.
					if (LibApplication.getInstance() != null) {
						ctAttrList = LibApplication.getInstance().getExpandAttrList();
					}
					
					for (int i = 0; i < len; i++ ) {
						JSONObject result = resultArr.getJSONObject(i);
						if (!result.isNull("data")) {
							JSONObject data = result.getJSONObject("data");
							if (!data.isNull("description")) {
								String description = getStringFromJsonArray(data.getJSONArray("description"));
								if (description != null) {
									// Only "departmentmember" is treated as a person here; any
									// other description is parsed as a full department subtree.
									if (description.equals("departmentmember")) {
										Contacts contact = getContactsInfoResult(result, ctAttrList);
										if (contact != null) {
											if (pidArr2DList.get(i) != null) {
												List<String> pidArr = pidArr2DList.get(i);
												int size1 = pidArr.size();
												Contacts contacts;
												for (int j = 0; j < size1; j++) {
													// A person placed under several parents appears once
													// per parent. For example, a row [p1, p2] yields the
													// original Contacts with oid p1 and a clone with oid
													// p2, so the two entries do not share one oid.
													if (j == 0) {
														contacts = contact;
													} else {
														contacts = (Contacts) contact.clone();
													}
												
													contacts.setOid(pidArr.get(j));
													if (orgList != null) {
														orgList.add(contacts);
													} else {
														orgList = new ArrayList<Organization>();
														orgList.add(contacts);
													}
												}
											}
										}
									} else {
										// A full tree is rebuilt from the same data for each
										// parent id, with that id as the root's pid, so each copy
										// is a separate object graph.
										if (pidArr2DList.get(i) != null) {
											for (int k = 0; k < pidArr2DList.get(i).size(); k++) {
												if (orgList != null) {
													orgList.add(getOrganization(data, pidArr2DList.get(i).get(k)));
												} else {
													orgList = new ArrayList<Organization>();
													orgList.add(getOrganization(data, pidArr2DList.get(i).get(k)));
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return orgList;
	}
	
	/**
	 * Parses a node-info reply in which each element carries its own "id" and "pid". A
	 * "department" becomes a header-only organization under pid, any other description becomes a
	 * person whose oid is pid, and an element with no description becomes a stub Contacts holding
	 * only id, pid and node version. Elements without "data" are skipped.
	 */
	@Override
	public List<Organization> analysisGetNodeInfo(String json)
			throws BaseException {

		LogUtils.w("analysisGetNodeInfo():New", json + "");

		List<Organization> orgList = null;

		try {
			JSONArray resultArr = ElggResultHandle.getInstance().getResultArray(json);
			if (resultArr != null) {
				if (resultArr.length() > 0) {
					orgList = new ArrayList<Organization>();
					int len = resultArr.length();
					List<ContactsAttr> ctAttrList = null;
					if (LibApplication.getInstance() != null) {
						ctAttrList = LibApplication.getInstance().getExpandAttrList();
					}

					for (int i = 0; i < len; i++) {
						JSONObject result = resultArr.getJSONObject(i);
						JSONObject data;
						String id = null;
						String pid = null;
						
						if (!result.isNull("id")) {
							id = result.getString("id");
						}
						if (!result.isNull("pid")) {
							pid = result.getString("pid");
						}
						if (!result.isNull("data")) {
							data = result.getJSONObject("data");
							if (!data.isNull("description")) {
								String description = getStringFromJsonArray(data
										.getJSONArray("description"));
								if (description != null) {
									// Here only the exact value "department" is a department; the
									// overload above instead singles out "departmentmember", so
									// the two treat any other description in opposite ways.
									if (description.equals("department")) {
										Organization organization = getOrganizationInfo(
												data, null);
										if (organization != null) {
											organization.setPid(pid);
											orgList.add(organization);
										}
									} else {

										Contacts contacts = getContactsInfoResult(
												result, ctAttrList);
										if (contacts != null) {
											contacts.setOid(pid);
											if (orgList != null) {
												orgList.add(contacts);
											}
										}
									}
								}
							} else {
								// A missing description marks an entry that carries only a
								// version, such as a node to refresh; the stub records when it was
								// made through setModifyTime.
								String version = null;
								Contacts contacts;
								if (!data.isNull("nodeversion")) {
									version = getStringFromJsonArray(data.getJSONArray("nodeversion"));
								}
								contacts = new Contacts();
								contacts.setUid(id);
								contacts.setOid(pid);
								contacts.setVersion(version);
								contacts.setModifyTime();
								
								if (orgList != null) {
									orgList.add(contacts);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return orgList;
	}

	/**
	 * Same split as the single-argument analysisGetNodeInfo, except that no parent id is attached
	 * and stubs take their id from "uid". The reply must have exactly uidArrList.size() elements,
	 * and at least one, or null is returned.
	 */
	@Override
	public List<Organization> analysisGetOnlyNodeInfo(List<String> uidArrList,
			String json) throws BaseException {

		LogUtils.w("analysisGetOnlyNodeInfo()", json + "");

		List<Organization> orgList = null;

		try {
			JSONArray resultArr = ElggResultHandle.getInstance().getResultArray(json);
			if (resultArr != null && uidArrList != null) {
				if (resultArr.length() > 0 && resultArr.length() == uidArrList.size()) {
					orgList = new ArrayList<Organization>();
					int len = resultArr.length();
					List<ContactsAttr> ctAttrList = null;
					if (LibApplication.getInstance() != null) {
						ctAttrList = LibApplication.getInstance().getExpandAttrList();
					}

					for (int i = 0; i < len; i++) {
						JSONObject result = resultArr.getJSONObject(i);
						String uid = null;
						if (!result.isNull("uid")) {
							uid = result.getString("uid");
						}
						if (!result.isNull("data")) {
							JSONObject data = result.getJSONObject("data");
							if (!data.isNull("description")) {
								String description = getStringFromJsonArray(data
										.getJSONArray("description"));
								if (description != null) {
									if (description.equals("department")) {
										// getOrganizationInfo always returns a new object, so a
										// department entry is added even when its fields are
										// missing.
										orgList.add(getOrganizationInfo(
												data, null));
									} else {
										Contacts contact = getContactsInfoResult(
												result, ctAttrList);
										
										if (contact != null) {
											if (orgList != null) {
												orgList.add(contact);
											}
										}
									}
								}
							} else {
								String version = null;
								Contacts contacts;
								if (!data.isNull("nodeversion")) {
									version = getStringFromJsonArray(data.getJSONArray("nodeversion"));
								}
								contacts = new Contacts();
								contacts.setUid(uid);
								contacts.setVersion(version);
								contacts.setModifyTime();
								
								if (orgList != null) {
									orgList.add(contacts);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return orgList;
	}

	/**
	 * Returns the book version from the reply, or 0 when no entry carries a non-empty, integer
	 * "bookversion". Only entries with a description other than "department" are checked, and when
	 * several qualify the last one read wins.
	 */
	@Override
	public int analysisBookVersion(String json) throws BaseException {

		LogUtils.w("analysisBookVersion()", json + "");

		int bookVersion = 0;
		
		try {
			JSONArray resultArr = ElggResultHandle.getInstance().getResultArray(json);
			if (resultArr != null) {
				if (resultArr.length() > 0) {
					List<Organization> orgList = new ArrayList<Organization>();
					int len = resultArr.length();
					
					for (int i = 0; i < len; i++) {
						JSONObject result = resultArr.getJSONObject(i);
						String uid = null;
						if (!result.isNull("uid")) {
							uid = result.getString("uid");
						}
						if (!result.isNull("data")) {
							JSONObject data = result.getJSONObject("data");
							if (!data.isNull("description")) {
								String description = getStringFromJsonArray(data
										.getJSONArray("description"));
								if (description != null) {
									if (description.equals("department")) {
										orgList.add(getOrganizationInfo(
												data, null));
									} else  if (!data.isNull("bookversion")) {
										String bookVersionStr = getStringFromJsonArray(data.getJSONArray("bookversion"));
										
										if (!TextUtils.isEmpty(bookVersionStr)) {
											try {
												// An unparsable value is printed and leaves the
												// previous value, possibly 0, in place.
												bookVersion = Integer.parseInt(bookVersionStr);
											} catch (NumberFormatException e) {
												e.printStackTrace();
											}
										}
									}
								}
							} else {
								String version = null;
								Contacts contacts;
								if (!data.isNull("nodeversion")) {
									version = getStringFromJsonArray(data.getJSONArray("nodeversion"));
								}
								contacts = new Contacts();
								contacts.setUid(uid);
								contacts.setVersion(version);
								contacts.setModifyTime();
								
								if (orgList != null) {
									orgList.add(contacts);
								}
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bookVersion;
	}

	/**
	 * True only when the reply object has "success" equal to 1. A missing object or field throws
	 * BaseException. A JSONException, such as a non-integer "success", is printed and yields
	 * false.
	 */
	@Override
	public boolean analysisUpdateUserInfo(String json) throws BaseException {
		
		boolean result = false;
		
		try {
			JSONObject jsonObject = ElggResultHandle.getInstance().getResultObject(json);
			if (jsonObject != null && !jsonObject.isNull("success")) {
				int success = jsonObject.getInt("success");
				if (success == 1) {
					result = true;
				}
			} else {
				throw new BaseException();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Starts at -1 and replaces it with "userversion" parsed as a long. A missing object or field
	 * throws BaseException. A non-numeric value makes Long.parseLong throw NumberFormatException,
	 * which is not caught here and so reaches the caller.
	 */
	@Override
	public Long analysisGetNewestContactsVersion(String json)
			throws BaseException {
		Long result = -1l;
		
		try {
			JSONObject jsonObject = ElggResultHandle.getInstance().getResultObject(json);
			if (jsonObject != null && !jsonObject.isNull("userversion")) {
				result = Long.parseLong(jsonObject.getString("userversion"));
			} else {
				throw new BaseException();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Same success-flag check as analysisUpdateUserInfo: true only for "success" equal to 1,
	 * BaseException when the flag is missing.
	 */
	@Override
	public boolean analysisResetPassword(String json) throws BaseException {
		boolean result = false;
		
		try {
			JSONObject jsonObject = ElggResultHandle.getInstance().getResultObject(json);
			if (jsonObject != null && !jsonObject.isNull("success")) {
				int success = jsonObject.getInt("success");
				if (success == 1) {
					result = true;
				}
			} else {
				throw new BaseException();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Same success-flag rule as the two methods above, applied to the reply for setting the
	 * wxflag.
	 */
	@Override
	public boolean analysisSetWXFlag(String json) throws BaseException {
		boolean result = false;
		
		try {
			JSONObject jsonObject = ElggResultHandle.getInstance().getResultObject(json);
			if (jsonObject != null && !jsonObject.isNull("success")) {
				int success = jsonObject.getInt("success");
				if (success == 1) {
					result = true;
				}
			} else {
				throw new BaseException();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns one Contacts per array element holding only its "uid", which is null where an
	 * element has none. The list is empty rather than null when the reply has no elements, and
	 * keeps the entries read before any parse failure.
	 */
	@Override
	public List<Contacts> analysisGetUserOnline(String json) throws BaseException {
		
		Log.w("analysisGetUserOnline", json + "");

		List<Contacts> contactsList = new ArrayList<Contacts>();
		
		try {
			JSONArray resultArr = ElggResultHandle.getInstance().getResultArray(json);
			if (resultArr != null) {
				int len = resultArr.length();
				if (len > 0) {
					for(int i = 0; i < len; i++) {
						JSONObject result = resultArr.getJSONObject(i);
						String uid = null;
						if (!result.isNull("uid")) {
							uid = result.getString("uid");
						}
						Contacts contacts = new Contacts();
						contacts.setUid(uid);
						
						contactsList.add(contacts);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return contactsList;
	}

	/**
	 * Attribute values arrive as arrays of which only the first entry is used; an empty array
	 * gives null, the same as an absent field.
	 */
	private String getStringFromJsonArray(JSONArray jsonArr)
			throws JSONException {
		if (jsonArr.length() > 0) {
			return jsonArr.getString(0);
		}
		return null;
	}

	/**
	 * Collects every entry of the array as a string, keeping their order; an empty array gives
	 * null instead of a zero-length array.
	 */
	private String[] getStringArrFromJsonArray(JSONArray jsonArr)
			throws JSONException {
		String[] result = null;
		if (jsonArr.length() > 0) {
			result = new String[jsonArr.length()];
			for (int i = 0; i < jsonArr.length(); i++) {
				result[i] = jsonArr.getString(i);
			}
		}
		return result;
	}

}
