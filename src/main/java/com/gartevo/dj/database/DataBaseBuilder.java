/*
 * Holds the encrypted SQLite store (SQLCipher) behind one singleton and turns its rows into model
 * objects: the organization tree and contacts, chat messages with their content rows, the
 * latest-chat list, groups and members, group notices, public accounts, call logs, file transfers,
 * conference history, light apps with their tabs and caches, and contact attributes. Almost every
 * table carries a loginUid column, and almost every query filters on it, so several accounts share
 * one file. Callers must call open() before any other method and balance it with close(), because
 * every method works on the shared static db handle that open() fills. Public save*, update*,
 * delete* and get* methods build on private insert* and select* helpers. Readers take cursor
 * values by position, so each column array must stay in the same order as the constructor
 * arguments that consume it.
 */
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
import android.database.Cursor;
import android.util.Log;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LatestContactObject;
import com.galrazo.library.model.PublicAccount;
import com.galrazo.library.model.TransferModel;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.galrazo.library.model.ContactsAttr;
import com.galrazo.library.model.ExtraGroup;
import com.galrazo.library.utils.StringToNumT9Util;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import com.galrazo.library.model.PresenceMessage;
import com.galrazo.library.model.PresenceStatistics;
import java.util.Hashtable;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.model.LightAppCache;
import com.galrazo.library.model.LightAppTabModel;

public class DataBaseBuilder {
    // 内部类--单例模式
    private static class DataBaseBuilderHolder {
        /**
         * Building the instance runs the private constructor, which only creates the open helper;
         * no database file is opened until open() is called.
         */
        private static DataBaseBuilder dataBaseBuilder = new DataBaseBuilder();
    }

    /**
     * Name of the lightapp column that stores LAppModel.getWebType(); insertLightApp and
     * updateLightAppInfo write the same literal directly.
     */
    public final static String LIGHT_APP_WEBTYPE = "webType";

    // 数据库辅助类和数据库
    private static DataBaseOpenHelper dbOpenHelper;

    /**
     * Shared handle for every query in this class. It stays null until the first successful
     * open(), and open() replaces it only when the reference count goes from 0 to 1.
     */
    private static SQLiteDatabase db;

    /** 数据库秘钥 */
    private static final String dbsecret_key = "YOUR_DB_SECRET_KEY";

    /**
     * Column present in nearly every table. Filtering on it keeps one account's rows apart from
     * another's in the same file.
     */
    public static final String LOGIN_UID = "loginUid";

    /**
     * An organization whose pid equals this value is treated as the tree root; getRootOrganization
     * compares against a local constant with the same literal.
     */
    public static final String ROOT_PID = "";

    /**
     * Column of the organization table holding Organization.getSortLevel(); getRootOrganization
     * reads it at cursor position 4.
     */
    public static final String ORGANIZATION_SORT_LEVEL = "organizationSortLevel";

    // 公众号的信息
    public static final String PUBLIC_ACCOUNT_TABLE = "publicaccount";

    /**
     * Primary key of publicaccount; the account's own id is stored in the pid column.
     */
    public static final String PUBLIC_ACCOUNT_ID = "id";

    public static final String PUBLIC_ACCOUNT_NAME = "name";

    public static final String PUBLIC_ACCOUNT_ICON_PATH = "iconPath";

    public static final String PUBLIC_ACCOUNT_DESCRIPTION = "description";

    /**
     * The account id supplied by the model; selectPublicAccount, deletePublicAccount and the
     * latest-chat join all match on this column.
     */
    public static final String PUBLIC_ACCOUNT_PID = "pid";

    // 消息类别：个人、群组、公众号
    public static final int U_IM_TYPE = 100;

    /**
     * Group message category, next to the personal (100) and public-account (102) codes. Note that
     * updateLatestChat uses a separate 0/1/2 scheme for contactObjectType.
     */
    public static final int G_IM_TYPE = 101;

    public static final int P_IM_TYPE = 102;

    // 消息对应的表
    public final static String IM_TABLE = "IM";

    /**
     * Primary key of IM. Content rows point back to it through imid, and in every IM-content join
     * it is cursor column 0, which the row-grouping loops compare.
     */
    private static final String IM_ID = "id";

    /**
     * Creation time of a message; selectIsIMExist uses it for duplicate matching, getIMId looks it
     * up, and getLabelByReceiver orders by it.
     */
    private static final String IM_TIME = "creattime";

    /**
     * getLabelByReceiver reads this column as a label string, and getLabelByUser wraps each
     * non-empty value as #label#.
     */
    public final static String IM_TPC = "tpc";

    /**
     * Timestamp used for range reads in getIMByTsc and getGroupIMByTsc. getIMCurByPPID also
     * matches it against a reply's ppid to find the quoted message.
     */
    public final static String IM_TSC = "tsc";

    /**
     * deleteIMByMinTss removes rows whose tss is at least the given value, and the bounded
     * read-status updates touch only rows whose tss is at most theLatestIMTss.
     */
    public final static String IM_TSS = "tss";

    // 关联公众号ID
    public final static String IM_PPID = "ppid";

    // 关联部门ID
    public final static String IM_SEID = "seid";

    /**
     * Sender uid; together with receiver it selects the two directions of a one-to-one
     * conversation.
     */
    private static final String SENDER = "sender";

    /**
     * For one-to-one chats this is a user uid; for group chats it is the group id, which is why
     * the group readers filter on receiver alone.
     */
    private static final String RECEIVER = "receiver";

    // 消息类型-文字，语音， 图片，音频
    private static final String MESSAGE_TYPE = "messagetype";

    /**
     * Parent organization id. The delete cascade and the tree builder both follow this pid-to-oid
     * link.
     */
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

    /**
     * The four lapp/logo columns are filled for light-app entries. selectAllLatestChat reads them
     * at cursor positions 13 to 16.
     */
    public static final String LATEST_CHAT_LAPPNAME = "lappname";

    public static final String LATEST_CHAT_LOGOURL = "logourl";

    public static final String LATEST_CHAT_LMURL = "lmurl";

    public static final String LATEST_CHAT_LTURL = "lturl";

    /**
     * Entry kind: 0 contact, 1 group, 2 public account. Other values are light-app types, checked
     * by LatestContactObject.checkIsLAppType, or notice entries. getAllappNotRead treats values
     * above 1000 as apps.
     */
    private static final String LATEST_CHAT_TYPE = "type";

    private static final String LATEST_CHAT_NEWEST = "newest";

    /**
     * Unread counter kept per entry. The getAll*NotRead methods sum it instead of counting IM
     * rows.
     */
    private static final String LATEST_CHAT_COUNT = "count";

    /**
     * Set to the current time by the IM-driven updateLatestChat overloads. Eviction removes the
     * row with the smallest value, and listing sorts it descending.
     */
    private static final String LATEST_CHAT_TIME = "time";

    private static final String LATEST_CHAT_CID = "cid";

    /**
     * insertLatestChat always writes 0 here, and only updateTopOrUntopLatestChat changes it. The
     * listing's order "istop desc" puts pinned entries first.
     */
    private static final String LATEST_CHAT_ISTOP = "istop";

    public static final String LATEST_CHAT_TABLE = "latestchat";

    private static final String LATEST_CHAT_ID = "id";

    /**
     * 在线通导航栏分类id
     */
    public final static String LIGHT_APP_TAB_ID = "id";

    /**
     * Server tab id. getLightAppTabMap keys its map by this value turned into a decimal string.
     */
    public final static String LIGHT_APP_TAB_TABID = "tabID";

    public final static String LIGHT_APP_TAB_NAME = "name";

    public final static String LIGHT_APP_TAB_LOGINUID = "loginUid";

    public final static String LIGHT_APP_TAB_ICONURL = "iconurl";

    public final static String LIGHT_APP_TAB_ICONURL_HIGH = "iconurl_high";

    public final static String LIGHT_APP_TAB_ICONURL_SELECTED = "iconurl_selected";

    public final static String LIGHT_APP_TAB_ICONURL_SELECTED_HIGH = "iconurl_selected_high";

    /**
     * Read as an int at cursor position 7 when building LightAppTabModel.
     */
    public final static String LIGHT_APP_TAB_SHOW_COLUMN = "show_column";

    public final static String LIGHT_APP_TAB_TABLE = "lightapptab";

    /**
     * 缓存的字段信息
     */
    public final static String APP_CACHE_TABLE = "lightappcache";

    public final static String APP_CACHE_ID = "id";

    public final static String APP_CACHE_KEY = "cacheKey";

    public final static String APP_CACHE_DATA = "data";

    /**
     * Read back with getLong at position 3 in getLightAppCache.
     */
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

    /**
     * The ten expandAttr columns are written by insertContacts and both updateContactsInfo
     * overloads. getRootOrganization looks them up by name; the other contact readers do not
     * select them.
     */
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

    /**
     * Organization id. Contacts link to it through their own oid column, and child organizations
     * link to it through pid.
     */
    private final static String ORGANIZATION_OID = "oid";

    private final static String ORGANIZATION_NAME = "name";

    /* 部门描述 */
    private final static String ORGANIZATION_DES = "description";

    /**
     * Stored as text and read with getString at position 5 of selectOnlyOrganization.
     */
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

    /**
     * Contact attribute table. Rows are appended per loginUid, and getContactsAttrList returns
     * them sorted.
     */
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
        initialValues.put(LOGIN_UID, loginUid);
        initialValues.put(ORGANIZATION_NAME, organization.getName());
        initialValues.put(ORGANIZATION_DES, organization.getDescription());
        initialValues.put(ORGANIZATION_PID, organization.getPid());
        initialValues.put(ORGANIZATION_SORT_LEVEL, organization.getSortLevel());
        initialValues.put(ORGANIZATION_VERSION, organization.getVersion());

