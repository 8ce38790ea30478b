/*
 * Turns the JSON text carried by notifications into model objects or Bundles: SIP call signals,
 * presence lists, book-notify content, contact, node, read-sync, terminal and own-info updates,
 * group events and conference events. Each method parses its input with org.json and reads
 * optional keys only after an isNull check. On a JSONException it prints the stack trace and
 * returns whatever it had built so far, which is often null. The group methods mark each
 * GroupNotify with a numeric kind as the first constructor argument and copy the timestamp from
 * the NotifyMessage. A lazily created shared instance comes from getInstance.
 */
package com.galrazo.library.imp;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galrazo.library.interfaces.IMessageAnalysis;
import com.galrazo.library.model.GroupNotify;
import com.galrazo.library.model.MeetNotify;
import com.galrazo.library.model.MessageContent;
import com.galrazo.library.model.NotifyMessage;
import com.galrazo.library.model.PresenceMessage;
import com.galrazo.library.model.PresencePackage;
import com.galrazo.library.model.SipCallMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the cached instance; every method works on locals and builds new result
 * objects on each call.
 */
public class MessageAnalysis implements IMessageAnalysis {

	/**
	 * Filled on the first getInstance call and reused after that.
	 */
	private static MessageAnalysis messageAnalysis;
	private static final String TAG = MessageAnalysis.class.getCanonicalName();

	/**
	 * Creates the instance on first use and returns that same object on every later call.
	 */
	public static MessageAnalysis getInstance() {
		if (messageAnalysis == null) {
			messageAnalysis = new MessageAnalysis();
		}
		return messageAnalysis;
	}

