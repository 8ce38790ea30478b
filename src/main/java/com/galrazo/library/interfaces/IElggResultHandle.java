/*
 * Declares parsers that turn a server response string into a success flag, a Bundle, JSON
 * containers or model types such as Group, PublicAccount and AppVersion. Every method declares
 * BaseException, so a response that cannot be interpreted can surface as an exception rather than
 * as a default value.
 */
package com.galrazo.library.interfaces;

import android.os.Bundle;

import com.galrazo.library.BaseException;
import com.galrazo.library.model.AppVersion;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.PublicAccount;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IElggResultHandle {
	boolean analysisSendMessage(String response) throws BaseException;
	/**
	 * getResultObject and getResultArray expose the response as a JSONObject or JSONArray for
	 * callers that read the fields themselves.
	 */
	JSONObject getResultObject(String result) throws BaseException;
	Bundle analysisElggLoginResult(String result) throws BaseException;
	AppVersion analysisGetAppVersion(String response) throws BaseException;
	boolean analysisInviteJoinGroup(String response) throws BaseException;
	boolean analysisJoinGroup(String response) throws BaseException;
	boolean analysisLeaveGroup(String response) throws BaseException;
	boolean analysisRefuseJoinGroup(String response) throws BaseException;
	boolean analysisForceLeaveGroup(String response) throws BaseException;
	boolean analysisRemoveGroup(String response) throws BaseException;
	JSONArray getResultArray(String response) throws BaseException;
	/**
	 * It is the only parser here that takes an argument besides the response: a user id.
	 */
	Group analysisGetGroupInfo(String response, String userId) throws BaseException;
	boolean analysisModifyGroupInfo(String response) throws BaseException;
	boolean analysisUploadGroupAvator(String response) throws BaseException;
	List<PublicAccount> analysisSearchPAList(String response) throws BaseException;
	boolean analysisCheckIsAttentionPA(String response) throws BaseException;
	boolean analysisAttentionPA(String response) throws BaseException;
	boolean analysisCancelAttentionPA(String response) throws BaseException;
	List<PublicAccount> analysisGetPAList(String response) throws BaseException;
	/**
	 * Both group-list parsers return List<Group>, one for version results and one for group
	 * queries.
	 */
	List<Group> analysisGetGroupsVersionResult(String response) throws BaseException;

	List<Group> analysisGetGroupResult(String response) throws BaseException;

	Bundle analysisCreateGroup(String response) throws BaseException;

	/**
	 * Returns void, so whatever it extracts cannot reach the caller through the return value.
	 */
	void analysisGetOfficeLineMsgList(String response) throws BaseException;

	Bundle analysisGetSyncMessage(String response) throws BaseException;

	boolean analysisTransferOwnerGroup(String response) throws BaseException;
	/**
	 * Results from login, group creation, message sync and SIP info come back as a Bundle, which
	 * holds several values at once.
	 */
	Bundle analysisGetSipInfoResult(String response) throws BaseException;

}
