package com.gartevo.dj.database;

import android.content.ContentValues;
import android.database.SQLException;
import android.text.TextUtils;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.StringUtils;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * This is a single shared access point to the encrypted app database. It also holds the table and
 * column names used by the rest of the app.
 */
public class DataBaseBuilder {
    // 内部类--单例模式
    private static class DataBaseBuilderHolder {
        private static DataBaseBuilder dataBaseBuilder = new DataBaseBuilder();
    }

    public final static String LIGHT_APP_WEBTYPE = "webType";

    // 数据库辅助类和数据库
    private static DataBaseOpenHelper dbOpenHelper;

    /**
     * This is static and shared by all callers. It is only assigned by the open() call that takes
     * the count from 0 to 1.
     */
    private static SQLiteDatabase db;

    /** 数据库秘钥 */
    private static final String dbsecret_key = "YOUR_DB_SECRET_KEY";

    public static final String LOGIN_UID = "loginUid";

    public static final String ROOT_PID = "";

    public static final String ORGANIZATION_SORT_LEVEL = "organizationSortLevel";

    // 公众号的信息
    public static final String PUBLIC_ACCOUNT_TABLE = "publicaccount";

    public static final String PUBLIC_ACCOUNT_ID = "id";

    public static final String PUBLIC_ACCOUNT_NAME = "name";

    public static final String PUBLIC_ACCOUNT_ICON_PATH = "iconPath";

    public static final String PUBLIC_ACCOUNT_DESCRIPTION = "description";

    public static final String PUBLIC_ACCOUNT_PID = "pid";

    // 消息类别：个人、群组、公众号
    public static final int U_IM_TYPE = 100;

    public static final int G_IM_TYPE = 101;

    public static final int P_IM_TYPE = 102;

    // 消息对应的表
    public final static String IM_TABLE = "IM";

    /**
     * Many tables reuse the same plain column names, such as "id" and "pid". The table constant,
     * not the column name, tells them apart.
     */
    private static final String IM_ID = "id";

    private static final String IM_TIME = "creattime";

    public final static String IM_TPC = "tpc";

    public final static String IM_TSC = "tsc";

    public final static String IM_TSS = "tss";

    // 关联公众号ID
    public final static String IM_PPID = "ppid";

    // 关联部门ID
    public final static String IM_SEID = "seid";

    private static final String SENDER = "sender";

    private static final String RECEIVER = "receiver";

    // 消息类型-文字，语音， 图片，音频
    private static final String MESSAGE_TYPE = "messagetype";

    private static final String ORGANIZATION_PID = "pid";

    private static final String LENGTH = "length";

    private static final String TEXT = "text";

    private static final String FORMAT = "format";

    private static final String LINK = "link";

    private static final String PATH = "path";

    // 1：已阅， 0 ：未阅读
    private static final String IM_ISPLAY = "isplay";

    // 1：已接受， 0 ：未接受 for 群组
    // 值1-3 解释： 00 ："未接收" ； 01 ："已接收" ； 02 ："已查阅"
    private static final String IM_ISREAD = "isread";

    // 1：已发送， 0 ：未发送
    private static final String IM_SENDTYPE = "sendtype";

    public static final String LATEST_CHAT_LAPPNAME = "lappname";

    public static final String LATEST_CHAT_LOGOURL = "logourl";

    public static final String LATEST_CHAT_LMURL = "lmurl";

    public static final String LATEST_CHAT_LTURL = "lturl";

    private static final String LATEST_CHAT_TYPE = "type";

    private static final String LATEST_CHAT_NEWEST = "newest";

    private static final String LATEST_CHAT_COUNT = "count";

    private static final String LATEST_CHAT_TIME = "time";

    private static final String LATEST_CHAT_CID = "cid";

    private static final String LATEST_CHAT_ISTOP = "istop";

    public static final String LATEST_CHAT_TABLE = "latestchat";

    private static final String LATEST_CHAT_ID = "id";

    /**
     * 在线通导航栏分类id
     */
    public final static String LIGHT_APP_TAB_ID = "id";

    public final static String LIGHT_APP_TAB_TABID = "tabID";

    public final static String LIGHT_APP_TAB_NAME = "name";

