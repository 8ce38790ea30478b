/*
 * Turns server replies, given as JSON text, into Bundles, model objects or booleans for callers of
 * IElggResultHandle, all through the one shared instance from getInstance. Most parsers first pass
 * the text through getResultObject or getResultArray. These return the "result" member when
 * "status" is "0". When "status" is absent but "error_code" is present, they may start a token
 * refresh or broadcast a forced logout, then throw BaseException. Each parser then copies the keys
 * it knows and keeps defaults for absent or JSON-null ones, catching JSONException so bad data
 * ends in null, false or a partial result. The app-version parser and both offline-message parsers
 * read the raw JSON directly and skip that status and error handling.
 */
package com.galrazo.library.imp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrazo.library.AppConstant;
import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.interfaces.IElggResultHandle;
import com.galrazo.library.model.AppVersion;
import com.galrazo.library.model.ChatLocationInfo;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.mqtt.MessageDecode;
import com.galrazo.library.utils.Base64Utils;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.RC4Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state: besides the log tag, its only field is the shared instance, so one
 * object serves every caller.
 */
public class ElggResultHandle implements IElggResultHandle {
    private final static String TAG = ElggResultHandle.class.getCanonicalName();
    /**
     * Stays null until the first getInstance call creates the instance.
     */
    private static ElggResultHandle elggresulthandle;

    public static ElggResultHandle getInstance() {
        // The first call creates the instance; every later call returns that same object.
        if (elggresulthandle == null) {
            elggresulthandle = new ElggResultHandle();
        }
        return elggresulthandle;
    }

