/*
 * Creates a group or discussion group locally from a Bundle, with the creator as its only member.
 * The group and its members are stored through DatabaseControler, and then
 * MyApp.ACTION_UPDATE_GROUP_LIST is broadcast.
 */
package com.gartevo.dj.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;

import java.util.ArrayList;
import java.util.List;

public class GroupHelper {

    GroupHelper() {
    }

    public static Group saveNewGroup(Context context, Bundle intentData, String type) {
        // 讨论组创建和群组创建逻辑一致
        String myUid = intentData.getString("uid");
        String guid = intentData.getString("guid");
        String gName = intentData.getString("name");
        String gDesc = intentData.getString("desc");
        String owner = intentData.getString("ownerName");
        // The type code is 3 only when type equals ScreenGroupMain.TYPE_DISCUSSION; any other type
        // string, including null, gives 2.
        int gType = 2;
        if (ScreenGroupMain.TYPE_DISCUSSION.equals(type)) {
            // 讨论组类型
            gType = 3;
        }
        Group newGroup = new Group(guid, gName, null, gDesc, gType, 0, owner, null);
        List<GroupMember> members = new ArrayList<>();
        GroupMember member = new GroupMember(guid, myUid, 1, owner);
        members.add(member);
        newGroup.setMembers(members);
        // Set to 1 to match the one-member list built just above.
        newGroup.setMemberCount(1);
        saveGroupToDB(newGroup, myUid);
        // Called only after saveGroupToDB, so the broadcast follows the save request.
        sendGroupUpdate(context);
        return newGroup;
    }

    private static void saveGroupToDB(Group newGroup, String myUid) {
        DatabaseControler.getInstance().saveGroupAndMembers(newGroup, myUid);
    }

    private static void sendGroupUpdate(Context context) {
        Intent intent = new Intent(MyApp.ACTION_UPDATE_GROUP_LIST);
        context.sendBroadcast(intent);
    }
}
