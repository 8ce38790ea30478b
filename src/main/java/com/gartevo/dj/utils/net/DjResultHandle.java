/*
 * Parses JSON responses for the user-info and organisation-info requests into Bundles on the
 * calling thread. Both parsers share the same gate: a non-null response must parse as JSON with a
 * "status" field equal to "0", or BaseException(406) is thrown, while a null response yields an
 * empty Bundle. Past the gate, missing or malformed result fields are caught and whatever was
 * collected is returned. StringFilter is a separate helper that strips '.', '+' and '?'.
 */
package com.gartevo.dj.utils.net;

import android.os.Bundle;

import com.galrazo.library.BaseException;
import com.galrazo.library.utils.LogUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单点登录对请求的结果进行处理 单点登录所有的回调事件都应该有这个类进行处理 进行解析，该类不进行异步处理
 * 
 * 
 */
public class DjResultHandle {
	private static final String TAG = DjResultHandle.class.getCanonicalName();

	/**
	 * 获取电信用户信息
	 * 
	 * @param result
	 * @return
	 */

	public static Bundle analysisElggUserInfoResult(String result)
			throws BaseException {
		String workaddress = "";
		String telephonenumber = "";
		JSONObject json = null;

		Bundle rBundle = new Bundle();

		LogUtils.w("111111111111111111111111analysisGetOrginfoResult",
				"11111111111111111111111111analysisElggUserInfoResult()"
						+ result);

		// A null response skips validation entirely, leaves json null and reaches the empty-Bundle
		// return below.
		if (result != null) {
			try {
				json = new JSONObject(result);
				if (json == null) {
					throw new BaseException(406);
				} else if (json.isNull("status")) {
					throw new BaseException(406);
				} else {
					String success = json.getString("status");
					// getString turns a numeric status into text, so both 0 and "0" pass, while
					// any other value raises 406.
					if (!success.equals("0")) {
						throw new BaseException(406);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// Unparseable JSON is reported the same way as a bad status, with
				// BaseException(406).
				throw new BaseException(406);
			}

		}

		if (json == null)
			return rBundle;
		try {
			// A missing "result" object throws here, is caught below, and yields an empty Bundle
			// rather than an error.
			JSONObject jsonResult = json.getJSONObject("result");

			// 获取workaddress

			if (!jsonResult.isNull("workaddress")) {
				workaddress = jsonResult.getString("workaddress");
				String replaceregex = "\"";
				// Strips the JSON array syntax from the value, e.g. ["Room 5"] becomes Room 5 and
				// ["a","b"] becomes a,b.
				workaddress = workaddress.replaceAll("\\[", "").replaceAll(
						"\\]", "");
				workaddress = workaddress.replace(replaceregex, "");

				// telephonenumber is read only when workaddress is present; if it is missing, the
				// exception skips both puts, so neither key is stored.
				telephonenumber = jsonResult.getString("telephonenumber");
				telephonenumber = telephonenumber.replaceAll("\\[", "")
						.replaceAll("\\]", "");
				telephonenumber = telephonenumber.replace(replaceregex, "");

				rBundle.putString("workaddress", workaddress);
				rBundle.putString("telephonenumber", telephonenumber);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rBundle;

	}

	/**
	 * 获取组织机构信息
	 * 
	 * @param result
	 * @return
	 */
	public static Bundle analysisGetOrginfoResult(String result)
			throws BaseException {
		// Default name returned whenever the response has no usable "name".
		String name = "首页";
		JSONObject json = null;

		Bundle rBundle = new Bundle();

		LogUtils.w("111111111111111111111111analysisGetOrginfoResult",
				"111111111111111111111111analysisGetOrginfoResult()"
						+ result);

		if (result != null) {
			try {
				json = new JSONObject(result);
				if (json == null) {
					throw new BaseException(406);
				} else if (json.isNull("status")) {
					throw new BaseException(406);
				} else {
					String success = json.getString("status");
					if (!success.equals("0")) {
						throw new BaseException(406);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				throw new BaseException(406);
			}

		}

		if (json == null)
			return rBundle;
		try {
			// 如果名称为空就是首页
			if (!json.isNull("name")) {
				name = json.getString("name");
			}
			rBundle.putString("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rBundle;

	}
	
	

	/**
	 * 过滤字符串中的 . + ? 字符 正则表达式：[.+?]
	 * @param str：目标字符串
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String str)
			throws PatternSyntaxException {
		// Inside a character class the dot, plus and question mark are literal, so "v1.2+?"
		// becomes "v12" before the trim.
		String   regEx  =  "[.+?]";                    
		Pattern   p   =   Pattern.compile(regEx);       
		Matcher   m   =   p.matcher(str);       
		return   m.replaceAll("").trim();       
	}
}
