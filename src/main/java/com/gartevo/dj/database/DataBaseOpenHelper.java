/*
 * Builds and migrates the encrypted SQLite schema (via SQLCipher) for the app's local data, from
 * the SQL text held in the static string constants below. On a fresh database onCreate runs all
 * the table statements and then all the index statements. onUpgrade either drops and rebuilds the
 * core tables when the stored version is below 11, or walks a fixed chain of step methods, each
 * acting only when oldVersion is below its own target. onOpen switches on foreign-key enforcement
 * for writable connections, which is what makes the content table's reference to IM binding.
 */
package com.gartevo.dj.database;

import android.content.Context;
import android.text.TextUtils;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

	/** Database-related variable. */
	private static String dbname = "ICT2ANDROID";
	/**
	 * Raising this number only changes the schema if onUpgrade also gets a step guarded by the new
	 * value; e.g. going to 31 with no new step leaves a version-30 schema stamped as 31.
	 */
	private static int version = 30;

	/**
	 * Fresh installs get every column from this statement, while older databases get wxflag,
	 * iconUrl, version, invisible and expandAttr1..10 from steps 13, 19, 20, 21 and 24, so a
	 * column added here also needs a matching ALTER step.
	 */
	private static final String CREATE_CONTACTS = "CREATE TABLE IF NOT EXISTS contacts(id integer primary key autoincrement,uid varchar(32),loginUid varchar(32),oid varchar(32),name varchar(32),iconPath varchar(64),mobileNum varchar(16),address varchar(32),employeeNum varchar(32),telephoneNum varchar(32),extensionNum varchar(32),email varchar(32),initial varchar(16),pinyin varchar(64),departmentNum varchar(32),employeeType varchar(32),business varchar(32),sipNum varchar(32),shortNum varchar(32),sign varchar(32),contacstSortLevel varchar(16),contactsCentrexSHortNum varchar(16),wxflag integer default '0',iconUrl varchar(128),version varchar(32),invisible integer default '0',expandAttr1 varchar(32),expandAttr2 varchar(32),expandAttr3 varchar(32),expandAttr4 varchar(32),expandAttr5 varchar(32),expandAttr6 varchar(32),expandAttr7 varchar(32),expandAttr8 varchar(32),expandAttr9 varchar(32),expandAttr10 varchar(32) )";
	private static final String CREATE_CONTENT = "CREATE TABLE IF NOT EXISTS content(id integer primary key autoincrement,imid integer,contenttype integer default '-1',text varchar(512),link varchar(64),path varchar(64),format varchar(8),length long,contentname varchar(32),contentSize long,progress integer,checksum varchar(32),thumurl varchar(64),oriurl varchar(64),FOREIGN KEY(imid) REFERENCES IM(id))";
	private static final String DROP_CONTACTS = "DROP TABLE IF EXISTS contacts";
	/**
	 * messageid, seid, tss, tsc, tpc and ppid reach pre-26 databases through step 26.
	 */
	private static final String CREATE_IM = "CREATE TABLE IF NOT EXISTS IM(id integer primary key autoincrement,sender varchar(32),receiver varchar(32),loginUid varchar(32),creattime long,isread integer default '0',sendtype integer default '0',isplay integer default '0',messagetype integer default '0',messageid varchar(32),seid varchar(32),tss long,tsc long,tpc varchar(32),ppid long)";
	/**
	 * lappname, lmurl, lturl and logourl reach older databases through step 14, or through step 18
	 * after it checks that they are absent.
	 */
	private static final String CREATE_LATEST_CHAT = "CREATE TABLE IF NOT EXISTS latestchat(id integer primary key autoincrement,cid varchar(32),loginUid varchar(32),type integer default '0',time long,newest varchar(32),count integer default '0',istop  long,lappname varchar(32),lmurl varchar(128),lturl varchar(128),logourl varchar(128))";

	/**
	 * Step 18 adds groupver only when the stored table SQL lacks it, and step 29 adds
	 * expandProperty.
	 */
	private static final String CREATE_GROUP = "CREATE TABLE IF NOT EXISTS mygroup(id integer primary key autoincrement,loginUid varchar(32),gid varchar(32),name varchar(32),iconPath varchar(64),description varchar(128),groupType integer,memberCount integer,ownerName varchar(32),groupver INTEGER default 0, expandProperty varchar(512))";
	private static final String CREATE_GROUP_MEMBER = "CREATE TABLE IF NOT EXISTS groupmember(id integer primary key autoincrement,gid varchar(32),uid varchar(32),type integer,userName varchar(32),sipNum varchar(32),MobileNum varchar(32),loginUid varchar(32))";
	private static final String CREATE_PUBLIC_ACCOUNT = "CREATE TABLE IF NOT EXISTS publicaccount(id integer primary key autoincrement,loginUid varchar(32),pid varchar(32),name varchar(32),iconPath varchar(64),description varchar(128))";
	private static final String CREATE_GROUP_NOTIFY = "CREATE TABLE IF NOT EXISTS groupnotify(id integer primary key autoincrement,loginUid varchar(32),type integer,text varchar(128),time long,gid varchar(32),gn varchar(32),uid varchar(32),un varchar(32),si varchar(32),ruid varchar(32),isread integer default '0')";
	/**
	 * The primary key has no AUTOINCREMENT, so SQLite picks rowids itself when none is given and
	 * may reuse the id of a deleted highest row.
	 */
	private static final String CREATE_HISCONFERENCEINFO = "CREATE TABLE IF NOT EXISTS historyconferenceinfo(id integer primary key ,conf_name varchar(32), start_time varchar(32),member_num varchar(11),state varchar(4),theme varchar(64),creater varchar(32),end_time varchar(32),member_num_total varchar(11),create_time varchar(32),createruid varchar(64))";
	private static final String CREATE_HISCONFERENCEMEMBER = "CREATE TABLE IF NOT EXISTS historyconferencemembers(id integer primary key autoincrement,conf_id integer,number varchar(32),memberstate varchar(4),is_moderator varchar(4),is_mute varchar(4),is_slient varchar(4),memberuid varchar(64),createruid varchar(64),channel varchar(4))";
	private static final String CREATE_HISTORYCALLLOG = "CREATE TABLE IF NOT EXISTS historycalllog(id integer primary key autoincrement,loginUid varchar(32),remote_contact varchar(32),remote_displayname varchar(32),call_direction integer,call_status integer,call_timestamp integer,call_duration integer,alert_info varchar(32),call_name varchar(32),call_type integer,call_icon varchar(64),call_uid varchar(32))";

	private static final String CREATE_TRANSFERRECOAD = "CREATE TABLE IF NOT EXISTS transferrecord(id integer primary key autoincrement,loginUid varchar(32),tid varchar(32),type integer,fileName varchar(32),url varchar(32),localPath varchar(32),contentSize long,progress integer,checksum varchar(32))";

	/**
	 * webType, git, repositoryVer and eid are also added by step 30, but only for databases that
	 * step 22 did not recreate.
	 */
	private static final String CREATE_LIGHT_APP_TABLE = "CREATE TABLE IF NOT EXISTS lightapp(id INTEGER PRIMARY KEY AUTOINCREMENT,loginUid VARCHAR(32),LAppID VARCHAR(32),LAppName VARCHAR(32),LAppDesc VARCHAR(128),LAppIconUrl VARCHAR(128),LAppIconGroupUrl VARCHAR(128),LAppIconGroupSelect VARCHAR(128),LAppURL VARCHAR(128),LAppAPI_Key VARCHAR(32),LAppVer INTEGER DEFAULT(0),LAppAskApkVer INTEGER DEFAULT(0),LApp_Res_Type INTEGER DEFAULT(1),LApp_Call_Type INTEGER DEFAULT(1),notice_way INTEGER,show_way INTEGER,webType INTEGER,git VARCHAR(32),repositoryVer INTEGER,eid VARCHAR(32))";
	private static final String CREATE_LIGHT_APP_TAB_TABLE = "CREATE TABLE IF NOT EXISTS lightapptab(id INTEGER PRIMARY KEY AUTOINCREMENT, tabID INTEGER, name VARCHAR(32), iconurl VARCHAR(256), iconurl_selected VARCHAR(256), iconurl_high VARCHAR(256), iconurl_selected_high VARCHAR(256), show_column INTEGER DEFAULT(3), loginUid VARCHAR(32))";
	private static final String CREATE_CONTACTSATTR_TABLE = "CREATE TABLE IF NOT EXISTS contactsattr(id INTEGER PRIMARY KEY AUTOINCREMENT,loginUid varchar(32),name VARCHAR(32),key VARCHAR(32),display INTEGER DEFAULT(0),expand INTEGER DEFAULT(0),sortlevel INTEGER DEFAULT(0),expandattrid INTEGER DEFAULT(0))";

	/**
	 * Unlike the other table statements this one has no IF NOT EXISTS, so it can run only while
	 * lightappcache is absent (onCreate on a new file, or step 25).
	 */
	private static final String CREATE_APP_CACHE_TABLE = "CREATE TABLE lightappcache(id INTEGER PRIMARY KEY AUTOINCREMENT,loginUid VARCHAR(32),timestamp INTEGER,type VARCHAR(128),cacheKey VARCHAR(128),data VARCHAR(512),appID VARCHAR(32))";

	/**
	 * No primary key or unique constraint, so the same (f_contacts_uid, loginUid) pair can be
	 * stored more than once.
	 */
	private static final String CREATE_F_CONTACTS = "CREATE TABLE IF NOT EXISTS f_contacts_table(f_contacts_uid varchar(32),loginUid varchar(32))";
	
	private static final String CREATE_ORGANIZATION = "CREATE TABLE IF NOT EXISTS organization(id integer primary key autoincrement,oid varchar(32),loginUid varchar(32),name varchar(32),description varchar(32),pid varchar(32),organizationSortLevel varchar(16),version varchar(32))";
	private static final String DROP_ORGANIZATION = "DROP TABLE IF EXISTS organization";

	private static final String DROP_LATEST_CHAT = "DROP TABLE IF EXISTS latestchat";
	private static final String DROP_GROUP = "DROP TABLE IF EXISTS mygroup";
	private static final String DROP_GROUP_MEMBER = "DROP TABLE IF EXISTS groupmember";
	private static final String DROP_PUBLIC_ACCOUNT = "DROP TABLE IF EXISTS publicaccount";
	private static final String DROP_GROUP_NOTIFY = "DROP TABLE IF EXISTS groupnotify";
	private static final String DROP_HISCONFERENCEINFO = "DROP TABLE IF EXISTS historyconferenceinfo";
	private static final String DROP_HISCONFERENCEMEMBER = "DROP TABLE IF EXISTS historyconferencemembers";
	private static final String DROP_HISTORYCALLLOG = "DROP TABLE IF EXISTS historycalllog";
	private static final String DROP_TRANSFERRECORD = "DROP TABLE IF EXISTS transferrecord";
	private static final String DROP_LIGHT_APP_TABLE = "DROP TABLE IF EXISTS lightapp";
	private static final String DROP_LIGHT_APP_TAB_TABLE = "DROP TABLE IF EXISTS tabID";

	/**
	 * Index statements have no IF NOT EXISTS, so each must run once per database; steps 23, 27 and
	 * 28 together issue the same twenty statements as onCreate, with no overlap between them.
	 */
	private static final String CREATE_IDX_ORGANIZATION_OID = "CREATE INDEX idx_organization_oid ON organization ( oid )";
	private static final String CREATE_IDX_ORGANIZATION_PID = "CREATE INDEX idx_organization_pid ON organization ( pid )";
	private static final String CREATE_IDX_ORGANIZATION_LOGINUID = "CREATE INDEX idx_organization_loginUid ON organization ( loginUid )";
	private static final String CREATE_IDX_ORGANIZATION_OID_LOGINUID = "CREATE INDEX idx_organization_oid_loginUid ON organization ( oid, loginUid )";
	private static final String CREATE_IDX_ORGANIZATION_PID_LOGINUID = "CREATE INDEX idx_organization_pid_loginUid ON organization ( pid, loginUid )";
	private static final String CREATE_IDX_CONTACTS_UID = "CREATE INDEX idx_contacts_uid ON contacts(uid)";
	private static final String CREATE_IDX_CONTACTS_OID = "CREATE INDEX idx_contacts_oid ON contacts(oid)";
	private static final String CREATE_IDX_CONTACTS_LOGINUID = "CREATE INDEX idx_contacts_loginUid ON contacts(loginUid)";
	private static final String CREATE_IDX_CONTACTS_UID_LOGINUID = "CREATE INDEX idx_contacts_uid_loginUid ON contacts(uid, loginUid)";
	private static final String CREATE_IDX_CONTACTS_OID_LOGINUID = "CREATE INDEX idx_contacts_oid_loginUid ON contacts(oid, loginUid)";
	
	/**
	 * Covers lookups on uid alone, uid with oid, or all three columns, because SQLite can use a
	 * leading prefix of a composite index.
	 */
	private static final String CREATE_IDX_CONTACTS_UID_OID_LOGINUID = "CREATE INDEX idx_contacts_uid_oid_loginUid ON contacts(uid, oid, loginUid)";	
	
	private static final String CREATE_IDX_CONTENT_IMID = "CREATE INDEX idx_content_imid ON content(imid)";

	private static final String CREATE_IDX_LATEST_CHAT_LOGINUID = "CREATE INDEX idx_latestchat_loginUid ON latestchat(loginUid)";
	private static final String CREATE_IDX_LATEST_CHAT_CID_LOGINUID = "CREATE INDEX idx_latestchat_cid_loginUid ON latestchat(cid, loginUid)";	
	private static final String CREATE_IDX_IM_SENDER_RECEIVER_LOGINUID = "CREATE INDEX idx_im_sender_receiver_loginUid ON IM(sender, receiver, loginUid)";	
	
	private static final String CREATE_IDX_GROUP_LOGINUID = "CREATE INDEX idx_group_loginUid ON mygroup(loginUid)";
	private static final String CREATE_IDX_GROUP_GID_LOGINUID = "CREATE INDEX idx_group_gid_loginUid ON mygroup(gid, loginUid)";
	private static final String CREATE_IDX_GROUP_MEMBER_GID_LOGINUID = "CREATE INDEX idx_groupmember_gid_loginUid ON groupmember(gid, loginUid)";	

	private static final String CREATE_IDX_F_CONTACTS_LOGINUID = "CREATE INDEX idx_fcontacts_loginUid ON f_contacts_table(loginUid)";
	private static final String CREATE_IDX_F_CONTACTS_UID_LOGINUID = "CREATE INDEX idx_fcontacts_uid_loginUid ON f_contacts_table(f_contacts_uid, loginUid)";	
	

	/**
	 * Opens the database named by dbname at the current schema version, with the default cursor
	 * factory.
	 */
	public DataBaseOpenHelper(Context context) {
		super(context, dbname, null, version);
	}

	/**
	 * Construct a new open helper.
	 */
	public DataBaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Lets a caller choose the file name, cursor factory and version, bypassing the static
		// defaults.
		super(context, name, factory, version);
	}

	/* (non-Javadoc)
	 * @see net.sqlcipher.database.SQLiteOpenHelper#onOpen(net.sqlcipher.database.SQLiteDatabase)
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (!db.isReadOnly()) {
			db.execSQL("PRAGMA foreign_keys=ON;");
		}
	}

	/* (non-Javadoc)
	 * @see net.sqlcipher.database.SQLiteOpenHelper#onCreate(net.sqlcipher.database.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs for a new database and also from upgradeToVersion after old tables are dropped; IF
		// NOT EXISTS keeps the table statements harmless for tables that survived that drop.
		db.execSQL(CREATE_ORGANIZATION);
		db.execSQL(CREATE_CONTACTS);
		db.execSQL(CREATE_IM);
		db.execSQL(CREATE_CONTENT);
		db.execSQL(CREATE_LATEST_CHAT);
		db.execSQL(CREATE_GROUP);
		db.execSQL(CREATE_GROUP_MEMBER);
		db.execSQL(CREATE_PUBLIC_ACCOUNT);
		db.execSQL(CREATE_GROUP_NOTIFY);
		db.execSQL(CREATE_HISCONFERENCEINFO);
		db.execSQL(CREATE_HISCONFERENCEMEMBER);
		db.execSQL(CREATE_HISTORYCALLLOG);
		db.execSQL(CREATE_TRANSFERRECOAD);
		db.execSQL(CREATE_LIGHT_APP_TABLE);
		db.execSQL(CREATE_F_CONTACTS);
		db.execSQL(CREATE_LIGHT_APP_TAB_TABLE);
		db.execSQL(CREATE_CONTACTSATTR_TABLE);
		db.execSQL(CREATE_APP_CACHE_TABLE);
		
		// Indexes come after all tables because CREATE INDEX fails when its table does not yet
		// exist.
		db.execSQL(CREATE_IDX_ORGANIZATION_OID);
		db.execSQL(CREATE_IDX_ORGANIZATION_PID);
		db.execSQL(CREATE_IDX_ORGANIZATION_LOGINUID);
		db.execSQL(CREATE_IDX_ORGANIZATION_OID_LOGINUID);
		db.execSQL(CREATE_IDX_ORGANIZATION_PID_LOGINUID);
		
		db.execSQL(CREATE_IDX_CONTACTS_UID);
		db.execSQL(CREATE_IDX_CONTACTS_OID);
		db.execSQL(CREATE_IDX_CONTACTS_LOGINUID);
		db.execSQL(CREATE_IDX_CONTACTS_UID_LOGINUID);
		db.execSQL(CREATE_IDX_CONTACTS_OID_LOGINUID);
		
		db.execSQL(CREATE_IDX_CONTACTS_UID_OID_LOGINUID);
		
		db.execSQL(CREATE_IDX_CONTENT_IMID);
		
		db.execSQL(CREATE_IDX_LATEST_CHAT_LOGINUID);
		db.execSQL(CREATE_IDX_LATEST_CHAT_CID_LOGINUID);
		
		db.execSQL(CREATE_IDX_IM_SENDER_RECEIVER_LOGINUID);
		
		db.execSQL(CREATE_IDX_GROUP_LOGINUID);			
		db.execSQL(CREATE_IDX_GROUP_GID_LOGINUID);		
		db.execSQL(CREATE_IDX_GROUP_MEMBER_GID_LOGINUID);				
		
		db.execSQL(CREATE_IDX_F_CONTACTS_LOGINUID);		
		db.execSQL(CREATE_IDX_F_CONTACTS_UID_LOGINUID);		
	}

	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: oldVersion 8 discards the listed tables and rebuilds them through onCreate;
		// oldVersion 25 takes the else branch, where steps 12 to 25 do nothing and 26 to 30 alter
		// the schema.
		if (oldVersion < 11) {
			upgradeToVersion(db, oldVersion);
		} else {
			// The calls must stay in ascending order, because later steps rely on earlier ones;
			// step 30 skips lightapp for versions below 22 only because step 22 has already
			// recreated it with the new columns.
			upgradeToVersion12(db, oldVersion);
			upgradeToVersion13(db, oldVersion);
			upgradeToVersion14(db, oldVersion);
			upgradeToVersion18(db, oldVersion);
			upgradeToVersion19(db, oldVersion);
			upgradeToVersion20(db, oldVersion);
			upgradeToVersion21(db, oldVersion);
			upgradeToVersion22(db, oldVersion);
			upgradeToVersion23(db, oldVersion);
			upgradeToVersion24(db, oldVersion);
			upgradeToVersion25(db, oldVersion);
			upgradeToVersion26(db, oldVersion);
			upgradeToVersion27(db, oldVersion);
			upgradeToVersion28(db, oldVersion);
			upgradeToVersion29(db, oldVersion);
			upgradeToVersion30(db, oldVersion);
		}
	}
	
	private void upgradeToVersion(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 11) {
			// Drops thirteen tables, discarding their rows and the indexes built on them; other
			// tables are left in place.
			db.execSQL(DROP_ORGANIZATION);
			db.execSQL(DROP_CONTACTS);
			db.execSQL("DROP TABLE IF EXISTS IM");
			db.execSQL("DROP TABLE IF EXISTS content");
			db.execSQL(DROP_LATEST_CHAT);
			db.execSQL(DROP_GROUP);
			db.execSQL(DROP_GROUP_MEMBER);
			db.execSQL(DROP_PUBLIC_ACCOUNT);
			db.execSQL(DROP_GROUP_NOTIFY);
			db.execSQL(DROP_HISCONFERENCEINFO);
			db.execSQL(DROP_HISCONFERENCEMEMBER);
			db.execSQL(DROP_HISTORYCALLLOG);
			db.execSQL(DROP_TRANSFERRECORD);

			// Recreates the current schema in one go, so none of the later step methods are needed
			// on this path.
			onCreate(db);
		}
	}

    private void upgradeToVersion12(SQLiteDatabase db, int oldVersion) {
        // Drop-and-create rather than ALTER, so every stored call-log row is discarded.
        if (oldVersion < 12) {
            db.execSQL(DROP_HISTORYCALLLOG);
            db.execSQL(CREATE_HISTORYCALLLOG);    
        }
    }	
    
    private void upgradeToVersion13(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 13) {
            // ALTER TABLE ADD fails if the column already exists, which is why each step runs at
            // most once per upgrade, guarded by oldVersion.
            db.execSQL("ALTER TABLE contacts ADD wxflag integer default '0'");
        }
    }     
    
    private void upgradeToVersion14(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 14) {
            // SQLite writes columns added here into the stored CREATE text in sqlite_master, which
            // is what the check in step 18 later reads.
            db.execSQL("ALTER TABLE latestchat ADD lappname varchar(32)");   
            db.execSQL("ALTER TABLE latestchat ADD lmurl varchar(128)");  
            db.execSQL("ALTER TABLE latestchat ADD lturl varchar(128)");   
            db.execSQL("ALTER TABLE latestchat ADD logourl varchar(128)");   
        }
    }  
    
    private void upgradeToVersion15(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 15) {
            db.execSQL(CREATE_TRANSFERRECOAD);   
        }
    }  
    
    private void upgradeToVersion16(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 16) {
            db.execSQL(DROP_GROUP_MEMBER);   
            db.execSQL(CREATE_GROUP_MEMBER);   
        }
    }  
    
    private void upgradeToVersion17(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 17) {
        	db.execSQL("alter table mygroup add groupver integer default 0");
        }
    }  
    
    private void upgradeToVersion18(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 18) {
    		// IF NOT EXISTS makes this a no-op for a database that already has lightapp.
    		db.execSQL(CREATE_LIGHT_APP_TABLE);
			// Example: oldVersion 12 runs step 14 first, which adds lappname, so this check sees
			// it and skips the ALTERs that would otherwise fail on a duplicate column.
			if (!selectIsLatestChatTableAddLappname(db)) {
				db.execSQL("ALTER TABLE latestchat ADD lappname varchar(32)");
				db.execSQL("ALTER TABLE latestchat ADD lmurl varchar(128)");
				db.execSQL("ALTER TABLE latestchat ADD lturl varchar(128)");
				db.execSQL("ALTER TABLE latestchat ADD logourl varchar(128)");
			}
			// The same text check for groupver on mygroup, so the column is added only when the
			// stored SQL does not mention it.
			if (!selectIsGroupTableAddGroupver(db)) {
				db.execSQL("alter table mygroup add groupver integer default 0");
			}
    	}
    }
 
    private void upgradeToVersion19(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 19) {
			// Adds columns to two tables for databases below 19; nothing tests first whether the
			// columns exist.
			db.execSQL("alter table contacts add iconUrl varchar(128)");
			db.execSQL("alter table organization add version varchar(32)");
    	}
    }
    
    private void upgradeToVersion20(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 20) {
			db.execSQL("alter table contacts add version varchar(32)");
    	}
    }
    
    private void upgradeToVersion21(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 21) {
			// Besides the new contacts column, creates f_contacts_table, which older databases
			// lack.
			db.execSQL("alter table contacts add invisible integer default '0'");
			db.execSQL(CREATE_F_CONTACTS);
    	}
    }
    
    private void upgradeToVersion22(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 22) {
    		// groupmember, transferrecord and lightapp lose all their rows; latestchat and mygroup
    		// are not dropped, so their IF NOT EXISTS creates below only matter when those tables
    		// are missing.
    		db.execSQL(DROP_GROUP_MEMBER);
    		db.execSQL(DROP_TRANSFERRECORD);
    		db.execSQL(DROP_LIGHT_APP_TABLE);
    		
    		db.execSQL(CREATE_LATEST_CHAT);
    		db.execSQL(CREATE_GROUP);
    		db.execSQL(CREATE_GROUP_MEMBER);
    		db.execSQL(CREATE_TRANSFERRECOAD);
    		db.execSQL(CREATE_LIGHT_APP_TABLE);
    	}
    }
    
    private void upgradeToVersion23(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 23) {
    		// Indexes for organization, contacts and content arrive here for databases older than
    		// 23; the latestchat, IM, mygroup, groupmember and f_contacts_table indexes come in
    		// step 28.
    		db.execSQL(CREATE_LIGHT_APP_TAB_TABLE);
    		
    		db.execSQL(CREATE_IDX_ORGANIZATION_OID);
    		db.execSQL(CREATE_IDX_ORGANIZATION_PID);
    		db.execSQL(CREATE_IDX_ORGANIZATION_LOGINUID);
    		db.execSQL(CREATE_IDX_ORGANIZATION_OID_LOGINUID);
    		db.execSQL(CREATE_IDX_ORGANIZATION_PID_LOGINUID);
    		
    		db.execSQL(CREATE_IDX_CONTACTS_UID);
    		db.execSQL(CREATE_IDX_CONTACTS_OID);
    		db.execSQL(CREATE_IDX_CONTACTS_LOGINUID);
    		db.execSQL(CREATE_IDX_CONTACTS_UID_LOGINUID);
    		db.execSQL(CREATE_IDX_CONTACTS_OID_LOGINUID);
    		
    		db.execSQL(CREATE_IDX_CONTENT_IMID);
    	}
    }
    
    private void upgradeToVersion24(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 24) {
    		db.execSQL(CREATE_CONTACTSATTR_TABLE);
    		
    		// Ten ALTER statements, because SQLite's ADD adds one column per statement.
    		db.execSQL("ALTER TABLE contacts ADD expandAttr1 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr2 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr3 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr4 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr5 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr6 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr7 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr8 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr9 varchar(32)");
    		db.execSQL("ALTER TABLE contacts ADD expandAttr10 varchar(32)");
    	}
    }
    
    private void upgradeToVersion25(SQLiteDatabase db, int oldVersion) {
    	if (oldVersion < 25) {
    		// Creates the cache table that onCreate also makes for new installs.
    		db.execSQL(CREATE_APP_CACHE_TABLE);
    	}
    }
    
	/**
	 * IM表增加字段
	 */
	private void upgradeToVersion26(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 26) {
			// One ALTER per column for the six IM fields that the current IM definition ends with.
			db.execSQL("ALTER TABLE IM ADD messageid varchar(32)");
			db.execSQL("ALTER TABLE IM ADD seid varchar(32)");
			db.execSQL("ALTER TABLE IM ADD tss long");
			db.execSQL("ALTER TABLE IM ADD tsc long");
			db.execSQL("ALTER TABLE IM ADD tpc varchar(32)");
			db.execSQL("ALTER TABLE IM ADD ppid long");
		}
	}
	
	private void upgradeToVersion27(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 27) {
			// The three-column contacts index that onCreate issues separately from the other
			// contacts indexes.
			db.execSQL(CREATE_IDX_CONTACTS_UID_OID_LOGINUID);
		}
	}
	
	private void upgradeToVersion28(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 28) {
			// Completes the index set: together with steps 23 and 27 an upgraded database ends up
			// with the same twenty indexes as a fresh one.
			db.execSQL(CREATE_IDX_LATEST_CHAT_LOGINUID);
			db.execSQL(CREATE_IDX_LATEST_CHAT_CID_LOGINUID);
			
			db.execSQL(CREATE_IDX_IM_SENDER_RECEIVER_LOGINUID);
			
			db.execSQL(CREATE_IDX_GROUP_LOGINUID);			
			db.execSQL(CREATE_IDX_GROUP_GID_LOGINUID);		
			db.execSQL(CREATE_IDX_GROUP_MEMBER_GID_LOGINUID);				
			
			db.execSQL(CREATE_IDX_F_CONTACTS_LOGINUID);		
			db.execSQL(CREATE_IDX_F_CONTACTS_UID_LOGINUID);			
		}
	}
	
	private void upgradeToVersion29(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 29) {
			// Adds a free-form text column to mygroup; rows already stored get NULL for it.
			db.execSQL("ALTER TABLE mygroup ADD expandProperty varchar(512)");
		}
	}
	
    private void upgradeToVersion30(SQLiteDatabase db, int oldVersion) {
        // Below 22, step 22 has just recreated lightapp with these columns.
        if (oldVersion < 30 && oldVersion >= 22) {
            // Example: oldVersion 25 runs these four ALTERs; oldVersion 20 skips them, since step
            // 22 dropped lightapp and recreated it with these columns already present.
            db.execSQL("ALTER TABLE lightapp ADD webType integer");   
            db.execSQL("ALTER TABLE lightapp ADD git varchar(32)");   
            db.execSQL("ALTER TABLE lightapp ADD repositoryVer integer");   
            db.execSQL("ALTER TABLE lightapp ADD eid varchar(32)");   
        }
    }
    
	/**
	 * Decides whether latestchat already has lappname by searching the table's stored CREATE text
	 * rather than querying column metadata.
	 */
	private boolean selectIsLatestChatTableAddLappname(SQLiteDatabase db) {
		// Starts true, so when the table is missing or its SQL text is empty the method reports
		// the column as present and step 18 adds nothing.
		boolean result = true;
		String column = "lappname";
		String sql = selectTableCreateUrl(db, "latestchat");
		if (!TextUtils.isEmpty(sql)) {
			// A plain substring test: any occurrence of "lappname" anywhere in the CREATE text
			// counts as the column being there.
			if (sql.length() > column.length() && sql.contains(column)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Same logic as the latestchat check, applied to mygroup and the text "groupver"; a missing
	 * table also yields true here.
	 */
	private boolean selectIsGroupTableAddGroupver(SQLiteDatabase db) {
		boolean result = true;
		String column = "groupver";
		String sql = selectTableCreateUrl(db, "mygroup");
		if (!TextUtils.isEmpty(sql)) {
			if (sql.length() > column.length() && sql.contains(column)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Returns the CREATE TABLE text stored for tableName in sqlite_master, or null when no table
	 * row exists for it.
	 */
	private String selectTableCreateUrl(SQLiteDatabase db, String tableName) {
		String result = null;
		String table = "sqlite_master";
		// Restricting type to 'table' keeps index rows, whose tbl_name also names the table, out
		// of the match.
		String selection = "tbl_name = ? AND type = 'table'";
		String[] selectionArgs = { tableName };
		Cursor cur = db.query(table, null, selection, selectionArgs, null, null,
				null);
		if (cur != null) {
			if (cur.moveToNext()) {
				// With a null projection the query returns sqlite_master's standard columns (type,
				// name, tbl_name, rootpage, sql), so index 4 is the sql text.
				result = cur.getString(4);
			}
			// The cursor is closed whether or not a row was found, before the text is returned.
			cur.close();
		}
		return result;
	}
}
