/*
 * Shows the signed-in user's meeting history as a pull-to-refresh list, and starts new meetings or
 * reopens past ones from it. onCreate stays open only when user, SIP and organization data are
 * loaded. It then builds the views, wires the listeners and publishes the user as meeting master
 * through MeetMembersFactory. Meetings are read first from the local database on a background
 * task. If none are found they are fetched from the remote service, whose reply reaches
 * GetMeetDataHandler on the main thread and is written back by saveMeetDataToDatabase. Data paths
 * end in updateList, which keeps only meetings with more than one member and switches between the
 * list and an empty-state layout.
 */
package com.gartevo.dj.app.meet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MeetAdapter;
import com.gartevo.dj.app.BaseActivity;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.common.CommonUtils;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.MeetMembersFactory;
import com.gartevo.dj.utils.SysApplication;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.MeetInfoModel;
import com.galrazo.library.model.MeetMemberModel;
import com.galrazo.library.model.Organization;
import com.galrazo.library.utils.net.RequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 显示历史会议
 */
@SuppressLint("CutPasteId")
public class ScreenMeetMain extends BaseActivity{
	
	
	private String TAG = ScreenMeetMain.class.getCanonicalName();
	
	//返回键
	private ImageButton back;
	//历史会议Listview
	private PullToRefreshListView ptrHistoryMasterListView;
	//创建会议按钮
	private ImageButton createMeetButton;
	/**
	 * Made visible only by changeShowListOrNone when there are meetings to list.
	 */
	private TextView  historyRecord;
	//当没有历史会议列表时显示无历史会议视图
	private PullToRefreshScrollView nullMeetLayout;
	/**
	 * Gets a hint text only when meetList is null, with wording chosen by getIsNowNetState.
	 */
	private TextView textNullState;
	private ImageView imageNullState;
	/**
	 * Shown together with the list and hidden in both empty states.
	 */
	private ImageView line;

	private MeetAdapter meetAdapter;
	
	// 获取会议列表的数据
	private List<MeetInfoModel> meetList = null;
	/**
	 * Scratch buffer used only by resetMeetData, which empties it before returning, so it carries
	 * nothing between calls.
	 */
	private List<MeetInfoModel> newMeetList = new ArrayList<MeetInfoModel>();

	/**
	 * Stops loadMeetDataFromDatabase from starting a second load. It is cleared when the database
	 * returns meetings or when GetMeetDataHandler handles a service reply.
	 */
	private volatile boolean isGetMeetRunning = false;

	/**
	 * Set when a pull starts on the meeting list so repeated pulls do not start overlapping
	 * service calls. Cleared once that refresh is closed.
	 */
	private boolean isExistedMeetRefreshingNow = false;
	/**
	 * Same guard for the empty-state view, cleared in haveASleepBeforeRefreshComplete with
	 * State_NullMeetRefresh.
	 */
	private boolean isNullMeetRefreshingNow = false;
	
	// 是否需要从服务器加载数据
	private boolean isNeedLoadFromServices = true;
	// 是否首次加载
	private static boolean isFirstLoad = true;

	/**
	 * These values tell haveASleepBeforeRefreshComplete which pull view to close.
	 */
	private static final int State_MeetRefresh = 0;
	private static final int State_NullMeetRefresh = 1;
	
	/**
	 * The current user as a meeting member. It is built once in onCreate and added as the first
	 * member of every new meeting.
	 */
	private MeetMemberModel Master;
	
	//我的sip号码
	private String mySipNumber = null;

	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// 把当前的Activity 添加到Application集合里 
		SysApplication.getInstance().addSecActivity(this);
		
