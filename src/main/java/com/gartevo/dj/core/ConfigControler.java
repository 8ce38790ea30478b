/*
 * Stores per-user settings in SharedPreferences: a background string passed through
 * DesSecurity.des3EncodeECB and Base64, ring, vibrate and do-not-disturb switches, a daily
 * do-not-disturb window and per-cid mute flags. It also keeps one app-update string in a file
 * shared by all users. getInstance builds the singleton and retries init until a login check
 * passes; init names the per-user files after the uid and caches a ConfigModel read from them.
 * Setters commit at once and patch that cached model, which the static do-not-disturb check and
 * the notification code read, and clear forces the next getInstance to start over.
 */
package com.gartevo.dj.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.ConfigModel;
import com.gartevo.dj.utils.DateTimeUtils;
import com.galrazo.library.utils.Base64Utils;
import com.galrazo.library.utils.DesSecurity;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Map;

/**
 * 配置信息控制类
 */
public class ConfigControler {

	private Context context;
	private ConfigModel configModel;

	private static ConfigControler configControl = null;
	private static String SHARE_CONFIG_INFO_HEAD = "share_config_info";
	/**
	 * Per-user settings file name, set by init to SHARE_CONFIG_INFO_HEAD + "_" + uid, e.g.
	 * share_config_info_42 for uid 42; being static, it keeps the last user's name until init runs
	 * again.
	 */
	private static String SHARE_CONFIG_INFO = "";
	private static String SHARE_CONFIG_UNDISTURB_HEAD = "share_config_undisturb";
	private static String SHARE_CONFIG_UNDISTURB = "";
	private static final String SHARE_UPDATE_INFO = "share_update_info";
	private static final String APP_UPDATE_INFO = "app_update_info";

	/**
	 * Opened lazily on first use and then kept, so it stays bound to the mute file named at that
	 * moment for the life of this instance.
	 */
	private SharedPreferences undisturbSP;
	/**
	 * Window bounds in the same time form as these defaults; getConfigInfo overwrites them from
	 * disk, and checkIsUndisturbUseful appends them to today's date before parsing.
	 */
	private String unDisturbStartTime = "08:00:00";
	private String unDisturbEndTime = "15:00:00";

	private static boolean isInit = false;

	private ConfigControler() {
		context = MyApp.getInstance();
	}

	public static ConfigControler getInstance() {
		if (configControl == null) {
			configControl = new ConfigControler();
		}
		// Runs on every call until a login is seen, so an instance fetched before login picks up
		// its user's files and cached model on a later call.
		if (!isInit) {
			init();
		}
		return configControl;
	}

	// 保存检测更新信息
	public static void saveShareInfo(String info) {
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		// A fixed file, not the per-user one, so update info survives user switches and clear();
		// commit writes synchronously.
		sp = MyApp.getInstance().getSharedPreferences(SHARE_UPDATE_INFO,
				Activity.MODE_PRIVATE);
		editor = sp.edit();
		editor.putString(APP_UPDATE_INFO, info);
		editor.commit();
	}

