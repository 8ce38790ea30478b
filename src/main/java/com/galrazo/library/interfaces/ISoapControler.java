/*
 * Declares meeting operations carried out over SOAP through ksoap2 SoapObject requests. Most
 * methods are asynchronous: they take a meeting id and user ids and deliver the outcome to a
 * RequestListener. Three lower-level methods issue a request for a named SOAP method. One returns
 * the response string, one reports to a listener, and one takes an explicit url and namespace,
 * returns a string and may throw BaseException.
 */
package com.galrazo.library.interfaces;

import com.galrazo.library.BaseException;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.utils.net.RequestListener;

import org.ksoap2.serialization.SoapObject;

public interface ISoapControler {
    /**
     * 异步创建会议
     * @param conferInfoModel
     * @param listener
     */
    public  void asyncCreateMeetAndMember(MeetInfoModel conferInfoModel,String [] numbers,RequestListener listener);
    public  void asyncGetMeetDetail(String meetingId,RequestListener listener);
    /**
     * 异步取消会议
     * @param meetingId
     * @param listener
     */
    public  void asyncMeetCancel2(String meetingId,RequestListener listener);

    public  void asyncGetMeetingMember(String meetingId, RequestListener listener);
    /**
     * The member actions carry both uid and myuid, and mute and silence pass their flag as a
     * String.
     */
    public  void asyncMuteMeetMember(String meetingId,String uid,String myuid,String muteFlag,RequestListener listener);
    public  void asyncDelMeetMember(String meetingId,String uid,String myuid,RequestListener listener);
    /**
     * History search takes a prebuilt JSON string plus the account number and a time range given
     * as strings.
     */
    public  void asyncConferAndMembersHisSearch(String jsonObj,String accoutNum,String fromTime,String endTime,RequestListener listener);
    public  void asynConferenceMemberInfoAdd(MeetInfoModel meetInfoModel,String [] members,RequestListener listener);
    public  void asyncConferDelorFinish(String meetingId, RequestListener listener);
    public  void asyncSlientMeetMember(String meetingId,String uid,String myuid,String muteFlag,RequestListener listener);
    public  void asyncMeetFinish2(String meetingId, String myuid, RequestListener listener);
    public  void asyncAddOneMember(String meetingId,String uid,String myuid, RequestListener listener);
    /**
     * Every search criterion, including page and pageSize, is passed as a String.
     */
    public  void asyncSearchMeet(String page, String pageSize, String order, String confName, String type, String creator, String state, RequestListener listener);
    /**
     * This method is synchronous, with no listener and no checked exception.
     */
    public  String getPswFromSipuser(String sipuser) ;
    public String soaprequest2( String methodName, SoapObject request);
    public void soaprequest(String methodName, SoapObject request, RequestListener listener);
	/**
	 * Unlike soaprequest2, it names the url and namespace explicitly, takes a listener and
	 * declares BaseException.
	 */
	public String request(String url, String namespace, String methodName, SoapObject soapObject, RequestListener listener) throws BaseException;
}
