package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.gartevo.dj.R;
import com.gartevo.dj.adapter.MyFragmentPagerAdapter;
import com.gartevo.dj.app.meet.ScreenMeeting;
import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.Config;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.LocationContactUndateService;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.core.NativeService;
import com.gartevo.dj.download.UpdateManager;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.dialog.CustomListDialog;
import com.gartevo.dj.utils.net.DjControler;
import com.gartevo.dj.utils.net.DjResultHandle;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CustomDialog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.lorlatix.circleicon.CircleIcon;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.LightAppTabModel;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.RequestListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.linphone.LinphoneManager;
import org.linphone.LinphoneService;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

public class ScreenMain extends SlidingFragmentActivity {

	static final int TIP_MEET = 0;
	static final int TIP_CONTACT = 1;

	public static final int TYPE_CONTACT_FRAGMENT = 2;
	public static final int TYPE_MESSAGE_FRAGMENT = 1;
	public static final int TYPE_LAPP1_FRAGMENT = 0;

	/** Tag for method debug logging */
	private static String TAG = ScreenMain.class.getCanonicalName();

	private ImageView user_name_iv;
	private LinearLayout user_ll;

	private static final String DEFAULT_SIGN = MyApp.getStringResources(R.string.Enjoy_myself_on_my_zone);
	private static final int SIGN_MODIFY = 1; // 修改个性签名
	private BroadcastReceiver broadcastReceiver;
	private String sign;
	private Dialog dialog;

	public BadgeView contactsBadgeView;
	private BadgeView messageBadgeView;
	private BadgeView lapp1BadgeView;
	private int[] tabViewTypeArray;
	private int tabCount = 0;
	private int defalutShowIndex = 0;
	private int messageIndex = -1;
	private int contactIndex = -1;
	private int phoneIndex = -1;
	private int lapp1Index = -1;
	private int lapp2Index = -1;

	private MyFragmentPagerAdapter viewsAdapter;
	private ViewPager viewPager;
	private LightAppTabModel lapp1TabModel = null;
	private Drawable[] mNorImageArray = { MyApp.getDrawableResources(R.drawable.tabicon_djhome_nor),
			MyApp.getDrawableResources(R.drawable.tabicon_msg_nor),
			MyApp.getDrawableResources(R.drawable.tabicon_contact_nor) };
	private Drawable[] mSelectedImageArray = { MyApp.getDrawableResources(R.drawable.tabicon_djhome_selected),
			MyApp.getDrawableResources(R.drawable.tabicon_msg_selected),
			MyApp.getDrawableResources(R.drawable.tabicon_contact_selected) };

	private String[] mTabTextArray = { MyApp.getStringResources(R.string.dj_home),
			MyApp.getStringResources(R.string.message), MyApp.getStringResources(R.string.address_book) };

	private int currentTab = 0;

	private Handler handler = new Handler();
	/** 获取消息未读数相关 */
	private volatile boolean isGetMessageUnreadNum = false;

	private Handler tempHandler;
	private Handler tempHandler2;