        return db.insert(ORGANIZATION_TABLE, null, initialValues);

    }

    /**
     * 保存/更新联系人到数据库
     * 
     * @param contacts
     * @return
     */
    private synchronized long insertContacts(Contacts contacts, String loginUid) {

        if (contacts != null) {
            if (contacts.getUid() != null) {
                if (contacts.getUid().equals(loginUid)) {
                    LogUtils.w("insertContacts", "insertContacts " + contacts.getUid());
                }
            }
        }

        ContentValues initialValues = new ContentValues();
        initialValues.put(CONTACTS_UID, contacts.getUid());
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

        if (TextUtils.isEmpty(namePyInitial) || TextUtils.isEmpty(namePyAll)) {
            String[] namePy = StringUtils.getPinYinString(contacts.getName());
            if (namePy != null) {
                namePyInitial = namePy[0];
                namePyAll = namePy[1];
            }
        }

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

        return db.insert(CONTACTS_TABLE, null, initialValues);

    }

    /**
     * 保存联系人所属组织到数据库
     * 
     * @param contact
     * @return
     */
    private synchronized long insertFContacts(Contacts contact, String loginUid) {
        ContentValues initalValues = new ContentValues();

        initalValues.put(F_CONTACTS_UID, contact.getUid());
        initalValues.put(LOGIN_UID, loginUid);
        return db.insert(F_CONTACTS_TABLE, null, initalValues);

    }

    /**
     * 批量保存联系人所属组织到数据库
     */
    private synchronized void insertFContactsList(List<Contacts> contacts, String loginUid) {
        if (contacts != null && !contacts.isEmpty()) {
            for (Contacts tempContact : contacts) {
                insertFContacts(tempContact, loginUid);
            }
        }
    }

    /**
     * Link column in content that holds the owning IM row id; deleteContent and the joins match on
     * it.
     */
    private static final String FOREIGN_IM_ID = "imid";

    /**
     * 通知消息表名
     */
    public final static String GROUP_NOTIFY_TABLE = "groupnotify";

    // 通知消息的id
    public final static String GROUP_NOTIFY_ID = "id";

    /* 发送者ID */
    public final static String GROUP_NOTIFY_UID = "uid";

    /**
     * Notice text. updateGroupNotify rewrites it when a repeated invite replaces an earlier one.
     */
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
     * Resolved from a string resource when the class is initialized. selectAllLatestChat uses it
     * as the display name for entries of any type it does not otherwise recognize.
     */
    public final static String GROUP_NOTIFY_DEFAULT_NAME = MyApp.getStringResources(R.string.group_notify);

    /**
     * The gn, un and si columns use short names. getGroupNotifyArr reads them at positions 5, 7
     * and 8.
     */
    public final static String GROUP_NOTIFY_SIPURI = "si";

    /* 群名称 */
    public final static String GROUP_NOTIFY_GNAME = "gn";

    public final static String GROUP_NOTIFY_UN = "un";

    /**
     * Message id column; insertIM fills it from IM.getMessageId().
     */
    public final static String MESSAGE_ID = "messageid";

    /* 群组表 */
    public static final String GROUP_TABLE = "mygroup";

    /**
     * Local primary key. Group listings order by it descending, so groups stored later come first.
     */
    public static final String GROUP_ID = "id";

    /**
     * Group id from the server, used with loginUid as the lookup key by every group update and
     * delete.
     */
    public static final String GROUP_GID = "gid";

    public static final String GROUP_NAME = "name";

    public static final String GROUP_DESCRIPTION = "description";

    public static final String GROUP_ICON_PATH = "iconPath";

    /**
     * deleteGroupMember decrements this by one after it removes a member row.
     */
    public static final String GROUP_COUNT = "memberCount";

    public static final String GROUP_EXPEND_PROPERTY = "expandProperty";

    public static final String GROUP_ISREAD = "isread";

    public static final String GROUP_OWNERNAME = "ownerName";

    /**
     * Group category. saveNewGroupArr deletes by the values 1, 2 and 3, and getAllDiscussExtra
     * lists only type 3.
     */
    public static final String GROUP_TYPE = "groupType";

    /**
     * Read as an int. saveGroupList compares it with the incoming version to decide whether the
     * stored member list is stale.
     */
    public static final String GROUP_VERSION = "groupver";

    /* 群组成员表 */
    public static final String GROUP_MEMBER_TABLE = "groupmember";

    public static final String GROUP_MEMBER_ID = "id";

    /**
     * Group the member belongs to; member queries match it together with loginUid.
     */
    public static final String GROUP_MEMBER_GID = "gid";

    public static final String GROUP_MEMBER_UID = "uid";

    /**
     * Member name from the group payload. getGroupMembers lets it match the search text exactly,
     * and getGroupIM uses it as the sender's display name.
     */
    public static final String GROUP_MEMBER_USERNAME = "userName";

    public static final String GROUP_MEMBER_SIP = "sipNum";

    public static final String GROUP_MEMBER_MobileNum = "MobileNum";

    /**
     * getGroupMembers orders by this column descending.
     */
    public static final String GROUP_MEMBER_TYPE = "type";

    /* 内容表 */
    private static final String CONTENT_TABLE = "content";

    /**
     * Content kind: 0 text, 1 image, 2 voice, 3 video, 4 and 5 file, 9 location, going by the
     * preview labels chosen in updateLatestChat.
     */
    private static final String CONTENT_TYPE = "contenttype";

    public static final String CONTENT_NAME = "contentname";

    public static final String CONTENT_ORIURL = "oriurl";

    public static final String CONTENT_THUMURL = "thumurl";

    public static final String CONTENT_SIZE = "contentSize";

    /**
     * updateIMContentById writes it only when a non-null checksum is passed, so a null leaves the
     * earlier value in place.
     */
    public static final String CONTENT_CHECKSUM = "checksum";

    /**
     * Transfer progress for a content row; updateIMContentById always writes it.
     */
    public static final String CONTENT_PROGRESS = "progress";

    /* 传输记录表 */
    public static final String TRANSFERRECORD_TABLE = "transferrecord";

    public static final String TRANSFERRECORD_ID = "id";

    /**
     * Transfer id from the model; updates and deletes match it together with loginUid.
     */
    public static final String TRANSFERRECORD_TID = "tid";

    public static final String TRANSFERRECORD_TYPE = "type";

    public static final String TRANSFERRECORD_URL = "url";

    public static final String TRANSFERRECORD_FILENAME = "fileName";

    /**
     * updateTransferRecord writes it only when a non-null path is passed.
     */
    public static final String TRANSFERRECORD_LOCALPATH = "localPath";

    public static final String TRANSFERRECORD_CONTENTSIZE = "contentSize";

    public static final String TRANSFERRECORD_CHECKSUM = "checksum";

    public static final String TRANSFERRECORD_PROGRESS = "progress";

    /* 历史通话记录表及各列下标 */
    public static final String HISTORYCALLLOG_TABLE = "historycalllog";

    public static final String HISTORYCALLLOG_ID = "id";

    /**
     * Each *_INDEX value is the position of its column in the arrays built by getCallLogById and
     * getCallLogByRemoteUid, where id is 0 and loginUid is 1.
     */
    public static final int HISTORYCALLLOG_ID_INDEX = 0;

    public static final int HISTORYCALLLOG_lOGINUID_INDEX = 1;

    public static final String HISTORYCALLLOG_REMOTECONTACT = "remote_contact";

    /**
     * remote_contact sits at position 2, after id and loginUid.
     */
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

    /**
     * Positions 9 to 12 follow the array order call_name, call_type, call_icon, call_uid, so type
     * comes before icon.
     */
    public static final int HISTORYCALLLOG_NAME_INDEX = 9;

    public static final String HISTORYCALLLOG_TYPE = "call_type";

    public static final int HISTORYCALLLOG_TYPE_INDEX = 10;

    public static final String HISTORYCALLLOG_ICON = "call_icon";

    public static final int HISTORYCALLLOG_ICON_INDEX = 11;

    /**
     * getCallLogByRemoteUid filters on this column.
     */
    public static final String HISTORYCALLLOG_UID = "call_uid";

    /**
     * Last of the thirteen call-log columns.
     */
    public static final int HISTORYCALLLOG_UID_INDEX = 12;

    /* 历史会议信息表 */
    public static final String HISCONFERENCEINFO_TABLE = "historyconferenceinfo";

    /**
     * Conference primary key. insertHismeet supplies it explicitly and replaces on conflict, so a
     * stored conference id is never duplicated.
     */
    public static final String HISCONFER_ID = "id";

    public static final String HISCONFER_CONFNAME = "conf_name";

    public static final String HISCONFER_CREATER = "creater";

    /**
     * Owner uid under which the history is stored. saveNewHismeetArr deletes by it, and
     * selectAllHisMeet filters on it.
     */
    public static final String HISCONFER_CREATERUID = "createruid";

    public static final String HISCONFER_CREATETIME = "create_time";

    public static final String HISCONFER_STARTTIME = "start_time";

    public static final String HISCONFER_ENDTIME = "end_time";

    public static final String HISCONFER_MEMBERNUM = "member_num";

    /**
     * Stored alongside member_num; the reader takes it at position 8.
     */
    public static final String HISCONFER_MEMBER_NUM_TOTAL = "member_num_total";

    public static final String HISCONFER_STATE = "state";

    public static final String HISCONFER_THEME = "theme";

    /* 历史会议成员表 */
    public static final String HISCONFERENCEMEMBER_TABLE = "historyconferencemembers";

    public static final String HISCONFERME_ID = "id";

    /**
     * Links a member row to its conference id; selectAllHisMeet joins on it.
     */
    public static final String HISCONFERME_CONFID = "conf_id";

    /**
     * Copy of the owning uid, so member rows can be deleted without going through the conference
     * table.
     */
    public static final String HISCONFERME_CREATERUID = "createruid";

    public static final String HISCONFERME_UID = "memberuid";

    /**
     * Member number. The history reader orders by it descending within each conference and skips
     * empty values.
     */
    public static final String HISCONFERME_NUMBER = "number";

    public static final String HISCONFERME_CHANNEL = "channel";

    public static final String HISCONFERME_STATE = "memberstate";

    public static final String HISCONFERME_ISMODERATOE = "is_moderator";

    public static final String HISCONFERME_ISMUTE = "is_mute";

    /**
     * Member flags read at positions 14 to 16. Note that the MeetMemberModel constructor takes
     * them in the order moderator, slient, mute.
     */
    public static final String HISCONFERME_ISSLIENT = "is_slient";

    /**
     * Private, so the holder is the only place the class can be created. The helper is given the
     * library application context, and opening is left to open().
     */
    private DataBaseBuilder() {
        dbOpenHelper = new DataBaseOpenHelper(LibApplication.getContext());
    }

    /**
     * Always returns the same instance. The holder is initialized on the first call.
     */
    public static DataBaseBuilder getInstance() {
        return DataBaseBuilderHolder.dataBaseBuilder;
    }

    /**
     * Counts open() calls that have not yet been matched by close(). Only the step from 0 to 1
     * opens, and only the step from 1 to 0 closes. For example, open, open, close leaves the count
     * at 1 with the database still open.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * The first caller opens the encrypted database with the class key. An exception is printed
     * and swallowed, but the counter has already gone up, so a failed first open still counts as
     * open.
     */
    public synchronized void open() throws SQLException {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            try {
                db = dbOpenHelper.getWritableDatabase(dbsecret_key);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The database is closed only when the last holder releases it. A close without a matching
     * open drives the count below zero, and it is then reset to 0 so a later open() opens again.
     */
    public synchronized void close() {

        int opencount = mOpenCounter.decrementAndGet();
        if (opencount == 0) {
            try {
                dbOpenHelper.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (opencount < 0) {
            mOpenCounter.set(0);
        }

    }

    /**
     * Starts a transaction on the shared handle; every call must be paired with endTransaction().
     */
    public synchronized void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Marks the transaction successful before ending it, so every statement since
     * beginTransaction() is committed; this pair offers no rollback path.
     */
    public synchronized void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

	
	
	/**
	 * Maps an IM to one IM row and returns the new row id, which saveIMToDatabase then uses as
	 * imid for the content rows. A null IM returns -1, the same value a failed insert returns.
	 */
	private synchronized long insertIM(IM im,String loginUid){
		ContentValues initialValues;
		if (im != null ) {
			initialValues = new ContentValues();
			initialValues.put("sender", im.getSender());
	        initialValues.put("receiver", im.getReceiver());
	        initialValues.put("loginUid", loginUid);
		    initialValues.put("creattime", im.getCreattime());
	        // The booleans are stored as ints through IM.booleanToInt, matching the encoding the
	        // unread queries compare against.
	        initialValues.put("isread", IM.booleanToInt(im.isIsread()));
	        initialValues.put("sendtype", im.getSendtype());
	        initialValues.put("isplay", IM.booleanToInt(im.isPlay()));
	        initialValues.put("messagetype", im.getMessagetype());
	        initialValues.put("messageid", im.getMessageId());
	        initialValues.put("seid", im.getSeid());
	        initialValues.put("tss", im.getTss());
	        initialValues.put("tsc", im.getTsc());
	        initialValues.put("tpc", im.getTpc());
			
	        initialValues.put("ppid", im.getPpid());
			return db.insert("IM", null, initialValues);
		}
		else {
			return -1;
		}
	}
	
	/**
	 * Writes one content row linked to imId. An IM may own several such rows, which is why the
	 * IM-content joins return one row per content.
	 */
	private synchronized long insertContent(int imId,IMContent imContent){
		ContentValues initialValues = new ContentValues();
        initialValues.put("imid", imId);
        initialValues.put("contenttype", imContent.getContentType());
        initialValues.put("text", imContent.getText());
        initialValues.put("link", imContent.getLink());
        initialValues.put("path", imContent.getPath());
        initialValues.put("format", imContent.getFormat());
        initialValues.put("length", imContent.getLength());
        initialValues.put("contentname", imContent.getContentName());
        initialValues.put("contentSize", imContent.getContentSize());
        initialValues.put("progress", imContent.getProgress());
        initialValues.put("checksum", imContent.getCheckSum());
        initialValues.put("thumurl", imContent.getThumUrl());
        initialValues.put("oriurl", imContent.getOriUrl());
        
		return db.insert("content", null, initialValues);
	}
	
	/**
	 * Stores a new latest-chat entry with istop forced to 0. No existence check or limit check
	 * happens here; updateLatestChat(object, loginUid, MAXLIMIT) adds both.
	 */
	private synchronized long insertLatestChat(LatestContactObject object,String loginUid){

		ContentValues initialValues = new ContentValues();
        initialValues.put("cid", object.getCid());
        initialValues.put("loginUid", loginUid);
        initialValues.put("type", object.getType());
        initialValues.put("time", object.getTime());
        initialValues.put("newest", object.getNewestText());
        initialValues.put("count", object.getChatCount());
        initialValues.put("istop", 0);

        initialValues.put("lappname", object.getName());
        initialValues.put("lmurl", object.getTargetURL());
        initialValues.put("lturl", object.getLappUrl());
        initialValues.put("logourl", object.getLogoUrl());
        
		return db.insert("latestchat", null, initialValues);
	}
	
    /**
     * The gid column is filled from Group.getId(). This is a plain insert, so callers that must
     * not duplicate a group delete first (saveNewGroupArr) or check with selectedIsGroupExist.
     */
    private synchronized long insertGroup(Group group, String loginUid) {
    	long result = 0;

		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",loginUid);
		initialValues.put("gid", group.getId());
		initialValues.put("name", group.getName());
		initialValues.put("iconPath", group.getIconPath());
		initialValues.put("description", group.getDescription());
		initialValues.put("groupType", group.getGroupType());
		initialValues.put("memberCount", group.getMemberCount());
		initialValues.put("ownerName", group.getOwnerName());
		initialValues.put("groupver", group.getGroupVer());
		initialValues.put("expandProperty", group.getExpandProperty());
        
		result = db.insert("mygroup", null, initialValues);
        
		return result;
	}
    
    /**
     * Appends one member row without checking for an existing (gid, uid) pair.
     */
    private synchronized long insertGroupMember(GroupMember groupMember, String loginUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("gid", groupMember.getGid());
		initialValues.put("uid", groupMember.getUid());
		initialValues.put("type", groupMember.getType());
		initialValues.put("userName", groupMember.getUserName());
		initialValues.put("sipNum", groupMember.getSipNum());
		initialValues.put("MobileNum", groupMember.getMobileNum());
		initialValues.put("loginUid", loginUid);
        
		return db.insert("groupmember", null, initialValues);
	}
    
    /**
     * The account id goes into pid; loginUid is added so savePublicAccountArr can later replace
     * all of this user's accounts.
     */
    private synchronized long insertPublicAccount(PublicAccount publicAccount, String loginUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid", loginUid);
		initialValues.put("pid", publicAccount.getId());
		initialValues.put("name", publicAccount.getName());
		initialValues.put("iconPath", publicAccount.getIconPath());
		initialValues.put("description", publicAccount.getDescription());
        
		return db.insert("publicaccount", null, initialValues);
	}
    
    /**
     * isread is written as the text "1" or "0". getSumGroupNotify counts rows where isread=0, and
     * updateSumGroupNotify sets them to "1".
     */
    private synchronized long insertGroupNotify(GroupNotify groupNotify, String loginUid) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid", loginUid);
		initialValues.put("type", groupNotify.getType());
		initialValues.put("text", groupNotify.getText());
		initialValues.put("time", groupNotify.getTime());
		initialValues.put("gid", groupNotify.getGroupId());
		initialValues.put("gn", groupNotify.getGroupName());
		initialValues.put("uid", groupNotify.getUserId());
		initialValues.put("un", groupNotify.getUserName());
		initialValues.put("si", groupNotify.getSipUri());
		
		initialValues.put("ruid", groupNotify.getrUserId());
		
		if(groupNotify.isRead()) {
			initialValues.put("isread", "1");
		}
		else {
			initialValues.put("isread", "0");
		}
		
		return db.insert("groupnotify", null, initialValues);
	}
    
    /**
     * The loginUid is taken from the CallLog itself, so this overload has no loginUid parameter.
     */
    private synchronized long insertCallLog(CallLog callLog) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",callLog.getLoginUid());
		initialValues.put("remote_contact",callLog.getRemoteContact());
		initialValues.put("remote_displayname",callLog.getRemoteDisplayName());
		initialValues.put("call_direction",callLog.getCallDirection());
		initialValues.put("call_status", callLog.getCallStatus());
		initialValues.put("call_timestamp",callLog.getCallTimestamp());
		initialValues.put("call_duration",callLog.getCallDuration());
		initialValues.put("alert_info",callLog.getAlertInfo());
		initialValues.put("call_name", callLog.getRemoteName());
		initialValues.put("call_icon", callLog.getRemoteIconPath());
		initialValues.put("call_type", callLog.getRemoteType());
		initialValues.put("call_uid", callLog.getRemoteUid());
		return db.insert("historycalllog", null, initialValues);
    }
    
    /**
     * The loginUid is taken from the model, and the model id becomes tid, the key that
     * updateTransferRecord and deleteTransferRecordByTid match on.
     */
    private synchronized long insertTransferRecord(TransferModel transferModel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",transferModel.getLoginUid());
		initialValues.put("tid", transferModel.getId());
		initialValues.put("type", transferModel.getType());
		initialValues.put("fileName", transferModel.getFileName());
		initialValues.put("url", transferModel.getUrl());
		initialValues.put("localPath", transferModel.getLocalPath());
		
		initialValues.put("contentSize", transferModel.getContentSize());
		initialValues.put("progress", transferModel.getProgress());
		initialValues.put("checksum", transferModel.getCheckSum());
		
		return db.insert("transferrecord", null, initialValues);
    }
    
    /**
     * Public entry to the recursive save; it adds nothing beyond delegating.
     */
    public synchronized void saveOrganization(Organization organization, String loginUid){
    	saveOrganizationToDB(organization, loginUid);
    }
    
    /**
     * Saves depth first: this organization's row, then its direct contacts, then each child
     * subtree. Contacts are saved with isDistinct false, so saving a tree twice doubles the
     * contact rows. For example, a root with 2 contacts and one child with 3 contacts gives 2
     * organization rows and 5 contact rows.
     */
    private synchronized void saveOrganizationToDB(Organization organization, String loginUid){
    	insertOrganization(organization, loginUid);
    	List<Organization> contactsArr = organization.getContactsList();
    	if (contactsArr != null) {
			for(Organization item:contactsArr){
				// The contact list is typed as Organization and each element is cast to Contacts,
				// so it must hold only Contacts instances.
				saveContacts(false, (Contacts) item, loginUid);
			}
		}
    	List<Organization> itemOrgs = organization.getItemOrgs();
    	if (itemOrgs != null) {
			for(Organization org:itemOrgs){
				saveOrganizationToDB(org, loginUid);
			}
		}
    }

	/**
	 * With isDistinct true, a contact is skipped when any row with that uid already exists for
	 * loginUid, whatever its oid, so a person listed in two organizations keeps only the first
	 * row. A null contact is ignored.
	 */
	public void saveContacts(boolean isDistinct ,Contacts contacts, String loginUid) {
		if (contacts != null) {
			
			LogUtils.w("saveContactsToDatabase","saveContactsToDatabase "+contacts.getUid());
			
			if (isDistinct) {
				if (!selectedIsContactsExist(contacts.getUid(), loginUid)) {
					insertContacts(contacts, loginUid);
				}
			}
			else {
				insertContacts(contacts, loginUid);
			}
		}
	}
	
	/**
	 * Applies saveContacts to each element with the same isDistinct flag. A null list does
	 * nothing.
	 */
	public void saveContactsListToDatabase(boolean isDistinct,List<Contacts> list, String loginUid){
		if (list != null) {
			LogUtils.w("saveContactsListToDatabase", "list.size "+list.size());
			for(Contacts contacts :list){
				saveContacts(isDistinct, contacts, loginUid);
			}
		}
	}
	
	/**
	 * Returns -1 both when the pair already exists and when the insert fails. An empty uid or
	 * loginUid makes the existence check report false, so such rows are always inserted.
	 */
	public synchronized long saveFContacts(Contacts contact, String loginUid){
		if(!selectedIsFContactExist(contact.getUid(), loginUid))
			return insertFContacts(contact, loginUid);
		else
			return -1;
	}
	
	/**
	 * Bulk variant with no existence check; repeated uids produce repeated rows.
	 */
	public synchronized void saveFContactsArr(List<Contacts> contacts, String loginUid) {
		insertFContactsList(contacts, loginUid);
	}
	
	/**
	 * Inserts the IM and then one content row per element, using the returned id cast to int as
	 * imid. Returns that row id, or 0 when im is null.
	 */
	public synchronized long saveIMToDatabase(IM im, String loginUid){
		long id = 0;
		if (im != null) {
			int i = 0;
			
			int j = im.getMessagetype();
			Log.w("im.getMessagetype()", ""+j);
			
			id = insertIM(im, loginUid);
			List<IMContent> contents = im.getContent();
			if (contents != null) {
				for (i = 0; i < contents.size(); i++) {
					insertContent((int) id, contents.get(i));
				}
			}
		}
		return id;
	}
    
	/**
	 * A plain insert with neither an existence check nor a limit check. updateLatestChat(object,
	 * loginUid, MAXLIMIT) is the upsert form.
	 */
	public synchronized void saveLatestChat(LatestContactObject object, String loginUid) {
		insertLatestChat(object, loginUid);
	}
	
	/**
	 * A null group is ignored; otherwise this is a plain insert.
	 */
	public synchronized void saveGroup(Group group, String loginUid) {
		Log.w("saveGroup", "saveGroup");
		if (group != null) {
			
			insertGroup(group, loginUid);
			
		}
	}
	
	/**
	 * Appends every member without removing earlier rows; deleteGroupMembers(groupId, loginUid) is
	 * the way to start from empty.
	 */
	public synchronized void saveGroupMembers(List<GroupMember> members, String loginUid) {
		if(members != null){
			for(GroupMember groupMember:members){
				insertGroupMember(groupMember, loginUid);
			}
		}
	}
	
	/**
	 * Replaces a slice of this user's groups before inserting the new list. Type 3 clears only
	 * type-3 rows, type 2 clears types 2 and 1, and any other value clears all groups. For
	 * example, groupType 2 with four groups removes the type-1 and type-2 rows, keeps the type-3
	 * rows, and inserts four. A null list changes nothing, while an empty list still performs the
	 * delete.
	 */
	public synchronized void saveNewGroupArr(int groupType, List<Group> groupArr, String loginUid) {
		if (groupArr != null) {
			Log.w("saveNewGroupArr", "saveNewGroupArr");
			
			if(groupType == 3){
				deleteGroupByType(3, loginUid);
			}
			else if(groupType == 2){
				deleteGroupByType(2, loginUid);
				deleteGroupByType(1, loginUid);
			}
			else{
				deleteGroup(loginUid);
			}
			
			for (Group group : groupArr) {
				insertGroup(group, loginUid);
			}
		}
	}
	
	/**
	 * For each incoming group that is already stored, a version change clears its stored members
	 * so they are reloaded later. Groups not yet stored keep whatever member rows exist.
	 * Afterwards every group row for the user is replaced through saveNewGroupArr with type 1. For
	 * example, stored groupver 3 and incoming 4 deletes that group's members.
	 */
	public synchronized void saveGroupList(List<Group> groupArr, String loginUid) {
		if (groupArr != null) {
			for(Group group:groupArr){
				Group item = getGroup(group.getId(), loginUid);
				if(item != null){
					// members of a group whose version changed are stale
					if(group.getGroupVer() != item.getGroupVer()){
						deleteGroupMembers(group.getId(), loginUid);
					}
				}
			}
			saveNewGroupArr(1, groupArr, loginUid);
		}
	}
	
	/**
	 * Appends the list without deleting anything, unlike saveNewGroupArr.
	 */
	public synchronized void saveGroupArr(List<Group> groupArr, String loginUid) {
		Log.w("saveGroupArr", "saveGroupArr");
		if (groupArr != null) {
			for (Group group : groupArr) {
				insertGroup(group, loginUid);
			}
		}
	}
	
	/**
	 * Deletes all of this user's public accounts and then inserts the list. A null list keeps the
	 * existing rows, while an empty list clears them.
	 */
	public synchronized void savePublicAccountArr(List<PublicAccount> paArr, String loginUid){
		if(paArr != null){
			deleteAllPA(loginUid);
			for(PublicAccount publicAccount:paArr){
				insertPublicAccount(publicAccount, loginUid);
			}
		}
	}
	
	public synchronized void savePublicAccount(PublicAccount publicAccount, String loginUid){
		if(publicAccount != null){
			insertPublicAccount(publicAccount, loginUid);
		}
	}
	
	/**
	 * Notices of type 0 are kept to one row per (gid, uid) for the user. If a match exists, its id
	 * is copied into the notice and type, time and text are overwritten. Every other type is
	 * inserted as a new row. For example, a second invite from the same user to the same group
	 * replaces the first.
	 */
	public synchronized void saveGroupNotify(GroupNotify groupNotify, String loginUid){
		if(groupNotify != null) {
			if (groupNotify.getType() == 0) {
				int id = selectedIsInviteGNExist(groupNotify, loginUid);
				if (id > -1) {
					groupNotify.setId(id);
					updateGroupNotify(groupNotify);
				}
				else{
					insertGroupNotify(groupNotify, loginUid);
				}
			}
			else{
				insertGroupNotify(groupNotify, loginUid);
			}
		}
	}
	
	/**
	 * Bulk insert without the type-0 merge that saveGroupNotify applies.
	 */
	public synchronized void saveGroupNotifyArr(List<GroupNotify> notifyArr, String loginUid){
		if(notifyArr != null) {
			for(GroupNotify groupNotify:notifyArr){
				insertGroupNotify(groupNotify, loginUid);
			}
		}
	}

	public synchronized void saveCallLog(CallLog callLog) {
		if(callLog != null) {
			insertCallLog(callLog);
		}
	}
	
	/**
	 * Overload for lists. A null element would reach insertCallLog, because only the list itself
	 * is null-checked.
	 */
	public synchronized void saveCallLog(List<CallLog> callLogArr) {
		if(callLogArr != null) {
			for(CallLog callLog:callLogArr) {
				insertCallLog(callLog);
			}
		}
	}
	
	public synchronized void saveTransferRecord(TransferModel transferModel) {
		if(transferModel != null) {
			insertTransferRecord(transferModel);
		}
	}
	
	/**
	 * Deletes the organization row matching oid and pid. Only when that row existed does it
	 * cascade through deleteOrganizationFromDB, which removes descendant organizations and the
	 * contacts of each removed node.
	 */
	public synchronized void deleteOrgAllInfoFromDB(String oid, String pid, String loginUid){
		if (oid != null && pid != null) {
			boolean res = deleteOrganization(oid, pid, loginUid);
			if (res) {
				deleteOrganizationFromDB(oid, loginUid);
			}
		}
	}
	
	/**
	 * Clears this user's organization and contact rows together; the f_contacts rows are left
	 * alone. An empty loginUid deletes nothing.
	 */
	public synchronized void deleteAllOrgAndContacts(String loginUid){
		if(!TextUtils.isEmpty(loginUid)){
	    	String where = new String("loginUid = ?");
			String[] whereValue ={loginUid};
			db.delete("organization", where, whereValue);
			db.delete("contacts", where, whereValue);
	    }
	}
	
	/**
	 * Reads the child oids before deleting them, so the recursion still knows where to go. It then
	 * removes this node's child rows and the contacts whose oid is pid. For example, with A→B→C
	 * and pid A: B is deleted along with A's contacts, then recursion on B deletes C along with
	 * B's contacts, then recursion on C deletes C's contacts.
	 */
	private synchronized void deleteOrganizationFromDB(String pid, String loginUid){
		if (pid != null) {
			List<String> oids = selectOrganizationId(pid, loginUid);
			deleteOrganization(pid, loginUid);
			deleteContacts(pid, loginUid);
			if (oids != null) {
				for(String itemOid:oids){
					deleteOrganizationFromDB(itemOid, loginUid);
				}
			}
		}
	}
	
	/**
	 * Removes one organization identified by oid, parent and user; returns true when a row was
	 * deleted.
	 */
	private synchronized boolean deleteOrganization(String oid, String pid, String loginUid){
		String where = new String("oid= ? AND pid= ? AND loginUid= ?");
		String[] whereValue ={oid,pid,loginUid};
		return db.delete("organization", where, whereValue) > 0;
	}
	
	/**
	 * Removes every organization whose parent is pid for the user, meaning all direct children at
	 * once.
	 */
	private synchronized boolean deleteOrganization(String pid, String loginUid){
		String where = new String("pid= ? AND loginUid= ?");
		String[] whereValue ={pid,loginUid};
		return db.delete("organization", where, whereValue) > 0;
	}
	
	/**
	 * Removes the contacts attached to organization oid for the user; the cascade passes the
	 * node's own id here.
	 */
	private synchronized boolean deleteContacts(String oid, String loginUid){
		String where = new String("oid= ? AND loginUid= ?");
		String[] whereValue ={oid,loginUid};
		return db.delete("contacts", where, whereValue) > 0;
	}
	
	/**
	 * Deletes by local primary key across all users. The long id is concatenated into the clause
	 * as a plain number.
	 */
	public synchronized boolean deleteContacts(long id)
	{
		return db.delete("contacts", "id=" + id, null) > 0;
	}
	
	/**
	 * Removes one membership row of a contact: the pair uid and oid under the user.
	 */
	public synchronized boolean deleteContacts(String uid, String oid, String loginUid)
	{
		String where = new String("uid= ? AND oid= ? AND loginUid= ?");
		String[] whereValue ={uid,oid,loginUid};
		
		return db.delete("contacts", where, whereValue) > 0;
	}
	
	/**
	 * Clears the contacts table for every user, not only the current one.
	 */
	public synchronized boolean deleteAllContacts(){
		return db.delete("contacts", null, null) > 0;
	}
	
	public synchronized boolean deleteFContact(String fUid, String loginUid){
		String where = new String("f_contacts_uid= ? AND loginUid= ?");
		String[] whereValue ={fUid,loginUid};
		return db.delete("f_contacts_table", where, whereValue) > 0;
	}
	
	/**
	 * Deletes each uid in turn; a null or empty list does nothing.
	 */
	public synchronized void deleteFContactsArr(List<String> fUids, String loginUid){
		if (fUids != null && !fUids.isEmpty()) {
			for (String fUid : fUids) {
				deleteFContact(fUid, loginUid);
			}
		}
	}
	
	/**
	 * Content rows are removed before the IM row so that no content is left pointing at a deleted
	 * id.
	 */
	public synchronized boolean deleteIM(long id){
		deleteContent(id);
		return db.delete("IM", "id=" + id, null) > 0;
	}
	
	/**
	 * Deletes by receiver alone, across every loginUid. Each matching IM's content is deleted
	 * first, then the IM rows themselves.
	 */
	public synchronized boolean deleteAllIMByReceiverId(String receiverid){
		Cursor cur = null;
		String where = "receiver=?";
		String[] whereValue ={receiverid};
		String tableName = "IM";
		if(receiverid != null){
			cur = db.query(tableName, null, where, whereValue, null, null, null);
		}
		
		// the first column of an IM row is its id
		while(cur.moveToNext())
        {
			deleteContent(cur.getLong(0));
        }
		
		if(cur != null){
			cur.close();
		}
		
		return db.delete(tableName, where, whereValue) > 0;
	}

	/**
	 * A tss of 0 returns false without deleting anything. Otherwise every message of the user
	 * whose tss is at or after the given value is removed, with its content deleted first. For
	 * example, tss 500 removes the rows with 500 and 510 and keeps the row with 480.
	 */
	public synchronized boolean deleteIMByMinTss(long tss, String uid){
		if(tss != 0){
			Cursor cur = null;
			String where = "tss >= ? AND loginUid= ?";
			String[] whereValue ={tss+"",uid};
			String tableName = "IM";
			cur = db.query(tableName, null, where, whereValue, null, null, null);
			while(cur.moveToNext())
	        {
				deleteContent(cur.getLong(0));
	        }
			if(cur != null){
				cur.close();
			}
			return db.delete(tableName, where, whereValue) > 0;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Deletes every content row of one IM; the imid is concatenated into the clause as a number.
	 */
	private synchronized boolean deleteContent(long imid){
		return db.delete("content", "imid=" + imid, null) > 0;
	}
	
	/**
	 * The subquery picks a single id, the user's entry with the smallest time, so exactly one row
	 * is removed even when several entries share that time.
	 */
	private synchronized boolean deleteLatestChatByMinTime(String loginUid){
		return db.delete("latestchat", "id=(select id from latestchat where loginUid=? order by time asc limit 1)", new String[] { loginUid }) > 0;
	}
	
	/**
	 * Removes a single conversation entry for the user; returns whether a row was deleted.
	 */
	public synchronized boolean deleteLatestChat(String cid, String loginUid){
		String where = new String("cid= ? AND loginUid= ?");
		String[] whereValue ={cid,loginUid};
		return db.delete("latestchat", where, whereValue) > 0;
	}
	
	/**
	 * Returns the number of group rows removed; saveNewGroupArr uses it to clear every group of
	 * the user.
	 */
	public synchronized int deleteGroup(String loginUid) {
		String where = new String("loginUid= ?");
		String[] whereValue ={loginUid};
		return db.delete("mygroup", where, whereValue);
	}
	
	/**
	 * The int type is passed as a text argument, as in "3".
	 */
	public synchronized int deleteGroupByType(int type, String loginUid) {
		String where = new String("groupType= ? AND loginUid= ?");
		String[] whereValue ={type+"",loginUid};
		return db.delete("mygroup", where, whereValue);
	}
	
	/**
	 * Removes one group row for the user and returns the count. The group's member rows are left
	 * untouched.
	 */
	public synchronized int deleteGroupByGid(String groupId, String loginUid) {
		int res = 0;
		String where = new String("gid= ? AND loginUid= ?");
		String[] whereValue ={groupId,loginUid};
		res = db.delete("mygroup", where, whereValue);
		
		return res;
	}
	
	/**
	 * Clears the members of one group, as saveGroupList does when the group version changes.
	 */
	public synchronized boolean deleteGroupMembers(String groupId, String loginUid) {
		String where = new String("gid= ? AND loginUid= ?");
		String[] whereValue ={groupId,loginUid};
		return db.delete("groupmember", where, whereValue) > 0;
	}
	
	/**
	 * Clears every group's members for the user.
	 */
	public synchronized boolean deleteGroupMembers(String loginUid) {
		String where = new String("loginUid= ?");
		String[] whereValue ={loginUid};
		return db.delete("groupmember", where, whereValue) > 0;
	}
	
	/**
	 * Removes one member and, only when a row was actually deleted, lowers memberCount by exactly
	 * one.
	 */
	public synchronized boolean deleteGroupMember(String groupId, String uid, String loginUid) {
		String where = new String("gid = ? and uid = ? AND loginUid = ?");
		String[] whereValue ={groupId,uid,loginUid};
		boolean bool = false;
		bool = db.delete("groupmember", where, whereValue) > 0;
		if (bool) {
			// keep the group's member count in step with the removed member
			String groupWhere = new String("update mygroup set memberCount = memberCount - 1 where gid = ?");
			db.execSQL(groupWhere, new Object[] {groupId});
		}
		return bool;
	}
	
	/**
	 * Clears the user's public accounts; savePublicAccountArr calls it before re-inserting.
	 */
	public synchronized boolean deleteAllPA(String loginUid){
		String where = new String("loginUid= ?");
		String[] whereValue ={loginUid};
		return db.delete("publicaccount", where, whereValue) > 0;
	}
	
	public synchronized boolean deletePublicAccount(String pid, String loginUid){
		String where = new String("pid= ? AND loginUid= ?");
		String[] whereValue ={pid,loginUid};
		return db.delete("publicaccount", where, whereValue) > 0;
	}
	
	/**
	 * Deletes by local id only, with no user filter; the id comes from a row read earlier.
	 */
	public synchronized boolean deleteGroupNotifyById(int id){
		String where = new String("id= ?");
		String[] whereValue ={id+""};
		return db.delete("groupnotify", where, whereValue) > 0;
	}
	
	/**
	 * Matches gid, uid and type without a loginUid filter; the type is passed as text.
	 */
	public synchronized boolean deleteGroupNotify(String gid, String uid, int groupNotifyType){
		String where = new String("gid= ? AND uid= ? AND type= ?");
		String[] whereValue ={gid,uid,groupNotifyType+""};
		return db.delete("groupnotify", where, whereValue) > 0;
	}
	

	
	
    /**
     * 更新组织机构信息
     */
    public synchronized boolean updateOrgInfo(Organization org, String loginUid) {
		// Rewrites every stored field except oid, which together with loginUid identifies the row.
		// Returns false for a null organization or when no row matched.
		boolean res = false;
		if(org != null){
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginUid", loginUid);
			initialValues.put("name", org.getName());
			initialValues.put("description", org.getDescription());
			initialValues.put("pid", org.getPid());
			initialValues.put("organizationSortLevel", org.getSortLevel());
			initialValues.put("version", org.getVersion());

			String whereClause = "oid =? AND loginUid = ?";
			String[] whereArgs = { org.getOid(), loginUid };
			if (db.update("organization", initialValues, whereClause, whereArgs) > 0) {
				res = true;
			} else {
				res = false;
			}

		}
		return res;
	}
   
    /**
     * 更新用户头像
     */
    public synchronized boolean updateContactsIcon(String uid,String path,String url){
    	// Matches uid alone, so the icon changes in every row of that person, for every
    	// organization and every login user.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put("iconPath",path);
    	initialValues.put("iconUrl", url);
    	String whereClause  = "uid=?";
    	String[] whereArgs = { uid };
    	return db.update("contacts", initialValues, whereClause, whereArgs) > 0; 
    }
    
    /**
	 * 更改联系人是否是微信用户
	 * @param uid 用户Id
	 * @param loginUid 登录用户Id
	 * @param wxflag 微信标志位
	 */
	public synchronized boolean updateContactsWxflag(String uid,String loginUid,int wxflag){
		// Updates the flag in every organization row of that uid for the user.
		ContentValues initialValues = new ContentValues();
		initialValues.put("wxflag", wxflag);
		String whereClause = "uid= ? AND loginUid = ?";
		String[] whereArgs = { uid, loginUid };
		return db.update("contacts", initialValues, whereClause, whereArgs) > 0;
	}

	/**
	 * A contact with an oid updates only its row in that organization. A contact without one
	 * updates every row with its uid. For example, a person stored under two organizations with
	 * oid set changes one row, and with oid null changes both. Every element must be a Contacts.
	 */
	public synchronized void updateContactsListInfo(List<? extends Organization> contactsList,String loginUid){
		if(contactsList != null && contactsList.size() >0){
			for(Organization oz : contactsList){
				if(null != oz){
					Contacts contacts = (Contacts) oz;
					if(null != contacts){
						if(null != contacts.getOid()){
							updateContactsInfo(contacts,contacts.getOid(),loginUid);
						}else{
							updateContactsInfo(contacts, loginUid);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 更新用户信息
	 */
	public synchronized boolean updateContactsInfo(Contacts contacts,String loginUid){
		// Rewrites the contact fields in every row of that uid for the user. Unlike
		// insertContacts, the pinyin is always recomputed from the name; if getPinYinString
		// returns null, the old initial and pinyin stay. The oid and invisible columns are not
		// written.
		ContentValues initialValues = new ContentValues();
		initialValues.put("name",contacts.getName());
		initialValues.put("iconPath", contacts.getIconPath());
		initialValues.put("mobileNum",contacts.getMobileNum());
		initialValues.put("address", contacts.getAddress());
		initialValues.put("employeeNum", contacts.getEmployeeNum());
		initialValues.put("telephoneNum",contacts.getTelephoneNumber());
		initialValues.put("extensionNum", contacts.getExtensionNum());
		initialValues.put("email", contacts.getEmail());
		String[] arry = StringUtils.getPinYinString(contacts.getName());
		if(arry != null){
			initialValues.put("initial",arry[0]);
			initialValues.put("pinyin", arry[1]);
		}
		initialValues.put("departmentNum", contacts.getDepartmentNumber());
		initialValues.put("employeeType",contacts.getEmployeeType());
		initialValues.put("business", contacts.getBusiness());
		initialValues.put("sipNum", contacts.getSipNum());
		initialValues.put("shortNum",contacts.getShortNum());
		initialValues.put("sign",contacts.getSign());
		initialValues.put("contacstSortLevel", contacts.getSortlevel());
		initialValues.put("contactsCentrexSHortNum", contacts.getCentrexShortNum());
		//更新联系人微信标志位
		initialValues.put("wxflag", contacts.getWxflag());
		initialValues.put("iconUrl", contacts.getIconUrl());
		//组织机构版本号
		initialValues.put("version", contacts.getVersion());
        initialValues.put("expandAttr1", contacts.getExpandAttr1());
        initialValues.put("expandAttr2", contacts.getExpandAttr2());
        initialValues.put("expandAttr3", contacts.getExpandAttr3());
        initialValues.put("expandAttr4", contacts.getExpandAttr4());
        initialValues.put("expandAttr5", contacts.getExpandAttr5());
        initialValues.put("expandAttr6", contacts.getExpandAttr6());
        initialValues.put("expandAttr7", contacts.getExpandAttr7());
        initialValues.put("expandAttr8", contacts.getExpandAttr8());
        initialValues.put("expandAttr9", contacts.getExpandAttr9());
        initialValues.put("expandAttr10", contacts.getExpandAttr10());
		String whereClause = "uid= ? AND loginUid= ?";
		String[] whereArgs = {contacts.getUid(),loginUid};
		// Returns true when at least one row was changed.
		return  db.update("contacts", initialValues,whereClause,whereArgs)<=0?false:true;
	}
	
	/**
	 * Same field set as the two-argument overload, but limited to the row in organization oid.
	 */
	public synchronized boolean updateContactsInfo(Contacts contacts,String oid,String loginUid){
		ContentValues initialValues = new ContentValues();
		initialValues.put("name",contacts.getName());
		initialValues.put("iconPath", contacts.getIconPath());
		initialValues.put("mobileNum",contacts.getMobileNum());
		initialValues.put("address", contacts.getAddress());
		initialValues.put("employeeNum", contacts.getEmployeeNum());
		initialValues.put("telephoneNum",contacts.getTelephoneNumber());
		initialValues.put("extensionNum", contacts.getExtensionNum());
		initialValues.put("email", contacts.getEmail());
		String[] arry = StringUtils.getPinYinString(contacts.getName());
		if(arry != null){
			initialValues.put("initial",arry[0]);
			initialValues.put("pinyin", arry[1]);
		}
		initialValues.put("departmentNum", contacts.getDepartmentNumber());
		initialValues.put("employeeType",contacts.getEmployeeType());
		initialValues.put("business", contacts.getBusiness());
		initialValues.put("sipNum", contacts.getSipNum());
		initialValues.put("shortNum",contacts.getShortNum());
		initialValues.put("sign",contacts.getSign());
		initialValues.put("contacstSortLevel", contacts.getSortlevel());
		initialValues.put("contactsCentrexSHortNum", contacts.getCentrexShortNum());
		//更新联系人微信标志位
		initialValues.put("wxflag", contacts.getWxflag());
		initialValues.put("iconUrl", contacts.getIconUrl());
		//组织机构版本号
		initialValues.put("version", contacts.getVersion());
        initialValues.put("expandAttr1", contacts.getExpandAttr1());
        initialValues.put("expandAttr2", contacts.getExpandAttr2());
        initialValues.put("expandAttr3", contacts.getExpandAttr3());
        initialValues.put("expandAttr4", contacts.getExpandAttr4());
        initialValues.put("expandAttr5", contacts.getExpandAttr5());
        initialValues.put("expandAttr6", contacts.getExpandAttr6());
        initialValues.put("expandAttr7", contacts.getExpandAttr7());
        initialValues.put("expandAttr8", contacts.getExpandAttr8());
        initialValues.put("expandAttr9", contacts.getExpandAttr9());
        initialValues.put("expandAttr10", contacts.getExpandAttr10());
		String whereClause = "uid= ? AND oid= ? AND loginUid= ?";
		String[] whereArgs = {contacts.getUid(),oid,loginUid};
		return  db.update("contacts", initialValues,whereClause,whereArgs)<=0?false:true;
	}
	
	
	/**
	 * 更新用户签名
	 */
	public synchronized boolean updateContactsSign(String uid,String loginUid,String sign){
		// Changes the signature in every organization row of that uid for the user.
		ContentValues initialValues = new ContentValues();
		initialValues.put("sign", sign);
		String whereClause = "uid= ? AND loginUid= ?";
		String[] whereArgs = {uid,loginUid};
		return db.update("contacts", initialValues, whereClause, whereArgs) > 0;
	}
	

	/**
	 * 把sendtype为2的消息的状态改为指定状态
	 * @param sendtype 要改为的状态
	 */
	public synchronized boolean updateAllIMSendType(int sendtype) {
		// Applies to all users: every message whose sendtype is 2 receives the new value.
		ContentValues initialValues = new ContentValues();
		initialValues.put("sendtype", sendtype);
		return db.update("IM", initialValues, "sendtype=2",
				null) > 0;
	}
	


	/**
	 * 更新消息的状态信息
	 */
	public synchronized boolean updateIMSendType(long id, int sendtype) {
		// Targets one message by its local id; the id is concatenated as a number.
		ContentValues initialValues = new ContentValues();
		initialValues.put("sendtype", sendtype);
		return db.update("IM", initialValues, "id=" + id, null) > 0;
	}

	/**
	 * 更新单条消息的阅读状态
	 */
	private synchronized boolean updateIMIsReadById(long id, boolean isread) {
		// Called by the chat readers, gated by isInLauncher(), when a message they return has not
		// been played.
		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		return db.update("IM", initialValues, "id=" + id, null) > 0;
	}
	
	/**
	 * Sets the play flag directly as the given int, without going through IM.booleanToInt.
	 */
	public synchronized boolean updateIMIsPlayById(long id, int isPlay) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("isplay", isPlay);
		return db.update("IM", initialValues, "id=" + id, null) > 0;
	}
	
	/**
	 * 更新指定用户发给登录用户的消息阅读状态
	 */
	public synchronized boolean updateIMIsReadByUid(String contacts, String loginUser, boolean isread) {
		// Covers only messages that contacts sent to loginUser, since receiver and loginUid are
		// both loginUser. An empty argument returns false without touching the table.
		boolean res = false;
		// 参数为空时不更新
		if (TextUtils.isEmpty(contacts) || TextUtils.isEmpty(loginUser))
			return res;

		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		String selection = "loginUid = ? AND receiver = ? AND sender = ?";
		String[] whereArgs = { loginUser, loginUser, contacts };
		if (db.update("IM", initialValues, selection, whereArgs) > 0) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}
	
	/**
	 * 更新指定用户发给登录用户、时间不晚于theLatestIMTss的消息阅读状态
	 */
	public synchronized boolean updateIMIsReadByUid(String contacts, String loginUser, boolean isread, long theLatestIMTss) {
		// Adds an upper bound on tss. For example, theLatestIMTss 500 updates the rows with tss
		// 480 and 500 and leaves the row with 510 unchanged.
		boolean res = false;
		// 参数为空时不更新
		if (TextUtils.isEmpty(contacts) || TextUtils.isEmpty(loginUser))
			return res;

		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		String selection = "loginUid = ? AND receiver = ? AND sender = ? AND tss <= ?";
		String[] whereArgs = { loginUser, loginUser, contacts, theLatestIMTss+"" };
		if (db.update("IM", initialValues, selection, whereArgs) > 0) {
			res = true;
		} else {
			res = false;
		}
		return res;
	}
	
	/**
	 * 更新指定接收者的消息阅读状态
	 */
	public synchronized boolean updateIMIsRead(String loginUser, String receiver, boolean isread) {
		// Matches on receiver only, so it fits group chats where receiver is the group id: every
		// message sent to that group for this user is updated.
		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		String selection = "loginUid = ? AND receiver = ?";
		String[] whereArgs = { loginUser, receiver };
		return  db.update("IM", initialValues, selection, whereArgs) > 0;
	}
	
	/**
	 * The group form with the tss bound: only messages at or before theLatestIMTss change.
	 */
	public synchronized boolean updateIMIsRead(String loginUser, String receiver, boolean isread, long theLatestIMTss) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", IM.booleanToInt(isread));
		String selection = "loginUid = ? AND receiver = ? AND tss <= ?";
		String[] whereArgs = { loginUser, receiver, theLatestIMTss+"" };
		return  db.update("IM", initialValues, selection, whereArgs) > 0;
	}
	
	
	/**
	 * 更新  传输开始  传输进行 传输完成使用
	 * @param imId
	 * @param progress
	 * @param checkSum
	 * @param filePath
	 */
	public boolean updateIMContentById(int imId, int progress, String checkSum, String filePath) {
		// Progress is always written. Checksum and path are written only when non-null, so a null
		// keeps the stored value. Every content row of that IM is updated.
		boolean v;
		ContentValues initialValues = new ContentValues();
		initialValues.put("progress", progress);

		if (checkSum != null) {
			initialValues.put("checksum", checkSum);
		}
		if (filePath != null) {
			initialValues.put("path", filePath);
		}

		String selection = "imid = ?";
		String[] whereArgs = { imId + "" };
		v =  db.update("content", initialValues, selection, whereArgs) <= 0?false:true;
		return v;
	}

	/**
	 * 更新指定id与类型的消息的基本信息
	 */
	public synchronized boolean updateContentBydidAndtype(int did, int contenttype,
			String link) {
		// Both ints are concatenated into the clause. Only the link of content rows of that
		// message with the given type changes.
		ContentValues initialValues = new ContentValues();
		initialValues.put("link", link);
		return db.update("content", initialValues, "imid="
				+ did + " AND contenttype=" + contenttype, null) > 0;
	}
	
	/**
	 * 更新指定id与类型的消息的基本信息
	 */
	public synchronized boolean updateContentBydidAndtype(int did, int contenttype,
			String link, String thumUrl , String oriUrl) {
		// Also replaces thumurl and oriurl; null arguments are written as given.
		ContentValues initialValues = new ContentValues();
		initialValues.put("link", link);
		initialValues.put("thumurl", thumUrl);
		initialValues.put("oriurl", oriUrl);
		return db.update("content", initialValues, "imid="
				+ did + " AND contenttype=" + contenttype, null) > 0;
	}
	
	/**
	 * 更新未阅读消息的计数
	 */
	public synchronized boolean updateLatestChatUnreadCount(String contactsID,String loginUid,int count){
		// Overwrites the unread counter with count. A null contactsID or loginUid returns false
		// without a query.
		boolean res = false;
		if(loginUid == null || contactsID == null){
			return res;
		}
		ContentValues initialValues = new ContentValues();
		initialValues.put("count",count);
		String whereClause = "cid= ? AND loginUid= ?";
		String[] whereArgs = {contactsID,loginUid};
		if(db.update("latestchat", initialValues,whereClause,whereArgs)>0){
			res= true;
		}else{
			res= false;
		}
		return res;
	}
	
	/**
	 * 指定联系人的最新讯息
	 * @param contactsId 联系人或者群组的iD
	 * @param loginUid
	 * @param newChatItem
	 */
	public synchronized boolean updateLatestChat(String contactsId, String loginUid,
			String newChatItem) {
		// Changes only the preview text; time and count stay as stored.
		ContentValues initialValues = new ContentValues();
		initialValues.put("newest", newChatItem);
		String whereClause = "cid=?" + " AND " + "loginUid=?";
		String[] whereArgs = { contactsId, loginUid };
		return db.update("latestchat", initialValues,
				whereClause, whereArgs) > 0;
	}
	
	/**
	 * 根据联系人id更新lastChat信息
	 */
	private synchronized boolean updateLatestChatByCid(LatestContactObject object, String loginUid) {
		// Rewrites time, preview, count and the light-app fields for an existing entry; type and
		// istop are not changed.
		if (object != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("time", object.getTime());
			initialValues.put("newest", object.getNewestText());
			initialValues.put("count", object.getChatCount());
			initialValues.put("lappname", object.getName());
			initialValues.put("lmurl", object.getTargetURL());
			initialValues.put("lturl",object.getLappUrl());
			initialValues.put("logourl", object.getLogoUrl());
			String whereClause = "cid= ? AND loginUid= ?";
			String[] whereArgs = { object.getCid(), loginUid };
			return db.update("latestchat", initialValues,whereClause,whereArgs) > 0;
		}
		return false;
	}
	
	/**
	 * 根据联系人id更新lastChat的最新讯息与计数
	 * 
	 * @param cid String
	 * @param newestText String
	 * @param chatCount int
	 */
	private synchronized boolean updateLatestChatByCid(String cid, String loginUid,String newestText, int chatCount) {
			// Changes only the preview and the unread count.
			ContentValues initialValues = new ContentValues();
			initialValues.put("newest", newestText);
			initialValues.put("count", chatCount);
			String whereClause = "cid= ? AND loginUid= ?";
			String[] whereArgs = { cid, loginUid };
			return db.update("latestchat", initialValues,whereClause,whereArgs) > 0;
	}
	
	/**
	 * 更新最后联系人，此处的更新意义是如果该用户存在则更新相关信息，如果该用户不存在则插入一条最新的相关信息。
	 * 
	 * @param object
	 */
	public synchronized void updateLatestChat(LatestContactObject object, String loginUid, int MAXLIMIT) {
		// An entry that exists for (cid, loginUid) is updated in place, so the limit is checked
		// only when a new entry has to be added.
		if (object != null) {
			// 如果已经存在，更新
			if (selectIsLatestChatExist(object.getCid(), loginUid)) {
				updateLatestChatByCid(object, loginUid);
			}
			// 如果还没有存在，先判断当前是否已经满额，如果已经满额，根据时间戳删除时间最小的一个，然后新增一个。
			else {
				// Eviction runs once the count has reached MAXLIMIT. With MAXLIMIT 20 and 20 rows
				// already stored, the oldest entry is deleted before the new one is inserted.
				if (selectLatestChatSum(loginUid) >= MAXLIMIT) {
					deleteLatestChatByMinTime(loginUid);
					insertLatestChat(object, loginUid);
				} else {
					insertLatestChat(object, loginUid);
				}
			}
		}
	}
	
	/**
	 * 
	 * 如果该用户存在则更新最新讯息与计数，不存在则不做处理。
	 * 
	 * @param cid String
	 * @param newestText String
	 * @param chatCount int
	 */
	private synchronized void updateLatestChat2(String cid, String loginUid,String newestText, int chatCount) {
			// 如果已经存在，更新
			if (selectIsLatestChatExist(cid, loginUid)) {
				// A missing entry is not created, so this path never grows the list.
				updateLatestChatByCid(cid, loginUid,newestText,chatCount);
			}
	}
	
	
	/**
	 * 更新群消息通知信息
	 * @param groupNotify
	 */
	public synchronized boolean updateGroupNotify(GroupNotify groupNotify) {
		// Matches by notice id only. gid, uid and the user fields keep their stored values.
		boolean result = false;
		if (groupNotify != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("type", groupNotify.getType());
			initialValues.put("time", groupNotify.getTime());
			initialValues.put("text", groupNotify.getText());
			String whereClause = "id= ?";
			String[] whereArgs = { groupNotify.getId() + "" };
			if (db.update("groupnotify", initialValues, whereClause, whereArgs) > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 改变群的拥有者信息
	 * 
	 * @param groupid
	 * @param uid
	 * @param loginUid
	 */
	public synchronized boolean updateGroupOwner(String groupid, String uid,String loginUid) {
		// Looks up the new owner's name in the user's contacts and the group in the user's groups.
		// Nothing is written when the group is not stored, and the result is then false.
		boolean result = false;
		Contacts contacts = getContactsByUid(uid,loginUid);
		Group group = getGroup(groupid,loginUid);
		if (group != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("ownerName", contacts.getName());
			String whereClause = "id=?";
			String[] whereArgs = { groupid };
			if (db.update("mygroup", initialValues, whereClause,
					whereArgs) > 0) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * 更新lasttchat信息，判断是新增一条还是更新现有的一条
	 * 
	 * @param contactObjectType
	 * @param id
	 * @param im
	 */
	public void updateLatestChat(int contactObjectType, String id,  final String loginUid, final IM im, int MAXLIMIT) {
		// Turns an incoming or outgoing IM into a latest-chat upsert. The preview text comes from
		// the first content row, the unread count is recomputed from the IM table, and the entry
		// time is the current clock. Empty id or loginUid returns early.
		if(id == null || TextUtils.isEmpty(id))
			return;
		if(loginUid == null || TextUtils.isEmpty(loginUid))
			return;

		// 对消息进行过滤, 转换为简单文字显示
		String newestText = "";
		// Precondition: the IM has at least one content element; only the first one feeds the
		// preview.
		IMContent imContent = im.getContent().get(0);
		// Media kinds become fixed bracket labels. Text (0), type 10 and any unlisted kind use the
		// content text. For example, a voice message shows the voice label, not its file.
		switch (imContent.getContentType()) {
		case 0:
			newestText = imContent.getText();
			break;
		case 1:
			newestText = "[图片]";
			break;
		case 2:
			newestText = "[语音]";
			break;
		case 3:
			newestText = "[视频]";
			break;
		case 9:
			newestText = "[位置]";
			break;
		case 4:
		case 5:
			newestText = "[文件]";
			break;
		case 10:
			newestText = imContent.getText();
			break;
		default:
			// 其他消息类型, 取其text内容
			newestText = imContent.getText();
			break;
		}

		// unreadcount 为此次需要设置的未阅读消息数目
		int unreadcount = 0;
		// For types 0 and 2, both branches count unread messages sent by id to the login user:
		// when the login user sent the IM, the sender equals loginUid, and otherwise the receiver
		// does. Type 1 counts every unread message addressed to the group. For example, 3 unread
		// messages from u1 give count 3.
		if (contactObjectType == 0) {
			if (im.getSender().equals(loginUid))
				unreadcount = getFriendNotRead(loginUid, id, im.getSender());
			else
				unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 2) {
			if (im.getSender().equals(loginUid))
				unreadcount = getFriendNotRead(loginUid, id, im.getSender());
			else
				unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 1) {
			unreadcount = getFriendNotRead(loginUid,im.getReceiver());
		}
		// The entry time is the moment of this update, not the message's own timestamp, so the
		// list order follows the processing time.
		LatestContactObject object = new LatestContactObject(id, "", contactObjectType, System.currentTimeMillis(),newestText, unreadcount, "");
		updateLatestChat(object, loginUid, MAXLIMIT);
	}
	
	/**
	 * 
	 * @param type
	 * @param id
	 * @param newest
	 * @param loginUid
	 */
	public void updateLatestChat(int type, String id, String newest,
			final String loginUid, int MAXLIMIT) {
		// The unread count stored for this entry is the user's total of unread group notices,
		// whatever id is.
		if(id == null || TextUtils.isEmpty(id))
			return;
		if(loginUid == null || TextUtils.isEmpty(loginUid))
			return;

		int count = (int) getSumGroupNotify(loginUid);
		LatestContactObject object = new LatestContactObject(id, "", type,
				System.currentTimeMillis(), newest, count, "");
		updateLatestChat(object, loginUid, MAXLIMIT);
	}
	
	/**
	 * 更新已存在的lasttchat信息的最新讯息与未读计数
	 * 
	 * @param contactObjectType
	 * @param id
	 * @param im
	 */
	public void updateLatestChat2(int contactObjectType, String id, final String loginUid, IM im) {
		// Updates an existing entry only; a missing cid is not added. Unlike updateLatestChat,
		// unlisted content kinds leave the preview empty instead of using their text.
		if(id == null || TextUtils.isEmpty(id))
			return;
		if(loginUid == null || TextUtils.isEmpty(loginUid))
			return;

		// 对消息进行过滤, 转换为简单文字显示
		String newestText = "";
		IMContent imContent = im.getContent().get(0);
		switch (imContent.getContentType()) {
		case 0:
			newestText = imContent.getText();
			break;
		case 1:
			newestText = "[图片]";
			break;
		case 2:
			newestText = "[语音]";
			break;
		case 3:
			newestText = "[视频]";
			break;
		case 9:
			newestText = "[位置]";
			break;
		case 4:
		case 5:
			newestText = "[文件]";
			break;
		default:
			break;
		}

		// unreadcount 为此次需要设置的未阅读消息数目
		int unreadcount = 0;
		// Types 0 and 2 count unread messages from id to im.getReceiver(); type 1 counts every
		// unread message to the group.
		if (contactObjectType == 0) {
			unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 2) {
			unreadcount = getFriendNotRead(loginUid, id, im.getReceiver());
		} else if (contactObjectType == 1) {
			unreadcount = getFriendNotRead(loginUid,im.getReceiver());
		}
		updateLatestChat2(id, loginUid,newestText,unreadcount);
	}
	

	/**
	 * Rewrites name, description, icon and version only; type, member count, owner and
	 * expandProperty stay.
	 */
	public synchronized boolean updateGroup(Group group,String loginUid) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", group.getName());
        contentValues.put("description", group.getDescription());
        contentValues.put("iconPath", group.getIconPath());
        //群版本
        contentValues.put("groupver", group.getGroupVer());
        String whereClause = "gid = ?  AND loginUid = ?";
        String[] whereArgs = { group.getId(),loginUid};
        return db.update("mygroup", contentValues,whereClause,whereArgs) > 0;
	}

	/**
	 * Overwrites every descriptive column, including version and type; gid and loginUid stay as
	 * the key.
	 */
	public synchronized boolean updateGroupAllInfo(Group group,String loginUid){
		ContentValues contentValues = new ContentValues();
		contentValues.put("name", group.getName());
		contentValues.put("description", group.getDescription());
		contentValues.put("iconPath", group.getIconPath());
		contentValues.put("description", group.getDescription());
		contentValues.put("groupType", group.getGroupType());
		contentValues.put("memberCount", group.getMemberCount());
		contentValues.put("ownerName", group.getOwnerName());
		//群版本
		contentValues.put("groupver", group.getGroupVer());

        contentValues.put("expandProperty",group.getExpandProperty());

		String whereClause = "gid = ?  AND loginUid = ?";
		String[] whereArgs = { group.getId(),loginUid};
		return db.update("mygroup", contentValues,whereClause,whereArgs) <= 0?false:true;
	}
	
    /**
     * 更新群组信息
     * @return 更新成功,返回true;否则返回false
     */
    public synchronized boolean updateGroupInfo(Group group, String loginUid) {
        // Same fields as updateGroupAllInfo except groupver, which is left as stored.
        ContentValues values = new ContentValues();
        values.put("name", group.getName());
        values.put("description", group.getDescription());
        values.put("iconPath", group.getIconPath());
        values.put("description", group.getDescription());
        values.put("groupType", group.getGroupType());
        values.put("memberCount", group.getMemberCount());
        values.put("ownerName", group.getOwnerName());
        values.put("expandProperty", group.getExpandProperty());
        String whereClause = "gid = ?  AND loginUid = ?";
        String[] whereArgs = {group.getId(), loginUid};
        return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    /**
     * The single-field group updates below all match gid and loginUid and return true when a row
     * changed.
     */
    public synchronized boolean updateGroupName(String name, String groupId, String loginUid) {
    	  ContentValues values = new ContentValues();
          values.put("name", name);
          String whereClause = "gid = ? AND loginUid = ?";
          String[] whereArgs = {groupId, loginUid};
          return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    /**
     * The version is written from a String, while the readers fetch groupver with getInt.
     */
    public synchronized boolean updateGroupVersion(String Version,String groupId,String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("groupver",Version);
    	String whereClause = "gid = ? AND loginUid = ?";
    	 String[] whereArgs = {groupId, loginUid};
         return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    public synchronized boolean updateGroupDescription(String description,String groupId,String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("description", description);
    	String whereClause = "gid = ? AND loginUid = ?";
    	 String[] whereArgs = {groupId, loginUid};
         return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    public synchronized boolean updateGroupIconPath(String iconPath,String groupId,String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("iconPath", iconPath);
	  	String whereClause = "gid = ? AND loginUid = ?";
	   String[] whereArgs = {groupId, loginUid};
    
		return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }
    
    public synchronized boolean updateGroupNameAndDes(String name, String description, String groupId, String loginUid){
    	ContentValues values = new ContentValues();
    	values.put("name", name);
    	values.put("description", description);
    	String whereClause = "gid = ?  AND loginUid = ?";
	   String[] whereArgs = {groupId, loginUid};
    
		return db.update("mygroup", values, whereClause, whereArgs) > 0;
    }

	/**
	 * Null loginUid or tid returns false. Progress is always written, while checksum and localPath
	 * are written only when non-null.
	 */
	public boolean updateTransferRecord(String loginUid, String tid,
			int progress, String checksum, String localPath) {
		boolean result = false;
		if (loginUid == null || tid == null) {
			return result;
		}
		ContentValues cv = new ContentValues();
        cv.put("progress", progress);
        if (checksum != null) {
        	cv.put("checksum", checksum);
        }
        if (localPath != null) {
        	cv.put("localPath", localPath);
        }
        String whereClause = "tid = ? AND loginUid = ?";
        String[] whereArgs = new String[] {tid, loginUid};
        result = db.update("transferrecord", cv, whereClause, whereArgs) > 0;
        return result;
	}
    
    /**
     * The distinct query collapses repeated organization rows that have identical values, so
     * saving a tree twice still yields each node once. Column order matches the Organization
     * constructor used in getRootOrganization. Returns null when loginUid is null.
     */
    private synchronized Cursor selectOnlyOrganization(String loginUid) {
    	Cursor cursor = null;
    	if (loginUid != null) {
			String selection = "loginUid = ?";
			String[] selectionArgs = new String[] { loginUid };
			String table = "organization";
			String[] columns = { "oid", "name",
					"description", "pid",
					"organizationSortLevel", "version" };
			cursor = db.query(true, table, columns, selection, selectionArgs,
					null, null, null, null);
		}
    	return cursor;
    }
    
    /**
     * Returns the same six columns for one oid; only its row count is used by selectedIsOrgExist.
     */
    private synchronized Cursor selectOnlyOrganizationByOID(String oid, String loginUid) {
    	Cursor cursor = null;
    	if (loginUid != null) {
			String selection = "oid = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { oid, loginUid };
			String table = "organization";
			String[] columns = { "oid", "name",
					"description", "pid",
					"organizationSortLevel", "version" };
			cursor = db.query(true, table, columns, selection, selectionArgs,
					null, null, null, null);
		}
    	return cursor;
    }
    
    /**
     * Selects every column of the children of pid without distinct; null when either argument is
     * null.
     */
    private synchronized Cursor selectOnlyOrganization(String pid, String loginUid) {
    	Cursor cursor = null;
    	if (loginUid != null && pid != null) {
			String selection = "pid = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { pid, loginUid };
			String table = "organization";
			cursor = db.query(table, null, selection, selectionArgs, null,
					null, null);
		}
    	return cursor;
    }
    
    /**
     * Returns the distinct oids of pid's direct children: an empty list when there are none, and
     * null only when an argument is null.
     */
    private synchronized List<String> selectOrganizationId(String pid, String loginUid) {
    	List<String> oids = null;
    	if (loginUid != null && pid != null) {
			oids = new ArrayList<String>();
			String[] columns = { "oid" };
			String selection = "pid = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { pid, loginUid };
			String table = "organization";
			Cursor cur = db.query(true, table, columns, selection,
					selectionArgs, null, null, null, null);
			while (cur.moveToNext()) {
				oids.add(cur.getString(0));
			}
			if (cur != null) {
				cur.close();
			}
		}
    	return oids;
    }
    
    /**
     * Distinct over 33 columns, so duplicate contact rows with identical values collapse.
     * getRootOrganization relies on these positions: 0 to 17 as strings, 18 initial, 19 pinyin, 20
     * wxflag, 21 iconUrl, 22 version.
     */
    private synchronized Cursor selectContacts(String loginUid) {
		String selection = "loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address",
				"employeeNum", "telephoneNum",
				"extensionNum", "email",
				"departmentNum", "employeeType",
				"business", "sipNum", "shortNum",
				"sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "initial",
				"pinyin", "wxflag", "iconUrl",
				"version", "expandAttr1", "expandAttr2",
				"expandAttr3", "expandAttr4", "expandAttr5",
				"expandAttr6", "expandAttr7", "expandAttr8",
				"expandAttr9", "expandAttr10" };
		String[] selectionArgs = new String[] { loginUid };
		return db.query(true, "contacts", columns, selection,
				selectionArgs, null, null, null, null);
    }
    
    /**
     * The same 21 columns are used by the four lookups below. Position 18 is wxflag, read as an
     * int, and 19 and 20 are iconUrl and version, matching the 21-argument Contacts constructor.
     */
    private synchronized Cursor selectContactsByMobileNum(String mobileNum, String loginUid) {
    	String selection = "mobileNum = ? AND loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { mobileNum,
				loginUid };
		return db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    }
    
    private synchronized Cursor selectContactsByShortNum(String shortNum, String loginUid) {
    	String selection = "shortNum = ? AND loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { shortNum,
				loginUid };
		return db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    }
    
    private synchronized Cursor selectContactsBySipUri(String sipUri, String loginUid) {
    	String selection = "sipNum = ? AND loginUid = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { sipUri,
				loginUid };
		return db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    }
    
    private synchronized Cursor selectContactsByCentrexShortNum(String centrexShortNum, String loginUid) {
    	// The clause is built in two pieces that join into "contactsCentrexSHortNum = ? and
    	// loginUid = ?".
    	String selection = "contactsCentrexSHortNum = ? and loginUid";
		selection += " = ?";
		String[] columns = { "uid", "oid", "name", "iconPath",
				"mobileNum", "address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business", "sipNum",
				"shortNum", "sign", "contacstSortLevel",
				"contactsCentrexSHortNum", "wxflag", "iconUrl",
				"version" };
		String[] selectionArgs = new String[] { centrexShortNum,
				loginUid };
		return db.query("contacts", columns, selection,
				selectionArgs, null, null, null);
    }

	/**
	 * Column order (gid, name, iconPath, description, groupType, memberCount, ownerName, groupver,
	 * expandProperty) matches what getGroup reads by position.
	 */
	private synchronized Cursor selectGroup(String gid, String loginUid) {
		String selection = "gid = ? AND loginUid = ?";
		String[] selectionArgs = new String[] { gid, loginUid };
		String table = "mygroup";
		return db.query(table, new String[] { "gid", "name",
				"iconPath", "description", "groupType",
				"memberCount", "ownerName", "groupver", "expandProperty"}, selection,
				selectionArgs, null, null, null);
    }
    
    /**
     * Four columns in the order the PublicAccount constructor takes them: pid, name, iconPath,
     * description.
     */
    private synchronized Cursor selectPublicAccount(String pid, String loginUid) {
    	String selection = "pid = ? AND loginUid = ?";
		String[] selectionArgs = new String[] { pid, loginUid };
		String table = "publicaccount";
		return db.query(table, new String[] { "pid",
				"name", "iconPath",
				"description" }, selection, selectionArgs,
				null, null, null);
    }
    
    /**
     * Builds the whole organization tree for the user in memory from two table scans: one for
     * organizations, one for contacts. It returns the node whose pid equals the root constant, or
     * null when there is none. Contact attributes are read first and attached to the root only.
     */
    public synchronized Organization getRootOrganization(String loginUid) {
    	final String rootPid = "";
    	Organization rootOrg = null;
		HashMap<String, Organization> oidOrgMap = new HashMap<String, Organization>();
		ArrayList<Organization> orgs = new ArrayList<Organization>();
		List<ContactsAttr> listAttr = getContactsAttrList(loginUid);
		Cursor organizationCur = selectOnlyOrganization(loginUid);
		if (organizationCur != null) {
			while (organizationCur.moveToNext()) {
				Organization org = new Organization(
						organizationCur.getString(0), 
						organizationCur.getString(1),
						organizationCur.getString(2),
						organizationCur.getString(3), 
						organizationCur.getString(4),
						organizationCur.getString(5));
				// If several nodes match the root pid, the last one read becomes the root.
				if (rootPid.equals(org.getPid())) {
					rootOrg = org;
				}
				oidOrgMap.put(org.getOid(), org);
				orgs.add(org);
			}
			// A second pass is needed because a child can be read before its parent. Nodes whose
			// parent oid is not stored stay out of the tree.
			for (Organization org : orgs) {
				if (oidOrgMap.containsKey(org.getPid())) {
					Organization parent = oidOrgMap.get(org.getPid());
					List<Organization> items = parent.getItemOrgs();
					if (items == null) {
						items = new ArrayList<Organization>();
						parent.setItemOrgs(items);
					}
					items.add(org);
				}
			}
			if (organizationCur != null) {
				organizationCur.close();
			}
			Cursor memberCur = selectContacts(loginUid);
			if (memberCur != null) {
				// The expand attributes are looked up by column name, while the other fields rely
				// on fixed positions.
				int index1 = memberCur.getColumnIndex("expandAttr1");
				int index2 = memberCur.getColumnIndex("expandAttr2");
				int index3 = memberCur.getColumnIndex("expandAttr3");
				int index4 = memberCur.getColumnIndex("expandAttr4");
				int index5 = memberCur.getColumnIndex("expandAttr5");
				int index6 = memberCur.getColumnIndex("expandAttr6");
				int index7 = memberCur.getColumnIndex("expandAttr7");
				int index8 = memberCur.getColumnIndex("expandAttr8");
				int index9 = memberCur.getColumnIndex("expandAttr9");
				int index10 = memberCur.getColumnIndex("expandAttr10");
				while (memberCur.moveToNext()) {
					Contacts contacts = new Contacts (
							memberCur.getString(0), // uid
							memberCur.getString(1), // oid
							memberCur.getString(2), // name
							memberCur.getString(3), // icon path
							memberCur.getString(4), // mobile num
							memberCur.getString(5), // address
							memberCur.getString(6), // employee num
							memberCur.getString(7), // telephone num
							memberCur.getString(8), // extension num
							memberCur.getString(9), // email
							memberCur.getString(10), // department num
							memberCur.getString(11), // employee type
							memberCur.getString(12), // business
							memberCur.getString(13), // sip num
							memberCur.getString(14), // short num
							memberCur.getString(15), // sign
							memberCur.getString(16), // sort level
							memberCur.getString(17), // centrex short num
							memberCur.getInt(20), // wxflag
							memberCur.getString(21), // icon url
							memberCur.getString(22), // contact version
							memberCur.getString(index1), // contacts expand attr 1
							memberCur.getString(index2), // contacts expand attr 2
							memberCur.getString(index3), // contacts expand attr 3
							memberCur.getString(index4), // contacts expand attr 4
							memberCur.getString(index5), // contacts expand attr 5
							memberCur.getString(index6), // contacts expand attr 6
							memberCur.getString(index7), // contacts expand attr 7
							memberCur.getString(index8), // contacts expand attr 8
							memberCur.getString(index9), // contacts expand attr 9
							memberCur.getString(index10));// contacts expand attr 10
					
					String numNamePyInitial;
					
					// pinyin initials and full pinyin are read from the stored columns
					String namePyInitial = memberCur.getString(18);
					String namePyAll = memberCur.getString(19);
					// The numeric form of the initials comes from StringToNumT9Util and is stored
					// as numNamePyInitial for numeric search.
					numNamePyInitial = StringToNumT9Util.getNumString(namePyInitial);
					
					contacts.setNumNamePyInitial(numNamePyInitial);
					contacts.setNamePyInitial(namePyInitial);
					contacts.setNamePyAll(namePyAll);
					
					// A contact whose oid is null or not a loaded organization is read but
					// attached nowhere, so the tree leaves it out.
					if (contacts.getOid() != null && 
							oidOrgMap.containsKey(contacts.getOid())) { 
						Organization parent = oidOrgMap.get(contacts.getOid());
						List<Organization> members = parent.getContactsList();
						if (members == null) {
							members = new ArrayList<Organization>();
							parent.setContactsList(members);
						}
						members.add(contacts);
					}
				}
				memberCur.close();
			}
		}
    	// Attributes are attached only when both a root and an attribute list exist.
    	if (rootOrg != null && listAttr != null) {
    		rootOrg.setAttrList(listAttr);
    	}
    	return rootOrg;
    }
    
    /**
     * Lists the user's marked contacts. Only uids are stored here; each one is resolved through
     * GlobalOrganizationManager.searchContactsByUid, then the list is sorted by pinyin initials.
     * Returns null only for a null loginUid; otherwise the list may be empty.
     */
    public synchronized List<Organization> getFContacts(String loginUid) {
    	if (loginUid == null) {
    		return null;
    	}
    	String[] cloumes = {"f_contacts_uid"};
    	String table = "f_contacts_table";
    	String whereClause = new String("loginUid= ?");
    	String[] whereArgs = new String[]{loginUid};
    	List<Organization> fContacts = null;
    	Cursor cur = db.query(true, table, cloumes, whereClause, whereArgs, null, null, null, null);
    	if (cur != null) {
    		fContacts= new ArrayList<Organization>();
    		String lastUid = null;
    		while(cur.moveToNext()) {
    			String uid = cur.getString(0);
    			// Empty uids are skipped. The lastUid check drops a uid only when it repeats the
    			// row right before it.
    			if (TextUtils.isEmpty(uid) || uid.equals(lastUid)) {
    				continue;
    			}
    			Contacts contacts = GlobalOrganizationManager.searchContactsByUid(uid);
    			lastUid = uid;
    			fContacts.add(contacts);
    		}
    		if (cur != null) {
    			cur.close();
    		}
    		if (fContacts != null && fContacts.size() > 0) {
    			// Compares only the initials produced by getPinYinString. When either side is null
    			// or yields no pinyin, the two are treated as equal.
    			Collections.sort(fContacts, new Comparator<Organization>(){

    				@Override
    				public int compare(Organization lhs, Organization rhs) {
    					int result = 0;
    					String[] lPinyin = null, rPinyin = null;
    					if (null != lhs) {
    						lPinyin = StringUtils.getPinYinString(lhs.getName());
    					}
    					
    					if (null != rhs) {
    						rPinyin = StringUtils.getPinYinString(rhs.getName());
    					}

    					if (null != lPinyin && null != rPinyin) {
    						String left = lPinyin[0];
    						String right = rPinyin[0];
    						result = left.compareTo(right);
    					}
    					
    					return result;
    				}
    				
    			});
    		}
    	}
    	return fContacts;
    }
    
    /**
     * Returns the first matching row, or null when no contact has that number; moveToNext on a
     * fresh cursor lands on the first row.
     */
    public synchronized Contacts getContactsByMobileNum (String mobileNum, String loginUid) {
    	Contacts contacts = null;
    	Cursor cur = selectContactsByMobileNum(mobileNum, loginUid);
    	if (cur == null) {
    		return contacts;
    	}
    	if (cur.moveToNext()) {
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
    }
    
    /**
     * Same first-match rule as the mobile lookup, on shortNum.
     */
    public synchronized Contacts getContactsByShortNum (String shortNum, String loginUid) {
    	Contacts contacts = null;
    	Cursor cur = selectContactsByShortNum(shortNum, loginUid);
    	if (cur == null) {
    		return contacts;
    	}
    	if (cur.moveToNext()) {
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
    }
    
    /**
     * First match by SIP number for the user, or null.
     */
    public synchronized Contacts getContactsBySipUri (String sipUri, String loginUid) {
    	Contacts contacts = null;
    	Cursor cur = selectContactsBySipUri(sipUri, loginUid);
    	if (cur == null) {
    		return contacts;
    	}
    	if (cur.moveToNext()) {
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
    }
    
    /**
     * First match by the centrex short number, or null.
     */
    public synchronized Contacts getContactsInfoByCentrexShortNum(String shortNum, String loginUid){
		Contacts contacts = null;
		Cursor cur = selectContactsByCentrexShortNum(shortNum, loginUid);
		if (cur == null) {
			return contacts;
		}
		if (cur.moveToNext()) {
			contacts = new Contacts(cur.getString(0), cur.getString(1),
					cur.getString(2), cur.getString(3), cur.getString(4),
					cur.getString(5), cur.getString(6), cur.getString(7),
					cur.getString(8), cur.getString(9), cur.getString(10),
					cur.getString(11), cur.getString(12), cur.getString(13),
					cur.getString(14), cur.getString(15), cur.getString(16),
					cur.getString(17), cur.getInt(18), cur.getString(19),
					cur.getString(20));
		}
		if (cur != null) {
			cur.close();
		}
    	return contacts;
	}
    
    /**
	 * 从数据库中获取所有的讨论组以及额外的信息
	 * 包括最后发言时间等
	 */
	public synchronized List<ExtraGroup> getAllDiscussExtra(String loginUid){
		// Lists the user's type-3 groups with the time of their latest-chat entry, newest stored
		// groups first. The left join keeps groups that have no chat entry, and the clause on
		// B.loginUid being the user or null allows for that.
		List<ExtraGroup> discussExtraList = new ArrayList<ExtraGroup>();
		
		String a = "A.";
		String b = "B.";
		String table = "mygroup as A left join latestchat as B"
				+ " on (" + a + "gid = " + b + "cid"
				+ " AND " + a + "loginUid = " + b + "loginUid )";
		String[] columns ={"gid", "name", "iconPath", "description", 
				"groupType", "memberCount", "ownerName", "groupver", "time", "expandProperty"};
		String selection = a + "loginUid = ? and " +
				a + "groupType = 3 and ( " + b + "loginUid = ? or " + b + "loginUid is null ) ";
		String orderBy = a + "id DESC";
		String[] selectionArgs = { loginUid, loginUid };
		net.sqlcipher.Cursor cursor = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, null);
		
		if(cursor != null){
			while (cursor.moveToNext()) {
				Group group = new Group(cursor.getString(0), cursor.getString(1),
						cursor.getString(2), cursor.getString(3),
						cursor.getInt(4), cursor.getInt(5),
						cursor.getString(6), null,
						cursor.getInt(7));
				group.setExpandProperty(cursor.getString(9));
				// The joined time (column 8) becomes the extra value carried with each group.
				ExtraGroup extraGroup  = new ExtraGroup(group, cursor.getLong(8));
				discussExtraList.add(extraGroup);
			}
		}
		if(cursor != null){
			cursor.close();
		}
		
		return discussExtraList;
	}



	/*****************************最近联系人表数据操作**************************************/
	/**
	 * 查询最后一条消息
	 */
	public synchronized List<LatestContactObject> selectAllLatestChat(String keyWord, String loginUid){
		// Produces the chat list. Each latestchat row is joined to contacts, groups and public
		// accounts on cid so the matching name and icon can be picked by type. Pinned entries come
		// first, then the newest. An optional keyword narrows by contact name, initials, pinyin,
		// group name or account name.
		Log.e("取通知：", "loginUid：" + loginUid);
		List<LatestContactObject> objectArr = new ArrayList<LatestContactObject>();
		String A = "A.";
		String B = "B.";
		String C = "C.";
		String D = "D.";
		String table = "latestchat as A left join contacts as B on (" + A + "cid = " + B
				+ "uid AND " + A + "loginUid = " + B + "loginUid ) left join mygroup as C on ("+A+"cid = "+C+"gid AND " + A + "loginUid = " + C + "loginUid ) left join publicaccount as D on ("+A+"cid = "+D+"pid AND " + A + "loginUid = " + D + "loginUid )";
		String[] columns = new String[] { A + "cid", A + "type", A + "time", A + "newest", A + "count", B
				+ "name", B + "iconPath", C + "name", C + "iconPath", D + "name", D + "iconPath", A + "istop", B 
				+ "contactsCentrexSHortNum",A+"lappname",A+"lmurl",A+"lturl",A+"logourl"
		};
		String selection = A + "loginUid" + " = ?";
		String selectArgs[] = {loginUid};

		/**** 根据名称或者缩写或拼音查询****/
		if (keyWord != null && !TextUtils.isEmpty(keyWord)) {
			// The keyword is placed inline in the clause, so sqliteEscape doubles quotes and
			// prefixes wildcards with '/', which the ESCAPE '/' clauses honor. For example, "a_b"
			// becomes "a/_b" and matches a literal underscore.
			String where = sqliteEscape(keyWord);
			selection += (" AND " + "(" + B + "name like '" + where + "%' ESCAPE '/' OR " + B + "initial like '"
					+ where + "%' ESCAPE '/' OR " + B + "pinyin like '" + where + "%' ESCAPE '/' OR " 
					+ C + "name like '" + where + "%' ESCAPE '/' OR " 
					+ D + "name like '" + where + "%' ESCAPE '/'" 
					+ ")");
		}

		String orderBy = "istop desc,time desc";//时间倒序排列

		/********去重 and 去空值********/
		Cursor cursor = db.query(true, table, columns, selection, selectArgs, null, null, orderBy, null);
		if(cursor != null) {
			String lastCid = null;
			while(cursor.moveToNext()) {
				// A contact listed in several organizations joins more than once. Those rows share
				// istop and time, so they normally sort next to each other, and only the first one
				// for a cid is kept.
				String cid = cursor.getString(0);
				if(cid != null){
					if(cid.equals(lastCid)){
						continue;
					}	
				}
				lastCid = cid;

				int type = cursor.getInt(1);/**0、联系人信息，1、群信息，2、公众号信息**/
				LatestContactObject object = null;
				Log.e("取通知：", "通知类型：" + type);

				// Name and icon columns by type: contacts use 5 and 6 plus the centrex short
				// number at 12, groups use 7 and 8, accounts use 9 and 10, and light apps use
				// lappname at 13 with logourl at 16. Anything else gets the default notice name
				// and no icon.
				if (type == 0) {
					object = new LatestContactObject(cursor.getString(0), cursor.getString(5), 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(6), cursor.getInt(11), cursor.getString(12));
				} else if (type == 1) {
					object = new LatestContactObject(cursor.getString(0), cursor.getString(7), 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(8), cursor.getInt(11), null);
				} else if(type == 2){
					object = new LatestContactObject(cursor.getString(0), cursor.getString(9), 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(10), cursor.getInt(11), null);
				}else if(LatestContactObject.checkIsLAppType(type)){
					object = new LatestContactObject(cursor.getString(0), cursor.getString(13),
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), cursor.getString(16),cursor.getString(14),cursor.getString(15),cursor.getString(16));
					object.setIstop(cursor.getInt(11));
				}else{
					object = new LatestContactObject(cursor.getString(0), GROUP_NOTIFY_DEFAULT_NAME, 
							type, cursor.getLong(2), cursor.getString(3), cursor.getInt(4), null, cursor.getInt(11), null);
				}

				objectArr.add(object);
			}
			if (cursor != null) {
				cursor.close();
			}
			return objectArr;
		}
		return objectArr;
	}

	/**
	 * Returns the stored entry without joins; istop is read as a long. Null when either argument
	 * is null or no row matches.
	 */
	public synchronized LatestContactObject selectLatestChatByCid(String cid, String loginUid) {
		LatestContactObject latestobject = null;

		if ((cid != null) && (loginUid != null)) {
			String where = "cid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { cid, loginUid };
			String[] columns = new String[] { "cid", "type", "time", "newest", "count",  "istop"};

			Cursor cursor = db.query("latestchat", columns, where, whereArgs, null, null, null);

			if (cursor != null) {
				if (cursor.moveToNext()) {
					latestobject = new LatestContactObject(cursor.getString(0), cursor.getInt(1), 
							cursor.getLong(2), cursor.getString(3), cursor.getInt(4),  cursor.getLong(5));
				}

				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return latestobject;
	}

	/**
	 * True when at least one row has this cid for the user; a null argument gives false.
	 */
	private synchronized boolean selectIsLatestChatExist(String cid, String loginUid) {
		boolean isExist = false;

		if ((cid != null) && (loginUid != null)) {
			String where = "cid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { cid, loginUid };
			String[] columns = new String[] { "cid" };

			Cursor cursor = db.query("latestchat", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	public synchronized boolean selectIsLatestChatExistByCid(String cid, String loginUid) {
		return selectIsLatestChatExist(cid, loginUid);
	}

	/**
	 * Uses count(*), so the cursor holds a single row with the number of entries for the user.
	 */
	private synchronized int selectLatestChatSum(String loginUid) {
		int sum = 0;

		String where = "loginUid = ?";
		String[] whereArgs = new String[] {loginUid};
		String[] columns = new String[] { "count(*)" };

		Cursor cursor = db.query("latestchat", columns, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				if (cursor.moveToNext()) {
					sum = cursor.getInt(0);
				}
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return sum;
	}


	/*****************************消息数据操作**************************************/

	public synchronized boolean selectIsIMExist(IM im) {
		// Tests whether an equal message is already stored. It always matches sender, receiver,
		// creattime and sendtype. When there is exactly one content element, it also matches that
		// element's type plus its link (types 1 to 3) or its text (all other types). With no
		// content or several elements, only the base fields are compared.
		boolean isExist = false;

		String table = "IM as A left join content as B on A.id=B.imid";
		String where = "sender = ? AND receiver = ? AND creattime = ? AND sendtype = ?";
		String whereTailString = "";
		String[] whereArgs;

		List<IMContent> contents = im.getContent();
		//消息内容只有单个且不为空的时候，可以判断是不是重复
		if (contents != null && contents.size() == 1) {
			IMContent content = contents.get(0);
			int contentType = content.getContentType();
			// Concatenating with "" turns a null link or text into the string "null", and the
			// query then looks for that literal.
			String link =content.getLink()+"";
			String txet = content.getText()+"";
			switch (contentType) {
			case 0:
				whereTailString += "contenttype = ? AND text = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",txet
				};
				break;
			case 1:
				whereTailString += "contenttype = ? AND link = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",link
				};
				break;
			case 2:
				whereTailString += "contenttype = ? AND link = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",link
				};
				break;
			case 3:
				whereTailString += "contenttype = ? AND link = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",link
				};
				break;
			default:
				whereTailString += "contenttype = ? AND text = ?";
				whereArgs = new String[] {
						im.getSender(),
						im.getReceiver(),
						im.getCreattime()+"",
						im.getSendtype()+"",
						contentType+"",txet
				};
				break;

			}

		} else {
			whereArgs = new String[] {
					im.getSender(),
					im.getReceiver(),
					im.getCreattime()+"",
					im.getSendtype()+""
			};
		}
		if (whereTailString.length() > 0) {
			where += " AND " + whereTailString;
		}

		Cursor cursor = db.query(table, new String[] { "A.id" }, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
				Log.e("select IM", "exists");
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Returns the stored name of the sender for the user, or null when there is no such contact.
	 */
	public synchronized String selectIsSenderExist(String sender, String loginUid) {
		String receiverName = null;
		String where = "loginUid= " + "? AND uid= " + "?";
		String[] whereArgs = new String[] { loginUid,sender };

		String[] columns = { "name" };


		Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				receiverName = cursor.getString(0);
			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return receiverName;
	}
	/**
	 * Tests whether the group is stored for the user by counting rows.
	 */
	public synchronized boolean selectedIsGroupExist(String gid, String loginUid) {
		boolean isExist = false;
		String where = "loginUid= " + "? AND gid= " + "?";
		String[] whereArgs = new String[] { loginUid,gid };

		Cursor cursor = db.query("mygroup", new String[] { "id" }, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}
	
	public synchronized boolean selectedIsGroupMembersExist(String groupId, String loginUid) {
		boolean isExist = false;
		String where = "gid= " + "? AND loginUid= " + "?";
		String[] whereArgs = new String[] { groupId, loginUid };

		Cursor cursor = db.query("groupmember", new String[] { "uid" }, where, whereArgs, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * This overload ignores loginUid, so a contact stored under any user makes it true.
	 */
	public synchronized boolean selectedIsContactsExist(String uid) {
		boolean isExist = false;

		if (uid != null) {
			String where = "uid = ?";
			String[] whereArgs = new String[] { uid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * The form saveContacts uses: any row with that uid for the user counts, whatever its oid.
	 */
	public synchronized boolean selectedIsContactsExist(String uid, String loginUid) {
		boolean isExist = false;

		if (uid != null) {
			String where = "uid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { uid, loginUid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Narrows the check to one organization membership.
	 */
	public synchronized boolean selectedIsContactsExist(String uid, String oid, String loginUid) {
		boolean isExist = false;

		if (uid != null) {
			String where = "uid = ? AND oid = ? AND loginUid = ?";
			String[] whereArgs = new String[] { uid, oid, loginUid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("contacts", columns, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Returns the id of an existing type-0 notice for the same group and user, or -1.
	 * saveGroupNotify uses that id to overwrite instead of inserting.
	 */
	public synchronized int selectedIsInviteGNExist(GroupNotify gNotify, String loginuid) {
		int notifyId = -1;

		if (gNotify != null) {
			String where = "gid= " + "? AND uid= " + "? AND type = " + "? AND loginUid= " + "?";
			String[] whereArgs = new String[] { gNotify.getGroupId(), gNotify.getUserId(), "0", loginuid };
			String[] columns = new String[] { "id" }; 

			Cursor cursor = db.query("groupnotify",columns , where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.moveToNext()) {
					notifyId = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return notifyId;
	}

	/**
	 * Reuses the oid query and counts its rows; a null loginUid returns false.
	 */
	public synchronized boolean selectedIsOrgExist(String oid, String loginUid) {
		boolean isExist = false;

		Cursor cursor = null;
		cursor = selectOnlyOrganizationByOID(oid, loginUid);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				isExist = true;
			}
			cursor.close();
		}

		return isExist;
	}

	/**
	 * Empty fuid or loginUid gives false without a query.
	 */
	public synchronized boolean selectedIsFContactExist(String fuid, String loginUid) {
		boolean isExist = false;

		if (!TextUtils.isEmpty(fuid) && !TextUtils.isEmpty(loginUid)) {
			String where = "f_contacts_uid= " + "?  AND loginUid= " + "?";
			String[] whereArgs = new String[] { fuid, loginUid };

			Cursor cursor = db.query("f_contacts_table", new String[] { "f_contacts_uid" }, where, whereArgs, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
			}
			cursor.close();
		}

		return isExist;
	}
	/*****************************联系人表数据操作**************************************/

	public synchronized ArrayList<Organization> getAllContacts(String loginUid, String keyword) {
		ArrayList<Organization> contactsArr = null;
		String[] columns = new String[] {"uid", "oid", "name", "iconPath", "mobileNum", "address", "employeeNum", "telephoneNum", 
				"extensionNum", "email", "departmentNum", "employeeType", "business", "sipNum", "shortNum", 
				"sign", "contacstSortLevel", "iconUrl", "version"};
		String selection = "loginUid = ?";
		String selectArgs[] = {loginUid};

		/**** 根据名称或者缩写或拼音查询****/
		if (keyword != null && !TextUtils.isEmpty(keyword)) {
			String where = sqliteEscape(keyword);
			selection += (" AND " + "("  + "name like '" + where + "%' ESCAPE '/' OR " + "initial like '"
					+ where + "%' ESCAPE '/' OR " + "pinyin like '" + where + "%' ESCAPE '/'" + ")");
		}

		Cursor cursor = db.query(true, "contacts", columns, selection, selectArgs, null, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				if (contactsArr == null) {
					contactsArr = new ArrayList<Organization>();
				}
				Contacts contacts = new Contacts(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 
						cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), 
						cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
						cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18));
				contactsArr.add(contacts);
			}

			if (cursor != null) {
				cursor.close();
			}

			if (contactsArr != null && contactsArr.size() > 0) {
				contactsArr.trimToSize();
			}
		}
		return contactsArr;		
	}

	/**
	 * A null loginUid is matched with "is null", because "= ?" never matches a NULL column in SQL.
	 * The result is null when there are no rows.
	 */
	public synchronized ArrayList<Contacts> getAllContacts(String loginUid) {
		ArrayList<Contacts> contactsArr = null;
		String[] columns = new String[] {"uid", "oid", "name", "iconPath", "mobileNum", "address", "employeeNum", "telephoneNum", 
				"extensionNum", "email", "departmentNum", "employeeType", "business", "sipNum", "shortNum", 
				"sign", "contacstSortLevel","iconUrl", "version"};
		String selection = null;
		String selectArgs[] = null;
		
		if(loginUid == null){
			selection = "loginUid is null";
		}else {
			selection = "loginUid = ?";
			selectArgs = new String[]{loginUid};
		}

		Cursor cursor = db.query(true, "contacts", columns, selection, selectArgs, null, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				if (contactsArr == null) {
					contactsArr = new ArrayList<Contacts>();
				}
				Contacts contacts = new Contacts(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
						cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 
						cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), 
						cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
						cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18));
				contactsArr.add(contacts);
			}

			if (cursor != null) {
				cursor.close();
			}

			if (contactsArr != null && contactsArr.size() > 0) {
				contactsArr.trimToSize();
			}
		}
		return contactsArr;		
	}

	/**
	 * Selects the user's rows whose invisible column is 0 and keeps the first row per uid; empty
	 * uids are skipped. Returns an empty map for a null loginUid.
	 */
	public synchronized HashMap<String, Contacts> getInvisibleContactsMap(String loginUid) {
		HashMap<String, Contacts> invisibleMap = new HashMap<>();
		if(loginUid != null){
			String[] columns = new String[] {"uid", "oid", "name", "iconPath", "mobileNum", "address", "employeeNum", "telephoneNum", 
					"extensionNum", "email", "departmentNum", "employeeType", "business", "sipNum", "shortNum", 
					"sign", "contacstSortLevel","iconUrl", "version","invisible"};
			String selection = "loginUid = ? AND " + "invisible = 0";
			String selectArgs[] = new String[]{loginUid};

			Cursor cursor = db.query(true, "contacts", columns, selection, selectArgs, null, null, null, null);
			if (cursor != null) {
				while(cursor.moveToNext()) {
					Contacts contacts = new Contacts(cursor.getString(0), cursor.getString(1), cursor.getString(2), 
							cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), 
							cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), 
							cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14), 
							cursor.getString(15), cursor.getString(16), cursor.getString(17), cursor.getString(18));
					
					contacts.setInvisible(cursor.getInt(19));
					if (!TextUtils.isEmpty(contacts.getUid())) {
						if (!invisibleMap.containsKey(contacts.getUid())) {
							invisibleMap.put(contacts.getUid(), contacts);
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}

			}
		}
		return invisibleMap;		
	}
	
	
	
	/**
	 * Gives each uid one PresenceStatistics. Rows are ordered by uid so each person's rows are
	 * adjacent: the first row read supplies oid, and later rows add their oid to otherOids. For
	 * example, rows (u1, A) and (u1, B) give oid A and otherOids [B].
	 */
	public synchronized Hashtable<String, PresenceStatistics> getAllContactsPresence(String loginUid) {
		Hashtable<String, PresenceStatistics> presences = new Hashtable<String, PresenceStatistics>();
		
		String[] columns = new String[] {"uid","oid"};
		String selection = "loginUid = ?";
		String selectArgs[] = {loginUid};
		String orderby = "uid";

		Cursor cursor = db.query("contacts", columns, selection, selectArgs, null, null, orderby, null);
		if (cursor != null) {
			String uid = null;
			PresenceStatistics presence = null;
			
			while(cursor.moveToNext()) {
				String mUid = cursor.getString(0);
				if (uid != null && uid.equals(mUid)) {
					List<String> others = presence.getOtherOids();
					if (others == null) {
						others = new ArrayList<>();
						presence.setOtherOids(others);
					}
					String oid = cursor.getString(1);
					others.add(oid);
				}else {
					uid = mUid;
					presence = new PresenceMessage();
					presence.setOid(cursor.getString(1));
					presences.put(uid, presence);
				}
			}

			cursor.close();
		}
		
		return presences;		
	}

	
	
	
	/**
	 * 根据名称获得contact
	 * @param name
	 * @return
	 */
	synchronized public  Contacts getContactsByName(String name ,String loginUid) {
		Contacts contact = null;
		String [] columns = new String[] { "uid", "oid",
				"name", "iconPath", "mobileNum",
				"address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business",
				"sipNum", "shortNum","sign","contacstSortLevel"
				,"iconUrl","version"};
		String selection = "loginUid= ? AND name= ?";
		String [] args={String.valueOf(loginUid),String.valueOf(name)};
		Cursor cur = db.query("contacts", columns, selection, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				int count = cur.getCount();
				if (count > 0) {
					if (cur != null && cur.moveToNext()) {
						contact = new Contacts(cur.getString(0),cur.getString(1),
						cur.getString(2),cur.getString(3),cur.getString(4),
								cur.getString(5),cur.getString(6),cur.getString(7),cur.getString(8),
								cur.getString(9),cur.getString(10),cur.getString(11),cur.getString(12),
								cur.getString(13),cur.getString(14),cur.getString(15),cur.getString(16),cur.getString(17),cur.getString(18));
					}
				}
			}
			cur.close();
		}
		return contact;
	}
	
	/**
	 * 根据uid获得contact
	 * @param uid
	 * @return
	 */
	synchronized public  Contacts getContactsByUid(String uid,String loginUid) {
		Contacts contact = null;
		String [] columns = new String[] { "uid", "oid",
				"name", "iconPath", "mobileNum",
				"address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business",
				"sipNum", "shortNum","sign","contacstSortLevel","contactsCentrexSHortNum"
				,"wxflag","iconUrl","version"};
		String selection = "loginUid= ? AND uid= ?";
		String [] args={loginUid,uid};
		Cursor cur = db.query("contacts", columns, selection, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				int count = cur.getCount();
				if (count > 0) {
					if (cur != null && cur.moveToNext()) {
						contact = new Contacts(cur.getString(0),cur.getString(1),
						cur.getString(2),cur.getString(3),cur.getString(4),
								cur.getString(5),cur.getString(6),cur.getString(7),cur.getString(8),
								cur.getString(9),cur.getString(10),cur.getString(11),cur.getString(12),
								cur.getString(13),cur.getString(14),cur.getString(15),cur.getString(16),cur.getString(17),cur.getInt(18),cur.getString(19),cur.getString(20));
					}
				}
			}
			cur.close();
		}
		return contact;
	}
	
	/**
	 * 根据uid获得contact
	 * @param uid
	 * @return
	 */
	synchronized public  Contacts getContactsByUid(String uid) {
		Contacts contact = null;
		String [] columns = new String[] { "uid", "oid",
				"name", "iconPath", "mobileNum",
				"address", "employeeNum",
				"telephoneNum", "extensionNum",
				"email", "departmentNum",
				"employeeType", "business",
				"sipNum", "shortNum","sign","contacstSortLevel","contactsCentrexSHortNum"
				,"wxflag","iconUrl","version"};
		String selection = "uid= ?";
		String [] args={uid};
		Cursor cur = db.query("contacts", columns, selection, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() > 0) {
				int count = cur.getCount();
				if (count > 0) {
					if (cur != null && cur.moveToNext()) {
						contact = new Contacts(cur.getString(0),cur.getString(1),
						cur.getString(2),cur.getString(3),cur.getString(4),
								cur.getString(5),cur.getString(6),cur.getString(7),cur.getString(8),
								cur.getString(9),cur.getString(10),cur.getString(11),cur.getString(12),
								cur.getString(13),cur.getString(14),cur.getString(15),cur.getString(16),cur.getString(17),cur.getInt(18),cur.getString(19),cur.getString(20));
					}
				}
			}
			cur.close();
		}
		return contact;
	}

	/**
	 * 检索一条group记录
	 * @param groupId
	 * @return
	 */
	synchronized public Group getGroup(String groupId,String loginUid){
		Group group = null;
		Cursor cursor = selectGroup(groupId,loginUid);
		if(cursor != null){
			if(cursor.moveToNext()){
				group=new Group(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3),cursor.getInt(4),cursor.getInt(5),
						cursor.getString(6), null,cursor.getInt(7));
				group.setExpandProperty(cursor.getString(8));
			}
			if(cursor != null){
				cursor.close();
			}
		}
		return group;
	}
	
	/**
	 * 检索一条publicaccount记录
	 * @param pid
	 * @return
	 */
	synchronized public PublicAccount getPublicAccpunt(String pid,String loginUid){
		PublicAccount group = null;
		Cursor cursor = selectPublicAccount(pid,loginUid);
		if(cursor != null){
			if(cursor.moveToNext()){
				group=new PublicAccount(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3));
			}
			cursor.close();
		}
		return group;
	}
	
	/**
	 * 检索所一普通用户所有的公共账户
	 */
	synchronized public List<PublicAccount> getPublicAccpuntArr(String loginUid){
		ArrayList<PublicAccount> group = null;
		String selection = "loginUid = ?";
		String [] args={loginUid};
		Cursor cursor = db.query("publicaccount", new String[]{"pid","name","iconPath","description"}, selection, args, null, null, null);
		if(cursor != null){
			while(cursor.moveToNext()){
				if(group==null){
					group=new ArrayList<PublicAccount>();
				}
				group.add(new PublicAccount(cursor.getString(0),cursor.getString(1), cursor.getString(2),cursor.getString(3)));
			}
			cursor.close();
			if(group != null){
				group.trimToSize();
			}
		}
		return group;
	}
	
	/**
	 * 获取所有未读消息的总个数
	 * @return
	 */
	synchronized public int getAllNotReadCount(String loginUid) {
		int num = 0;
		String selection = "loginUid = ? AND count != 0";
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"count" }, selection, args, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				num += cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}
		
	/**
	 * 获取所有未读消息的总个数
	 * @return
	 */
	synchronized public int getIMAllNotRead(String loginUid) {
		int num = 0;
		String selection = "loginUid = ? AND isread = " + IM.booleanToInt(false);
		String[] args={loginUid};
		Cursor cursor = db.query("IM", new String[]{"id"}, selection, args, null, null, null);
		if (cursor != null) {
			num = cursor.getCount();
			cursor.close();
		}
		return num;
	}
	
	
	/**
	 * 获取所有App未读消息的总个数
	 * @return
	 */
	synchronized public int getAllappNotRead(String loginUid) {
		int num = 0;
		String selection = "loginUid = ? AND count != 0 AND type >1000";
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"count" }, selection, args, null, null, null);
		if (cursor != null) {
			while(cursor.moveToNext()) {
				num += cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}
	
	/**
	 * 获取app消息通知的总个数
	 * @param loginUid
	 * @return
	 */
	synchronized public int getAllappNotRead(String loginUid,int dj_appID) {
		int num = 0;
		String selection = "loginUid = ? AND count != 0 AND type = "+dj_appID;
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"count" }, selection, args, null, null, null);
		if (cursor != null) {
			if(cursor.moveToNext()) {
				num += cursor.getInt(0);
			}
			cursor.close();
		}
		return num;
	}
	
	/**
	 * 获取所有未读消息的总个数和发送者的总个数,如果是工作圈则只返回正常消息
	 * @param isOnlyNormalType 是否只返回正常消息
	 * @return 返回后，int[0]=发送者数量，int[1]=消息条数
	 */
	synchronized public int[] getAllNotReadAndSenderCount(String loginUid ,boolean isOnlyNormalType){
		int num = 0;
		int senderNum=0;
		String selection = "loginUid = ? AND count != 0";
		String[] args={loginUid};
		Cursor cursor = db.query("latestchat", new String[]{"cid","type","count" }, selection, args, null, null, null);
		if (cursor != null) {
			int LATEST_CHAT_TYPE_INDEX=cursor.getColumnIndex("type");
			int LATEST_CHAT_COUNT_INDEX=cursor.getColumnIndex("count");
			while(cursor.moveToNext()) {
				
				if(isOnlyNormalType){
					int type=cursor.getInt(LATEST_CHAT_TYPE_INDEX);
					if(type==0||type==1||type==2){
						num += cursor.getInt(LATEST_CHAT_COUNT_INDEX);
						senderNum++;
					}
				}else{
					num += cursor.getInt(LATEST_CHAT_COUNT_INDEX);
					senderNum++;
				}
			}
			cursor.close();
		}
		return new int[]{senderNum,num};
	}
	
	/**
	 * 获取当前登陆用户的和某个发送者之间的所有未读消息
	 * @return
	 */
	synchronized public int getFriendNotRead(String loginUser,String receiver) {
		if (loginUser == null || receiver == null) {
			return 0;
		}
		int num = 0;
		String selection = "loginUid = ? AND receiver = ? AND isread = " + IM.booleanToInt(false);
		String[] args={loginUser,receiver};
		Cursor cursor = db.query("IM", null, selection, args, null, null, null);
		if (cursor != null) {
			num = cursor.getCount();
			cursor.close();
		}
		return num;
	}
	
	/**
	 * 获取sender发送给loginUser的未读消息个数
	 * @return
	 */
	synchronized public int getFriendNotRead(String loginUser, String sender,String receiver) {
		if (loginUser == null || sender == null || receiver == null) {
			return 0;
		}
		int num = 0;
		String selection = "loginUid = ? AND sender = ? AND receiver = ? AND isread = " + IM.booleanToInt(false);
		String[] args={loginUser,sender,receiver };
		Cursor cursor = db.query("IM", null, selection, args, null, null, null);
		if (cursor != null) {
			num = cursor.getCount();
			cursor.close();
		}
		return num;
	}
	
	
	/**
	 * 获取与用户用户相关的标签
	 * @param uid
	 * @param loginUser
	 * @return
	 */
	synchronized public List<String> getLabelByUser(String uid, String loginUser) {
		if (uid == null || loginUser == null) {
			return null;
		}
		List<String> result = null;
		Cursor cur = getLabelByReceiver(uid, loginUser);
		if (cur != null) {
			result = new ArrayList<String>();
			while(cur.moveToNext()) {
				String label = cur.getString(0);
				if (!TextUtils.isEmpty(label)) {
					result.add("#"+label+"#");
				}
			}
			cur.close();
		}
		return result;
	}
	
	/**
	 * 根据id获取特定的消息
	 * @param id
	 * @return
	 */
	synchronized public IM getIMByPPID(String id, String loginUser,long ppid) {
		int initial = 0;
		IM newim = null;
		Cursor cur = getIMCurByPPID(id, loginUser, ppid);
		if (cur != null ) {
			if (cur.moveToFirst()) {
				int im_id = cur.getInt(0);
				if (initial == 0 || im_id != newim.getId()) {
					newim = new IM(im_id, cur.getString(1),
							cur.getString(2), cur.getLong(4),
							IM.intToBoolean(cur.getInt(5)), cur.getInt(6),
							IM.intToBoolean(cur.getInt(7)), cur.getInt(8),
							cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					List<IMContent> cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15),cur.getInt(16),
							cur.getInt(17),cur.getString(18),cur.getString(19),
							cur.getString(20),cur.getString(21),cur.getLong(22),cur.getString(23),cur.getLong(24),cur.getInt(25),cur.getString(26),cur.getString(27),cur.getString(28)));
					newim.setContent(cons);
				}
			}
		}
		if (cur != null) {
			cur.close();
		}
		return newim;
	}

	/**
	 * 每次取指定数量的消息
	 * 
	 * @param contacts
	 * @param loginUser
	 * @param beginnum起始位置
	 * @return
	 */
	synchronized public List<ChatEntity> getIM2(String contacts, String loginUser,
			int beginnum, int pagesize) {

		ArrayList<ChatEntity> list = new ArrayList<ChatEntity>();

		Cursor cur = getIMByReceiver2(contacts, loginUser, beginnum, pagesize);
		if (cur != null) {

			ChatEntity cEn = null;
			IM newim = null;
			List<IMContent> cons = null;
			boolean isInLauncher=isInLauncher();
			while (cur.moveToNext()) {
				int id = cur.getInt(0);
				if (newim == null || id != newim.getId()) {
					// A change of id closes the previous message, so it is converted and added
					// before the new one starts.
					if (newim != null) {
						cEn = ChatEntity.IMToChatEnitity(newim, loginUser);
						if (newim.getPpid() != 0) {// 是回复消息
							IM tempIM = getIMByPPID(contacts, loginUser,
									newim.getPpid());
							if (tempIM != null) {
								cEn.setReplayIM(tempIM);
							}
						}
						list.add(cEn);
						if (!newim.isPlay()) {
							if(isInLauncher){//在首页才能更新音频未读状态
								updateIMIsReadById(newim.getId(),
										true);
							}
						}
					}
					newim = new IM(id, cur.getString(1), cur.getString(2),
							cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
							cur.getInt(6), IM.intToBoolean(cur.getInt(7)),
							cur.getInt(8), cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
							.getLong(24), cur.getInt(25), cur.getString(26), cur.getString(27), cur.getString(28)));
					newim.setContent(cons);
				} else {
					if (cons == null) {
						cons = new ArrayList<IMContent>();
					}
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
							.getLong(24), cur.getInt(25), cur.getString(26), cur.getString(27), cur.getString(28)));
				}
			}
			// The last message has no following id to close it, so it is flushed here after the
			// loop.
			if (newim != null) {
				cEn = ChatEntity.IMToChatEnitity(newim, loginUser);
				if (newim.getPpid() != 0) {// 是回复消息
					IM tempIM = getIMByPPID(contacts, loginUser,
							newim.getPpid());
					if (tempIM != null) {
						cEn.setReplayIM(tempIM);
					}
				}
				list.add(cEn);
				if (!newim.isPlay()) {
					if(isInLauncher){//在首页才能更新音频未读状态
						updateIMIsReadById(newim.getId(), true);
					}
				}
			}
			if (list.size() > 0) {
				list.trimToSize();
			}
			cur.close();
		}
		return list;
	}
	
	/**
	 * Gates the read-state updates in getIM2, getSearchIMByReceiverAndText and getGroupIM; each
	 * reader samples it once before its loop.
	 */
	private boolean isInLauncher() {
		return false;
	}
	
	
	/**
	 * 获取当前登录用户和指定群的聊天记录个数
	 * @param id
	 * @param loginUser
	 * @param pagesize
	 * @return
	 * @throws SQLException 
	 */
	synchronized public long getSumGroupIM(String id, String loginUser,
			int pagesize) throws SQLException {
		long sum = 0;
		String a = "A.";// IM表
		String b = "B.";// content表
		String c = "C.";// contacts表
		String d = "D.";// groupmember表
		String tables = "IM as A left join content as B on " + a
				+ "id = " + b
				+ "imid left join contacts as C on "+a
				+"sender = "+c+"uid left join groupmember as D on "+a
				+"sender = "+d+"uid";
				String [] columns=new String[]{a+"id",a+"sender", a+"receiver",
						a+"loginUid", a+"creattime",
						a+"isread", a+"sendtype",
						a+"isplay", b+"contenttype",
						b+"text", b+"link",
						b+"path", b+"format",
						b+"length", b+"contentname",b+"contentSize",b+"progress",b+"checksum",b+"thumurl",b+"oriurl",c+"iconPath",c+"name",d+"userName"};
				
				
		String sql = "select count( distinct " + a+"id" + ") from "
				+ tables;

		String selection = a+"loginUid"
		+" = ?"+" AND "+a+"receiver"+" = ?";
		String[] args= {loginUser,id};
		Cursor cur = db.rawQuery(sql+" where "+selection, args);
		if (cur != null) {
			if (cur.moveToFirst()) {
				sum = cur.getLong(0);
			}
			cur.close();
		}
		return sum;
	}
	
	
	/**
	 * 获取当前登录用户和指定id的聊天记录个数
	 * @param id
	 * @param loginUser
	 * @param pagesize
	 * @return
	 * @throws SQLException 
	 */
	synchronized public long getSumIM(String id, String loginUser,
			int pagesize) throws SQLException {
		long sum = 0;
		String tables = "IM as A left join content as B on A.id=B.imid";
				
				
		String sql = "select count(*) from "
				+ tables;

		String selection = "loginUid = ? AND ((sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?))";
		String[] args= {loginUser,id,loginUser,loginUser,id};
		Cursor cur = db.rawQuery(sql+" where "+selection, args);
		if (cur != null) {
			if (cur.moveToFirst()) {
				sum = cur.getLong(0);
			}
			cur.close();
		}
		return sum;
	}
	
	/**
	 * 根据发送时间段获取消息内容
	 *
	 * @param contactObjectType
	 * @param loginUser  登录用户UID
	 * @param chatObjectId  聊天人UID或者群ID
	 * @param tscMin 开始时间
	 * @param tscMax 结束时间
	 * @return
	 */
	public List<IM> getIMListByTsc(int contactObjectType,String loginUser,String chatObjectId,long tscMin,long tscMax) {

		Cursor cur =null;
		if(contactObjectType == 1){
			cur=getGroupIMByTsc(loginUser, chatObjectId, tscMin, tscMax);
		}else{
			cur=getIMByTsc(loginUser, chatObjectId, tscMin, tscMax);
		}
		if (cur != null) {
			List<IM> imlist=new ArrayList<IM>();
			while (cur.moveToNext()) {
				int id=cur.getInt(0);
				// Comparing with the last message added merges the extra content rows of one IM
				// into that message.
				if (!imlist.isEmpty() && imlist.get(imlist.size() - 1).getId() == id) {
					imlist.get(imlist.size() - 1).getContent().add(new IMContent(cur.getInt(15),cur.getInt(16),
							cur.getInt(17),cur.getString(18),cur.getString(19),
							cur.getString(20),cur.getString(21),cur.getLong(22),cur.getString(23),cur.getLong(24),cur.getInt(25),cur.getString(26),cur.getString(27),cur.getString(28)));
					continue;
				}
				IM newim=new IM(id,cur.getString(1), cur.getString(2),
						cur.getLong(4), IM.intToBoolean(cur.getInt(5)), cur.getInt(6),IM.intToBoolean(cur.getInt(7)), cur.getInt(8), cur.getString(9), cur.getString(10), cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
				List<IMContent> cons=new ArrayList<IMContent>();
				cons.add(new IMContent(cur.getInt(15),cur.getInt(16),
						cur.getInt(17),cur.getString(18),cur.getString(19),
						cur.getString(20),cur.getString(21),cur.getLong(22),cur.getString(23),cur.getLong(24),cur.getInt(25),cur.getString(26),cur.getString(27),cur.getString(28)));
				newim.setContent(cons);
				imlist.add(newim);
			}
			cur.close();
			return imlist;
		}
		return null;
	}

	
	
	/**
	 * 获取登录用户和某个好友的聊天内容，最后一条聊天记录
	 * @param contacts获取聊天记录的用户UID
	 * @param loginUser当前登录用户UID
	 * @return
	 */
	public IM getIMByUser(String contacts, String loginUser,int beginnum, int pagesize) {
		Cursor cur = getIMByReceiver2(contacts, loginUser,beginnum, pagesize);
		int initial = 0;
		IM newim = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				int id = cur.getInt(0);
				if (initial == 0 || id != newim.getId()) {
					newim = new IM(id, cur.getString(1), cur.getString(2),
							cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
							cur.getInt(6), IM.intToBoolean(cur.getInt(7)),
							cur.getInt(8), cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					List<IMContent> cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
									.getLong(24),cur.getInt(25),cur.getString(26), cur.getString(27), cur.getString(28)));
					newim.setContent(cons);

				}
			}
			cur.close();
		}
		return newim;
	}
		
	/**
	 * 获取登录用户和某个好友的聊天内容，最后一条聊天记录
	 * @param contacts获取聊天记录的用户UID
	 * @param loginUser当前登录用户UID
	 * @return
	 */
	public IM getIMByUser2(String contacts, String loginUser,int beginnum, int pagesize) {
		Cursor cur = getIMByReceiver2(contacts, loginUser,beginnum, pagesize);
		int initial = 0;
		IM newim = null;
		if (cur != null) {
			if (cur.moveToFirst()) {
				int id = cur.getInt(0);
				if (initial == 0 || id != newim.getId()) {
					newim = new IM(id, cur.getString(1), cur.getString(2),
							cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
							cur.getInt(6), IM.intToBoolean(cur.getInt(7)),
							cur.getInt(8), cur.getString(9), cur.getString(10),
							cur.getLong(11), cur.getLong(12), cur.getString(13),cur.getLong(14));
					List<IMContent> cons = new ArrayList<IMContent>();
					cons.add(new IMContent(cur.getInt(15), cur.getInt(16), cur
							.getInt(17), cur.getString(18), cur.getString(19),
							cur.getString(20), cur.getString(21),
							cur.getLong(22), cur.getString(23), cur
									.getLong(24),cur.getInt(25),cur.getString(26), cur.getString(27), cur.getString(28)));
					newim.setContent(cons);

				}
			}
			cur.close();
		}
		return newim;
	}
		


    /**
     * 根据接收者和查询关键字获取消息
     * @param receiver 接收者uid
     * @param loginUid 当前登录用户
     * @param beginnum 开始数量
     * @param pagesize 一页消息数
     * @param text 查询关键字
     * @throws android.database.SQLException
     */
    private synchronized Cursor getIMByReceiverAndText(String receiver,String loginUid,int beginnum,int pagesize,String text) throws SQLException {
        Cursor cur = null; //查询结果集
        String tab = "B.";
        if(receiver!=null && loginUid!=null){
            if(!TextUtils.isEmpty(text)){
                String table = "IM as A left join content as B on A.id=B.imid";
                String[] columns = null;
                String selection =  "loginUid" + " = ?" + " AND " +"("+ "sender" + " = ?" + " OR " + "receiver" + " = ?" + ")" + " AND " +
                        "(" + tab + "text" + " like ?" + ")";

                String[] selectionArgs = {loginUid,receiver,receiver,"%" + text + "%"};
                String groupBy = null;
                String having = null;
                String orderBy = "id" + " desc";
                String limit = beginnum +","+pagesize;
                cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
            }
        }
        return cur;
    }
    /**
     * 根据接收者和发送者获取消息
     * @param receiver 接收者或发送者
     * @param loginUid 登录用户
     * @param beginnum 开始数量
     * @param pagesize 一页消息数
     * @throws android.database.SQLException
     */
    private synchronized Cursor getIMByReceiver2(String receiver,String loginUid,int beginnum,int pagesize) throws SQLException {
        Cursor cur = null; //查询结果集
        if(receiver!=null && loginUid!=null){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] columns =null;
            String selection =  "loginUid" + " = ?" + " AND " +
                    "((" + "sender" + " = ?" + " AND " + "receiver" + " = ?" + ")"+
                    " OR " +
                    "(" + "sender" + " = ?" + " AND " + "receiver" + " = ?" + ")"+")";
            String[] selectionArgs = {loginUid,receiver,loginUid,loginUid, receiver};
            String groupBy = null;
            String having = null;
            String orderBy = "id" + " desc";
            String limit = beginnum +","+pagesize;
            cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        }
        return cur;
    }

    /**
     * Matches tsc against ppid for the user, newest id first. contacts is only checked for null.
     */
    private synchronized Cursor getIMCurByPPID(String contacts, String loginUser, long ppid) throws SQLException {
        Cursor cur = null; //查询结果集
        if(contacts!=null && loginUser!=null){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] columns =null;
            String selection =  "loginUid" + " = ?" + " AND " +
                   "tsc"  + " = ?";
            String[] selectionArgs = {loginUser,ppid+""};
            String groupBy = null;
            String having = null;
            String orderBy = "id" + " desc";
            String limit = null;
            cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        }
        return cur;
    }




    /**
     * 根据接收者获取标签
     * @param receiver 接收者
     * @param loginUid 当前登录用户
     * @throws android.database.SQLException
     */
    private synchronized Cursor getLabelByReceiver(String receiver,String loginUid) throws SQLException {
        Cursor cur = null; //查询结果集
        if(receiver!=null && loginUid!=null){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] columns = new String[]{
                    "tpc"};
            String selection =  "loginUid"  + " = ?" + " AND " + "receiver" + " = ?" ;
            String[] selectionArgs = {loginUid,receiver};
            String groupBy = null;
            String having = null;
            String orderBy = "creattime" + " desc";
            String limit = null;
            cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        }
        return cur;
    }

    /**
     * Both tsc bounds are inclusive. For example, 100 and 200 keep rows at exactly 100 and 200.
     */
    private synchronized Cursor getIMByTsc(String loginUser,String uid,long tscLower,long tscHigher){
        Cursor cur = null;
        if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(loginUser)){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] colums = null;
            String selection = "loginUid" + " = ?" + " AND "+ "((" + "sender" + " = ?" + " AND " + "receiver" + " = ?" + ")"+
                    " OR " +
                    "(" + "sender" + " = ?" + " AND " + "receiver" + " = ?" + "))"
                    + " AND " + "tsc" + ">= ?" + " AND " + "tsc" + "<= ?";
            String[] selectionArgs = {loginUser,uid,loginUser,loginUser, uid,tscLower+"",tscHigher+""};
            String groupBy = null;
            String having = null;
            String orderBy = "tsc" + " asc";
            String limit = null;
            cur = db.query(table, colums, selection, selectionArgs, groupBy, having, orderBy,limit);
        }
        return cur;
    }

    /**
     * The group form filters on receiver only, so every member's messages to the group are
     * included.
     */
    private synchronized Cursor getGroupIMByTsc(String loginUser,String gid,long tscLower,long tscHigher){
        Cursor cur = null;
        if(!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(loginUser)){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] colums = null;
            String selection = "loginUid" + " = ?" + " AND "+ "receiver" + " = ?"
                    + " AND " + "tsc" + ">= ?" + " AND " + "tsc" + "<= ?";
            String[] selectionArgs = {loginUser,gid,tscLower+"",tscHigher+""};
            String groupBy = null;
            String having = null;
            String orderBy = "tsc" + " asc";
            String limit = null;
            cur = db.query(table, colums, selection, selectionArgs, groupBy, having, orderBy,limit);
        }
        return cur;
    }






    /**
     * 发送者或接收者并根据查询关键字获取消息
     * @param receiver 接收者或发送者uid
     * @param loginUid 当前登录用户
     * @param beginnum 开始数量
     * @param pagesize 一页消息数
     * @param text 查询关键字
     */
    public synchronized List<ChatEntity> getSearchIMByReceiverAndText(String receiver, String loginUid,
                                                                      int beginnum, int pagesize, String text) {
        List<ChatEntity> chats =  new ArrayList<ChatEntity>();
        Cursor cur = getIMByReceiverAndText(receiver, loginUid, beginnum, pagesize, text);
        if(cur!=null){
            int id = 0;
            IM newim = null;
            List<IMContent> content = null;
            IMContent neiContent = null;
            boolean isInLauncher = isInLauncher();
            while (cur.moveToNext()) {
                id = cur.getInt(0);
                if(newim!=null && id == newim.getId()){
                    if(content == null){
                        content = new ArrayList<IMContent>();
                    }
                    neiContent = new IMContent(cur.getInt(15), cur.getInt(16),
                            cur.getInt(17), cur.getString(18), cur.getString(19),
                            cur.getString(20), cur.getString(21),cur.getLong(22),
                            cur.getString(23),cur.getLong(24),cur.getInt(25),cur.getString(26),
                            cur.getString(27),cur.getString(28));
                    content.add(neiContent);
                }else{
                    if(newim!=null){
                        ChatEntity chatEntity = ChatEntity.IMToChatEnitity(newim,loginUid);
                        chats.add(chatEntity);
                        if(!newim.isPlay()){
                            if(isInLauncher){
                                updateIMIsReadById(newim.getId(), true);
                            }
                        }
                    }
                    newim = new IM(id, cur.getString(1),cur.getString(2),cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
                            cur.getInt(6), IM.intToBoolean(cur.getInt(7)), cur.getInt(8),cur.getString(9),cur.getString(10),
                            cur.getLong(11),cur.getLong(12),cur.getString(13),cur.getLong(14));
                    content = new ArrayList<IMContent>();
                    neiContent = new IMContent(cur.getInt(15), cur.getInt(16),
                            cur.getInt(17), cur.getString(18), cur.getString(19),
                            cur.getString(20), cur.getString(21),cur.getLong(22),
                            cur.getString(23),cur.getLong(24),cur.getInt(25),cur.getString(26),
                            cur.getString(27),cur.getString(28));
                    content.add(neiContent);
                    newim.setContent(content);
                }
            }
            if(newim!=null){
                ChatEntity chatEntity = ChatEntity.IMToChatEnitity(newim,loginUid);
                chats.add(chatEntity);
                if(!newim.isPlay()){
                    if(isInLauncher){
                        updateIMIsReadById(newim.getId(), true);
                    }
                }
            }
            if(chats!=null){
                if(chats.size() > 0){
                    ((ArrayList<ChatEntity>)chats).trimToSize();
                }
            }
            cur.close();
            return chats;
        }else{
            return chats;
        }
    }
    /**
     * 根据时间戳获取IM的id
     * @param creattime
     */
    public synchronized int getIMId(long creattime){
        int id = -1;
        String selection =  "creattime" + " = " + creattime;
        String[] columns = new String[]{"id"};
        Cursor cur = db.query(true, "IM", columns, selection, null, null, null, null,
                null);
        if (cur != null){
            while (cur.moveToNext()) {
                id = cur.getInt(0);
            }
            cur.close();
            return id;
        }else{
            return id;
        }
    }
    /**
     * 根据接收者获取消息(实时消息)
     * @param receiver 接收者
     * @param loginUid 当前登录用户
     * @param beginnum 开始数量
     * @param pagesize 一页消息数
     */
    public synchronized List<ChatEntity> getGroupIM(String receiver, String loginUid,
                                                    int beginnum, int pagesize) {
        List<ChatEntity> chats =  new ArrayList<ChatEntity>();
        Cursor cur =getGroupIMById(receiver, loginUid, beginnum, pagesize);
        if(cur!=null){
            int id = 0;
            IM newim = null;
            List<IMContent> content =null;
            IMContent neiContent = null;
            boolean isInLauncher = isInLauncher();
            while (cur.moveToNext()) {
                id = cur.getInt(0);
                if(newim!=null && id == newim.getId()){
                    if(content == null){
                        content = new ArrayList<IMContent>();
                    }


                    // This constructor takes the content fields starting at contenttype, in the
                    // explicit column order of getGroupIMById.
                    neiContent = new IMContent(cur.getInt(15), cur.getString(16),
                            cur.getString(17), cur.getString(18), cur.getString(19),
                            cur.getLong(20),cur.getString(21),cur.getLong(22),
                            cur.getInt(23),cur.getString(24),cur.getString(25),cur.getString(26));
                    content.add(neiContent);
                }else{
                    if(newim!=null){
                        ChatEntity chatEntity = ChatEntity.IMToChatEnitity(newim,loginUid);
                        //查找回复ppid对应的消息
                        if(newim.getPpid() != 0){
                            IM ppidIM = getIMByPPID(receiver, loginUid, newim.getPpid());
                            if(ppidIM != null){
                                chatEntity.setReplayIM(ppidIM);
                            }
                        }
                        chats.add(chatEntity);
                        if(!newim.isPlay()){
                            if(isInLauncher){
                                updateIMIsReadById(newim.getId(), true);
                            }
                        }
                    }
                    newim = new IM(id, cur.getString(1),cur.getString(2),cur.getLong(4), IM.intToBoolean(cur.getInt(5)),
                            cur.getInt(6), IM.intToBoolean(cur.getInt(7)), cur.getInt(8),cur.getString(9),cur.getString(10),
                            cur.getLong(11),cur.getLong(12),cur.getString(13),cur.getLong(14));
                    newim.setSenderName(cur.getString(27));
                    content = new ArrayList<IMContent>();
                    neiContent = new IMContent(cur.getInt(15), cur.getString(16),
                            cur.getString(17), cur.getString(18), cur.getString(19),
                            cur.getLong(20),cur.getString(21),cur.getLong(22),
                            cur.getInt(23),cur.getString(24),cur.getString(25),cur.getString(26));
                    content.add(neiContent);
                    newim.setContent(content);
                }
            }
            if(newim!=null){
                ChatEntity chatEntity = ChatEntity.IMToChatEnitity(newim,loginUid);
                //查找回复ppid对应的消息
                if(newim.getPpid() != 0){
                    IM ppidIM = getIMByPPID(receiver, loginUid, newim.getPpid());
                    if(ppidIM != null){
                        chatEntity.setReplayIM(ppidIM);
                    }
                }
                chats.add(chatEntity);
                if(!newim.isPlay()){
                    if(isInLauncher){
                        updateIMIsReadById(newim.getId(), true);
                    }
                }
            }
            if(chats!=null){
                if(chats.size() > 0){
                    ((ArrayList<ChatEntity>)chats).trimToSize();
                }
            }
            cur.close();
            return chats;
        }else{
            return chats;
        }
    }
    /**
     * Joins each message with the sender's member rows to get a display name. The clause keeps
     * member rows of this user, and keeps messages whose sender has no member row, where
     * D.loginUid is null. Distinct removes exact repeats, and the LIMIT pages over the joined
     * rows.
     */
    private synchronized Cursor getGroupIMById(String receiver,String loginUid,int beginnum,int pagesize) throws SQLException {
        Cursor cur = null; //查询结果集
        String tabA ="A.";
        String tabB ="B.";
        String tabD ="D.";

        String table = "IM as A left join content as B on " + tabA + "id = " + tabB + "imid left join groupmember as D on "
                + tabA + "sender = " + tabD + "uid";
        String[] columns = new String[]{
                tabA + "id",
                tabA + "sender",
                tabA + "receiver",
                tabA + "loginUid",
                tabA + "creattime",
                tabA + "isread",
                tabA + "sendtype",
                tabA + "isplay",
                tabA + "messagetype",
                tabA + "messageid",
                tabA + "seid",
                tabA + "tss",
                tabA + "tsc",
                tabA + "tpc",
                tabA + "ppid",
                tabB + "contenttype",
                tabB + "text",
                tabB + "link",
                tabB + "path",
                tabB + "format",
                tabB + "length",
                tabB + "contentname",
                tabB + "contentSize",
                tabB + "progress",
                tabB + "checksum",
                tabB + "thumurl",
                tabB + "oriurl",
                tabD + "userName",
                tabD + "loginUid"};


        String selection =  tabA + "loginUid" + " = ?" + " AND " + tabA + "receiver" + " = ?" + " AND "+
                "(" + tabD + "loginUid" + " = ?" + " OR " +tabD + "loginUid" + " is null" + ")";

        String[] selectionArgs = {loginUid,receiver,loginUid};
        String groupBy = null;
        String having = null;
        String orderBy = tabA + "id" + " desc";
        String limit = beginnum +","+pagesize;
        cur = db.query(true,table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        return cur;
    }


    /**
     * 根据登录用户获取组列表数据
     * @param loginUid 用户
     * @param groupTypeArr 组类别
     */
    public synchronized List<Group> getGroupArr(String loginUid, int[] groupTypeArr) {
        if(loginUid == null || groupTypeArr == null || groupTypeArr.length < 1){
            return null;
        }
        List<Group> groupArr = null;//存放组列表数据
        Cursor cur = null;//查询结果集
        String selection = null;
        if(groupTypeArr.length == 1){
            selection = "loginUid" + "= ?" + " AND " + "groupType" + "= ?";
        }else{
            selection = "loginUid" + "= ?" + " AND ";
            for (int i = 0; i < groupTypeArr.length; i++) {
                if(i == 0){
                    selection += "(" + "groupType" + "= ?";
                }else{
                    selection += " OR " + "groupType" + "= ?";
                }
                if(i == groupTypeArr.length -1){
                    selection += ")";
                }
            }
        }
        String[] selectionArgs = new String[groupTypeArr.length+1];
        selectionArgs[0] = loginUid;
        for (int i = 0; i < groupTypeArr.length; i++) {
            selectionArgs[i+1] = groupTypeArr[i]+"";
        }
        String[] columns = new String[]{
                "gid",
                "name",
                "iconPath",
                "description",
                "groupType",
                "memberCount",
                "ownerName",
                "groupver",
                "expandProperty",

        };
        String groupBy = null;
        String having = null;
        String orderBy = "groupType" + "," + "id" + " DESC";
        String limit = null;
        cur  =   db.query(true, "mygroup", columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        if (cur == null) {
            return groupArr;
        }
        if (groupArr == null) {
            groupArr = new ArrayList<Group>();
        }
        while (cur.moveToNext()) {
            groupArr.add(new Group(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getInt(4), cur.getInt(5), cur.getString(6), null,cur.getInt(7)));
        }
        cur.close();
        if(groupArr!= null){
            if(groupArr.size() > 0){
                ((ArrayList<Group>)groupArr).trimToSize();
            }
        }
        return groupArr;
    }

    /**
     * 根据条件获取会议列表
     * @param loginUid 登录用户
     * @param groupTypeArr 会议类型
     * @param name 模糊搜索会议名称
     * @param gid 会议号
     * @param description 模糊搜索会议描述
     * @param beginnum 开始条数
     * @param pagesize 一页显示条数
     */
    public synchronized List<Group> getMeetingGroupArr(String loginUid, int[] groupTypeArr, String name,String gid,String description,int beginnum,int pagesize) {
        if(loginUid == null || groupTypeArr == null || groupTypeArr.length < 1){
            return null;
        }else if(pagesize == 0){
            pagesize = 99999;
        }
        List<Group> groupArr = null;//存放组列表数据
        Cursor cur = null;//查询结果集
        String selection = null;
        if(groupTypeArr.length == 1){
            selection = "loginUid" + "= ?" + " AND " + "groupType" + "= ?";
        }else{
            selection = "loginUid" + "= ?" + " AND ";
            for (int i = 0; i < groupTypeArr.length; i++) {
                if(i == 0){
                    selection += "(" + "groupType" + "= ?";
                }else{
                    selection += " OR " + "groupType" + "= ?";
                }
                if(i == groupTypeArr.length -1){
                    selection += ")";
                }
            }
        }
        List<String> filterArgs = new ArrayList<String>();//搜索条件参数
        if(!TextUtils.isEmpty(name)){
            selection += " AND " + "name" + " like ?";
            filterArgs.add(name + "%");
        }
        if(!TextUtils.isEmpty(gid)){
            selection += " AND " + "gid" + " = ?";
            filterArgs.add(gid);
        }
        if(!TextUtils.isEmpty(description)){
            selection += " AND " + "description" + " like ?";
            filterArgs.add(description + "%");
        }
        // Array size is 1 + the number of types + the number of filters. For example, two types
        // plus a name filter give 4 slots: uid, the two types, and name%.
        String[] selectionArgs = new String[groupTypeArr.length+1+filterArgs.size()];
        selectionArgs[0] = loginUid;
        for (int i = 0; i < groupTypeArr.length; i++) {
            selectionArgs[i+1] = groupTypeArr[i]+"";
        }
        for (int i = 0; i < filterArgs.size(); i++) {
            selectionArgs[groupTypeArr.length+1+i] = filterArgs.get(i);
        }
        String[] columns = new String[]{
                "gid",
                "name",
                "iconPath",
                "description",
                "groupType",
                "memberCount",
                "ownerName",
                "groupver",
                "expandProperty"
        };
        String groupBy = null;
        String having = null;
        String orderBy = "groupType" + "," + "id" + " DESC";//排序以  gtype,id 顺序
        String limit = beginnum+","+pagesize;
        cur  =   db.query(true, "mygroup", columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        if (cur == null) {
            return groupArr;
        }
        if (groupArr == null) {
            groupArr = new ArrayList<Group>();
        }
        while (cur.moveToNext()) {
            groupArr.add(new Group(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getInt(4), cur.getInt(5), cur.getString(6), null,cur.getInt(7)));
        }
        cur.close();
        if(groupArr!= null){
            if(groupArr.size() > 0){
                ((ArrayList<Group>)groupArr).trimToSize();
            }
        }
        return groupArr;
    }


    /**
     * 根据组ID获取组成员列表
     * @param name 模糊查询的名称
     * @param gid 组ID
     * @param loginUid 登录用户
     */
    public synchronized List<GroupMember> getGroupMembers(String name,String gid,String loginUid){
        List<GroupMember> membersArr = null;//存放组成员列表数据
        Cursor cur = null;//查询结果集
        String tabA = "A.";
        String tabB = "B.";
        String table = "groupmember as A left join contacts as B on (" + tabA + "uid" + "=" + tabB + "uid AND " + tabA + "loginUid" + "=" + tabB + "loginUid )";
        String[] columns = new String[]{
                tabA+"gid",
                tabA+"uid",
                tabA+"type",
                tabA+"userName",
                tabB+"name",
                tabB+"iconPath",
                tabA+"sipNum",
                tabA+"MobileNum",
                tabB+"loginUid"};
        String selection = tabA+"gid" + "= ?"
                + " AND " + tabA+"loginUid" + "= ?";
        String[] selectionArgs = {gid,loginUid};
        if(name != null && !TextUtils.isEmpty(name)){
            selection += " AND " + "("+ tabB +"name" + " like ?" +
                    " OR " +  tabB +"initial" + " like ?" +
                    " OR " +  tabB +"pinyin" + " like ?" +
                    " OR " + tabA +"userName" + " = ?"+")";
            selectionArgs = new String[]{gid,loginUid,name + "%","%" + name + "%",name + "%",name};
        }
        String groupBy = null;
        String having = null;
        String orderBy = "type" + " desc";
        String limit = null;
        cur  =   db.query(true, table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        if (cur == null) {
            return membersArr;
        }
        String preuid = null;
        while (cur.moveToNext()) {
            if (membersArr == null) {
                membersArr = new ArrayList<GroupMember>();
            }
            String gidg = cur.getString(0);
            String uid = cur.getString(1);
            int type = cur.getInt(2);
            String technicalname = cur.getString(3);
            String name1 = cur.getString(4);
            String icon = cur.getString(5);
            String sipnum = cur.getString(6);
            String mobilenum = cur.getString(7);
            String contactsLogin = cur.getString(8);
            // 跳过属于其他登录用户的联系人记录
            if(contactsLogin != null){
                if(!loginUid.equals(contactsLogin)){
                    continue;
                }
            }
            // A person held in several organizations joins once per contact row; comparing with
            // the previous uid keeps one. uid must not be null.
            if(!uid.equals(preuid)){
                membersArr.add(new GroupMember(gidg, uid, type, technicalname, name1, icon, sipnum, mobilenum));
            }
            preuid = uid;
        }
        cur.close();
        if(membersArr!= null){
            if(membersArr.size() > 0){
                ((ArrayList<GroupMember>)membersArr).trimToSize();
            }
        }
        return membersArr;
    }





    /**
     * Returns the member with its contact name and icon. Rows joined to another user's contact are
     * skipped, and when several rows remain the last one wins. Null when the member is absent.
     */
    public synchronized GroupMember getGroupMember(String gid, String userId, String loginUid){
        GroupMember member = null;

        final String AT1 = "A.";
        final String AT2 = "B.";

        String table = "groupmember as A left join contacts as B on ("+AT1+"uid="+AT2+"uid AND "+AT1+"loginUid="+AT2+"loginUid )";

        String[] columns = { AT1+"gid", AT1+"uid", AT1+"type", AT1+"userName", AT2+"name", AT2+"iconPath", AT2+"loginUid" };

        String selection = AT1+"gid= ?"+" AND "+AT1+"uid= ?"+" AND "+AT1+"loginUid= ?";

        String[] selectionArgs = {gid, userId, loginUid};

        Cursor cur = db.query(true, table, columns, selection, selectionArgs, null, null, null, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                String logInUid = cur.getString(6);
                if (logInUid != null && !loginUid.equals(logInUid)) {
                    continue;
                }

                String gid_1 = cur.getString(0);
                String uid_1 = cur.getString(1);
                int type = cur.getInt(2);
                String userName = cur.getString(3);
                String nickName = cur.getString(4);
                String iconPath = cur.getString(5);

                member = new GroupMember(gid_1,uid_1,type,userName,nickName,iconPath);
            }
            cur.close();
        }
        return member;
    }

    /**
     * Lists the user's notices newest first, each joined with its group for a fallback name and
     * the icon. Null when there are none.
     */
    public synchronized  List<GroupNotify> getGroupNotifyArr(String loginUid){
        ArrayList<GroupNotify> groupNotifyArr = null;

        final String AT1 = "A.";
        final String AT2 = "B.";

        String table = "groupnotify as A left join mygroup as B on ("+AT1+"gid="+AT2+"gid AND "+AT1+"loginUid="+AT2+"loginUid )";

        String[] columns = { AT1+"id", AT1+"type", AT1+"text", AT1+"time", AT1+"gid",
                AT1+"gn", AT1+"uid", AT1+"un", AT1+"si", AT1+"ruid",
                AT2+"name", AT2+"iconPath" };

        String selection = AT1+"loginUid= ?";
        String[] selectionArgs = {loginUid};
        String orderBy = AT1+"time"+" desc";

        Cursor cur = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                if(groupNotifyArr == null){
                    groupNotifyArr = new ArrayList<GroupNotify>();
                }

                int id_1 = cur.getInt(0);
                int type = cur.getInt(1);
                String text = cur.getString(2);
                long time = cur.getLong(3);
                String gid_1 = cur.getString(4);

                // Falls back to the group's own name when the notice carries none
                String gn_1 = cur.getString(5);
                String name = cur.getString(10);
                String gn = (gn_1 == null || TextUtils.isEmpty(gn_1))?name:gn_1;

                String uid_1 = cur.getString(6);
                String un = cur.getString(7);
                String si = cur.getString(8);
                String ruid = cur.getString(9);
                String head_icon = cur.getString(11);
                GroupNotify groupNotify = new GroupNotify(id_1,type,text,time,gid_1,gn,uid_1,un,si,ruid,head_icon);

                groupNotifyArr.add(groupNotify);
            }
            cur.close();
            if (groupNotifyArr != null && groupNotifyArr.size() > 0) {
                groupNotifyArr.trimToSize();
            }
        }

        return groupNotifyArr;
    }
   //获取未读群通知总数
   public synchronized long getSumGroupNotify(String loginUid){
       long sum = 0;
       String[] selectionArgs = {loginUid};
       Cursor cur = db.rawQuery("select count(*) from groupnotify where loginUid= ? and isread=0 ", selectionArgs);
       if(cur!=null){
           if(cur.moveToFirst()){
               sum = cur.getLong(0);
           }
           cur.close();
       }
       return sum;
   }

    // 文件传输
    // 获取文件传输历史
    public synchronized List<TransferModel> getTransferRecordList(String loginUid){
        ArrayList<TransferModel> transferRecordList = null;

        String table = "transferrecord";

        String[] columns = { "tid", "type", "fileName", "url", "localPath",
                "contentSize", "progress", "checksum" };

        String selection = "loginUid= ?";
        String[] selectionArgs = {loginUid};

        Cursor cur = db.query(true, table, columns, selection, selectionArgs, null, null, null, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                if(transferRecordList == null){
                    transferRecordList = new ArrayList<TransferModel>();
                }

                int type = cur.getInt(1);
                String fileName = cur.getString(2);
                String url = cur.getString(3);
                String localPath = cur.getString(4);

                long contentSize = cur.getLong(5);
                int progress = cur.getInt(6);
                String checksum = cur.getString(7);

                TransferModel model = new TransferModel(type, fileName, url, localPath, contentSize, progress, checksum);

                transferRecordList.add(model);
            }
            cur.close();
            if (transferRecordList != null && transferRecordList.size() > 0) {
                transferRecordList.trimToSize();
            }
        }

        return transferRecordList;

    }
    // 将群通知标记为已读
    public synchronized boolean updateSumGroupNotify(String loginUid){
        ContentValues initialValues = new ContentValues();
        initialValues.put("isread", "1");
        String whereClause = "isread= 0 AND loginUid= ? ";
        String[] whereArgs = { loginUid };
        return db.update("groupnotify", initialValues, whereClause, whereArgs) > 0;
    }
    //  删除文件传输历史
    public synchronized boolean deleteTransferRecordByTid(String tid, String loginUid){
        String whereClause = new String("tid= ? AND loginUid = ?");
        String[] whereArgs = { tid, loginUid };
        return db.delete("transferrecord", whereClause, whereArgs) > 0;
    }

    /**
     * Sets istop for one entry; uid is the login user and is bound first.
     */
    public synchronized boolean updateTopOrUntopLatestChat(String cid, String uid, long istop){
        ContentValues initialValues = new ContentValues();
        initialValues.put("istop", istop);

        String whereClause = "loginUid=?   and cid=?";
        String[] whereArgs = { uid, cid};

        return db.update("latestchat", initialValues, whereClause, whereArgs) > 0;
    }

    // Rows come sorted by conference id, so members are attached to the most recent conference
    public synchronized List<MeetInfoModel> getConferAndMembersHisSearchDB(String uid) {
        if(uid == null)
            return null;

        List<MeetInfoModel> meetArr = null;

        String pnumber = "";
        String pconfid = "";
        MeetInfoModel pmeet = null;

        Cursor cur = selectAllHisMeet(uid);
        if (cur != null) {
            while (cur.moveToNext()) {
                String confid = cur.getString(0);
                if (confid == null)
                    confid = "";

                if (!confid.equals(pconfid)) {
                    if(pmeet != null && pmeet.getMeetmemberList() != null && pmeet.getMeetmemberList().size() > 0)
                        ((ArrayList<MeetMemberModel>)pmeet.getMeetmemberList()).trimToSize();

                    if(meetArr == null)
                        meetArr = new ArrayList<MeetInfoModel>();

                    MeetInfoModel meet = new MeetInfoModel(cur.getString(0), cur.getString(1),
                            cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5),
                            cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9),
                            cur.getString(10));

                    List<MeetMemberModel> meetmemberArr = new ArrayList<MeetMemberModel>();
                    meet.setMeetmemberList(meetmemberArr);

                    meetArr.add(meet);

                    pconfid = confid;
                    pmeet = meet;
                }

                String number = cur.getString(12);
                if (number == null)
                    number = "";

                // The member fields come from the conference id (0), createruid (10), number (12),
                // state (13), the flag columns (14 to 16), memberuid (17), channel (18) and the
                // contact name and icon (19, 20).
                if (!pnumber.equals(number) && pmeet != null && pmeet.getId().equals(pconfid)) {
                    MeetMemberModel meetmember = new MeetMemberModel(cur.getString(12), cur.getString(14),
                            cur.getString(16), cur.getString(15), cur.getString(19), cur.getString(20),
                            cur.getString(0), cur.getString(13), cur.getString(10),
                            cur.getString(17), cur.getString(18));

                    pmeet.getMeetmemberList().add(meetmember);
                }
            }
            if (cur != null) {
                cur.close();
            }
        }

        if (meetArr != null && meetArr.size() > 0)
            ((ArrayList<MeetInfoModel>)meetArr).trimToSize();

        return meetArr;
    }

    /**
     * The left joins keep conferences with no members and members with no contact. Columns 0 to 10
     * describe the conference, 11 to 18 the member, and 19 to 20 the contact. Returns null for a
     * null uid.
     */
    public synchronized Cursor selectAllHisMeet(String uid) {

        net.sqlcipher.Cursor mCursor = null;
        if(uid != null) {
            final String AT1 = "A.";
            final String AT2 = "B.";
            final String AT3 = "C.";
            String[] columns = {
                    AT1+"id", AT1+"conf_name", AT1+"start_time", AT1+"member_num", AT1+"state",
                    AT1+"theme", AT1+"creater", AT1+"end_time", AT1+"member_num_total", AT1+"create_time",
                    AT1+"createruid", AT2+"id", AT2+"number", AT2+"memberstate", AT2+"is_moderator",
                    AT2+"is_mute", AT2+"is_slient", AT2+"memberuid", AT2+"channel", AT3+"name",
                    AT3+"iconPath" };

            String selection = AT1+"createruid" + " = ? ";
            String[] selectionArgs = {uid};

            String table = "historyconferenceinfo as A left join historyconferencemembers as B on "+AT1+"id = "+AT2+"conf_id left join contacts as C on "+AT2+"memberuid = "+AT3+"uid";
            String orderBy = AT1+"id" + " desc,"+AT2+"number" + " desc";

            mCursor = db.query(true, table, columns, selection,
                    selectionArgs, null, null, orderBy, null);
        }
        return mCursor;
    }
    /**
     * Replaces the uid's stored conference history with meetArr; a null list leaves it untouched.
     */
    public synchronized void saveNewHismeetArr( List<MeetInfoModel> meetArr, String uid) {
        if (meetArr == null)
            return;

        // Member rows are deleted before conference rows; both are found by createruid.
        deleteHismembermeet(uid);
        deleteHismeet(uid);

        // Walks the list from the end, so the first conference in the list, and the first member
        // of each, is inserted last. Each row is stored under uid, which the delete above and
        // selectAllHisMeet look for.
        for (int i = meetArr.size() - 1; i >= 0; i--) {
            MeetInfoModel meet = meetArr.get(i);
            meet.setCreateruid(uid);
            insertHismeet(meet);

            if (meet.getMeetmemberList() != null && meet.getMeetmemberList().size() > 0) {
                List<MeetMemberModel> meetmemberArr = meet.getMeetmemberList();
                for (int j = meetmemberArr.size() - 1; j >= 0; j--) {
                    MeetMemberModel meetmember = meetmemberArr.get(j);
                    meetmember.setCreateruid(uid);
                    insertHismeetmember(meetmember);
                }
            }
        }
    }

    /**
     * CONFLICT_REPLACE makes a conference with an already stored id replace the old row.
     * Exceptions are printed and reported as -1.
     */
    private synchronized long insertHismeet( MeetInfoModel meet) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", meet.getId());
        initialValues.put("conf_name", meet.getConfName());
        initialValues.put("start_time", meet.getStartTime());
        initialValues.put("member_num", meet.getMember_num());
        initialValues.put("member_num_total", meet.getMember_num_total());

        initialValues.put("state", meet.getState());
        initialValues.put("theme", meet.getTheme());
        initialValues.put("creater", meet.getCreator());
        initialValues.put("end_time", meet.getEndTime());

        initialValues.put("create_time", meet.getCreatetime());
        initialValues.put("createruid", meet.getCreateruid());

        long res=-1;
        try {
            res = db.insertWithOnConflict("historyconferenceinfo", "id", initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return res;
    }
    /**
     * Deletes all conferences stored under uid and returns the count.
     */
    public synchronized int deleteHismeet( String uid) {
        String whereClause = new String("createruid= ?  ");
        String[] whereArgs = { uid };
        return db.delete("historyconferenceinfo", whereClause, whereArgs);
    }
    /**
     * Deletes all member rows stored under uid and returns the count.
     */
    public synchronized int deleteHismembermeet( String uid) {
        String whereClause = new String("createruid= ? ");
        String[] whereArgs = { uid };
        return db.delete("historyconferencemembers", whereClause, whereArgs);
    }
    /**
     * Plain insert of one member row; repeated saves are cleared first by deleteHismembermeet.
     */
    private synchronized long insertHismeetmember( MeetMemberModel meetmember) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("conf_id", meetmember.getConf_id());
        initialValues.put("number", meetmember.getNumber());
        initialValues.put("memberstate", meetmember.getState());

        initialValues.put("is_moderator", meetmember.getIs_moderator());
        initialValues.put("is_mute", meetmember.getIs_mute());
        initialValues.put("is_slient", meetmember.getIs_slient());

        initialValues.put("memberuid", meetmember.getMemberuid());
        initialValues.put("createruid", meetmember.getCreateruid());

        initialValues.put("channel", meetmember.getChannel());

        return db.insert("historyconferencemembers", null, initialValues);
    }

    /**
     * Prepares a keyword for inline use in LIKE ... ESCAPE '/'. The escape character '/' is
     * doubled first so the prefixes added afterwards are not doubled again. Quotes are doubled for
     * the SQL literal. For example, "50%_x" becomes "50/%/_x". The keyword must not be null.
     */
    public static String sqliteEscape(String keyWord){
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&","/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }

    //call logs
    private synchronized  Cursor getCallLogById(String loginUid) {
        String table = "historycalllog";

        String[] columns = new String[] {
                "id", "loginUid", "remote_contact", "remote_displayname",
                "call_direction", "call_status", "call_timestamp", "call_duration", "alert_info", "call_name", "call_type", "call_icon", "call_uid" };

        String selection = "loginUid = ?";

        String[] selectionArgs = {loginUid};

        String orderByString = "call_timestamp desc";

        Cursor cur = db.query(table, columns, selection, selectionArgs, null, null, orderByString);

        return cur;

    }

    /**
     * Same columns and order as getCallLogById, narrowed to one remote uid.
     */
    private synchronized Cursor getCallLogByRemoteUid(String loginUid, String remoteUid){
        String table = "historycalllog";

        String[] columns = new String[] {
                "id", "loginUid", "remote_contact", "remote_displayname",
                "call_direction", "call_status", "call_timestamp", "call_duration", "alert_info", "call_name", "call_type", "call_icon", "call_uid" };

        String selection = "loginUid = ? and call_uid = ?";

        String[] selectionArgs = {loginUid, remoteUid};

        String orderByString = "call_timestamp desc";

        Cursor cur = db.query(table, columns, selection, selectionArgs, null, null, orderByString);

        return cur;
    }

    /**
     * Converts each row with the index layout above. Returns an empty list rather than null when
     * there is nothing to read.
     */
    public synchronized List<CallLog> getCallLogs(String loginUid) {
        ArrayList<CallLog> callLogList = new ArrayList<CallLog>();
        if(loginUid != null) {
            Cursor cursor = getCallLogById(loginUid);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String login_uid = cursor.getString(1);
                    String remote_contact = cursor.getString(2);
                    String remote_display_name = cursor.getString(3);
                    int call_direction = cursor.getInt(4);
                    int call_status = cursor.getInt(5);
                    long call_timestamp = cursor.getLong(6);
                    int call_duration = cursor.getInt(7);
                    String alert_info = cursor.getString(8);
                    String remoteName = cursor.getString(9);
                    int remoteType = cursor.getInt(10);

                    String remoteIconPath = cursor.getString(11);
                    String remoteUid = cursor.getString(12);

                    CallLog callLog = new CallLog(id, login_uid, remote_contact,
                            remote_display_name, call_direction, call_status, call_timestamp,call_duration,
                            alert_info, remoteName, remoteIconPath, remoteType, remoteUid);
                    Log.d("TEST callLog", callLog.toString());
                    callLogList.add(callLog);
                }
                cursor.close();

                if (callLogList != null && !callLogList.isEmpty()) {
                    callLogList.trimToSize();
                }
            }
        }
        return callLogList;

    }

    /**
     * Per-remote variant; also returns an empty list, never null.
     */
    public synchronized List<CallLog> getCallLogs(String loginUid, String remoteUid) {
        ArrayList<CallLog> callLogList = new ArrayList<CallLog>();
        if(loginUid != null) {
            Cursor cursor = getCallLogByRemoteUid(loginUid, remoteUid);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String login_uid = cursor.getString(1);
                    String remote_contact = cursor.getString(2);
                    String remote_display_name = cursor.getString(3);
                    int call_direction = cursor.getInt(4);
                    int call_status = cursor.getInt(5);
                    long call_timestamp = cursor.getLong(6);
                    int call_duration = cursor.getInt(7);
                    String alert_info = cursor.getString(8);
                    String remoteName = cursor.getString(9);
                    int remoteType = cursor.getInt(10);

                    String remoteIconPath = cursor.getString(11);
                    String calllog_remoteUid = cursor.getString(12);

                    callLogList.add(new CallLog(id, login_uid, remote_contact,
                            remote_display_name, call_direction, call_status, call_timestamp,call_duration,
                            alert_info, remoteName, remoteIconPath, remoteType, calllog_remoteUid));

                }
                cursor.close();
                if (callLogList != null && !callLogList.isEmpty()) {
                    callLogList.trimToSize();
                }
            }
        }
        return callLogList;
    }

    /**
     * Deletes by the stored display name, so every call with that name goes at once; returns the
     * count.
     */
    public synchronized int deleteCallLogs(String loginUid, String remoteDisplayName) {
        String whereClause = new String("loginUid = ?  and remote_displayname = ?");
        String[] whereArgs = {loginUid, remoteDisplayName};
        return db.delete("historycalllog", whereClause, whereArgs);
    }

    /**
     * Deletes all of the user's messages in a group: first each message's content rows, taking the
     * id from column 0, then the IM rows.
     */
    public void deleteGroupIM(final String groupId, final String loginUid) throws SQLException {
        String whereClause1 = new String("loginUid = ? AND receiver = ?");
        String[] whereArgs1 = {loginUid, groupId};

        String whereClause2 = new String("imid=?");

        Cursor cur = db.query("IM", null, whereClause1, whereArgs1, null, null, null);

        while(cur.moveToNext()){
            String imid = String.valueOf(cur.getInt(0));

            String[] whereArg2 = { imid };

            db.delete("content", whereClause2, whereArg2);
        }
        cur.close();

        db.delete("IM", whereClause1, whereArgs1);
    }

    /**
     * Deletes the two-way conversation between loginUser and contacts, removing content rows
     * before the IM rows.
     */
    public void deleteIM2(final String contacts, final String loginUser) throws SQLException {
        String whereClause1 = new String("loginUid = ? AND ((sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?))");
        String[] whereArgs1 = {loginUser, contacts, loginUser, loginUser, contacts};

        String whereClause2 = new String("imid=?");

        Cursor cur = db.query("IM", null, whereClause1, whereArgs1, null, null, null);

        while(cur.moveToNext()){
            String imid = String.valueOf(cur.getInt(0));

            String[] whereArg2 = { imid };

            db.delete("content", whereClause2, whereArg2);
        }
        cur.close();

        db.delete("IM", whereClause1, whereArgs1);
    }

    //end call logs


	
	private synchronized long insertLightApp(LAppModel lam, String loginUid) {

		// A null model returns 0, not the -1 of a failed insert. The original name
		// (getLAppNameOri) is stored.
		if (lam == null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid", loginUid);
		initialValues.put("LAppID", lam.getLAppID());
		initialValues.put("LAppName", lam.getLAppNameOri());
		initialValues.put("LAppDesc", lam.getLAppDesc());
		initialValues.put("LAppIconUrl", lam.getLAppIconUrl());
		initialValues.put("LAppIconGroupUrl", lam.getLAppIconGroupUrl());
		initialValues
				.put("LAppIconGroupSelect", lam.getLAppIconGroupSelect());
		initialValues.put("LAppURL", lam.getLAppURL());
		initialValues.put("LAppAPI_Key", lam.getLAppAPI_Key());
		initialValues.put("LAppVer", lam.getLAppVer());
		initialValues.put("LAppAskApkVer", lam.getLAppAskApkVer());
		initialValues.put("LApp_Res_Type", lam.getLApp_Res_Type());
		initialValues.put("LApp_Call_Type", lam.getLApp_Call_Type());
		initialValues.put("notice_way", lam.getNotice_way());
		initialValues.put("show_way", lam.getShow_way());
		initialValues.put("webType", lam.getWebType());
		initialValues.put("git", lam.getGit());
		initialValues.put("repositoryVer",lam.getLocalLAppRepositoryVer());
		initialValues.put("eid",lam.getEid());
		// the API key is kept out of the log
		ContentValues logValues = new ContentValues(initialValues);
		logValues.remove("LAppAPI_Key");
		Log.e("insertLightApp:", logValues.toString());
		long a = db.insert("lightapp", null, initialValues);

		return a;
	}

	/**
	 * Rewrites every field except LAppID, which together with loginUid is the key; returns whether
	 * a row changed.
	 */
	private  synchronized boolean updateLightAppInfo(LAppModel lapp,
			String loginUid) {
		boolean res = false;
		if (lapp != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginUid", loginUid);
			initialValues.put("LAppName", lapp.getLAppNameOri());
			initialValues.put("LAppDesc", lapp.getLAppDesc());
			initialValues.put("LAppIconUrl", lapp.getLAppIconUrl());
			initialValues
					.put("LAppIconGroupUrl", lapp.getLAppIconGroupUrl());
			initialValues.put("LAppIconGroupSelect",
					lapp.getLAppIconGroupSelect());
			initialValues.put("LAppURL", lapp.getLAppURL());
			initialValues.put("LAppAPI_Key", lapp.getLAppAPI_Key());
			initialValues.put("LAppVer", lapp.getLAppVer());
			initialValues.put("LAppAskApkVer", lapp.getLAppAskApkVer());
			initialValues.put("LApp_Res_Type", lapp.getLApp_Res_Type());
			initialValues.put("LApp_Call_Type", lapp.getLApp_Call_Type());
			initialValues.put("notice_way", lapp.getNotice_way());
			initialValues.put("show_way", lapp.getShow_way());
			initialValues.put("webType", lapp.getWebType());
			initialValues.put("git", lapp.getGit());
			initialValues.put("repositoryVer",lapp.getLocalLAppRepositoryVer());
			initialValues.put("eid",lapp.getEid());
			
			
			String whereClause = new String("LAppID =? AND loginUid = ?");
			String[] whereArgs = new String[] { lapp.getLAppID(), loginUid };
			
			if(db.update("lightapp", initialValues, whereClause, whereArgs)>0)
					res = true;
				else
					res =false;
		}
		return res;
	}
	/**
	 * Changes only repositoryVer for the app and user.
	 */
	public  synchronized boolean updateLAppRepositoryVer(LAppModel lapp,
			String loginUid) {
		boolean res = false;
		if (lapp != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("repositoryVer",lapp.getLocalLAppRepositoryVer());

			String whereClause = new String("LAppID =? AND loginUid = ?");
			String[] whereArgs = new String[] { lapp.getLAppID(), loginUid };
			
			if(db.update("lightapp", initialValues, whereClause, whereArgs)>0)
					res = true;
				else
					res =false;
		}
		return res;
	}
	/**
	 * Upsert: update when the app is stored for the user, otherwise insert through
	 * saveLightAppToDataBase.
	 */
	public synchronized void updateLightApp(LAppModel lapp,String loginUid) {
		if(lapp != null && loginUid != null)
		{
			if (selectedIsLightAppExist(lapp.getLAppID(),loginUid))
				updateLightAppInfo(lapp, loginUid);
			else
				saveLightAppToDataBase(lapp,loginUid);
		}
	}

	/**
	 * Light-app notifications go through the same capped latest-chat upsert as chats.
	 */
	public synchronized void updateLightAppMessage(LatestContactObject object,String loginUid,int latestChatLimit)
	{
		updateLatestChat(object,loginUid,latestChatLimit);
	}
	/**
	 * Applies the per-app upsert to each element, keeping apps that are not in the list.
	 */
	public  synchronized void updateListLightAppArrInfo(List<LAppModel> lappArr,String loginUid) {
		if(lappArr != null && loginUid != null)
		{
			for(LAppModel lapp:lappArr)
			{
				if(selectedIsLightAppExist(lapp.getLAppID(),loginUid))
					updateLightAppInfo(lapp,loginUid);
				else
					saveLightAppToDataBase(lapp,loginUid);		
			}
		}
	}
	/**
	 * A null id gives false without a query.
	 */
	public  synchronized boolean selectedIsLightAppExist(String lightAppID,String loginUid) {
		boolean isExist = false;
		if (lightAppID != null)
		{
			String selection = "LAppID = ? AND loginUid = ?";
			String[] selectionArgs = new String[] { lightAppID,loginUid };
            String[] columns = {"id"};
			Cursor cur = db.query("lightapp", columns, selection, selectionArgs,
					null, null, null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					isExist = true;
				}
				cur.close();
			}
		}
		return isExist;
	}
	
	/**
	 * Insert when absent, update when present; null arguments do nothing.
	 */
	public  synchronized void saveLightAppToDataBase(LAppModel lapp,String loginUid){
		if(lapp != null && loginUid != null)
		{
			if (!selectedIsLightAppExist(lapp.getLAppID(),loginUid))
			{
				long a = insertLightApp(lapp,loginUid);
				Log.e("saveLightAppToDataBase", "insert:a=" + a);
			}
			else
			{
				boolean res = updateLightAppInfo(lapp,loginUid);
				Log.e("saveLightAppToDataBase", "insert:update="+res);
			}
		}
	}
	/**
	 * Deletes all of the user's apps first, so each element is normally inserted. If the list
	 * repeats an LAppID, the later element updates the row the earlier one created.
	 */
	public synchronized void saveLightAppListToDataBase(List<LAppModel> lappArr,String loginUid){
		if(lappArr != null && loginUid != null)
		{
			deleteLightAppByLoginUid(loginUid);
			for(LAppModel lapp:lappArr)
			{
				saveLightAppToDataBase(lapp,loginUid);
			}
		}
	}
	/**
	 * Removes one app for the user and returns the count.
	 */
	public  synchronized int deleteLightAppByID(String lightAppID,String loginUid) {
		String whereClause = new String("LAppID= ? AND loginUid= ?");
		String[] whereArgs = new String[] { lightAppID,loginUid };
		return db.delete("lightapp", whereClause, whereArgs);
	}
	
	public  synchronized int deleteLightAppByLoginUid(String loginUid) {
		String whereClause = new String("loginUid= ?");
		String[] whereArgs = new String[] { loginUid };
		return db.delete("lightapp", whereClause, whereArgs);
	}
	
	/**
	 * Column order matches the LAppModel constructor: positions 8 to 14 are ints, 15 git is a
	 * string, 16 repositoryVer is an int, 17 is eid.
	 */
	private  synchronized Cursor selectLightAppByID(String lightAppID,String loginUid) {

		String selection = "LAppID = ? AND loginUid = ?";
		String[] selectionArgs = new String[] { lightAppID,loginUid };
		String[] columns = { "LAppID", "LAppName", "LAppDesc", "LAppIconUrl",
				"LAppIconGroupUrl", "LAppIconGroupSelect", "LAppURL",
				"LAppAPI_Key", "LAppVer", "LAppAskApkVer", "LApp_Res_Type",
				"LApp_Call_Type", "notice_way", "show_way", "webType", "git","repositoryVer","eid" };
		
		return db.query("lightapp", columns, selection, selectionArgs,
				null, null, null);
	}
	private  synchronized Cursor selectLightAppByLoginUid(String loginUid) {

		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "LAppID", "LAppName", "LAppDesc", "LAppIconUrl",
				"LAppIconGroupUrl", "LAppIconGroupSelect", "LAppURL",
				"LAppAPI_Key", "LAppVer", "LAppAskApkVer", "LApp_Res_Type",
				"LApp_Call_Type", "notice_way", "show_way", "webType", "git","repositoryVer","eid" };
		return db.query("lightapp", columns, selection, selectionArgs,
				null, null, null);
	}
	/**
	 * Builds the first stored row for that app and user, or returns null.
	 */
	public  synchronized LAppModel getLightApp(String lightAppID,String loginUid) {
		LAppModel lightApp = null;
		Cursor cur = selectLightAppByID(lightAppID,loginUid);
		if (cur != null) {
			Log.e("getLightApp", cur.getCount() + "");
			if (cur.moveToNext()) {
				lightApp = new LAppModel(cur.getString(0), cur.getString(1),
						cur.getString(2), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getString(6), cur.getString(7),
						cur.getInt(8), cur.getInt(9), cur.getInt(10),
						cur.getInt(11), cur.getInt(12), cur.getInt(13),
						cur.getInt(14), cur.getString(15), cur.getInt(16), cur.getString(17));

			}
		}
		if (cur != null) {

			cur.close();

		}
		return lightApp;
	}
	/**
	 * Returns every stored app for the user; the list is empty, not null, when none are stored.
	 */
	public  synchronized List<LAppModel> getLightAppList(String loginUid)
	{
		List<LAppModel> lappArr = new ArrayList<LAppModel>();
		Cursor cur = selectLightAppByLoginUid(loginUid);
		if (cur != null) {
			Log.e("getLightApp", cur.getCount() + "");
			while (cur.moveToNext()) {
				lappArr.add(new LAppModel(cur.getString(0), cur.getString(1),
						cur.getString(2), cur.getString(3), cur.getString(4),
						cur.getString(5), cur.getString(6), cur.getString(7),
						cur.getInt(8), cur.getInt(9), cur.getInt(10),
						cur.getInt(11), cur.getInt(12), cur.getInt(13),
						cur.getInt(14), cur.getString(15), cur.getInt(16), cur.getString(17)));

			}
		}
		if (cur != null) {

			cur.close();

		}
		return lappArr;
	}
	/***************************************************轻应用页签相关操作函数************************************************/
	private synchronized long insertLightAppTab(LightAppTabModel latm,String loginUid)
	{
		// Null arguments return 0 without inserting.
		if(latm == null || loginUid == null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("tabID", latm.getTabID());
		initialValues.put("name", latm.getNameOri());
		initialValues.put("iconurl", latm.getIconUrl());
		initialValues.put("iconurl_selected", latm.getIconSelectedurl());
		initialValues.put("iconurl_high", latm.getIconUrl_High());
		initialValues.put("iconurl_selected_high", latm.getIconSelectedurl_High());
		initialValues.put("show_column", latm.getShowColumn());
		initialValues.put("loginUid", loginUid);
		Log.e("insertLightAppTab:", initialValues.toString());
		return db.insert("lightapptab", null, initialValues);
	}
	/**
	 * Clears the user's tabs; insertLightAppTabList does not do this itself.
	 */
	public synchronized int deleteLightAppTabByLoginUid(String loginUid)
	{
		String whereClause = new String("loginUid= ?");
		String[] whereArgs = new String[] { loginUid };
		return db.delete("lightapptab", whereClause, whereArgs);
	}
	
	private synchronized Cursor selectLightAppTabByLoginUid(String loginUid) {

		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "id", "tabID", "name", "iconurl",
				"iconurl_selected", "iconurl_high", "iconurl_selected_high","show_column" };
		return db.query("lightapptab", columns, selection, selectionArgs,
				null, null, null);
	}
	
	/**
	 * Keys are tab ids as decimal strings, and a later row with the same tabID replaces the
	 * earlier one. Returns null when the user has no tabs.
	 */
	public synchronized HashMap<String, LightAppTabModel> getLightAppTabMap(String loginUid) {
		HashMap<String, LightAppTabModel> lightAppTabMap = null;
		Cursor cur = selectLightAppTabByLoginUid(loginUid);
		if (cur != null) {
			Log.e("getLightAppTabMap", cur.getCount() + "");
			while (cur.moveToNext()) {
				if(lightAppTabMap == null)
					lightAppTabMap = new HashMap<String, LightAppTabModel>();
				lightAppTabMap.put(cur.getInt(1)+"", new LightAppTabModel(cur.getInt(0),cur.getInt(1), cur.getString(2),
						cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getInt(7)));

			}
		}
		if (cur != null) {

			cur.close();

		}
		return lightAppTabMap;
	}
	
	/**
	 * Appends every tab without clearing old rows. Null arguments and an empty list return early.
	 */
	public synchronized void insertLightAppTabList(List<LightAppTabModel> latmArr, String loginUid)
	{
		if(latmArr == null || loginUid == null)
			return ;
		if(latmArr == null || latmArr.size() == 0 )
			return ;
		for(LightAppTabModel latm:latmArr)
			insertLightAppTab(latm, loginUid);
	}
	/**************************************轻应用缓存相关操作函数**************************************************/

	public synchronized long insertLightAppCache(LightAppCache lac,String loginUid)
	{
		// The loginUid argument only gates the call; the stored loginUid comes from
		// lac.getLoginUid().
		if(lac == null || loginUid == null)
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("loginUid",lac.getLoginUid());
		initialValues.put("appID",lac.getAppID());
		initialValues.put("timestamp", lac.getTimeStamp());
		initialValues.put("type", lac.getType());
		initialValues.put("cacheKey", lac.getCacheKey());
		initialValues.put("data", lac.getData());
		Log.e("insertLightAppCache:", initialValues.toString());
		return db.insert("lightappcache", null, initialValues);
	}
	
	private synchronized Cursor selectLightAppCacheByLoginUid(String loginUid) {

		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "id", "loginUid", "appID", "timestamp",
				"type", "cacheKey", "data" };
		return db.query("lightappcache", columns, selection, selectionArgs,
				null, null, null);
	}
	/**
	 * Matches all four key parts, so each cache entry is addressed exactly.
	 */
	private synchronized Cursor selectLightAppCache(String loginUid,String appID,String type,String key) {

		String selection = "loginUid = ? AND appID = ? AND type = ? AND cacheKey = ?";
		String[] selectionArgs = new String[] { loginUid,appID,type,key };
		String[] columns = { "id", "loginUid", "appID", "timestamp",
				"type", "cacheKey", "data" };
		return db.query("lightappcache", columns, selection, selectionArgs,
				null, null, null);
	}
	/**
	 * An empty loginUid returns null without a query; otherwise the first matching entry, or null.
	 */
	public synchronized LightAppCache getLightAppCache(String loginUid,String appID,String type,String key)
	{
		LightAppCache cache = null;
		if(TextUtils.isEmpty(loginUid))
			return cache;
		Cursor cur = selectLightAppCache(loginUid, appID, type,key);
		if (cur != null) {
			LogUtils.e("getLightAppCache:" + cur.getCount());
			if (cur.moveToNext()) {
				cache = new LightAppCache(cur.getInt(0), cur.getString(1),
						cur.getString(2), cur.getLong(3), cur.getString(4),
						cur.getString(5), cur.getString(6));
			}
		}
		if (cur != null) {
			cur.close();
		}
		return cache;
	}
	
	/**
	 * The three cleart overloads narrow the delete step by step: by user, by user and app, and by
	 * user, app and type. Each returns 0 for an empty loginUid.
	 */
	public synchronized int cleartLightAppCacheByLoginUid(String loginUid)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid= ?");
			String[] whereArgs = new String[] { loginUid };
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}

	public synchronized int cleartLightAppCacheByLoginUid(String loginUid,String appID)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid = ? AND appID = ?");
			String[] whereArgs = new String[] { loginUid,appID};
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}
	public synchronized int cleartLightAppCacheByLoginUid(String loginUid,String appID,String type)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid = ? AND appID = ? AND type = ?");
			String[] whereArgs = new String[] { loginUid,appID,type};
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}

	/**
	 * Removes one exact cache entry; empty loginUid gives 0.
	 */
	public synchronized int deleteLightAppCache(String loginUid,String appID,String type,String key)
	{
		int i = 0;
		if(!TextUtils.isEmpty(loginUid))
		{
			String whereClause = new String("loginUid = ? AND appID = ? AND type = ? AND cacheKey = ?");
			String[] whereArgs = new String[] { loginUid,appID,type,key};
			i = db.delete("lightappcache", whereClause, whereArgs);
		}
		return i;
	}
	
	/**************************************通讯录属性相关函数**************************************************/
	
	private  synchronized long insertContactsAttr(ContactsAttr contactsAttr, String loginUid) {
		// Returns -1 for null arguments; otherwise the new row id.
		long res = -1;
		if (contactsAttr != null && loginUid != null) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginUid", loginUid);
			initialValues.put("name", contactsAttr.getName());
			initialValues.put("key", contactsAttr.getKey());
			initialValues.put("display", contactsAttr.getDisplay());
			initialValues.put("expand", contactsAttr.getExpand());
			initialValues.put("sortlevel", contactsAttr.getSortlevel());
			initialValues.put("expandattrid",contactsAttr.getExpandAttrId());
			res = db.insert("contactsattr", null, initialValues);
		}
		return res;
	}
	
	/**
	 * Appends every attribute; deleteContactsAttr must run first to replace the set.
	 */
	public synchronized void saveContactsAttrList(List<ContactsAttr> attrList,
			String loginUid) {
		if (attrList != null&&attrList.size()>0) {
			for(ContactsAttr contactsAttr:attrList)
			{
				insertContactsAttr(contactsAttr,loginUid);
			}
		}

	}

	/**
	 * Clears the user's attributes and returns the count.
	 */
	public  synchronized int deleteContactsAttr(String loginUid) {
		String whereClause = new String("loginUid= ?");
		String[] whereArgs = new String[] { loginUid };
		return db.delete("contactsattr", whereClause, whereArgs);
	}
	
	private  synchronized Cursor selectAllContactsAttr(String loginUid) {
		String selection = "loginUid = ?";
		String[] selectionArgs = new String[] { loginUid };
		String[] columns = { "name", "key", "display","expand","sortlevel","expandattrid" };
		return db.query("contactsattr", columns, selection, selectionArgs,
				null, null, null);
	}
	
	/**
	 * Reads columns by name and builds each attribute in constructor order (name, key, expand,
	 * display, sortlevel), then sorts by ContactsAttr's natural order. Returns null when the user
	 * has none.
	 */
	public synchronized List<ContactsAttr> getContactsAttrList(String loginUid) {
		ArrayList<ContactsAttr> attrList = null;
		Cursor cursor = selectAllContactsAttr(loginUid);
		if (cursor != null) {
			int indexName = cursor.getColumnIndex("name");
			int indexKey = cursor.getColumnIndex("key");
			int indexExpand = cursor.getColumnIndex("expand");
			int indexDisplay = cursor.getColumnIndex("display");
			int indexSortlevel = cursor.getColumnIndex("sortlevel");
			int indexExpandAttrId = cursor.getColumnIndex("expandattrid");
			
			while (cursor.moveToNext()) {
				if (attrList == null)
					attrList = new ArrayList<ContactsAttr>();
				ContactsAttr contactsAttr = new ContactsAttr(cursor.getString(indexName),
						cursor.getString(indexKey),
						cursor.getInt(indexExpand),
						cursor.getInt(indexDisplay),
						cursor.getInt(indexSortlevel));
				contactsAttr.setExpandAttrId(cursor.getInt(indexExpandAttrId));
				attrList.add(contactsAttr);
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		if(attrList != null && attrList.size()>0)
		{
			attrList.trimToSize();
			Collections.sort(attrList);
		}
		return attrList;

	}
}
