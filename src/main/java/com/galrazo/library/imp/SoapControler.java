/*
 * Calls the conference web services over SOAP 1.1 with ksoap2. Each async method names a remote
 * operation, loads its parameters into a SoapObject (some as JSON text from MeetJson), and passes
 * it to soaprequest, which runs request on a new thread and reports the outcome to the
 * RequestListener through onComplete or onError. getPswFromSipuser instead goes to the second
 * namespace and endpoint through soaprequest2, blocking the caller and returning null on failure.
 * request performs the HTTP exchange and wraps network and parse errors in BaseException.
 */
package com.galrazo.library.imp;

import android.util.Log;

import com.galrazo.library.BaseException;
import com.galrazo.library.LibApplication;
import com.galrazo.library.interfaces.ISoapControler;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.soap.ConferList;

import com.galrazo.library.soap.QueryString;
import com.galrazo.library.utils.net.RequestListener;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalHashtable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * WebService服务类，负责与后台服务端交互。
 */
public class SoapControler implements ISoapControler {

	/**
	 * Lazily created shared instance; the class holds no per-request state, so one object serves
	 * all calls.
	 */
	private static SoapControler soapControler = null;

	public static SoapControler getInstance() {
		if (soapControler == null) {
			soapControler = new SoapControler();
		}
		return soapControler;
	}

