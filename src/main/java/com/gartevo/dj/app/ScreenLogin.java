/*
 * Drives the login form: it pre-fills the saved account, checks the typed fields and the stored
 * server IP, and then starts an asynchronous login through the shared LoginControler. LoginHandler
 * receives the result as a Message, so that work runs on the thread that created the handler. On
 * success the handler copies the server-returned fields into the user model, saves it, sets the
 * server addresses and opens ScreenMain. Three fields are shared between login(), the progress
 * dialog's back-key listener and the handler: isLoginRunning blocks a second submission,
 * progressDialog is dismissed by whichever side finishes first, and isExists is cleared in
 * onDestroy so a late result does not dismiss the dialog.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.AppConfig;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.download.UpdateManager;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.ServerIpInfoModel;
import com.gartevo.dj.utils.view.CommonToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.SipInfo;
import com.galrazo.library.model.UserInfoModel;
import com.galrazo.library.utils.net.RequestListener;

import java.util.ArrayList;

public class ScreenLogin extends Activity {
	private ImageView icon;
	private DisplayImageOptions displayImageOptions;
	private LoginControler loginControler;
	private UserInfoModel userInfo;
	private EditText loginUsername;
	private EditText loginPassword;
	private ImageButton btnDelete;
	private Button loginButton;
	private TextView forgetPassword;
	private TextView settings;
	private TextView regist;
	/**
	 * Set in login() before the request starts, and cleared by the handler after every outcome or
	 * by the back key in the progress dialog; while it is true, login() returns at once.
	 */
	private volatile boolean isLoginRunning = false;
	private MyBroadCastReceiver myBroadCastReceiver;
	private ProgressDialog progressDialog;

	private static final String TAG = ScreenLogin.class.getCanonicalName();

	/**
	 * Becomes false only in onDestroy, and both dialog-dismiss paths check it first.
	 */
	private boolean isExists = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initControl must run first because the later steps use the views it finds. initUserInfo
		// runs before initListener, so its setText call does not reach the TextWatcher; it loads
		// the icon itself instead.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_login);

		initControl();

		initUserInfo();

		initListener();

		UpdateManager.checkAppUpdate2(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the value that onOptionsItemSelected matches to call ScreenMain.exit.
		menu.add(0, 1, 0, R.string.exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 屏幕底部菜单项
		case 1:
			ScreenMain.exit(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
	}

	public void onRegist() {
		// The receiver object is kept in a field so that onDestroy can unregister it.
		myBroadCastReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter();

		registerReceiver(myBroadCastReceiver, filter);
	}

	private void initControl() {
		onRegist();

		// The same singleton instance supplies the saved user, the server IP and the login call
		// used throughout this screen.
		loginControler = LoginControler.getInstance();

		// Built once here for the circular avatar; setImageOptions reads a dimension resource, so
		// it needs the activity's resources.
		displayImageOptions = setImageOptions();

		icon = (ImageView) findViewById(R.id.icon);
		loginUsername = (EditText) findViewById(R.id.login_username);
		loginPassword = (EditText) findViewById(R.id.login_password);

		loginUsername.setBackgroundDrawable(null);
		loginPassword.setBackgroundDrawable(null);

		// 这里，是输入框右边的"×"
		btnDelete = (ImageButton) findViewById(R.id.btn_delete);
		loginButton = (Button) findViewById(R.id.login_button);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		settings = (TextView) findViewById(R.id.settings);
		regist = (TextView) findViewById(R.id.tv_regist);
		
		
		// Static flags in MyApp decide whether the settings and register entries are hidden; they
		// are read only once, when the screen is created.
		if(MyApp.isSettingsButtonGone){
			settings.setVisibility(View.GONE);
		}
		
		if(MyApp.isRegistButtonGone){
			regist.setVisibility(View.GONE);
		}
	}

	private void initUserInfo() {
		// A null result leaves the form empty, and the login button keeps its background from the
		// layout.
		userInfo = loginControler.getUserInfo();

		if (userInfo != null) {

			loginUsername.setText(userInfo.getName());
			// Checks the text the field actually holds rather than the model value, so the button
			// style always matches what the user sees.
			if (!TextUtils.isEmpty(loginUsername.getText())) {
				btnDelete.setVisibility(View.VISIBLE);
				loginButton.setBackgroundResource(R.drawable.weibo_login_own);
			} else {
				loginButton
						.setBackgroundResource(R.drawable.btn_bigblue_disable);
			}

			if (!TextUtils.isEmpty(userInfo.getName())) {
				// Puts the cursor after the last character; for the name "alice" the selection
				// index is 5.
				loginUsername.setSelection(userInfo.getName().length());
			}

			loginPassword.setText(userInfo.getPassWord());

			getIcon(userInfo.getName());
		}
	}

	private void initListener() {
		// 底下"登录"的那个按钮
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		loginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// 6 is EditorInfo.IME_ACTION_DONE, so the keyboard's Done key submits the form.
				// Returning false lets the default editor handling continue.
				if (actionId == 6) {
					login();
				}
				
				return false;
			}
		});

		forgetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// 查询ip是否存在，若不存在，弹框提示
				ServerIpInfoModel ipinfo = loginControler.getServerIp();
				// The IP is looked up on each tap, so a change made in ScreenSettings takes effect
				// without reopening this screen.
				String strip = ipinfo.getIp();
				
				if (!TextUtils.isEmpty(strip)) {
					Intent intent = new Intent(ScreenLogin.this, ScreenForgetPassWord.class);
					String url = MyApp.forgetPDUrl;
					intent.putExtra("url", url);
					startActivity(intent);
				} else {
					Toast.makeText(ScreenLogin.this, getResources().getString(R.string.please_set_ip), Toast.LENGTH_SHORT).show();
				}
			}
		});

		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public void onClick(View view) {
				Intent intent = new Intent(ScreenLogin.this,
						ScreenSettings.class);
				startActivity(intent);
			}
		});

		loginUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {
				// Each edit re-evaluates the avatar. The button background only changes how it
				// looks; login() still validates the fields on its own.
				getIcon(text.toString());

				String nowText = text.toString();
				if (TextUtils.isEmpty(nowText)) {
					btnDelete.setVisibility(View.GONE);
					loginButton
							.setBackgroundResource(R.drawable.btn_bigblue_disable);
				} else {
					btnDelete.setVisibility(View.VISIBLE);
					loginButton
							.setBackgroundResource(R.drawable.weibo_login_own);

				}
			}

			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start,
					int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 清空用户名和密码
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the username runs the TextWatcher, which hides this button. getIcon
				// ignores empty text, so the default icon is set explicitly on the next lines.
				loginUsername.setText(null);
				loginPassword.setText(null);
				icon.setImageResource(MyApp.defaultIconResId);
			}
		});
		
		regist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenLogin.this, ScreenWebBrowser.class);
				String url = "register.example/reg";
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
	}

	private void getIcon(String text) {
		// Empty text leaves the current icon unchanged. Text that matches the saved name after
		// trimming loads that user's icon, and any other text shows the default; for example, "
		// bob " matches a saved name "bob".
		if (!TextUtils.isEmpty(text)) {
			String username = text.trim();
			if (!TextUtils.isEmpty(username) && userInfo != null
					&& userInfo.getName() != null
					&& username.equals(userInfo.getName().trim())) {
				String uid = userInfo.getUid();
				// A saved user without a uid keeps whatever icon is already shown, because no path
				// can be built for the icon.
				if (!TextUtils.isEmpty(uid)) {
					String iconPath = LDAPControler.createUserIconPath(uid);
					LDAPControler.getInstance().asyncGetUserIcon(uid, iconPath,
							icon);
				}
			} else {
				icon.setImageResource(MyApp.defaultIconResId);
			}
		}
	}

	/** 登陆 */
	@SuppressWarnings("deprecation")
	private void login() {

		if (isLoginRunning) {
			return;
		}

		// If the installed version is marked as forced to update, login is refused before any
		// field is read.
		if (UpdateManager.checkIsEnforcedByNativeInfo(MyApp.getContext())) {
			Toast.makeText(ScreenLogin.this, getResources()
					.getString(R.string.version_too_old), Toast.LENGTH_SHORT)
					.show();
		} else {
			// The username is trimmed, but the password is not, so spaces inside the password stay
			// part of it.
			String username = loginUsername.getText().toString().trim();
			String passWord = loginPassword.getText().toString();

			// 查询ip是否存在，若不存在，弹框提示
			ServerIpInfoModel ipinfo = loginControler.getServerIp();
			String strip = ipinfo.getIp();

			// The username, the password and the server IP must all be present before a request is
			// sent.
			if (!"".equals(username) && !"".equals(passWord)
					&& !TextUtils.isEmpty(strip)) {

				// The IP is applied and saved again with an empty second field before the request,
				// so the request uses the IP that was just checked.
				MyApp.setELGG_webService(strip);
				loginControler.saveServerIp(new ServerIpInfoModel(strip, ""));

				// Replaces any pre-filled model with a new one built from the typed values; the
				// success branch of LoginHandler fills in the rest of this object.
				userInfo = new UserInfoModel(username, passWord);

				// Set before the request starts, so a second tap or Done key press during the call
				// returns early.
				isLoginRunning = true;

				loginControler.login(userInfo, new LoginHandler());
				// Last argument false makes the dialog non-cancelable, so the back key reaches the
				// key listener below instead of silently closing the dialog.
				progressDialog = ProgressDialog.show(ScreenLogin.this, "",
						getResources().getString(R.string.logining), true,
						false);

				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(
							DialogInterface dialog,
							int keyCode,
							KeyEvent event) {
						// Only the key-down event of the back key is handled, so one press cancels
						// once; the flag is cleared so the user can try again right away.
						if (event.getAction() == KeyEvent.ACTION_DOWN
								&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
							isLoginRunning = false;
							loginControler.cancelLogin();
							if (progressDialog != null && isExists) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						return false;
					}
				});
				// 显示没有ip的部分
			} else if (TextUtils.isEmpty(strip)) {
				new CommonToast(ScreenLogin.this, getResources().getDrawable(
						R.drawable.toasticon_warn), getResources().getString(
						R.string.Please_enter_IP_address)).show();
			} else if ("".equals(passWord)) {
				new CommonToast(ScreenLogin.this, getResources().getDrawable(
						R.drawable.toasticon_warn), getResources().getString(
						R.string.Please_enter_password)).show();
			}
		}
	}

	/** 处理登陆结果 */
	@SuppressLint("HandlerLeak")
	public class LoginHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, whatever the result. The check covers a dialog
			// already closed by the back key and an activity that has been destroyed.
			if (progressDialog != null && isExists) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// A what value of 1 means success. The other listed codes each show their own string
			// resource, 20100 and 20101 show nothing, and any unlisted code shows the
			// network-check message.
			switch (msg.what) {
			// 登陆成功
			case 1:
				Bundle bundle = msg.getData();
				String authToken = bundle.getString("auth_token");
				String expires = bundle.getString("expires");
				String uid = bundle.getString("uid");
				String eid = bundle.getString("eid");
				String guid = bundle.getString("guid");
				String mqttIp = bundle.getString("mqtt_ip");
				String meetingIp = bundle.getString("meeting_ip");
				String sipIp = bundle.getString("sip_ip");
				String offlineIp = bundle.getString("offline_ip");
				String updateIp = bundle.getString("update_ip");
				SipInfo sipInfo = (SipInfo) bundle.getSerializable("sipInfo");
				// Bundle.getLong and getInt return 0 when a key is missing, so an absent version
				// becomes 0 instead of causing an error.
				long bookVersion = bundle.getLong("book_version");
				long roleVersion = bundle.getLong("role_version");

				userInfo.setAuthToken(authToken);
				userInfo.setUid(uid);
				userInfo.setExpires(expires);
				userInfo.setEid(eid);
				userInfo.setGuid(guid);
				userInfo.setMqttIp(mqttIp);
				userInfo.setMeetingIp(meetingIp);
				userInfo.setSipIp(sipIp);
				userInfo.setOfflineIp(offlineIp);
				userInfo.setUpdateIp(updateIp);
				userInfo.setSipInfo(sipInfo);
				userInfo.setEguid(bundle.getString("eguid"));
				userInfo.setLappVersion(bundle.getInt("lapp_version"));
				// 将loginModel里面的versio设置进去
				userInfo.setGroupListVersion(bundle.getInt("group_version"));
				userInfo.setBookVersion(bookVersion);
				userInfo.setRoleVersion(roleVersion);
				
				// Runs before the calls below so that MyApp.userInfo already holds the completed
				// model when they run.
				saveUserInfo(userInfo);

				MyApp.setServerip(mqttIp, meetingIp, offlineIp, updateIp);

				MyApp.initContactVersion();

				loginControler.registSip();

				AppConfig.asyncGetAllGroup();
				LoginControler.getInstance().updateAllLightAppList();
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(R.string.Login_success),
						Toast.LENGTH_SHORT).show();

				sendBroadcast(new Intent(MyApp.ACTION_USERLOGINSUCCESS));

				Intent intent = new Intent(ScreenLogin.this, ScreenMain.class);
				// CLEAR_TOP together with finish() means the back key from ScreenMain does not
				// return to this login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			case 405:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(
								R.string.login_failed_wrong_ip),
						Toast.LENGTH_SHORT).show();
				break;

			case 10103:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(
								R.string.User_name_or_password_incorrect),
						Toast.LENGTH_SHORT).show();
				break;

			case 10111:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(R.string.login_failed),
						Toast.LENGTH_SHORT).show();
				break;

			case 10112:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(
								R.string.login_failed_account_leave),
						Toast.LENGTH_SHORT).show();
				break;

			case 20100:
			case 20101:
				break;

			case 20102:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(
								R.string.login_failed_account_none),
						Toast.LENGTH_SHORT).show();
				break;

			case 20201:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(
								R.string.login_failed_little_pass),
						Toast.LENGTH_SHORT).show();
				break;

			case 20203:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(
								R.string.login_failed_invalid_pass),
						Toast.LENGTH_SHORT).show();
				break;

			case 20206:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(
								R.string.login_failed_wrong_pass),
						Toast.LENGTH_SHORT).show();
				break;

			default:
				Toast.makeText(
						ScreenLogin.this,
						getResources().getString(R.string.login_failed_net_check),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Reached after every branch, success included, so a failed attempt can be retried.
			isLoginRunning = false;
		}
	}

	/** 保存用户登录信息 */
	private void saveUserInfo(UserInfoModel userInfo) {
		if (userInfo != null) {
			// The global user is replaced before the contact lookup, so setUser below acts on this
			// same object.
			MyApp.userInfo = userInfo;

			String uid = userInfo.getUid();

			if (uid != null) {
				Contacts currentUser = null;

				// Looks in the in-memory organization tree first and falls back to the database
				// only when the tree is absent or has no match; the result may still be null and
				// is assigned as it is.
				if (MyApp.root_org != null) {
					currentUser = GlobalOrganizationManager.searchContactsByUid(
							MyApp.root_org, uid);
				}

				if (currentUser == null) {
					currentUser = DatabaseControler.getInstance()
							.getContactsInfo(uid, uid);
				}

				MyApp.userInfo.setUser(currentUser);
			}

		}

		// This call is outside the null check, so the controller receives the argument even when
		// it is null.
		loginControler.saveUserInfo(userInfo);
	}

	/** 异步获取所有用户所在群组 */
	private void asyncGetAllGroup() {

		if (LoginControler.checkIsElggLogin()) {
			// The uid is captured before the request, so the saved groups are stored under the
			// user who was logged in when the request was made.
			final String loginUid = MyApp.userInfo.getUid();

			MyApp.getIelggControler().asyncGetGroup(
					0,
					MyApp.userInfo.getAuthToken(),
					new RequestListener() {
						@Override
						public void onError(BaseException e) {
							// A failed request is only printed; MyApp.groups keeps its earlier
							// value.
							e.printStackTrace();
						}

						@Override
						public void onComplete(String response) {

							try {
								ArrayList<Group> groupArr = (ArrayList<Group>) MyApp
										.getIelggResultHandle()
										.analysisGetGroupResult(response);
								// The in-memory list is replaced first and then written to the
								// database with the captured uid.
								MyApp.groups = groupArr;
								DatabaseControler
										.getInstance()
										.saveGroupArr(
												1,
												groupArr, loginUid);
							} catch (BaseException e) {
								e.printStackTrace();
							}

						}
					});
		}
	}

	private DisplayImageOptions setImageOptions() {
		int defaultImageId = MyApp.defaultIconResId;

		// Using half the icon size as the corner radius rounds the icon into a circle. For
		// example, a size of 80 pixels gives a radius of 40.
		float dipRound = getResources().getDimension(R.dimen.login_icon) / 2;
		int round = (int) dipRound;
		// The placeholder, empty-URI and failure images all use the same default icon, so a
		// missing avatar looks the same as one that is still loading.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(round)).build();

		return options;
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		// Cleared before anything else, so a result that arrives after destruction skips the
		// dialog dismiss in LoginHandler.
		isExists = false;

		if (myBroadCastReceiver != null) {
			unregisterReceiver(myBroadCastReceiver);
		}

		// 关闭软键盘
		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back delegates to ScreenMain.exit, the same call used by the menu's exit item, instead
		// of the default back handling.
		ScreenMain.exit(this);
	}

	/**
	 * Registered in onRegist and unregistered in onDestroy; onReceive has no body.
	 */
	public class MyBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
