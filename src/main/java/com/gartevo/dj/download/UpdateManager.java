/*
 * Checks whether a newer app build exists and asks the user to install it. checkAppUpdate and
 * checkAppUpdate2 post a task that runs only when no check is in progress, a user is logged in and
 * an update service address is set; the task fetches serviceIp + "/android.json". The JSON reply
 * is cached through ConfigControler.saveShareInfo, and a failed fetch falls back to the cached
 * copy. The parsed AppVersion builds an instance whose checkUpdate compares version codes with the
 * installed package and shows either an optional dialog or a forced one. Accepting starts
 * UpdateService with the APK URL. The static MyApp.isAlreadyStartUpdate flag keeps checks from
 * overlapping, and the static noticeDialog lets only one dialog show at a time.
 */
package com.gartevo.dj.download;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.gartevo.dj.R;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.AppVersion;
import com.galrazo.library.model.UserInfoModel;
import com.galrazo.library.utils.net.RequestListener;

import org.linphone.mediastream.Version;

public class UpdateManager {
	// 更新提示对话框
	public static Dialog noticeDialog;
	/* 更新地址 */
	private String url;
	/* 新版本的版本号 */
	private int ver;
	/* 强制更新的版本号 */
	private int enforcedVer;
	/**
	 * Dialog message; when null or empty, a string resource is shown instead.
	 */
	private String memo;
	/**
	 * Used for version lookup, building the dialog, sending the logout broadcast and starting
	 * UpdateService.
	 */
	private Context mContext;

	private DialogInterface.OnKeyListener onkeyListener;

	/**
	 * enforcedVer stays 0 here, and isEnforcedUpdate treats 0 as never forced.
	 */
	public UpdateManager(String url, int ver, String memo, Context context,
			DialogInterface.OnKeyListener onkeyListener) {
		this.url = url;
		this.ver = ver;
		this.memo = memo;
		this.mContext = context;
		this.onkeyListener = onkeyListener;
	}

	public UpdateManager(String url, int ver, int enforcedVer, String memo,
			Context context, DialogInterface.OnKeyListener onkeyListener) {
		this.url = url;
		this.ver = ver;
		this.enforcedVer = enforcedVer;
		this.memo = memo;
		this.mContext = context;
		this.onkeyListener = onkeyListener;
	}

