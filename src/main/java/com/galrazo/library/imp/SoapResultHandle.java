/*
 * Turns the text replies of conference web-service calls into Android Bundles, lists of meeting
 * models or a JSON array for callers of ISoapResultHandle. Most methods parse the reply as a JSON
 * object, read an errCode field, map it to a message and a success flag of 1 or 0, and put both
 * into a new Bundle. The create, add-member and member-info-add handlers use the lookup tables
 * getErrMeanOne and getErrMeanAddOneMember, while the finish, delete, mute and silence handlers
 * compare two-digit code strings inline. The cancel handler compares the raw reply text with no
 * JSON parsing, and the history search builds MeetInfoModel objects with nested MeetMemberModel
 * lists. The only shared state is the lazily created singleton instance.
 */
package com.galrazo.library.imp;

import android.os.Bundle;
import android.util.Log;

import com.galrazo.library.BaseException;
import com.galrazo.library.interfaces.ISoapResultHandle;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoapResultHandle implements ISoapResultHandle {

	/**
	 * Set on the first getInstance call and returned unchanged after that.
	 */
	private static SoapResultHandle soapResultHandle;

	private static final String TAG = SoapResultHandle.class.getCanonicalName();

	public static SoapResultHandle getInstance() {
		if (soapResultHandle == null) {
			soapResultHandle = new SoapResultHandle();
		}

		return soapResultHandle;
	}

	/**
	 * Parses a create-meeting reply into a Bundle with confName, conferID, errCode and success,
	 * where errCode holds the message text rather than the numeric code. Missing fields keep their
	 * defaults: errCode "-1" maps to success 0 and the generic failure text, and conferID falls
	 * back to "0". Example: {"errCode":"0","confName":"A","conferID":"12"} gives success 1, the
	 * success message and conferID "12".
	 */
	@Override
	public Bundle analysisCreateMeetAndMember(String soapResult)
			throws BaseException {
		Log.w(TAG, "analysisCreateMeetAndMember()" + soapResult);
		JSONObject result;
		Bundle bundle = null;

		try {
			result = new JSONObject(soapResult);
			if (result != null) {
				String errCode = "-1";
				String confName = "";
				String conferID = "0";
				// 返回新建会议及与会人员信息
				String[] errarr = new String[] { "0", "失败，请联系管理员" };
				// errCode must be an integer string such as "0" or "11", because getErrMeanOne
				// parses it with Integer.parseInt. A non-numeric value throws
				// NumberFormatException, which the JSONException handler here does not catch.
				if (!result.isNull("errCode")) {
					errCode = result.getString("errCode");
				}
				if (!result.isNull("confName")) {
					confName = result.getString("confName");
				}
				if (!result.isNull("conferID")) {
					conferID = result.getString("conferID");
				}

				// 错误码含义
				errarr = getErrMeanOne(errCode);

				// errarr[0] is always "1" or "0" from the lookup, so parseInt yields the success
				// int, and errarr[1] is stored under errCode as readable text.
				bundle = new Bundle();
				bundle.putString("confName", confName);
				bundle.putString("conferID", conferID);
				bundle.putString("errCode", errarr[1]);
				bundle.putInt("success", Integer.parseInt(errarr[0]));
			}
		} catch (JSONException e) {
			// On malformed JSON the Bundle gets errCode "-2" and success 0, but conferID is never
			// put, so reading that key returns null.
			bundle = new Bundle();
			bundle.putString("confName", "");
			bundle.putString("errCode", "-2");
			bundle.putInt("success", 0);
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Maps the end-meeting reply to errCodestr and success. Codes are compared as exact two-digit
	 * strings, so "0" or "1" match nothing. Any unmatched or missing code leaves errCodestr empty
	 * and success 0.
	 */
	@Override
	public Bundle analysisMeetFinishResult(String soapResult)
			throws BaseException {
		Log.w(TAG, "analysisMeetFinishResult()" + soapResult);
		JSONObject result;
		Bundle bundle = null;
		String errCode = "";
		String errCodestr = "";
		int success = 0;

		try {
			result = new JSONObject(soapResult);
			if (result != null) {

				// A missing errCode leaves the empty string, which falls through every branch
				// below.
				if (!result.isNull("errCode")) {
					errCode = result.getString("errCode");
				}

				/**
				 * 错误代码含义： 00 请求发送成功 01 链接不成功 02 非会议主持权限
				 */
				if (errCode.equals("00")) {
					errCodestr = "结束会议请求成功";
					success = 1;
				} else if (errCode.equals("01")) {
					errCodestr = "结束会议请求失败，链接不成功";
				} else if (errCode.equals("02")) {
					errCodestr = "结束会议请求失败,非会议主持权限";
				}

				bundle = new Bundle();
				bundle.putString("errCodestr", errCodestr);
				bundle.putInt("success", success);
			}
		} catch (JSONException e) {
			// On an unparseable reply, errCodestr carries the marker "-2" instead of a message.
			bundle = new Bundle();
			bundle.putString("errCodestr", "-2");
			bundle.putInt("success", 0);
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Treats the whole reply as the bare code rather than JSON: "00" gives success 1, "01" gives
	 * the database-write failure message, and anything else gives an empty message with success 0.
	 */
	@Override
	public Bundle analysisMeetCancelResult(String soapResult)
			throws BaseException {
		Log.w(TAG, "analysisMeetCancelResult()" + soapResult);
		Bundle bundle;
		String errCodestr = "";
		int success = 0;

		try {
			String errCode = soapResult;
			/**
			 * 错误代码含义： 00 请求发送成功 01 写数据库失败
			 */
			if (errCode.equals("00")) {
				errCodestr = "取消会议请求成功";
				success = 1;
			} else if (errCode.equals("01")) {
				errCodestr = "取消会议请求失败，写数据库失败";
			}

			bundle = new Bundle();
			bundle.putString("errCodestr", errCodestr);
			bundle.putInt("success", success);

		} catch (Exception e) {
			// A null soapResult makes equals throw NullPointerException, and the broad Exception
			// catch turns that into errCodestr "-2" with success 0.
			bundle = new Bundle();
			bundle.putString("errCodestr", "-2");
			bundle.putInt("success", 0);
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Works like the create-meeting parse but without confName or conferID, and it looks codes up
	 * in getErrMeanAddOneMember. A missing errCode stays "-1", which maps to success 0.
	 */
	@Override
	public Bundle analysisAddOneMember(String soapResult) throws BaseException {
		Log.w(TAG, "analysisAddOneMember()" + soapResult);

		JSONObject result;
		Bundle bundle = null;
		String errCode = "-1";

		try {
			result = new JSONObject(soapResult);
			if (result != null) {

				String[] errarr = new String[] { "0", "失败，请联系管理员" };
				if (!result.isNull("errCode")) {
					errCode = result.getString("errCode");
				}

				// 错误码含义
				errarr = getErrMeanAddOneMember(errCode);

				bundle = new Bundle();
				bundle.putString("errCode", errarr[1]);
				bundle.putInt("success", Integer.parseInt(errarr[0]));
			}
		} catch (JSONException e) {
			// On malformed JSON the Bundle gets errCode "-2", success 0 and an empty confName.
			bundle = new Bundle();
			bundle.putString("confName", "");
			bundle.putString("errCode", "-2");
			bundle.putInt("success", 0);
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Returns a {successFlag, message} pair in which index 0 is "1" only for code 0. Codes outside
	 * -1 to 3 reach default and return the initial generic failure pair. Because the code is
	 * parsed as an int, "00" and "0" both mean success here, unlike the string comparisons in the
	 * finish and delete handlers.
	 */
	@Override
	public String[] getErrMeanAddOneMember(String errCode) {
		String[] errarr = new String[] { "0", "失败，请联系管理员" };

		/**
		 * 错误代码含义： -1 错误 0 成功 1 连接不成功 2 非会议主持权限 3 以会议userNum查询不到对应menber（会议成员编号）
		 */
		switch (Integer.parseInt(errCode)) {
		case -1:
			errarr[0] = String.valueOf(0);
			errarr[1] = "失败，请联系管理员";
			break;
		case 0:
			errarr[0] = String.valueOf(1);
			errarr[1] = "成功";
			break;
		case 1:
			errarr[0] = String.valueOf(0);
			errarr[1] = "连接不成功";
			break;
		case 2:
			errarr[0] = String.valueOf(0);
			errarr[1] = "非会议主持权限";
			break;
		case 3:
			errarr[0] = String.valueOf(0);
			errarr[1] = "以会议userNum查询不到对应menber（会议成员编号）";
			break;
		default:
			break;
		}
		return errarr;
	}

	/**
	 * Uses the same two-digit string mapping as the finish handler, plus a "03" case for a member
	 * that cannot be found by userNum. On malformed JSON nothing is assigned, so the method
	 * returns null and callers must check for it.
	 */
	@Override
	public Bundle analysisMemberDelResult(String soapResult)
			throws BaseException {
		Log.w(TAG, "analysisMemberDelResult()" + soapResult);
		JSONObject result;
		Bundle bundle = null;
		String errCode = "";
		String errCodestr = "";
		int success = 0;

		try {
			result = new JSONObject(soapResult);
			if (result != null) {

				if (!result.isNull("errCode")) {
					errCode = result.getString("errCode");
				}

				/**
				 * 错误代码含义： 00 请求发送成功 01 连接不成功 02 非会议主持权限 03 以会议userNum查询不到对应menber（会议成员编号）
				 */
				if (errCode.equals("00")) {
					errCodestr = "剔除会议参与人请求成功";
					success = 1;
				} else if (errCode.equals("01")) {
					errCodestr = "剔除会议参与人失败，连接不成功";
				} else if (errCode.equals("02")) {
					errCodestr = "剔除会议参与人失败,非会议主持权限";
				} else if (errCode.equals("03")) {
					errCodestr = "剔除会议参与人失败,以会议userNum查询不到对应menber（会议成员编号）";
				}

				bundle = new Bundle();
				bundle.putString("errCodestr", errCodestr);
				bundle.putInt("success", success);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Extends the delete-member codes with "04", for more speakers than the meeting allows. That
	 * message has no operation prefix, unlike the other codes. Malformed JSON returns null, as in
	 * the delete handler.
	 */
	@Override
	public Bundle asyncMuteMeetMember(String soapResult) throws BaseException {
		Log.w(TAG, "asyncMuteMeetMember()" + soapResult);
		JSONObject result;
		Bundle bundle = null;
		String errCode = "";
		String errCodestr = "";
		int success = 0;

		try {
			result = new JSONObject(soapResult);
			if (result != null) {

				if (!result.isNull("errCode")) {
					errCode = result.getString("errCode");
				}

				/**
				 * 错误代码含义： 00 请求发送成功 01 连接不成功 02 非会议主持权限 03 以会议userNum查询不到对应menber（会议成员编号）
				 * 04 超过最大可发言人数
				 */
				if (errCode.equals("00")) {
					errCodestr = "设置会议参与人哑音/恢复请求成功";
					success = 1;
				} else if (errCode.equals("01")) {
					errCodestr = "设置会议参与人哑音/恢复请求失败，连接不成功";
				} else if (errCode.equals("02")) {
					errCodestr = "设置会议参与人哑音/恢复请求失败,非会议主持权限";
				} else if (errCode.equals("03")) {
					errCodestr = "设置会议参与人哑音/恢复请求失败,以会议userNum查询不到对应menber（会议成员编号）";
				} else if (errCode.equals("04")) {
					errCodestr = "超过最大可发言人数";
				}

				bundle = new Bundle();
				bundle.putString("errCodestr", errCodestr);
				bundle.putInt("success", success);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Follows the mute handler but covers only codes 00 to 03, so "04" falls through to an empty
	 * message with success 0. Malformed JSON returns null.
	 */
	@Override
	public Bundle asyncSlientMeetMember(String soapResult) throws BaseException {
		Log.w(TAG, "asyncSlientMeetMember()" + soapResult);
		JSONObject result;
		Bundle bundle = null;
		String errCode = "";
		String errCodestr = "";
		int success = 0;

		try {
			result = new JSONObject(soapResult);
			if (result != null) {

				if (!result.isNull("errCode")) {
					errCode = result.getString("errCode");
				}

				/**
				 * 错误代码含义： 00 请求发送成功 01 连接不成功 02 非会议主持权限 03 以会议userNum查询不到对应menber（会议成员编号）
				 */
				if (errCode.equals("00")) {
					errCodestr = "设置会议参与人静音/恢复请求成功";
					success = 1;
				} else if (errCode.equals("01")) {
					errCodestr = "设置会议参与人静音/恢复请求失败，连接不成功";
				} else if (errCode.equals("02")) {
					errCodestr = "设置会议参与人静音/恢复请求失败,非会议主持权限";
				} else if (errCode.equals("03")) {
					errCodestr = "设置会议参与人静音/恢复请求失败,以会议userNum查询不到对应menber（会议成员编号）";
				}

				bundle = new Bundle();
				bundle.putString("errCodestr", errCodestr);
				bundle.putInt("success", success);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bundle;
	}

	/**
	 * Builds one MeetInfoModel per element of confersHis, and turns each element's conferMembres
	 * into MeetMemberModel entries. Returns null when confersHis is absent or empty, not an empty
	 * list.
	 */
	@Override
	public List<MeetInfoModel> analysisConferAndMembersHisSearchResult(
			String soapResult) throws BaseException {
		// 响应中含会议密码，不记录原文
		Log.w(TAG, "analysisConferAndMembersHisSearchResult()");
		List<MeetInfoModel> meetlist = null;
		JSONArray jsoinarray = null;

		try {
			JSONObject jsonObj = new JSONObject(soapResult);
			if (!jsonObj.isNull("confersHis")) {
				jsoinarray = jsonObj.getJSONArray("confersHis");
			}

			// The length check keeps meetlist null for an empty array, so an empty history and a
			// missing key look the same to callers.
			if (jsoinarray != null && jsoinarray.length() > 0) {
				meetlist = new ArrayList<MeetInfoModel>();

				for (int i = 0; i < jsoinarray.length(); i++) {

					JSONObject meetObj = jsoinarray.getJSONObject(i);

					String id = "";
					String conf_name = "";
					String creator = "";
					String theme = "";
					String start_time = "";
					String end_time = "";
					String member_num = "";
					// stateFlag and member_num_total default to "0", while the other meeting text
					// fields default to empty strings.
					String stateFlag = "0";
					String member_num_total = "0";
					String create_time = "";

					if (!meetObj.isNull("id")) {
						id = meetObj.getString("id");
					}
					if (!meetObj.isNull("conf_name")) {
						conf_name = meetObj.getString("conf_name");
					}
					if (!meetObj.isNull("creator")) {
						creator = meetObj.getString("creator");
					}
					if (!meetObj.isNull("theme")) {
						theme = meetObj.getString("theme");
					}
					if (!meetObj.isNull("start_time")) {
						start_time = meetObj.getString("start_time");
					}
					if (!meetObj.isNull("moderator_password")) {
						String moderator_password = meetObj
								.getString("moderator_password");
					}
					if (!meetObj.isNull("user_password")) {
						String user_password = meetObj
								.getString("user_password");
					}
					if (!meetObj.isNull("end_time")) {
						end_time = meetObj.getString("end_time");
					}
					if (!meetObj.isNull("max_num")) {
						String max_num = meetObj.getString("max_num");
					}
					if (!meetObj.isNull("max_speaker")) {
						String max_speaker = meetObj.getString("max_speaker");
					}
					if (!meetObj.isNull("memo")) {
						String memo = meetObj.getString("memo");
					}
					if (!meetObj.isNull("member_num")) {
						member_num = meetObj.getString("member_num");
					}
					if (!meetObj.isNull("type")) {
						String type = meetObj.getString("type");
					}
					if (!meetObj.isNull("stateFlag")) {
						stateFlag = meetObj.getString("stateFlag");
					}
					if (!meetObj.isNull("member_num_total")) {
						member_num_total = meetObj
								.getString("member_num_total");
					}
					if (!meetObj.isNull("create_time")) {
						create_time = meetObj.getString("create_time");
					}

					// The arguments are positional: start_time and member_num come before
					// stateFlag, theme and creator. This order must match MeetInfoModel's
					// constructor when fields are added.
					MeetInfoModel meet = new MeetInfoModel(id, conf_name,
							start_time, member_num, stateFlag, theme, creator,
							end_time, member_num_total, create_time);

					// 会议成员数组
					if (!meetObj.isNull("conferMembres")) {
						// A meeting without a conferMembres key never gets setMeetmemberList
						// called. An empty array still sets an empty list.
						JSONArray membersArr = meetObj
								.getJSONArray("conferMembres");
						List<MeetMemberModel> members = new ArrayList<MeetMemberModel>();

						for (int j = 0; j < membersArr.length(); j++) {
							JSONObject member = membersArr.getJSONObject(j);

							if (member != null) {
								// Member fields default to null rather than empty strings, and
								// channel defaults to "tel".
								String number = null;
								String is_moderator = null;
								String is_slient = null;
								String is_mute = null;
								String memberstate = null;
								String channel = "tel";

								if (!member.isNull("number")) {
									number = member.getString("number");
								}
								if (!member.isNull("is_moderatorFlag")) {
									// moderator标志位
									is_moderator = member
											.getString("is_moderatorFlag");
								}
								if (!member.isNull("is_slientFlag")) {
									// slient标志位
									is_slient = member
											.getString("is_slientFlag");
								}
								if (!member.isNull("is_muteFlag")) {
									// mute标志位
									is_mute = member.getString("is_muteFlag");
								}
								if (!member.isNull("state")) {
									// member状态
									memberstate = member.getString("state");
								}

								if (!member.isNull("channel")) {
									// 会议通道通信方式，含SIP/127.0.0.1为sip接入，否则默认为普通电话
									String tempchannel = member
											.getString("channel");

									if (tempchannel.indexOf("SIP/127.0.0.1") >= 0) {
										channel = "sip";
									}
								}

								// Passing the enclosing meeting's id ties each member record to
								// its meeting.
								MeetMemberModel meetMember = new MeetMemberModel(
										number, is_moderator, is_slient,
										is_mute, id, memberstate, channel);

								members.add(meetMember);
							}
						}
						// trimToSize only drops spare capacity. The cast holds because members is
						// the ArrayList created above.
						if (members != null && members.size() > 0) {
							((ArrayList) members).trimToSize();
						}
						meet.setMeetmemberList(members);
					}

					meetlist.add(meet);
				}

				if (meetlist != null && meetlist.size() > 0) {
					((ArrayList) meetlist).trimToSize();
				}

			}
		} catch (JSONException e) {
			// A parse failure at any point, even after some meetings were added, replaces the
			// partial list with one marker entry built from "response_error" and "0".
			MeetInfoModel meet = new MeetInfoModel("response_error", "0");
			meetlist = new ArrayList<MeetInfoModel>();
			meetlist.add(meet);
			e.printStackTrace();
		}

		return meetlist;
	}

	/**
	 * Has the same {flag, message} contract as getErrMeanAddOneMember, but with create-meeting
	 * codes -1 to 11. For example, "5" returns flag "0" and the code-5 message, while "12" or "-3"
	 * return the initial generic failure pair. A non-integer string throws NumberFormatException.
	 */
	@Override
	public String[] getErrMeanOne(String errCode) {
		String[] errarr = new String[] { "0", "失败，请联系管理员" };

		/**
		 * 错误代码含义： -1 错误 0 成功 1 操作数据库失败 2 会议成员唯一性校验失败 3 会议唯一性校验失败 4 同时进行会议超过4个
		 * 5 同时进行人数超过60方 6 会议成员参数异常 7 会议参数异常 8 会议成员超过了会议预定与会人员数 9 会议创建者无需以会议成员形式登记
		 * 10 会议人数超过了license的范围 11 会议主持在时间段内已被登记其他会议
		 */
		switch (Integer.parseInt(errCode)) {
		case -1:
			errarr[0] = String.valueOf(0);
			errarr[1] = "失败，请联系管理员";
			break;
		case 0:
			errarr[0] = String.valueOf(1);
			errarr[1] = "成功";
			break;
		case 1:
			errarr[0] = String.valueOf(0);
			errarr[1] = "操作数据库失败";
			break;
		case 2:
			errarr[0] = String.valueOf(0);
			errarr[1] = "会议成员唯一性校验失败";
			break;
		case 3:
			errarr[0] = String.valueOf(0);
			errarr[1] = "会议唯一性校验失败";
			break;
		case 4:
			errarr[0] = String.valueOf(0);
			errarr[1] = "同时进行会议超过4个";
			break;
		case 5:
			errarr[0] = String.valueOf(0);
			errarr[1] = "同时进行人数超过60方";
			break;
		case 6:
			errarr[0] = String.valueOf(0);
			errarr[1] = "会议成员参数异常";
			break;
		case 7:
			errarr[0] = String.valueOf(0);
			errarr[1] = "会议参数异常";
			break;
		case 8:
			errarr[0] = String.valueOf(0);
			errarr[1] = "会议成员超过了会议预定与会人员数";
			break;
		case 9:
			errarr[0] = String.valueOf(0);
			errarr[1] = "会议创建者无需以会议成员形式登记";
			break;
		case 10:
			errarr[0] = String.valueOf(0);
			errarr[1] = "会议人数超过了license的范围";
			break;
		case 11:
			errarr[0] = String.valueOf(0);
			errarr[1] = " 会议主持在时间段内已被登记其他会议";
			break;
		default:
			break;
		}
		return errarr;
	}

	/**
	 * Returns the result array only when status is "0" and result is present; any other present
	 * status returns null. With no status but an error_code, it throws BaseException carrying the
	 * code, plus the error text if present. Null input, malformed JSON or neither key gives null,
	 * and JSON errors are only printed.
	 */
	@Override
	public JSONArray getResultArray(String json) throws BaseException {
		JSONObject jsonObj;
		JSONArray result = null;
		if (json != null) {
			try {
				jsonObj = new JSONObject(json);
				if (jsonObj != null) {
					if (!jsonObj.isNull("status")) {
						if (jsonObj.getString("status").equals("0")
								&& !jsonObj.isNull("result")) {
							result = jsonObj.getJSONArray("result");
						}
					} else if (!jsonObj.isNull("error_code")) {
						if (!jsonObj.isNull("error")) {
							throw new BaseException(jsonObj.getInt(
									"error_code"), jsonObj.getString("error"));
						} else {
							throw new BaseException(jsonObj.getInt("error_code"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uses getErrMeanOne like the create-meeting parse, so member-info replies are read with the
	 * create-meeting code meanings. The Bundle carries only the errCode text and success.
	 */
	@Override
	public Bundle analyConferenceMemberInfoAdd(String soapResult)
			throws BaseException {
		Log.w(TAG, "analyConferenceMemberInfoAdd()" + soapResult);
		JSONObject result;
		Bundle bundle = null;

		try {
			result = new JSONObject(soapResult);
			if (result != null) {
				String errCode = "-1";
				String[] errarr = new String[] { "0", "失败，请联系管理员" };
				if (!result.isNull("errCode")) {
					errCode = result.getString("errCode");
				}

				// 错误码含义
				errarr = getErrMeanOne(errCode);

				bundle = new Bundle();
				bundle.putString("errCode", errarr[1]);
				bundle.putInt("success", Integer.parseInt(errarr[0]));
			}
		} catch (JSONException e) {
			bundle = new Bundle();
			bundle.putString("confName", "");
			bundle.putString("errCode", "-2");
			bundle.putInt("success", 0);
			e.printStackTrace();
		}

		return bundle;
	}

}