	@Override
	public void asyncSearchMeet(String page, String pageSize, String order,
			String confName, String type, String creator, String state,
			final RequestListener listener) {
		// The operation name is used twice: as the SoapObject's element name and, appended to the
		// namespace in request, as the SOAPAction.
		String funname = "conferenceinfoSearch";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("page", page);
		soapObject.addProperty("pageSize", pageSize);
		soapObject.addProperty("order", order);

		// The filter travels as a nested QueryString object, unlike
		// asyncConferAndMembersHisSearch, which sends its queryString as JSON text; theme, times
		// and memo are sent empty.
		QueryString model = new QueryString();
		model.setConfName(confName);
		model.setTheme("");
		model.setType(type);
		model.setCreator(creator);
		model.setStartTime("");
		model.setEndTime("");
		model.setCreateTime("");
		model.setState(state);
		model.setMemo("");

		PropertyInfo propertyInfo = new PropertyInfo();
		propertyInfo.setName("queryString");
		propertyInfo.setValue(model);
		propertyInfo.setType(QueryString.class);
		soapObject.addProperty(propertyInfo);
		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncCreateMeetAndMember(MeetInfoModel meet, String[] uidArr,
			final RequestListener listener) {
		String funname = "conferAndMembersAddJson";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);

		ConferList model = new ConferList();
		model.setConfName(meet.getConfName());
		String theme = meet.getTheme();
		String memo = meet.getMemo();

		// Both parameters are JSON strings, not nested SOAP objects; the member list reuses meet's
		// confName, so uidArr {"8001","8002"} arrives as two members of that conference with mute
		// and silent flags "0".
		String conferList = MeetJson.getInstance().createConferJson(meet);
		soapObject.addProperty("conferList", conferList);

		String membersList = MeetJson.getInstance()
				.createMembersListJsonByuidArr(meet.getConfName(), uidArr);
		soapObject.addProperty("membersList", membersList);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncMeetFinish2(String confName, String moderatorNum,
			final RequestListener listener) {
		String funname = "conferFinish";

		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("confName", confName);
		soapObject.addProperty("moderatorNum", moderatorNum);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncConferDelorFinish(String id, final RequestListener listener) {
		String funname = "conferDelorFinish";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		// The id argument is sent under the parameter name chknum.
		soapObject.addProperty("chknum", id);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncMeetCancel2(String id, final RequestListener listener) {
		String funname = "conferenceinfoDel";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("id", id);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncGetMeetingMember(String confName,
			final RequestListener listener) {
		String funname = "conferStartingMembersList";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("confName", confName);
		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncGetMeetDetail(String confName,
			final RequestListener listener) {
		String funname = "conferDetailFromSQL";

		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("confName", confName);
		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncAddOneMember(String confName, String moderatorNum,
			String userNum, final RequestListener listener) {
		String funname = "conferParticipantsAdd";

		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);

		soapObject.addProperty("confName", confName);
		soapObject.addProperty("moderatorNum", moderatorNum);
		// Here the number is wrapped in JSON with isMute "true", while asyncDelMeetMember sends
		// the bare number.
		String userNumjson = MeetJson.getInstance().createUserNumJson(userNum);
		soapObject.addProperty("userNum", userNumjson);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncDelMeetMember(String confName, String moderatorNum,
			String userNum, final RequestListener listener) {
		String funname = "conferenceParticipantsDel";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("confName", confName);
		soapObject.addProperty("moderatorNum", moderatorNum);
		soapObject.addProperty("userNum", userNum);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncMuteMeetMember(String confName, String moderatorNum,
			String userNum, String muteOrNot, final RequestListener listener) {
		String funname = "conferMemberSetMute";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("confName", confName);
		soapObject.addProperty("moderatorNum", moderatorNum);
		soapObject.addProperty("userNum", userNum);
		soapObject.addProperty("muteOrNot", muteOrNot);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asyncSlientMeetMember(String confName, String moderatorNum,
			String userNum, String muteOrNot, final RequestListener listener) {
		// Same parameters as asyncMuteMeetMember, including the name muteOrNot; only the remote
		// operation differs.
		String funname = "conferMemberSetSlient";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("confName", confName);
		soapObject.addProperty("moderatorNum", moderatorNum);
		soapObject.addProperty("userNum", userNum);
		soapObject.addProperty("muteOrNot", muteOrNot);

		soaprequest(funname, soapObject, listener);
	}

	@Override
	public void asynConferenceMemberInfoAdd(MeetInfoModel meet,
			String[] useridarr, RequestListener listener) {
		// A null meet sends nothing and never calls the listener, so a caller waiting on a
		// callback would wait indefinitely.
		if (meet != null) {
			String funname = "conferenceMemberInfoAdd2";
			SoapObject soapObject = new SoapObject(
					LibApplication.targetNameSpace, funname);
			String membersList = MeetJson.getInstance()
					.createMembersListJsonByuidArr(meet.getConfName(),
							useridarr);
			soapObject.addProperty("membersList", membersList);
			soaprequest(funname, soapObject, listener);
		}
	}

	/***
	 * 获得用户的历史会议记录
	 * 
	 * @param sid
	 * @param limitnum
	 * @param order
	 * @param creater
	 */
	@Override
	public void asyncConferAndMembersHisSearch(String sid, String limitnum,
			String order, String creater, final RequestListener listener) {
		String funname = "conferAndMembersHisSearch";
		SoapObject soapObject = new SoapObject(LibApplication.targetNameSpace,
				funname);
		soapObject.addProperty("sid", sid);
		soapObject.addProperty("limitnum", limitnum);
		soapObject.addProperty("order", order);
		soapObject.addProperty("queryString",
				MeetJson.getInstance().createHismeetsearchJson(creater));
		soaprequest(funname, soapObject, listener);
	}

	@Override
	public String getPswFromSipuser(String number) {
		String funname = "getPswFromSipuser";

		// Runs on the calling thread and blocks until the response or the 30-second transport
		// timeout; for number 8001 the filter sent is UserName=8001.
		SoapObject soapObject = new SoapObject(
				LibApplication.targetNameSpace2, funname);
		soapObject.addProperty("query_c", "UserName=" + number);

		return soaprequest2(funname, soapObject);

	}

	@Override
	public void soaprequest(
			final String funname,
			final SoapObject soapObject,
			final RequestListener listener) {

		// Each call starts its own thread, so listener callbacks run off the caller's thread and
		// responses from parallel calls may arrive in any order. Only BaseException reaches
		// onError; any other exception thrown inside run ends the thread without calling the
		// listener.
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = request(LibApplication.targetNameSpace,
							LibApplication.WSDL, funname, soapObject, listener);
					listener.onComplete(resp);
				} catch (BaseException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	@Override
	public String soaprequest2(final String funname,
			final SoapObject soapObject) {
		// Stays null when request throws, so callers must treat null as failure; a successful call
		// returns whatever request returns.
		String resp = null;
		try {
			resp = request(LibApplication.targetNameSpace2,
					LibApplication.WSDL2, funname, soapObject, null);
		} catch (BaseException e) {
			e.printStackTrace();
		}

		return resp;
	}

	@Override
	public String request(String targetNameSpace, String WSDL, String funname,
			SoapObject soapObject, RequestListener listener)
			throws BaseException {
		String result = "";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// dotNet makes ksoap2 write parameters in the form .NET web services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(soapObject);

		// The second argument is the timeout in milliseconds, 30 seconds here.
		HttpTransportSE httpTranstation = new HttpTransportSE(WSDL, 30000);

		// Registers marshalling for Hashtable values so they can be serialized in the envelope.
		MarshalHashtable mh = new MarshalHashtable();
		mh.register(envelope);

		httpTranstation.debug = true;
		try {
			// The SOAPAction is the namespace concatenated directly with funname, so any separator
			// has to be part of the namespace value.
			httpTranstation.call(targetNameSpace + funname, envelope);
			// the request dump may carry passwords, so only the method name is logged
			Log.d("sssssssssssssssssssssssssssssssssssssssssss", funname);
			// getResponse gives the value of the response body, returned here cast to String.
			result = (String) envelope.getResponse();
		} catch (IOException e) {
			// Network failures, including timeouts, and malformed XML are both wrapped in
			// BaseException, which soaprequest hands to onError and soaprequest2 turns into null.
			e.printStackTrace();
			throw new BaseException(e);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			throw new BaseException(e);
		}

		return result;
	}

}
