package com.gartevo.dj.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.TransferModel;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DataBaseBuilder {

    /**
     * Shared by every instance. Each method uses it without a null check, so it must be opened
     * before the first call.
     */
    private static SQLiteDatabase db;//sqlcipher的数据库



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
                // The join already requires equal loginUid. A non-null value here therefore always
                // matches, and a null one means no contact row joined, leaving nickName and
                // iconPath null.
                if (logInUid != null && !loginUid.equals(logInUid)) {
                    continue;
                }

                String gid_1 = cur.getString(0);
                String uid_1 = cur.getString(1);
                int type = cur.getInt(2);
                String userName = cur.getString(3);
                String nickName = cur.getString(4);
                String iconPath = cur.getString(5);

                // If several rows match, the last one wins. Null is returned when none match.
                member = new GroupMember(gid_1,uid_1,type,userName,nickName,iconPath);
            }
            cur.close();
        }
        return member;
    }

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
        // Newest notices come first.
        String orderBy = AT1+"time"+" desc";

        Cursor cur = db.query(true, table, columns, selection, selectionArgs, null, null, orderBy, null);

        if (cur != null) {
            while (cur.moveToNext()) {
                // The list is created lazily, so the method returns null rather than an empty list
                // when nothing matches.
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
                // The group's own name comes from column 10, the joined mygroup row. It is null
                // when no group row joined.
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
        // Only rows still unread are touched. Returns false when nothing was unread.
        initialValues.put("isread", "1");
        String whereClause = "isread= 0 AND loginUid= ? ";
        String[] whereArgs = { loginUid };
        return db.update("groupnotify", initialValues, whereClause, whereArgs) > 0;
    }
    //  删除文件传输历史
    public synchronized boolean deleteTransferRecordByTid(String tid, String loginUid){
        String whereClause = new String("tid= ? AND loginUid = ?");
        String[] whereArgs = { tid, loginUid };
        // True only if at least one row was removed.
        return db.delete("transferrecord", whereClause, whereArgs) > 0;
    }

    public synchronized boolean updateTopOrUntopLatestChat(String cid, String uid, long istop){
        ContentValues initialValues = new ContentValues();
        initialValues.put("istop", istop);

        String whereClause = "loginUid=?   and cid=?";
        // The clause names loginUid first, so uid is bound before cid, the reverse of the
        // parameter order.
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
                // A null id is grouped as "".
                if (confid == null)
                    confid = "";

                // Grouping relies on the id desc ordering in selectAllHisMeet. Rows for one
                // conference must be adjacent, or it is split into several MeetInfoModel entries.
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

                // pnumber is never reassigned and stays "", so this test only drops rows whose
                // member number is null or empty, which is what the left join yields for a
                // conference with no members.
                if (!pnumber.equals(number) && pmeet != null && pmeet.getId().equals(pconfid)) {
                    // Indices follow selectAllHisMeet: 12 number, 13 memberstate, 14 is_moderator,
                    // 15 is_mute, 16 is_slient, 17 memberuid, 18 channel, 19 contact name, 20
                    // iconPath, 0 conference id, 10 createruid. B.id at 11 is never read.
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
     * Returns an open cursor that the caller must close, or null when uid is null. Only
     * conferences created by uid are selected.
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
            // Sorting by id keeps each conference's rows together for the grouping in
            // getConferAndMembersHisSearchDB.
            String orderBy = AT1+"id" + " desc,"+AT2+"number" + " desc";

            mCursor = db.query(true, table, columns, selection,
                    selectionArgs, null, null, orderBy, null);
        }
        return mCursor;
    }
    public synchronized void saveNewHismeetArr( List<MeetInfoModel> meetArr, String uid) {
        if (meetArr == null)
            return;

        // Member rows are removed before their conferences. Both tables are cleared by createruid,
        // so the stored history becomes exactly meetArr.
        deleteHismembermeet(uid);
        deleteHismeet(uid);

        // Walks the list from the end, so the first conference in the list, and the first member
        // of each, is inserted last.
        for (int i = meetArr.size() - 1; i >= 0; i--) {
            MeetInfoModel meet = meetArr.get(i);
            insertHismeet(meet);

            if (meet.getMeetmemberList() != null && meet.getMeetmemberList().size() > 0) {
                List<MeetMemberModel> meetmemberArr = meet.getMeetmemberList();
                for (int j = meetmemberArr.size() - 1; j >= 0; j--) {
                    MeetMemberModel meetmember = meetmemberArr.get(j);
                    insertHismeetmember(meetmember);
                }
            }
        }
    }

    private synchronized long insertHismeet( MeetInfoModel meet) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("id", meet.getId());
        initialValues.put("conf_name", meet.getConfName());
        initialValues.put("start_time", meet.getStartTime());

        initialValues.put("member_num_total", meet.getMember_num_total());

        initialValues.put("state", meet.getState());
        initialValues.put("theme", meet.getTheme());
        initialValues.put("creater", meet.getCreator());
        initialValues.put("end_time", meet.getEndTime());

        initialValues.put("create_time", meet.getCreatetime());
        initialValues.put("createruid", meet.getCreateruid());

        long res=-1;
        try {
            // An existing row with the same id is replaced. Exceptions are printed and reported as
            // -1.
            res = db.insertWithOnConflict("historyconferenceinfo", "id", initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch( Exception e ) {
            e.printStackTrace();
        }

        return res;
    }
    public synchronized int deleteHismeet( String uid) {
        String whereClause = new String("createruid= ?  ");
        String[] whereArgs = { uid };
        int res =  db.delete("historyconferenceinfo", whereClause, whereArgs);
        return res;
    }
    public synchronized int deleteHismembermeet( String uid) {
        String whereClause = new String("createruid= ? ");
        String[] whereArgs = { uid };
        int res = db.delete("historyconferencemembers", whereClause, whereArgs);
        return res;
    }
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

        // This is a plain insert, so saving the same member twice stores two rows. Returns -1 on
        // failure.
        long res = db.insert("historyconferencemembers", null, initialValues);
        return res;
    }

    public static String sqliteEscape(String keyWord){
        // Slashes are doubled first, so the slash escapes added below are not doubled again. For
        // example, "50%_a" becomes "50/%/_a". These escapes only take effect in a LIKE that
        // declares ESCAPE '/'. A null keyWord throws.
        keyWord = keyWord.replace("/", "//");
        // Quotes are doubled for embedding in a single-quoted literal, e.g. "it's" becomes
        // "it''s".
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
     * Unlike the group and transfer queries, this returns an empty list, never null, including
     * when loginUid is null.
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
                    // Every loaded call log is written to the debug log.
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
     * Rows are filtered on call_uid, and the result is newest first.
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

    public synchronized int deleteCallLogs(String loginUid, String remoteDisplayName) {
        // Matching is by display name, so every log for a contact shown under that name is
        // removed. Returns the deleted count.
        String whereClause = new String("loginUid = ?  and remote_displayname = ?");
        String[] whereArgs = {loginUid, remoteDisplayName};
        int res =  db.delete("historycalllog", whereClause, whereArgs);
        return res;
    }

    public void deleteGroupIM(final String groupId, final String loginUid) throws SQLException {
        String whereClause1 = new String("loginUid = ? AND receiver = ?");
        String[] whereArgs1 = {loginUid, groupId};

        String whereClause2 = new String("imid=?");

        // Passing null columns returns every IM column in table order.
        Cursor cur = db.query("IM", null, whereClause1, whereArgs1, null, null, null);

        while(cur.moveToNext()){
            String imid = String.valueOf(cur.getInt(0));

            String[] whereArg2 = { imid };

            // Content rows go first because their imid values are only reachable through the IM
            // rows deleted below. Column 0 of the full IM row is taken as the imid.
            db.delete("content", whereClause2, whereArg2);
        }
        cur.close();

        db.delete("IM", whereClause1, whereArgs1);
    }

    public void deleteIM2(final String contacts, final String loginUser) throws SQLException {
        String whereClause1 = new String("loginUid = ? AND ((sender = ? AND receiver = ?) OR (sender = ? AND receiver = ?))");
        // The order matches the clause: loginUid, then contacts to loginUser, then loginUser to
        // contacts. Messages in both directions are removed.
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
}
