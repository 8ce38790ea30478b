package com.gartevo.dj.app.webbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.gartevo.dj.FileManager.FileExplorerTabActivity;
import com.gartevo.dj.JS.DecodeJSON;
import com.gartevo.dj.JS.GenerateCallBackString;
import com.gartevo.dj.R;
import com.gartevo.dj.app.ChoosePhotoPopWindow;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.RecAudioPopWindow;
import com.gartevo.dj.app.ScreenGroupEnterpriseMemberPicker;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.app.ScreenLogin;
import com.gartevo.dj.app.ScreenMain;
import com.gartevo.dj.app.gallery.GalleryPickerActivity;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.SearchResultModel;
import com.gartevo.dj.model.WebCallJSModel;
import com.gartevo.dj.mqtt.MQTTClientManager;
import com.gartevo.dj.utils.CameraMonitorUtils;
import com.gartevo.dj.utils.CommonUtils;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.DateTimeUtils;
import com.gartevo.dj.utils.DeviceUtils;
import com.gartevo.dj.utils.LocationUtil;
import com.gartevo.dj.utils.SearchContacts;
import com.gartevo.dj.utils.phone.PhoneUtils;
import com.gartevo.dj.utils.view.CustomDialog;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.IMContent;
import com.galrazo.library.model.LightAppCache;
import com.galrazo.library.model.MediaEntity;
import com.galrazo.library.model.TransferModel;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.LogUtils;
import com.galrazo.library.utils.net.CheckNetWork;
import com.galrazo.library.utils.net.HttpTransfer;
import com.galrazo.library.utils.net.RequestListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCoreListenerBase;

