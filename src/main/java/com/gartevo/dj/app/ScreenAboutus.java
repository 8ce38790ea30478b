/*
 * Shows the about screen: the installed version name, an update marker, and rows that open the
 * new-version screen and a help page in ScreenWebBrowser. On creation the marker is hidden. It is
 * shown again if the app-version record stored by ConfigControler parses and
 * UpdateManager.isUpdate accepts its version. checkUpdate can also fetch android.json from the
 * update server behind a progress dialog, and shows the marker when UpdateManager.checkUpdate2
 * returns true. The isCheckRunning and isExists flags tell late network callbacks whether the
 * check was cancelled or the activity destroyed.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.download.UpdateManager;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.AppVersion;
import com.galrazo.library.model.UserInfoModel;
import com.galrazo.library.utils.net.RequestListener;

public class ScreenAboutus extends Activity {
	private View updateApp;
	private static final String helpUrl = MyApp.helpUrl;
	/**
	 * True while a network check is in flight, so a second checkUpdate call returns early.
	 * Pressing back on the dialog clears it, and the pending result is then ignored.
	 */
	private volatile boolean isCheckRunning = false;
	private ProgressDialog progressDialog;
	private TextView vername;
	/**
	 * Titles indexed by item position. It holds only index 0, so initAboutItem works only with
	 * index 0.
	 */
	private String aboutTextviewArray[] = {MyApp.getStringResources(R.string.check_new_version)};
	private View verisonUpdate;
	private ImageButton back;
	/**
	 * Cleared in onDestroy so late callbacks skip dialogs and toasts for a finished activity.
	 */
	private boolean isExists = true;
	private View rlHelp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_aboutus);
		init();
		listener();
	}

	private void init() {
		vername = (TextView) findViewById(R.id.vername);
		back = (ImageButton) findViewById(R.id.back);

		updateApp = findViewById(R.id.updateApp);
		updateApp.setVisibility(View.GONE);
		verisonUpdate = findViewById(R.id.version_update);
		rlHelp = findViewById(R.id.rl_help);
		initdata();
		// Runs after init has hidden the marker, so the marker appears only when the stored record
		// qualifies. A null record or a parse failure leaves it hidden.
		checkUpdateVersion();
	}

	private void checkUpdateVersion() {
		String appUpdateInfo = ConfigControler.getShareInfo();
		if (appUpdateInfo != null) {
			try {
				AppVersion version = MyApp.getIelggResultHandle()
						.analysisGetAppVersion(appUpdateInfo);
				if (version != null) {
					if (UpdateManager.isUpdate(version.getVersion(),
							getApplicationContext())) {
						updateApp.setVisibility(View.VISIBLE);
					}
				}
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
	}

	private void initdata() {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// Shows versionName of this app's own package. If the lookup fails, the exception is
			// only printed and the label keeps its layout text.
			vername.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void listener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		verisonUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent intent = new Intent(ScreenAboutus.this,NewVersionActivity.class);
			    startActivity(intent);
			}
		});
		rlHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenAboutus.this,ScreenWebBrowser.class);
				intent.putExtra("url",helpUrl);
				startActivity(intent);
			}
		});
	}

	private void initAboutItem(View view, int index) {
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(aboutTextviewArray[index]);
		view.setOnClickListener(new MyOnClickListener(index));
	}

	private void checkUpdate() {
		// The Handler is bound to the calling thread's looper, so the check body runs later on
		// that thread rather than inside the click.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				UserInfoModel userInfo = MyApp.userInfo;
				// Skips the check when one is already running, MyApp.userInfo is null, or no
				// update server is set. The flag is set before any UI appears.
				if (isCheckRunning || userInfo == null
						|| TextUtils.isEmpty(MyApp.updateService))
					return;
				else
					isCheckRunning = true;
				// The dialog is indeterminate and not cancelable, so only the key listener below
				// can close it early.
				progressDialog = ProgressDialog.show(
						ScreenAboutus.this,
						"",
						getResources().getString(R.string.version_getting),
						true, false);
				progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(
							DialogInterface paramDialogInterface,
							int paramInt, KeyEvent paramKeyEvent) {
						// Back on key-down abandons the check; clearing the flag makes onComplete
						// return without touching the UI. Returning false leaves the key to the
						// dialog too.
						if ((paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN)
								&& (paramKeyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
							isCheckRunning = false;
							if (progressDialog != null && isExists) {
								progressDialog.dismiss();
								progressDialog = null;
							}
						}
						return false;
					}
				});
				final String serviceIp = MyApp.updateService;
				// Requests serviceIp + "/android.json". The same prefix is later joined with the
				// parsed apkUrl to form the download URL.
				MyApp.getIelggControler().getAppVersion(
						serviceIp
								+ "/android.json",
								new RequestListener() {  
									public void onComplete(String result) {
										// A result that arrives after a back-cancel is ignored
										// entirely.
										if (!isCheckRunning)
											return;
										if(isExists){
										isCheckRunning = false;
										if (progressDialog != null) {
											progressDialog.dismiss();
											progressDialog = null;

										}
										// A null result, a null parse and a BaseException all show
										// the same check-failed toast.
										if (result != null) {
											AppVersion version;
											try {
												version = MyApp
														.getIelggResultHandle()
														.analysisGetAppVersion(result);

												if (version != null) {
													UpdateManager update = new UpdateManager(
															serviceIp
																	+ version.getApkUrl(),
																	version.getVersion(),
																	version.getDescription(),
																	ScreenAboutus.this,
																	new DialogOnKeyListener());
													// checkUpdate2 decides whether the fetched version
													// counts as an update, and only then is the marker
													// shown.
													if (update
															.checkUpdate2()) {
														findViewById(
																R.id.updateApp)
																.setVisibility(
																		View.VISIBLE);
													}
												} else {
													Toast.makeText(
															ScreenAboutus.this,
															getResources()
																	.getString(
																			R.string.check_version_failed),
																			Toast.LENGTH_SHORT)
															.show();
												}
											} catch (BaseException e) {
												Toast.makeText(
														ScreenAboutus.this,
														getResources()
																.getString(
																		R.string.check_version_failed),
																		Toast.LENGTH_SHORT)
														.show();
												e.printStackTrace();
											}
										} else {
											Toast.makeText(
													ScreenAboutus.this,
													getResources()
															.getString(
																	R.string.check_version_failed),
																	Toast.LENGTH_SHORT)
													.show();
										}
								            }
							            }
										public void onError(BaseException e) {
											// The flag is cleared even if the activity is gone,
											// but the dialog and toast are touched only while it
											// exists.
											isCheckRunning = false;
											if (isExists) {
												if (progressDialog != null) {
													progressDialog.dismiss();
													progressDialog = null;

												}
												Toast.makeText(
														ScreenAboutus.this,
														getResources()
																.getString(
																		R.string.check_version_failed),
																		Toast.LENGTH_SHORT)
														.show();
											}
											e.printStackTrace();
										}
									});
			}
		});
	}

	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface paramDialogInterface,
				int paramInt, KeyEvent paramKeyEvent) {
			if (paramInt == 4) {
				paramKeyEvent.getRepeatCount();
			}
			return false;
		}
	}

	@Override
	public void onDestroy() {
		// Marks the activity as gone before teardown, so pending callbacks that check isExists
		// leave the UI alone.
		isExists = false;
		super.onDestroy();
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		public MyOnClickListener(int position) {
			index = position;
		}
		public void onClick(View v) {
			// Only position 0 has an action, which starts the update check; other positions do
			// nothing.
			switch (index) {
			case 0:
				checkUpdate();
				break;
			}
		}
	}
}
