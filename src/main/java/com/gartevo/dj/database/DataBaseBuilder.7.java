package com.gartevo.dj.database;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import com.galrazo.library.model.ChatEntity;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DataBaseBuilder {

    private static SQLiteDatabase db = null;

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
            // Returns null when text is empty or either id is null. The public caller turns that
            // into an empty list.
            if(!TextUtils.isEmpty(text)){
                String table = "IM as A left join content as B on A.id=B.imid";
                String[] columns = null;
                String selection =  "loginUid" + " = ?" + " AND " +"("+ "sender" + " = ?" + " OR " + "receiver" + " = ?" + ")" + " AND " +
                        "(" + tab + "text" + " like ?" + ")";

                // The keyword is wrapped as a substring match, so "%" or "_" inside text also act
                // as wildcards. Only content rows whose text matches come back.
                String[] selectionArgs = {loginUid,receiver,receiver,"%" + text + "%"};
                String groupBy = null;
                String having = null;
                String orderBy = "id" + " desc";
                // SQLite "offset,count" form: beginnum 20 and pagesize 10 give "20,10", skipping
                // 20 rows and returning the next 10. The limit counts joined content rows, not
                // messages.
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
            // Matches both directions of a one-to-one conversation. Argument order: loginUid, then
            // receiver as sender to loginUid, then loginUid as sender to receiver.
            String[] selectionArgs = {loginUid,receiver,loginUid,loginUid, receiver};
            String groupBy = null;
            String having = null;
            String orderBy = "id" + " desc";
            String limit = beginnum +","+pagesize;
            cur = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,limit);
        }
        return cur;
    }

    private synchronized Cursor getIMCurByPPID(String contacts, String loginUser, long ppid) throws SQLException {
        Cursor cur = null; //查询结果集
        if(contacts!=null && loginUser!=null){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] columns =null;
            // The replied-to message is found by its tsc being equal to the given ppid, not by its
            // id.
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
            // Only tpc is returned, one row per content row, so the same tpc can repeat.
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

    private synchronized Cursor getIMByTsc(String loginUser,String uid,long tscLower,long tscHigher){
        Cursor cur = null;
        if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(loginUser)){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] colums = null;
            String selection = "loginUid" + " = ?" + " AND "+ "((" + "sender" + " = ?" + " AND " + "receiver" + " = ?" + ")"+
                    " OR " +
                    "(" + "sender" + " = ?" + " AND " + "receiver" + " = ?" + "))"
                    + " AND " + "tsc" + ">= ?" + " AND " + "tsc" + "<= ?";
            // Same two-direction conversation as above. Both tsc bounds are inclusive and results
            // run oldest first.
            String[] selectionArgs = {loginUser,uid,loginUser,loginUser, uid,tscLower+"",tscHigher+""};
            String groupBy = null;
            String having = null;
            String orderBy = "tsc" + " asc";
            String limit = null;
            cur = db.query(table, colums, selection, selectionArgs, groupBy, having, orderBy,limit);
        }
        return cur;
    }

    private synchronized Cursor getGroupIMByTsc(String loginUser,String gid,long tscLower,long tscHigher){
        Cursor cur = null;
        if(!TextUtils.isEmpty(gid) && !TextUtils.isEmpty(loginUser)){
            String table = "IM as A left join content as B on A.id=B.imid";
            String[] colums = null;
            // Group messages are matched on receiver being the gid, whoever sent them.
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
            // Rows arrive one per content row of the left join, and descending id keeps all rows
            // of one message together. Consecutive rows with the same id are folded into one IM
            // with several IMContent entries.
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
                        // Showing an unplayed message marks it read, but only while isInLauncher()
                        // is true. The entity added above was built before this update.
                        if(!newim.isPlay()){
                            if(isInLauncher){
                                updateIMIsReadById(newim.getId(), true);
                            }
                        }
                    }
                    // Columns 0-14 are the IM columns with column 3 left out, and 15 onward are
                    // content columns. With all columns selected, these positions depend on the
                    // table column order.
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
            // A message is only emitted when the next id appears, so the last one is flushed here
            // after the loop.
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
        // creattime is a long, so it is concatenated directly instead of bound.
        String selection =  "creattime" + " = " + creattime;
        String[] columns = new String[]{"id"};
        Cursor cur = db.query(true, "IM", columns, selection, null, null, null, null,
                null);
        if (cur != null){
            // If several rows share creattime, the last row's id wins. The result is -1 when there
            // is no row.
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
    private synchronized Cursor getGroupIMById(String receiver,String loginUid,int beginnum,int pagesize) throws SQLException {
        Cursor cur = null; //查询结果集
        String tabA ="A.";
        String tabB ="B.";
        String tabD ="D.";

        // The groupmember join matches the sender by uid in any group, so one content row can
        // repeat once per membership. DISTINCT folds repeats whose selected columns are identical.
        String table = "IM as A left join content as B on " + tabA + "id = " + tabB + "imid left join groupmember as D on "
                + tabA + "sender = " + tabD + "uid";
        // Positions here must match the reads in getGroupIM: 3 (A.loginUid) is skipped for the IM,
        // 15-26 build IMContent, and 27 is the sender name.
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


        // Member rows of other login users are filtered out. The "is null" branch keeps messages
        // whose sender has no member row at all.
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
        // Returns null for missing input, but an empty list when the query finds no rows.
        if(loginUid == null || groupTypeArr == null || groupTypeArr.length < 1){
            return null;
        }
        List<Group> groupArr = null;//存放组列表数据
        Cursor cur = null;//查询结果集
        String selection = null;
        // Several types build "loginUid= ? AND (groupType= ? OR groupType= ?)". The parentheses
        // keep the OR under the loginUid condition.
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
        // One placeholder for loginUid plus one per type: {1,3} gives ["uid","1","3"].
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
        // Sorted by groupType ascending, and by id descending within each type.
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
        // Filters are appended after the type placeholders, so their arguments must follow in the
        // same order: name, gid, description.
        List<String> filterArgs = new ArrayList<String>();//搜索条件参数
        if(!TextUtils.isEmpty(name)){
            selection += " AND " + "name" + " like ?";
            // name and description are prefix matches and gid is exact. For types {1,2} and name
            // "ab", the args are ["uid","1","2","ab%"].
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
        // Left join, so members without a contacts row still appear, with null name, icon and
        // contact loginUid.
        String table = "groupmember as A left join contacts as B on " + tabA + "uid" + "=" + tabB + "uid";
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
            // Replaces the whole argument array to match the extra placeholders: name and pinyin
            // are prefix matches, initial is a substring match, and userName is exact.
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
            // The list is created only when a row exists, so no rows returns null rather than an
            // empty list.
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
            // Only back-to-back rows with the same uid are collapsed. preuid is not updated for
            // rows skipped above.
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

}