	@Override
	public SipCallMessage analysisSipCallMessage(String message, String uid) {
		SipCallMessage sipCallMessage = null;
		int nt = 0;
		String ud = null;
		String cn = null;
		boolean rs = false;
		int tempRs = 0;

		boolean isEmpty = TextUtils.isEmpty(message);
		if (!isEmpty) {
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject != null && !jsonObject.isNull("nt")) {
					String ntStr = jsonObject.getString("nt");
					try {
						if (ntStr != null) {
							// A non-numeric value is caught below and leaves nt at 0, so such a
							// message is handled as type 0.
							nt = Integer.parseInt(ntStr);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					if (nt == 0) {

						if (!jsonObject.isNull("ud")) {
							ud = jsonObject.getString("ud");
						}
						if (!jsonObject.isNull("cn")) {
							cn = jsonObject.getString("cn");
						}
						sipCallMessage = new SipCallMessage(nt, ud, cn);
					} else if (nt == 1) {
						if (!jsonObject.isNull("ud")) {
							ud = jsonObject.getString("ud");
						}
						if (!jsonObject.isNull("rs")) {
							String tempRsStr = jsonObject.getString("rs");
							try {
								if (tempRsStr != null) {
									tempRs = Integer.parseInt(tempRsStr);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							// Only a parsed value of exactly 1 means true. "2", "x" or a missing
							// "rs" all leave rs false.
							if (tempRs == 1) {
								rs = true;
							} else {
								rs = false;
							}
						}
						sipCallMessage = new SipCallMessage(nt, ud, rs);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return sipCallMessage;
	}

	@Override
	public PresencePackage analysisGetPresence(String message, String eid) {
		PresencePackage presencePackage = null;

		if (!TextUtils.isEmpty(message)) {
			try {

				long id = 0l;
				int tp = 0;
				// Stays null when none of the four keys has a non-empty array, and the package is
				// then built with a null list.
				ArrayList<PresenceMessage> presenceMessageList = null;
				String[] uidArr = null;
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject != null) {
					if (!jsonObject.isNull("id")) {
						// id and tp default to 0 when absent.
						id = jsonObject.getLong("id");
					}
					if (!jsonObject.isNull("tp")) {
						tp = jsonObject.getInt("tp");
					}
					if (!jsonObject.isNull("0")) {
						JSONArray jsonArray = jsonObject.getJSONArray("0");
						uidArr = getStringArrFromJsonArray(jsonArray);
						if (uidArr != null && uidArr.length > 0) {
							int len = uidArr.length;
							for (int i = 0; i < len; i++) {
								String uid = PresencePackage.reCreateUid(uidArr[i], eid);
								PresenceMessage presenceMessage = new PresenceMessage();
								presenceMessage.setUid(uid);
								presenceMessage.setPhoneStatus(0);
								if (presenceMessageList == null) {
									presenceMessageList = new ArrayList<PresenceMessage>();
								}
								presenceMessageList.add(presenceMessage);
							}
						}
					}
					if (!jsonObject.isNull("1")) {
						JSONArray jsonArray = jsonObject.getJSONArray("1");
						uidArr = getStringArrFromJsonArray(jsonArray);
						if (uidArr != null && uidArr.length > 0) {
							int len = uidArr.length;
							for (int i = 0; i < len; i++) {
								String uid = PresencePackage.reCreateUid(uidArr[i], eid);
								PresenceMessage presenceMessage = new PresenceMessage();
								presenceMessage.setUid(uid);
								presenceMessage.setPhoneStatus(2);
								if (presenceMessageList == null) {
									presenceMessageList = new ArrayList<PresenceMessage>();
								}
								presenceMessageList.add(presenceMessage);
							}
						}
					}
					if (!jsonObject.isNull("2")) {
						JSONArray jsonArray = jsonObject.getJSONArray("2");
						uidArr = getStringArrFromJsonArray(jsonArray);
						if (uidArr != null && uidArr.length > 0) {
							int len = uidArr.length;
							for (int i = 0; i < len; i++) {
								String uid = PresencePackage.reCreateUid(uidArr[i], eid);
								PresenceMessage presenceMessage = new PresenceMessage();
								presenceMessage.setUid(uid);
								presenceMessage.setPhoneStatus(4);
								if (presenceMessageList == null) {
									presenceMessageList = new ArrayList<PresenceMessage>();
								}
								presenceMessageList.add(presenceMessage);
							}
						}
					}
					if (!jsonObject.isNull("3")) {
						JSONArray jsonArray = jsonObject.getJSONArray("3");
						uidArr = getStringArrFromJsonArray(jsonArray);
						if (uidArr != null && uidArr.length > 0) {
							int len = uidArr.length;
							for (int i = 0; i < len; i++) {
								String uid = PresencePackage.reCreateUid(uidArr[i], eid);
								PresenceMessage presenceMessage = new PresenceMessage();
								presenceMessage.setUid(uid);
								presenceMessage.setPhoneStatus(9);
								if (presenceMessageList == null) {
									presenceMessageList = new ArrayList<PresenceMessage>();
								}
								presenceMessageList.add(presenceMessage);
							}
						}
					}

					if (presenceMessageList != null && presenceMessageList.size() > 0) {
						// Drops spare capacity, since the list is not grown after this point.
						presenceMessageList.trimToSize();
					}
					// Built whenever the JSON parses, even with no presence entries.
					presencePackage = new PresencePackage(id, tp, presenceMessageList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return presencePackage;
	}

	@Override
	public MessageContent analysisMessageContentBookNotify(String message) {
		MessageContent messageContent = null;
		if (!TextUtils.isEmpty(message)) {
			int tt = 0;
			String[] ud = null;
			int ve = 0;
			int nt = 0;
			String[] pa = null;
			String[] pd = null;
			try {
				JSONObject jsonObject = new JSONObject(message);
				if (jsonObject != null) {
					if (!jsonObject.isNull("tt")) {
						tt = jsonObject.getInt("tt");
					}
					if (!jsonObject.isNull("ud")) {
						JSONArray jsonArray = jsonObject.getJSONArray("ud");
						ud = getStringArrFromJsonArray(jsonArray);
					}
					if (!jsonObject.isNull("ve")) {
						ve = jsonObject.getInt("ve");
					}
					if (!jsonObject.isNull("de")) {
						JSONObject jsonDetail = jsonObject.getJSONObject("de");
						if (jsonDetail != null) {
							if (!jsonDetail.isNull("nt")) {
								nt = jsonDetail.getInt("nt");
							}
							if (!jsonDetail.isNull("pa")) {
								JSONArray jsonArray = jsonDetail.getJSONArray("pa");
								pa = getStringArrFromJsonArray(jsonArray);
							}
							if (!jsonDetail.isNull("pd")) {
								JSONArray jsonArray = jsonDetail.getJSONArray("pd");
								pd = getStringArrFromJsonArray(jsonArray);
							}
						}
					}
					// The constructor takes its arguments in the order tt, ud, nt, pa, pd, ve,
					// which is not the order they were read.
					messageContent = new MessageContent(tt, ud, nt, pa, pd, ve);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return messageContent;
	}

	@Override
	public List<Bundle> analysisContactsUpdateNotify(List<NotifyMessage> message) {
		List<Bundle> bundleList = new ArrayList<Bundle>();
		String ud = null;
		String ty = null;
		JSONArray tempPidaa;
		JSONArray tempPidd;
		ArrayList<String> pida;
		ArrayList<String> pidd;
		if (message != null) {
			for (int k = 0; k < message.size(); k++) {
				// Reset for each message so that values from the previous notification cannot
				// carry into this Bundle.
				ud = null;
				ty = null;
				// Start as empty arrays, so "pida" and "pidd" are stored as empty lists rather
				// than null when the keys are missing.
				tempPidaa = new JSONArray();
				tempPidd = new JSONArray();
				pida = new ArrayList<String>();
				pidd = new ArrayList<String>();
				Bundle bundle = new Bundle();
				if (message != null) {
					String jsonString = message.get(k).getContent();
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject != null) {
							if (!jsonObject.isNull("ud")) {
								ud = jsonObject.getString("ud");
							}
							if (!jsonObject.isNull("ty")) {
								ty = jsonObject.getString("ty");
							}
							if (!jsonObject.isNull("pida")) {
								tempPidaa = jsonObject.getJSONArray("pida");
							}
							if (!jsonObject.isNull("pidd")) {
								tempPidd = jsonObject.getJSONArray("pidd");
							}
						}
						for (int i = 0; i < tempPidaa.length(); i++) {
							pida.add(tempPidaa.getString(i));
						}
						for (int j = 0; j < tempPidd.length(); j++) {
							pidd.add(tempPidd.getString(j));
						}
						bundle.putString("ud", ud);
						bundle.putString("ty", ty);
						bundle.putStringArrayList("pida", pida);
						bundle.putStringArrayList("pidd", pidd);
						// Added only after every field has been read, so a failure partway through
						// leaves no half-filled Bundle in the list.
						bundleList.add(bundle);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			}
		}

		return bundleList;
	}

	@Override
	public String[] analysisNodeInfoUpdateNotify(NotifyMessage message) {
		String[] array = new String[3];
		String ty = null;
		String ct = null;
		String pd = null;
		if (message != null) {
			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						if (!jsonObj.isNull("ty")) {
							ty = jsonObj.getString("ty");
						}
						if (!jsonObj.isNull("ct")) {
							ct = jsonObj.getString("ct");
						}
						if (!jsonObj.isNull("pd")) {
							pd = jsonObj.getString("pd");
						}
						array[0] = ty;
						array[1] = ct;
						array[2] = pd;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		return array;
	}

	@Override
	public Bundle analysisSyncReadUpdateNotify(NotifyMessage message) {

		String seid = null;
		long lastrmid;

		Bundle bundle = null;

		if (message != null) {
			String json = message.getContent();

			try {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj != null) {
					if (!jsonObj.isNull("seid") && !jsonObj.isNull("lastrmid")) {
						seid = jsonObj.getString("seid");
						lastrmid = jsonObj.getLong("lastrmid");
						bundle = new Bundle();
						bundle.putString("seid", seid);
						bundle.putLong("lastrmid", lastrmid);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return bundle;
	}

	/**
	 * Copies each element as a string. Returns null, not an empty array, for a null or empty JSON
	 * array, so callers test for null before using the length.
	 */
	private String[] getStringArrFromJsonArray(JSONArray jsonArr) throws JSONException {
		String[] strArr = null;
		if (jsonArr != null && jsonArr.length() > 0) {
			int len = jsonArr.length();
			strArr = new String[len];
			for (int i = 0; i < jsonArr.length(); i++) {
				strArr[i] = jsonArr.getString(i);
			}
		}
		return strArr;
	}

	@Override
	public Bundle analysisTerminalActiveNotify(NotifyMessage message) {
		Bundle bundle = new Bundle();
		if (message != null) {
			String json = message.getContent();
			try {
				JSONObject jsonObj = new JSONObject(json);
				if (jsonObj != null) {
					boolean active = false;
					int client = -1;
					if (!jsonObj.isNull("uid")) {
						String uid = jsonObj.getString("uid");
						bundle.putString("uid", uid);
					}
					if (!jsonObj.isNull("active")) {
						if (jsonObj.getInt("active") == 1) {
							active = true;
						}
					}
					if (!jsonObj.isNull("client")) {
						client = jsonObj.getInt("client");
					}
					bundle.putBoolean("active", active);
					bundle.putInt("client", client);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return bundle;
	}

	@Override
	public Bundle analysisMyInfoUpdateNotify(NotifyMessage message) {
		Bundle bundle = null;
		if (message != null) {
			int ty;
			String co;
			String ve;

			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						if (!jsonObj.isNull("ty") && !jsonObj.isNull("co")) {
							ty = jsonObj.getInt("ty");
							co = jsonObj.getString("co");
							ve = null;
							if (!jsonObj.isNull("ve")) {
								ve = jsonObj.getString("ve");
							}
							bundle = new Bundle();
							bundle.putInt("ty", ty);
							bundle.putString("co", co);
							bundle.putString("ve", ve);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return bundle;
	}

	@Override
	public GroupNotify analysisInviteNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String groupId = null;
		String gn = null;
		String ownerUid = null;
		String nickname = null;
		if (message != null) {
			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						if (!jsonObj.isNull("gd")) {
							groupId = jsonObj.getString("gd").trim();
						}
						if (!jsonObj.isNull("gn")) {
							gn = jsonObj.getString("gn");
						}
						if (!jsonObj.isNull("ud")) {
							ownerUid = jsonObj.getString("ud").trim();
						}
						if (!jsonObj.isNull("na")) {
							nickname = jsonObj.getString("na");
						}

						groupNotify = new GroupNotify(0, null, message.getTs(), groupId, gn, ownerUid,
								nickname);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisJoinNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String uid = null;
		String nickname = null;
		String siteUid = null;
		if (message != null) {
			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						if (!jsonObj.isNull("ud")) {
							Object object = jsonObj.get("ud");
							if (object != null) {
								// an array value for "ud" is ignored
								if (!object.toString().startsWith("[")) {
									uid = jsonObj.getString("ud").trim();
								}

							}
						}
						if (!jsonObj.isNull("na")) {
							nickname = jsonObj.getString("na");
						}
						if (!jsonObj.isNull("si")) {
							siteUid = jsonObj.getString("si");
						}
						groupNotify = new GroupNotify(4, null, message.getTs(), message.getId(), null, uid,
								nickname, siteUid, null);
						// The notify is already built here, so a "ve" that is not an integer
						// throws, is caught, and the object is still returned without a version.
						if (!jsonObj.isNull("ve")) {
							int groupVersion = jsonObj.getInt("ve");
							groupNotify.setGroupVersion(groupVersion);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisTransferNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String groupId = null;
		String ownerUid = null;
		String rdUid = null;
		if (message != null) {
			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						if (!jsonObj.isNull("gd")) {
							groupId = jsonObj.getString("gd").trim();
						}
						if (!jsonObj.isNull("ud")) {
							ownerUid = jsonObj.getString("ud").trim();
						}
						if (!jsonObj.isNull("rd")) {
							rdUid = jsonObj.getString("rd").trim();
						}
						groupNotify = new GroupNotify(2, null, message.getTs(), groupId, null, ownerUid,
								null, null, rdUid);
						if (!jsonObj.isNull("ve")) {
							int groupVersion = jsonObj.getInt("ve");
							groupNotify.setGroupVersion(groupVersion);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisGroupInfoUpdateNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		if (message != null) {
			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						groupNotify = new GroupNotify(9, null, message.getTs(), null, null, null,
								null, null, null);
						if (!jsonObj.isNull("ve")) {
							int groupVersion = jsonObj.getInt("ve");
							groupNotify.setGroupVersion(groupVersion);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisRemoveNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String groupId = null;
		String ownerUid = null;
		if (message != null) {
			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						if (!jsonObj.isNull("gd")) {
							groupId = jsonObj.getString("gd").trim();
						}
						if (!jsonObj.isNull("ud")) {
							ownerUid = jsonObj.getString("ud").trim();
						}
						groupNotify = new GroupNotify(3, null, message.getTs(), groupId, null, ownerUid,
								null, null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisLeaveNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String uid = null;
		String gd = null;
		int version = 0;
		if (message != null) {
			if (message.getId() != null) {
				gd = message.getId().trim();
			}
			String json = message.getContent();
			if (json != null) {
				try {
					// Trimmed before parsing, so whitespace around the JSON text is accepted here.
					JSONObject jsonObj = new JSONObject(json.trim());
					if (jsonObj != null) {
						if (!jsonObj.isNull("ud")) {
							uid = jsonObj.getString("ud").trim();
						}
						if (!jsonObj.isNull("ve")) {
							version = jsonObj.getInt("ve");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			groupNotify = new GroupNotify(5, null, message.getTs(), gd, null, uid, null, null, null);
			groupNotify.setGroupVersion(version);
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisRefuseJoinNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String uid = null;
		String gd = null;
		if (message != null) {
			if (message.getContent() != null) {
				uid = message.getContent().trim();
			}
			if (message.getId() != null) {
				gd = message.getId().trim();
			}
			groupNotify = new GroupNotify(6, null, message.getTs(), gd, null, uid, null, null, null);
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisForceLeaveNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String uid = null;
		String gd = null;
		if (message != null && message != null) {
			String json = message.getContent();
			if (json != null) {
				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null) {
						if (!jsonObj.isNull("gd")) {
							gd = jsonObj.getString("gd").trim();
						}
						if (!jsonObj.isNull("ud")) {
							uid = jsonObj.getString("ud").trim();
						}
						groupNotify = new GroupNotify(1, null, message.getTs(), gd, null, uid, null,
								null, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return groupNotify;
	}

	@Override
	public GroupNotify analysisBeTransferNotify(NotifyMessage message) {
		GroupNotify groupNotify = null;
		String groupId = null;
		if (message != null && message.getContent() != null) {
			groupId = message.getContent().trim();
			groupNotify = new GroupNotify(7, null, message.getTs(), groupId, null, null, null,
					null, null);
		}
		return groupNotify;
	}

	@Override
	public MeetNotify analysisMeetNotify(NotifyMessage message) {
		MeetNotify meetNotify = null;
		String Event = "";
		String ConferenceName = "";
		String Type = "";
		String Max_users = "";
		String Max_speakers = "";
		String Time_entered = "";
		String User_password = "";
		String Moderator_password = "";
		String Creator = "";
		String Member = "";
		String is_moderator = "";
		String is_mute = "";
		String is_slient = "";
		String Channel = "";
		String number = "";
		String Count = "";
		String Iskicked = "";
		String time_ended = "";
		if (message != null) {
			String json = message.getContent();
			// Writes the raw notification content to the log at warning level.
			Log.w(TAG, "analysisMeetNotify()" + json);
			try {
				if (json != null) {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj != null && jsonObj.getString("Event") != null) {
						// "ConferenceCreate" reads "Time_entered" with a capital T, while
						// "ConferenceJoin" reads the lower-case "time_entered". Key case must
						// match exactly.
						if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceCreate")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
							Time_entered = jsonObj.getString("Time_entered");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceJoin")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
							is_moderator = jsonObj.getString("is_moderator");
							is_mute = jsonObj.getString("is_mute");
							number = jsonObj.getString("number");
							is_slient = jsonObj.getString("is_slient");
							Time_entered = jsonObj.getString("time_entered");
							Count = jsonObj.getString("Count");
							Member = jsonObj.getString("Member");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceLeave")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
							Count = jsonObj.getString("Count");
							Iskicked = jsonObj.getString("Iskicked");
							Member = jsonObj.getString("Member");
							time_ended = jsonObj.getString("time_ended");
							number = jsonObj.getString("number");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceEnd")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceFail")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceMemberMute")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
							Member = jsonObj.getString("member");
							number = jsonObj.getString("number");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceMemberUnmute")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
							Member = jsonObj.getString("member");
							number = jsonObj.getString("number");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceMemberSlient")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
							Member = jsonObj.getString("member");
							number = jsonObj.getString("number");
						} else if (!jsonObj.isNull("Event") && jsonObj.getString("Event").equals("ConferenceMemberUnslient")) {
							Event = jsonObj.getString("Event");
							ConferenceName = jsonObj.getString("ConferenceName");
							Member = jsonObj.getString("member");
							number = jsonObj.getString("number");
						}
						// Reached for any event name, so an unrecognised event still yields a
						// MeetNotify in which every field, Event included, is "".
						meetNotify = new MeetNotify(Event, ConferenceName, Type, Max_users, Max_speakers, Time_entered,
								User_password, Moderator_password, Creator, Member, is_moderator, is_mute, is_slient, Channel,
								number, Count, Iskicked, time_ended);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return meetNotify;
	}

}
