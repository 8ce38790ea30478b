/*
 * Static helpers for a Linphone-based SIP client. They work out who the far end of a call or
 * call-log entry is and how that number is classified, place, answer and end calls, and build and
 * store call-log records. A call is logged by createAndSaveLasestLog, which runs createCallLog and
 * then getRemotePartyByCall and getRemoteParty. That fills an empty Contacts from the number
 * lookups, and saveLasestLog then copies the Linphone log into the record and writes it to the
 * database. State is shared through static fields on MyApp and LibApplication: the logged-in user,
 * the centrex prefix, the external Alert-Info value, the device contact list and the callback and
 * external-call flags.
 */
package com.gartevo.dj.utils.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.database.DataBaseBuilder;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.model.CallbackModel;
import com.gartevo.dj.mqtt.PresenceHandler;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.GetLocalContacts;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.LibApplication;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.SipCallMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.LinphoneUtils;
import org.linphone.core.CallDirection;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallLog;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;

public class PhoneUtils {
	private static final String TAG = PhoneUtils.class.getCanonicalName();

	// 电话号码联系人类型名称
	public static int[] numTypeArray_NOPREFIX = { 
		R.string.call_list_item_numtype_external_unknown, 
		R.string.call_list_item_numtype_short,
		R.string.call_list_item_numtype_phone, 
		R.string.call_list_item_numtype_mobile, 
		R.string.call_list_item_numtype_local_mobile, 
		R.string.call_list_item_numtype_external_unknown,
		R.string.call_list_item_numtype_external_short,
		R.string.call_list_item_numtype_external_phone, 
		R.string.call_list_item_numtype_external_mobile,
		R.string.call_list_item_numtype_external_local_mobile, };
	public static int[] numTypeArray = { 
		R.string.call_list_item_numtype_unknown,
		R.string.call_list_item_numtype_short, 
		R.string.call_list_item_numtype_phone, 
		R.string.call_list_item_numtype_phone, 
		R.string.call_list_item_numtype_phone, 
		R.string.call_list_item_numtype_external_unknown,
		R.string.call_list_item_numtype_external_short,
		R.string.call_list_item_numtype_external_phone, 
		R.string.call_list_item_numtype_external_mobile,
		R.string.call_list_item_numtype_external_local_mobile, };
	
	/**
	 * Lets a host expose the remote party, its number and type, the live call and the latest log,
	 * and a way to swap fragments.
	 */
	public static interface Callbacks {
		public Contacts getRemoteParty();
		public String getRemotePartyNum();
		public int getRemotePartyType();
		public LinphoneCall getCall();
		public CallLog getLatestCallLog();
		public void changeFragment(Fragment newFragment, Bundle argument);
	}

	/*将电话号码移除前缀，只保留后11位*/
	public static String remPrefixPhoneNumber(String oriNumber) {
		String newNumber = null;
		// Only numbers longer than 11 characters are cut. For example, "8613812345678" (13 chars)
		// becomes "13812345678". Empty input, null input, or input of 11 characters or fewer
		// returns null, not the original number.
		if (!TextUtils.isEmpty(oriNumber) && oriNumber.length() > 11) {
			newNumber = oriNumber.substring(oriNumber.length() - 11, oriNumber.length());
		}
		return newNumber;
	}

	/* 在本地数据库中寻找是否有此号码 */
	public static Contacts getRemotePartyByPhoneNumber(String phoneNum) {
		Contacts mRemoteParty = null;
		// Database lookups are scoped to the logged-in user's uid. An empty number or no login
		// gives null without touching the database.
		if (!TextUtils.isEmpty(phoneNum) && LoginControler.checkIsElggLogin()) {
			String loginUid = MyApp.userInfo.getUid();
			mRemoteParty = DatabaseControler.getInstance().getContactsInfoByShortNumber(phoneNum, loginUid);
		}
		return mRemoteParty;
	}
	
	/* 在本地数据库中寻找是否有此短号 */
	public static Contacts getRemotePartyByCentrexShortNumber(String centrexShortNumber) {
		Contacts mRemoteParty = null;
		if (!TextUtils.isEmpty(centrexShortNumber) && LoginControler.checkIsElggLogin()) {
			String loginUid = MyApp.userInfo.getUid();
			mRemoteParty = DatabaseControler.getInstance().getContactsInfoByCentrexShortNum(centrexShortNumber, loginUid);
		}
		return mRemoteParty;
	}
	
	/* 在本地数据库中寻找是否有此手机号码 */
	public static Contacts getRemotePartyByMobileNumber(String mobileNumber) {
		Contacts mRemoteParty = null;
		if (!TextUtils.isEmpty(mobileNumber) && LoginControler.checkIsElggLogin()) {
			String loginUid = MyApp.userInfo.getUid();
			mRemoteParty = DatabaseControler.getInstance().getContactsInfoByMobileNum(mobileNumber, loginUid);
		}
		return mRemoteParty;
	}
	