	/**
	 * app检查更新2
	 * 
	 * @param context
	 */
	public static void checkAppUpdate2(final Context context) {
		// The Handler binds to the caller's Looper, so the check runs later on the calling thread,
		// which must have a Looper.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				UserInfoModel userInfo = MyApp.userInfo;
				if (!MyApp.isAlreadyStartUpdate && userInfo != null
						&& !TextUtils.isEmpty(MyApp.updateService)) {
					// Set before the request so a second call cannot start another fetch;
					// handleUpdate2 clears it when the reply arrives.
					MyApp.isAlreadyStartUpdate = true;
					final String serviceIp = MyApp.updateService;
					// The same address is later put in front of the APK URL.
					MyApp.getIelggControler().getAppVersion(
							serviceIp + "/android.json", new RequestListener() {
								@Override
								public void onError(BaseException e) {
									e.printStackTrace();
									handleUpdate2(context, serviceIp, null);
								}

								@Override
								public void onComplete(String response) {
									handleUpdate2(context, serviceIp, response);
								}
							});
				}
			}
		});
	}

	/**
	 * app检查更新
	 * 
	 * @param context
	 */
	public static void checkAppUpdate(final Context context) {
		// Same as checkAppUpdate2 except that the reply goes to handleUpdate, which does not
		// compare against the cached version.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				UserInfoModel userInfo = MyApp.userInfo;
				if (!MyApp.isAlreadyStartUpdate && userInfo != null
						&& !TextUtils.isEmpty(MyApp.updateService)) {
					MyApp.isAlreadyStartUpdate = true;
					final String serviceIp = MyApp.updateService;
					MyApp.getIelggControler().getAppVersion(
							serviceIp + "/android.json", new RequestListener() {
								@Override
								public void onError(BaseException e) {
									e.printStackTrace();
									UpdateManager.handleUpdate(context,
											serviceIp, null);
								}

								@Override
								public void onComplete(String response) {
									UpdateManager.handleUpdate(context,
											serviceIp, response);
								}
							});
				}
			}
		});
	}

	/**
	 * Parses the previously cached JSON before overwriting it. If the fetched version code equals
	 * the cached one, no dialog is shown. Example: cached 12 and fetched 12 gives no dialog;
	 * cached 12 and fetched 13 goes on to checkUpdate. After a network failure the cache becomes
	 * the response and tempappVersion stays null, so the dialog can appear.
	 */
	static void handleUpdate2(Context context, String serviceIp, String response) {
		// 本次检查已结束，之后（每日定时、服务器通知）可再次检查
		MyApp.isAlreadyStartUpdate = false;
		AppVersion tempappVersion = null;
		boolean isshowdig = true;
		if (response != null) {
			String appUpdateInfo = ConfigControler.getShareInfo();
			// The cache is parsed only when it has more than five characters.
			if (appUpdateInfo != null && !appUpdateInfo.equals("")
					&& appUpdateInfo.length() > 5) {
                try {
					tempappVersion = MyApp.getIelggResultHandle()
							.analysisGetAppVersion(appUpdateInfo);
				} catch (BaseException e1) {
					e1.printStackTrace();
				}
			}
			// Writes the cache only when the reply differs from it.
			if (!response.equals(appUpdateInfo)) {
				ConfigControler.saveShareInfo(response);
			}
		} else {// 网络获取失败则检查本地
			String appUpdateInfo = ConfigControler.getShareInfo();
			// With no cache this stays null and nothing further happens.
			response = appUpdateInfo;
		}
		if (response != null) {
			AppVersion appVersion;
			try {
				appVersion = MyApp.getIelggResultHandle()
						.analysisGetAppVersion(response);
				if (appVersion != null) {
					if (null != tempappVersion
							&& tempappVersion.getVersion() == appVersion
									.getVersion())
						isshowdig = false;
				}
				if (appVersion != null && isshowdig) {
					// The APK URL in the JSON is relative to the service address.
					UpdateManager update = new UpdateManager(serviceIp
							+ appVersion.getApkUrl(), appVersion.getVersion(),
							appVersion.getEnforcedVersion(),
							appVersion.getDescription(), context,
							new DialogOnKeyListener());
					update.checkUpdate();
				}
			} catch (BaseException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * app本地检查更新
	 * 
	 * @param context
	 */
	static void handleUpdate(Context context, String serviceIp, String response) {
		if (response != null) {
			String appUpdateInfo = ConfigControler.getShareInfo();
			if (!response.equals(appUpdateInfo)) {
				ConfigControler.saveShareInfo(response);
			}
		} else {
			// 网络获取失败则检查本地
			String appUpdateInfo = ConfigControler.getShareInfo();
			response = appUpdateInfo;
		}
		if (response != null) {
			AppVersion appVersion;
			try {
				appVersion = MyApp.getIelggResultHandle()
						.analysisGetAppVersion(response);
				if (appVersion != null) {
					UpdateManager update = new UpdateManager(serviceIp
							+ appVersion.getApkUrl(), appVersion.getVersion(),
							appVersion.getEnforcedVersion(),
							appVersion.getDescription(), context,
							new DialogOnKeyListener());
					update.checkUpdate();
				}
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 本地判断新本版中是否强制升级
	 * 
	 * @param mContext
	 * @return
	 */
	public static boolean checkIsEnforcedByNativeInfo(Context mContext) {
		// Uses only the cached JSON, with no network call. Returns false when there is no cache,
		// when parsing fails, or when the update is not forced.
		String appUpdateInfo = ConfigControler.getShareInfo();
		AppVersion appVersion;
		if (appUpdateInfo != null) {
			try {
				appVersion = MyApp.getIelggResultHandle()
						.analysisGetAppVersion(appUpdateInfo);
				if (appVersion != null
						&& isEnforcedUpdate(appVersion.getEnforcedVersion(),
								mContext)) {
					return true;
				}
			} catch (BaseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * app检查更新2，不强制更新
	 * 
	 * @return
	 */
	public boolean checkUpdate2() {
		// Shows no dialog. Returns true whenever a newer version exists, whether forced or not,
		// and false otherwise.
		int newVersionCode = this.ver;
		if (isUpdate(newVersionCode, mContext)) {// 检查是否是最新版本,有更新
			if (!isEnforcedUpdate(this.enforcedVer, mContext)) {
				return true;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * app检查更新
	 * 
	 * @return
	 */
	public boolean checkUpdate() {
		// Returns whether a newer version exists, and chooses the forced or optional dialog.
		boolean handled = true;
		int newVersionCode = this.ver;
		if (isUpdate(newVersionCode, mContext)) {// 检查是否是最新版本,有更新
			if (!isEnforcedUpdate(this.enforcedVer, mContext)) {
				showNoticeDialog();
			} else {
				showNoticeDialogY();
			}
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * 检查指定Context中是否有更新
	 * 
	 * @param newVersionCode
	 *            新的版本号
	 * @param mContext
	 *            要对比的context
	 * @return
	 */
	public static boolean isUpdate(int newVersionCode, Context mContext) {
		int versionCode = getVersionCode(mContext);
		// Strictly greater: installed 12 and new 12 gives false. If the package lookup failed,
		// versionCode is -1, so any non-negative new code counts as an update.
		if (newVersionCode > versionCode) {
			return true;
		}
		return false;
	}

	private static boolean isEnforcedUpdate(int enforcedVersion, Context mContext) {
		int versionCode = getVersionCode(mContext);
		// An enforcedVersion of 0 or less means no forced update. Example: installed 10 and
		// enforced 11 is forced; installed 11 and enforced 11 is not.
		if (enforcedVersion > 0 && versionCode < enforcedVersion) {
			return true;
		}
		return false;
	}

	private static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = context.getPackageManager().getPackageInfo(
					MyApp.mainPackage, 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean checkContextIsFinishOnApi17(Activity activity) {
		// isDestroyed exists only from API 17, hence this separate variant. Returns true when the
		// activity can no longer host a normal dialog.
		if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
			return true;
		}
		return false;
	}

	private boolean checkContextIsFinish(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return true;
		}
		return false;
	}

	/**
	 * 显示提示对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		if (noticeDialog == null || !noticeDialog.isShowing()) {
			// With a null context no dialog is shown.
			if (mContext != null) {
				// Stays true for non-Activity contexts such as a Service; only a live Activity
				// gets an ordinary dialog window instead of a system alert window.
				boolean isSystemAlert = true;
				if (mContext instanceof Activity) {
					Activity activity = (Activity) mContext;
					if (Version.sdkAboveOrEqual(17)) {
						isSystemAlert = this.checkContextIsFinishOnApi17(activity);
					} else {
						isSystemAlert = this.checkContextIsFinish(activity);
					}
				}
				Builder builder = new AlertDialog.Builder(mContext);
				// DialogOnKeyListener consumes every key, so the back key does not close the
				// dialog.
				builder.setOnKeyListener(onkeyListener);
				builder.setTitle(R.string.soft_update_title);
				if (memo != null && !memo.equals(""))
					builder.setMessage(memo);
				else
					builder.setMessage(R.string.soft_update_info);
				// 更新
				builder.setPositiveButton(R.string.soft_update_updatebtn,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 启动下载服务
								openUpdateSerive();
							}
						});
				// 稍后更新
				builder.setNegativeButton(R.string.soft_update_later,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				// Kept in the static field so later calls see that a dialog is already showing.
				noticeDialog = builder.create();
				if (isSystemAlert) {
					noticeDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
				// With outside touches ignored and keys consumed, only the buttons close the
				// dialog.
				noticeDialog.setCanceledOnTouchOutside(false);
				noticeDialog.show();
			}
		}
	}

	private void showNoticeDialogY() {
		// Clears the guard so a later check can run; accepting sets it again, which blocks new
		// checks once the download starts.
		MyApp.isAlreadyStartUpdate = false;
		// 构造对话框
		if (noticeDialog == null || !noticeDialog.isShowing()) {
			if (mContext != null) {
				boolean isSystemAlert = true;
				if (mContext instanceof Activity) {
					Activity activity = (Activity) mContext;
					if (Version.sdkAboveOrEqual(17)) {
						isSystemAlert = this.checkContextIsFinishOnApi17(activity);
					} else {
						isSystemAlert = this.checkContextIsFinish(activity);
					}
				}
				// No negative button is added, so the only way out is to update.
				Builder builder = new AlertDialog.Builder(mContext);
				builder.setOnKeyListener(onkeyListener);
				builder.setTitle(R.string.soft_update_title);
				if (memo != null && !memo.equals(""))
					builder.setMessage(memo);
				else
					builder.setMessage(R.string.soft_force_update_info);
				// 更新
				builder.setPositiveButton(R.string.soft_update_updatebtn,
						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 注销后启动下载服务
								MyApp.isAlreadyStartUpdate = true;
								// The user is logged out and the logout broadcast is sent before
								// the download service starts.
								LoginControler.getInstance().logOut();
								mContext.sendBroadcast(new Intent(
										MyApp.ACTION_USERLOGOUTSUCCESS));
								openUpdateSerive();
							}
						});

				noticeDialog = builder.create();
				if (isSystemAlert) {
					noticeDialog.getWindow().setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				}
				noticeDialog.setCanceledOnTouchOutside(false);
				noticeDialog.show();
			}
		}
	}

	/**
	 * Hands the full APK URL to UpdateService in the "url" extra.
	 */
	public void openUpdateSerive() {
		Intent intent = new Intent(mContext, UpdateService.class);
		intent.putExtra("url", url);
		mContext.startService(intent);
	}

	private static class DialogOnKeyListener implements DialogInterface.OnKeyListener {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getRepeatCount() == 0) {
					// 不让返回
					return true;
				}
			}
			return true;
		}

	}

}
