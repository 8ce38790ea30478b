/*
 * Binds a conference's member list to list rows and lets the user act on each member from the row:
 * remove them, toggle mute or silence, or invite them back. getView reads the conference name and
 * moderator number from the hosting ScreenMeeting and wires the row buttons to the request
 * methods. Each request goes out through the controller from MyApp.getIsoapControler(); its
 * callback parses the reply into a Bundle and sends a Message to one of the adapter's Handler
 * subclasses, which shows a toast. Mute and silence replies also update the member model on
 * success and post notifyDataSetChanged so the row redraws with the new icon. The shared counter
 * CommonUtils.muteTimes is checked before unmuting and changed when a mute reply is handled.
 */
package com.gartevo.dj.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.app.meet.ScreenMeeting;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.CircleView;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.utils.net.RequestListener;

import java.util.List;

public class MeetMembersAdapter extends BaseAdapter {
	private static String TAG = MeetMembersAdapter.class.getCanonicalName();
	private Context context;
	private LayoutInflater inflater;
	private List<MeetMemberModel> meetMembers;
	private static final ViewGroup root = null;
	private Handler viewhandler = new Handler();
	/**
	 * Each of these handlers is built with the adapter, so handleMessage runs on the looper of the
	 * thread that constructs it. The message's what carries the reply's success value, and only 1
	 * is treated as success.
	 */
	private MemberDelHandler handler = new MemberDelHandler();// 删除参会成员
	private InviteJoinMeetHandler invitehandler = new InviteJoinMeetHandler();// 邀请参会
	private MuteMeetMemberHandler mhandler = new MuteMeetMemberHandler();// 设置哑音
	private SlientMeetMemberHandler shandler = new SlientMeetMemberHandler();// 设置静音
	private ConferenceMemberInfoAddHandler ahandler = new ConferenceMemberInfoAddHandler();// 成员登记