	/* 在手机本地通讯录中寻找是否有此手机号码 */
	public static ContactBean getRemotePartyByLocalMobileNumber(String localMobileNumber) {
		if (MyApp.contactBeans != null) {
			if (localMobileNumber != null) {
				// Spaces are stripped first, then "+86", then any remaining "+". The order
				// matters: removing "+" first would leave a stray "86" in front.
				String number = localMobileNumber.replace(" ", "").replace("+86", "").replace("+", "");
				for (ContactBean contact : MyApp.contactBeans) {
					if (contact.getPhoneNum() != null && !TextUtils.isEmpty(contact.getPhoneNum())) {
						// Only the stored number also has hyphens removed, through
						// getRegularNumber. So "+86 138-1234-5678" in the address book matches a
						// query of "13812345678". The first matching contact wins.
						String contactsNumber = contact.getPhoneNum().replace(" ", "").replace("+86", "").replace("+", "");
						contactsNumber = PhoneUtils.getRegularNumber(contactsNumber);
						if (contactsNumber.equals(number)) {
							return contact;
						}
					}
					
				}
			}
		
		}
		return null;
	}
	
	/* 获取远程联系人信息 , 返回远程联系人类型 */
	public static int getRemotePartyByCall(Contacts mRemoteParty, LinphoneCall call) {
		String mAlertInfo;
		boolean alertInfoExternal = false;
		boolean promptInfoExternal = false;
		boolean managerCallExternal = false;
		boolean callExternal = false;
		int contactsType = 0;
		
		// The call counts as external if any of three things holds: its Alert-Info header equals
		// LibApplication.alertInfoExternal, its username starts with the centrex prefix, or
		// MyApp.isCallExternal is set.
		if (call != null) {
			//AlertInfo外线
			mAlertInfo = PhoneUtils.getAlertInfoHeader(call);
			if (TextUtils.equals(mAlertInfo, LibApplication.alertInfoExternal)) {
				alertInfoExternal = true;
			}
			
			String mRemoteAddress = call.getRemoteAddress().asStringUriOnly();
			Log.d(TAG, "mRemoteAddress is : " + mRemoteAddress);
			String mRemotePartyNum = LinphoneUtils.getUsernameFromAddress(mRemoteAddress);
			Log.d(TAG, "mRemotePartyNum is : " + mRemotePartyNum);
			
			//前缀外线
			Log.d(TAG, "MyApp.centrexPrefix is :" + MyApp.centrexPrefix + TextUtils.isEmpty(MyApp.centrexPrefix));
			if (!TextUtils.isEmpty(MyApp.centrexPrefix)) {
				// A matched prefix is also stripped before lookup. With prefix "9", the username
				// "913812345678" is searched as "13812345678" and flagged external.
				if (mRemotePartyNum.startsWith(MyApp.centrexPrefix)) {
					promptInfoExternal = true;
					mRemotePartyNum = mRemotePartyNum.substring(MyApp.centrexPrefix.length());
				}
			}
			
			//分机通话中出现外线
			if (MyApp.isCallExternal) {
				managerCallExternal = true;
			}
			
			if (alertInfoExternal || promptInfoExternal || managerCallExternal) {
				callExternal = true;
			}
			
			String mDisplayName = call.getRemoteAddress().getDisplayName();
			Log.d(TAG, "mDisplayName is : " + mDisplayName);
			
			// Fills the caller's mRemoteParty with uid, name and icon when a match is found, and
			// returns the type constant.
			contactsType = getRemoteParty(mRemoteParty, callExternal, mRemotePartyNum, mDisplayName);

		} else {
			
			/* call为空 */
			if (callExternal) {
				Log.d(TAG, "CallLog.EXTERNAL_NUM_UNKOWN:CallLog.UNKNOWN_NUM");
                contactsType = CallLog.EXTERNAL_NUM_UNKOWN;
			} else {
				Log.d(TAG, "CallLog.EXTERNAL_NUM_UNKOWN:CallLog.UNKNOWN_NUM");
				contactsType = CallLog.UNKNOWN_NUM;
			}
		}
		
		return contactsType;
	}
	