    public final static String LIGHT_APP_TAB_LOGINUID = "loginUid";

    public final static String LIGHT_APP_TAB_ICONURL = "iconurl";

    public final static String LIGHT_APP_TAB_ICONURL_HIGH = "iconurl_high";

    public final static String LIGHT_APP_TAB_ICONURL_SELECTED = "iconurl_selected";

    public final static String LIGHT_APP_TAB_ICONURL_SELECTED_HIGH = "iconurl_selected_high";

    public final static String LIGHT_APP_TAB_SHOW_COLUMN = "show_column";

    public final static String LIGHT_APP_TAB_TABLE = "lightapptab";

    /**
     * 缓存的字段信息
     */
    public final static String APP_CACHE_TABLE = "lightappcache";

    public final static String APP_CACHE_ID = "id";

    public final static String APP_CACHE_KEY = "cacheKey";

    public final static String APP_CACHE_DATA = "data";

    public final static String APP_CACHE_TIMESTAMP = "timestamp";

    public final static String APP_CACHE_TYPE = "type";

    public final static String APP_CACHE_APPID = "appID";

    public final static String APP_CACHE_LOGINUID = "loginUid";

    /**
     * 应用的API字段
     */
    public final static String LIGHT_APP_API_KEY = "LAppAPI_Key";

    /**
     * 应用url字段
     */
    public final static String LIGHT_APP_URL = "LAppURL";

    /**
     * 请问APK版本
     */
    public final static String LIGHT_APP_ASK_VER = "LAppAskApkVer";

    /**
     * 应用类型
     */
    public final static String LIGHT_APP_CALL_TYPE = "LApp_Call_Type";

    /**
     * 应用描述
     */
    public final static String LIGHT_APP_DESCRIPTION = "LAppDesc";

    /**
     * 应用唯一id 应用在列表中可重复，在我的应用中不可重复
     */
    public final static String LIGHT_APP_LAPP_ID = "LAppID";

    /**
     * 类型 压包类型，文字协作，应用（不起作用）
     */
    public final static String LIGHT_APP_RES_TYPE = "LApp_Res_Type";

    /**
     * 应用名称
     */
    public final static String LIGHT_APP_LAPP_NAME = "LAppName";

    /**
     * LAPP列表的icon路径
     */
    public final static String LIGHT_APP_ICON_URL = "LAppIconUrl";

    /**
     * eid
     */
    public final static String LIGHT_APP_EID = "eid";

    /**
     * 版本
     */
    public final static String LIGHT_APP_VER = "LAppVer";

    /**
     * LAPP首页的icon路径
     */
    public final static String LIGHT_APP_ICON_GROUP = "LAppIconGroupUrl";

    /**
     * LAPP首页的icon路径 显示类型（当前等来判断是否选择）
     */
    public final static String LIGHT_APP_ICON_GROUP_SELECT = "LAppIconGroupSelect";

    /**
     * 通知的方式 0：无 1：弹消息
     */
    public final static String LIGHT_APP_NOTICE_WAY = "notice_way";

    /**
     * 显示的方式 0：无 1：栏目 2：模块
     */
    public final static String LIGHT_APP_SHOW_WAY = "show_way";

    /**
     * 在线通数据库ID，主键INTERGER
     */
    public final static String LIGHT_APP_ID = "id";

    /**
     * 在线通登录UID，私有地址，同一个服务器应用可能被多个不同的用户登录，需要区分在线通地址
     */
    public final static String LIGHT_APP_LOGINUID = "loginUid";

    /**
     * 在线通图标类型
     */
    public final static String LIGHT_APP_GIT = "git";

    /**
     * 应用表名
     */
    public final static String LIGHT_APP_TABLE = "lightapp";

    /**
     * 应用资源版本号，用于在线升级
     */
    public final static String LIGHT_APP_REPOSITORY_VER = "repositoryVer";

    /**
     * 联系人所属组织的表名
     */
    public final static String F_CONTACTS_TABLE = "f_contacts_table";

    /**
     * 联系人所属组织的属性名 联系人ID
     */
    public final static String F_CONTACTS_UID = "f_contacts_uid";

    /**
     * 通讯录联系人表名
     */
    public final static String CONTACTS_TABLE = "contacts";