	private static final int RC_SPLASH = 0;
	public static final int ACTION_NONE = 0;
	public static final int ACTION_RESTORE_LAST_STATE = 1;
	public static final int ACTION_SHOW_AVSCREEN = 2;
	public static final int ACTION_SHOW_CONTSHARE_SCREEN = 3;
	public static final int ACTION_SHOW_SMS = 4;
	public static final int ACTION_SHOW_CHAT_SCREEN = 5;
	public static final int DIALOG_LISTVIEW = 0;
	public static final int DIALOG_ADD = 1;
	public static final String UPDATE_ADAPTER = "update adapter";
	private LinphoneCoreListenerBase listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "ScreenMain onCreate");
		initBugly();
		
		Intent intent = new Intent(this, LocationContactUndateService.class);
		startService(intent);
		
		super.onCreate(savedInstanceState);
		// 此处防止闪退
		if (!LinphoneManager.isInstanciated()) {
			Log.e("No service running: avoid crash by starting the launcher", getClass().getName());
			finish();
			startActivity(getIntent().setClass(this, ScreenSplash.class));
			return;
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.screen_main);

			init();
		}
	}

	public static final String IS_MEETING = "IS_MEETING";
	private String telephonenumber = "";
	private String titleText = "";

	private static final int SIGN_OUT_METTING = 1;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (MyApp.globalmeet != null) {
			menu.clear();
			menu.add(Menu.NONE, SIGN_OUT_METTING, Menu.NONE, R.string.exit_meeting);
		} else {
			menu.clear();
			menu.add(Menu.NONE, SIGN_OUT_METTING, Menu.NONE, R.string.exit);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SIGN_OUT_METTING:
			if (MyApp.globalmeet != null) {
				ScreenMain.conferFinish();
				exit(this);
			} else {
				exit(this);
			}

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (!LinphoneService.isReady()) {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, NativeService.class));
		}

		setMessageUnreadCount();
		updateAndRefreshLappTab(19001);
		updateUserIcon(user_name_iv);
		updateInfoSign(user_signature_tv);
	}

	private void initBugly() {
		Context appContext = getApplicationContext();
		CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", MyApp.buglyisDebug);
		String nickname_and_uid = "";
		if (MyApp.userInfo != null && MyApp.userInfo.getUser() != null) {
			String nickname = "";
			if (MyApp.userInfo.getUser() != null && MyApp.userInfo.getUser().getName() != null) {
				nickname = "," + MyApp.userInfo.getUser().getName();
			}
			nickname_and_uid = MyApp.userInfo.getName() + nickname;
			CrashReport.setUserId(nickname_and_uid);

		} else {
			nickname_and_uid = getResources().getString(R.string.unknown_user);
			CrashReport.setUserId(nickname_and_uid);
		}
	}

	private int parseInt(String str) {
		int res = -1;
		if (!TextUtils.isEmpty(str)) {
			try {
				res = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	private boolean checkConfigInfoValid() {
		boolean isValid = true;
		Properties properties = Config.getConfigInfo();
		String tabCountStr = properties.getProperty("tabcount");
		String lapp_1str = properties.getProperty("lapp1index");
		String messagestr = properties.getProperty("messageindex");
		String contactstr = properties.getProperty("contactindex");
		String lapp_2str = properties.getProperty("lapp2index");

		tabCount = parseInt(tabCountStr);
		lapp1Index = parseInt(lapp_1str);
		messageIndex = parseInt(messagestr);
		contactIndex = parseInt(contactstr);
		lapp2Index = parseInt(lapp_2str);

		if (tabCount > 0) {
			for (int i = 0; i < tabCount; i++) {
				int identical = 0;
				if (i == messageIndex) {
					identical++;
				}
				if (i == contactIndex) {
					identical++;
				}
				if (i == phoneIndex) {
					identical++;
				}
				if (i == lapp1Index) {
					identical++;
				}
				if (i == lapp2Index) {
					identical++;
				}
				if (identical == 0 || identical > 1) {
					return isValid = false;
				}
			}
		} else {
			isValid = false;
		}

		return isValid;
	}

	private void setDefalutConfigInfo() {
		tabCount = 3;
		lapp1Index = 0;
		messageIndex = 1;
		contactIndex = 2;

	}

	private void initConfig() {
		if (!checkConfigInfoValid()) {
			setDefalutConfigInfo();
		}

		if (tabCount > 0) {
			tabViewTypeArray = new int[tabCount];
			mNorImageArray = new Drawable[tabCount];
			mSelectedImageArray = new Drawable[tabCount];
			mTabTextArray = new String[tabCount];
		}
		for (int i = 0; i < tabCount; i++) {
			if (i == messageIndex) {
				mNorImageArray[i] = MyApp.getDrawableResources(R.drawable.tabicon_msg_nor);
				mSelectedImageArray[i] = MyApp.getDrawableResources(R.drawable.tabicon_msg_selected);
				mTabTextArray[i] = getResources().getString(R.string.message);
				tabViewTypeArray[i] = TYPE_MESSAGE_FRAGMENT;
			} else if (i == contactIndex) {
				mNorImageArray[i] = MyApp.getDrawableResources(R.drawable.tabicon_contact_nor);
				mSelectedImageArray[i] = MyApp.getDrawableResources(R.drawable.tabicon_contact_selected);
				mTabTextArray[i] = getResources().getString(R.string.address_book);
				tabViewTypeArray[i] = TYPE_CONTACT_FRAGMENT;
			} else if (i == lapp1Index) {
				mNorImageArray[i] = MyApp.getDrawableResources(R.drawable.tabicon_djhome_nor);
				mSelectedImageArray[i] = MyApp.getDrawableResources(R.drawable.tabicon_djhome_selected);
				mTabTextArray[i] = getResources().getString(R.string.dj_home);
				tabViewTypeArray[i] = TYPE_LAPP1_FRAGMENT;
			}

		}
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

	}

	@SuppressLint("InflateParams")
	private void initTabView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout llTabLayout = (LinearLayout) findViewById(R.id.ll_tab_layout);
		llTabLayout.setWeightSum(tabViewTypeArray.length);
		int[] displaySize = CommonFunction.getPhone(this);
		for (int i = 0; i < tabViewTypeArray.length; i++) {
			View view = null;
			if (tabViewTypeArray[i] == TYPE_MESSAGE_FRAGMENT) {
				view = inflater.inflate(R.layout.screen_main_tab_view, null);
			} else if (tabViewTypeArray[i] == TYPE_CONTACT_FRAGMENT) {
				view = inflater.inflate(R.layout.screen_main_tab_view, null);
			} else if (tabViewTypeArray[i] == TYPE_LAPP1_FRAGMENT) {
				view = inflater.inflate(R.layout.screen_main_tab_view2, null);
			}

			if (view != null) {
				LayoutParams layoutParams = new LayoutParams(displaySize[0] / tabViewTypeArray.length,
						LayoutParams.MATCH_PARENT);
				llTabLayout.addView(view, layoutParams);
			}
		}

		for (int i = 0; i < tabViewTypeArray.length; i++) {
			setTabContent(getTabView(i), i);
		}
	}

	private void initUserInfo() {
		String uid = MyApp.userInfo.getUid();

		Contacts currentUser = null;
		if (MyApp.root_org != null) {
			currentUser = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, uid);
		} else {
			currentUser = DatabaseControler.getInstance().getContactsInfo(uid, uid);
		}
		MyApp.userInfo.setUser(currentUser);
	}

	private void init() {

		Log.d(TAG, "ScreenMain init");
		initSlidingMenu();
		initConfig();
		if (!LoginControler.checkIsElggLogin()) {
			LoginControler.getInstance().autoLogin(new LoginControler.RegistSipHandler());
		}

		if (LoginControler.checkIsElggLogin()) {
			onRegist();
			initUserInfo();
			initTabView();
			initViewPaper();
			if (MyApp.currentTab != defalutShowIndex) {
				viewPager.setCurrentItem(MyApp.currentTab);
				onTabSelect(MyApp.currentTab);
			} else {
				viewPager.setCurrentItem(defalutShowIndex);
			}

			tempHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// 接受消息
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						break;

					default:
						break;
					}
				}
			};
			// 获取统一办公平台信息
			DjControler.asyncElggUserInfo(new RequestListener() {

				@Override
				public void onError(BaseException e) {
					e.printStackTrace();
				}

				// 获取用户的所在单位地址
				@Override
				public void onComplete(String response) {
					Log.w("Get ElggUserInfo", response + "");
					try {
						Bundle mBundle = DjResultHandle.analysisElggUserInfoResult(response);
						if (mBundle != null) {
							String workaddress = mBundle.getString("workaddress");
							MyApp.djuserworkaddress = workaddress;
							// 获取统一办公的电话
							telephonenumber = mBundle.getString("telephonenumber");
							if (telephonenumber != null) {
								SharedPreferences sp = MyApp.getContext().getSharedPreferences("telephonenumber",
										Context.MODE_PRIVATE);
								Editor editor = sp.edit();
								editor.putString(MyApp.userInfo.getUid(), telephonenumber);
								editor.commit();
							}

						}
					} catch (BaseException e) {
						e.printStackTrace();
					}
				}
			});
			UpdateManager.checkAppUpdate2(this);
		} else {
			Intent intent = new Intent(this, ScreenLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}

	}

	public void updateAndRefreshLappTab(int lappTabId) {
		updateLappTab(lappTabId);

		resetTabBackground(currentTab);
	}

	private void updateLappTab(int lappTabId) {

		LightAppTabModel tab = AppConfig.getLightAppTabFromMap(19001);
		if (lapp1TabModel == null || lapp1TabModel != tab) {

			if (tab != null && !TextUtils.isEmpty(tab.getName()) && mTabTextArray != null
					&& mTabTextArray.length > lapp1Index) {
				mTabTextArray[lapp1Index] = tab.getName();
			}

			if (tab != null && tab.getIcon() != null && tab.getIconSelected() != null) {
				if (mNorImageArray != null && mNorImageArray.length > lapp1Index) {
					Drawable tabIcon = FileUtils.bitmapToDrawble(tab.getIcon(), this);
					if (tabIcon != null) {
						mNorImageArray[lapp1Index] = tabIcon;
					}
				}

				if (mSelectedImageArray != null && mSelectedImageArray.length > lapp1Index) {
					Drawable tabSelectedIcon = FileUtils.bitmapToDrawble(tab.getIconSelected(), this);
					if (tabSelectedIcon != null) {
						mSelectedImageArray[lapp1Index] = tabSelectedIcon;
					}
				}
				lapp1TabModel = tab;
			}
		}
	}

	private boolean isOnlyNumber(String strnew_password) {
		int szCount = 0;
		int newpasswordCount = strnew_password.length();

		for (int i = 0; i < strnew_password.length(); i++) {
			char c = strnew_password.charAt(i);
			if (c >= '0' && c <= '9') {
				szCount++;
			}
		}

		if (szCount == 0 || newpasswordCount == szCount) {

			return true;
		}
		return false;
	}

	public static void updateUserIcon(Object user_Icon) {
		if (MyApp.userInfo != null) {
			Contacts contacts = MyApp.userInfo.getUser();
			// 设置用户头像
			if (contacts != null && contacts.getUid() != null) {
				if (TextUtils.isEmpty(contacts.getIconPath())) {
					contacts.setIconPath(LDAPControler.createUserIconPath(contacts.getUid()));
				}
				if (user_Icon instanceof ImageView) {
					LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(), contacts.getIconPath(),
							(ImageView) user_Icon);
				} else if (user_Icon instanceof CircleIcon) {
					LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(), contacts.getIconPath(),
							(CircleIcon) user_Icon);
				}
			}
		}
	}

	public static void updateInfoSign(TextView user_signature_tv) {
		Contacts contacts = null;
		if (MyApp.userInfo != null) {
			contacts = MyApp.userInfo.getUser();
		}
		if (contacts != null && contacts.getUid() != null && !TextUtils.isEmpty(contacts.getSign())) {
			if (user_signature_tv != null) {
				user_signature_tv.setText(contacts.getSign());
			}
		} else if (contacts != null && contacts.getUid() != null
				&& (contacts.getSign() == null || contacts.getSign() == "" || TextUtils.isEmpty(contacts.getSign()))) {
			if (user_signature_tv != null) {
				user_signature_tv.setText(DEFAULT_SIGN);
			}
		}

	}

	/** **************************Fragment Data Section********************** */
	private boolean checkIndexValidity(int index) {
		boolean res = false;
		if (index > -1 && index < tabCount) {
			res = true;
		}
		return res;
	}

	private Fragment getItemFragment(int index) {
		Fragment fragment = null;
		ArrayList<Fragment> fragmentArray = null;
		if (viewsAdapter != null) {
			fragmentArray = viewsAdapter.getFragmentsList();
		}
		if (fragmentArray != null && fragmentArray.size() == tabCount && checkIndexValidity(index)) {
			fragment = fragmentArray.get(index);
		}
		return fragment;
	}

	private void handleItemFragmentBroadCast(int index, Intent intent) {
		BaseTabFragment tabFragment = (BaseTabFragment) getItemFragment(index);
		if (tabFragment != null) {
			tabFragment.handleBroadCast(intent);
		}
	}

	private void handleItemFragmentBroadCast(Intent intent) {
		ArrayList<Fragment> fragmentArray = null;
		if (viewsAdapter != null) {
			fragmentArray = viewsAdapter.getFragmentsList();
		}
		if (fragmentArray != null && fragmentArray.size() == tabCount) {
			for (int i = 0; i < fragmentArray.size(); i++) {
				BaseTabFragment fragment = (BaseTabFragment) fragmentArray.get(i);
				if (fragment != null) {
					fragment.handleBroadCast(intent);
				}
			}
		}
	}

	/** **************************handle broadcast******************************** */
	public void onRegist() {

		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Log.d(TAG, "NewScreenMain onReceive()");
				ArrayList<Fragment> fragmentArray = null;
				if (viewsAdapter != null) {
					fragmentArray = viewsAdapter.getFragmentsList();
				}
				if (MyApp.ACTION_USERLOGINSUCCESS.equals(action)) {
					if (fragmentArray != null && fragmentArray.size() == tabCount) {
						setMessageUnreadCount();
						handleItemFragmentBroadCast(intent);
					}
				} else if (MyApp.ACTION_USERLOGOUTSUCCESS.equals(action)) {
					// 注销动作
					boolean isLogout = intent.getBooleanExtra("isLogout", false);
					if (isLogout) {
						logout(3);
					} else {
						finish();
					}
				} else if (MyApp.ACTION_USERLOGOUTMUSTSUCCESS.equals(action)) {
					ScreenMain.conferFinish();
					logout(2);
				}

				else if (MyApp.ACTION_RECEIVEWEIXIN.equals(action)) {
					if (fragmentArray != null && fragmentArray.size() == tabCount) {
						setMessageUnreadCount();
						handleItemFragmentBroadCast(intent);
					}
				} else if (MyApp.ACTION_UPDATE_IM_TAG.equals(action)) {
					if (fragmentArray != null && fragmentArray.size() == tabCount) {
						setMessageUnreadCount();
						handleItemFragmentBroadCast(intent);
					}
				} else if (MyApp.ACTION_UPDATE_PRESENCE.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_GROUP_DELETED.equals(action)) {
					if (fragmentArray != null && fragmentArray.size() == tabCount) {
						setMessageUnreadCount();
						handleItemFragmentBroadCast(intent);
					}
				} else if (MyApp.ACTION_UPDATE_CONTACTS.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_FINISH_LOADING_CONTACTS.equals(action)) {
					if (fragmentArray != null && fragmentArray.size() == tabCount) {
						handleItemFragmentBroadCast(intent);
						contactsBadgeView.setVisibility(View.GONE);
						if (intent.getIntExtra("success", 0) == 1) {
							messageBadgeView.setVisibility(View.GONE);
						}
					}
				} else if (MyApp.ACTION_OUTSYN_CONTACTS.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_NEW_GROUP_NOTIFY.equals(action) || action.equals(IS_MEETING)
						|| action.equals(MyApp.ACTION_UPDATE_MEET_END)) {
					if (fragmentArray != null && fragmentArray.size() == tabCount) {
						setMessageUnreadCount();
						handleItemFragmentBroadCast(intent);
					}
				}
				// 用户信息相关
				else if (MyApp.ACTION_UPDATE_SIGN.equals(action)) {
					// 更新签名
					updateInfoSign(user_signature_tv);
					handleItemFragmentBroadCast(intent);
				}

				// 网络相关
				else if (MyApp.ACTION_NET_CONNECTED.equals(action)) {
					// 网络恢复联通
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_NET_DISCONNECTED.equals(action)) {
					// 网络断开
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_MQTT_CONNECT_EVENT.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_UPDATE_MEET_CREATE.equals(action)) {
					// 接收到会议创建广播后 直接打开会议详细界面
					Intent it1 = new Intent(context, ScreenMeeting.class);
					it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.getApplicationContext().startActivity(it1);
				} else if (MyApp.ACTION_UPDATE_USERICON.equals(action)) {
					handleItemFragmentBroadCast(intent);
					updateUserIcon(user_name_iv);
				} else if (MyApp.ACTION_START_UPDATE_CONTACTS.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_UPDATE_F_CONTACTS.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_UPDATE_GROUP_LIST.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_UPDATE_LAPP.equals(action)) {
					handleItemFragmentBroadCast(intent);
				} else if (MyApp.ACTION_UPDATE_LOCALCONTACT.equals(action)) {
					handleItemFragmentBroadCast(intent);
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		// 用户相关
		filter.addAction(MyApp.ACTION_USERLOGINSUCCESS);
		filter.addAction(MyApp.ACTION_USERLOGOUTSUCCESS);
		filter.addAction(MyApp.ACTION_USERLOGOUTMUSTSUCCESS);
		filter.addAction(MyApp.ACTION_RECEIVEWEIXIN);
		// 联系人相关
		filter.addAction(MyApp.ACTION_UPDATE_IM_TAG);
		filter.addAction(MyApp.ACTION_UPDATE_PRESENCE);
		filter.addAction(MyApp.ACTION_UPDATE_CONTACTS);

		filter.addAction(MyApp.ACTION_OUTSYN_CONTACTS);

		// 分组相关
		filter.addAction(MyApp.ACTION_NEW_GROUP_NOTIFY);

		// 用户相关(信息)
		filter.addAction(MyApp.ACTION_UPDATE_SIGN);
		// 网络广播
		filter.addAction(MyApp.ACTION_NET_CONNECTED);
		filter.addAction(MyApp.ACTION_NET_DISCONNECTED);
		filter.addAction(MyApp.ACTION_MQTT_CONNECT_EVENT);

		// 创建会议成功的广播
		filter.addAction(MyApp.ACTION_UPDATE_MEET_CREATE);

		// 更新头像广播
		filter.addAction(MyApp.ACTION_UPDATE_USERICON);
		filter.addAction(MyApp.ACTION_START_UPDATE_CONTACTS);

		filter.addAction(MyApp.ACTION_UPDATE_F_CONTACTS);

		filter.addAction(MyApp.ACTION_UPDATE_GROUP_LIST);
		filter.addAction(MyApp.ACTION_GROUP_DELETED);

		// 加载联系人成功
		filter.addAction(MyApp.ACTION_FINISH_LOADING_CONTACTS);

		// 更新LAPP
		filter.addAction(MyApp.ACTION_UPDATE_LAPP);

		// 更新本地通信录
		filter.addAction(MyApp.ACTION_UPDATE_LOCALCONTACT);
		filter.addAction(MyApp.ACTION_UPDATE_MEET_END);
		filter.addAction(IS_MEETING);
		registerReceiver(broadcastReceiver, filter);

	}

	/** **************************sliding menu******************************** */
	private TextView userPhoneTv;
	private TextView user_signature_tv;

	private void initSlidingMenu() {

		// set the behind view
		setBehindContentView(R.layout.screen_main_menu);

		// init the name, signature, head of the user
		user_ll = (LinearLayout) findViewById(R.id.user_ll);
		user_name_iv = (ImageView) findViewById(R.id.user_name_iv);
		TextView user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		userPhoneTv = (TextView) findViewById(R.id.user_phone_tv);
		user_signature_tv = (TextView) findViewById(R.id.user_signature_tv);

		RelativeLayout sign_out_rl = (RelativeLayout) findViewById(R.id.sign_out_rl);
		RelativeLayout mycomputer_rl = (RelativeLayout) findViewById(R.id.mycomputer_rl);
		RelativeLayout feedback_rl = (RelativeLayout) findViewById(R.id.feedback_rl);
		RelativeLayout password_reset_rl = (RelativeLayout) findViewById(R.id.password_reset_rl);
		RelativeLayout settings_rl = (RelativeLayout) findViewById(R.id.settings_rl);

		// 个人信息点击事件监听器
		user_ll.setOnClickListener(onUserInfoClickListener);
		user_name_tv.setOnClickListener(onUserInfoClickListener);
		userPhoneTv.setOnClickListener(onUserInfoClickListener);
		user_name_iv.setOnClickListener(onUserInfoClickListener);

		// 意见反馈
		feedback_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent(ScreenMain.this, ScreenAboutus.class);
				startActivity(intent0);
			}
		});

		// 我的电脑
		mycomputer_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Contacts currentUser = MyApp.userInfo.getUser();

				if (currentUser != null && MyApp.userInfo != null && MyApp.userInfo.getUser() != null) {
					Intent intent = new Intent(ScreenMain.this, ScreenIMChat.class);
					intent.putExtra("currentFriend", currentUser);
					startActivity(intent);
				}

			}
		});

		// 个性签名
		user_signature_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intents = new Intent(ScreenMain.this, ScreenMainMenuSignature.class);
				Contacts currentUser = MyApp.userInfo.getUser();
				sign = currentUser.getSign();
				intents.putExtra("contacts", currentUser);
				intents.putExtra("UserSign", sign);
				// 以返回值的形式跳转 达到数据更新的目的
				startActivityForResult(intents, SIGN_MODIFY);

			}
		});

		// 重置密码
		password_reset_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intents = new Intent(ScreenMain.this, ScreenMainPasswordReset.class);
				startActivity(intents);
			}
		});
		// 系统设置
		settings_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenMain.this, ScreenSystemSettings.class);
				startActivity(intent);
			}
		});

		// 注销
		sign_out_rl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String meetinfo = "";
				if (MyApp.globalmeet != null) {
					meetinfo = getResources().getString(R.string.meet_sign_out_notify);
				}
				final String mi = meetinfo;

				AlertDialog.Builder builder = new AlertDialog.Builder(ScreenMain.this);
				dialog = builder.create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setGravity(Gravity.CENTER);
				window.setContentView(R.layout.logout_item);

				// 注销账号
				LinearLayout logoutUser = (LinearLayout) window.findViewById(R.id.logout_account);
				logoutUser.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CustomDialog.Builder CB = new CustomDialog.Builder(ScreenMain.this);
						CB.setMessage(mi + getResources().getString(R.string.Do_you_want_to_log_in));
						CB.setTitle(getResources().getString(R.string.log_off));
						CB.setPositiveButton(getResources().getString(R.string.determine),
								new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ScreenMain.conferFinish();
						logout(3);
					}
				});
						CB.setNegativeButton(getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

						CB.show();
					}
				});

				// 关闭软件
				LinearLayout closeApp = (LinearLayout) window.findViewById(R.id.close_software);
				closeApp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MyApp.globalmeet != null) {
							ScreenMain.conferFinish();
							exit(ScreenMain.this);
						} else {
							exit(ScreenMain.this);
						}
					}
				});
			}
		});

		// 侧边栏
		SlidingMenu slidingmenu = getSlidingMenu();
		slidingmenu.setSlidingEnabled(true);

		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setFadeEnabled(true);
		sm.setBehindScrollScale(0.25f);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setBackgroundResource(R.drawable.img_frame_background);

		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {

				if (MyApp.userInfo != null) {
					final String uid = MyApp.userInfo.getUid();
					// 显示头像
					String iconPath = LDAPControler.createUserIconPath(uid);
					LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath, user_name_iv);

					Contacts contacts = MyApp.userInfo.getUser();
					if (contacts != null) {
						user_name_tv.setText(contacts.getName());
						String mobileNum = contacts.getMobileNum();
						String mum = "";
						if (!TextUtils.isEmpty(mobileNum) && mobileNum.length() > 7) {
							mum = mobileNum.subSequence(0, 3) + " " + mobileNum.subSequence(3, 7) + " "
									+ mobileNum.substring(7);
						}
						userPhoneTv.setText(mum);
						if (contacts.getSign() != null && !TextUtils.isEmpty(contacts.getSign())
								&& contacts.getSign() != "") {
							sign = contacts.getSign();
							user_signature_tv.setText(sign);
						} else {
							user_signature_tv.setText(DEFAULT_SIGN);
						}
					} else {
						new AsyncTask<Object, Object, Contacts>() {

							@Override
							protected Contacts doInBackground(Object... params) {
								Contacts contacts = null;
								if (uid != null && !TextUtils.isEmpty(uid)) {
									if (MyApp.root_org != null) {
										contacts = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org, uid);
									}
									if (contacts == null) {
										contacts = DatabaseControler.getInstance().getContactsInfo(uid, uid);
									}
								}
								return contacts;

							}

							@Override
							protected void onPostExecute(Contacts contacts) {
								if (contacts != null && contacts.getName() != null) {
									if (MyApp.userInfo != null) {
										MyApp.userInfo.setUser(contacts);
										if (contacts.getName() != null) {
											user_name_tv.setVisibility(View.VISIBLE);
											user_name_tv.setText(contacts.getName());
										}
										if (contacts.getSign() != null && !TextUtils.isEmpty(contacts.getSign())
												&& contacts.getSign() != "") {
											sign = contacts.getSign();
											user_signature_tv.setText(sign);
											if (contacts.getMobileNum() != null) {
												String mobileNum = contacts.getMobileNum();
												String mum = "";
												if (!TextUtils.isEmpty(mobileNum) && mobileNum.length() > 7) {
													mum = mobileNum.subSequence(0, 3) + " "
															+ mobileNum.subSequence(3, 7) + " "
															+ mobileNum.substring(7);
												}
												userPhoneTv.setText(mum);
											}

										} else {
											user_signature_tv.setText(DEFAULT_SIGN);
										}
									}
								}
							}

						}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
					}

				}
			}
		});
	}

	OnClickListener onUserInfoClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ScreenMain.this, ScreenContactDetail.class);
			Contacts contacts = MyApp.userInfo.getUser();
			intent.putExtra(FragmentContactDetail.CONTACT, contacts);
			startActivity(intent);
		}
	};

	/** **************************navigation tab******************************** */

	/**
	 * 初始化图片,文本,选项卡设置
	 */
	private void setTabContent(View view, int index) {

		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);
		tvText.setText(mTabTextArray[index]);
		// 设置默认要显示的图片
		if (index == defalutShowIndex) {
			imageView.setBackgroundDrawable(mSelectedImageArray[index]);
			tvText.setTextColor(getResources().getColor(R.color.dj_text_minor));
		} else {
			imageView.setBackgroundDrawable(mNorImageArray[index]);
		}

		if (index == messageIndex) {
			messageBadgeView = (BadgeView) view.findViewById(R.id.count_badge);
			messageBadgeView.setVisibility(View.GONE);
			view.setOnTouchListener(new OnDoubleClickListener(new OnDoubleClickCallback() {
				@Override
				public void onDoubleClick() {
					handleMessageButtonDoubleClick();
				}
			}));
		} else if (index == contactIndex) {
			contactsBadgeView = (BadgeView) view.findViewById(R.id.count_badge);
			contactsBadgeView.setVisibility(View.GONE);
		} else if (index == lapp1Index) {
			lapp1BadgeView = (BadgeView) view.findViewById(R.id.count_badge);
			lapp1BadgeView.setVisibility(View.GONE);
		}

		view.setOnClickListener(new MyOnClickListener(index));
	}

	public View getTabView(int index) {
		LinearLayout llTabLayout = (LinearLayout) findViewById(R.id.ll_tab_layout);
		View view = null;
		if (llTabLayout != null && llTabLayout.getChildCount() > 0) {
			view = llTabLayout.getChildAt(index);
		}
		return view;
	}

	/**
	 * 选项卡选择事件
	 */
	public void onTabSelect(int index) {
		if (index < tabCount) {
			resetTabBackground(index);
			currentTab = index;
			MyApp.currentTab = currentTab;
			viewPager.setCurrentItem(index, false);
			// 拨号盘对于号码管理的监听
			if (index == phoneIndex) {
				LinphoneCore lc = LinphoneManager.getLc();
				lc.resetMissedCallsCount();
				FragmentPhone phoneFragment = (FragmentPhone) getItemFragment(phoneIndex);
				if (phoneFragment != null && !phoneFragment.isDialerShown) {
					phoneFragment.showDialer();
				}
			}
		}

	}

	private void resetTabBackground(int currentIndex) {
		View view = getTabView(currentIndex);
		ImageView img = (ImageView) view.findViewById(R.id.image);
		TextView tvText = (TextView) view.findViewById(R.id.tv_text);
		// 将选中的选项卡重置
		for (int i = 0; i < tabCount; i++) {
			View tempView = getTabView(i);
			ImageView tempImg = (ImageView) tempView.findViewById(R.id.image);
			TextView tempTvText = (TextView) tempView.findViewById(R.id.tv_text);
			tempImg.setBackgroundDrawable(mNorImageArray[i]);
			tempTvText.setText(mTabTextArray[i]);
			tempTvText.setTextColor(getResources().getColor(R.color.dj_text_minor));
		}
		img.setBackgroundDrawable(mSelectedImageArray[currentIndex]);
		tvText.setTextColor(getResources().getColor(R.color.dj_text_press));
	}

	/** **************************view page******************************** */
	private Fragment createFragmentByIndex(int index) {
		Fragment fragment = null;
		if (index == messageIndex) {
			fragment = MessageFragment.newInstance(index);
		} else if (index == contactIndex) {
			fragment = ContactsFragment.newInstance(index, this);
		} else if (index == lapp1Index) {
			String hometite = "首页";
			if (MyApp.userInfo != null) {
				if (MyApp.userInfo != null) {
					SharedPreferences sp = MyApp.getContext().getSharedPreferences("djuserworkaddress",
							Context.MODE_PRIVATE);
					hometite = sp.getString(MyApp.userInfo.getUid(), "首页");

				}
			}
			fragment = LappFragment.newInstance(this, index, 19001, hometite, 3);
		}
		return fragment;
	}

	private void initViewPaper() {
		if (viewPager == null) {
			viewPager = (ViewPager) findViewById(R.id.view_pager);
		}
		if (viewsAdapter == null) {
			ArrayList<Fragment> fragmentArray = null;
			FragmentManager fm = getSupportFragmentManager();
			fragmentArray = viewsAdapter != null ? viewsAdapter.getFragmentsList() : null;
			// 已有的Fragment先移除, 再重新创建
			if (fragmentArray == null) {
				fragmentArray = new ArrayList<Fragment>();
				for (int i = 0; i < tabCount; i++) {
					Fragment fragment = createFragmentByIndex(i);
					fragmentArray.add(fragment);
				}
			} else {
				FragmentTransaction transaction = fm.beginTransaction();
				for (Fragment fragment : fragmentArray) {
					if (fragment != null) {
						transaction.remove(fragment);
						transaction.detach(fragment);
					}
				}
				transaction.commit();
				fragmentArray = new ArrayList<Fragment>();
				for (int i = 0; i < tabCount; i++) {
					Fragment fragment = createFragmentByIndex(i);
					fragmentArray.add(fragment);
				}
			}
			viewsAdapter = new MyFragmentPagerAdapter(fm, fragmentArray);
			viewPager.setAdapter(viewsAdapter);
			viewsAdapter.notifyDataSetChanged();
			viewPager.setCurrentItem(defalutShowIndex);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		}
	}

	public void setMessageUnreadCount() {
		if (LoginControler.checkIsElggLogin()) {
			if (!isGetMessageUnreadNum) {
				isGetMessageUnreadNum = true;
				new AsyncTask<Object, Object, Integer>() {

					@Override
					protected Integer doInBackground(Object... params) {
						int unreadCount = 0;
						if (MyApp.userInfo != null && MyApp.userInfo.getUid() != null) {
							String loginUid = MyApp.userInfo.getUid();
							// get im/cloud unread msg count
							unreadCount = DatabaseControler.getInstance().getAllNotReadCount(loginUid);
							// a negative count marks unread light app data
							int lappUnreadCount = DatabaseControler.getInstance().getAllAppNotRead(loginUid);
							if (lappUnreadCount > 0) {
								unreadCount = 0 - unreadCount;
							}
						}
						return unreadCount;
					}

					@Override
					protected void onPostExecute(Integer unreadCount) {
						isGetMessageUnreadNum = false;
						if (unreadCount > 0) {
							if (messageBadgeView != null) {
								messageBadgeView.setVisibility(View.VISIBLE);
								messageBadgeView.setText(String.valueOf(Math.abs(unreadCount)));
							}

							if (lapp1BadgeView != null) {
								lapp1BadgeView.setVisibility(View.GONE);
							}
						} else if (unreadCount < 0) {
							if (messageBadgeView != null) {
								messageBadgeView.setVisibility(View.VISIBLE);
								messageBadgeView.setText(String.valueOf(Math.abs(unreadCount)));
							}

							if (lapp1BadgeView != null) {
								displayMeetingTip(TIP_MEET);
							}
						} else {
							if (messageBadgeView != null) {
								messageBadgeView.setVisibility(View.GONE);
							}

							if (lapp1BadgeView != null) {
								lapp1BadgeView.setVisibility(View.GONE);
							}
						}

					}
				}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
			}
		} else {
			if (messageBadgeView != null) {
				messageBadgeView.setVisibility(View.GONE);
			}
			if (lapp1BadgeView != null) {
				lapp1BadgeView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 显示会议红点
	 * 
	 * @param side
	 *            0为会议1为通讯录
	 */

	public void displayMeetingTip(int side) {
		BadgeView badgeView = null;
		boolean isTip = false;
		if (side == TIP_MEET) {
			badgeView = lapp1BadgeView;
			isTip = true;
		} else if (side == TIP_CONTACT) {
			badgeView = contactsBadgeView;
			isTip = true;
		}
		if (badgeView != null) {

			if (isTip) {
				badgeView.setVisibility(View.VISIBLE);
			} else {

				badgeView.setVisibility(View.GONE);
			}

		}

	}

	public static void conferFinish() {

		if (LoginControler.checkIsElggLogin()) {
			SipInfo mysipinfo = null;
			if (MyApp.userInfo.getSipInfo() != null) {
				mysipinfo = MyApp.userInfo.getSipInfo();
			}

			if (mysipinfo != null && MyApp.globalmeet != null) {
				String confName = MyApp.globalmeet.getConfName();
				if (confName != null && !confName.equals("") && !confName.equals("0")
						&& MyApp.globalmeet.getId() != null) {
					MyApp.getIsoapControler().asyncConferDelorFinish(MyApp.globalmeet.getId(), new RequestListener() {

						@Override
						public void onError(BaseException e) {

						}

						@Override
						public void onComplete(String response) {
						}
					});
				}
			}
		}

		MyApp.globalmeet = null;

	}

	/**
	 * @param leaveMode
	 *            1为不提示, 2为信息变更后重新进入主界面, 其它为注销后进入登录界面
	 */
	private void logout(final int leaveMode) {
		LoginControler.getInstance().logOut();

		Intent logoutIntent = new Intent(MyApp.ACTION_USERLOGOUTSUCCESS);
		sendBroadcast(logoutIntent);
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (leaveMode != 1) {
					if (leaveMode == 2) {
						Toast.makeText(ScreenMain.this,
								ScreenMain.this.getResources().getString(R.string.infor_changed_login_again),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ScreenMain.this,
								ScreenMain.this.getResources().getString(R.string.log_off_success), Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		});

		if (leaveMode != 1 && leaveMode != 2) {
			PhoneUtils.hangUp(PhoneUtils.getCurrentCall());
			Intent intent = new Intent(this, ScreenLogin.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, ScreenMain.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	}

	static public void exit(final Activity context) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				try {
					// 停止服务
					context.stopService(new Intent(context, NativeService.class));// 停止Native服务
					LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
					if (lc != null) {
						lc.destroy();
					}

				} catch (Exception e) {
					Log.e(TAG, "call dlogOut() failed,but must make sistenace exit", e);

				} finally {
					PhoneUtils.hangUp(PhoneUtils.getCurrentCall());
					MyApp.deinit();
					Intent intent = new Intent();
					context.setResult(RESULT_OK, intent);
					context.finish();
					System.exit(0);
				}
			}
		});

	}

	/** **************************activity override method******************************** */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == RC_SPLASH) {
				Log.d(TAG, "Result from splash screen");
				init();
			} else if (requestCode == SIGN_MODIFY) { // 个性签名有修改
				String newSign = data.getStringExtra("sign");
				if (newSign != null) {
					sign = newSign;
					if (user_signature_tv != null) {
						user_signature_tv.setText(sign);
					}
					if (LoginControler.checkIsElggLogin()) {
						Contacts contacts = MyApp.userInfo.getUser();
						if (contacts != null) {
							contacts.setSign(sign);
						}
						DatabaseControler.getInstance().updateContactsSign(MyApp.userInfo.getUid(),
								MyApp.userInfo.getUid(), sign);
					}
				}
			}
			updateUserIcon(user_name_iv);
		}
	}

	@Override
	public void onBackPressed() {
		CommonFunction.toHome(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);

		}
		LinphoneCore lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			lc.removeListener(listener);
		}
		PullToRefreshBase.defaultRefreshHeight = 62;
		System.gc();

	}

	private void showLogOutDialog() {

		List<Map<String, String>> choice = new ArrayList<Map<String, String>>();
		String[] choices = this.getResources().getStringArray(R.array.must_logout_dialog);
		for (int i = 0; i < choices.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("choice", choices[i]);
			choice.add(map);
		}

		SimpleAdapter simAdapter = new SimpleAdapter(this, choice, R.layout.view_customlistdialog_item,
				new String[] { "choice" }, new int[] { R.id.title });

		OnItemClickListener listener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					logout(0);
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		};

		dialog = onCreateDialog(this, simAdapter, listener, R.style.CustomListDialog,
				getResources().getString(R.string.choose_is_update));

	}

	public Dialog onCreateDialog(Context context, SimpleAdapter adapter, OnItemClickListener listener, int themeid,
			String title) {

		CustomListDialog.Builder customBuilder = new CustomListDialog.Builder(context);
		customBuilder.setTitle(title).setAdapter(adapter, listener);
		Dialog dialog = customBuilder.create(themeid);

		dialog.show();
		return dialog;
	}

	private class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Log.d(TAG, "The tab's index is: " + position);

			if (position == 0) {
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
			onTabSelect(position);
		}
	}

	private class MyOnClickListener implements OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (index == phoneIndex) {
				FragmentPhone phoneFragment = (FragmentPhone) getItemFragment(phoneIndex);
				LinphoneCore lc = LinphoneManager.getLc();
				lc.resetMissedCallsCount();
				if (currentTab != index) {
					onTabSelect(index);
				} else {
					if (phoneFragment != null) {
						if (phoneFragment.isDialerShown) {
							phoneFragment.hideDialer();
						} else {
							phoneFragment.showDialer();
						}
					}
				}
			} else
				onTabSelect(index);
		}

	}

	interface OnDoubleClickCallback {
		void onDoubleClick();
	}

	@SuppressLint("ClickableViewAccessibility")
	private static class OnDoubleClickListener implements OnTouchListener {
		long lastClick = 0;
		OnDoubleClickCallback callback;

		OnDoubleClickListener(OnDoubleClickCallback callback) {
			this.callback = callback;
		}

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				long currentClick = System.currentTimeMillis();
				if (lastClick > 0 && currentClick - lastClick < 400) {
					if (callback != null) {
						callback.onDoubleClick();
					}
					lastClick = 0;
				} else {
					lastClick = currentClick;
				}
			}
			return false;
		}
	}

	private void handleMessageButtonDoubleClick() {
		if (currentTab == messageIndex) {
			MessageFragment messageFragment = (MessageFragment) getItemFragment(messageIndex);
			if (messageFragment != null) {
				messageFragment.moveToNextUnreadCountPosition();
			}
		}
	}

}