	/**
	 * 获取远程联系人信息, 返回远程联系人类型
	 * @param remoteParty
	 * @param externalNum
	 * @param remotePartyNum
	 * @param displayName
	 * @return
	 */
	public static int getRemoteParty(Contacts remoteParty, boolean externalNum,
			String remotePartyNum, String displayName) {
		Contacts result;
		// 呼叫DisplayName存在，且能匹配到短号的联系人时，优先判断
		if (!TextUtils.isEmpty(displayName)) {
			result = PhoneUtils.getRemotePartyByCentrexShortNumber(displayName);
			if (result != null) {
				remoteParty.setUid(result.getUid());
				remoteParty.setName(result.getName());
				remoteParty.setIconPath(result.getIconPath());
				Log.d(TAG, "CallLog.EXTERNAL_NUM_SHORT:CallLog.SHORT_NUM");
                return externalNum ? CallLog.EXTERNAL_NUM_SHORT : CallLog.SHORT_NUM;
			}
		}
		
		// 在本地数据库中寻找是否有远程联系人的短号,分机
		result = PhoneUtils.getRemotePartyByCentrexShortNumber(remotePartyNum);
		if (result != null) {
			remoteParty.setUid(result.getUid());
			remoteParty.setName(result.getName());
			remoteParty.setIconPath(result.getIconPath());
			Log.d(TAG, "CallLog.EXTERNAL_NUM_SHORT:CallLog.SHORT_NUM");
			return externalNum ? CallLog.EXTERNAL_NUM_SHORT : CallLog.SHORT_NUM;
		}
		
		// 在本地数据库中寻找是否有远程联系人的固定电话
		result = PhoneUtils.getRemotePartyByPhoneNumber(remotePartyNum);
		if (result != null) {
			remoteParty.setUid(result.getUid());
			remoteParty.setName(result.getName());
			remoteParty.setIconPath(result.getIconPath());
			Log.d(TAG, "CallLog.EXTERNAL_NUM_PHONE:CallLog.PHONE_NUM");
			return externalNum ? CallLog.EXTERNAL_NUM_PHONE : CallLog.PHONE_NUM;
		} 
		
		// 在本地数据库中寻找是否有远程联系人的手机号码
		result = PhoneUtils.getRemotePartyByMobileNumber(remotePartyNum);
		if (result != null) {
			remoteParty.setUid(result.getUid());
			remoteParty.setName(result.getName());
			remoteParty.setIconPath(result.getIconPath());
			Log.d(TAG, "CallLog.EXTERNAL_NUM_MOBILE:CallLog.MOBILE_NUM");
			return externalNum ? CallLog.EXTERNAL_NUM_MOBILE : CallLog.MOBILE_NUM;
		} 
		
		// 在本地通讯录中寻找是否有远程联系人的手机号码
		result = PhoneUtils.getRemotePartyByLocalMobileNumber(remotePartyNum);
		// The local result is a ContactBean, which the earlier assignment to a Contacts variable
		// shows is a Contacts subtype. Its uid becomes the address-book contact id as text, and
		// the icon path is set empty.
		if (result != null) {
			ContactBean localResult = (ContactBean) result;
			remoteParty.setUid(String.valueOf(localResult.getContactId()));
			remoteParty.setName(localResult.getDisplayName());
			remoteParty.setIconPath("");
			Log.d(TAG, "CallLog.EXTERNAL_NUM_LOCAL:CallLog.LOCAL_MOBILE_NUM");
			return externalNum ? CallLog.EXTERNAL_NUM_LOCAL : CallLog.LOCAL_MOBILE_NUM;
		} else {
			Log.d(TAG, "CallLog.EXTERNAL_NUM_UNKOWN:CallLog.UNKNOWN_NUM");
			return externalNum ? CallLog.EXTERNAL_NUM_UNKOWN : CallLog.UNKNOWN_NUM;
		}
	}
	
