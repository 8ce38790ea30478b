/*
 * Declares parsers for directory responses: contacts, organizations, version numbers and user
 * flags, each built from a response string or from JSON data.
 */
package com.galrazo.library.interfaces;

import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.ContactsAttr;
import com.galrazo.library.model.Organization;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface ILdapResultHandle {
	int analysisBookVersion(String response) throws BaseException;

	String getUserIconResult(String response) throws BaseException;

	/**
	 * Returns a boxed Long, while analysisBookVersion above returns a primitive int.
	 */
	Long analysisGetNewestContactsVersion(String response) throws BaseException;

	Contacts getContactsInfoResult(JSONObject jsonArray, List<ContactsAttr> attrs) throws BaseException;

	List<Organization> analysisGetNodeInfo(String response) throws BaseException;

	/**
	 * This overload also receives a list of organization ids and a list of string lists alongside
	 * the response.
	 */
	List<Organization> analysisGetNodeInfo(List<String> orList, List<List<String>> l, String response) throws BaseException;

	Object getLdapSearchResult(String result) throws BaseException;

	List<Organization> analysisGetOnlyNodeInfo(List<String> attr , String response) throws BaseException;

	Organization getOrganizationFromData(JSONObject data, String id) throws JSONException, BaseException;

	/**
	 * The two invisible-user parsers declare no checked exception, unlike most of the others here.
	 */
	Contacts analysisGetInvisibleUserInfo(String userId, String response);

	List<Contacts> analysisGetInvisibleUserInfoList(String response);

	boolean analysisResetPassword(String response) throws BaseException;
	boolean analysisSetWXFlag(String response) throws BaseException;
	/**
	 * getRootPid takes no input, so its value must come from a constant or from state held by the
	 * implementing object.
	 */
	String getRootPid();
	boolean analysisUpdateUserInfo(String response)throws BaseException;
	List<Contacts> analysisGetUserOnline(String response) throws BaseException;


}