public class JavaScriptInterfaceImpl implements AMapLocationListener
		, SensorEventListener {

	private Activity context;
	private WebView webView;
	private Map<String, String> wcjsMap;
	public static boolean allowBack = true;

	private static final int FILE_SELECT = 10;
	public static final int VIDEO_SELECT = 4;
	public static final int PIC_SELECT = 5;
	public static final int AT_SELECT = 6;
	public static final int PHOTOZOOM = 2;
	public static final int SELECT_CONTACTS = 10001;
	public static final int SHOOT_VIDEO = 9999;
	public static final int PHOTOHRAPH = 9001;
	public static final int CHOOSE_PIC = 9002;
	private String lightAppID = "1";

	private ProgressDialog myPD = null;
	private MediaRecorder mRecorder;
	private Handler handler;
	private String fileName;
	private ArrayList<File> fileList;
	private File startFile, soundFile;
	private ArrayList<TransferModel> downloadList;
	private TransferModel uploadModel;
	private int recLen;
	public static String RecStatus = "Cancel";
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private String path = "Audio";
	private boolean bl = true;
	private MediaPlayer urlPlayer = null;
	private int duration = 0;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	private Timer playTimer;
	private RecordingAudioListener ral;
	private RecAudioPopWindow rapw;

	private String sysEvent_call_msg = null;
	private String sysEvent_screenLock_msg = null;
	private String sysEvent_appBackground_msg = null;

	private String proximity_monitor_msg = null;
	private String motion_monitor_msg = null;

	private String uploadRequestMsg;

	private TelephonyManager tm = null;
	private PhoneStateListener phoneListener = null;
	private BroadcastReceiver broadcastReceiver;
	private SensorManager sm = null;
	private int roximityMonitorType = 1;
	private int motionMonitorType = 1;

	private String motionType = null;
	private ChoosePhotoPopWindow cppw;
	private File imageFile;

	private LinphoneCoreListenerBase mListener;

	public static String callType = "unknow";
	public static String callID = "" + System.currentTimeMillis();
	public static boolean muteMode = false;
	public static boolean speakerMode = false;

	public interface RecordProgressCallback {
		public void onProgress(int progress);

		public void voiceMaxAmplitude(int amplitude);
	}

	public interface PlayProgressCallback {
		public void onProgress(int progress);
	}

	public class RecordingAudioListener implements View.OnClickListener {

		private WebCallJSModel wcjs;
		private String msg;

		public RecordingAudioListener(WebCallJSModel wcjs, String msg) {
			this.wcjs = wcjs;
			this.msg = msg;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				rapw.dismiss();
				rapw = null;
				break;
			case R.id.confirm:
				rapw.dismiss();
				rapw = null;
				if (wcjs != null && wcjs.isReturn())
					JScallBack(GenerateCallBackString.commomAudioRecCallBack(
							msg, wcjs.getWebAppTransferID_ForAudioRec(), wcjs
									.getTaskID_ForAudioRec(), "Stop", ""
									+ ((recLen * 500)),
							fileList.get(0).getName(), fileList.get(0)
									.getName(), fileList.get(0)
									.getAbsolutePath(), ""
									+ fileList.get(0).length()));
				break;
			case R.id.rec_button:
				if (!RecStatus.equals("OnRecording")) {
					rapw.startRecordAudio();
					StartRecord(wcjs, msg, rapw.getRecordProgressCallback());
					RecStatus = "OnRecording";
				} else {
					rapw.stopRecordAudio();
					StopRecord(wcjs, msg);
					RecStatus = "Stop";
				}
				break;
			case R.id.play_button:
				if (!RecStatus.equals("OnPlaying")) {
					rapw.playRecordAudio();
					StartAudioPlaying(wcjs, msg, rapw
							.getPlayProgressCallback());
					RecStatus = "OnPlaying";
				} else {
					rapw.stopPlayRecordAudio();
					StopAudioPlaying(wcjs, msg);
				}
				break;
			}

		}
	}

	private void initRecordAudio(WebCallJSModel wcjs, String msg) {
		if (ral == null) {
			ral = new RecordingAudioListener(wcjs, msg);
			if (rapw != null) {
				rapw = null;
			}
		}
		if (rapw == null) {
			rapw = new RecAudioPopWindow(context, ral);
			rapw.setOutsideTouchable(false);
		}
		rapw.reset();
		rapw.showAtLocation((View) context.findViewById(R.id.web_layout),
				Gravity.BOTTOM, 0, 0);
	}

	public void StartRecord(final WebCallJSModel wcjs,
			final String callBackContext, RecordProgressCallback recCallback) {
		acquireWakeLock();
		fileList = new ArrayList<File>();
		recLen = 0;
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "SD卡不存在，请插入SD卡！",
					Toast.LENGTH_SHORT).show();
		} else if ((recLen * 100.0) >= wcjs.getMaxRecordTime()) {
			if (rapw != null) {
				rapw.stopRecordAudio();
			}
			Toast.makeText(context, "录音时长已达上限", Toast.LENGTH_LONG)
					.show();
			if (wcjs.isReturn()) {
				if (fileList == null || fileList.isEmpty()) {
					JScallBack(GenerateCallBackString.commomAudioRecCallBack(
							callBackContext, wcjs
									.getWebAppTransferID_ForAudioRec(), wcjs
									.getTaskID_ForAudioRec(), "Stop", ""
									+ (recLen * 100.0), null, null, null, "0"));
				} else {
					JScallBack(GenerateCallBackString.commomAudioRecCallBack(
							callBackContext, wcjs
									.getWebAppTransferID_ForAudioRec(), wcjs
									.getTaskID_ForAudioRec(), "Stop", ""
									+ (recLen * 100.0), fileList.get(0)
									.getName(), fileList.get(0).getName(),
							fileList.get(0).getAbsolutePath(), ""
									+ fileList.get(0).length()));
				}
			}
		} else {
			try {
				String name;
				if (fileName == null) {
					fileName = getName(false);
					name = fileName;
				} else {
					name = getName(true);
				}

				String direcPath = Environment.getExternalStorageDirectory()
						.getCanonicalFile()
						+ "/"
						+ path;

				File direcFile = new File(direcPath);
				if (!direcFile.exists()) {
					direcFile.mkdirs();
				}
				startFile = new File(direcPath + "/" + name + ".amr");
				fileList.add(startFile);
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
				mRecorder = new MediaRecorder();
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 录音文件保存这种格式
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置.amr格式文件
				mRecorder.setOutputFile(startFile.getAbsolutePath());
				System.out.println("--1--tempFile.getPath()---"
						+ startFile.getPath());
				mRecorder.prepare();
				mRecorder.start();

				handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						handler.postDelayed(this, 100);
						recLen++;
						int soundValue = mRecorder.getMaxAmplitude();
						Log.e("音量：", soundValue + "||"
								+ MediaRecorder.getAudioSourceMax());
						if (recCallback != null) {
							if (wcjs.getMaxRecordTime() > 0) {
								recCallback
								.onProgress((int) ((recLen * 500 * 100) / wcjs
										.getMaxRecordTime()));
							}
							Log.w("mRecorder.getMaxAmplitude()",
									soundValue + "");
							recCallback.voiceMaxAmplitude(soundValue);
						}
						if (recLen % 5 == 0 && wcjs.isReturn())
							JScallBack(GenerateCallBackString
									.commomAudioRecCallBack(callBackContext,
											wcjs.getWebAppTransferID_ForAudioRec(),
											wcjs.getTaskID_ForAudioRec(), "OnRecording",
											(recLen * 100.0) + "", null, null, null,
											"0"));
						if ((recLen * 100.0) >= wcjs.getMaxRecordTime()) {
							StopRecord(wcjs, callBackContext);
						}
					}
				};
				handler.post(runnable);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	public void StopRecord(WebCallJSModel wcjs, String callBackContext) {
		if (startFile != null && startFile.exists()) {
			if (mRecorder != null) {
				mRecorder.stop();
			}
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}

			if (fileList != null && !fileList.isEmpty()) {
				soundFile = fileList.get(0);
				FileOutputStream fos = null;
				int i = 0;
				try {
					for (i = 0; i < fileList.size(); i++) {
						if (i == 0) {
							fos = new FileOutputStream(soundFile, true); // true为追加，false为覆盖
						} else {
							FileInputStream fis = new FileInputStream(
									fileList.get(i));
							byte[] mybyte = new byte[fis.available()]; // 字节数组
							if (fis.read(mybyte) != -1) {
								fos.write(mybyte, 6, mybyte.length - 6);
								while (fis.read(mybyte) != -1) {
									fos.write(mybyte, 0, mybyte.length);
								}
							}
							fis.close();
						}
					}
					for (i = 1; i < fileList.size(); i++) {
						File tempFile = fileList.get(i);
						if (tempFile.exists()) {
							tempFile.delete();
						}
					}
					fileList.clear();
					if (soundFile != null) {
						fileList.add(soundFile);
					}
					fos.flush();
					fos.close();
				} catch (Exception e) {
					System.out.println(e);
				}
			}
			if (wcjs != null && callBackContext != null) {
				if (wcjs.getName() == null) {
					wcjs.setName("");
				}
				if (fileList != null && !fileList.isEmpty()) {
					wcjs.setAudioPlay_filePath(fileList.get(0).getAbsolutePath());
				}
				if (wcjs.getName().equals("PauseRecording")
						|| wcjs.getName().equals("StopRecording")
						|| wcjs.getName().equals("StartRecording")) {
					if (wcjs.isReturn()) {
						if (fileList == null || fileList.isEmpty()) {
							JScallBack(GenerateCallBackString
									.commomAudioRecCallBack(callBackContext,
											wcjs.getWebAppTransferID_ForAudioRec(),
											wcjs.getTaskID_ForAudioRec(), "Stop",
											(recLen * 500) + "", null, null,
											null, "0"));
						} else {
							JScallBack(GenerateCallBackString
									.commomAudioRecCallBack(callBackContext,
											wcjs.getWebAppTransferID_ForAudioRec(),
											wcjs.getTaskID_ForAudioRec(), "Stop",
											(recLen * 500) + "", fileList.get(0)
													.getName(), fileList.get(0)
													.getName(), fileList.get(0)
													.getAbsolutePath(), ""
													+ fileList.get(0).length()));
						}
					}
				}
			}
		}
		releaseWakeLock();
	}

	private String getName(boolean isTemp) {
		String name = "";
		Date date = new Date(System.currentTimeMillis());
		String time = "";
		if (date != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			time = df.format(date);
		}
		if (isTemp) {
			name = "TEMP_" + time;
		} else {
			name = "AUD_" + time;
		}
		return name;
	}

	public JavaScriptInterfaceImpl(Activity context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	public void init() {
		if (wcjsMap == null) {
			wcjsMap = new HashMap<String, String>();
		}
		fileList = new ArrayList<File>();
		powerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		onRegist();
		initListener();
		initLocation();
		if (webView != null) {
			webView.setNetworkAvailable(CheckNetWork
					.isNetWorkAvailable(context));
			webView.addJavascriptInterface(new JavaScriptInterface(context),
					"JavaScriptInterface");
			CrashReport.setJavascriptMonitor(webView, true, true);
		}
	}

	public void testForDevelpoer() {

	}

	public void setLightAppID(String lightAppID) {
		this.lightAppID = lightAppID;
	}

	/**
	 * 初始化和默认设置定位参数
	 */
	private void initLocation() {
		locationClient = new AMapLocationClient(context.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		locationOption
		.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationListener(this);
		locationOption.setNeedAddress(true);
		locationOption.setOnceLocation(true);
		locationOption.setWifiActiveScan(true);
		locationOption.setMockEnable(false);
		locationOption.setInterval(5000);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();
	}

	public void onRegist() {
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (MyApp.ACTION_TRANSFER_RESULT_STATUS.equals(action)) {
				    Log.w("broadcastReceiver", action);
					TransferModel transferModel = intent.getParcelableExtra("transferModel");
					String url = intent.getStringExtra("url");
					String status = intent.getStringExtra("status");
					handleJSCallBack(transferModel, status, url);
				}

				if (Intent.ACTION_SCREEN_ON.equals(action)) {
					if (!TextUtils.isEmpty(sysEvent_screenLock_msg)) {
						JScallBack(GenerateCallBackString
								.commonPhoneStateEventCallBack(
										sysEvent_screenLock_msg,
										"screenLock",
										"screenLockStateUnlocked"));
					}
				} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
					if (!TextUtils.isEmpty(sysEvent_screenLock_msg)) {
						JScallBack(GenerateCallBackString
								.commonPhoneStateEventCallBack(
										sysEvent_screenLock_msg,
										"screenLock",
										"screenLockStateLocked"));
					}
				} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
					if (!TextUtils.isEmpty(sysEvent_screenLock_msg)) {
						JScallBack(GenerateCallBackString
								.commonPhoneStateEventCallBack(
										sysEvent_screenLock_msg,
										"screenLock",
										"screenLockStateUnlocked"));
					}
				} else if (MyApp.ACTION_NEW_OUT_GOING_CALL.equals(action)) {
					if (!TextUtils.isEmpty(sysEvent_call_msg)) {
						JScallBack(GenerateCallBackString
								.commonPhoneStateEventCallBack(
										sysEvent_call_msg,
										"systemCall",
										"systemCallStateDialing"));
					}
				} else if (MyApp.ACTION_NET_CONNECTED.equals(action)) {
					if (webView != null) {
						webView.setNetworkAvailable(true);
					}
				} else if (MyApp.ACTION_NET_DISCONNECTED.equals(action)) {
					if (webView != null) {
						webView.setNetworkAvailable(false);
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_TRANSFER_RESULT_STATUS);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		filter.addAction(MyApp.ACTION_NEW_OUT_GOING_CALL);
		filter.addAction(MyApp.ACTION_NET_CONNECTED);
		filter.addAction(MyApp.ACTION_NET_DISCONNECTED);
		context.registerReceiver(broadcastReceiver, filter);
	}

	private void initListener() {
		tm = (TelephonyManager) MyApp.getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		phoneListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// 重写该方法
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE: {
					if (!TextUtils.isEmpty(sysEvent_call_msg)) {
						JScallBack(GenerateCallBackString
								.commonPhoneStateEventCallBack(
										sysEvent_call_msg,
										"systemCall",
										"systemCallStateDisconnected"));
					}
				}
				break;
				case TelephonyManager.CALL_STATE_RINGING: {
					if (!TextUtils.isEmpty(sysEvent_call_msg)) {
						JScallBack(GenerateCallBackString
								.commonPhoneStateEventCallBack(
										sysEvent_call_msg,
										"systemCall",
										"systemCallStateIncoming"));
					}
				}
				break;
				case TelephonyManager.CALL_STATE_OFFHOOK: {
					if (!TextUtils.isEmpty(sysEvent_call_msg)) {
						JScallBack(GenerateCallBackString
								.commonPhoneStateEventCallBack(
										sysEvent_call_msg,
										"systemCall",
										"systemCallStateConnected"));
					}
				}
				break;
				}
			}
		};

		// 监听电话状态
		tm.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		if (sm == null) {
			sm = (SensorManager) (MyApp.getContext()
					.getSystemService(Context.SENSOR_SERVICE));
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_NORMAL); // 距离感应事件
			// 运动监测
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL); // 加速度传感器
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_GRAVITY),
					SensorManager.SENSOR_DELAY_NORMAL); // 重力传感器
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
					SensorManager.SENSOR_DELAY_NORMAL); // 旋转向量传感器
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
					SensorManager.SENSOR_DELAY_NORMAL); // 线性加速度传感器
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_NORMAL); // 地磁传感器
			sm.registerListener(this,
					sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
					SensorManager.SENSOR_DELAY_NORMAL); // 陀螺仪传感器
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event == null)
			return;
		float[] its = event.values;
		if (its == null)
			return;
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
			if (its[0] == 0.0) {
				if (!TextUtils.isEmpty(proximity_monitor_msg)) {
					JScallBack(GenerateCallBackString
							.proximityMonitorEventCallBack(
									proximity_monitor_msg,
									1));
				}
			} else {
				if (!TextUtils.isEmpty(proximity_monitor_msg)) {
					JScallBack(GenerateCallBackString
							.proximityMonitorEventCallBack(
									proximity_monitor_msg,
									0));
				}
			}
			if (roximityMonitorType == 0) {
				proximity_monitor_msg = null;
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER
				|| event.sensor.getType() == Sensor.TYPE_GRAVITY
				|| event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION
				|| event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR
				|| event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD
				|| event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			if (!TextUtils.isEmpty(motion_monitor_msg)) {

				JScallBack(GenerateCallBackString.motionMonitorEventCallBack(
						motion_monitor_msg, motionType, event.sensor.getType(),
						its));
			}

		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void JSOnResume() {
		if (!TextUtils.isEmpty(sysEvent_appBackground_msg)) {
			JScallBack(GenerateCallBackString
					.commonPhoneStateEventCallBack(
							sysEvent_appBackground_msg,
							"appBackground",
							"appBackgroundStateForeground"));
		}
	}

	public void JSOnStop() {
		if (!TextUtils.isEmpty(sysEvent_appBackground_msg)) {
			JScallBack(GenerateCallBackString
					.commonPhoneStateEventCallBack(
							sysEvent_appBackground_msg,
							"appBackground",
							"appBackgroundStateBackground"));
		}
	}

	/**
	 *  离开应用程序页面
	 */
	private void close() {
		if (context != null)
			context.finish();
	}

	public void back() {
		back(false);
	}

	public void goBackOnly() {
		back(true);
	}

	public void back(boolean goBackOnly) {
		if(allowBack) {
			if (webView.canGoBack()) {
				webView.goBack();
				if (mRecorder != null) {
					mRecorder.stop();
				}
				if (handler != null) {
					handler.removeCallbacksAndMessages(null);
				}
				if (mRecorder != null) {
					mRecorder.release();
					mRecorder = null;
				}
				if (urlPlayer != null) {
					if(urlPlayer.isPlaying()) {
						urlPlayer.start();
					}
					urlPlayer.reset();
					urlPlayer.release();
					urlPlayer = null;
				}
			} else {
				if(!goBackOnly)
					close();
			}
		}
	}

	private void upload(WebCallJSModel jsModel) {
		if (uploadModel != null && checkTransferRunning(uploadModel.getId())) {
			if (!LoginControler.checkIsElggLogin()) {
				Toast.makeText(context.getApplicationContext(), "请登录后操作！",
						Toast.LENGTH_SHORT).show();
			}
			if (MyApp.userInfo != null) {
				openTransferDetail(uploadModel, MyApp.userInfo.getUid(),
						lightAppID, MyApp.userInfo.getUid(),
						2, false);
			}
		} else {
			selectFile(jsModel);
		}
	}

	private boolean checkTransferRunning(String id) {
		HttpTransfer httpTransfer = null;
		Thread transferThread = null;
		if (MyApp.fileUploadManager != null) {
			httpTransfer = MyApp.fileUploadManager.getHttpTransfer(id);
		}
		if (httpTransfer != null) {
			if (httpTransfer.getTransferType() == 0) {
				transferThread = httpTransfer.getUploadThread();
			} else {
				transferThread = httpTransfer.getDownloadThread();
			}
		}
		return (httpTransfer != null && transferThread != null);
	}

	private void selectFile(WebCallJSModel jsModel) {
		Intent intent = new Intent(context, FileExplorerTabActivity.class);
		if (jsModel != null) {
			uploadRequestMsg = jsModel.getRequestMsg();
		}
		try {
			context.startActivityForResult(intent, FILE_SELECT);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "请安装文件管理器！", Toast.LENGTH_SHORT).show();
		}
	}

	private void openTransferDetail(TransferModel transferModel,
			String sendFileFromID, String sendFileToID, String fileOwner,
			int fileType, boolean isStart) {
		Intent intent = new Intent(context,
				ScreenTransferDetail.class);
		intent.putExtra("transferModel", transferModel);
		intent.putExtra("isStart", isStart);
		intent.putExtra("sendFileFromID", sendFileFromID + "");
		intent.putExtra("sendFileToID", sendFileToID + "");
		intent.putExtra("fileOwner", fileOwner + "");
		intent.putExtra("fileType", fileType);
		intent.putExtra("uploadFrom", 3);
		context.startActivity(intent);
	}

	private void openTransferDetail(TransferModel transferModel,
			boolean isStart, int isAutoPreView) {
		Intent intent = new Intent(context,
				ScreenTransferDetail.class);
		intent.putExtra("transferModel", transferModel);
		intent.putExtra("isStart", isStart);
		if (isAutoPreView == 1) {
			intent.putExtra("isAutoOpen", true);
		}
		context.startActivity(intent);
	}

	private void uploadFile(final String filePath,
			final String requestMsg) {
		if (LoginControler.checkIsElggLogin()) {
			if (MyApp.userInfo != null) {
				WebCallJSModel wcjs = null;
				if (wcjsMap != null) {
					String msg = wcjsMap.get("Upload");
					if (!TextUtils.isEmpty(msg)) {
						wcjs = DecodeJSON.requestSchema(msg.trim());
					}
				}
				final File file = new File(filePath);
				if (file.exists() && file.length() > 0) {
					try {
						String sessionId = HttpTransfer
								.createSessionID(filePath);
						final WebCallJSModel wcjs1 = wcjs;
						TransferModel.OnProgressUpdateCallBack callBack = new TransferModel.OnProgressUpdateCallBack() {

							@Override
							public void onProgressUpdate(int progress) {
								if (wcjsMap != null) {
									String msg = wcjsMap.get("Upload");
									if (!TextUtils.isEmpty(msg)) {
										WebCallJSModel wcjs2 = DecodeJSON
												.requestSchema(msg.trim());
										if (wcjs2.isReturn()) {
											JScallBack(GenerateCallBackString
													.fileUploadCallBack(
															msg,
															file.getName(),
															file.getName(),
															file.length(),
															wcjs2
															.getUpLoadTaskID(),
															wcjs2
															.getWebAppTransferID(),
															null,
															"Transmission",
															progress));
										}
									}
								}
							}

							@Override
							public void onError(int statusCode) {

							}

							@Override
							public void onComplete() {

							}
						};
						TransferModel transferModel = new TransferModel(
								0,
								file.getName(), filePath, null, file.length());
						transferModel.setLoginUid(MyApp.userInfo.getUid());
						transferModel.setSessionId(sessionId);
						transferModel.setRequestMsg(requestMsg);
						transferModel.setOnProgressUpdateCallBack(callBack);
						if (wcjs1 != null) {
							transferModel.setUploadSuffix(wcjs1
									.getUploadSuffix());
						}
						uploadModel = transferModel;
						FileTransferManager.getInstance().setUploadTransfer(
								uploadModel);
						openTransferDetail(transferModel, MyApp.userInfo
								.getUid(), lightAppID, MyApp.userInfo.getUid(),
								2, true);
					} catch (BaseException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(context, "文件内容为空，请重新选择！", Toast.LENGTH_SHORT)
					.show();
				}
			}
		}
	}

	private void downloadFile(final String url, final String fileName,
			long contentSize, final int isAutoDownload, final int isAutoPreView,
			final WebCallJSModel wcjs, final String msg) {
		if (downloadList == null) {
			downloadList = FileTransferManager.getInstance().getTransferList();
			if (downloadList == null && LoginControler.checkIsElggLogin()) {
				downloadList = DatabaseControler.getInstance()
						.getTransferRecordList(MyApp.userInfo.getUid());
			}
			if (downloadList == null) {
				downloadList = new ArrayList<TransferModel>();
			}
			FileTransferManager.getInstance().setTransferList(downloadList);
		}
		if (downloadList != null) {
			TransferModel transferModel = FileTransferManager
					.selectTransferModel(downloadList, TransferModel
							.createId(url));
			TransferModel.OnProgressUpdateCallBack callBack = new TransferModel.OnProgressUpdateCallBack() {

				@Override
				public void onProgressUpdate(int progress) {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.fileDownloadCallBack(
								msg, wcjs.getFileID(), fileName,
								contentSize, wcjs.getDownloadTaskID(),
								"Transmission", progress));
					}
				}

				@Override
				public void onError(int statusCode) {

				}

				@Override
				public void onComplete() {

				}
			};
			if (transferModel != null) {
				openTransferDetail(transferModel, false, isAutoPreView);
			} else {
				if (LoginControler.checkIsElggLogin()) {
					TransferModel transferModel1 = new TransferModel(
							1, fileName, url, null,
							contentSize);
					transferModel1.setOnProgressUpdateCallBack(callBack);
					transferModel1.setLoginUid(MyApp.userInfo.getUid());
					DatabaseControler.getInstance().saveTransferRecord(
							transferModel1);
					downloadList.add(transferModel1);
					if (isAutoDownload == 0) {
						openTransferDetail(transferModel1, false,
								isAutoPreView);
					} else {
						openTransferDetail(transferModel1, true, isAutoPreView);
					}
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e("ScreenBaseWebBrowaer:onActivityResult:", "requestCode:"
				+ requestCode + " resultCode:" + resultCode);
		if (resultCode == ScreenMain.RESULT_OK
				&& requestCode == SHOOT_VIDEO && intent != null) {
			Uri fileUri = intent.getData();
			if (fileUri != null) {
				String path = FileUtils.getPath(context, fileUri);
				File videoFile = new File(path);
				if (videoFile != null) {
					if (wcjsMap != null) {
						JScallBack(GenerateCallBackString
								.CommonShootVideoCallBack(
										wcjsMap.get("ShootVideo"), videoFile));
						wcjsMap.remove("ShootVideo");
					}
				}
			}
		}

		if (requestCode == FILE_SELECT || requestCode == PIC_SELECT) {
			Uri result = null;
			if (intent != null && resultCode == -1) {
				result = intent.getData();
			}
			String path = FileUtils.getPath(context, result);
			if (path != null) {
				long blockSize = 0;
				File file = new File(path);
				if (file.exists()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(file);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					if (fis != null) {
						try {
							blockSize = fis.available();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						try {
							fis.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						if (blockSize >= 256 * 1024 * 1024) {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.file_big),
											Toast.LENGTH_SHORT).show();
						} else {

							uploadFile(path, uploadRequestMsg);
						}
					}
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.file_not_exist),
									Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.e("ScreenBaseWebBrowaer:onActivityResult:",
						"FileUtils.getPath(this, result)=null");
			}
		}
		if (resultCode == ScreenMain.RESULT_OK
				&& requestCode == 1) {
			Intent intent1 = new Intent();
			intent1.putExtra("audio", (Parcelable) intent
					.getParcelableExtra("audio"));
			context.setResult(ScreenMain.RESULT_OK, intent1);
			context.finish();
		}
		if (requestCode == SELECT_CONTACTS && intent != null
				&& resultCode == -1) {
			ArrayList<Contacts> selectedContacts = new ArrayList<Contacts>();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				ArrayList<String> selectedMembersUidList = (ArrayList<String>) bundle
						.getSerializable("dataList");
				if (selectedMembersUidList != null
						&& selectedMembersUidList.size() > 0) {

					for (String uid : selectedMembersUidList) {
						if (selectedContacts == null) {
							selectedContacts = new ArrayList<Contacts>();
						}
						selectedContacts
						.add(GlobalOrganizationManager
								.searchContactsByUid(
										MyApp.root_org,
										uid));
					}
					if (selectedContacts != null
							&& selectedContacts.size() > 0) {
						if (wcjsMap != null && !wcjsMap.isEmpty()) {
							String w = wcjsMap.get("SelectContacts");
							if (w != null) {
								JScallBack(GenerateCallBackString
										.CommonSelectContactsCallBack(w,
												selectedContacts));
							} else {
								Toast.makeText(
										context.getApplicationContext(),
										"数据异常，请重启软件！", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(context.getApplicationContext(),
									"数据异常，请重启软件！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context.getApplicationContext(),
								"联系人未找到！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context.getApplicationContext(), "请选择联系人！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (resultCode == ScreenMain.RESULT_OK
				&& requestCode == PHOTOHRAPH) {
			if (imageFile != null && wcjsMap != null) {
				JScallBack(GenerateCallBackString.CommonChoosePhotoCallBack(
						wcjsMap.get("ChoosePhoto"), imageFile));
				wcjsMap.remove("ChoosePhoto");
			}
		}
		if (resultCode == ScreenMain.RESULT_OK && requestCode == CHOOSE_PIC) {
			Bundle bundle = intent.getExtras();
			ArrayList<MediaEntity> selectedDataList = bundle
					.getParcelableArrayList("dataList");
			if (selectedDataList != null && selectedDataList.size() > 0) {
				File imageFile = new File(
						selectedDataList.get(0).originalPath);
				if (imageFile != null) {
					JScallBack(GenerateCallBackString
							.CommonChoosePhotoCallBack(
									wcjsMap.get("ChoosePhoto"), imageFile));
					wcjsMap.remove("ChoosePhoto");
				} else {
					JScallBack(GenerateCallBackString.CommonFalseCallBack(wcjsMap.get("ChoosePhoto")));
					wcjsMap.remove("ChoosePhoto");
				}
			}else {
				JScallBack(GenerateCallBackString.CommonFalseCallBack(wcjsMap.get("ChoosePhoto")));
				wcjsMap.remove("ChoosePhoto");
			}
		}else if (requestCode == CHOOSE_PIC) {
			JScallBack(GenerateCallBackString.CommonFalseCallBack(wcjsMap.get("ChoosePhoto")));
			wcjsMap.remove("ChoosePhoto");
		}

	}

	public void onDestroy() {
		if (sm != null) {
			sm.unregisterListener(this);
			sm = null;
		}
		sysEvent_call_msg = null;
		sysEvent_screenLock_msg = null;
		sysEvent_appBackground_msg = null;
		motion_monitor_msg = null;
		proximity_monitor_msg = null;
		if (broadcastReceiver != null)
			context.unregisterReceiver(broadcastReceiver);
		if (uploadModel != null) {
			CommonTransferUtils.cancelTransfer(context, uploadModel);
		}
		releaseWakeLock();
		if (mRecorder != null) {
			mRecorder.stop();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		if (urlPlayer != null) {
			if(urlPlayer.isPlaying()) {
				urlPlayer.start();
			}
			urlPlayer.reset();
			urlPlayer.release();
			urlPlayer = null;
		}
		if (webView != null) {
			ViewGroup vp = (ViewGroup) webView.getParent();
			if (vp != null) {
				vp.removeView(webView);
				webView.removeAllViews();
			}
			webView.destroy();
			webView = null;
		}
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	public void releaseWakeLock() {
		Log.e("wakeLock", "允许释放屏幕亮度锁！");
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	public void acquireWakeLock() {
		if (wakeLock != null) {
			wakeLock.acquire();
		} else {
			wakeLock = powerManager.newWakeLock(
					PowerManager.FULL_WAKE_LOCK, "MyLock");
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	public void closeWebView(final boolean isReturn, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (isReturn) {
					Log.w("closeWebView", "closeWebView");
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
				context.finish();
			}
		});
	}

	private void sendMqttMsg(final WebCallJSModel wcjs, final String msg) {
		if (wcjs.getReceiverType() == 0) {
			final Contacts con = GlobalOrganizationManager
					.searchContactsByUid(MyApp.root_org, wcjs.getTid());
			Handler handler1 = new Handler();
			handler1.post(new Runnable() {
				@Override
				public void run() {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.commonCallBack(msg));
					}
					if (con != null) {
						Intent intent = new Intent(context,
								ScreenIMChat.class);
						intent.putExtra("imType", 0);
						intent.putExtra("currentFriend", con);
						intent.putExtra("content", wcjs.getContent());
						context.startActivity(intent);
					} else {
						Contacts cc = new Contacts();
						cc.setUid(wcjs.getTid());
						Intent intent = new Intent(context,
								ScreenIMChat.class);
						intent.putExtra("imType", 0);
						intent.putExtra("currentFriend", cc);
						intent.putExtra("content", wcjs.getContent());
						context.startActivity(intent);
					}
				}
			});
		} else if (wcjs.getReceiverType() == 1) {
			if (MyApp.userInfo != null) {
				final Group con = DatabaseControler.getInstance().getGroup(
						wcjs.getTid(), MyApp.userInfo.getUid());
				Handler handler1 = new Handler();
				handler1.post(new Runnable() {
					@Override
					public void run() {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString.commonCallBack(msg));
						}
						if (con != null) {
							Intent intent = new Intent(context,
									ScreenIMChat.class);
							intent.putExtra("imType", 1);
							intent.putExtra("group", con);
							intent.putExtra("content", wcjs.getContent());
							context.startActivity(intent);
						} else {
							Toast.makeText(
									context.getApplicationContext(),
									"群组未找到",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}

	private void mallCall(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
				if (wcjs.getCallee() != null && !wcjs.getCallee().equals("")) {
					if (wcjs.getCall().equals("IP")) {
						PhoneUtils.createNewOutgoingCall(context,
								wcjs.getCallee(), null);
						callType = "Out";
						callID = PhoneUtils.getCurrentCall().hashCode() + "";

					} else if (wcjs.getCall().equals("AS")) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.fromParts("tel", wcjs.getCallee(), null));
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.fromParts("tel", wcjs.getCallee(), null));
						context.startActivity(intent);
					}
				} else {
					Toast.makeText(context.getApplicationContext(), "发起呼叫失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void autoLogin(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
				if (wcjs.getUserName() != null
						&& !wcjs.getUserName().equals("")
						&& wcjs.getPassWD() != null
						&& !wcjs.getPassWD().equals("")
						&& wcjs.getAutoLogin() != 0) {
					if (wcjs.getAutoLogin() == 2) {
						Log.e("AUTO_LOGIN_WAY_2", "发送广播消息");
						Intent intent = new Intent("com.galrazo.ict.AutoLogin");
						intent.putExtra("username", wcjs.getUserName());
						intent.putExtra("passwd", wcjs.getPassWD());
						context.sendBroadcast(intent);
					}
				}

			}
		});
	}

	private void scanQRCode(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
				Intent intent = new Intent(
						"android.intent.action.VIEW",
						Uri.parse("qfh://qfh.app/openwith"));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});
	}

	public void downloadFileFromWeb(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				downloadFile(wcjs.getFilePath(), wcjs.getFileName(), (long) wcjs
						.getFileSize(), wcjs.getIsFileAutoDownload(), wcjs
						.getIsAutoPreView(), wcjs, msg);
			}
		});
	}

	@SuppressLint("ShowToast")
	public void uploadFileToServer(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					if (wcjsMap == null) {
						wcjsMap = new HashMap<String, String>();
					}
					wcjsMap.put("Upload", msg);
				}
				upload(wcjs);
			}
		});

	}

	public void startAudioRecord(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					;
				}
				StartRecord(wcjs, msg, null);
			}
		});
	}

	public void stopAudioRecord(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					;
				}
				StopRecord(wcjs, msg);
			}
		});
	}

	public void pauseAudioRecord(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					;
				}
				StopRecord(wcjs, msg);
			}
		});
	}

	public void resumeAudioRecord(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					;
				}
				StartRecord(wcjs, msg, null);
			}
		});
	}

	public void cancelAudoRecord(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				StopRecord(wcjs, msg);
				fileList = new ArrayList<File>();
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.cancelAudioRecCallBack(
							msg, wcjs.getWebAppTransferID_ForAudioRec(), wcjs
									.getTaskID_ForAudioRec(), "Cancel"));
				}
			}
		});

	}

	public void StartAudioPlaying(final WebCallJSModel wcjs,
			final String msg, final PlayProgressCallback callback) {
		duration = 0;
		// msg :功能入参
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (urlPlayer != null) {
					if (urlPlayer.isPlaying())
						urlPlayer.stop();
					urlPlayer.reset();
					urlPlayer.release();
					urlPlayer = null;
				}
				urlPlayer = new MediaPlayer();
				if (wcjs.getAudioPlay_filePath() != null
						&& (wcjs.getAudioPlay_filePath() == null || !wcjs
						.getAudioPlay_filePath().equals(""))) {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.CommonAudioPlayCallBack(
								msg, wcjs.getAudioPlay_fileName(), wcjs
								.getAudioPlay_fileID(), wcjs
								.getAudioPlay_taskID(), wcjs
								.getAudioPlay_fileSize(), 0.0, "Load"));
					}
					try {
						urlPlayer.setDataSource(wcjs.getAudioPlay_filePath());
						urlPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						urlPlayer
						.setWakeMode(
								context
								.getApplicationContext(),
								PowerManager.PARTIAL_WAKE_LOCK);
						urlPlayer.prepareAsync();
						urlPlayer
						.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								duration = mp.getDuration();
								mp.start();
								if (wcjs.isReturn()) {
									JScallBack(GenerateCallBackString
											.CommonAudioPlayCallBack(
													msg,
													wcjs.getAudioPlay_fileName(),
													wcjs.getAudioPlay_fileID(),
													wcjs.getAudioPlay_taskID(),
													wcjs.getAudioPlay_fileSize(),
													0.0, "OnPlaying"));
								}
							}
						});
						urlPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mp != null) {
									mp.release();
								}
								if (urlPlayer != null) {
									urlPlayer.release();
									urlPlayer = null;
								}
								if (playTimer != null) {
									playTimer.cancel();
									playTimer = null;
								}
								if (wcjs.isReturn()) {
									JScallBack(GenerateCallBackString
											.CommonAudioPlayCallBack(
													msg,
													wcjs.getAudioPlay_fileName(),
													wcjs.getAudioPlay_fileID(),
													wcjs.getAudioPlay_taskID(),
													wcjs.getAudioPlay_fileSize(),
													wcjs.getAudioPlay_fileSize(),
													"Stop"));
								}
								if (rapw != null)
									rapw.stopPlayRecordAudio();
							}
						});
						if (playTimer == null)
							playTimer = new Timer();
						TimerTask mTimerTask = new TimerTask() {
							@Override
							public void run() {
								if (callback != null && urlPlayer != null
										&& duration > 0) {
									callback.onProgress((urlPlayer
											.getCurrentPosition() * 100 / duration));
								}
							}
						};
						playTimer.schedule(mTimerTask, 0, 100);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						Toast.makeText(context.getApplicationContext(),
								"文件播放错误，请检查网络链接！", Toast.LENGTH_SHORT).show();
					} catch (SecurityException e) {
						e.printStackTrace();
						Toast.makeText(context.getApplicationContext(),
								"文件播放错误，请检查网络链接！", Toast.LENGTH_SHORT).show();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						Toast.makeText(context.getApplicationContext(),
								"文件播放错误，请检查网络链接！", Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(context.getApplicationContext(),
								"文件播放错误，请检查网络链接！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context.getApplicationContext(), "数据参数错误，请重试！",
							Toast.LENGTH_SHORT).show();
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.CommonAudioPlayCallBack(
								msg, wcjs.getAudioPlay_fileName(), wcjs
								.getAudioPlay_fileID(), wcjs
								.getAudioPlay_taskID(), wcjs
								.getAudioPlay_fileSize(), 0.0,
								"LoadFailure"));
					}
				}
			}
		});
	}

	public void StopAudioPlaying(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (urlPlayer != null) {
					urlPlayer.stop();
					urlPlayer.reset();
					urlPlayer.release();
					urlPlayer = null;
				}
				if (playTimer != null) {
					playTimer.cancel();
					playTimer = null;
				}
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.CommonAudioPlayCallBack(
							msg, wcjs.getAudioPlay_fileName(), wcjs
							.getAudioPlay_fileID(), wcjs
							.getAudioPlay_taskID(), wcjs
							.getAudioPlay_fileSize(), 0.0, "Stop"));
				}
			}
		});
	}

	public void PauseAudioPlaying(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (urlPlayer != null) {
					urlPlayer.pause();
					if (wcjs.isReturn()) {
						if(wcjs.isReturn()) {
							JScallBack(GenerateCallBackString.CommonAudioPlayCallBack(
									msg, wcjs.getAudioPlay_fileName(), wcjs
									.getAudioPlay_fileID(), wcjs
									.getAudioPlay_taskID(), wcjs
									.getAudioPlay_fileSize(), 0.0,
									"Pause"));
						}
					}
				} else {
					if(wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.CommonAudioPlayCallBack(
								msg, wcjs.getAudioPlay_fileName(), wcjs
								.getAudioPlay_fileID(), wcjs
								.getAudioPlay_taskID(), wcjs
								.getAudioPlay_fileSize(), 0.0,
								"Stop"));
					}
				}
			}
		});
	}

	public void ResumeAudioPlaying(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (urlPlayer != null) {
					urlPlayer.start();
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.CommonAudioPlayCallBack(
								msg, wcjs.getAudioPlay_fileName(), wcjs
								.getAudioPlay_fileID(), wcjs
								.getAudioPlay_taskID(), wcjs
								.getAudioPlay_fileSize(), 0.0,
								"OnPlaying"));
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.CommonAudioPlayCallBack(
								msg, wcjs.getAudioPlay_fileName(), wcjs
								.getAudioPlay_fileID(), wcjs
								.getAudioPlay_taskID(), wcjs
								.getAudioPlay_fileSize(), 0.0,
								"Stop"));
					}
				}
			}
		});
	}

	@SuppressLint("HandlerLeak")
	public class AudioUploadHandler extends Handler {
		private String fileUrl = null;
		private WebCallJSModel wcjs = null;
		private String msg1 = null;

		public AudioUploadHandler(WebCallJSModel wcjs, String msg) {
			this.wcjs = wcjs;
			this.msg1 = msg;
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int statusCode = msg.what;
			if (bundle != null) {
				if (statusCode == 200) {
					fileUrl = bundle.getString("fileUrl");
				}
			}
			switch (statusCode) {
			case 200:
				if (wcjs.isReturn()) {
					if (fileList != null && !fileList.isEmpty()) {
						JScallBack(GenerateCallBackString.fileUploadCallBack(
								msg1, wcjs.getFileID_forGiven(), wcjs
								.getFileID_forGiven(), fileList.get(0)
								.length()
								* 1.0, wcjs.getTaskID_forGiven(),
								wcjs.getTaskID_forGiven(), fileUrl, "Success",
								fileList.get(0).length() * 1.0));
					} else {
						JScallBack(GenerateCallBackString.fileUploadCallBack(
								msg1, wcjs.getFileID_forGiven(), wcjs
								.getFileID_forGiven(), 0.0, wcjs
								.getTaskID_forGiven(), wcjs
								.getTaskID_forGiven(), fileUrl, "Success",
								0.0));
					}
				}
				Toast.makeText(context, "上传成功！", Toast.LENGTH_LONG).show();
				break;
			default:
				JScallBack(GenerateCallBackString.fileUploadCallBack(msg1, wcjs
						.getFileID_forGiven(), wcjs.getFileID_forGiven(), 0.0,
						wcjs.getTaskID_forGiven(), wcjs.getTaskID_forGiven(),
						fileUrl, "Failure", 0.0));
				break;
			}
		}
	}

	public void uploadGivenFile(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				AudioUploadHandler uploadHandler = new AudioUploadHandler(wcjs,
						msg);
				if (wcjs.getNativePath_forGiven() != null
						&& !wcjs.getNativePath_forGiven().equals("")
						&& wcjs.getUploadUrl_forGiven() != null
						&& !wcjs.getUploadUrl_forGiven().equals("")) {
					File file = null;
					try {
						file = new File(wcjs.getNativePath_forGiven());
					} catch (Exception e) {
						Toast.makeText(context.getApplicationContext(),
								"文件不存在，请重试！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (file == null) {
						Toast.makeText(context.getApplicationContext(),
								"文件不存在，请重试！", Toast.LENGTH_SHORT).show();
					} else {
						final double size = file.length();
						String sendFileToID = "";
						String sendFileFromID = "";
						String fileOwner = "";
						if (MyApp.userInfo != null) {
							sendFileFromID = MyApp.userInfo.getUid();
							fileOwner = MyApp.userInfo.getUid();
						}
						HttpTransfer.OnProgressUpdateCallBack callBack = new HttpTransfer.OnProgressUpdateCallBack() {

							@Override
							public void onProgressUpdate(int progress) {
								if (wcjs.isReturn()) {
									JScallBack(GenerateCallBackString
											.fileUploadCallBack(
													msg,
													wcjs.getFileID_forGiven(),
													wcjs.getFileID_forGiven(),
													size,
													wcjs.getTaskID_forGiven(),
													wcjs.getTaskID_forGiven(),
													null,
													"Transmission",
													progress));
								}
							}

							@Override
							public void onError(int statusCode) {

							}

							@Override
							public void onComplete() {

							}
						};
						HttpTransfer upload = new HttpTransfer(
								5,
								0,
								wcjs.getNativePath_forGiven(), sendFileFromID,
								sendFileToID, fileOwner, 2, uploadHandler);
						upload.setOnProgressUpdateCallBack(callBack);
						upload.setUploadSuffix(wcjs.getUploadSuffix(),
								3);
						upload.startUpload();
						Toast.makeText(context, "正在上传，请稍候...",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "数据参数错误，请重试！", Toast.LENGTH_SHORT)
					.show();
					JScallBack(GenerateCallBackString.fileUploadCallBack(msg,
							wcjs.getFileID_forGiven(), wcjs.getFileID_forGiven(),
							0.0, wcjs.getTaskID_forGiven(), wcjs
							.getTaskID_forGiven(), null, "Failure",
							0.0));
				}
			}
		});
	}

	private void SelectContacts(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					if (wcjsMap == null) {
						wcjsMap = new HashMap<String, String>();
					}
					wcjsMap.put(wcjs.getName(), msg);
				}
				Intent intent0 = new Intent(context,
						ScreenGroupEnterpriseMemberPicker.class);
				intent0.putExtra("isCreateDisGroup", false);
				// 选择联系人，非创建群组
				Bundle bundle = new Bundle();
				bundle.putInt("startFor", SELECT_CONTACTS);
				bundle.putInt("MAX_GROUPMEMBERS_NUM", wcjs
						.getSelectContacts_maxCount());
				intent0.putExtras(bundle);
				context.startActivityForResult(intent0,
						SELECT_CONTACTS);
			}
		});
	}

	private void GetMyAppVersion(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				PackageManager myPM = context.getPackageManager();
				if (myPM != null) {
					try {
						PackageInfo myInfo = myPM.getPackageInfo(context
								.getPackageName(), 0);
						if (myInfo.versionName != null) {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.CommonGetAppVersionCallBack(msg,
												myInfo.versionName, myInfo.versionCode
												+ ""));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void Logout(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage("您确定注销登录么？注销登录将退出当前账号并关闭该页面")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						ScreenMain.conferFinish();
						LoginControler.getInstance()
						.logOut();
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.commonCallBack(msg));
						}
						context.sendBroadcast(new Intent(
								MyApp.ACTION_USERLOGOUTSUCCESS));
						Intent intent1 = new Intent(
								context,
								ScreenLogin.class);
						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent1);
						context.finish();
					}
				})
				.setNegativeButton("放弃",
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {

					}
				});
				builder.create().show();
			}
		});

	}

	private void GetNetStatus(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				ConnectivityManager CM = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo NI = CM.getActiveNetworkInfo();
				if (NI != null) {
					String netWorkType;
					if (NI.getType() == ConnectivityManager.TYPE_WIFI) {
						netWorkType = "Wifi";
					} else {
						netWorkType = "WWAN";
					}
					String Reachability = "";
					if (NI.getState() != null) {
						if (NI.getState().toString().equals("CONNECTED")) {
							Reachability = "Reachable";
						} else {
							Reachability = "NotReachable";
						}
					} else {
						Reachability = "NotReachable";
					}

					String WWANType = "";
					if (NI.getExtraInfo() != null) {
						WWANType = NI.getExtraInfo().replaceAll("\"", "");
					} else {
						WWANType = "unkonw";
					}
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.CommonGetNetStatus(
								msg, netWorkType, Reachability, WWANType));
					}
					Log.e("GetNetStatus:", NI.toString());
				}
			}
		});
	}

	private void GetDeviceInfo(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				String info = "Android版本号："
						+ DeviceUtils.GetAndroidVersion() + "\n设备型号："
						+ DeviceUtils.GetDeviceModel() + "\n设备制造商："
						+ DeviceUtils.GetDeviceManufacturer() + "\n设备ID："
						+ GetDeviceID() + "\n设备名："
						+ DeviceUtils.GetDeviceName() + "\n屏幕尺寸："
						+ GetDeviceScaleWidth() + "*" + GetDeviceScaleHight();
				Log.e("GetDeviceInfo", info);
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.CommonGetDeviceInfo(msg,
							DeviceUtils.GetDeviceName(), DeviceUtils
							.GetDeviceModel(), DeviceUtils
							.GetAndroidVersion(), GetDeviceID(), ""
							+ GetDeviceScaleWidth(), ""
							+ GetDeviceScaleHight()));
				}
			}
		});
	}

	private void GetLocalLanguage(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				String language = context.getResources().getConfiguration().locale
						.getLanguage();
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.CommonGetLocalLanguage(
							msg, language));
				}
			}
		});
	}

	private void SendServerFileTo(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {

				showDialog("正在发送，请稍候...");
				AsyncTask<Object, Object, Object> asyncTask = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... object) {
						return SendServerFile(wcjs);
					}

					@Override
					protected void onPostExecute(Object result) {
						super.onPostExecute(result);
						context.sendBroadcast(new Intent(
								MyApp.ACTION_UPDATE_IM_TAG));
						dismissDialog();
						if (result != null) {
							if ((Boolean) result) {
								if (wcjs.isReturn()) {
									JScallBack(GenerateCallBackString
											.commonCallBack(msg));
								}
								Toast.makeText(
										context.getApplicationContext(),
										"发送成功", Toast.LENGTH_SHORT).show();
							} else {
								if (wcjs.isReturn()) {
									JScallBack(GenerateCallBackString
											.CommonFalseCallBack(msg));
								}
								Toast.makeText(
										context.getApplicationContext(),
										"发送失败", Toast.LENGTH_SHORT).show();
							}
						} else {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.CommonFalseCallBack(msg));
							}
							Toast.makeText(context.getApplicationContext(),
									"发送失败", Toast.LENGTH_SHORT).show();
						}
					}
				};
				asyncTask.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
			}
		});
	}

	private boolean SendServerFile(WebCallJSModel wcjs) {
		boolean res = false;
		List<String> sendList = CommonUtils.SplitStringUseSemicolon(wcjs
				.getSendServerFile_receiverID());
		if (sendList == null || MyApp.userInfo == null
				|| !LoginControler.checkIsElggLogin()) {
			return false;
		} else {
			if (sendList.size() == 0) {
				return false;
			} else {
				String currentUser = MyApp.userInfo.getUid();
				if (currentUser == null) {
					return false;
				} else {
					for (String receiverID : sendList) {
						int imType = wcjs.getSendServerFile_imType();
						long tsc = DateTimeUtils.getCurrentTimeU();
						int messageDetailType = IM
						.getMessageDetialType(imType);
						long tss = 0L;
						String messageId = IM.createMessageId(tsc, tss);
						String seid = IM.createSessionId(messageDetailType,
								currentUser, receiverID);
						IM im = new IM(currentUser, receiverID, 0L, true,
								2, false,
								messageDetailType, messageId, seid, tss, tsc);
						List<IMContent> imcontents = new ArrayList<IMContent>();
						IMContent content = new IMContent(wcjs
								.getSendServerFile_fileName(),
								5, "", wcjs
								.getSendServerFile_fileSize());
						content.setLink(wcjs.getSendServerFile_filePath());
						content.setCheckSum("null");
						imcontents.add(content);
						im.setContent(imcontents);
						long id = DatabaseControler.getInstance()
						.saveIMToDB(im, currentUser);
						im.setId(id);
						final IM theSendIm = im;
						final Context context = MyApp.getContext();
						res = true;
						if (MyApp.mClient != null
								&& MyApp.mClient.checkIsConnect()) {
							MyApp.mClient.sendMessageAsyncTask(imType,
									theSendIm,
									new MQTTClientManager.SendCallback() {
								@Override
								public void load(boolean res) {
									if (res) {
										IMContent imContent = theSendIm
										.getContent().get(0);
										DatabaseControler
										.getInstance()
										.updateTheSendMessage(
												context,
												theSendIm
												.getCreattime(),
												imContent
												.getContentType(),
												imContent
												.getLink(),
												0);
										DatabaseControler
										.getInstance()
										.updateIMContentById(
												(int) theSendIm
												.getId(),
												0,
												null, null);
										DatabaseControler
										.getInstance()
										.updateLatestChat(
												imType,
												theSendIm
												.getReceiver(),
												theSendIm
												.getSender(),
												theSendIm);
										context.sendBroadcast(new Intent(
												MyApp.ACTION_UPDATE_IM_TAG));
									} else {
										DatabaseControler
										.getInstance()
										.deleteIM(
												theSendIm.getId());
									}
								}
							});
						} else {
							DatabaseControler.getInstance().deleteIM(
									theSendIm.getId());
							res = false;
						}
					}
				}
			}
		}
		return res;
	}

	private void RecordingAudio(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				initRecordAudio(wcjs, msg);
			}
		});
	}

	private void GetLocationInfo(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.CommonGetLocationInfo(
							msg, MyApp.getMyLocationInfo()));
				}
			}
		});
	}

	private void ShootVideo(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.getCommonParams() != null) {
					Bundle params = wcjs.getCommonParams();
					if (wcjsMap == null) {
						wcjsMap = new HashMap<String, String>();
					}
					wcjsMap.put("ShootVideo", msg);
					String quality = params.getString("videoQuality", null);
					long limitSize = params.getLong("limitSize", 0);
					long limitLength = params.getLong("limitLength", 0);
					Intent intent = new Intent(
							MediaStore.ACTION_VIDEO_CAPTURE);
					if (quality == null
							|| quality.toLowerCase().equals("high")
							|| quality.toLowerCase().equals("medium")
							|| quality.toLowerCase().equals("1920*1080")
							|| quality.toLowerCase().equals("1280*720")) {
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					} else if (quality.toLowerCase().equals("low")
							|| quality.toLowerCase().equals("640*480")) {
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					} else {
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					}
					if (limitSize != 0) {
						intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, limitSize);
					}
					if (limitLength != 0) {
						intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,
								limitLength);
					}
					context.startActivityForResult(intent,
							SHOOT_VIDEO);
				}
			}
		});
	}

	private void ChoosePhoto(final WebCallJSModel wcjs, final String msg) {
		if (wcjs != null) {
			Bundle params = wcjs.getCommonParams();
			if (params != null) {
				String chooseType = params.getString("chooseType",
						null);
				if (!TextUtils.isEmpty(chooseType)) {
					if (chooseType.equals("TakePhoto")) {
						if (wcjsMap == null) {
							wcjsMap = new HashMap<String, String>();
						}
						wcjsMap.put("ChoosePhoto", msg);
						takePhoto();
					} else if (chooseType.equals("ChooseFromPhotos")) {
						if (wcjsMap == null) {
							wcjsMap = new HashMap<String, String>();
						}
						wcjsMap.put("ChoosePhoto", msg);
						choosePhotoFromAlbum();
					} else {
						if (wcjsMap == null) {
							wcjsMap = new HashMap<String, String>();
						}
						wcjsMap.put("ChoosePhoto", msg);
						if (cppw == null) {
							cppw = new ChoosePhotoPopWindow(context,
									new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.cancel:
										if (wcjsMap != null) {
											wcjsMap
											.remove("ChoosePhoto");
										}
										JScallBack(GenerateCallBackString
												.CommonFalseCallBack(msg));
										cppw.dismiss();
										cppw = null;
										break;
									case R.id.album:
										choosePhotoFromAlbum();
										cppw.dismiss();
										cppw = null;
										break;
									case R.id.take_photos:
										takePhoto();
										cppw.dismiss();
										cppw = null;
										break;
									}
								}
							});
						}
						cppw.showAtLocation((View) context
								.findViewById(R.id.web_layout),
								Gravity.BOTTOM, 0, 0);
					}
				} else {
					if (wcjsMap == null) {
						wcjsMap = new HashMap<String, String>();
					}
					wcjsMap.put("ChoosePhoto", msg);
					if (cppw == null) {
						cppw = new ChoosePhotoPopWindow(context,
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.cancel:
									if (wcjsMap != null) {
										wcjsMap
										.remove("ChoosePhoto");
									}
									JScallBack(GenerateCallBackString
											.CommonFalseCallBack(msg));
									cppw.dismiss();
									cppw = null;
									break;
								case R.id.album:
									choosePhotoFromAlbum();
									cppw.dismiss();
									cppw = null;
									break;
								case R.id.take_photos:
									takePhoto();
									cppw.dismiss();
									cppw = null;
									break;
								}
							}
						});
					}
					cppw.showAtLocation((View) context
							.findViewById(R.id.web_layout),
							Gravity.BOTTOM, 0, 0);
				}
			} else {
				if (wcjsMap == null) {
					wcjsMap = new HashMap<String, String>();
				}
				wcjsMap.put("ChoosePhoto", msg);
				if (cppw == null) {
					cppw = new ChoosePhotoPopWindow(context,
							new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.cancel:
								if (wcjsMap != null) {
									wcjsMap
									.remove("ChoosePhoto");
								}
								JScallBack(GenerateCallBackString
										.CommonFalseCallBack(msg));
								cppw.dismiss();
								cppw = null;
								break;
							case R.id.album:
								choosePhotoFromAlbum();
								cppw.dismiss();
								cppw = null;
								break;
							case R.id.take_photos:
								takePhoto();
								cppw.dismiss();
								cppw = null;
								break;
							}
						}
					});
				}
				cppw.showAtLocation((View) context
						.findViewById(R.id.web_layout),
						Gravity.BOTTOM, 0, 0);
			}
		}
	}

	private void searchContacts(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final int maxCount = params.getInt("maxCount", 99);
					final String searchString = params.getString(
							"searchString", "");
					final String matchType = params.getString("matchType",
							"ALL");
					boolean pyall = false, pyinit = false, num = false, chi = false;
					if (matchType.equals("ALL") || matchType.contains("ALL")) {
						pyall = pyinit = num = chi = true;
					} else {
						if (matchType.contains("Cornet")
								|| matchType.contains("MobileNum")) {
							num = true;
						}
						if (matchType.contains("InitialPin")) {
							pyinit = true;
						}
						if (matchType.contains("InitialNum")) {
							pyinit = num = true;
						}
						if (matchType.contains("Name")) {
							chi = true;
						}
						if (matchType.contains("Pin")) {
							pyall = true;
						}
					}
					SearchContacts searchInstance = SearchContacts
							.getInstance();
					SearchContacts.CallBack callBack = new SearchContacts.CallBack() {

						@Override
						public void onError() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									JScallBack(GenerateCallBackString
											.CommonFalseCallBack(msg));
								}
							}).start();
						}

						@Override
						public void onComplete(
								ArrayList<SearchResultModel> result) {
							if (result == null || result.isEmpty()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										JScallBack(GenerateCallBackString
												.CommonSearchContactsCallBack(
														msg,
														new ArrayList<SearchResultModel>(),
														matchType, maxCount));
									}
								}).start();
							} else {
								final ArrayList<SearchResultModel> res = result;
								new Thread(new Runnable() {
									@Override
									public void run() {
										JScallBack(GenerateCallBackString
												.CommonSearchContactsCallBack(
														msg, res, matchType,
														maxCount));
									}
								}).start();
							}
						}
					};
					searchInstance.setParams(true, false, false, false, false,
							null, chi, true, pyall, pyinit, num, callBack);
					searchInstance.search(searchString, "");
				} else {
					new Thread(new Runnable() {
						@Override
						public void run() {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}).start();
				}
			}
		});
	}

	private void handleJSCallBack(TransferModel transferModel, String status,
			String url) {
		if (transferModel != null && transferModel.getRequestMsg() != null
				&& transferModel.getType() == 0) {
			WebCallJSModel wcjs = DecodeJSON.requestSchema(transferModel
					.getRequestMsg().trim());
			if (wcjs != null) {
				String callbackJson = GenerateCallBackString
						.fileUploadCallBack(transferModel.getRequestMsg(),
								transferModel.getSessionId(),
								transferModel.getFileName(),
								transferModel.getContentSize(),
								wcjs.getUpLoadTaskID(),
								wcjs.getWebAppTransferID(), url, status, 0.0);
				JScallBack(callbackJson);
			}
		}
	}

	private void refreshWebView(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
				if (webView != null) {
					webView.reload();
				}
			}
		});
	}

	private void sendSMS(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					String phoneNum = params.getString("mobile", null);
					if (!TextUtils.isEmpty(phoneNum)) {
						Uri uri = Uri.parse("smsto:" + phoneNum);
						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
						intent.putExtra("sms_body", "");
						context.startActivity(intent);
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.commonCallBack(msg));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.commonCallBack(msg));
						}
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.commonCallBack(msg));
					}
				}
			}
		});

	}

	private void lightAppCacheStore(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					String appID = params.getString("appID", null);
					String type = params.getString("type", null);
					String key = params.getString("key", null);
					String data = params.getString("data", null);
					if (appID != null && type != null && key != null
							&& data != null && MyApp.userInfo != null) {
						final String loginUid = MyApp.userInfo.getUid();
						final LightAppCache lac = new LightAppCache(loginUid,
								appID, type, key, data);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Long res = DatabaseControler.getInstance()
										.saveLightAppCacheToDB(loginUid, lac);
								JScallBack(GenerateCallBackString
										.lightAppCacheSucceccCallBack(msg,
												"AppCacheStore", res + ""));
							}
						}).run();
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.lightAppCachefailureCallBack(msg,
											"AppCacheStore", "params error"));
						}
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.lightAppCachefailureCallBack(msg,
										"AppCacheStore", "params error"));
					}
				}
			}
		});
	}

	public void lightAppCacheFetch(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String appID = params.getString("appID", null);
					final String type = params.getString("type", null);
					final String key = params.getString("key", null);
					if (appID != null && type != null && key != null
							&& MyApp.userInfo != null) {
						final String loginUid = MyApp.userInfo.getUid();
						new Thread(new Runnable() {

							@Override
							public void run() {
								LightAppCache lac = DatabaseControler
										.getInstance().getLightAppCache(
												loginUid, appID, type, key);
								if (lac != null) {
									if (wcjs.isReturn()) {
										JScallBack(GenerateCallBackString
												.lightAppFetchCallBack(msg, lac
														.getData()));
									}
								} else {
									if (wcjs.isReturn()) {
										JScallBack(GenerateCallBackString
												.lightAppFetchCallBack(msg, ""));
									}
								}
							}
						}).run();
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.lightAppCachefailureCallBack(msg,
										"AppCacheFetch", "params error"));
					}
				}
			}
		});
	}

	public void lightAppCacheClear(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String appID = params.getString("appID", null);
					final String type = params.getString("type", null);
					if (appID != null && MyApp.userInfo != null) {
						final String loginUid = MyApp.userInfo.getUid();
						new Thread(new Runnable() {

							@Override
							public void run() {
								int res = 0;
								if (TextUtils.isEmpty(type)) {
									res = DatabaseControler.getInstance()
											.clearLightAppCache(loginUid, appID);
								} else {
									res = DatabaseControler.getInstance()
											.clearLightAppCache(loginUid, appID,
													type);
								}
								JScallBack(GenerateCallBackString
										.lightAppCacheSucceccCallBack(msg,
												"AppCacheClear", res + ""));
							}
						}).run();
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.lightAppCachefailureCallBack(msg,
											"AppCacheClear", "params error"));
						}
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.lightAppCachefailureCallBack(msg,
										"AppCacheClear", "params error"));
					}
				}
			}
		});
	}

	public void lightAppCacheDelete(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String appID = params.getString("appID", null);
					final String type = params.getString("type", null);
					final String key = params.getString("key", null);
					if (appID != null && type != null && key != null
							&& MyApp.userInfo != null) {
						final String loginUid = MyApp.userInfo.getUid();
						new Thread(new Runnable() {

							@Override
							public void run() {
								int res = DatabaseControler.getInstance()
										.deleteLightAppCache(loginUid, appID,
												type, key);
								JScallBack(GenerateCallBackString
										.lightAppCacheSucceccCallBack(msg,
												"AppCacheDelete", res + ""));
							}
						}).run();
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.lightAppCachefailureCallBack(msg,
											"AppCacheDelete", "params error"));
						}
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.lightAppCachefailureCallBack(msg,
										"AppCacheDelete", "params error"));
					}
				}
			}
		});
	}

	public void AnswerCall(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String callID = params.getString("callID", null);
					if (!TextUtils.isEmpty(callID)) {
						callType = "In";
						JavaScriptInterfaceImpl.callID = callID;
						boolean res = PhoneUtils.answer(context,
								PhoneUtils.getCurrentCall());
						if (res) {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.commonCallBack(msg));
							}
						} else {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.CommonFalseCallBack(msg));
							}
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void DropCall(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String callID = params.getString("callID", null);
					JavaScriptInterfaceImpl.callID = callID;
					if (!TextUtils.isEmpty(callID)) {
						PhoneUtils.hangUp(PhoneUtils.getCurrentCall());
						speakerMode = false;
						muteMode = false;
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.commonCallBack(msg));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void MuteCall(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String callID = params.getString("callID", null);
					JavaScriptInterfaceImpl.callID = callID;
					if (!TextUtils.isEmpty(callID)) {
						boolean muteModel;
						if (params.getInt("muteMode", 0) == 1) {
							// 开启静默
							muteModel = true;
							muteMode = true;
						} else {
							muteModel = false;
							muteMode = false;
						}
						LinphoneManager.getLc().muteMic(muteModel);
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.commonCallBack(msg));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void OpenSpeaker(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String callID = params.getString("callID", null);
					JavaScriptInterfaceImpl.callID = callID;
					if (!TextUtils.isEmpty(callID)) {
						boolean speakerMode;
						if (params.getInt("speakerMode", 0) == 1) {
							// 开启免提
							speakerMode = true;
							JavaScriptInterfaceImpl.speakerMode = true;
						} else {
							speakerMode = false;
							JavaScriptInterfaceImpl.speakerMode = false;
						}
						if (speakerMode) {
							LinphoneManager.getInstance()
							.routeAudioToSpeaker();
						} else {
							LinphoneManager.getInstance()
							.routeAudioToReceiver();
						}
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.commonCallBack(msg));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void HoldCall(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String callID = params.getString("callID", null);
					JavaScriptInterfaceImpl.callID = callID;
					if (!TextUtils.isEmpty(callID)) {

					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void ResumeCall(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String callID = params.getString("callID", null);
					JavaScriptInterfaceImpl.callID = callID;
					if (!TextUtils.isEmpty(callID)) {

					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void SendDTMF(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String callID = params.getString("callID", null);
					JavaScriptInterfaceImpl.callID = callID;
					if (!TextUtils.isEmpty(callID)) {
						String dtmf = params.getString("dtmf", null);
						if (!TextUtils.isEmpty(dtmf)) {
							PhoneUtils
							.sendAndPlayDTMF(dtmf.charAt(0));
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.commonCallBack(msg));
							}
						} else {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.CommonFalseCallBack(msg));
							}
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void switchTabBarItem(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					int index = params.getInt("index", 0);
					if (context != null && index > 0) {
						if (context instanceof ScreenMain) {
							ScreenMain screenMain = ((ScreenMain) context);
							screenMain.onTabSelect(index - 1);
						}
					}
				}
			}
		});
	}

	public void requestAccountInfo(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String typeList = params
							.getString("typeList", null);
					if (!TextUtils.isEmpty(typeList)) {
						List<String> reqList = CommonUtils
								.SplitStringUseSemicolon(typeList);
						if (reqList == null) {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.CommonFalseCallBack(msg));
							}
						}
						if (reqList != null && !reqList.isEmpty()) {
							JScallBack(GenerateCallBackString
									.reqAccountInfoCallBack(msg, CommonUtils
											.getUserInfoByTypeList(reqList)));
						} else {
							JScallBack(GenerateCallBackString
									.reqAccountInfoCallBack(msg, null));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void reqLocalDate(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.reqLocalDateCallBack(msg,
							System.currentTimeMillis() * 1000));
				}
			}
		});
	}

	public void reqLocalContacts(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.LocalContactsCallBack(msg,
							MyApp.contactBeans));
				}
			}
		});
	}

	public void searchLocalContacts(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					String serchIndex = params.getString("searchString", null);
					if (!TextUtils.isEmpty(serchIndex)
							&& MyApp.contactBeans != null) {
						List<ContactBean> result = null;
						for (ContactBean cb : MyApp.contactBeans) {
							if (cb != null) {
								if (cb.getDisplayName() != null) {
									if (cb.getDisplayName().contains(
											serchIndex)) {
										if (result == null) {
											result = new ArrayList<ContactBean>();
										}
										result.add(cb);
									}
								} else if (cb.getPhoneNum() != null) {
									if (cb.getPhoneNum().contains(serchIndex)) {
										if (result == null) {
											result = new ArrayList<ContactBean>();
										}
										result.add(cb);
									}
								} else if (cb.getPinyin() != null) {
									if (cb.getPinyin().contains(serchIndex)) {
										if (result == null) {
											result = new ArrayList<ContactBean>();
										}
										result.add(cb);
									}
								} else if (cb.getPinyinInitial() != null) {
									if (cb.getPinyinInitial().contains(
											serchIndex)) {
										if (result == null) {
											result = new ArrayList<ContactBean>();
										}
										result.add(cb);
									}
								} else if (cb.getNumNamePyInitial() != null) {
									if (cb.getNumNamePyInitial().contains(
											serchIndex)) {
										if (result == null) {
											result = new ArrayList<ContactBean>();
										}
										result.add(cb);
									}
								}
							}
						}
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.LocalContactsCallBack(msg, result));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.LocalContactsCallBack(msg,
											MyApp.contactBeans));
						}
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.LocalContactsCallBack(msg, MyApp.contactBeans));
					}
				}
			}
		});
	}

	public void addLocalContacts(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.getContactsBeansArr() != null) {
					CommonUtils
							.addContactsListToPhone(wcjs.getContactsBeansArr());
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.commonCallBack(msg));
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.CommonFalseCallBack(msg));
					}
				}
			}
		});
	}

	public void playSystemSound(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs.getCommonParams() != null) {
					String method = wcjs.getCommonParams().getString(
							"soundName", null);
					if (method != null && method.equals("Vibrate")) {
						CommonUtils.Vibrate(context, 1000);
					} else {
						NotificationManager mgr;
						mgr = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification nt = new Notification();
						nt.defaults = Notification.DEFAULT_SOUND;
						int soundId = new Random(System.currentTimeMillis())
								.nextInt(Integer.MAX_VALUE);
						mgr.notify(soundId, nt);
					}
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.commonCallBack(msg));
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.CommonFalseCallBack(msg));
					}
				}
			}
		});
	}

	public void StartSystemEventMonitor(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String typeList = params.getString(
							"systemEventType", null);
					if (!TextUtils.isEmpty(typeList)) {
						List<String> reqList = CommonUtils
								.SplitStringUseSemicolon(typeList);
						if (reqList == null) {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.CommonFalseCallBack(msg));
							}
						}
						for (String req : reqList) {
							if (!TextUtils.isEmpty(req)) {
								if (req.equals("systemCall")) {
									sysEvent_call_msg = new String(msg);
								} else if (req.equals("screenLock")) {
									sysEvent_screenLock_msg = new String(msg);
								} else if (req.equals("appBackground")) {
									sysEvent_appBackground_msg = new String(msg);
								}
							}
						}
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString.commonCallBack(msg));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
			}
		});
	}

	public void StopSystemEventMonitor(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				sysEvent_call_msg = null;
				sysEvent_screenLock_msg = null;
				sysEvent_appBackground_msg = null;
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
			}
		});
	}

	public void StartProximityMonitor(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					roximityMonitorType = params.getInt("monitorType", 1);
				}
				proximity_monitor_msg = new String(msg);
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
			}
		});
	}

	public void StopProximityMonitor(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				proximity_monitor_msg = null;
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
			}
		});
	}

	public void StartMotionMonitor(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					motionMonitorType = params.getInt("monitorType", 1);
				}
				motionType = params != null ? params.getString("motionType", null) : null;
				if (TextUtils.isEmpty(motionType)) {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.CommonFalseCallBack(msg));
					}
				} else {
					motion_monitor_msg = new String(msg);
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString.commonCallBack(msg));
					}
				}
			}
		});
	}

	public void StopMotionMonitor(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				motionType = null;
				motion_monitor_msg = null;
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
			}
		});
	}

	public void ShowToast(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				Toast myToast = null;
				if (params != null) {
					String msg1 = params.getString("message", null);
					int duration = params.getInt("duration", 0);
					String pos = params.getString("position", null);
					if (!TextUtils.isEmpty(msg1)) {
						if (duration > 3) {
							duration = Toast.LENGTH_LONG;
						} else {
							duration = Toast.LENGTH_SHORT;
						}
						myToast = Toast.makeText(context, msg1, duration);
						if (!TextUtils.isEmpty(pos)) {
							if (pos.equals("CENTER")) {
								myToast.setGravity(Gravity.CENTER, 0, 0);
							} else if (pos.equals("TOP")) {
								myToast.setGravity(Gravity.TOP, 0, 0);
							} else if (pos.equals("BOTTOM")) {
								myToast.setGravity(Gravity.BOTTOM, 0, 0);
							}
						}
					}
				}
				if (myToast != null) {
					myToast.show();
				}
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
			}
		});
	}

	public void ShowAlert(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String defaultButton = params.getString(
							"defaultButton", null);
					if (!TextUtils.isEmpty(defaultButton)) {
						String title = params.getString("title", null);
						String message = params.getString("message", null);
						String otherButton = params.getString("otherButton",
								null);
						List<String> temp;
						if (!TextUtils.isEmpty(otherButton)) {
							temp = CommonUtils
									.SplitStringUseSemicolon(otherButton);
							if (temp == null || temp.size() == 0) {
								String[] items = { defaultButton };
								new AlertDialog.Builder(context)
								.setTitle(title)
								.setItems(items, null)
								.setNegativeButton("确定", null).show();
							} else if (temp != null && temp.size() == 1) {
								String[] items = new String[temp.size() + 1];
								items[0] = defaultButton;
								for (int i = 0; i < temp.size(); i++) {
									items[i + 1] = temp.get(i);
								}
								if (items.length == 2) {
									CustomDialog.Builder CB = new CustomDialog.Builder(
											context);
									CB.setMessage(message);
									CB.setTitle(title);
									CB.setPositiveButton(items[0],
											new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (wcjs.isReturn()) {
												JScallBack(GenerateCallBackString
														.alertDialogCallBack(
																msg,
																(which + 2)));
											}
											dialog.dismiss();
										}
									});
									CB.setNegativeButton(items[1],
											new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (wcjs.isReturn()) {
												JScallBack(GenerateCallBackString
														.alertDialogCallBack(
																msg,
																(which + 2)));
											}
											dialog.dismiss();
										}
									});
									CB.show();
								} else {
									new AlertDialog.Builder(context)
									.setTitle(title)
									.setSingleChoiceItems(
											items,
											0,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													if (wcjs.isReturn()) {
														JScallBack(GenerateCallBackString
																.alertDialogCallBack(
																		msg,
																		which + 1));
													}
													dialog.dismiss();
												}
											})
											.setNegativeButton(
													defaultButton,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															if (wcjs.isReturn()) {
																JScallBack(GenerateCallBackString
																		.alertDialogCallBack(
																				msg,
																				0));
															}
															dialog.dismiss();
														}
													}).show();
								}
							}
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.CommonFalseCallBack(msg));
					}
				}
			}
		});
	}

	private void startCameraMonitor(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				if (wcjs != null) {
					String requestParams = wcjs.getReqeustParams();
					CameraMonitorUtils.startCameraMonitor(requestParams);
				}
			}
		});
	}

	public void GetMeetingGroupList(final WebCallJSModel wcjs,
			final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					String name = params.getString("name", null);
					String gid = params.getString("gid", null);
					String description = params.getString("description", null);
					int limit = params.getInt("limit", 999999);
					int offset = params.getInt("offset", 0);
					int[] groupTypeArr = { 4 };
					if (MyApp.userInfo != null) {
						List<Group> meetingGroupArr = DatabaseControler
								.getInstance().getMeetingGroupArr(groupTypeArr,
										MyApp.userInfo.getUid(), name, gid,
										description, offset, limit);
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.meetingGroupArrCallBack(msg,
											meetingGroupArr));
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				} else {
					if (wcjs.isReturn()) {
						JScallBack(GenerateCallBackString
								.CommonFalseCallBack(msg));
					}
				}
			}
		});
	}

	public void GetMeetingGroupInfo(final WebCallJSModel wcjs, final String msg) {
		Handler handler1 = new Handler();
		handler1.post(new Runnable() {
			@Override
			public void run() {
				Bundle params = wcjs.getCommonParams();
				if (params != null) {
					final String gid = params.getString("gid", null);
					int[] groupTypeArr = { 4 };
					if (MyApp.userInfo != null && !TextUtils.isEmpty(gid)) {
						List<Group> meetingGroupArr = DatabaseControler
								.getInstance().getMeetingGroupArr(groupTypeArr,
										MyApp.userInfo.getUid(), null, gid,
										null, 999999, 0);
						if (meetingGroupArr != null
								&& meetingGroupArr.size() > 0) {
							Group group = meetingGroupArr.get(0);
							if (group != null) {
								List<GroupMember> groupMemberArr = DatabaseControler
										.getInstance().getGroupMembers(null,
												gid, MyApp.userInfo.getUid());
								if (groupMemberArr == null) {
									final String loginUid = MyApp.userInfo
											.getUid();
									MyApp.getIelggControler().asyncGetGroupInfo(
											gid,
											MyApp.userInfo.getAuthToken(),
											new RequestListener() {
												@Override
												public void onError(
														BaseException e) {
													if (wcjs.isReturn()) {
														JScallBack(GenerateCallBackString
																.CommonFalseCallBack(msg));
													}
												}
												@Override
												public void onComplete(
														String response) {
													try {
														Group group = MyApp
														.getIelggResultHandle()
														.analysisGetGroupInfo(
																response,
																gid);
														if (group != null) {
															DatabaseControler
															.getInstance()
															.saveGroupAndMembers(
																	group,
																	loginUid);
															LDAPControler
															.getInvisibleUserInfoAndSave(group
																	.getMembers());
															List<GroupMember> groupMembers = DatabaseControler
															.getInstance()
															.getGroupMembers(
																	null,
																	group.getId(),
																	loginUid);
															group.setMembers(groupMembers);
															if (wcjs.isReturn()) {
																JScallBack(GenerateCallBackString
																		.meetingGroupInfoCallBack(msg, group));
															}
														}
													} catch (BaseException e) {
														return;
													}
												}
											});
								} else {
									if (wcjs.isReturn()) {
										JScallBack(GenerateCallBackString
												.meetingGroupInfoCallBack(msg,
														group));
									}
								}
							} else {
								if (wcjs.isReturn()) {
									JScallBack(GenerateCallBackString
											.CommonFalseCallBack(msg));
								}
							}
						} else {
							if (wcjs.isReturn()) {
								JScallBack(GenerateCallBackString
										.CommonFalseCallBack(msg));
							}
						}
					} else {
						if (wcjs.isReturn()) {
							JScallBack(GenerateCallBackString
									.CommonFalseCallBack(msg));
						}
					}
				}
				if (wcjs.isReturn()) {
					JScallBack(GenerateCallBackString.commonCallBack(msg));
				}
			}
		});
	}

	class JavaScriptInterface {

		private Context context;

		public JavaScriptInterface(Context context) {
			this.context = context;
		}

		// webview与原生交互的方法要添加注解
		@JavascriptInterface
		public void sendToNative(final String msg) {
            Log.e("SendToNative", msg);
			WebCallJSModel wcjs = DecodeJSON.requestSchema(msg.trim());
			if (wcjs != null) {
				if (wcjs.getName().equals("CloseWebView")) {
					closeWebView(wcjs.isReturn(), msg);
				} else if (wcjs.getName().equals("SendMqttMsg")) {
					sendMqttMsg(wcjs, msg);
				} else if (wcjs.getName().equals("MallCall")) {
					mallCall(wcjs, msg);
				} else if (wcjs.getName().equals("AutoLogin")) {
					autoLogin(wcjs, msg);
				} else if (wcjs.getName().equals("ScanQRCode")) {
					scanQRCode(wcjs, msg);
				} else if (wcjs.getName().equals("Download")) {
					downloadFileFromWeb(wcjs, msg);
				} else if (wcjs.getName().equals("Upload")) {
					uploadFileToServer(wcjs, msg);
				} else if (wcjs.getName().equals("StartRecording")) {
					startAudioRecord(wcjs, msg);
				} else if (wcjs.getName().equals("PauseRecording")) {
					stopAudioRecord(wcjs, msg);
				} else if (wcjs.getName().equals("ResumeRecording")) {
					startAudioRecord(wcjs, msg);
				} else if (wcjs.getName().equals("StopRecording")) {
					stopAudioRecord(wcjs, msg);
				} else if (wcjs.getName().equals("CancelRecording")) {
					stopAudioRecord(wcjs, msg);
				} else if (wcjs.getName().equals("UploadGivenFile")) {
					uploadGivenFile(wcjs, msg);
				} else if (wcjs.getName().equals("StartAudioPlaying")) {
					StartAudioPlaying(wcjs, msg, null);
				} else if (wcjs.getName().equals("PauseAudioPlaying")) {
				} else if (wcjs.getName().equals("ResumeAudioPlaying")) {
				} else if (wcjs.getName().equals("StopAudioPlaying")) {
					StopAudioPlaying(wcjs, msg);
				} else if (wcjs.getName().equals("SelectContacts")) {
					SelectContacts(wcjs, msg);
				} else if (wcjs.getName().equals("GetAppVersion")) {
					GetMyAppVersion(wcjs, msg);
				} else if (wcjs.getName().equals("Logout")) {
					Logout(wcjs, msg);
				} else if (wcjs.getName().equals("GetNetStatus")) {
					GetNetStatus(wcjs, msg);
				} else if (wcjs.getName().equals("GetDeviceInfo")) {
					GetDeviceInfo(wcjs, msg);
				} else if (wcjs.getName().equals("GetLocalLanguage")) {
					GetLocalLanguage(wcjs, msg);
				} else if (wcjs.getName().equals("SendServerFileTo")) {
					SendServerFileTo(wcjs, msg);
				} else if (wcjs.getName().equals("ChoosePhoto")) {
					ChoosePhoto(wcjs, msg);
				} else if (wcjs.getName().equals("ShootVideo")) {
					ShootVideo(wcjs, msg);
				} else if (wcjs.getName().equals("RecordAudio")) {
					RecordingAudio(wcjs, msg);
				} else if (wcjs.getName().equals("GetLocationInfo")) {
					GetLocationInfo(wcjs, msg);
				} else if (wcjs.getName().equals("SearchContacts")) {
					searchContacts(wcjs, msg);
				} else if (wcjs.getName().equals("Refresh")) {
					refreshWebView(wcjs, msg);
				} else if (wcjs.getName().equals("SMS")) {
					sendSMS(wcjs, msg);
				} else if (wcjs.getName().equals("AppCacheStore")) {
					lightAppCacheStore(wcjs, msg);
				} else if (wcjs.getName().equals("AppCacheFetch")) {
					lightAppCacheFetch(wcjs, msg);
				} else if (wcjs.getName().equals("AppCacheClear")) {
					lightAppCacheClear(wcjs, msg);
				} else if (wcjs.getName().equals("AppCacheDelete")) {
					lightAppCacheDelete(wcjs, msg);
				} else if (wcjs.getName().equals("AnswerCall")) {

				} else if (wcjs.getName().equals("DropCall")) {
				} else if (wcjs.getName().equals("MuteCall")) {
				} else if (wcjs.getName().equals("OpenSpeaker")) {
				} else if (wcjs.getName().equals("SendDTMF")) {
				} else if (wcjs.getName().equals("HoldCall")) {
				} else if (wcjs.getName().equals("ResumeCall")) {
				} else if (wcjs.getName().equals("SwitchTabBarItem")) {
					switchTabBarItem(wcjs, msg);
				} else if (wcjs.getName().equals("RequestAccountInfo")) {
					requestAccountInfo(wcjs, msg);
				} else if (wcjs.getName().equals("RequestLocalDate")) {
					reqLocalDate(wcjs, msg);
				} else if (wcjs.getName().equals("RequestLocalContacts")) {
					reqLocalContacts(wcjs, msg);
				} else if (wcjs.getName().equals("SearchLocalContacts")) {
					searchLocalContacts(wcjs, msg);
				} else if (wcjs.getName().equals("AddLocalContact")) {
					addLocalContacts(wcjs, msg);
				} else if (wcjs.getName().equals("PlaySystemSound")) {
					playSystemSound(wcjs, msg);
				} else if (wcjs.getName().equals("StartSystemEventMonitor")) {
					StartSystemEventMonitor(wcjs, msg);
				} else if (wcjs.getName().equals("StopSystemEventMonitor")) {
					StopSystemEventMonitor(wcjs, msg);
				} else if (wcjs.getName().equals("StartProximityMonitor")) {
					StartProximityMonitor(wcjs, msg);
				} else if (wcjs.getName().equals("StopProximityMonitor")) {
					StopProximityMonitor(wcjs, msg);
				} else if (wcjs.getName().equals("StartMotionMonitor")) {
					StartMotionMonitor(wcjs, msg);
				} else if (wcjs.getName().equals("StopMotionMonitor")) {
					StopMotionMonitor(wcjs, msg);
				} else if (wcjs.getName().equals("Toast")) {
					ShowToast(wcjs, msg);
				} else if (wcjs.getName().equals("GetMeetingGroups")) {
					GetMeetingGroupList(wcjs, msg);
				} else if (wcjs.getName().equals("GetMeetingGroup")) {
					GetMeetingGroupInfo(wcjs, msg);
				} else if (wcjs.getName().equals("Alert")) {
					ShowAlert(wcjs, msg);
				} else if (wcjs.getName().equals("startCameraMonitor")) {
					startCameraMonitor(wcjs, msg);
				}
			}
		}

		@JavascriptInterface
		public void NativeCallback(final String msg) {
			Log.e("NativeCallback", msg);
		}
	}

	private void JScallBack(final String json) {
		if (webView != null) {
			webView.post(new Runnable() {
				public void run() {
					if (webView != null) {
						webView.loadUrl("javascript:API.JsCallback('" + json
								+ "')");
					}
				}
			});
		}
	}

	public void callJSMethod(final String functonName, final String json) {
		if (webView != null) {
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:API." + functonName + "('"
							+ json + "')");
				}
			});
		}
	}

	public void callJSMethod(final String json) {
		if (webView != null) {
			webView.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:API.SendToJs('" + json + "')");
				}
			});
		}
	}

	private void showDialog(String text) {
		myPD = new ProgressDialog(context);
		myPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPD.setCanceledOnTouchOutside(false);
		myPD.setCancelable(true);
		myPD.setMessage(text + "");
		myPD.show();
	}

	private void dismissDialog() {
		if (myPD != null) {
			myPD.dismiss();
			myPD = null;
		}
	}

	public int GetDeviceScaleHight()// 获取设备屏幕高度
	{
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public int GetDeviceScaleWidth()// 获取设备屏幕宽度
	{
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public String GetDeviceID()// 获取设备ID
	{
		TelephonyManager tm = (TelephonyManager) context.getBaseContext()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		String res = tm.getDeviceId();
		if (res == null) {
			res = "unkonw";
		}
		return res;
	}

	public WebView getWebView() {
		return this.webView;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (null != location) {
			if (location.getErrorCode() == 0) {
				MyApp.setMyLocationInfo(LocationUtil
						.changeToICTLocationInfo(location));
				LogUtils.e("LocationInfo:"
						+ MyApp.getMyLocationInfo().toString());
			} else {
				// 显示错误信息，ErrCode是错误码，errInfo是错误信息
				Log.e("Get Location Error", "ErrorCode:"
						+ location.getErrorCode() + "ErrorInfo:"
						+ location.getErrorInfo());
				LogUtils.iRecord("Get Location Error", "ErrorCode:"
						+ location.getErrorCode() + "ErrorInfo:"
						+ location.getErrorInfo());
			}
		}
	}

	private void takePhoto() {
		File path = new File(FileUtils.getTemporaryFolderPath());
		imageFile = new File(path, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		context.startActivityForResult(intent,
				PHOTOHRAPH);
	}

	private void choosePhotoFromAlbum() {
		Intent intent = new Intent(context, GalleryPickerActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("showType", 0);
		bundle.putInt("max_num", 1);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, CHOOSE_PIC);
	}
}