	/**
	 * 根据CallLog, 获取Contacts, 同时获取对方的号码类型
	 * 
	 * @param log
	 * @param wrapper
	 */
	public static Contacts getRemotePartyByCallLog(CallLog log, CallLogWrapper wrapper) {
		boolean fromLocal = false;
		Contacts contact = null;
		// Returns null and leaves wrapper untouched unless both arguments are present.
		if (log != null && wrapper != null) {
			String uid = log.getRemoteUid();
			// 根据远程联系人的Uid获取联系人
			if (uid != null) {
				// A uid is first looked up in the app database for the logged-in user. If that
				// fails, the uid is parsed as a device contact id. A non-numeric uid just logs an
				// error and leaves contact null.
				contact = DatabaseControler.getInstance().getContactsInfo(uid, MyApp.userInfo.getUid());
				if (contact == null) {
					try {
						contact = GetLocalContacts.getLocalContactByID(Integer.parseInt(uid));
					} catch (NumberFormatException e) {
						System.err.println("不能转换为整型");
					}
				}
			} else {
				
				//获取未匹配到的本地联系人
				String unkownNum = log.getRemoteDisplayName();
				if (!fromLocal) {
					try {
						// With no uid, the stored display name is searched in the address book. On
						// a hit, the log's own remote type is rewritten to LOCAL_MOBILE_NUM when
						// LibApplication.centrexPrefix is empty, and to EXTERNAL_NUM_MOBILE
						// otherwise. This changes the caller's log.
						contact = GetLocalContacts.getLocalContactByNum(unkownNum);
					} catch (NumberFormatException e) {
						System.err.println("不能转换为整型");
					}
					if(contact != null){
						//如果前缀为空，则为内线
						if (LibApplication.centrexPrefix.equals("")) {
							log.setRemoteType(CallLog.LOCAL_MOBILE_NUM);
						} 
						else 
						{
							log.setRemoteType(CallLog.EXTERNAL_NUM_MOBILE);
						}
					}
				}
			}

			int type = log.getRemoteType();
			// 本地联系人类型但未找到联系人时，按未知号码处理
			if (type == CallLog.UNKNOWN_NUM || (type == CallLog.LOCAL_MOBILE_NUM && contact == null)) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.UNKNOWN_NUM);
			} else if (type == CallLog.SHORT_NUM) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.SHORT_NUM);
			} else if (type == CallLog.PHONE_NUM) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.PHONE_NUM);
			} else if (type == CallLog.MOBILE_NUM) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.MOBILE_NUM);
			} else if (type == CallLog.LOCAL_MOBILE_NUM && contact != null) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.LOCAL_MOBILE_NUM);
			} else if (type == CallLog.EXTERNAL_NUM_UNKOWN || (type == CallLog.EXTERNAL_NUM_LOCAL && contact == null)) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.EXTERNAL_NUM_UNKOWN);
			} else if (type == CallLog.EXTERNAL_NUM_SHORT) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.EXTERNAL_NUM_SHORT);
			} else if (type == CallLog.EXTERNAL_NUM_PHONE) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.EXTERNAL_NUM_PHONE);
			} else if (type == CallLog.EXTERNAL_NUM_MOBILE) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.EXTERNAL_NUM_MOBILE);
			} else if (type == CallLog.EXTERNAL_NUM_LOCAL && contact != null) {
				wrapper.setWrapperType(CallLogWrapper.WrapperType.EXTERNAL_NUM_LOCAL);
			}
		}
		return contact;
	}
	
	/**
	 * 获取呼叫中远程联系人的号码
	 * @param call
	 * @return
	 */
	public static String getRemoteNumberByCall(LinphoneCall call) {
		String mRemotePartyNum = null;
		if (call != null) {
			String mRemoteAddress = call.getRemoteAddress().asStringUriOnly();
			// Returns only the user part of the remote SIP address, or null for a null call.
			mRemotePartyNum = LinphoneUtils.getUsernameFromAddress(mRemoteAddress);
		}
		return mRemotePartyNum;
	}
	
	/**
	 * 判断呼出的通话记录与指定号码
	 * @param tel
	 * @param log
	 * @return
	 */
	public static boolean isSpecifyCallLog(String tel, CallLog log) {
		if (log != null && !TextUtils.isEmpty(tel)) {
			// Compares against the stored display name, which holds the dialled or caller number.
			// An empty tel or null log is never a match.
			if (TextUtils.equals(log.getRemoteDisplayName(), tel)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 请求建立一个新的呼叫（开启回拨时经PhoneDialAMI回拨，否则VoIP呼叫）
	 * 
	 * @param context
	 * @param mAddress
	 * @param remoteUid
	 */
	public static void createNewOutgoingCall(Context context, String mAddress, String remoteUid) {
		// MyApp.isCallbackEnable picks between a delayed callback through PhoneDialAMI and a
		// direct VoIP call.
		if (MyApp.isCallbackEnable) {
			createNewOutgoingCallBack(context, mAddress, remoteUid);
		} else {
			createNewOutgoingCallVoip(context, mAddress, remoteUid);
		}
	}
	
	/**
	 * 通过PhoneDialAMI延迟建立一个新的呼叫
	 * 
	 * @param context
	 * @param mAddress
	 * @param remoteUid
	 */
	private static void createNewOutgoingCallBack(Context context, String mAddress, String remoteUid) {
		PhoneDialAMI.getInstance().createOutgoingCallDelay(context, mAddress, remoteUid);
	}
	
	
	private static void createNewOutgoingCallVoip(Context context, String mAddress, String remoteUid) {
		// Nothing happens unless the Linphone service is ready, PhoneCallHandler is idle and the
		// user is logged in. Each of these fails silently.
		if (LinphoneService.isReady()) { // 初始化后。
			PhoneCallHandler phoneCallHandler = PhoneCallHandler.getInstance();
			if (!phoneCallHandler.isRunning()) {
				if (LoginControler.checkIsElggLogin()) {
					String loginUid = MyApp.userInfo.getUid();
					Contacts contacts;
					// A remote uid takes priority. Without one, the contact is searched by number
					// in the organisation tree under MyApp.root_org.
					if (!TextUtils.isEmpty(remoteUid)) {
						contacts = GlobalOrganizationManager.searchContactsByUid(remoteUid);
					} else {
						contacts = (Contacts) GlobalOrganizationManager.searchContactByPhoneNum(MyApp.root_org, mAddress);
					}
					
					// The PhoneCallHandler route is used only for a known contact whose short or
					// centrex short number is the dialled address, or when no address is given,
					// and only if presence reports the contact online. Every other case falls back
					// to a plain Linphone call through createNewOutgoingCallOnUIThread.
					if (contacts != null && (TextUtils.isEmpty(mAddress) || mAddress.equals(contacts.getCentrexShortNum()) || mAddress.equals(contacts.getShortNum()))) {
						boolean checkFlag = PresenceHandler.checkUserIsPresence(contacts.getUid());
						if (checkFlag) {
							// Missing SIP account info triggers re-registration instead of a call.
							// A LinphoneCoreException below does the same after an error toast.
							if (MyApp.userInfo.getSipInfo() == null) {
								Toast.makeText(context, R.string.no_account_info, Toast.LENGTH_SHORT).show();
								LoginControler.getInstance().registSip();
							} else {
								try {
									// If acceptCallIfIncomingPending reports true, or the address
									// is empty, no outgoing call is started. An existing current
									// call blocks a new one with a toast.
									if (!LinphoneManager.getInstance().acceptCallIfIncomingPending() && !TextUtils.isEmpty(mAddress)) {
										if (LinphoneManager.getLc().getCurrentCall() == null) {
											// 直接呼出
											phoneCallHandler.startCall(context, new SipCallMessage(0, loginUid, mAddress), contacts.getUid(), mAddress, contacts);
										} else {
											Toast.makeText(context, R.string.forbid_new_call, Toast.LENGTH_SHORT).show();
										}
									}
								} catch (LinphoneCoreException e) {
									e.printStackTrace();
									Toast.makeText(context, R.string.outgoing_call_exception, Toast.LENGTH_SHORT).show();// 弹出呼出异常
									LoginControler.getInstance().registSip();
								}
							}
						} else {
							createNewOutgoingCallOnUIThread(context, mAddress);
						}
					} else {
						createNewOutgoingCallOnUIThread(context, mAddress);
					}
				}
			}
		}
	}

	/**
	 * Same checks as createNewOutgoingCallOnUIThread but with no Toast feedback. A busy line or
	 * missing account just returns or re-registers.
	 */
	public static void createNewOutgoingCallImmediate(Context context, String mAddress) {
		if (LinphoneService.isReady()) { // 初始化后。
			if (MyApp.userInfo.getSipInfo() == null) {
				LoginControler.getInstance().registSip();
			} else {
				try {
					if (!LinphoneManager.getInstance().acceptCallIfIncomingPending() && !TextUtils.isEmpty(mAddress)) {
						if (LinphoneManager.getLc().getCurrentCall() == null) {
							// 直接呼出
							LinphoneManager.getInstance().newOutgoingCall(mAddress, null, false);
						}
					}
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
					LoginControler.getInstance().registSip();
				}
			}
		}
	}

	/**
	 * Dials mAddress straight through LinphoneManager, with toasts for missing account info, an
	 * active call or a failed call.
	 */
	public static void createNewOutgoingCallOnUIThread(final Context context, final String mAddress) {
		if (LinphoneService.isReady()) { // 初始化后。
			if (MyApp.userInfo.getSipInfo() == null) {
				Toast.makeText(context, R.string.no_account_info, Toast.LENGTH_SHORT).show();
				LoginControler.getInstance().registSip();
			} else {
				try {
					if (!LinphoneManager.getInstance().acceptCallIfIncomingPending() && !TextUtils.isEmpty(mAddress)) {
						if (LinphoneManager.getLc().getCurrentCall() == null) {
							// 直接呼出
							LinphoneManager.getInstance().newOutgoingCall(mAddress, null, false);
						} else {
							Toast.makeText(context, R.string.forbid_new_call, Toast.LENGTH_SHORT).show();
						}
					}
				} catch (LinphoneCoreException e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.outgoing_call_exception, Toast.LENGTH_SHORT).show();// 弹出呼出异常
					LoginControler.getInstance().registSip();
				}
			}
		}
	}

	
	/**
	 * 挂断一通呼叫
	 */
	public static void hangUp(LinphoneCall call) {
		// The core is fetched before the null check. hangUp and decline both end the call with
		// terminateCall and differ only in logging.
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		
		if (call != null) {
			Log.d(TAG, "call.getState() is : " + call.getState());
			lc.terminateCall(call);
		}
	}

	public static void decline(LinphoneCall call) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (call != null) {
			lc.terminateCall(call);
		}
	}
	
	/**
	 * 接听一通呼叫
	 * @param context
	 * @param call
	 * @return
	 */
	public static boolean answer(Context context, LinphoneCall call) {
		boolean result = false; 
		if (context != null) {
			if (call != null) {
				// Starts from default parameters. Low-bandwidth mode is turned on when the
				// connection is not judged high bandwidth, and video is turned on only when the
				// caller's parameters offer it.
				LinphoneCallParams params = LinphoneManager.getLc().createDefaultCallParameters();
	
	            boolean isLowBandwidthConnection = !LinphoneUtils.isHightBandwidthConnection(context);
	
	            if (isLowBandwidthConnection) {
	                params.enableLowBandwidth(true);
	            }
	
	            LinphoneCallParams remoteParams = call.getRemoteParams();
	            if (remoteParams != null && remoteParams.getVideoEnabled()) {
	                params.setVideoEnabled(true);
	            }
	
	            // Returns true only if Linphone accepts the call. A null context or call returns
	            // false without a toast.
	            if (LinphoneManager.getInstance().acceptCallWithParams(call, params)) {
	                result = true;
	            } else {
	                Toast.makeText(context, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
	            }
			}
		}
		return result;
	}
	
	/**
	 * 根据CallLog返回分类好的Map
	 * @param logs
	 */
	public static SparseArray<List<CallLog>> initLogsLists(List<CallLog> logs) {
		SparseArray<List<CallLog>> mLogs = new SparseArray<List<CallLog>>();
		
		// One slot per log, so there can never be more distinct groups than slots and key never
		// stays -1. logs.size() is read first, so the list must not be null.
		String []keys = new String[logs.size()];
		
		for (CallLog log : logs) {
			Log.d(TAG, "log.getRemoteType() : " + log.getRemoteType());
			String groupBy = null;
			// The group key is the display name plus "i" for internal or "e" for any EXTERNAL_
			// type. The same number therefore forms two groups when seen both ways. A null name
			// becomes "nulli" or "nulle".
			groupBy = log.getRemoteDisplayName();
			String suffix = "i";
			if (log.getRemoteType() == CallLog.EXTERNAL_NUM_UNKOWN ||
				log.getRemoteType() == CallLog.EXTERNAL_NUM_SHORT ||
				log.getRemoteType() == CallLog.EXTERNAL_NUM_PHONE ||
				log.getRemoteType() == CallLog.EXTERNAL_NUM_MOBILE ||
				log.getRemoteType() == CallLog.EXTERNAL_NUM_LOCAL
				) {
				suffix = "e";
			}
			groupBy += suffix;
			
			int key = -1;
			// Takes the first slot that already holds this key or is still free. For example,
			// names "100", "200", "100", all internal, give keys 0, 1, 0, so the result is {0:
			// [log1, log3], 1: [log2]}.
			for (int i = 0; i < keys.length; i ++ ) {
				if (keys[i] == null || keys[i].equals(groupBy)) {
					key = i;
					keys[i] = groupBy;
					break;
				}
			}
			
			// get returns a fresh list for a new key. It is stored only when its first element is
			// added, and later adds mutate the stored list in place.
			List<CallLog> group = mLogs.get(key, new ArrayList<CallLog>());
			group.add(log);
			if (group.size() == 1) {
				mLogs.append(key, group);
			}
		}
		
		return mLogs;
	}
	
	/**
	 * 判断通话记录中是否存在外线记录
	 * @param allHistoryEvents
	 */
	public static boolean getNeedPrefixOrNot(ArrayList<CallLog> allHistoryEvents) {
		boolean needPrefix = false;
		Log.i(TAG, "need prefix or not....");
		if (allHistoryEvents != null) {
			for (CallLog temp : allHistoryEvents) {
				String alertInfo = temp.getAlertInfo();
				// True as soon as any log carries the external Alert-Info value. A null list, an
				// empty list or no match gives false.
				if(!TextUtils.isEmpty(alertInfo) && TextUtils.equals(alertInfo, LibApplication.alertInfoExternal)) {
					needPrefix = true;
					break;
				}
			}
		}
		return needPrefix;
	}
	
	public static String getRegularNumber(String number) {
		String phone = null;
		// Removes every hyphen, so "138-1234-5678" becomes "13812345678". Null or empty input
		// returns null.
		if (!TextUtils.isEmpty(number)) {
			phone = number.replaceAll("-", "");
		}
		return phone;	
	}
	
	/**
	 * 号码合法性验证
	 */
	private static final HashSet VALID_CHARS = new HashSet() {
		{
			add('-');
			add('+');
			add('*');
			add('#');
			add('0');
			add('1');
			add('2');
			add('3');
			add('4');
			add('5');
			add('6');
			add('7');
			add('8');
			add('9');
		}
	};

	public static boolean isLegalNumber(String number) {
		// Every character must be a digit or one of - + * #. "+86138" passes, "138 1234" fails on
		// the space, and null or empty input is false.
		if (!TextUtils.isEmpty(number)) {
			for (char c : number.toCharArray()) {
				if (!VALID_CHARS.contains(c)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 获取呼叫的自定义头
	 * @param call
	 * @param header
	 * @return
	 */
	public static String getCustomHeaderFromCall(LinphoneCall call, String header) {
		// The call and its remote parameters must both be non-null.
		return call.getRemoteParams().getCustomHeader(header);
	}
	
	/**
	 * 获取呼叫的Alert-Info
	 * @param call
	 * @return
	 */
	public static String getAlertInfoHeader(LinphoneCall call) {
		return getCustomHeaderFromCall(call, "Alert-Info");
	}
	
	/**
	 * 获取呼叫的Reason
	 * @param call
	 * @return
	 */
	public static String getReasonHeader(LinphoneCall call) {
		return getCustomHeaderFromCall(call, "Reason");
	}
	
	/**
	 * 判断通话记录是否外线
	 * @param callLog
	 * @return
	 */
	public static boolean getIsExternal(CallLog callLog) {
		// A non-null log must carry a non-null Alert-Info, since equals is called on it directly.
		return (callLog != null && callLog.getAlertInfo().equals(LibApplication.alertInfoExternal));
	}
	/**
	 * 将LinphoneCallLog拼接到callLog中
	 * @param latestCallLog
	 * @param linphoneCall
	 * @param cancelByRemote
	 */
	public static void constuctCallLog(CallLog latestCallLog, LinphoneCall linphoneCall, boolean cancelByRemote){
		if (linphoneCall == null)
			return;
		LinphoneCallLog linphoneCallLog = linphoneCall.getCallLog();
		if (latestCallLog != null && linphoneCallLog != null) {
			String remoteAddress = null;
			
			// Incoming calls store direction 0 and take the From address. Outgoing calls store 1
			// and take To. Any other direction leaves remoteAddress null.
			if (linphoneCallLog.getDirection() == CallDirection.Incoming) {
				latestCallLog.setCallDirection(0);
				remoteAddress = linphoneCallLog.getFrom().asStringUriOnly();
			} else if (linphoneCallLog.getDirection() == CallDirection.Outgoing) {
				latestCallLog.setCallDirection(1);
				remoteAddress = linphoneCallLog.getTo().asStringUriOnly();
			}
			
			String remoteDisplayName = LinphoneUtils.getUsernameFromAddress(remoteAddress);
			/*截去分机前缀*/
			if (LibApplication.centrexPrefix != null) {
				// The centrex prefix is removed only on outgoing calls. With prefix "9", To
				// "sip:913800000000@host" stores "13800000000", while an incoming "913800000000"
				// is kept whole.
				if (remoteDisplayName.startsWith(LibApplication.centrexPrefix)) {
					if (linphoneCallLog.getDirection() == CallDirection.Outgoing) {
						remoteDisplayName = remoteDisplayName.substring(LibApplication.centrexPrefix.length());
					}
				}
			}
			
			
			latestCallLog.setRemoteContact(remoteAddress);
			latestCallLog.setRemoteDisplayName(remoteDisplayName);
			
			// A call cancelled by the remote side is recorded as Success and the missed-call
			// counter is reset. Otherwise Linphone's own status is copied.
			if (cancelByRemote) {
				latestCallLog.setCallStatus(LinphoneCallLog.CallStatus.Success.toInt());
				LinphoneManager.getLc().resetMissedCallsCount();
			} else {
				latestCallLog.setCallStatus(linphoneCallLog.getStatus().toInt());
			}
			latestCallLog.setCallTimestamp(linphoneCallLog.getTimestamp());
			latestCallLog.setCallDuration(linphoneCallLog.getCallDuration());
		}
	}
	
	/**
	 * 保存当前呼叫的LinphoneCallLog和取一些远程联系人信息
	 * @param latestCallLog 
	 * @param call 
	 */
	public static void saveLasestLog(CallLog latestCallLog, LinphoneCall call, Contacts mRemoteParty, Context context, boolean cancelByRemote) {
		if (call != null) {
			if (latestCallLog != null) {
				if (latestCallLog != null) {
					
					// The record is filled from the Linphone log first, then the resolved party's
					// uid, name and icon are added. The caller must already have populated
					// mRemoteParty, as createAndSaveLasestLog does through createCallLog.
					constuctCallLog(latestCallLog, call, cancelByRemote);
					// 设置远程联系人的UID、名称和头像
					if (mRemoteParty != null) {
						latestCallLog.setRemoteUid(mRemoteParty.getUid());
						latestCallLog.setRemoteName(mRemoteParty.getName());
						latestCallLog.setRemoteIconPath(mRemoteParty.getIconPath());
					}
					
					DataBaseBuilder dataBaseBuilder = DataBaseBuilder.getInstance();
					// Open, save and close run inside one lock on the shared DataBaseBuilder. This
					// keeps another thread from closing the connection between this thread's open
					// and save.
					synchronized (dataBaseBuilder) {
						dataBaseBuilder.open();
						dataBaseBuilder.saveCallLog(latestCallLog);
						dataBaseBuilder.close();
					}
				}
			}
		}
	}

	/**
	 * 发送并播放DTMF按键音
	 * @param c
	 */
	public static void sendAndPlayDTMF(char c) {
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			// The tone is sent to the far end and also played locally, with 30 passed to playDtmf
			// as its duration. Does nothing if the core is gone.
			lc.sendDtmf(c);
			lc.playDtmf(c, 30);
		}
	}
	
	/**
	 * 获取当前呼叫
	 * @return
	 */
	public static LinphoneCall getCurrentCall() {
		LinphoneCall currentCall = null;
		if (LinphoneManager.getLc() != null) {
			currentCall = LinphoneManager.getLc().getCurrentCall();
			
			// When no call is current but exactly one exists, for example a paused one, that call
			// is returned instead.
			if (currentCall == null && LinphoneManager.getLc().getCallsNb() == 1) {
				LinphoneCall[] painedCalls = LinphoneManager.getLc().getCalls();
				currentCall = painedCalls[0];
			}
		}
		return currentCall;
	}
	
	public static CallLog createAndSaveLasestLog(LinphoneCall currentCall, Context context, boolean cancelByRemote) {
		CallLog latestCallLog = null;
		if (currentCall != null) {
			// The empty Contacts is filled by createCallLog and then read by saveLasestLog, so the
			// two calls must run in this order.
			Contacts mRemoteParty = new Contacts();
			latestCallLog = createCallLog(currentCall, mRemoteParty);
			saveLasestLog(latestCallLog, currentCall, mRemoteParty, context, cancelByRemote);
		}
		return latestCallLog;
	}
	
	public static CallLog createAndSaveLasestLog(CallbackModel currentCall) {
		CallLog latestCallLog = null;
		if (currentCall != null) {
			Contacts mRemoteParty = currentCall.getmRemoteContacts();
			String mRemotePartyNum = currentCall.getmRemotePartyNum();
			
			// Callback calls have no Linphone log. The record is built by hand as outgoing,
			// successful, stamped with the current time, typed MOBILE_NUM, and given an empty
			// Alert-Info.
			latestCallLog = new CallLog(LibApplication.userInfo.getUid(), "");
			
			latestCallLog.setCallDirection(1);
			latestCallLog.setCallStatus(LinphoneCallLog.CallStatus.Success.toInt());
			latestCallLog.setCallTimestamp(System.currentTimeMillis());
			latestCallLog.setRemoteDisplayName(mRemotePartyNum);
			latestCallLog.setRemoteType(CallLog.MOBILE_NUM);

			if (mRemoteParty != null) {
				latestCallLog.setRemoteUid(mRemoteParty.getUid());
				latestCallLog.setRemoteName(mRemoteParty.getName());
				latestCallLog.setRemoteIconPath(mRemoteParty.getIconPath());
			}
		}
		
		if (latestCallLog != null) {
			DataBaseBuilder dataBaseBuilder = DataBaseBuilder.getInstance();
			synchronized (dataBaseBuilder) {
				dataBaseBuilder.open();
				dataBaseBuilder.saveCallLog(latestCallLog);
				dataBaseBuilder.close();
			}
		}
		
		return latestCallLog;
	}
	
	public static CallLog createCallLog(LinphoneCall call, Contacts mRemoteParty) {
		CallLog latestCallLog = null;
		// Needs LibApplication.userInfo. The resolved party type and the call's Alert-Info header
		// are both stored on the new record, which getIsExternal and getNeedPrefixOrNot later
		// read.
		if (call != null && LibApplication.userInfo != null) {
			int mRemotePartyType = PhoneUtils.getRemotePartyByCall(mRemoteParty, call);
			String alertInfo = PhoneUtils.getAlertInfoHeader(call);
			latestCallLog = new CallLog(LibApplication.userInfo.getUid(), alertInfo);
			latestCallLog.setRemoteType(mRemotePartyType);
			Log.i(TAG, mRemotePartyType + "");
		}
		return latestCallLog;
	}

	/**
	 * 直接发起手机号码呼叫
	 * @param context
	 * @param contactMobileNum
	 */
	public static void directMobileCall(Context context, String contactMobileNum) {
		if (context != null) {
			String number = null;
			if (contactMobileNum != null) {
				// Hyphens are removed before validation. A null number fails isLegalNumber and
				// shows the warning toast instead of dialling.
				number = PhoneUtils.getRegularNumber(contactMobileNum);
			}
			
			if (PhoneUtils.isLegalNumber(number)) {
				Uri number2 = Uri.fromParts("tel", number, null);
				// ACTION_CALL dials the number straight away through the system phone app with a
				// tel: URI.
				Intent intent = new Intent(Intent.ACTION_CALL, number2);
				context.startActivity(intent);
			} else {
				new CommonToast(context, context.getResources().getDrawable(R.drawable.toasticon_warn), MyApp.getStringResources(R.string.illegal_number)).show();
			}
		}
	}
}