    /**
     * 联系人表主键ID
     */
    private final static String CONTACTS_ID = "id";

    /**
     * 联系人编码,该字段不可变
     */
    private final static String CONTACTS_UID = "uid";

    /**
     * 联系人名字
     */
    private final static String CONTACTS_NAME = "name";

    /**
     * 联系人名字的拼音简写，大写
     */
    private final static String CONTACTS_INITIAL = "initial";

    /**
     * 联系人名字的拼音全称， 小写
     */
    private final static String CONTACTS_PINYIN = "pinyin";

    /**
     * 主属组织ID
     */
    private final static String CONTACTS_OID = "oid";

    /**
     * 地址
     */
    private final static String CONTACTS_ADDRESS = "address";

    /**
     * 联系人图像路径
     */
    private final static String CONTACTS_URL = "iconPath";

    /* 手机号码 */
    private final static String CONTACTS_MOBILE_NUM = "mobileNum";

    /* 员工号 */
    private final static String CONTACTS_EMPLOYEE_NUM = "employeeNum";

    /* 固话 */
    private final static String CONTACTS_TEL_NUM = "telephoneNum";

    /* 分机 */
    private final static String CONTACTS_EXTENSION_NUM = "extensionNum";

    /* 邮箱 */
    private final static String CONTACTS_EMAIL = "email";

    /* 其他部门 */
    public final static String CONTACTS_DEPARTMENT_NUM = "departmentNum";

    /* 员工身份 */

    public final static String CONTACTS_EMPLOYEE_TYPE = "employeeType";

    /* 业务类型 */
    public final static String CONTACTS_BUSINESS = "business";

    /* SIP号码 */
    public final static String CONTACTS_SIP_URI = "sipNum";

    /* 短号码 */
    public final static String CONTACTS_SHORT_NUM = "shortNum";

    /* 签名 */
    public final static String CONTACTS_SIGN = "sign";

    /* 联系人排序等级 */
    public final static String CONTACTS_SORT_LEVEL = "contacstSortLevel";

    /* 单位短号码：联系人Centrex短号： */
    public static final String CONTACTS_CENTREX_SHORT_NUM = "contactsCentrexSHortNum";

    /* 用户标记 */
    public static final String CONTACTS_WXFLAG = "wxflag";

    /* 联系人头像url */
    public static final String CONTACTS_ICON_URL = "iconUrl";

    /* 联系人版本 */
    public static final String CONTACTS_VERSION = "version";

    /* 联系人是否可见 */
    public static final String CONTACTS_INVISIBLE = "invisible";

    /* 扩展属性1-10 */
    public final static String CONTACTS_EXPANDATTR1 = "expandAttr1";

    public final static String CONTACTS_EXPANDATTR2 = "expandAttr2";

    public final static String CONTACTS_EXPANDATTR3 = "expandAttr3";

    public final static String CONTACTS_EXPANDATTR4 = "expandAttr4";

    public final static String CONTACTS_EXPANDATTR5 = "expandAttr5";

    public final static String CONTACTS_EXPANDATTR6 = "expandAttr6";

    public final static String CONTACTS_EXPANDATTR7 = "expandAttr7";

    public final static String CONTACTS_EXPANDATTR8 = "expandAttr8";

    public final static String CONTACTS_EXPANDATTR9 = "expandAttr9";

    public final static String CONTACTS_EXPANDATTR10 = "expandAttr10";

    /* 用来记录联系人的最后修改时间 */
    public final static String CONTACTS_MODIFYTIME = "modifyTime";

    /* 组织表 */
    private final static String ORGANIZATION_TABLE = "organization";

    private final static String ORGANIZATION_OID = "oid";

    private final static String ORGANIZATION_NAME = "name";

    /* 部门描述 */
    private final static String ORGANIZATION_DES = "description";

    private final static String ORGANIZATION_VERSION = "version";

    /* 角色表 */

    /* 角色ID */
    public final static String CONTACTSATTR_ID = "id";

    /* 关键词 */
    public final static String CONTACTSATTR_KEY = "key";

    /* 名称 */
    public final static String CONTACTSATTR_NAME = "name";