    /**
     * 解析用户登陆结果
     * @param json
     * @return
     */
    @Override
    public Bundle analysisElggLoginResult(String json) throws BaseException {
        // Returns null when getResultObject returns null, which happens for null input, a non-zero
        // status, a missing result or unparseable text. It also returns null when a numeric field
        // throws JSONException. A BaseException for an error reply reaches the caller. Otherwise
        // every key below is put, with null strings or zero numbers for the fields the reply
        // lacks.
        Bundle bundle = null;
        try {
            JSONObject result = getResultObject(json);

            if (result != null) {
                String auth_token = null;
                String expires = null;
                String uid = null;
                String eid = null;
                String guid  = null;
                String ldap_version = null;
                String mqtt_ip = null;
                String meeting_ip = null;
                String sip_ip = null;
                String offline_ip = null;
                String update_ip=null;
                String eguid = null;
                // isNull is true both for a missing key and for JSON null, so each of these
                // defaults survives either case and every field is optional.
                int lapp_version = 0 ;
                int group_version = 0;
                long book_version = 0;
                long role_version = 0;

                if (!result.isNull("auth_token")) {
                    auth_token = result.getString("auth_token");
                }
                if (!result.isNull("expires")) {
                    expires = result.getString("expires");
                }
                if (!result.isNull("uid")) {
                    uid = result.getString("uid");
                }
                if (!result.isNull("eid")) {
                    eid = result.getString("eid");
                }
                if (!result.isNull("guid")) {
                    guid = result.getString("guid");
                }
                if (!result.isNull("ldap_version")) {
                    ldap_version = result.getString("ldap_version");
                }
                if (!result.isNull("mqtt_ip")) {
                    mqtt_ip = result.getString("mqtt_ip");
                }
                if (!result.isNull("meeting_ip")) {
                    meeting_ip = result.getString("meeting_ip");
                }
                if (!result.isNull("sip_ip")) {
                    sip_ip = result.getString("sip_ip");
                }
                if (!result.isNull("offline_ip")) {
                	offline_ip = result.getString("offline_ip");
                }
                if (!result.isNull("update_ip")) {
                	update_ip = result.getString("update_ip");
                }
                if (!result.isNull("eguid")) {
                	eguid = result.getString("eguid");
                	LogUtils.w("eguid",eguid+"");
                }
                if (!result.isNull("lapp_version")) {
                	lapp_version = result.getInt("lapp_version");
                	LogUtils.w("lapp_version",lapp_version+"");
                }
                if (!result.isNull("group_version")) {
                	group_version = result.getInt("group_version");
                }
                // book_version and role_version are read with getInt but stored with putLong, so
                // callers must read them back with getLong. lapp_version and group_version are
                // stored with putInt and need getInt.
                if (!result.isNull("book_version")) {
                	book_version = result.getInt("book_version");
                }
                if (!result.isNull("role_version")) {
                	role_version = result.getInt("role_version");
                }

                // The bundle is built only after every read has succeeded, so a JSONException
                // while reading leaves the method returning null, never a half-filled bundle.
                bundle = new Bundle();
                bundle.putString("auth_token", auth_token);
                bundle.putString("expires", expires);
                bundle.putString("uid", uid);
                bundle.putString("eid", eid);
                bundle.putString("guid", guid);
                bundle.putString("ldap_version", ldap_version);
                bundle.putString("mqtt_ip", mqtt_ip);
                bundle.putString("meeting_ip", meeting_ip);
                bundle.putString("sip_ip",sip_ip);
                bundle.putString("offline_ip", offline_ip);
                bundle.putString("update_ip", update_ip);
                bundle.putString("eguid", eguid);
                bundle.putInt("lapp_version", lapp_version);
                bundle.putInt("group_version", group_version);
                bundle.putLong("book_version", book_version);
                bundle.putLong("role_version", role_version);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * 解析sip帐号、密码
     * @param json
     * @return
     */
    @Override
    public Bundle analysisGetSipInfoResult(String json) throws BaseException {
        // Unlike the login parser, this builds the bundle even when getResultObject returns null,
        // so callers then get a bundle of null strings instead of null.
        LogUtils.w(TAG, "analysisGetSipInfoResult()" + json);
        Bundle bundle = null;
        try {

            JSONObject result = getResultObject(json);
            String sipNum =null;
            String prefix =null;
            String cornet =null;
            String number =null;
            String password = null;
            String serverUrl = null;
            String port = null;
            String skey = null;
            String sport = null;

            if (result != null) {
                if (!result.isNull("sip")) {
                    sipNum = result.getString("sip");
                }
                if (!result.isNull("prefix")) {
                    prefix = result.getString("prefix");
                }
                if (!result.isNull("cornet")) {
                    cornet = result.getString("cornet");
                }
                if (!result.isNull("account")) {
                    number = result.getString("account");
                }

                if (!result.isNull("password")) {
                    password = result.getString("password");
                }
                if (!result.isNull("address")) {
                    serverUrl = result.getString("address");
                }
                if (!result.isNull("port")) {
                    port = result.getString("port");
                }
                if (!result.isNull("skey")) {
                    skey = result.getString("skey");
                }
                if (!result.isNull("sport")) {
                    sport = result.getString("sport");
                }
            }
            // Bundle keys differ from reply keys: "sip" is stored as "sipNum", "account" as
            // "number" and "address" as "serverUrl". Callers must use the bundle names.
            bundle = new Bundle();
            bundle.putString("sipNum",sipNum);
            bundle.putString("prefix",prefix);
            bundle.putString("cornet",cornet);
            bundle.putString("number", number);
            //当有密码时才进行解密
            if(!TextUtils.isEmpty(password)){
                // The decrypted plain text replaces the encoded value, so when a password is
                // present the bundle never holds the encoded form.
                password = decodeSipPassWord(password);
            }
            bundle.putString("password", password);
            bundle.putString("serverUrl",serverUrl);
            bundle.putString("port",port);
            bundle.putString("skey",skey);
            bundle.putString("sport",sport);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * 解析群组列表
     * @param json
     * @return
     */
    @Override
    public List<Group> analysisGetGroupResult(String json) throws BaseException {
        // Returns null when the result array is null or empty, so callers must treat null as
        // having no groups.
        LogUtils.w(TAG, "analysisGetGroupResult()" + json);
        LogUtils.e("群组列表：analysisGetGroupResult", json+"");
        List<Group> groupArr = null;
        try {
            JSONArray result = getResultArray(json);

            if (result != null) {
                if (result != null && result.length() > 0) {
                    groupArr = new ArrayList<Group>();

                    for (int i = 0; i < result.length(); i++) {
                        // getJSONObject throws if an element is not an object. The catch then ends
                        // the loop, and the groups parsed before it are still returned.
                        JSONObject groupObj = result.getJSONObject(i);
                        if (groupObj != null) {
                            String guid = null;
                            String name = null;
                            String iconPath = null;
                            String desc = null;
                            String ownerName = null;
                            int memberCount = 0;
                            int groupType = 0;
                            int version = 0;
                            // Each key that is read is then removed, so that afterwards groupObj
                            // holds only the fields this parser does not know. Those leftovers
                            // become the group's expand property.
                            if (!groupObj.isNull("guid")) {
                                guid = groupObj.getString("guid");
                                groupObj.remove("guid");
                            }
                            if (!groupObj.isNull("name")) {
                                name = groupObj.getString("name");
                                groupObj.remove("name");
                            }
                            if (!groupObj.isNull("avatar_url")) {
                                iconPath = groupObj.getString("avatar_url");
                                groupObj.remove("avatar_url");
                            }
                            if (!groupObj.isNull("description")) {
                                desc = groupObj.getString("description");
                                groupObj.remove("description");
                            }
                            if (!groupObj.isNull("members")) {
                            	memberCount = groupObj.getInt("members");
                            	groupObj.remove("members");
                            }
                            if (!groupObj.isNull("type")) {
                                groupType = groupObj.getInt("type");
                                groupObj.remove("type");
                            }
                            if (!groupObj.isNull("owner_name")) {
                                ownerName = groupObj.getString("owner_name");
                                groupObj.remove("owner_name");
                            }
                            if (!groupObj.isNull("version")) {
                            	version = groupObj.getInt("version");
                            	groupObj.remove("version");
                            }
                            // A non-zero group_version overwrites the shared static
                            // AppConstant.GroupListVer.nativeGroupListVer, so with several groups
                            // the last non-zero value in array order wins. The key is removed
                            // either way, so it never reaches the expand property.
                            if (!groupObj.isNull("group_version")) {
                            	if(groupObj.getInt("group_version")!=0)
                                    AppConstant.GroupListVer.nativeGroupListVer = groupObj.getInt("group_version");
                                groupObj.remove("group_version");
                            }
                            // This parser reads no eid, so null fills the position where
                            // analysisGetGroupInfo passes one.
                            Group group = new Group(guid, name, iconPath, desc,groupType,memberCount,ownerName,null,version);
                            // Example: {"guid":"g1","name":"A","type":2,"notice":"x"} leaves
                            // {"notice":"x"} as the expand property, because the three known keys
                            // were removed above.
                            group.setExpandProperty(groupObj.toString());
                            groupArr.add(group);
                        }
                    }

                    // The list is declared as a List, so it is cast back to ArrayList to shrink
                    // its capacity to the element count.
                    if (groupArr.size() > 0) {
                        ((ArrayList) groupArr).trimToSize();
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return groupArr;
    }

    /**
     * Builds Group objects that carry only guid and version. Entries missing either key are
     * skipped, not defaulted. Returns null for a null or empty array; otherwise the list may still
     * be empty when no entry has both keys.
     */
    @Override
    public List<Group> analysisGetGroupsVersionResult (String json) throws BaseException
    {
    	 List<Group> groupVerArr = null;
    	 try {
    		 JSONArray result = getResultArray (json);
    		 if (result != null && result != null && result.length() > 0) {
    			 groupVerArr = new ArrayList<Group>();
    			 for (int i = 0; i < result.length(); ++i) {
    				 JSONObject groupObj =result.getJSONObject(i);
    				 if (groupObj != null)
    				 {
    					 if (!groupObj.isNull("guid")&&!groupObj.isNull("version")) {
    						 Group group = new Group (groupObj.getString("guid"),groupObj.getInt("version"));
    						 groupVerArr.add(group);
    					 }
    				 }
    			 }
    		 }
    	 }catch(org.json.JSONException e) {
    		 e.printStackTrace();
    	 }
    	 return groupVerArr;
    }
    /**
     * 解析创建群组结果
     * @param json
     * @return
     */
    @Override
    public Bundle analysisCreateGroup(String json) throws BaseException {
        // The bundle gets success 1 only when the reply's success is exactly 1. Any other value or
        // a missing key gives 0. Returns null when getResultObject returns null.
        LogUtils.w(TAG, "analysisCreateGroup()" + json);
        Bundle bundle = null;
        try {
            JSONObject result = getResultObject(json);

            if (result != null) {
                int res = 0;
                String guid = null;

                if (!result.isNull("success") && result.getInt("success") == 1) {
                    res = 1;
                }
                if (!result.isNull("guid")) {
                    guid = result.getString("guid");
                }

                bundle = new Bundle();
                bundle.putInt("success", res);
                bundle.putString("guid", guid);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * 获取群组信息
     * @param json
     * @return
     */
    @Override
    public Group analysisGetGroupInfo(String json,String groupId) throws BaseException {
        // The group id comes from the groupId argument, not from the reply, and is also copied
        // into each GroupMember. As in the list parser, known keys are removed so the leftovers
        // become the expand property.
        LogUtils.w(TAG, "analysisGetGroupInfo()" + json);
        LogUtils.w("群组列表：analysisGetGroupInfo", json+"");
        Group group = null;
        try {
            JSONObject result = getResultObject(json);
            JSONObject resultAll = new JSONObject();
            if (result != null) {
                    String eid = null;
                    String name = null;
                    String description = null;
                    String owner_name = null;
                    String avatar_url = null;
                    int member_count = 0;
                    int type = 0;
                    int version = 0;
                    ArrayList<GroupMember> members = null;
                    if (!result.isNull("eid")) {
                        eid = result.getString("eid");
                        result.remove("eid");
                    }
                    if (!result.isNull("name")) {
                        name = result.getString("name");
                        result.remove("name");
                    }
                    if (!result.isNull("description")) {
                        description = result.getString("description");
                        result.remove("description");
                    }
                    if (!result.isNull("owner_name")) {
                        owner_name = result.getString("owner_name");
                        result.remove("owner_name");
                    }
                    if (!result.isNull("avatar_url")) {
                        avatar_url = result.getString("avatar_url");
                        result.remove("avatar_url");
                    }
                    // Here the member count comes from members_count. The members key below holds
                    // an array of member objects, whereas in the group-list reply the same key is
                    // a plain count.
                    if (!result.isNull("members_count")) {
                        member_count = result.getInt("members_count");
                        result.remove("members_count");
                    }
                    if (!result.isNull("type")){
                        type = result.getInt("type");
                        result.remove("type");
                    }
                    if(!result.isNull("version"))
                    {
                    	version = result.getInt("version");
                    	result.remove("version");
                    }
                    if (!result.isNull("members")) {
                        JSONArray membersArr = result.getJSONArray("members");
                        members = new ArrayList<GroupMember>();

                        for (int j = 0; j < membersArr.length(); j++) {
                            JSONObject member = membersArr.getJSONObject(j);

                            if (member != null) {
                                String userName = null;
                                String uid = null;
                                String sip = null;
                                String mobile = null;
                                String member_name = null;
                                int memberType = 0;
                                if (!member.isNull("name")) {
                                    userName = member.getString("name");
                                }
                                if (!member.isNull("uid")) {
                                    uid = member.getString("uid");
                                }
                                if (!member.isNull("sip")) {
                                    sip = member.getString("sip");
                                }
                                if (!member.isNull("mobile")) {
                                    mobile = member.getString("mobile");
                                }
                                if(!member.isNull("member_name"))
                                {
                                	member_name = member.getString("member_name");
                                }
                                // Example: with owner_name "Li", a member whose name is "Li" gets
                                // type 1; every other member keeps 0.
                                if (owner_name != null && owner_name.equals(userName)) {
                                    memberType = 1;
                                }

                                GroupMember groupMember = new GroupMember(groupId, uid, memberType, userName, sip, mobile,member_name);
                                members.add(groupMember);
                            }
                        }

                        if (members != null) {
                            members.trimToSize();
                        }
                        // The key is removed after its members are parsed, so the member array is
                        // not copied into the expand property as well.
                        result.remove("members");
                    }

                    // When the reply has no members key, members stays null and the group's member
                    // list is set to null.
                    group = new Group(groupId, name, avatar_url, description,type,member_count,owner_name,eid,version);
                    group.setExpandProperty(result.toString());
                    group.setMembers(members);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * 获得我的公众号列表
     * @param json
     * @return
     * @throws BaseException
     */
    @Override
    public List<PublicAccount> analysisGetPAList(String json) throws BaseException {
        // Returns null for a null or empty array. Each non-null entry becomes a PublicAccount even
        // when all four fields are absent, and a JSONException partway through returns the
        // accounts built so far.
        List<PublicAccount> publicAccountArr = null;
        try {
            JSONArray result = getResultArray(json);

            if (result != null) {
                if (result != null && result.length() > 0) {
                    publicAccountArr = new ArrayList<PublicAccount>();

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject publicAccountObj = result.getJSONObject(i);
                        if (publicAccountObj != null) {
                            String uid = null;
                            String name = null;
                            String iconPath = null;
                            String desc = null;

                            if (!publicAccountObj.isNull("uid")) {
                                uid = publicAccountObj.getString("uid");
                            }
                            if (!publicAccountObj.isNull("name")) {
                                name = publicAccountObj.getString("name");
                            }
                            if (!publicAccountObj.isNull("avatar_url")) {
                                iconPath = publicAccountObj.getString("avatar_url");
                            }
                            if (!publicAccountObj.isNull("description")) {
                                desc = publicAccountObj.getString("description");
                            }

                            PublicAccount publicAccount = new PublicAccount(uid, name, iconPath, desc);
                            publicAccountArr.add(publicAccount);
                        }
                    }

                    if (publicAccountArr.size() > 0) {
                        ((ArrayList)publicAccountArr).trimToSize();
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return publicAccountArr;
    }

    /**
     * 搜索公众号列表
     * @param json
     * @return
     * @throws BaseException
     */
    @Override
    public List<PublicAccount> analysisSearchPAList(String json) throws BaseException {
        // Parses exactly as analysisGetPAList does, so a change to the account fields must be made
        // in both methods.
        List<PublicAccount> publicAccountArr = null;
        try {
            JSONArray result = getResultArray(json);

            if (result != null) {
                if (result != null && result.length() > 0) {
                    publicAccountArr = new ArrayList<PublicAccount>();

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject publicAccountObj = result.getJSONObject(i);
                        if (publicAccountObj != null) {
                            String uid = null;
                            String name = null;
                            String iconPath = null;
                            String desc = null;

                            if (!publicAccountObj.isNull("uid")) {
                                uid = publicAccountObj.getString("uid");
                            }
                            if (!publicAccountObj.isNull("name")) {
                                name = publicAccountObj.getString("name");
                            }
                            if (!publicAccountObj.isNull("avatar_url")) {
                                iconPath = publicAccountObj.getString("avatar_url");
                            }
                            if (!publicAccountObj.isNull("description")) {
                                desc = publicAccountObj.getString("description");
                            }

                            PublicAccount publicAccount = new PublicAccount(uid, name, iconPath, desc);
                            publicAccountArr.add(publicAccount);
                        }
                    }

                    if (publicAccountArr.size() > 0) {
                        ((ArrayList)publicAccountArr).trimToSize();
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return publicAccountArr;
    }

    /**
     * 判断是否关注公众号
     * @param json
     * @return
     * @throws BaseException
     */
    @Override
    public boolean analysisCheckIsAttentionPA(String json) throws BaseException {
        // A null result or a missing flag throws a BaseException with no code. Flag 1 gives true
        // and any other number false. A non-numeric flag throws JSONException, which is caught and
        // also gives false.
        boolean isAttention = false;
        try {
            JSONObject result = getResultObject(json);

            if (result == null || result.isNull("flag")) {
                throw new BaseException();
            }
            if (result.getInt("flag") == 1) {
                isAttention = true;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return isAttention;
    }

    /**
     * 关注公众号
     * @param json
     * @return
     * @throws BaseException
     */
    @Override
    public boolean analysisAttentionPA(String json) throws BaseException {
        // Same pattern as the flag check: a null result or missing success throws BaseException,
        // and only success equal to 1 returns true.
        boolean res = false;
        try {
            JSONObject result = getResultObject(json);

            if (result == null || result.isNull("success")) {
                throw new BaseException();
            }
            if (result.getInt("success") == 1) {
                res = true;
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 取消关注公众号
     * @param json
     * @return
     * @throws BaseException
     */
    @Override
    public boolean analysisCancelAttentionPA(String json) throws BaseException {
        // Unlike the other success checks, this reads success with getBoolean. org.json accepts
        // true, false or the strings "true" and "false" there. A numeric 1 throws JSONException,
        // which is caught and yields false.
        LogUtils.w("analysisCancelAttentionPA", json);

        boolean res = false;
        try {
            JSONObject result = getResultObject(json);

            if (result == null || result.isNull("success")) {
                throw new BaseException();
            }
            res = result.getBoolean("success");
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * The shared success check used by the delegating methods below. It returns true only when
     * success equals 1. Unlike analysisAttentionPA, a null result or missing key gives false
     * instead of throwing. Error replies still throw BaseException from getResultObject.
     */
    public boolean analysisNormalResult (String json) throws BaseException
    {
    	boolean res = false;
    	try{
    	JSONObject result = getResultObject(json);
    	if (result != null)
    	{
            if (!result.isNull("success")) {
                if (result.getInt("success") == 1) {
                    res = true;
                }
            }
    	 }
    		
    	}catch (org.json.JSONException e) {
               e.printStackTrace();
        }
    	return res;
    }
    /**
     * 获得app最新版本信息
     * @return
     */
    @Override
    public AppVersion analysisGetAppVersion(String json){

        // Parses the text directly, without getResultObject, so it expects the fields at the top
        // level, ignores status and error_code, and never throws BaseException. Missing fields
        // default to 0 or empty strings, not null. The result is null when the text does not parse
        // as a JSON object.
        LogUtils.w("analysisGetAppVersion", json);

        AppVersion appVersion = null;
        int version = 0;
        String description = "";
        String apkUrl = "";
        int enforcedVersion = 0;

        try {
            JSONObject result = new JSONObject(json);

            if (result != null) {
                if (!result.isNull("version")) {
                    version = result.getInt("version");
                }
                if (!result.isNull("description")) {
                    description = result.getString("description");
                }
                if (!result.isNull("apk_url")) {
                    apkUrl = result.getString("apk_url");
                }
                if (!result.isNull("enforced_version")) {
                    enforcedVersion = result.getInt("enforced_version");
                }

                appVersion = new AppVersion(version, apkUrl, description, enforcedVersion);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return appVersion;
    }
    /**
     * Unwraps the "result" object of a reply. With no status key, an error_code makes it throw
     * BaseException, carrying the error text when there is one; a reply with neither key returns
     * null. Null input and unparseable JSON also return null.
     */
    @Override
    public JSONObject getResultObject(String json) throws BaseException
    {
        LogUtils.w("getResultObject", json + "");
        if (json == null)
            return null;
        JSONObject result = null;
        try {
            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj != null) {
                if (!jsonObj.isNull("status")) {
                    // getString turns a numeric status 0 into "0", so a number and a string both
                    // match. Any other status, such as 1, or a null result returns null without
                    // throwing, which callers see the same way as an empty reply.
                    if (jsonObj.getString("status").equals("0")&&!jsonObj.isNull("result")) {
                        result = jsonObj.getJSONObject("result");
                    }

                }else {
                    //根据不同的error进行不同的处理
                    if(!jsonObj.isNull("error_code")) {
                        // Code 10106 starts a token refresh on a new background thread and does
                        // not wait for it. The BaseException below is still thrown, so this call
                        // fails whatever the refresh does.
                        if (jsonObj.getInt("error_code") == 10106) {
                            //重新获取token
                            new Thread() {
                                @Override
                                public void run() {
                                	// The controller is checked when the thread runs, not when the
                                	// error arrived, so the check sees whatever value the field
                                	// holds at that moment.
                                	if (null != LibApplication.loginControler)
                                    LibApplication.loginControler.getNewToken();
                                }
                            }.start();

                        }else if (jsonObj.getInt("error_code") == 10103){
                            //通知用户下线
                            Intent intent = new Intent(LibApplication.ACTION_USERLOGOUTMUSTSUCCESS);
                            // Code 10103 sends the ACTION_USERLOGOUTMUSTSUCCESS broadcast through
                            // the application context before the exception is thrown.
                            // sendBroadcast returns at once, so receivers handle it later.
                            LibApplication.getContext().sendBroadcast(intent);

                        }
                        // The catch below handles only JSONException, so this BaseException always
                        // reaches the caller. Any other error code skips both branches above and
                        // still throws here.
                        if (!jsonObj.isNull("error")) {
                            throw new BaseException(jsonObj.getInt("error_code"), jsonObj.getString("error"));
                        }else {
                            throw new BaseException(jsonObj.getInt("error_code"));
                        }
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public JSONArray getResultArray(String json) throws BaseException {
        if (json == null)
            return null;
        JSONArray result = null;
        try {
            JSONObject jsonObj = new JSONObject(json);

            if (jsonObj != null) {
                if (!jsonObj.isNull("status")) {
                    if (jsonObj.getString("status").equals("0")&&!jsonObj.isNull("result")) {
                        // getJSONArray throws JSONException when result is an object rather than
                        // an array. That exception is caught, so the method then returns null.
                        result = jsonObj.getJSONArray("result");
                    }

                }else {
                    if(!jsonObj.isNull("error_code")) {
                        // Unlike getResultObject, a refresh here also needs stored user info with
                        // a non-null name and password. If any of these is missing, the 10103 test
                        // runs instead and cannot match, so no refresh starts, but the exception
                        // below is still thrown.
                        if (jsonObj.getInt("error_code") == 10106 && LibApplication.userInfo != null
                                && LibApplication.userInfo.getName() != null && LibApplication.userInfo.getPassWord() != null) {
                            //重新获取token
                            new Thread() {
                                @Override
                                public void run() {
                                	if(null != LibApplication.loginControler)
                                    LibApplication.loginControler.getNewToken();
                                }
                            }.start();
                        }else if (jsonObj.getInt("error_code") == 10103){
                            Intent intent = new Intent(LibApplication.ACTION_USERLOGOUTMUSTSUCCESS);
                            LibApplication.getContext().sendBroadcast(intent);
                        }
                        if (!jsonObj.isNull("error")) {
                            throw new BaseException(jsonObj.getInt("error_code"), jsonObj.getString("error"));
                        }else {
                            throw new BaseException(jsonObj.getInt("error_code"));
                        }
                    }
                }
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //sip 密码解密  - RC4加密方式
    private static String decodeSipPassWord(String password){
        // Base64-decodes the stored text into bytes, then RC4-decrypts those bytes with this fixed
        // key through RC4Utils. RC4 is symmetric, so only the key that encrypted the value
        // recovers it.
        String key = "RC4_KEY_PLACEHOLDER";
        String newPD = RC4Utils.decry_RC4(Base64Utils.decode(password),key);
        return newPD;
    }

    /**
     * 邀请成员进入群聊后数据处理
     * @param json
     * @return
     */
	@Override
	public boolean analysisInviteJoinGroup(String json) throws BaseException {
		// Invite, leave, remove, force-leave, transfer, avatar upload, edit, join, refuse and
		// offline-send replies all reuse analysisNormalResult, so changing that check changes all
		// ten.
		return analysisNormalResult (json);
	}
	/**
     * 退出群组后数据处理
     * @param json
     * @return
     */
	@Override
	public boolean analysisLeaveGroup(String json) throws BaseException {
		return analysisNormalResult (json);
	}
	 /**
     * 解散群组后数据处理
     * @param json
     * @return
     */
	@Override
	public boolean analysisRemoveGroup(String json) throws BaseException {
			return analysisNormalResult(json);
	}
	/**
     * 强制成员退出群组后数据处理
     * @param json
     * @return
     */
	@Override
	public boolean analysisForceLeaveGroup(String json) throws BaseException {
		// Returns true only for success equal to 1; a missing key gives false, and an error reply
		// throws BaseException.
		return analysisNormalResult (json);
	}
	 /**
     * 转让群组后数据处理
     * @param json
     * @return
     */
	@Override
	public boolean analysisTransferOwnerGroup(String json) throws BaseException {
		return analysisNormalResult(json);
	}

    /**
     * 上传群组头像
     * @param json
     * @return
     */
	@Override
	public boolean analysisUploadGroupAvator(String json) throws BaseException {
		return analysisNormalResult(json);
	}
	/**
     * 编辑群组信息
     * @param json
     * @return
     */
	@Override
	public boolean analysisModifyGroupInfo(String json) throws BaseException {
		return analysisNormalResult (json);
	}
	/**
     * 加入群聊后数据处理
     * @param json
     * @return
     */
	@Override
	public boolean analysisJoinGroup(String json) throws BaseException {
		return analysisNormalResult (json);
	}
	/**
	 * 拒绝加群邀请
	 * @param json
	 * @return
	 */
	@Override
	public boolean analysisRefuseJoinGroup(String json) throws BaseException {
		return analysisNormalResult (json);
	}
	/**
     * 发送离线消息
     * @param json
     * @return
     */
	@Override
	public boolean analysisSendMessage(String json) throws BaseException {
		// The offline-send reply is checked the same way as the group operations above, with no
		// message-specific fields read.
		return analysisNormalResult (json);
	}
	/**
     * 获取离线消息列表
     * @param json
     * @return
     */
	@Override
	public void analysisGetOfficeLineMsgList(String json) throws BaseException {
		// Walks the raw reply as session, then msg, then con, reading each session's seid and
		// unread count, each message's header fields and each content item's fields. It bypasses
		// getResultObject, so status and error_code are not examined and no BaseException is
		// thrown. Null or empty text does nothing.
		LogUtils.e("analysisGetOfficeLineMsgList："+json);
		if(!TextUtils.isEmpty(json))
		{
			try {
				JSONObject js = new JSONObject (json);
				if (js!=null){
					if (!js.isNull("session"))
					{
						JSONArray ja = js.getJSONArray("session");
						if (ja != null&&ja.length()>0)
						{
							for (int i = 0; i < ja.length(); ++i)
							{
								JSONObject jo = ja.getJSONObject(i);
								if (jo != null)
								{
									String seid = null; //session id 
									int unread = 0;
									if (!jo.isNull("seid"))
									{
										seid = jo.getString("seid");
									}
									if (!jo.isNull("unread"))
									{
										unread = jo.getInt("unread");
									}
									if (!jo.isNull("msg"))
									{
										JSONArray jaa = jo.getJSONArray("msg");
										if (jaa!=null&& jaa.length()>0)
										{
											for (int j = 0; j < jaa.length(); ++j)
											{
												//解析消息
												JSONObject joo = jaa.getJSONObject(j);

												long tsc = 0;
												long tss = 0;
												String suid =null;
												String reuid = null;
												int ty = 0;
												if (!joo.isNull("tsc"))
												{
													tsc = joo.getLong("tsc");
												}
												if (!joo.isNull("tss"))
												{
													tss = joo.getLong("tss");
												}
												if (!joo.isNull("suid"))
												{
													suid = joo.getString("suid");
												}
												if (!joo.isNull("reuid"))
												{
													reuid = joo.getString("reuid");
												}
												if (!joo.isNull("ty"))
												{
													ty = joo.getInt("ty");
												}
												if (!joo.isNull("con"))
												{
													JSONArray con = joo.getJSONArray("con");
													if (con!=null&& con.length()>0)
													{
														//解析消息内容
														for (int z = 0 ; z < con.length(); ++z)
														{
															JSONObject nn = con.getJSONObject(z);
															int ty_con = 0;
															String co = null;
															String fn = null;
															String si = null;
															String th = null;
															double latitude = -1;
															double longitude = -1;
															String geosymbol = null;
															String geolocations = null;

															if (!nn.isNull("ty")){
																ty_con = nn.getInt("ty");
															}
															if(!nn.isNull("co")){
																co= nn.getString("co");
															}
															if(!nn.isNull("fn"))
															{
																fn = nn.getString("fn");
															}
															if(!nn.isNull("si"))
															{
																si = nn.getString("si");
															}
															// Coordinates are read only when both keys are
															// present; if either is missing, both stay -1.
															if (!nn.isNull("longitude")&&!nn.isNull("latitude"))
															{
																latitude = nn.getDouble("latitude");
																longitude = nn.getDouble("longitude");
															}
															if(!nn.isNull("geosymbol"))
															{
																geosymbol = nn.getString("geosymbol");
															}
															if (!nn.isNull("geolocations"))
															{
																geolocations = nn.getString("geolocations");
															}
															if (!nn.isNull("th"))
															{
																th = nn.getString("th");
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
					}
				}
			}catch (org.json.JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
     * 获取同步的离线消息
     * @param json
     * @return
     */
	@Override
	public Bundle analysisGetSyncMessage(String json) throws BaseException {
		// Returns null for null or empty text. Otherwise it always returns a bundle holding
		// isSuccess, isAll, lastmid_tss and lastmid_tsc, plus imList when parsing finished without
		// a JSONException. It bypasses getResultObject, so error_code never causes a token
		// refresh, a logout or a BaseException.
		LogUtils.e("analysisGetSyncMessage："+json);
		Bundle bundle = null;
		if(TextUtils.isEmpty(json))
		{
			return bundle;
		}
		bundle = new Bundle();
		ArrayList<IM> imArr = new ArrayList<IM> ();
		boolean isSuccess = false;
		boolean isAll = true;

		long lastmid_tss = 0; 
		long lastmid_tsc = 0;
		try {
			JSONObject js = new JSONObject (json);
			// status is compared as an int here, while getResultObject compares a string.
			// isSuccess also becomes true later when any session carries a msg key, even if status
			// was missing or non-zero.
			if(null != js && !js.isNull("status")&&js.getInt("status")==0)
			{
				isSuccess = true;
			}
			if (js!=null){
				if (!js.isNull("session"))
				{
					JSONArray ja = js.getJSONArray("session");
					if (ja != null&&ja.length()>0)
					{
						for (int i = 0; i < ja.length(); ++i)
						{
							JSONObject jo = ja.getJSONObject(i);
							if (jo != null)
							{
								String seid = null; //session id 
								if (!jo.isNull("seid"))
								{
									seid = jo.getString("seid");
								}

								if (!jo.isNull("msg"))
								{
									isSuccess= true;
									JSONArray jaa = jo.getJSONArray("msg");
									if (jaa!=null&& jaa.length()>0)
									{
										for (int j = 0; j < jaa.length(); ++j)
										{
											//解析消息
											//{"tsc":"1405669139","tss":"1405669139","suid":"user1","reuid":"user2","ty":1,"con":[{"ty":0,"co":"吃药啦"}]},
											//{"tsc":"1405669139","tss":"1405669139","suid":"user1","reuid":"group1","ty":1,"con":[{"ty":0,"co":"吃药啦"}]}
											JSONObject joo = jaa.getJSONObject(j);
											if (joo != null)
											{
												// A new IM is made for each message object, so each
												// element of imList is a separate object.
												IM theIM = new IM();
												long tsc = 0;
												long tss = 0;
												String suid =null;
												String reuid = null;
												long ppid = 0;
												int ty = 0;
												if (!joo.isNull("tsc"))
												{
													tsc = joo.getLong("tsc");
												}
												if (!joo.isNull("tss"))
												{
													tss = joo.getLong("tss");
												}
												if (!joo.isNull("suid"))
												{
													suid = joo.getString("suid");
												}
												if (!joo.isNull("reuid"))
												{
													reuid = joo.getString("reuid");
												}
												if (!joo.isNull("ty"))
												{
													ty = joo.getInt("ty");
												}
												if (!joo.isNull("ppid"))
												{													
													// ppid arrives as text. A non-numeric value prints
													// the NumberFormatException and leaves ppid at 0, so
													// one bad id does not drop the message.
													String ppidStr = joo.getString("ppid");
													if (!TextUtils.isEmpty(ppidStr))
													{
														try{
															ppid = Long.parseLong(ppidStr);
														}catch(NumberFormatException e)
														{
															e.printStackTrace();
														}
													}
												}
												theIM.setTsc(tsc);
												theIM.setTss(tss);
												theIM.setSender(suid);
												theIM.setReceiver(reuid);
												theIM.setPpid(ppid);
												// ty 映射为消息类型, 未知的 ty 按 100 处理
												if (ty == 1){
													theIM.setMessagetype(100);
												}else if (ty == 2){
													theIM.setMessagetype(101);
												}else if (ty == 3){
													theIM.setMessagetype(102);
												}else{
													theIM.setMessagetype(100);
												}

												if (!joo.isNull("con"))
												{
													JSONArray con = joo.getJSONArray("con");
													if (con!=null&& con.length()>0)
													{
														List<IMContent> imContentArr = new ArrayList<IMContent> ();
														//解析消息内容
														for (int z = 0 ; z < con.length(); ++z)
														{
															JSONObject nn = con.getJSONObject(z);
															if (nn != null)
															{
																IMContent imContent = new IMContent();
																int ty_con = 0;
																String co = null;
																String fn = null;
																String si = null;
																String th = null;
																String or = null;
																double latitude = -1;
																double longitude = -1;
																String geosymbol = null;
																String geolocations = null;
																String from = null;


																// MessageDecode.getContentTypeByTy translates the
																// raw ty before the switch, so the case values below
																// are translated content types, not raw ty numbers.
																// A missing ty leaves ty_con at 0, which the switch
																// treats as text.
																if (!nn.isNull("ty")){
																	//解析消息类型
																	ty_con = MessageDecode.getContentTypeByTy(nn.getInt("ty"));
																}
																if(!nn.isNull("co")){
																	co= nn.getString("co");
																}
																if(!nn.isNull("fn"))
																{
																	fn = nn.getString("fn");
																}
																if(!nn.isNull("si"))
																{
																	si = nn.getString("si");
																}
																// Coordinates are read only when both keys are
																// present; otherwise the location info below
																// receives -1 for both.
																if (!nn.isNull("longitude")&&!nn.isNull("latitude"))
																{
																	latitude = nn.getDouble("latitude");
																	longitude =  nn.getDouble("longitude");
																}
																if(!nn.isNull("geosymbol"))
																{
																	geosymbol = nn.getString("geosymbol");
																}
																if (!nn.isNull("geolocations"))
																{
																	geolocations = nn.getString("geolocations");
																}
																if (!nn.isNull("th"))
																{
																	th = nn.getString("th");
																}
																if (!nn.isNull("or"))
																{
																	or = nn.getString("or");
																}
																if (!nn.isNull("from"))
																{
																	from = nn.getString("from");
																}

																imContent.setContentType(ty_con);
																switch (ty_con)
																{
																case 0:
																	// 文本
																	imContent.setText(co);
																	break;
																case 2:
																	// 链接 + 时长
																	imContent.setLink (co);
																	// Example: si "15" sets length 15, and an empty or
																	// missing si sets 0. The value "abc" prints the
																	// NumberFormatException and leaves the length unset.
																	if(!TextUtils.isEmpty(si)){
																		try{ imContent.setLength(Long.parseLong(si)); }catch(NumberFormatException e){ e.printStackTrace(); }
																	}else{
																		imContent.setLength(0L);
																	}
																	break;
																case 1:
																	// 链接 + 缩略图 + 原图
																	imContent.setLink(co);
																	imContent.setThumUrl(th);
																	imContent.setOriUrl(or);
																	break;
																case 10:
																	// 文本 + 来源终端
                                                                    imContent.setText(co);
                                                                    imContent.setFileReceiveFromTerminal(from);
																	break;
																case 3:
																case 4:
																case 5:
																	// 链接 + 名称 + 大小
																	imContent.setLink(co);
																	imContent.setContentName(fn);
																	// Size follows the same rule as length: "2048" sets
																	// 2048, empty or missing sets 0, and non-numeric
																	// text prints the exception and leaves the size
																	// unset.
																	if(!TextUtils.isEmpty(si)){
																		try{ imContent.setContentSize(Long.parseLong(si)); }catch(NumberFormatException e){ e.printStackTrace(); }
																	}else{
																		imContent.setContentSize(0);
																	}

																	break;
																case 7:
																	imContent.setText(co);
																	break;
																case 9:
																	// 位置
																	imContent.setText(nn.toString());
																	imContent.setLocInfo(new ChatLocationInfo(longitude,
                                                                            latitude, geolocations, th, geosymbol));
																	break;
																// Other content types only get the content type set
																// above, and are still added to the list.
																default:

																	break;
																}
																imContentArr.add(imContent);
															}
														}
														// Content, isplay false and isread true are set only
														// when con is a non-empty array. A message with no
														// content is still added to imArr, with those
														// properties as new IM() left them.
														theIM.setContent(imContentArr);
														theIM.setIsplay(false);
														theIM.setIsread(true);
													}
												}
												if (imArr == null)
												{
													imArr = new ArrayList<IM> ();
												}
												imArr.add (theIM);

											}
										}
									}
								}

							}
						}
					}
				}
			}
		}catch (org.json.JSONException e) {
			// On a JSONException the bundle gets the four flags but no imList, so every message
			// parsed before the error is dropped from the result.
			bundle.putBoolean("isSuccess", isSuccess);
			bundle.putBoolean("isAll", isAll);
			bundle.putLong("lastmid_tss", lastmid_tss);
			bundle.putLong("lastmid_tsc", lastmid_tsc);
			return bundle;
		}
		if (imArr != null)
		{
			// putParcelableArrayList needs an ArrayList of Parcelable, so IM must implement
			// Parcelable. Callers read the list with getParcelableArrayList under "imList".
			bundle.putParcelableArrayList("imList", imArr);
		}
		bundle.putBoolean("isSuccess", isSuccess);
		bundle.putBoolean("isAll", isAll);
		bundle.putLong("lastmid_tss", lastmid_tss);
		bundle.putLong("lastmid_tsc", lastmid_tsc);
		return bundle;
	}

	
}
