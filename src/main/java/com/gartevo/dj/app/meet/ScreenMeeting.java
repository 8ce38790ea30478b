/*
 * Shows a running conference taken from MyApp.globalmeet: theme, number, start time, participant
 * count and a sorted member list, plus a timer that ticks once a second. Meeting broadcasts for
 * the same conference name refresh the count and list, restart the timer, or close the screen.
 * Ending the meeting goes through a confirm dialog, then conferFinish, whose result or error
 * reaches MeetFinishHandler as a message code. The static isfinish flag, cleared in initData and
 * set once the meeting is over, stops late leave, mute or silence broadcasts from touching the
 * list and stops the handler from finishing the screen twice.
 */
package com.gartevo.dj.app.meet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MeetMembersAdapter;
import com.gartevo.dj.app.BaseActivity;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.gartevo.dj.utils.view.CommonToast;
import com.gartevo.dj.utils.view.CustomDialog;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.MeetNotify;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.utils.net.RequestListener;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ScreenMeeting extends BaseActivity {
	private static String TAG = ScreenMeeting.class.getCanonicalName();
	/**
	 * Static, so one value is shared by every instance of this screen; initData resets it for each
	 * new screen.
	 */
	private static boolean isfinish = false;
	/**
	 * Set in initData to the member marked as moderator, then passed to MeetMembersFactory before
	 * the member picker opens.
	 */
	private MeetMemberModel Master;

	private ImageView back, meetfinish;
	private ImageButton useradd;
	private TextView confName, confNumber, startdttime, totalperson, meettimer;
	private ListView members_list;
	private MeetMembersAdapter memberAdapter;

	private BroadcastReceiver broadcastReceiver;
	private String strconfName = "";
	private MeetFinishHandler fhandler = new MeetFinishHandler();
	private ArrayList<MeetMemberModel> meetMemberList = null;

	/**
	 * Elapsed meeting time in seconds; mRunnable adds one on each tick and formats it.
	 */
	private long recLen = 0;
	private String theme = "";

	public boolean isMeetingFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_meeting);
		SysApplication.getInstance().secExit();
		initControl();
		initListener();
		onRegist();
	}

	private void initControl() {
		back = (ImageView) findViewById(R.id.back);
		useradd = (ImageButton) findViewById(R.id.useradd);
		meetfinish = (ImageView) findViewById(R.id.meetfinish);
		confName = (TextView) findViewById(R.id.confName);
		confNumber = (TextView) findViewById(R.id.confNumber);
		startdttime = (TextView) findViewById(R.id.startdttime);
		totalperson = (TextView) findViewById(R.id.totalperson);
		meettimer = (TextView) findViewById(R.id.meettimer);
		members_list = (ListView) findViewById(R.id.members_list);
		initData();
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		ScreenMeeting.isfinish = false;
		if (MyApp.globalmeet == null
				|| MyApp.globalmeet.getConfName() == null) {
			finish();
		} else {

			this.strconfName = MyApp.globalmeet.getConfName();
			this.theme = MyApp.globalmeet.getTheme();
			this.confName.setText(theme);
			this.confNumber.setText("(" + strconfName + ")");
			// Placeholder count; both branches below overwrite it through setPersonNum.
			this.totalperson.setText(Html
					.fromHtml("<font color=\"#ff0000\">0</font>/"
							+ MyApp.globalmeet.getMeetmemberList().size()));
			recLen = 0;
			this.meetMemberList = (ArrayList<MeetMemberModel>) MyApp.globalmeet
					.getMeetmemberList();
			// If more than one member has is_moderator "1", the last one in the list is kept.
			for (MeetMemberModel member : meetMemberList) {
				if (member.getIs_moderator().equals("1")) {
					Master = member;
				}
			}

			// The same list object is sorted in place, so globalmeet's member list is reordered as
			// well.
			CommonUtils.meetMemberListSort(meetMemberList);

			memberAdapter = new MeetMembersAdapter(this);
			memberAdapter.setListData(meetMemberList);
			members_list.setAdapter(memberAdapter);

			if (MyApp.globalmeet != null && MyApp.globalmeet.getState() != null
					&& MyApp.globalmeet.getState().equals("1")) {
				// 会议状态为已开始，则开始计时

				if (MyApp.globalmeet != null
						&& MyApp.globalmeet.getConfName() != null) {
					// Subscribes to this conference's topic only once the meeting has started.
					MyApp.mClient
							.subMeetingTopic(MyApp.globalmeet.getConfName());
				}
				setPersonNum();
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// 初始化开始时间
				Date nowdt = new Date();

				long nowtime = nowdt.getTime();
				Log.d(TAG, "ScreenMeeting：nowdt.getTime():"
						+ sDateFormat.format(nowdt));
				Log.d(TAG, "ScreenMeeting：nowtime:" + nowtime);
				// A start time that does not parse counts from now.
				Date startdt = nowdt;
				try {
					startdt = sDateFormat.parse(MyApp.globalmeet
							.getStartTime());
					Log.d(TAG, "ScreenMeeting：startdt:"
							+ sDateFormat.format(startdt));
					Log.d(TAG, "ScreenMeeting：starttime:" + startdt.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				long starttime = startdt.getTime();
				// Milliseconds since the stored start, then seconds; a start of 10:00:00 seen at
				// 10:05:30 gives 330000 ms and 330 s.
				this.recLen = nowtime - starttime;
				Log.d(TAG, "recLen1:" + recLen);
				recLen = recLen / 1000;

				if (MyApp.globalmeet.getStartTime() != null
						&& !MyApp.globalmeet.getStartTime().equals("")) {
					// Characters 11 to 15 of a "yyyy-MM-dd HH:mm:ss" value are the HH:mm part, so
					// a start of 09:30:00 shows as 09:30; the value must be at least 16 characters
					// long.
					String stime = MyApp.globalmeet.getStartTime().substring(11,
							16);
					startdttime.setText(MyApp.getStringResources(R.string.start_time)  + ":"
							+ stime);
				}

				// 这个很重要，其实就是在mHandler里面又和自己绑定起来了，一直在更新
				mHandler.post(mRunnable);

			} else {
				this.meettimer
						.setText(MyApp.getStringResources(R.string.meeting_time)  + "：00:00:00");
				setPersonNum();
			}
		}
	}

	/**
	 * Created on the activity's thread, so mRunnable's view updates run there.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() // 每秒更新会议计时
	{
		@Override
		public void run() {
			// The count goes up before it is shown, so a timer set to 330 first shows 00:05:31.
			recLen = recLen + 1;
			// Days are split off but not shown; 90000 s is one day and 3600 s, and shows as
			// 01:00:00.
			long day = recLen / (60 * 60 * 24);
			long hour = (recLen - day * 60 * 60 * 24) / 3600;
			// For 3725 s: day 0, hour 1, min 2, sec 5, so the text is 01:02:05.
			long min = (recLen - day * 60 * 60 * 24 - hour * 60 * 60) / 60;
			long sec = recLen - day * 60 * 60 * 24 - hour * 60 * 60 - min * 60;

			NumberFormat numft = NumberFormat.getNumberInstance();
			// Pads each part to two digits and turns off grouping, so 5 prints as 05.
			numft.setMinimumIntegerDigits(2);
			numft.setGroupingUsed(false);
			String time = "" + numft.format(hour) + ":" + numft.format(min)
					+ ":" + numft.format(sec);
			meettimer.setText(MyApp.getStringResources(R.string.meeting_time)   + "：" + time);
			// Reschedules itself, so a single post keeps the timer running until onDestroy removes
			// the callback.
			mHandler.postDelayed(this, 1000);
		}
	};

	protected void promptMeeting() {
		// Broadcasts the action "IS_MEETING" with no extras whenever the meeting ends, fails or is
		// created here.
		Intent intent = new Intent();
		intent.setAction("IS_MEETING");
		sendBroadcast(intent);
	}

	private void updateList() {
		// Re-sorts the same list object the adapter already holds, then tells the adapter to
		// redraw.
		CommonUtils.meetMemberListSort(meetMemberList);
		if (memberAdapter != null) {
			memberAdapter.setListData(meetMemberList);
			memberAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 会议结束
	 */
	private void conferFinish() {
		// When the login check fails, or no SIP info exists, the handler gets -1000; with no
		// errCodestr it takes the default branch, clears the meeting, shows a toast and finishes.
		if (LoginControler.checkIsElggLogin()) {
			SipInfo mysipinfo = null;

			if (MyApp.userInfo.getSipInfo() != null)
				mysipinfo = MyApp.userInfo.getSipInfo();

			if (mysipinfo == null) {
				fhandler.sendEmptyMessage(-1000);
				return;
			}

			// A meeting not in state "1" finishes the screen here, but since globalmeet is still
			// set the end request below is sent anyway.
			if (MyApp.globalmeet != null
					&& !"1".equals(MyApp.globalmeet.getState())) {
				ScreenMeeting.isfinish = true;
				finish();
			}

			if (MyApp.globalmeet == null) {
				ScreenMeeting.isfinish = true;
				fhandler.sendEmptyMessage(-1000);
			} else {
				mysipinfo.getNumber();
				MyApp.getIsoapControler().asyncConferDelorFinish(
						MyApp.globalmeet.getId(), new RequestListener() {

							@Override
							public void onError(BaseException e) {
								e.printStackTrace();
								// Code 0 is not 1, so a network error takes the handler's default
								// branch with no error string.
								fhandler.sendEmptyMessage(0);
							}

							@Override
							public void onComplete(String response) {
								try {
									Bundle bundle = MyApp
											.getIsoapResultHandle()
											.analysisMeetFinishResult(response);
									// The parsed "success" value becomes the message code; only 1
									// counts as a successful end.
									int success = bundle.getInt("success");
									String errCode = bundle
											.getString("errCodestr");
									Message message = new Message();
									bundle.putString("errCodestr", errCode);
									message.setData(bundle);
									message.what = success;
									fhandler.sendMessage(message);
								} catch (BaseException e) {
									e.printStackTrace();
									// A parse failure sends only the exception's status code; its
									// Bundle is empty, so errCode is null in the handler.
									fhandler.sendEmptyMessage(e.getStatusCode());
								}

							}
						});
			}
		} else {
			fhandler.sendEmptyMessage(-1000);
		}
	}

	private void conferParticipantsAdd() {
		// Passes the current list and opens the picker in meeting mode; request code 0 is what
		// onActivityResult checks.
		Intent intent = new Intent(this, ScreenMeetMemberPickerSummary.class);
		intent.putExtra("meetMemberList", meetMemberList);
		intent.putExtra("selectedType", 1);
		intent.putExtra("isMeeting", true);
		startActivityForResult(intent, 0);
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isMeetingFinish = false;
				onBackPressed();
			}
		});
		useradd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isMeetingFinish = false;
				// The factory is loaded with the current members and moderator before the picker
				// starts.
				MeetMembersFactory.setMeetMemberList(meetMemberList);
				MeetMembersFactory.setExistMeetMemberList(meetMemberList);
				MeetMembersFactory.setMaster(Master);
				conferParticipantsAdd();
			}
		});
		meetfinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = MyApp.getStringResources(R.string.close_meet);

				String content = MyApp.getStringResources(R.string.after_the_meeting);
				CustomDialog.Builder CB = new CustomDialog.Builder(
						ScreenMeeting.this);
				CB.setMessage(content);
				CB.setTitle(title);
				CB.setPositiveButton(MyApp.getStringResources(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// conferFinish returns before its request completes, so the screen
								// finishes at once and MeetFinishHandler reports the result later.
								conferFinish();
								finish();
							}
						});
				CB.setNegativeButton(MyApp.getStringResources(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				CB.show();
			}
		});

	}

	@Override
	public void onDestroy() {
		// The receiver and the repeating timer both hold this activity, so both are released
		// before destruction.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
		mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	public void onRegist() {
		// Each branch acts only when the broadcast's conference name matches strconfName;
		// broadcasts for other meetings are ignored.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (MyApp.ACTION_UPDATE_MEET_CREATE.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");

					if (strconfName.equals(meetNotify.getConferenceName())) {
						// Posted to fhandler so the toast, start time and timer reset run as one
						// step on the handler's thread.
						fhandler.post(new Runnable() {

							@Override
							public void run() {
								promptMeeting();
								new CommonToast(
										ScreenMeeting.this,
										getResources()
												.getDrawable(
														R.drawable.toasticon_success),
														MyApp.getStringResources(R.string.create_meet_success)).show();
								if (MyApp.globalmeet != null
										&& MyApp.globalmeet.getStartTime() != null
										&& !MyApp.globalmeet.getStartTime()
												.equals("")) {
									String stime = MyApp.globalmeet
											.getStartTime().substring(11, 16);
									startdttime.setText(MyApp.getStringResources(R.string.start_time) + ":" + stime);
								}
								// The timer restarts from zero for a newly created meeting rather
								// than from the stored start time.
								recLen = 0;
								mHandler.post(mRunnable);
							}
						});
					}
				} else if (MyApp.ACTION_UPDATE_MEET_JOIN.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");

					// Join updates the count and list without checking isfinish, unlike leave,
					// mute, unmute, silent and unsilent.
					if (strconfName.equals(meetNotify.getConferenceName())) {
						setPersonNum();
						if (MyApp.globalmeet != null
								&& MyApp.globalmeet.getMeetmemberList() != null
								&& MyApp.globalmeet.getMeetmemberList().size() > 0) {

							updateList();

						}
					}
				} else if (MyApp.ACTION_UPDATE_MEET_LEAVE.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");

					if (strconfName.equals(meetNotify.getConferenceName())) {
						setPersonNum();
						if (MyApp.globalmeet != null
								&& MyApp.globalmeet.getMeetmemberList() != null
								&& MyApp.globalmeet.getMeetmemberList().size() > 0
								&& !isfinish) {
							updateList();
						}
					}
				} else if (MyApp.ACTION_UPDATE_MEET_MUTE.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");

					if (strconfName.equals(meetNotify.getConferenceName())) {
						if (MyApp.globalmeet != null
								&& MyApp.globalmeet.getMeetmemberList() != null
								&& MyApp.globalmeet.getMeetmemberList().size() > 0
								&& !isfinish) {
							updateList();
						}
					}
				} else if (MyApp.ACTION_UPDATE_MEET_UNMUTE.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");

					if (strconfName.equals(meetNotify.getConferenceName())) {
						if (MyApp.globalmeet != null
								&& MyApp.globalmeet.getMeetmemberList() != null
								&& MyApp.globalmeet.getMeetmemberList().size() > 0
								&& !isfinish) {
							updateList();
						}
					}
				} else if (MyApp.ACTION_UPDATE_MEET_SLIENT.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");

					if (strconfName.equals(meetNotify.getConferenceName())) {
						if (MyApp.globalmeet != null
								&& MyApp.globalmeet.getMeetmemberList() != null
								&& MyApp.globalmeet.getMeetmemberList().size() > 0
								&& !isfinish) {
							updateList();
						}
					}
				} else if (MyApp.ACTION_UPDATE_MEET_UNSLIENT.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");

					if (strconfName.equals(meetNotify.getConferenceName())) {
						if (MyApp.globalmeet != null
								&& MyApp.globalmeet.getMeetmemberList() != null
								&& MyApp.globalmeet.getMeetmemberList().size() > 0
								&& !isfinish) {
							updateList();
						}
					}
				} else if (MyApp.ACTION_UPDATE_MEET_END.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");
					// Marks the meeting finished so later broadcasts and MeetFinishHandler do not
					// finish this screen again or redraw the list.
					if (strconfName.equals(meetNotify.getConferenceName())) {
						promptMeeting();
						finish();
						isfinish = true;
					}
				} else if (MyApp.ACTION_UPDATE_MEET_FAIL.equals(action)) {
					MeetNotify meetNotify = intent
							.getParcelableExtra("meetNotify");
					if (strconfName.equals(meetNotify.getConferenceName())) {
						// The failure toast is posted, while finish() and the flag run at once in
						// the receiver.
						fhandler.post(new Runnable() {
							@Override
							public void run() {
								new CommonToast(
										ScreenMeeting.this,
										getResources()
												.getDrawable(
														R.drawable.toasticon_fail),
														"会议创建失败，请重新创建").show();
							}
						});
						finish();
						isfinish = true;
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_MEET_CREATE);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_JOIN);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_LEAVE);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_END);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_MUTE);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_UNMUTE);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_SLIENT);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_UNSLIENT);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_FAIL);
		registerReceiver(broadcastReceiver, filter);
	}

	public String getStrconfName() {
		return strconfName;
	}

	public String getmoderatorNum() {
		// Returns the logged-in user's own SIP number from MyApp.userInfo.
		return MyApp.userInfo.getSipInfo().getNumber();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the member picker; the list is reloaded from globalmeet
		// whatever the result code, since the picker may have replaced it.
		switch (requestCode) {
		case 0:
			this.meetMemberList = (ArrayList<MeetMemberModel>) MyApp.globalmeet
					.getMeetmemberList();
			if (meetMemberList != null) {
				CommonUtils.meetMemberListSort(meetMemberList);
			}
			break;
		}
		// The count is refreshed for any request code; the list only while a meeting with a name
		// is set.
		setPersonNum();
		if (MyApp.globalmeet != null && MyApp.globalmeet.getConfName() != null) {
			updateList();
		}
	}

	/**
	 * Shows joined members in red over total members; member_num "3" with five listed members
	 * gives participants:3/5.
	 */
	public void setPersonNum() {
		int totalmum = 0;
		if (MyApp.globalmeet != null
				&& MyApp.globalmeet.getMeetmemberList() != null) {
			totalmum = MyApp.globalmeet.getMeetmemberList().size();
		}
		int i = 0;
		if (MyApp.globalmeet != null
				&& MyApp.globalmeet.getMember_num() != null
				&& !MyApp.globalmeet.getMember_num().equals("")) {
			// A null or empty member_num leaves the joined count at 0.
			i = Integer.parseInt(MyApp.globalmeet.getMember_num());
		}
		this.totalperson.setText(Html.fromHtml(MyApp.getStringResources(R.string.participants)+":" + "<font color=\"#ff0000\">"
				+ i + "</font>" + "/" + totalmum));
	}

	@SuppressLint("HandlerLeak")
	private class MeetFinishHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String errCode = null;
			switch (msg.what) {
			case 1:
				// On success the shared meeting is cleared before the broadcast, and isfinish
				// keeps finish() from running a second time.
				MyApp.globalmeet = null;
				promptMeeting();
				if (!ScreenMeeting.isfinish) {
					finish();
					ScreenMeeting.isfinish = true;
				}
				break;
			default:
				errCode = msg.getData().getString("errCodestr");
				promptMeeting();
				// An errCode of "-2" only shows a network toast; the meeting data stays and the
				// screen is not finished here.
				if (errCode != null && errCode.equals("-2")) {
					new CommonToast(
							ScreenMeeting.this,
							getResources().getDrawable(
									R.drawable.toasticon_fail), "网络连接异常，请检查或重试")
							.show();
				} else {
					// Any other error clears the shared meeting and finishes the screen; "01"
					// means the end request failed, anything else suggests the meeting may already
					// be over.
					MyApp.globalmeet = null;
					if (errCode != null && errCode.equals("01")) {
						new CommonToast(
								ScreenMeeting.this,
								getResources().getDrawable(
										R.drawable.toasticon_fail),
								"结束会议请求失败").show();
					} else {
						new CommonToast(
								ScreenMeeting.this,
								getResources().getDrawable(
										R.drawable.toasticon_fail),
								"结束会议请求失败,可能会议已经结束").show();
					}
					ScreenMeeting.this.finish();
				}
				break;
			}
		}
	}

}