    /* 角色排序等级 */
    public final static String CONTACTSATTR_SORTLEVEL = "sortlevel";

    /* 是否显示 */
    public final static String CONTACTSATTR_DISPLAY = "display";

    /* 是否扩展属性 */
    public final static String CONTACTSATTR_EXPAND = "expand";

    /* 扩展属性ID 1-10 */
    public final static String CONTACTSATTR_EXPANDATTRID = "expandattrid";

    public final static String CONTACTSATTR_TABLE = "contactsattr";

    /**
     * 保存/更新组织机构到数据库
     * 
     * @param organization
     * @return
     */
    private synchronized long insertOrganization(Organization organization, String loginUid) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ORGANIZATION_OID, organization.getOid());
        // Every row is tagged with the login uid, so data for several accounts can share one
        // database file. Reads must filter on it as well.
        initialValues.put(LOGIN_UID, loginUid);
        initialValues.put(ORGANIZATION_NAME, organization.getName());
        initialValues.put(ORGANIZATION_DES, organization.getDescription());
        initialValues.put(ORGANIZATION_PID, organization.getPid());
        initialValues.put(ORGANIZATION_SORT_LEVEL, organization.getSortLevel());
        initialValues.put(ORGANIZATION_VERSION, organization.getVersion());

        // This is a plain insert that returns the new row id, or -1 on failure. An organization
        // already stored is not updated by this call.
        return db.insert(ORGANIZATION_TABLE, null, initialValues);

    }

    /**
     * 保存/更新联系人到数据库
     * 
     * @param contacts
     * @return
     */
    private synchronized long insertContacts(Contacts contacts, String loginUid) {

        // This only logs when the logged-in user's own record is written; the insert still goes
        // ahead. The null checks here do not protect the code below, which dereferences contacts,
        // so a null contact throws there.
        if (contacts != null) {
            if (contacts.getUid() != null) {
                if (contacts.getUid().equals(loginUid)) {
                    LogUtils.w("insertContacts", "insertContacts " + contacts.getUid());
                }
            }
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(CONTACTS_UID, contacts.getUid());
        // The login uid scopes this contact to the current account; the same uid may appear once
        // per account.
        initialValues.put(LOGIN_UID, loginUid);
        initialValues.put(CONTACTS_OID, contacts.getOid());
        initialValues.put(CONTACTS_NAME, contacts.getName());
        initialValues.put(CONTACTS_URL, contacts.getIconPath());
        initialValues.put(CONTACTS_MOBILE_NUM, contacts.getMobileNum());
        initialValues.put(CONTACTS_ADDRESS, contacts.getAddress());
        initialValues.put(CONTACTS_EMPLOYEE_NUM, contacts.getEmployeeNum());
        initialValues.put(CONTACTS_TEL_NUM, contacts.getTelephoneNumber());
        initialValues.put(CONTACTS_EXTENSION_NUM, contacts.getExtensionNum());
        initialValues.put(CONTACTS_EMAIL, contacts.getEmail());
        String namePyInitial = contacts.getNamePyInitial();
        String namePyAll = contacts.getNamePyAll();

        // If either pinyin form is missing, both are recomputed from the name so that initial and
        // full spelling stay consistent. Index 0 holds the upper-case initials and index 1 the
        // lower-case full pinyin. A null result keeps whatever the contact already had.
        if (TextUtils.isEmpty(namePyInitial) || TextUtils.isEmpty(namePyAll)) {
            String[] namePy = StringUtils.getPinYinString(contacts.getName());
            if (namePy != null) {
                namePyInitial = namePy[0];
                namePyAll = namePy[1];
            }
        }

        // Empty pinyin values are left out of the row rather than stored as empty strings.
        if (!TextUtils.isEmpty(namePyInitial)) {
            initialValues.put(CONTACTS_INITIAL, namePyInitial);
        }

        if (!TextUtils.isEmpty(namePyAll)) {
            initialValues.put(CONTACTS_PINYIN, namePyAll);
        }

        initialValues.put(CONTACTS_DEPARTMENT_NUM, contacts.getDepartmentNumber());
        initialValues.put(CONTACTS_EMPLOYEE_TYPE, contacts.getEmployeeType());
        initialValues.put(CONTACTS_BUSINESS, contacts.getBusiness());
        initialValues.put(CONTACTS_SIP_URI, contacts.getSipNum());
        initialValues.put(CONTACTS_SHORT_NUM, contacts.getShortNum());
        initialValues.put(CONTACTS_SIGN, contacts.getSign());
        initialValues.put(CONTACTS_SORT_LEVEL, contacts.getSortlevel());
        initialValues.put(CONTACTS_CENTREX_SHORT_NUM, contacts.getCentrexShortNum());
        initialValues.put(CONTACTS_WXFLAG, contacts.getWxflag());
        initialValues.put(CONTACTS_ICON_URL, contacts.getIconUrl());
        initialValues.put(CONTACTS_VERSION, contacts.getVersion());
        initialValues.put(CONTACTS_INVISIBLE, contacts.getInvisible());

        initialValues.put(CONTACTS_EXPANDATTR1, contacts.getExpandAttr1());
        initialValues.put(CONTACTS_EXPANDATTR2, contacts.getExpandAttr2());
        initialValues.put(CONTACTS_EXPANDATTR3, contacts.getExpandAttr3());
        initialValues.put(CONTACTS_EXPANDATTR4, contacts.getExpandAttr4());
        initialValues.put(CONTACTS_EXPANDATTR5, contacts.getExpandAttr5());
        initialValues.put(CONTACTS_EXPANDATTR6, contacts.getExpandAttr6());
        initialValues.put(CONTACTS_EXPANDATTR7, contacts.getExpandAttr7());
        initialValues.put(CONTACTS_EXPANDATTR8, contacts.getExpandAttr8());
        initialValues.put(CONTACTS_EXPANDATTR9, contacts.getExpandAttr9());
        initialValues.put(CONTACTS_EXPANDATTR10, contacts.getExpandAttr10());

        // This is a plain insert: it returns the new row id, or -1 if the insert fails. It does
        // not replace an existing contact with the same uid.
        return db.insert(CONTACTS_TABLE, null, initialValues);

    }

    /**
     * 保存联系人所属组织到数据库
     * 
     * @param contact
     * @return
     */
    private synchronized long insertFContacts(Contacts contact, String loginUid) {
        // Only the contact uid and the login uid are stored in this table.
        ContentValues initalValues = new ContentValues();

        initalValues.put(F_CONTACTS_UID, contact.getUid());
        initalValues.put(LOGIN_UID, loginUid);
        // This returns the new row id, or -1 on failure.
        return db.insert(F_CONTACTS_TABLE, null, initalValues);

    }

    /**
     * 批量保存联系人所属组织到数据库
     */
    private synchronized void insertFContactsList(List<Contacts> contacts, String loginUid) {
        // A null or empty list writes nothing. Each contact is inserted separately, and a failed
        // insert does not stop the loop.
        if (contacts != null && !contacts.isEmpty()) {
            for (Contacts tempContact : contacts) {
                insertFContacts(tempContact, loginUid);
            }
        }
    }

    private static final String FOREIGN_IM_ID = "imid";

    /**
     * 通知消息表名
     */
    public final static String GROUP_NOTIFY_TABLE = "groupnotify";

    // 通知消息的id
    public final static String GROUP_NOTIFY_ID = "id";

    /* 发送者ID */
    public final static String GROUP_NOTIFY_UID = "uid";

    public final static String GROUP_NOTIFY_TEXT = "text";

    /* 接收者ID,为空代表个人的消息 */
    public final static String GROUP_NOTIFY_RUID = "ruid";

    /* 群的GID,为0代表个人消息就OK了 */
    public final static String GROUP_NOTIFY_GID = "gid";

    /* 消息类型 */
    public final static String GROUP_NOTIFY_TYPE = "type";

    /* 时间 */
    public final static String GROUP_NOTIFY_TIME = "time";

    /**
     * This is resolved once, when the class is initialised, from the app's string resources. It
     * keeps that value for the life of the process, so a later language change is not reflected.
     */
    public final static String GROUP_NOTIFY_DEFAULT_NAME = MyApp.getStringResources(R.string.group_notify);

    public final static String GROUP_NOTIFY_SIPURI = "si";

    /* 群名称 */
    public final static String GROUP_NOTIFY_GNAME = "gn";

    public final static String GROUP_NOTIFY_UN = "un";

    public final static String MESSAGE_ID = "messageid";

    /* 群组表 */
    public static final String GROUP_TABLE = "mygroup";

    public static final String GROUP_ID = "id";

    public static final String GROUP_GID = "gid";

    public static final String GROUP_NAME = "name";

    public static final String GROUP_DESCRIPTION = "description";

    public static final String GROUP_ICON_PATH = "iconPath";

    public static final String GROUP_COUNT = "memberCount";

    public static final String GROUP_EXPEND_PROPERTY = "expandProperty";

    public static final String GROUP_ISREAD = "isread";

    public static final String GROUP_OWNERNAME = "ownerName";

    public static final String GROUP_TYPE = "groupType";

    public static final String GROUP_VERSION = "groupver";

    /* 群组成员表 */
    public static final String GROUP_MEMBER_TABLE = "groupmember";

    public static final String GROUP_MEMBER_ID = "id";

    public static final String GROUP_MEMBER_GID = "gid";

    public static final String GROUP_MEMBER_UID = "uid";

    public static final String GROUP_MEMBER_USERNAME = "userName";

    public static final String GROUP_MEMBER_SIP = "sipNum";

    public static final String GROUP_MEMBER_MobileNum = "MobileNum";

    public static final String GROUP_MEMBER_TYPE = "type";

    /* 内容表 */
    private static final String CONTENT_TABLE = "content";

    private static final String CONTENT_TYPE = "contenttype";

    public static final String CONTENT_NAME = "contentname";

    public static final String CONTENT_ORIURL = "oriurl";

    public static final String CONTENT_THUMURL = "thumurl";

    public static final String CONTENT_SIZE = "contentSize";

    public static final String CONTENT_CHECKSUM = "checksum";

    public static final String CONTENT_PROGRESS = "progress";

    /* 传输记录表 */
    public static final String TRANSFERRECORD_TABLE = "transferrecord";

    public static final String TRANSFERRECORD_ID = "id";

    public static final String TRANSFERRECORD_TID = "tid";

    public static final String TRANSFERRECORD_TYPE = "type";

    public static final String TRANSFERRECORD_URL = "url";

    public static final String TRANSFERRECORD_FILENAME = "fileName";

    public static final String TRANSFERRECORD_LOCALPATH = "localPath";

    public static final String TRANSFERRECORD_CONTENTSIZE = "contentSize";

    public static final String TRANSFERRECORD_CHECKSUM = "checksum";

    public static final String TRANSFERRECORD_PROGRESS = "progress";

    /* 历史通话记录表及各列下标 */
    public static final String HISTORYCALLLOG_TABLE = "historycalllog";

    /**
     * The *_INDEX values are cursor column positions. They hold only while rows are read with
     * columns in this order: id, login uid, then the named columns from 2 to 12. Reordering the
     * table columns without updating these constants reads the wrong fields.
     */
    public static final String HISTORYCALLLOG_ID = "id";

    public static final int HISTORYCALLLOG_ID_INDEX = 0;

    public static final int HISTORYCALLLOG_lOGINUID_INDEX = 1;

    public static final String HISTORYCALLLOG_REMOTECONTACT = "remote_contact";

    public static final int HISTORYCALLLOG_REMOTECONTACT_INDEX = 2;

    public static final String HISTORYCALLLOG_REMOTEDISPLAYNAME = "remote_displayname";

    public static final int HISTORYCALLLOG_REMOTEDISPLAYNAME_INDEX = 3;

    public static final String HISTORYCALLLOG_CALLDIRECTION = "call_direction";

    public static final int HISTORYCALLLOG_CALLDIRECTION_INDEX = 4;

    public static final String HISTORYCALLLOG_CALLSTATUS = "call_status";

    public static final int HISTORYCALLLOG_CALLSTATUS_INDEX = 5;

    public static final String HISTORYCALLLOG_CALLTIMESTAMP = "call_timestamp";

    public static final int HISTORYCALLLOG_CALLTIMESTAMP_INDEX = 6;

    public static final String HISTORYCALLLOG_CALLDURATION = "call_duration";

    public static final int HISTORYCALLLOG_CALLDURATION_INDEX = 7;

    public static final String HISTORYCALLLOG_ALERTINFO = "alert_info";

    public static final int HISTORYCALLLOG_ALERTINFO_INDEX = 8;

    public static final String HISTORYCALLLOG_NAME = "call_name";

    public static final int HISTORYCALLLOG_NAME_INDEX = 9;

    public static final String HISTORYCALLLOG_TYPE = "call_type";

    public static final int HISTORYCALLLOG_TYPE_INDEX = 10;

    public static final String HISTORYCALLLOG_ICON = "call_icon";

    public static final int HISTORYCALLLOG_ICON_INDEX = 11;

    public static final String HISTORYCALLLOG_UID = "call_uid";

    public static final int HISTORYCALLLOG_UID_INDEX = 12;

    /* 历史会议信息表 */
    public static final String HISCONFERENCEINFO_TABLE = "historyconferenceinfo";

    public static final String HISCONFER_ID = "id";

    public static final String HISCONFER_CONFNAME = "conf_name";

    public static final String HISCONFER_CREATER = "creater";

    public static final String HISCONFER_CREATERUID = "createruid";

    public static final String HISCONFER_CREATETIME = "create_time";

    public static final String HISCONFER_STARTTIME = "start_time";

    public static final String HISCONFER_ENDTIME = "end_time";

    public static final String HISCONFER_MEMBERNUM = "member_num";

    public static final String HISCONFER_MEMBER_NUM_TOTAL = "member_num_total";

    public static final String HISCONFER_STATE = "state";

    public static final String HISCONFER_THEME = "theme";

    /* 历史会议成员表 */
    public static final String HISCONFERENCEMEMBER_TABLE = "historyconferencemembers";

    public static final String HISCONFERME_ID = "id";

    public static final String HISCONFERME_CONFID = "conf_id";

    public static final String HISCONFERME_CREATERUID = "createruid";

    public static final String HISCONFERME_UID = "memberuid";

    public static final String HISCONFERME_NUMBER = "number";

    public static final String HISCONFERME_CHANNEL = "channel";

    public static final String HISCONFERME_STATE = "memberstate";

    public static final String HISCONFERME_ISMODERATOE = "is_moderator";

    public static final String HISCONFERME_ISMUTE = "is_mute";

    public static final String HISCONFERME_ISSLIENT = "is_slient";

    /**
     * This runs once, through the holder. It only creates the helper; the database itself is
     * opened later by open().
     */
    private DataBaseBuilder() {
        dbOpenHelper = new DataBaseOpenHelper(LibApplication.getContext());
    }

    public static DataBaseBuilder getInstance() {
        return DataBaseBuilderHolder.dataBaseBuilder;
    }

    /**
     * This counts outstanding open() calls that have not yet been matched by close().
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public synchronized void open() throws SQLException {
        // Open calls are reference counted, and only the first caller actually opens the file.
        // Each open() must be paired with exactly one close(), or the database stays open or
        // closes under another caller.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            try {
                // The SQLCipher passphrase must match the one the file was created with, or
                // opening fails. Any exception is only printed. The counter still records this
                // open, so the matching close() is still expected.
                db = dbOpenHelper.getWritableDatabase(dbsecret_key);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public synchronized void close() {

        // Only the close() that brings the count back to zero closes the helper. Earlier callers
        // return without touching the shared handle, so other holders keep a working database.
        int opencount = mOpenCounter.decrementAndGet();
        if (opencount == 0) {
            try {
                // Closing the helper closes the database it handed out. The static db field is not
                // cleared here; the next first open() assigns it again.
                dbOpenHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (opencount < 0) {
            // A close() with no matching open() would leave the count negative. Resetting it to
            // zero keeps the next open() at a count of 1, so that open() still opens the database
            // instead of being skipped.
            mOpenCounter.set(0);
        }

    }

    /**
     * This uses the shared handle directly, so it may only be called between open() and close().
     */
    public synchronized void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Every transaction is marked successful before it ends, so all writes since
     * beginTransaction() are committed. Nothing in this class ends a transaction without
     * committing.
     */
    public synchronized void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

}
