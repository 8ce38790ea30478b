/*
 * Builds JSON strings for meeting requests from meeting models, member arrays or a user number.
 */
package com.galrazo.library.interfaces;

import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;

import java.util.ArrayList;

public interface IMeetJson {
    String createMembersListJsonByMeetMemberModel(String meetingid, ArrayList<MeetMemberModel> memberModels);

    String createConferJson(MeetInfoModel model);

    String createMembersListJsonByuidArr(String usernum, String[] memberarr);

    /**
     * Maps one string to another and, unlike the builders, takes no meeting data.
     */
    String string2Unicode(String string);


    String createUserNumJson(String usernum);

    String createHismeetsearchJson(String userNum);
}