		// Must run before setContentView further down, or Android throws when the feature is
		// requested after content was added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Each missing prerequisite shows a toast and finishes the activity. finish() does not
		// return from onCreate, so only the else chain keeps the view setup from running.
		if(MyApp.userInfo == null || MyApp.userInfo.getUid() == null || MyApp.userInfo.getUid().equals("")) {
			Toast.makeText(this, "\u5f53\u524d\u7528\u6237\u4fe1\u606f\u8fd8\u6ca1\u6709\u83b7\u53d6\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			if(MyApp.userInfo.getSipInfo() == null) {
				Toast.makeText(this, "\u5f53\u524d\u7528\u6237sip\u4fe1\u606f\u8fd8\u6ca1\u6709\u83b7\u53d6\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
				finish();
			} else if(MyApp.userInfo.getSipInfo().getNumber() == null || MyApp.userInfo.getSipInfo().getNumber().equals("")) {
				Toast.makeText(this, "\u5f53\u524d\u7528\u6237\u4fe1\u606f\u6ca1\u6709sip\u4fe1\u606f\uff0c\u4e0d\u80fd\u4f7f\u7528\u4f1a\u8bae", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				if(MyApp.root_org == null) {
					Toast.makeText(this, "\u901a\u8baf\u5f55\u4fe1\u606f\u8fd8\u6ca1\u6709\u83b7\u53d6\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					
					// Cached so loadMeetFromService can test for a SIP number without walking
					// userInfo again.
					mySipNumber = MyApp.userInfo.getSipInfo().getNumber();
					
					setContentView(com.gartevo.dj.R.layout.screen_meet_main);
					/**初始化Control*/
					initControl();
					/**初始化监听器*/
					initListener();
					
					/**更新会主人（我）到会议管理员的Master*/
					if(Master == null) {
						// Built from the user's mobile number, name, icon path, uid and oid. It is
						// handed to MeetMembersFactory so the other meeting screens read this same
						// object.
						Master = new MeetMemberModel(MyApp.userInfo.getUser().getMobileNum(),
								"1", "0", "0", MyApp.userInfo.getUser().getName(), MyApp.userInfo.getUser().getIconPath(),
								"0", "tel", MyApp.userInfo.getUid(), MyApp.userInfo.getUser().getOid());
						MeetMembersFactory.setMaster(Master);
					} 
				}
			}
		}
	}

	/** 初始化Control */
	private void initControl() {
		back = (ImageButton) findViewById(com.gartevo.dj.R.id.back);
		ptrHistoryMasterListView = (PullToRefreshListView) findViewById(com.gartevo.dj.R.id.meet_list);
		nullMeetLayout = (PullToRefreshScrollView) findViewById(com.gartevo.dj.R.id.null_meet_layout);
		nullMeetLayout.setVisibility(View.GONE);
		line = (ImageView) findViewById(com.gartevo.dj.R.id.line);
		createMeetButton = (ImageButton) findViewById(com.gartevo.dj.R.id.create_meet_button);
		textNullState = (TextView) findViewById(com.gartevo.dj.R.id.text_null_state);
		historyRecord = (TextView)findViewById(com.gartevo.dj.R.id.historyRecord);
		imageNullState = (ImageView) findViewById(com.gartevo.dj.R.id.image_null_state);

		/*** overscroll效果 ***/
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
			// The over-scroll API exists from API level 9, which is what the version check above
			// guards.
			ptrHistoryMasterListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		}

		//给自定义适配器赋值,设置会议列表
		meetList =  MyApp.globalhismeets;
		// meetList starts as the process-wide cached history, and resetMeetData filters it before
		// the adapter receives it.
		meetAdapter = new MeetAdapter(this);
		 resetMeetData();
		meetAdapter.setListData(meetList);
		ptrHistoryMasterListView.setAdapter(meetAdapter);

		// isFirstLoad is static, so only the first instance in the process reads the database
		// here. Later instances show the cached list at once.
		if (newMeetList != null && isFirstLoad) {
			loadMeetDataFromDatabase();
			isFirstLoad = false;
		}  else
			changeShowListOrNone();
	}
	
	//只保留成员多于一人的会议
	protected void resetMeetData() {
		// With a null list nothing happens and meetList stays null, which changeShowListOrNone
		// shows as the empty state with a network hint.
		if(meetList != null){
			for(MeetInfoModel meet : meetList){
				if(meet.getMeetmemberList().size() > 1){
					newMeetList.add(meet);
				}
			}
			// clear() empties the list object meetList pointed at, which may be the one
			// MyApp.globalhismeets also held. The filtered copy is then published as the new
			// global list. Example: meetings with 1, 2 and 3 members leave two.
			meetList.clear();
			meetList = new ArrayList<MeetInfoModel>();
			meetList.addAll(newMeetList);
			MyApp.globalhismeets = meetList;
			newMeetList.clear();
		}
		
	}

	/**获取当前的时间*/
	@SuppressLint("SimpleDateFormat")
	public String getCurDateString() {
		Date dateNow = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		// Returns the pull-down "last update" label from resources followed by the current time,
		// to the minute.
		return getResources().getString(R.string.pulldownview_last_update) + dateFormat.format(dateNow);
	}

	/**初始化组件的监听器*/
	private void initListener() {
		//点击返回键响应事件
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		//点击创建会议按钮
		createMeetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A non-null global meeting means one is already in progress, so the button
				// reopens ScreenMeeting instead of creating another.
				if(MyApp.globalmeet == null) {
					// 验证是否有个人信息、sip信息、部门信息和单位信息
					if(MyApp.userInfo == null || MyApp.userInfo.getUid() == null || MyApp.userInfo.getUser() == null) {
						// The checks run in order (user, SIP number, department oid, unit eid),
						// and only the first missing item is reported.
						new CommonToast(ScreenMeetMain.this, getResources().getDrawable(R.drawable.toasticon_warn), "\u6ca1\u6709\u60a8\u7684\u4e2a\u4eba\u4fe1\u606f\uff0c\u6682\u65f6\u4e0d\u80fd\u521b\u5efa\u4f1a\u8bae").show();
					} else if(MyApp.userInfo.getSipInfo() == null || MyApp.userInfo.getSipInfo().getNumber() == null || MyApp.userInfo.getSipInfo().getNumber().equals("")) {
						new CommonToast(ScreenMeetMain.this, getResources().getDrawable(R.drawable.toasticon_warn), "\u6ca1\u6709\u5f53\u524d\u7528\u6237\u7684sip\u4fe1\u606f\uff0c\u4e0d\u80fd\u53d1\u8d77\u4f1a\u8bae").show();
					} else if(MyApp.userInfo.getUser().getOid() == null || MyApp.userInfo.getUser().getOid().equals("")) {
						new CommonToast(ScreenMeetMain.this, getResources().getDrawable(R.drawable.toasticon_warn), "\u6ca1\u6709\u60a8\u5f53\u524d\u7684\u90e8\u95e8\u4fe1\u606f\uff0c\u6682\u65f6\u4e0d\u80fd\u521b\u5efa\u4f1a\u8bae").show();
					} else if(MyApp.userInfo.getEid() == null || MyApp.userInfo.getEid().equals("")) {
						new CommonToast(ScreenMeetMain.this, getResources().getDrawable(R.drawable.toasticon_warn), "\u6ca1\u6709\u60a8\u5f53\u524d\u7684\u5355\u4f4d\u4fe1\u606f\uff0c\u6682\u65f6\u4e0d\u80fd\u521b\u5efa\u4f1a\u8bae").show();
					} else {
						/**对会议成员列表的初始化*/
						MeetMembersFactory.setMeetMemberList(new ArrayList<MeetMemberModel>());
						// Both member lists are replaced with fresh ones so members of an earlier
						// meeting do not carry over. Master is then the only entry in each.
						MeetMembersFactory.setExistMeetMemberList(new ArrayList<MeetMemberModel>());
						
						// Puts Master back if the factory no longer holds one.
						if(MeetMembersFactory.getMaster() == null) {
							MeetMembersFactory.setMaster(Master);
						}
						
						// 更新会主人（我）到会议成员列表中
						MeetMembersFactory.getMeetMemberList().add(Master);
						MeetMembersFactory.getExistMeetMemberList().add(Master);
						
						//发起新建会议
						Intent intent = new Intent(ScreenMeetMain.this, ScreenMeetMemberPickerSummary.class);
						//标识这是新建会议
						intent.putExtra("selectedType", 1);
						startActivity(intent);						
					}
				}
				else {
					Intent intent = new Intent(ScreenMeetMain.this, ScreenMeeting.class);
					startActivity(intent);
				}
			}
		});
		
		ptrHistoryMasterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.w("setOnItemClickListener", "" + arg2 + "|||");

				// The item position is shifted down by one to index meetList, which assumes one
				// leading row before the first meeting in the list view.
				if(meetList != null&&meetList.size()>=arg2)
				{
					MeetInfoModel oldmeet = meetList.get(arg2 - 1);
					
					// Resolves member names, uids and icons against the organization and device
					// contacts before the members are handed on.
					updateMeetMember(MyApp.userInfo.getUid(),oldmeet);
	
					//更新该会议的成员列表
					MeetMembersFactory.setMeetMemberList((ArrayList<MeetMemberModel>)oldmeet.getMeetmemberList());
					// Both factory lists now refer to the meeting's own member list object, so a
					// change through one is seen through the other. The cast needs that list to be
					// an ArrayList.
					MeetMembersFactory.setExistMeetMemberList((ArrayList<MeetMemberModel>)oldmeet.getMeetmemberList());

					if(MeetMembersFactory.getMaster() == null) {
						MeetMembersFactory.setMaster(Master);
					}						
					Intent intent =  new Intent(ScreenMeetMain.this, ScreenMeetDetail.class); 
					// ScreenMeetDetail receives the meeting together with the history flag.
					intent.putExtra("oldmeet", oldmeet);
					intent.putExtra("isHistory", true);
					startActivity(intent);
				}
			}
		});

		ptrHistoryMasterListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without an auth token no service call is made. The pull is closed after the
				// usual delay, and the flag is cleared at once.
				if (!isExistedMeetRefreshingNow) {
					isExistedMeetRefreshingNow = true;
					if (MyApp.userInfo != null&& MyApp.userInfo.getAuthToken() != null)
						loadMeetFromService(new GetMeetDataHandler(true));
					else {
						haveASleepBeforeRefreshComplete(State_MeetRefresh);
						isExistedMeetRefreshingNow = false;
					}
				}
			}
		});

		nullMeetLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (!isNullMeetRefreshingNow) {
					isNullMeetRefreshingNow = true;
					// A pull on the empty-state view reloads only from the database. The flag is
					// cleared later by haveASleepBeforeRefreshComplete.
					loadMeetDataFromDatabase();
				}
			}
		});
	}

	/**
	 * There are three cases. A null list shows the empty view with a network-dependent hint, an
	 * empty list shows it without touching the hint, and anything else shows the list.
	 */
	private void changeShowListOrNone() {
		if (meetList == null) {
			Log.i(TAG, "MeetData is null");

			line.setVisibility(View.GONE);
			ptrHistoryMasterListView.setVisibility(View.GONE);
			nullMeetLayout.setVisibility(View.VISIBLE);
			imageNullState.setVisibility(View.VISIBLE);
			textNullState.setVisibility(View.VISIBLE);
			
			if(!isFinishing())
			{
				// isFinishing() is checked so resources are not touched while the activity is
				// closing.
				if (textNullState != null) {// 设置提示语
					if (getIsNowNetState())
						textNullState.setText(getResources().getString(R.string.group_null));
					else
						textNullState.setText(getResources().getString(R.string.group_null_no_net));
				}
			}
		} else if (meetList != null && meetList.size() == 0) {
			line.setVisibility(View.GONE);
			ptrHistoryMasterListView.setVisibility(View.GONE);
			nullMeetLayout.setVisibility(View.VISIBLE);
			imageNullState.setVisibility(View.VISIBLE);
			textNullState.setVisibility(View.VISIBLE);
		} else {
			line.setVisibility(View.VISIBLE);
			historyRecord.setVisibility(View.VISIBLE);
			ptrHistoryMasterListView.setVisibility(View.VISIBLE);
			nullMeetLayout.setVisibility(View.GONE);
		}
	}

	/** 获取当前网络状态,true有网络 false没网络 */
	private boolean getIsNowNetState() {
		boolean netSataus = false;
		try {
			// Connected means mobile or Wi-Fi reports CONNECTED. Any other state returns false.
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// 检查网络连接
			NetworkInfo.State mobile = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State wifi = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

			if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED)
				return true;
		} catch (Exception e) {
			// Any exception while querying, such as a null NetworkInfo, is treated as connected,
			// so the online wording is shown.
			return true;
		}
		return netSataus;
	}

	private void loadMeetDataFromDatabase() {
        // Runs only when no load is in flight and LoginControler reports a login. Otherwise the
        // call does nothing.
        if (!isGetMeetRunning && LoginControler.checkIsElggLogin()) {
            isGetMeetRunning = true;
            new AsyncTask<Object, Object, List<MeetInfoModel>>() {// 异步查询数据库中的数据
                @Override
                protected List<MeetInfoModel> doInBackground(Object... objects) {

                    // The query runs on the shared executor, keyed by the user's uid.
                    return DatabaseControler.getInstance().getConferAndMembersHisSearchDB(MyApp.userInfo.getUid());
                }

                @Override
                protected void onPostExecute(List<MeetInfoModel> meetArr) {

                    // When the database has no meetings, isGetMeetRunning stays set here and is
                    // cleared only after a service reply reaches GetMeetDataHandler.
                    if (meetArr == null || meetArr.size() == 0) {
                        if (isNeedLoadFromServices) {
                            // While isNeedLoadFromServices is still true, as on the first load,
                            // the list is put into its refreshing state instead of showing the
                            // no-data layout.
                            ptrHistoryMasterListView.onRefreshing(true);// 如果需要主动刷新，则重置状态条。防止无数据状态
                        } else {// 如果数据库中没有数据，同时不需要重新刷新则从后台加载数据
                            // After the first successful load the flag is false, so an empty
                            // database goes straight to the service, with no result notice.
                            loadMeetFromService(new GetMeetDataHandler(false));
                        }
                    } else {// 数据库中存在数据
                        // Database results replace meetList and pass through updateList, which
                        // drops meetings with only one member.
                        meetList = meetArr;
                        updateList();

                        if (isNullMeetRefreshingNow) {
                            haveASleepBeforeRefreshComplete(State_NullMeetRefresh);
                        }

                        isGetMeetRunning = false;
                        // From here on an empty database result triggers a service fetch instead
                        // of the refreshing state.
                        isNeedLoadFromServices = false;
                    }
                }

            }.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
        }
    }

	/** 查询会议数据，并更新UI */
	private void loadMeetFromService(final GetMeetDataHandler handler) {

		if(mySipNumber == null) {
			// -1000 matches no case in GetMeetDataHandler, so the default branch keeps the current
			// meetList and reports failure.
			handler.sendEmptyMessage(-1000);
		} else if (LoginControler.checkIsElggLogin()) {
			// wsdl:conferAndMembersHisSearch(String sid,String limitnum,String order,String mysipacc) 
			String sid = "";
			// Passed as the service's limitnum and order arguments, with an empty sid and the
			// user's SIP number.
			String limitnum = "10";
			String order = "desc";
			MyApp.getIsoapControler().asyncConferAndMembersHisSearch(sid, limitnum, order, mySipNumber, 
					new RequestListener() {
				
				@Override
				public void onError(BaseException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
					Log.w(TAG, "getMeetFromService error");
				}
				
				@Override
				public void onComplete(String response) {
					try {
						// A parsed reply is sent as what 1 with the list under "meetArr". Parsing
						// errors fall to the catch below.
						ArrayList<MeetInfoModel> meetArr = (ArrayList<MeetInfoModel>) MyApp.getIsoapResultHandle().analysisConferAndMembersHisSearchResult(response);
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("meetArr", meetArr);
						message.setData(bundle);
						message.what = 1;
						handler.sendMessage(message);
						
					} catch (BaseException e) {
                        e.printStackTrace();
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        // The exception's status code becomes the message code. So 20401 is saved
                        // as an empty successful list, and any other code keeps the old list as a
                        // failure.
                        message.what = e.getStatusCode();
                        message.setData(bundle);
                        handler.sendMessage(message);
                        Log.i(TAG, "meet from server is exception.........." + e.getStatusCode());
					}
				}
			});
        } else {
            handler.sendEmptyMessage(-1000);
        }
    }
	
	@SuppressLint("HandlerLeak")
	private class GetMeetDataHandler extends Handler {

		/**
		 * True only for a user pull on the meeting list, where a success or failure notice is
		 * shown.
		 */
		private boolean isNeedShowResult = false;

		public GetMeetDataHandler(boolean isNeedShowResult) {
			this.isNeedShowResult = isNeedShowResult;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 20401:// 返回空列表
					List<MeetInfoModel> meetArr = new ArrayList<MeetInfoModel>();
					saveMeetDataToDatabase(meetArr, isNeedShowResult, true);
					break;
				case 1:
					meetArr = msg.getData().getParcelableArrayList("meetArr");
					saveMeetDataToDatabase(meetArr, isNeedShowResult, true);
					break;
				case 0:
					saveMeetDataToDatabase(meetList, isNeedShowResult, false);
					break;
				default:
					saveMeetDataToDatabase(meetList, isNeedShowResult, false);
				}
				// Cleared after every message, whichever case ran, so the next database load can
				// start.
				isGetMeetRunning = false;
		}
	}

	// 更新离线数据，并更新UI
	public void saveMeetDataToDatabase(List<MeetInfoModel> meetArr,	final boolean isNeedShowResult, boolean isSuccess) {
		// meetList is replaced before branching. Failure paths pass the current meetList, so the
		// shown data stays as it was.
		meetList = meetArr;

		if (isSuccess && mySipNumber != null) {

			new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					Log.i(TAG, "now in dataThread");
					String uid = MyApp.userInfo.getUid();
		  			  // An empty result is neither written to the database nor published globally,
		  			  // but updateList still runs and shows the empty state.
		  			  if (meetList != null && meetList.size() != 0) {
			  				  DatabaseControler.getInstance().saveNewHismeetArr(meetList, uid);
			  				  MyApp.globalhismeets = meetList;
			  			  }
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					updateList();

					// The success notice is shown only for a user pull after the first load.
					// During the first load the refresh is closed silently.
					if (isNeedShowResult && !isNeedLoadFromServices) {
						// Call onRefreshComplete when the list has been
						// refreshed.
						ptrHistoryMasterListView.setRefreshCompleteNofity("\u66f4\u65b0\u6210\u529f");
						haveASleepBeforeRefreshComplete(State_MeetRefresh);

						isExistedMeetRefreshingNow = false;
					} else {
						// During the first load the list refresh is closed and its guard cleared,
						// whichever pull started it.
						if (isNeedLoadFromServices) {
							haveASleepBeforeRefreshComplete(State_MeetRefresh);
							isExistedMeetRefreshingNow = false;
						}
						if (isNullMeetRefreshingNow) {
							haveASleepBeforeRefreshComplete(State_NullMeetRefresh);
						}
					}
				}
			}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		} else {
			updateList();

			if (isNeedShowResult && !isNeedLoadFromServices) {
				// Same completion rules as the success path, but with the failure notice.
				ptrHistoryMasterListView.setRefreshCompleteNofity("\u66f4\u65b0\u5931\u8d25");
				haveASleepBeforeRefreshComplete(State_MeetRefresh);
				isExistedMeetRefreshingNow = false;
			} else {
				if (isNeedLoadFromServices) {
					haveASleepBeforeRefreshComplete(State_MeetRefresh);
					isExistedMeetRefreshingNow = false;
				}
				if (isNullMeetRefreshingNow) {
					haveASleepBeforeRefreshComplete(State_NullMeetRefresh);
				}
			}
			// This runs after updateList, so on the failure path the empty-state layout is visible
			// only when there are no meetings to show.
			if (meetList == null || meetList.size() == 0)
				nullMeetLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/** 更新会议成员 */
	private void updateMeetMember(String uid, MeetInfoModel meet) {
		// The meeting and each member are stamped with the current user's uid as creator.
		meet.setCreateruid(uid);
		// 更新成员信息和头像路径
		if (meet.getMeetmemberList() != null&& meet.getMeetmemberList().size() > 0) {
			for (int j = 0; j < meet.getMeetmemberList().size(); j++) {
				MeetMemberModel member = meet.getMeetmemberList().get(j);
				member.setCreateruid(uid);
				String number = member.getNumber();
				// 验证number的合法性
				if (number == null || TextUtils.isEmpty(number))
					continue;

				// Each number is looked up first in the organization tree, then in device
				// contacts, and otherwise marked unknown. Members with an empty number are left
				// unchanged.
				Organization tempContact = GlobalOrganizationManager.searchContactByPhoneNum(MyApp.root_org, number);
				if (tempContact == null) {
					boolean isUnkownMember = true;
		  			  for (ContactBean contactBean : MyApp.contactBeans) {

							 // 是否为联系人
						if (PhoneUtils.getRegularNumber(contactBean.getPhoneNum()).equals(number)) {
							// A contact match gets uid "contactId_phone", the contact's display
							// name and member type 2.
							member.setMemberuid(contactBean.getContactId()+"_"+contactBean.getPhoneNum());
							member.setUsername(contactBean.getDisplayName());
							member.setMemberType(2);
							isUnkownMember = false;
							break;
						}
		 
					}
					
					if(isUnkownMember) {
						// An unknown member gets uid "number_unknown", member type 0, and a label
						// numbered from a shared counter.
						member.setMemberuid(number + "_unknown");
						member.setUsername("\u672a\u77e5" + CommonUtils.unkownNumber);
						CommonUtils.unkownNumber++;
						// The counter cycles through 1 to 16. A member labelled 16 pushes it to
						// 17, which is reset to 1 for the next one.
						if(CommonUtils.unkownNumber == 17) {
							CommonUtils.unkownNumber = 1;
						}
						member.setMemberType(0);
					} 
				} else {
					// Organization matches are cast to Contacts, so the search result must be that
					// type.
					Contacts c = (Contacts) tempContact;
					member.setMemberuid(c.getUid());
					member.setUsername(c.getName());
					member.setIconPath(c.getIconPath());
				}
			}
		}
	}

	/**
	 * 广播接收监听接收器
	 * 
	 * @param intent
	 */
	public void handleBroadCast(Intent intent) {
		String action = intent.getAction();

		// Only ACTION_UPDATE_MEET_LIST triggers a reload from the database. Other actions are
		// ignored.
		if (MyApp.ACTION_UPDATE_MEET_LIST.equals(action)) {
			loadMeetDataFromDatabase();
		}
	}

	private void updateList() {
		// Before the adapter exists, as early in initControl, only the view switch runs.
		if (meetAdapter != null) {
			 resetMeetData();
			meetAdapter.setListData(meetList);
			meetAdapter.notifyDataSetChanged();
		}
		changeShowListOrNone();
	}

	/**
	 * Waits one second on the shared executor, then closes the chosen pull view on the main
	 * thread.
	 */
	private void haveASleepBeforeRefreshComplete(final int type) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (type == State_MeetRefresh)
					ptrHistoryMasterListView.onRefreshComplete();
				if (type == State_NullMeetRefresh) {
					// The empty-state guard is cleared and visibility recomputed before the pull
					// is closed.
					isNullMeetRefreshingNow = false;
					changeShowListOrNone();
					nullMeetLayout.onRefreshComplete();
				}
				// The first completed refresh ends the first-load phase, and visibility is
				// recomputed for the data now held.
				if (isNeedLoadFromServices) {
					isNeedLoadFromServices = false;
					changeShowListOrNone();
				}

			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

}