	/**
	 * The context must be the ScreenMeeting activity, because getView and the click listeners cast
	 * it to that type.
	 */
	public MeetMembersAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// Before setListData is called the list is null, which counts as zero rows.
		return meetMembers == null ? 0 : meetMembers.size();
	}

	@Override
	public Object getItem(int position) {
		return meetMembers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// With an empty list, the else branch returns a blank inflated row and binds nothing.
		if (meetMembers.size() > 0) {
			final MeetMemberModel meetMember = meetMembers.get(position);
			// The conference name and moderator number are read on every bind and captured as
			// finals, so each click sends the values that held when the row was last bound.
			ScreenMeeting act = ((ScreenMeeting) context);
			final String strconfName = act.getStrconfName();
			final String moderatorNum = act.getmoderatorNum();
			final String userNum2 = meetMember.getNumber();
			String myuid = meetMember.getNumber() + ":"
					+ MyApp.userInfo.getSipInfo().getNumber();
			Log.w("MeetMembersAdapter getView", position + "|||");
			final ObjectHolder holder;
			// A new row inflates its views and caches them in an ObjectHolder tag, and a recycled
			// row reuses that holder. Every branch below must therefore reset each visibility,
			// background and listener it touches, or the row keeps the previous member's state.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.screen_meet_member_item, null);
				holder = new ObjectHolder();
				holder.circleView = (CircleView) convertView
						.findViewById(R.id.circleViewIcon);
				holder.imageViewIcon = (ImageView) convertView
						.findViewById(R.id.imageViewIcon);
				holder.screenName = (TextView) convertView
						.findViewById(R.id.screen_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.delmeme = (ImageButton) convertView
						.findViewById(R.id.delmeme);
				holder.setmute = (ImageButton) convertView
						.findViewById(R.id.setmute);
				holder.setslient = (ImageButton) convertView
						.findViewById(R.id.setslient);
				convertView.setTag(holder);
			} else {
				holder = (ObjectHolder) convertView.getTag();
			}
			// Member types 2 and 0 use the generated circle avatar and all others use the image
			// icon. Both views are set on each bind because the row may be recycled.
			if (meetMember.getMemberType() == 2
					|| meetMember.getMemberType() == 0) {// 匿名或陌生连系人
				holder.imageViewIcon.setVisibility(android.view.View.GONE);
				holder.circleView.setVisibility(android.view.View.VISIBLE);
			} else {
				holder.circleView.setVisibility(android.view.View.GONE);
				holder.imageViewIcon.setVisibility(android.view.View.VISIBLE);
			}
			String number = meetMember.getNumber();
			String myuid2 = removeYYY(number);
			// A null username or number falls back to fixed placeholder text.
			if (meetMember != null && meetMember.getUsername() != null) {
				holder.screenName.setText(meetMember.getUsername());
			} else {
				holder.screenName.setText("陌生联系人");
			}

			if (meetMember != null && meetMember.getNumber() != null) {
				holder.number.setText(meetMember.getNumber());
			} else {
				holder.number.setText("未知号码");
			}

			// 是主持人的话字体变色
			if (meetMember.getIs_moderator().equals("1")) {
				holder.screenName.setTextColor(context.getResources()
						.getColorStateList(R.color.title_bg));
			} else {
				holder.screenName.setTextColor(context.getResources()
						.getColor(R.color.black_color));
			}

			// With state "1" the delete button removes the member and the mute and silence toggles
			// appear for non-moderators. With any other state the delete button re-invites the
			// member and both toggles are hidden.
			if (meetMember != null && meetMember.getState().equals("1")) {
				holder.delmeme.setBackgroundResource(R.drawable.delmeme_sel2);
				// The listener is cleared first so a recycled row cannot keep another member's
				// handler. A moderator row is left with no delete listener at all.
				holder.delmeme.setOnClickListener(null);
				if (!meetMember.getIs_moderator().equals("1")) {
					holder.delmeme.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							((ScreenMeeting) context).isMeetingFinish = false;
							DelMeetMember(strconfName, moderatorNum, userNum2);
						}
					});
				}
				if (!meetMember.getIs_moderator().equals("1")) {
					final ObjectHolder holder1 = holder;
					// The icon follows is_mute. "1" shows mute_sel, and null or any other value
					// shows mute_sel2.
					if (meetMember.getIs_mute() != null
							&& meetMember.getIs_mute().equals("1")) {
						holder.setmute
								.setBackgroundResource(R.drawable.mute_sel);
					} else {
						holder.setmute
								.setBackgroundResource(R.drawable.mute_sel2);
					}
					holder.setmute.setVisibility(android.view.View.VISIBLE);
					holder.setmute.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							((ScreenMeeting) context).isMeetingFinish = false;
							String muteOrNot = "";
							// The requested value is the opposite of the model's is_mute at click
							// time. The reply callback writes the new value back into the model
							// when the server reports success, so the next click asks for the
							// other direction.
							if ("1".equals(meetMember.getIs_mute())) {
								muteOrNot = "false";
							} else {
								muteOrNot = "true";
							}
							// Only turning mute off is limited by CommonUtils.muteTimes. For
							// example, with muteTimes at 3 the request is sent. A successful reply
							// raises the counter to 4, and from then on another unmute click only
							// shows a warning toast until a successful mute lowers the counter
							// again.
							if (muteOrNot.equals("false")) {
								if (CommonUtils.muteTimes < 4) {
									MuteMeetMember(strconfName, moderatorNum,
											userNum2, muteOrNot, position,
											holder1);
								} else {
									new CommonToast(
											context,
											context.getResources()
													.getDrawable(
															R.drawable.toasticon_warn),
											"最多四位参与会议成员同时发言").show();
								}
							} else {
								MuteMeetMember(strconfName, moderatorNum,
										userNum2, muteOrNot, position, holder1);
							}
						}
					});
				} else {
					holder.setmute.setVisibility(android.view.View.INVISIBLE);
				}

				if (!meetMember.getIs_moderator().equals("1")) {
					final ObjectHolder holder1 = holder;
					if (meetMember != null && meetMember.getIs_slient() != null
							&& meetMember.getIs_slient().equals("1")) {
						holder.setslient
								.setBackgroundResource(R.drawable.slient_sel);
					} else {
						holder.setslient
								.setBackgroundResource(R.drawable.slient_sel2);
					}
					holder.setslient.setVisibility(android.view.View.VISIBLE);
					holder.setslient.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							((ScreenMeeting) context).isMeetingFinish = false;
							String muteOrNot = "";
							// The silence request uses the same inversion of is_slient as mute,
							// with no counter limit.
							if ("1".equals(meetMember.getIs_slient())) {
								muteOrNot = "false";
							} else {
								muteOrNot = "true";
							}
							SlientMeetMember(strconfName, moderatorNum,
									userNum2, muteOrNot, position, holder1);
						}
					});
				} else {
					holder.setslient.setVisibility(android.view.View.INVISIBLE);
				}
			} else {
				holder.delmeme.setBackgroundResource(R.drawable.delmeme_sel);
				holder.delmeme.setOnClickListener(null);
				if (!meetMember.getIs_moderator().equals("1")) {
					holder.delmeme.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							((ScreenMeeting) context).isMeetingFinish = false;
							// The re-invite path depends on the global meeting. If it exists and
							// its state is "1", one member is added to it by conference name.
							// Otherwise the member-info registration call is made with the global
							// meeting and a one-element uid array.
							if (MyApp.globalmeet != null
									&& (MyApp.globalmeet.getState() != null && MyApp.globalmeet
											.getState().equals("1"))) {
								// The uid joins the member's number and the user's own SIP number
								// with a colon. For example, member 8001 and own number 8000 give
								// "8001:8000".
								String uid = meetMember.getNumber()
										+ ":"
										+ MyApp.userInfo.getSipInfo()
												.getNumber();
								addOneMember(MyApp.globalmeet, uid);
							} else {
								// A centrex prefix is added only on this path and only when it is
								// non-empty. With a prefix of "9", the example becomes
								// "98001:8000".
								String centrexPrefix = "";
								if (MyApp.centrexPrefix != null
										&& !MyApp.centrexPrefix.equals("")) {
									centrexPrefix = MyApp.centrexPrefix;
								}
								String uid = centrexPrefix
										+ meetMember.getNumber()
										+ ":"
										+ MyApp.userInfo.getSipInfo()
												.getNumber();
								String[] uidArr = { uid };
								addAllMember(MyApp.globalmeet, uidArr);
							}

						}
					});
				}
				// Rows not in state "1" never show the toggles, so no stale mute or silence button
				// survives recycling.
				holder.setmute.setVisibility(android.view.View.INVISIBLE);
				holder.setslient.setVisibility(android.view.View.INVISIBLE);
			}

			if (meetMember != null) {
				// Anonymous or unknown members get an avatar generated from username and
				// memberuid. Others get their icon loaded asynchronously by LDAPControler into
				// imageViewIcon, using memberuid and iconPath.
				if (meetMember.getMemberType() == 2
						|| meetMember.getMemberType() == 0) {// 匿名或陌生连系人
					CommonUtils.generateCircleView(meetMember.getUsername(),
							meetMember.getMemberuid(), context,
							holder.circleView);
				} else {
					LDAPControler.getInstance().asyncGetUserIcon(meetMember.getMemberuid(), meetMember.getIconPath(),holder.imageViewIcon);
				}
			}
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.screen_meet_member_item, null);
			}
		}
		return convertView;
	}

	/**
	 * Only the list reference is stored, and nothing here notifies the list view. Mute and silence
	 * replies later change items of this same list in place.
	 */
	public void setListData(List<MeetMemberModel> list) {
		this.meetMembers = list;
	}

	/**
	 * Sends the remove request and reports every outcome to MemberDelHandler. -1000 means not
	 * logged in or no SIP info, 0 means a network error, and a BaseException's status code means
	 * the reply could not be parsed. Otherwise the parsed success value is sent.
	 */
	private void DelMeetMember(String meetid, String moderator_number,
			String attendee_number) {
		if (LoginControler.checkIsElggLogin()) {
			SipInfo mysipinfo = null;
			if (MyApp.userInfo.getSipInfo() != null) {
				mysipinfo = MyApp.userInfo.getSipInfo();
			}
			if (mysipinfo == null) {
				handler.sendEmptyMessage(-1000);
			} else {
				MyApp.getIsoapControler().asyncDelMeetMember(meetid,
						moderator_number, attendee_number,
						new RequestListener() {

							@Override
							public void onError(BaseException e) {// 网络出错
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}

							@Override
							public void onComplete(String response) {
								try {
									Bundle bundle = MyApp
											.getIsoapResultHandle()
											.analysisMemberDelResult(response);
									// The parsed bundle travels as the message data, with success
									// as what.
									if (bundle != null) {
										int success = bundle.getInt("success");
										String errCodestr = bundle
												.getString("errCodestr");
										Message message = new Message();
										bundle.putString("errCodestr",
												errCodestr);
										message.setData(bundle);
										message.what = success;
										handler.sendMessage(message);
									} else {
										Message mm = new Message();
										Bundle b = new Bundle();
										b.putString("errCodestr", "网络异常，请重试！");
										b.putInt("success", 0);
										mm.setData(b);
										mm.what = 0;
										handler.sendMessage(mm);
									}

								} catch (BaseException e) {
									e.printStackTrace();
									// The exception's status code becomes what, so any code other
									// than 1 ends in the failure toast.
									handler.sendEmptyMessage(e.getStatusCode());
								}
							}

						});
			}
		} else {
			handler.sendEmptyMessage(-1000);
		}

	}

	/**
	 * Follows the same outcome codes as DelMeetMember, with results going to mhandler. position is
	 * the row index captured at bind time, and a successful reply writes is_mute into meetMembers
	 * at that index.
	 */
	private void MuteMeetMember(String meetid, String moderator_number,
			String attendee_number, final String muteOrNot,
			final int position, final ObjectHolder holder) {

		if (LoginControler.checkIsElggLogin()) {
			SipInfo mysipinfo = null;
			if (MyApp.userInfo.getSipInfo() != null) {
				mysipinfo = MyApp.userInfo.getSipInfo();
			}
			if (mysipinfo == null) {
				mhandler.sendEmptyMessage(-1000);
			} else {
				MyApp.getIsoapControler().asyncMuteMeetMember(meetid,
						moderator_number, attendee_number, muteOrNot,
						new RequestListener() {

							@Override
							public void onError(BaseException e) {// 网络出错
								e.printStackTrace();
								mhandler.sendEmptyMessage(0);
							}

							@Override
							public void onComplete(String response) {
								try {
									Bundle bundle = MyApp
											.getIsoapResultHandle()
											.asyncMuteMeetMember(response);
									if (bundle != null) {
										int success = bundle.getInt("success");
										String errCodestr = bundle
												.getString("errCodestr");
										Message message = new Message();
										bundle.putString("errCodestr",
												errCodestr);
										message.setData(bundle);
										message.what = success;
										// arg1 records the direction of the request: 1 when it
										// asked to mute and 0 when it asked to unmute. The handler
										// uses it to pick the toast text and to adjust muteTimes.
										if (muteOrNot == "true") {
											if (success == 1) {
												meetMembers.get(position)
														.setIs_mute("1");
											}
											message.arg1 = 1;
											// The rows are rebound through viewhandler,
											// which runs on the looper of the thread that created
											// the adapter. The model field above is set directly
											// in the callback, only on success.
											viewhandler.post(new Runnable() {
												public void run() {
													MeetMembersAdapter.this.notifyDataSetChanged();
												}
											});
										} else {
											if (success == 1) {
												meetMembers.get(position)
														.setIs_mute("0");
											}
											message.arg1 = 0;
											viewhandler.post(new Runnable() {
												public void run() {
													MeetMembersAdapter.this.notifyDataSetChanged();
												}
											});
										}
										// viewhandler and mhandler are both created with the
										// adapter, so they share one looper queue. The redraw
										// posted above therefore runs before this toast message is
										// handled.
										mhandler.sendMessage(message);
									} else {
										Message mm = new Message();
										Bundle b = new Bundle();
										b.putString("errCodestr", "网络异常，请重试！");
										b.putInt("success", 0);
										mm.setData(b);
										mm.what = 0;
										mhandler.sendMessage(mm);
									}

								} catch (BaseException e) {
									e.printStackTrace();
									mhandler.sendEmptyMessage(e.getStatusCode());
								}
							}

						});
			}
		} else {
			mhandler.sendEmptyMessage(-1000);
		}
	}

	/**
	 * Mirrors MuteMeetMember with shandler and the is_slient field, but no counter is touched.
	 */
	private void SlientMeetMember(String meetid, String moderator_number,
			String attendee_number, final String muteOrNot,
			final int position, final ObjectHolder holder) {

		if (LoginControler.checkIsElggLogin()) {
			SipInfo mysipinfo = null;
			if (MyApp.userInfo.getSipInfo() != null) {
				mysipinfo = MyApp.userInfo.getSipInfo();
			}
			if (mysipinfo == null) {
				shandler.sendEmptyMessage(-1000);
			} else {
				MyApp.getIsoapControler().asyncSlientMeetMember(meetid,
						moderator_number, attendee_number, muteOrNot,
						new RequestListener() {

							@Override
							public void onError(BaseException e) {// 网络出错
								e.printStackTrace();
								shandler.sendEmptyMessage(0);
							}

							@Override
							public void onComplete(String response) {
								try {
									Bundle bundle = MyApp
											.getIsoapResultHandle()
											.asyncSlientMeetMember(response);

									if (bundle != null) {
										int success = bundle.getInt("success");
										String errCodestr = bundle
												.getString("errCodestr");
										Message message = new Message();
										bundle.putString("errCodestr",
												errCodestr);
										message.setData(bundle);
										message.what = success;
										// The same pattern as mute: arg1 gives the direction, and
										// the model follows the requested value only on success.
										if (muteOrNot == "true") {

											message.arg1 = 1;
											if (success == 1) {
												meetMembers.get(position)
														.setIs_slient("1");
											}
											viewhandler.post(new Runnable() {
												public void run() {
													MeetMembersAdapter.this.notifyDataSetChanged();
												}
											});

										} else {

											message.arg1 = 0;
											if (success == 1) {
												meetMembers.get(position)
														.setIs_slient("0");
											}
											viewhandler.post(new Runnable() {
												public void run() {
													MeetMembersAdapter.this.notifyDataSetChanged();
												}
											});

										}

										shandler.sendMessage(message);
									} else {
										Message mm = new Message();
										Bundle b = new Bundle();
										b.putString("errCodestr", "网络异常，请重试！");
										b.putInt("success", 0);
										mm.setData(b);
										mm.what = 0;
										shandler.sendMessage(mm);
									}

								} catch (BaseException e) {
									e.printStackTrace();
									shandler.sendEmptyMessage(e.getStatusCode());
								}
							}

						});
			}
		} else {
			shandler.sendEmptyMessage(-1000);
		}
	}

	@SuppressLint("HandlerLeak")
	private class MemberDelHandler extends Handler {
		/**
		 * Only what 1 shows the success toast. Codes 0 and -1000, and any exception status code,
		 * all show the same failure toast.
		 */
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String errCodestr = msg.getData().getString("errCodestr");
				String content = "成员被请出会议成功";
				new CommonToast(context, context.getResources().getDrawable(
						R.drawable.toasticon_success), content).show();
				break;
			default:
				errCodestr = msg.getData().getString("errCodestr");
				new CommonToast(context, context.getResources().getDrawable(
						R.drawable.toasticon_fail), "成员被请出会议失败").show();
				break;
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private class InviteJoinMeetHandler extends Handler {
		/**
		 * On success, the toast text is followed by the reply's errCode. On failure, errCode "-2"
		 * gets the network-error toast. Anything else gets the generic failure toast, including
		 * the retry text put under errCode for a null parse and empty messages whose errCode is
		 * null.
		 */
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String errCode = bundle.getString("errCode");
					String confName = bundle.getString("confName");
					new CommonToast(
							context,
							context.getResources().getDrawable(
									R.drawable.toasticon_success),
							"发送参与会议的邀请" + errCode).show();
				}
				break;
			default:
				String errCode = msg.getData().getString("errCode");
				if (errCode != null && errCode.equals("-2")) {
					new CommonToast(context, context.getResources()
							.getDrawable(R.drawable.toasticon_fail), "网络连接异常，请检查或重试")
							.show();
				} else {
					new CommonToast(context, context.getResources()
							.getDrawable(R.drawable.toasticon_fail), "会议成员登记失败")
							.show();
				}
				break;
			}

		};
	}

	@SuppressLint("HandlerLeak")
	private class MuteMeetMemberHandler extends Handler {
		/**
		 * A successful mute (arg1 1) lowers muteTimes and a successful unmute (arg1 0) raises it,
		 * which keeps the limit checked in getView in step. For example, 4 becomes 3 after a mute,
		 * and unmuting is allowed again. Failures change only the toast text.
		 */
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String content = "";
			switch (msg.what) {
			case 1:
				String errCodestr = msg.getData().getString("errCodestr");
				content = errCodestr;
				if (msg.arg1 == 1) {
					content = "设置哑音成功";
					CommonUtils.muteTimes--;
				} else if (msg.arg1 == 0) {
					content = "取消设置哑音成功";
					CommonUtils.muteTimes++;
				}
				new CommonToast(context, context.getResources().getDrawable(
						R.drawable.toasticon_success), content).show();
				break;
			default:
				errCodestr = msg.getData().getString("errCodestr");
				content = errCodestr;
				if (msg.arg1 == 1) {
					content = "设置哑音失败";

				} else if (msg.arg1 == 0) {
					content = "取消设置哑音失败";
				}
				new CommonToast(context, context.getResources().getDrawable(
						R.drawable.toasticon_fail), content).show();
				break;
			}
		};
	}

	@SuppressLint("HandlerLeak")
	private class SlientMeetMemberHandler extends Handler {
		/**
		 * Same text selection as the mute handler, but with no counter.
		 */
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String content = "";
			switch (msg.what) {
			case 1:
				String errCodestr = msg.getData().getString("errCodestr");
				content = errCodestr;
				if (msg.arg1 == 1) {
					content = "设置静音成功";
				} else if (msg.arg1 == 0) {
					content = "取消设置静音成功";
				}
				new CommonToast(context, context.getResources().getDrawable(
						R.drawable.toasticon_success), content).show();
				break;
			default:
				errCodestr = msg.getData().getString("errCodestr");
				content = errCodestr;
				if (msg.arg1 == 1) {

					content = "设置静音失败";
				} else if (msg.arg1 == 0) {
					content = "取消设置静音失败";
				}
				new CommonToast(context, context.getResources().getDrawable(
						R.drawable.toasticon_fail), content).show();
				break;
			}
		};
	}

	/**
	 * Adds one uid to the meeting by its conference name, with the user's own SIP number sent as
	 * moderator. It is reached only after the caller has checked that the meeting is non-null with
	 * state "1".
	 */
	private void addOneMember(MeetInfoModel meet, final String oneuid) {
		String moderator = MyApp.userInfo.getSipInfo().getNumber();
		MyApp.getIsoapControler().asyncAddOneMember(meet.getConfName(),
				moderator, oneuid, new RequestListener() {
					@Override
					public void onError(BaseException e) {// 网络出错
						invitehandler.sendEmptyMessage(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							Bundle bundle = MyApp
									.getIsoapResultHandle()
									.analysisAddOneMember(response);
							if (bundle != null) {
								int success = bundle.getInt("success");
								String errCode = bundle.getString("errCode");
								Message message = new Message();
								bundle.putString("errCode", errCode);
								message.setData(bundle);
								message.what = success;
								invitehandler.sendMessage(message);
							} else {
								// InviteJoinMeetHandler reads the failure under "errCode".
								Message mm = new Message();
								Bundle b = new Bundle();
								b.putString("errCode", "网络异常，请重试！");
								b.putInt("success", 0);
								mm.setData(b);
								mm.what = 0;
								invitehandler.sendMessage(mm);
							}

						} catch (BaseException e) {
							e.printStackTrace();
							// As elsewhere, a parse exception's status code becomes what, which
							// the invite handler treats as failure unless it is 1.
							invitehandler.sendEmptyMessage(e.getStatusCode());
						}
					}

				});
	}

	/**
	 * 添加多人操作
	 * 
	 * @param uids
	 */
	private void addAllMember(MeetInfoModel conf, String[] uids) {
		// Sends the whole meeting model plus the uid array, and routes every outcome to ahandler
		// with the same codes as addOneMember.
		MyApp.getIsoapControler().asynConferenceMemberInfoAdd(conf, uids,
				new RequestListener() {
					@Override
					public void onError(BaseException e) {// 网络出错
						ahandler.sendEmptyMessage(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							Bundle bundle = MyApp.getIsoapResultHandle()
									.analyConferenceMemberInfoAdd(response);
							if (bundle != null) {
								int success = bundle.getInt("success");
								String errCode = bundle.getString("errCode");
								Message message = new Message();
								bundle.putString("errCode", errCode);
								message.setData(bundle);
								message.what = success;
								ahandler.sendMessage(message);
							} else {
								// As in addOneMember, the failure goes under "errCode".
								Message mm = new Message();
								Bundle b = new Bundle();
								b.putString("errCode", "网络异常，请重试！");
								b.putInt("success", 0);
								mm.setData(b);
								mm.what = 0;
								ahandler.sendMessage(mm);
							}

						} catch (BaseException e) {
							e.printStackTrace();
							ahandler.sendEmptyMessage(e.getStatusCode());
						}

					}

				});
	}

	@SuppressLint("HandlerLeak")
	private class ConferenceMemberInfoAddHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Success shows a fixed registration-success toast. Failure splits on errCode "-2", as
			// in InviteJoinMeetHandler.
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					bundle.getString("errCode");
					new CommonToast(
							context,
							context.getResources().getDrawable(
									R.drawable.toasticon_success),
							"会议成员登记成功").show();
				}
				break;
			default:
				String errCode = msg.getData().getString("errCode");
				if (errCode != null && errCode.equals("-2")) {
					new CommonToast(context, context.getResources()
							.getDrawable(R.drawable.toasticon_fail), "网络连接异常，请检查或重试")
							.show();
				} else {
					new CommonToast(context, context.getResources()
							.getDrawable(R.drawable.toasticon_fail), "会议成员登记失败")
							.show();
				}
				break;
			}

		};
	}

	/**
	 * Holds a row's views once they have been looked up, so recycled rows skip findViewById.
	 */
	private class ObjectHolder {
		ImageView imageViewIcon;
		CircleView circleView;
		TextView screenName, number;
		ImageButton delmeme, setmute, setslient;
	}

	/**
	 * Cuts a number at its first colon. "8001:8000" becomes "8001". A string with no colon is
	 * returned unchanged, and so are null and empty input.
	 */
	public String removeYYY(String number) {
		if (number != null && !TextUtils.isEmpty(number)) {
			// The check is greater than zero, so a colon at index 0 leaves the string whole;
			// ":8000" stays ":8000".
			if (number.indexOf(":") > 0) {
				int index = number.indexOf(":");
				number = number.substring(0, index);
			}
		}
		return number;
	}

}
