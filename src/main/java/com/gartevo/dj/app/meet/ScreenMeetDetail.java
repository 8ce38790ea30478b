/*
 * Shows the detail screen of a past meeting that can be restarted, or of a new quick-start
 * meeting, and launches it. The member list, the existing-member list and the master are read from
 * MeetMembersFactory at start. They are shown in a grid where members can be opened, added through
 * a picker or deleted, and the factory state is cleared in onDestroy. Starting a meeting runs
 * prepareCreateMeet, which checks user and list state, stores a new MeetInfoModel in
 * MyApp.globalmeet, builds uidArr and calls createMeetAndMembers. InviteJoinMeetHandler receives
 * the parsed network reply and either opens ScreenMeeting or clears globalmeet and shows the
 * error.
 */
package com.gartevo.dj.app.meet;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.adapter.CommonGridAdapter;
import com.gartevo.dj.app.BaseActivity;
import com.gartevo.dj.app.FragmentContactDetail;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.ScreenContactDetail;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.model.CommonGridItemModel;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CommonGridView;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.utils.net.RequestListener;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议详情界面
 */
public class ScreenMeetDetail extends BaseActivity {

	/**
	 * Upper limit on members when starting a meeting; it is also sent to the server as the
	 * meeting's maximum party count.
	 */
	private static final int max_meet_pick_num = MyApp.MAX_MEET_PICK_NUM;
	/**
	 * Mode flags read from the launch intent in initData. isHistory selects the past-meeting
	 * layout; isPickered or isGroupCreate load members from MeetMembersFactory and label the count
	 * as a new meeting.
	 */
	private Boolean isPickered = false;
	private Boolean isHistory = false;
	private Boolean isGroupCreate = false;

	/**
	 * Past meeting passed as a parcelable extra, set only when isHistory is true; its theme is
	 * overwritten when the theme editor returns.
	 */
	private MeetInfoModel oldmeet = null;

	private RelativeLayout RelativeLayoutTime;
	private RelativeLayout rootView;
	private RelativeLayout relativeLayout_theme;
	private RelativeLayout relativeLayout_Master;
	private RelativeLayout relativeLayout_chatRecord;
	private TextView tvMaster;
	private TextView tvTheme;
	private TextView tvDate;
	private TextView tvTime;
	private TextView confName;
	private TextView reStart;
	private CommonGridView gridView;
	private CommonGridAdapter adapter;
	private ArrayList<MeetMemberModel> meetMemberList;
	private ArrayList<MeetMemberModel> existMeetMemberList;
	private ImageButton back;
	private Button okButton;
	private ProgressDialog progressDialog;

	// 会议主题名称
	private String theme;

	/**
	 * SIP dial strings for every member except the current user. prepareCreateMeet fills it and
	 * createMeetAndMembers reads it, so that call order is required.
	 */
	private List<String> uidArr;

	/* 处理函数的handler */
	private InviteJoinMeetHandler handler = new InviteJoinMeetHandler();

	/**
	 * Meeting host taken from the factory; the delete handler never removes a member whose uid
	 * equals the host's.
	 */
	private MeetMemberModel Master = null;
	/**
	 * Member count shown in the title, recomputed after loading, after each delete and after the
	 * picker returns.
	 */
	private int meetMemberNum = 0;

