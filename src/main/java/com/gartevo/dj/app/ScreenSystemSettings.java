/*
 * Settings screen for notification preferences: a WeChat forwarding flag kept on the server, plus
 * ring, vibrate and a do-not-disturb switch with start and end times. Ring, vibrate and
 * do-not-disturb are read from and written to ConfigControler. The WeChat flag goes through an
 * async server request; on success it updates the cached user and then the contacts database on
 * the global executor, with a non-cancelable progress dialog covering the whole round trip. Every
 * switch listener acts only when init loaded a logged-in user; without one, turning a switch on is
 * reverted with a toast.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.CustomDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.utils.net.RequestListener;

import java.util.List;

public class ScreenSystemSettings extends Activity{
	
	private SwitchButton weixinSwitch;
	private SwitchButton isring_switch;
	private SwitchButton isvibrate_switch;
	private SwitchButton undisturb_switch;
	private RelativeLayout undisturb_starttime_layout;
	private RelativeLayout undisturb_endtime_layout;
	private LinearLayout undisturb_time;
	private TextView undisturb_start_time;
	private TextView undisturb_end_time;
	private ImageButton back;
	
	/**
	 * Set only when LoginControler.checkIsElggLogin() passes in init; a null user is what the
	 * switch listeners test to refuse changes.
	 */
	private String loginUid;
	private Contacts user;
	/**
	 * Non-null while a WeChat request is pending; closeProgressDialog sets it back to null.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Kept as fixed-width "HH:mm:ss" strings such as "08:00:00". substring(0, 5) gives "08:00" for
	 * display, and substring(0, 2) and substring(3, 5) give the hour and minute, so every stored
	 * value must keep two-digit fields.
	 */
	private String unDisturbStartTime;
	private String unDisturbEndTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_system_settings);
		init();
		initListener();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		if (LoginControler.checkIsElggLogin()) {
			loginUid = MyApp.userInfo.getUid();// 获得登录的UID
			user = MyApp.userInfo.getUser();
		}
		unDisturbStartTime = ConfigControler.getInstance().getUnDisturbStartTime();
		unDisturbEndTime = ConfigControler.getInstance().getUnDisturbEndTime();
		back = (ImageButton) findViewById(R.id.back);

		weixinSwitch = (SwitchButton) findViewById(R.id.weixin_switch);
		isring_switch = (SwitchButton) findViewById(R.id.isring_switch);
		isvibrate_switch = (SwitchButton) findViewById(R.id.isvibrate_switch);
		undisturb_switch = (SwitchButton) findViewById(R.id.undisturb_switch);
		undisturb_starttime_layout = (RelativeLayout) findViewById(R.id.undisturb_starttime_layout);
		undisturb_endtime_layout = (RelativeLayout) findViewById(R.id.undisturb_endtime_layout);
		undisturb_time = (LinearLayout) findViewById(R.id.undisturb_time);
		undisturb_start_time = (TextView) findViewById(R.id.undisturb_start_time);
		undisturb_end_time = (TextView) findViewById(R.id.undisturb_end_time);
		undisturb_start_time.setText(unDisturbStartTime.substring(0, 5));
		undisturb_end_time.setText(unDisturbEndTime.substring(0, 5));
		
		// These setChecked calls run before initListener attaches the listeners, so loading the
		// saved state fires no change handler and starts no server request. With no user, the
		// switches keep their layout defaults.
		if (user != null) {
			// 状态栏 微信 的开关
			if (user.getWxflag() == 1)
				weixinSwitch.setChecked(true);
			
			if(ConfigControler.getInstance().getGlobalRing())
				isring_switch.setChecked(true);
			if (ConfigControler.getInstance().getGlobalVibrate()) {
				isvibrate_switch.setChecked(true);
			} 
			if(ConfigControler.getInstance().getGlobalDistrub()){
				undisturb_switch.setChecked(true);
				undisturb_time.setVisibility(View.VISIBLE);
			}else {
				undisturb_time.setVisibility(View.GONE);
			}
		}

	}

	private void initListener() {
		undisturb_starttime_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens at the current start time in 24-hour mode. The hour is parsed
				// up to the first colon and the minute from the two characters after it.
				new TimePickerDialog(ScreenSystemSettings.this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The choice is rejected only when it falls after the end time. With end
						// "15:00:00": 14:59 passes because 14 < 15; 15:00 passes because 0 <= 0
						// makes the excluded case true; 15:01 and 16:00 are rejected. So the start
						// may equal the end but not exceed it.
						if(hourOfDay >= Integer.parseInt(unDisturbEndTime.substring(0,2)) && (!(hourOfDay == Integer.parseInt(unDisturbEndTime.substring(0,2)) && minute <= Integer.parseInt(unDisturbEndTime.substring(3,5))))){
							Toast.makeText(ScreenSystemSettings.this, getResources().getString(R.string.end_time_later), Toast.LENGTH_SHORT).show();
						}else {
							// Zero padding plus ":00" seconds keeps the fixed-width format, for
							// example 9 and 5 give "09:05:00".
							unDisturbStartTime = String.format("%02d:%02d",hourOfDay,minute)+":00";
							ConfigControler.getInstance().setUnDisturbStartTime(unDisturbStartTime);
							undisturb_start_time.setText(unDisturbStartTime.substring(0, 5));
						}
					}
				},Integer.parseInt(unDisturbStartTime.substring(0,unDisturbStartTime.indexOf(":"))),Integer.parseInt(unDisturbStartTime.substring(unDisturbStartTime.indexOf(":")+1,unDisturbStartTime.indexOf(":")+3)),true).show();
			}
		});
		
		undisturb_endtime_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new TimePickerDialog(ScreenSystemSettings.this, new TimePickerDialog.OnTimeSetListener() {

					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Mirrors the start check: with start "08:00:00", 07:59 is rejected, while
						// 08:00, 08:30 and 09:00 pass. So the end may equal the start but not come
						// before it.
						if(hourOfDay <= Integer.parseInt(unDisturbStartTime.substring(0,2)) && (!(hourOfDay == Integer.parseInt(unDisturbStartTime.substring(0,2)) && minute >= Integer.parseInt(unDisturbStartTime.substring(3,5))))){
							Toast.makeText(ScreenSystemSettings.this, getResources().getString(R.string.end_time_later), Toast.LENGTH_SHORT).show();
						}else {
							unDisturbEndTime = String.format("%02d:%02d",hourOfDay,minute)+":00";
							ConfigControler.getInstance().setUnDisturbEndTime(unDisturbEndTime);
							undisturb_end_time.setText(unDisturbEndTime.substring(0, 5));
						}
					}
				},Integer.parseInt(unDisturbEndTime.substring(0,2)),Integer.parseInt(unDisturbEndTime.substring(3,5)),true).show();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		// 微信 开关监听
		weixinSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (user != null) {
							int change = isChecked ? 1 : 0;
							// A request is sent only when the switch differs from the cached
							// wxflag. Because of this, the handlers' programmatic setChecked
							// revert after a failure fires this listener with a value equal to the
							// unchanged wxflag and starts nothing.
							if (user.getWxflag() != change) {
								if (isChecked) {
									setWXReceive();
								} else {
									cancelWXReceive();

								}
							}
						} else {
							if (isChecked) {
								Toast.makeText(
										ScreenSystemSettings.this,
										getResources().getString(
												R.string.getting_information_please_later),
										Toast.LENGTH_SHORT).show();
								// Reverting fires this listener again with false, which falls into
								// this branch and does nothing because isChecked is false.
								weixinSwitch.setChecked(false);
							}

						}
					}
				});
		
		//响铃设置(客户端)
		isring_switch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (user != null) {
					int change = isChecked ? 1 : 0;
					boolean change_b = false;
					if(change == 1)change_b = true;
					// change_b always ends equal to isChecked, so both branches save the switch's
					// new state, and only when it differs from the stored value.
					if (ConfigControler.getInstance().getGlobalRing() != change_b) {
						if (isChecked) {
								ConfigControler.getInstance().saveGlobalRing(change_b);
						} else {
								ConfigControler.getInstance().saveGlobalRing(change_b);
						}
					}
				} else {
					if (isChecked) {
						Toast.makeText(
								ScreenSystemSettings.this,
								getResources().getString(
										R.string.getting_information_please_later),
								Toast.LENGTH_SHORT).show();
						isring_switch.setChecked(false);
					}
					
				}
			}
		});
		
		//震动设置
		isvibrate_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (user != null) {
					int change = isChecked ? 1 : 0;
					boolean change_b = false;
					if(change == 1)change_b = true;
					// Same pattern as the ring switch: the new state is saved only when it differs
					// from the stored vibrate flag.
					if (ConfigControler.getInstance().getGlobalVibrate() != change_b) {
						if (isChecked) {
							ConfigControler.getInstance().saveGlobalVibrate(change_b);
						} else {
							ConfigControler.getInstance().saveGlobalVibrate(change_b);
						}
					}
				} else {
					if (isChecked) {
						Toast.makeText(
								ScreenSystemSettings.this,
								getResources().getString(
										R.string.getting_information_please_later),
								Toast.LENGTH_SHORT).show();
						isvibrate_switch.setChecked(false);
					}
					
				}
				
			}
		});
		
		//免打扰设置
		undisturb_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (user != null) {
					int change = isChecked ? 1 : 0;
					boolean change_b = false;
					if(change == 1)change_b = true;
					// Enabling refreshes both labels from the in-memory times before saving the
					// flag. Disabling resets the stored and in-memory times to "08:00:00" and
					// "15:00:00", so the next enable shows these defaults.
					if (ConfigControler.getInstance().getGlobalDistrub() != change_b) {
						if (isChecked) {
							undisturb_time.setVisibility(View.VISIBLE);
							undisturb_start_time.setText(unDisturbStartTime.substring(0, 5));
							undisturb_end_time.setText(unDisturbEndTime.substring(0, 5));
							ConfigControler.getInstance().saveGlobalDistrub(change_b);
						} else {
							undisturb_time.setVisibility(View.GONE);
							ConfigControler.getInstance().setUnDisturbStartTime("08:00:00");
							ConfigControler.getInstance().setUnDisturbEndTime("15:00:00");
							unDisturbStartTime = "08:00:00";
							unDisturbEndTime = "15:00:00";
							ConfigControler.getInstance().saveGlobalDistrub(change_b);
						}
					}
				} else {
					if (isChecked) {
						Toast.makeText(
								ScreenSystemSettings.this,
								getResources().getString(
										R.string.getting_information_please_later),
								Toast.LENGTH_SHORT).show();
						undisturb_switch.setChecked(false);
					}
					
				}
				
			}
		});
	}
	
	
	private void setWXReceive() {
		// The dialog is created with cancelable false, so it stays up until closeProgressDialog
		// runs. A dialog that is non-null but not showing blocks a new request.
		if (progressDialog == null || progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(ScreenSystemSettings.this, "",
					getResources().getString(R.string.set_up_submitting), true,
					false);
			// Each outcome is reduced to one code for handleSetWXReceiveResult: 1 when the parsed
			// response is true, 0 for a request error or a false result, or the status code of a
			// BaseException thrown while parsing.
			MyApp.getIelggControler().asyncSetWXFLag(1,
					new RequestListener() {

						@Override
						public void onError(BaseException e) {
							handleSetWXReceiveResult(0);
						}

						@Override
						public void onComplete(String response) {
							try {
								boolean res = MyApp.getIldapResultHandle()
										.analysisSetWXFlag(response);
								if (res) {
									handleSetWXReceiveResult(1);
								} else {
									handleSetWXReceiveResult(0);
								}
							} catch (BaseException e) {
								e.printStackTrace();
								handleSetWXReceiveResult(e.getStatusCode());
							}

						}
					});
		}
	}

	private void handleSetWXReceiveResult(int what) {
		switch (what) {
		// On success, the in-memory user is updated first and then the database; the toast and
		// dialog dismissal wait for the database callback.
		case 1:
			if (user != null&&loginUid!=null) {
				user.setWxflag(1);
				asyncUpdateDBContactsWXFlag(loginUid, loginUid, 1,
						new CallBack() {

							@Override
							public void onFinish() {
								Toast.makeText(
										ScreenSystemSettings.this,
										getResources().getString(
												R.string.set_up_success),
										Toast.LENGTH_SHORT).show();
								closeProgressDialog();
							}
						});
			}

			break;
		// This status code reverts the switch, closes the dialog and opens the account-binding
		// prompt instead of the generic failure toast.
		case 20506:
			if (weixinSwitch != null) {
				weixinSwitch.setChecked(false);
			}
			closeProgressDialog();
			startPromptDialog();
			break;
		// Any other code, including 0, reverts the switch. Because wxflag was not changed, that
		// revert starts no new request.
		default:
			if (weixinSwitch != null) {
				weixinSwitch.setChecked(false);
			}
			Toast.makeText(ScreenSystemSettings.this,
					getResources().getString(R.string.set_up_failed),
					Toast.LENGTH_SHORT).show();
			closeProgressDialog();
			break;
		}
	}

	private void cancelWXReceive() {
		if (progressDialog == null || progressDialog.isShowing()) {
			progressDialog = ProgressDialog.show(ScreenSystemSettings.this, "",
					getResources().getString(R.string.set_up_canceling), true,
					false);
			// Same flow as setWXReceive with flag 0, but the cancel handler has no special status
			// code: every failure re-checks the switch.
			MyApp.getIelggControler().asyncSetWXFLag(0,
					new RequestListener() {

						@Override
						public void onError(BaseException e) {
							handleCancelWXReceiveResult(0);
						}

						@Override
						public void onComplete(String response) {
							try {
								boolean res = MyApp.getIldapResultHandle()
										.analysisSetWXFlag(response);
								if (res) {
									handleCancelWXReceiveResult(1);
								} else {
									handleCancelWXReceiveResult(0);
								}
							} catch (BaseException e) {
								e.printStackTrace();
								handleCancelWXReceiveResult(e.getStatusCode());
							}
						}
					});
		}
	}

	private void handleCancelWXReceiveResult(int what) {
		switch (what) {
		case 1:
			if (user != null&&loginUid!=null) {
				user.setWxflag(0);
				asyncUpdateDBContactsWXFlag(loginUid, loginUid, 0,
						new CallBack() {

							@Override
							public void onFinish() {
								Toast.makeText(
										ScreenSystemSettings.this,
										getResources().getString(
												R.string.cancel_success),
										Toast.LENGTH_SHORT).show();
								closeProgressDialog();
							}
						});
			}

			break;
		default:
			if (weixinSwitch != null) {
				weixinSwitch.setChecked(true);
			}
			Toast.makeText(ScreenSystemSettings.this,
					getResources().getString(R.string.cancel_failed),
					Toast.LENGTH_SHORT).show();
			closeProgressDialog();
			break;
		}
	}
	
	/**
	 * doInBackground runs the database update on MyApp.GLOABLE_ASYNC_TASK_EXECUTOR, while
	 * onPostExecute runs on the UI thread, so the callback may show toasts and dismiss the dialog.
	 * Both callers pass loginUid for uid and loginUid alike.
	 */
	private void asyncUpdateDBContactsWXFlag(final String uid,
			final String loginUid, final int wxflag, final CallBack callback) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected List<GroupMember> doInBackground(Object... params) {
				DatabaseControler.getInstance().updateContactsWxflag(uid,
						loginUid, wxflag);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				if (callback != null) {
					callback.onFinish();
				}

			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);

	}

	private void closeProgressDialog() {
		// Resetting to null after dismissal lets the next setWXReceive or cancelWXReceive pass its
		// null check and show a fresh dialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 让用户绑定微信帐号
	 */
	private void startPromptDialog() {
		CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(
				ScreenSystemSettings.this);
		dialogBuilder.setMessage(getResources().getString(
				R.string.bindweixin_prompt));
		dialogBuilder.setTitle(getResources().getString(R.string.info_prompt));
		// Confirming opens ScreenWebBrowser at MyApp.bindWeixinUrl with the bind title. Touches
		// outside are ignored, so the dialog closes only through one of its buttons.
		dialogBuilder.setPositiveButton(
				getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent newIntent = new Intent(ScreenSystemSettings.this,
								ScreenWebBrowser.class);
						newIntent.putExtra("url", MyApp.bindWeixinUrl);
						newIntent.putExtra(
								"title",
								getResources()
										.getString(R.string.bindweixin));
						startActivity(newIntent);
						dialog.dismiss();
					}
				});
		dialogBuilder.setNegativeButton(
				getResources().getString(R.string.operation_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		CustomDialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	
	private void back(){
		onBackPressed();
	}
	
	
	/**
	 * Completion hook that asyncUpdateDBContactsWXFlag invokes from onPostExecute.
	 */
	public interface CallBack {
		public void onFinish();
	}
	
	/**
	 * Dismisses the dialog on the first back-key event, where the repeat count is 0, and returns
	 * false so the key event is not consumed.
	 */
	private static class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
				dialog.dismiss();
			}
			return false;
		}
	}
}
