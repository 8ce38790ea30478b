/*
 * Declares parsers that turn SOAP meeting responses into Bundles, a list of MeetInfoModel, a JSON
 * array or arrays of error text.
 */
package com.galrazo.library.interfaces;

import android.os.Bundle;

import com.galrazo.library.BaseException;
import com.galrazo.library.model.MeetInfoModel;

import java.util.List;

import org.json.JSONArray;

public interface ISoapResultHandle {

    /**
     * 解析创建会议结果
     * @param result
     * @return
     */
    Bundle  analysisCreateMeetAndMember(String result)throws BaseException;

    /**
     * 解析删除会议成员结果
     * @param result
     * @return
     */
    Bundle  analysisMemberDelResult(String result)throws BaseException;

    /**
     * 解析历史会议列表
     */
    List<MeetInfoModel> analysisConferAndMembersHisSearchResult(String result)throws BaseException;

    /**
     * 解析会议成员添加结果
     */
    Bundle  analyConferenceMemberInfoAdd(String result)throws BaseException;

    /**
     * 解析会议结束结果
     */
    Bundle  analysisMeetFinishResult(String result)throws BaseException;

    /**
     * 解析会议取消结果
     */
    Bundle  analysisMeetCancelResult(String result)throws BaseException;

    Bundle  analysisAddOneMember(String result)throws BaseException;
    /**
     * The mute and silence parsers share their names with the controller's async methods, yet here
     * they take a result string and return a Bundle.
     */
    Bundle  asyncSlientMeetMember(String result)throws BaseException;
    Bundle  asyncMuteMeetMember(String result)throws BaseException;



    /**
     * getErrMeanOne and getErrMeanAddOneMember return a String array and, unlike the Bundle
     * parsers, declare no checked exception.
     */
    String[] getErrMeanOne(String result);
    String[] getErrMeanAddOneMember(String result);
    JSONArray getResultArray(String response) throws BaseException;
}