	/**
	 * Two-press exit guard: the first back press sets it to 1 and shows a toast, and the second
	 * leaves. Adding, deleting or starting a meeting resets it to 0.
	 */
	protected int BACK_COUNT = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SysApplication.getInstance().exit();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_meet_detail);
		// initView must run before initListener, because the listeners call the adapter that
		// initData creates from inside initView.
		initView();
		initListener();
	}

	private void initView() {
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		relativeLayout_theme = (RelativeLayout) findViewById(R.id.relativeLayout_theme);
		relativeLayout_Master = (RelativeLayout) findViewById(R.id.relativeLayout_master);
		tvTheme = (TextView) findViewById(R.id.tvTheme);
		tvMaster = (TextView) findViewById(R.id.tvMaster);
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvTime = (TextView) findViewById(R.id.tvTime);
		RelativeLayoutTime = (RelativeLayout) findViewById(R.id.relativeLayout_Time);
		back = (ImageButton) findViewById(R.id.back);
		okButton = (Button) findViewById(R.id.okButton);
		gridView = (CommonGridView) findViewById(R.id.memberGridView);
		confName = (TextView) findViewById(R.id.confName);
		reStart = (TextView) findViewById(R.id.reStart);
		relativeLayout_chatRecord = (RelativeLayout) findViewById(R.id.relativeLayout_chatRecord);
		// Runs after the lookups above because it writes into those views and creates the adapter.
		initData();
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	private void initData() {
		meetMemberList = new ArrayList<MeetMemberModel>();
		existMeetMemberList = new ArrayList<MeetMemberModel>();
		Intent intent = getIntent();
		theme = intent.getStringExtra("theme");
		isPickered = intent.getBooleanExtra("isPickered", false);
		isHistory = intent.getBooleanExtra("isHistory", false);
		isGroupCreate = intent.getBooleanExtra("isGroupCreate", false);
		// Hold the hh:mm parts of the past meeting's start and end; each stays null when the
		// model's time is null or empty.
		String StartedTime = null;
		String EndTime = null;
		// 记录当前登录人Master的名字
		String name = MyApp.userInfo.getUser().getName();
		if (isHistory) {// 历史会议
			oldmeet = intent.getParcelableExtra("oldmeet");
			// Without the parcelable the activity finishes, and the rest of initData runs on the
			// empty lists created above.
			if (oldmeet == null) {
				finish();
			} else {
				reStart.setVisibility(View.VISIBLE);
				relativeLayout_chatRecord.setVisibility(View.VISIBLE);
				RelativeLayoutTime.setVisibility(View.VISIBLE);
				okButton.setVisibility(View.GONE);
				meetMemberList = MeetMembersFactory.getMeetMemberList();
				existMeetMemberList = MeetMembersFactory
						.getExistMeetMemberList();
				Master = MeetMembersFactory.getMaster();
				meetMemberNum = meetMemberList.size();
				// The count label is only set when the stored meeting has a non-empty conference
				// name.
				if (oldmeet.getConfName() != null
						&& !oldmeet.getConfName().equals("")) {
					confName.setText(getResources().getString(
							R.string.meetMessage)
							+ "(" + meetMemberNum + ")");
				}
				String StartDate = null;
				String EndDate = null;
				// 接收oldmeet中的startTime,以及分割字符串，得到日期和时间，显示
				if (oldmeet.getStartTime() != null
						&& !oldmeet.getStartTime().equals("")) {
					StartedTime = oldmeet.getStartTime();
					// Times are cut by position and expect a form like YYYY-MM-DD hh:mm.
					// Characters 5 to 9 give MM-DD and characters 11 to 15 give hh:mm.
					StartDate = StartedTime.substring(5, 10);
					StartedTime = StartedTime.substring(11, 16);
				}
				// 接收oldmeet中的endTime,以及分割字符串，得到日期和时间，显示
				if (oldmeet.getEndTime() != null
						&& !oldmeet.getEndTime().equals("")) {
					EndTime = oldmeet.getEndTime();
					EndDate = EndTime.substring(5, 10);
					EndTime = EndTime.substring(11, 16);
				}
				// Same-day meeting: MM-DD is split at the hyphen and shown as month and day with
				// the Chinese unit characters, followed by a start-end time range. Otherwise each
				// side shows its own date and time.
				if (StartDate != null && StartDate.equals(EndDate)) {
					String[] s = StartDate.split("-");
					StartDate = s[0] + "月" + s[1];
					tvDate.setText(StartDate + "日" + " ");
					tvTime.setText(StartedTime + "-" + EndTime);
				} else {
					tvDate.setText(StartDate + " " + StartedTime);
					tvTime.setText("-" + EndDate + " " + EndTime);
				}
				// For past meetings the stored theme replaces any theme extra.
				theme = oldmeet.getTheme();
				tvTheme.setText(theme);
				tvMaster.setText(name);
			}
		} else {// 快速发起页面
			tvTheme.setText(theme);
			tvMaster.setText(name);
			// A plain quick start without these flags keeps the empty lists and leaves the count
			// label unchanged.
			if (isPickered || isGroupCreate) {
				existMeetMemberList = MeetMembersFactory
						.getExistMeetMemberList();
				meetMemberList = MeetMembersFactory.getMeetMemberList();
				Master = MeetMembersFactory.getMaster();
				meetMemberNum = meetMemberList.size();
				confName.setText(getResources().getString(R.string.meetCreate)
						+ "(" + meetMemberNum + ")");
			}
		}
		// Sorted once before binding. Item clicks index meetMemberList by grid position, which
		// relies on the adapter showing members in this same order.
		CommonUtils.meetMemberListSort(meetMemberList);
		adapter = new CommonGridAdapter(ScreenMeetDetail.this);
		adapter.setDataList(meetMemberList, true);
		gridView.setAdapter(adapter);
		adapter.setOnItemClickListener(new CommonGridAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(View view, int position,
					CommonGridItemModel commonGridItemModel) {
				MeetMemberModel mmember = meetMemberList.get(position);
				String name = mmember.getUsername();
				String uid = mmember.getMemberuid();
				String number = mmember.getNumber();
				int memberType = mmember.getMemberType();

				Intent intent = new Intent(ScreenMeetDetail.this,
						ScreenContactDetail.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				String loginUid = MyApp.userInfo.getUid();
				// Type 1 contacts are looked up only when checkIsElggLogin is true: in the
				// organization tree when it is loaded, otherwise in the local database for the
				// logged-in uid. No extra is added when nothing is found.
				if (memberType == 1) {

					if (LoginControler.checkIsElggLogin()) {
						Contacts friendUser;
						if (MyApp.root_org != null) {
							friendUser = GlobalOrganizationManager
									.searchContactsByUid(MyApp.root_org, uid);
						} else {
							friendUser = DatabaseControler.getInstance()
									.getContactsInfo(uid, loginUid);
						}
						if (friendUser != null) {
							intent.putExtra(FragmentContactDetail.CONTACT,
									friendUser);
						}
					}

				} else if (memberType == 2) {

					// Type 2 members are matched to a local phone contact by their number.
					ContactBean contactBean = PhoneUtils
							.getRemotePartyByLocalMobileNumber(number);
					if (contactBean != null) {
						intent.putExtra(FragmentContactDetail.CONTACT,
								contactBean);
					}

				} else {

					// For any other type, the detail screen gets a static stranger wrapper holding
					// the number and name instead of an intent extra.
					ScreenContactDetail.strangerWrapper = new CallLogWrapper();
					ScreenContactDetail.strangerWrapper.setDisplayNum(number);
					ScreenContactDetail.strangerWrapper.setTempsName(name);
				}
				startActivity(intent);
			}

			@Override
			public void onItemAddClick(View view, int position,
					CommonGridItemModel commonGridItemModel) {
				BACK_COUNT = 0;
				Intent intent = new Intent(ScreenMeetDetail.this,
						ScreenMeetMemberPickerSummary.class);
				// Publishes the current list as both the member list and the existing list for the
				// picker. The fields are then re-read from the factory so this screen works on
				// what the factory holds.
				MeetMembersFactory.setMeetMemberList(meetMemberList);
				MeetMembersFactory.setExistMeetMemberList(meetMemberList);
				// 刷新动态meetMembers
				meetMemberList = MeetMembersFactory.getMeetMemberList();
				existMeetMemberList = MeetMembersFactory
						.getExistMeetMemberList();
				intent.putExtra("isAdding", true);
				intent.putExtra("selectedType", 1);
				// Request code 1 is handled in onActivityResult, which rebinds the grid.
				startActivityForResult(intent, 1);
			}

			@Override
			public void onItemDeleteClick(View view, int position,
					CommonGridItemModel commonGridItemModel) {
				if (adapter != null) {
					BACK_COUNT = 0;
					List<CommonGridItemModel> itemModels = adapter
							.getDataList();
					// Guards against a stale position when the adapter's list is shorter than the
					// clicked index.
					if (itemModels != null && itemModels.size() > position) {
						CommonGridItemModel dataModel = itemModels.get(position);
						Contacts con = dataModel.getContacts();
						// Only MeetMemberModel items whose uid differs from the master's are
						// removed, so Master must be non-null here.
						if (con instanceof MeetMemberModel && dataModel != null
								&& !((MeetMemberModel) con).getMemberuid().equals(Master.getMemberuid())) {
							if (meetMemberList.contains((MeetMemberModel) con)) {
								meetMemberList.remove((MeetMemberModel) con);
							}
						}
						// The count and title are refreshed even when nothing was removed.
						meetMemberNum = meetMemberList.size();
						if (isPickered || isGroupCreate) {
							confName.setText(getResources().getString(
									R.string.meetCreate)
									+ "(" + meetMemberNum + ")");
						} else if (isHistory) {
							confName.setText(getResources().getString(
									R.string.meetMessage)
									+ "(" + meetMemberNum + ")");
						}
					}
				}
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initListener() {
		// Both touch listeners consume every touch by returning true and only cancel the grid's
		// pending delete state.
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				adapter.cancelPrepareDelete();
				return true;
			}
		});
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				adapter.cancelPrepareDelete();
				return true;
			}
		});
		relativeLayout_theme.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.cancelPrepareDelete();
				Intent intent = new Intent(ScreenMeetDetail.this,
						ScreenMeetThemeEdit.class);
				intent.putExtra("theme", theme);
				// Request code 10 marks the theme editor's result in onActivityResult.
				startActivityForResult(intent, 10);
			}
		});

		relativeLayout_Master.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.cancelPrepareDelete();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.cancelPrepareDelete();
				// A second press while the guard is armed leaves the screen; the first press only
				// arms it and warns.
				if (BACK_COUNT == 1) {
					onBackPressed();
					BACK_COUNT = 0;
				} else {
					BACK_COUNT = 1;
					Toast.makeText(ScreenMeetDetail.this, MyApp.getStringResources(R.string.sure_exit), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BACK_COUNT = 0;
				CommonUtils.unkownNumber = 1;
				adapter.cancelPrepareDelete();
				prepareCreateMeet();
			}
		});
		
		// Restarting a past meeting follows the same creation path as the OK button.
		reStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BACK_COUNT = 0;
				CommonUtils.unkownNumber = 1;
				adapter.cancelPrepareDelete();
				prepareCreateMeet();
			}
		});
	}

	/**
	 * 创建会议和会议成员
	 */
	private void createMeetAndMembers() {
		String[] struidArr = uidArr.toArray(new String[uidArr.size()]);
		MyApp.getIsoapControler().asyncCreateMeetAndMember(MyApp.globalmeet,
				struidArr, new RequestListener() {
					// Network errors become message 0 with no data. The handler then finds errCode
					// null and shows the network-failure toast.
					@Override
					public void onError(BaseException e) {
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onComplete(String response) {
						try {
							Bundle bundle = MyApp.getIsoapResultHandle()
									.analysisCreateMeetAndMember(response);
							// The parsed success flag becomes message.what, so only a value of 1
							// reaches the handler's success branch.
							int success = bundle.getInt("success");
							String confName = bundle.getString("confName");
							String conferID = bundle.getString("conferID");
							String errCode = bundle.getString("errCode");
							Message message = new Message();
							if (success == 1) {
								bundle.putString("confName", confName);
								bundle.putString("conferID", conferID);
							}
							bundle.putString("errCode", errCode);
							message.setData(bundle);
							message.what = success;
							handler.sendMessage(message);
						} catch (BaseException e) {
							e.printStackTrace();
							// A parse failure sends its status code as what, which the handler's
							// default branch treats as a failure.
							handler.sendEmptyMessage(e.getStatusCode());
						}
					}
				});
	}

	/**
	 * 进入会议
	 */
	private void enterMeeting() {
		// Finishing this screen means leaving the meeting does not return to the detail page.
		Intent intent = new Intent(ScreenMeetDetail.this, ScreenMeeting.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 清理globalmeet
	 */
	public void clearglobalmeetinfos() {
		MyApp.globalmeet = null;
	}

	/**
	 * The handler is created on the main thread during construction, so handleMessage runs on the
	 * UI thread and can update views.
	 */
	@SuppressLint("HandlerLeak")
	private class InviteJoinMeetHandler extends Handler {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every outcome before the result is checked.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					String errCode = bundle.getString("errCode");
					String confName = bundle.getString("confName");
					String conferID = bundle.getString("conferID");
					// globalmeet was set in prepareCreateMeet before the request, and here it
					// receives the server's conference id and name.
					MyApp.globalmeet.setId(conferID);
					MyApp.globalmeet.setConfName(confName);
					new CommonToast(ScreenMeetDetail.this, getResources()
							.getDrawable(R.drawable.toasticon_success),
							MyApp.getStringResources(R.string.enter_conference_controler)+ errCode).show();
					// Subscribes to the meeting topic only when the messaging client exists;
					// entering the meeting does not depend on it.
					if (MyApp.mClient != null) {
						MyApp.mClient.subMeetingTopic(confName);
					}
					enterMeeting();
				}
				break;
			default:
				// Clearing globalmeet lets prepareCreateMeet pass its meeting-in-progress check on
				// the next attempt.
				clearglobalmeetinfos();
				String errCode = msg.getData().getString("errCode");
				// A null errCode, or the value "-2", is reported as a network problem; any other
				// code is shown with the creation-failure text.
				if (errCode != null && !errCode.equals("-2")) {
					new CommonToast(ScreenMeetDetail.this, getResources()
							.getDrawable(R.drawable.toasticon_fail),
							"创建会议并会议成员登记失败," + errCode).show();
				} else {
					new CommonToast(ScreenMeetDetail.this, getResources()
									.getDrawable(R.drawable.toasticon_fail),
									"网络连接异常，请检查或重试").show();
				}
				break;
			}

		}

	}

	@Override
	public void onDestroy() {
		// Clears the shared factory state that initData read, so a later detail screen starts
		// fresh.
		MeetMembersFactory.clearMeetMemberList();
		MeetMembersFactory.clearExistMeetMemberList();
		MeetMembersFactory.clearMaster();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10
				&& resultCode == RESULT_OK) {
			// Expects the theme extra in the result data whenever the editor returns RESULT_OK.
			theme = data.getStringExtra("theme");
			if (isHistory) {
				oldmeet.setTheme(theme);
			}
			tvTheme.setText(theme);
		}

		if (requestCode == 1
				&& resultCode == RESULT_OK && meetMemberList != null) {
			// The picker's result data is not read. The list refreshed in onItemAddClick is
			// re-sorted, rebound and recounted.
			CommonUtils.meetMemberListSort(meetMemberList);
			adapter.setDataList(meetMemberList, true);
			gridView.setAdapter(adapter);
			meetMemberNum = meetMemberList.size();
			if (isPickered || isGroupCreate) {
				confName.setText(getResources().getString(R.string.meetCreate)
						+ "(" + meetMemberNum + ")");
			} else if (isHistory) {
				confName.setText(getResources().getString(R.string.meetMessage)
						+ "(" + meetMemberNum + ")");
			}
		}
	}

	/**
	 * 判断是否可以开会
	 */
	@SuppressWarnings("deprecation")
	private void prepareCreateMeet() {
		// The checks run in this order, and the first one that fails shows a warning toast and
		// returns without sending any request.
		if (meetMemberList.size() > max_meet_pick_num) {
			new CommonToast(ScreenMeetDetail.this, getResources().getDrawable(
					R.drawable.toasticon_warn), "人数超过"
					+ max_meet_pick_num + "，请重新选择").show();
			return;
		} else if (MyApp.globalmeet != null) {
			new CommonToast(ScreenMeetDetail.this, getResources().getDrawable(
					R.drawable.toasticon_warn), "有正在进行的会议").show();
			return;
		} else if (MyApp.userInfo == null || MyApp.userInfo.getUid() == null
				|| MyApp.userInfo.getUser() == null) {
			new CommonToast(ScreenMeetDetail.this, getResources().getDrawable(
					R.drawable.toasticon_warn), "没有您的个人信息，暂时不能创建会议").show();
			return;
		} else if (MyApp.userInfo.getSipInfo() == null
				|| MyApp.userInfo.getSipInfo().getNumber() == null
				|| MyApp.userInfo.getSipInfo().getNumber().equals("")) {
			new CommonToast(ScreenMeetDetail.this, getResources().getDrawable(
					R.drawable.toasticon_warn), "没有当前用户的sip信息，不能发起会议").show();
			return;
		} else if (meetMemberList == null || meetMemberList.size() <= 0) {
			new CommonToast(ScreenMeetDetail.this, getResources().getDrawable(
					R.drawable.toasticon_warn), "没有历史成员信息，不能发起会议").show();
			return;
		} else if (MyApp.userInfo.getUser().getOid() == null
				|| MyApp.userInfo.getUser().getOid().equals("")) {
			new CommonToast(ScreenMeetDetail.this,
					getResources().getDrawable(R.drawable.toasticon_warn),
					"没有您的部门信息，暂时不能创建会议").show();
			return;
		} else if (MyApp.userInfo.getEid() == null
				|| MyApp.userInfo.getEid().equals("")) {
			new CommonToast(ScreenMeetDetail.this, getResources().getDrawable(
					R.drawable.toasticon_warn), "没有您当前的单位信息，暂时不能创建会议")
					.show();
			return;
		} else {
			SipInfo mysipinfo = MyApp.userInfo.getSipInfo();
			String mysipnum = mysipinfo.getNumber();
			// 构造会议室信息
			String creator = mysipinfo.getNumber();
			// Each meeting gets its own six-digit passwords.
			SecureRandom random = new SecureRandom();
			// nextInt(900000) yields 0 to 899999, and adding 100000 gives 100000 to 999999, so
			// each password always has six digits.
			String moderatorPassword = String.valueOf(100000 + random.nextInt(900000));
			String userPassword = String.valueOf(100000 + random.nextInt(900000));
			// Immediate meetings send empty start and end times, a member count of "0" and state
			// "0".
			String startTime = "";
			String endTime = "";
			String maxNum = max_meet_pick_num + "";// 参会方数量，最多参会方的数量
			String maxSpeaker = MyApp.MAX_MEET_SPEAKER + "";
			String memo = "无";
			String member_num = "0";
			String type = "immediate";
			String state = "0";
			String eid = MyApp.userInfo.getEid();

			// 处理当前用户的oid，放到会议室里
			String oid = "";
			// Every oid of the current user is joined with bars; for example "a", "b", "c" gives
			// "a|b|c", and no results leave it empty.
			List<String> oidsarr = GlobalOrganizationManager
					.searchContactsArrByUid(MyApp.root_org,
							MyApp.userInfo.getUid());
			if (oidsarr != null) {
				for (int i = 0; i < oidsarr.size(); i++) {
					if (i == 0) {
						oid = oidsarr.get(i);
					} else {
						oid = oid + "|" + oidsarr.get(i);
					}
				}
			}

			MeetInfoModel newmeet = new MeetInfoModel(theme, creator,
					moderatorPassword, userPassword, startTime, endTime,
					maxNum, maxSpeaker, memo, type, member_num, state, eid, oid);
			MyApp.globalmeet = newmeet;

			// 构造会议成员列表
			ArrayList<MeetMemberModel> newmembers = new ArrayList<MeetMemberModel>();
			uidArr = new ArrayList<String>();
			String sip = "";
			// Members with a null uid match neither branch and are left out of both uidArr and the
			// member list.
			for (MeetMemberModel member : meetMemberList) {
				if (member != null && member.getMemberuid() != null
						&& !member.getMemberuid().equals(MyApp.userInfo.getUid())) {
					// SIP-channel members dial their number as it is. Others get the centrex
					// prefix (empty when null or the text "null"), the normalized number, a colon
					// and the user's own SIP number; prefix "9", number "12345" and own "800" give
					// "912345:800".
					if (member.getChannel() != null
							&& member.getChannel().equals("sip")) {
						sip = member.getNumber();
					} else {
						sip = (MyApp.centrexPrefix != null 
								&& !MyApp.centrexPrefix.equals("null")) ? MyApp.centrexPrefix : "";
						sip = sip
								+ PhoneUtils.getRegularNumber(member.getNumber())
								+ ":" + mysipnum;
					}
					uidArr.add(sip);
					String oidmember;
					// Only type 1 members get an oid, taken from the organization tree when it is
					// loaded; other types get null.
					if (member.getMemberType() == 1)
					{
						Contacts c = MyApp.root_org != null ? GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, member.getMemberuid()) : null;
						oidmember = c != null ? c.getOid() : null;
					}
					else
					{
						oidmember = null;
					}
					
					// Other members get the flags "0", "0", "1", while the current user's own
					// entry below uses "1", "1", "0".
					MeetMemberModel newmember = new MeetMemberModel(
							member.getNumber(), "0", "0", "1",
							member.getUsername(), member.getIconPath(),
							"0", member.getChannel(), member.getMemberuid(), oidmember);
					// Types 2 and 0 keep their member type and switch to the normalized number;
					// type 1 keeps the number as given.
					if (member.getMemberType() == 2
							|| member.getMemberType() == 0) {
						newmember.setMemberType(member.getMemberType());
						// 处理sip中间的数据
						newmember.setNumber(PhoneUtils.getRegularNumber(member
								.getNumber()));
					}
					newmembers.add(newmember);
				} else if (member != null && member.getMemberuid() != null
						&& member.getMemberuid().equals(MyApp.userInfo.getUid())) {
					// The current user is added with their own SIP number and their own oid
					// instead of the list entry's number.
					MeetMemberModel newmember = new MeetMemberModel(mysipnum,
							"1", "1", "0", member.getUsername(),
							member.getIconPath(), "0", member.getChannel(),
							member.getMemberuid(), MyApp.userInfo.getUser().getOid());
					newmembers.add(newmember);
				} 
			}

			MyApp.globalmeet.setMeetmemberList(newmembers);

			// The dialog is indeterminate and cannot be cancelled, so it stays up until the
			// handler dismisses it.
			progressDialog = ProgressDialog
					.show(ScreenMeetDetail.this, "",
							MyApp.getStringResources(R.string.meet_entering_meet_room)
									+ "...", true, false);
			createMeetAndMembers();

		}
	}

}