	// 获取检测更新
	public static String getShareInfo() {
		String appUpdateInfo = null;
		SharedPreferences sp = MyApp.getInstance().getSharedPreferences(
				SHARE_UPDATE_INFO, Activity.MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		if (map != null && !map.isEmpty()) {
			appUpdateInfo = sp.getString(APP_UPDATE_INFO, null);
		}
		return appUpdateInfo;
	}

	/**
	 * 保存配置信息
	 * 
	 * @param config
	 */
	public void saveConfigInfo(ConfigModel config) {
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		editor = sp.edit();
		// Only the background is written here; the switches and window times are stored by their
		// own setters.
		editor.putString("background", encrypt(config.background));
		editor.commit();
	}

	/**
	 * 获取配置信息
	 * 
	 * @return
	 */
	public ConfigModel getConfigInfo() {
		SharedPreferences sp;
		ConfigModel config = null;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		// Missing keys fall back to the defaults given here, and as a side effect the window
		// fields of this instance are replaced from disk.
		if (map != null && !map.isEmpty()) {
			config = new ConfigModel();
			config.background = decrypt(sp.getString("background",
					null));
			// 铃声
			config.setRing(sp.getBoolean("isRing", true));
			// 震动
			config.setVibrate(sp.getBoolean("isVibrate", true));
			// 免打扰
			config.setUnDisturb(sp.getBoolean("isUnDisturb", false));
			// 免打扰起始时间
			unDisturbStartTime = sp.getString("unDisturbStartTime",
					"08:00:00");
			// 免打扰结束时间
			unDisturbEndTime = sp.getString("unDisturbEndTime",
					"15:00:00");
		}
		if (config == null) {
			config = new ConfigModel();
		}
		return config;
	}

	/**
	 * 保存全局铃声
	 * 
	 * @param ring
	 */
	public void saveGlobalRing(boolean ring) {
		// Patching the cached model lets readers of getConfigModel() see the change without a
		// reload; it is skipped before init has run.
		if (configModel != null) {
			configModel.setRing(ring);
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean("isRing", ring);
		editor.commit();
	}

	/**
	 * 获取全局设置铃声
	 * 
	 * @return
	 */
	public boolean getGlobalRing() {
		SharedPreferences sp;
		boolean appRing = true;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		if (map != null && !map.isEmpty()) {
			appRing = sp.getBoolean("isRing", true);
		}
		return appRing;
	}

	/**
	 * 保存全局震动
	 * 
	 * @param vibrate
	 */
	public void saveGlobalVibrate(boolean vibrate) {
		if (configModel != null) {
			configModel.setVibrate(vibrate);
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean("isVibrate", vibrate);
		editor.commit();
	}

	/**
	 * 获取全局设置震动
	 * 
	 * @return
	 */
	public boolean getGlobalVibrate() {
		SharedPreferences sp;
		boolean appVibrate = true;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		if (map != null && !map.isEmpty()) {
			appVibrate = sp.getBoolean("isVibrate", true);
		}
		return appVibrate;
	}

	/**
	 * 保存全局免打扰
	 * 
	 * @param distrub
	 */
	public void saveGlobalDistrub(boolean distrub) {
		if (configModel != null) {
			configModel.setUnDisturb(distrub);
		}
		SharedPreferences sp;
		SharedPreferences.Editor editor;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		editor = sp.edit();
		editor.putBoolean("isUnDisturb", distrub);
		editor.commit();
	}

	/**
	 * 获取全局设置免打扰
	 * 
	 * @return
	 */
	public boolean getGlobalDistrub() {
		SharedPreferences sp;
		boolean appDistrub = false;
		sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		Map<String, ?> map = sp.getAll();
		if (map != null && !map.isEmpty()) {
			appDistrub = sp.getBoolean("isUnDisturb", false);
		}
		return appDistrub;
	}

	// "免打扰"的起始时间
	public void setUnDisturbStartTime(String unDisturbStartTime) {
		this.unDisturbStartTime = unDisturbStartTime;
		SharedPreferences sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("unDisturbStartTime", unDisturbStartTime);
		editor.commit();
	}

	// "免打扰"的结束时间
	public void setUnDisturbEndTime(String unDisturbEndTime) {
		this.unDisturbEndTime = unDisturbEndTime;
		SharedPreferences sp = context.getSharedPreferences(SHARE_CONFIG_INFO,
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("unDisturbEndTime", unDisturbEndTime);
		editor.commit();
	}

	/**
	 * 保存"消息免打扰"
	 * 
	 * @param cid
	 * @param unDistrub
	 */
	public void setUnDisturb(String cid, boolean unDistrub) {
		if (undisturbSP == null) {
			undisturbSP = context.getSharedPreferences(SHARE_CONFIG_UNDISTURB,
					Activity.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = undisturbSP.edit();
		editor.putBoolean(cid, unDistrub);
		editor.commit();
	}

	// 根据cid获取"消息免打扰"
	public boolean getUnDisturb(String cid) {
		boolean isUnDistrub = false;
		if (undisturbSP == null) {
			undisturbSP = context.getSharedPreferences(SHARE_CONFIG_UNDISTURB,
					Activity.MODE_PRIVATE);
		}
		Map<String, ?> map = undisturbSP.getAll();
		if (map != null && !map.isEmpty()) {
			isUnDistrub = undisturbSP.getBoolean(cid, false);
		}
		return isUnDistrub;
	}

	/**
	 * 根据cid判断，消息免打扰是否生效
	 * 
	 * @param cid
	 * @return
	 */
	public boolean checkUnDisturbUsefulByCid(String cid) {
		return getUnDisturb(cid);
	}

	private String encrypt(String str) {
		String s = "";
		// Null or empty input, and any exception while encoding, give an empty string, which is
		// then what gets stored.
		if (str != null && !str.equals("")) {
			try {
				byte[] temp = DesSecurity.des3EncodeECB(str.getBytes("UTF-8"));
				s = Base64Utils.encode(temp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	private String decrypt(String str) {
		String result = "";
		if (str != null && !str.equals("")) {
			try {
				// Reverses encrypt step by step; null, empty or undecodable input ends as an empty
				// string.
				byte[] tmpt = Base64Utils.decode(str);
				tmpt = DesSecurity.ees3DecodeECB(tmpt);
				result = new String(tmpt, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;

	}

	/**
	 * 检查新消息免打扰设置是否生效
	 * 
	 * @return
	 */
	private static boolean checkIsUndisturbUseful(int isUnDistrub) {
		boolean res = false;
		//若消息免打扰true
		if(isUnDistrub == 1){
			Calendar cal_now = Calendar.getInstance();
			Calendar cal_start = Calendar.getInstance();
			Calendar cal_end = Calendar.getInstance();
			String currentTimestr = DateTimeUtils.now();
			
			// Keeps the text up to and including the last space, so if now() gives "D 10:30:00"
			// the prefix is "D " and the start becomes "D 08:00:00".
			String currentDatestr = currentTimestr.substring(0, currentTimestr.lastIndexOf(" ") + 1);
			String startTimestr = currentDatestr + ConfigControler.getInstance().getUnDisturbStartTime();
			String endTimestr = currentDatestr + ConfigControler.getInstance().getUnDisturbEndTime();
			
			cal_now.setTime(DateTimeUtils.parseDate(currentTimestr));
			cal_start.setTime(DateTimeUtils.parseDate(startTimestr));
			cal_end.setTime(DateTimeUtils.parseDate(endTimestr));
			
			//若当前时间在免打扰时间段内，则返回true
			if (cal_now.after(cal_start) && cal_now.before(cal_end)) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * 检查新消息免打扰设置是否生效
	 * 
	 * @return
	 */
	public static boolean checkIsUndisturbUseful() {
		boolean isUnDistrub = getInstance().getConfigModel().isUnDisturb();
		return checkIsUndisturbUseful(isUnDistrub ? 1 : 0);
	}

	public ConfigModel getConfigModel() {
		return configModel;
	}

	public void setConfigModel(ConfigModel configModel) {
		this.configModel = configModel;
	}

	public String getUnDisturbStartTime() {
		return unDisturbStartTime;
	}

	public String getUnDisturbEndTime() {
		return unDisturbEndTime;
	}

	public static void clear() {
		// Resetting isInit together with the instance makes the next getInstance build a fresh
		// object and re-run init for the current uid.
		if (configControl != null) {
			configControl = null;
		}
		isInit = false;
	}

	/**
	 * 初始化各项配置信息
	 */
	private static void init() {
		if (LoginControler.checkIsElggLogin()) {
			isInit = true;
			String loginUid = MyApp.userInfo.getUid();
			// The file names must be set before getConfigInfo below, which opens
			// SHARE_CONFIG_INFO.
			SHARE_CONFIG_INFO = SHARE_CONFIG_INFO_HEAD + "_" + loginUid;
			SHARE_CONFIG_UNDISTURB = SHARE_CONFIG_UNDISTURB_HEAD + "_"
					+ loginUid;
			configControl.setConfigModel(configControl.getConfigInfo());
		}
	}

}
