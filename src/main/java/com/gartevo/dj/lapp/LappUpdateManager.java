/*
 * A singleton that brings lApp git repositories up to date in the background, one local repository
 * per lApp and login user, and tracks which pulls are in flight. asyncTaskUpdateRepository runs on
 * a shared pool of five threads. When the user is logged in and checkLAppRepositoryUpdate finds a
 * newer remote version, it marks the key as updating in updateMap, creates and pulls the
 * repository through SimpleJGit, records the new version on success, and then clears the mark.
 * checkIsUpdating reads the same map, and the callback receives the outcome on the main thread.
 */
package com.gartevo.dj.lapp;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.model.LAppRepositoryModel;
import com.galrazo.library.model.LAppModel;
import com.galrazo.library.utils.LogUtils;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LappUpdateManager {

	private static final String TAG = LappUpdateManager.class.getCanonicalName();

	public static interface UpdateCallBack {

		void onSuccess();

		void onFailed();
	}

	/**
	 * At most five repository updates run at once; further tasks wait in the pool's queue.
	 */
	private static ExecutorService LIMITED_TASK_EXECUTOR =
			Executors.newFixedThreadPool(5);
	
	private static LappUpdateManager instance = null;
	
	/**
	 * Keys are "uid_lappid". It is a Hashtable because pool threads write to it while other
	 * threads read it.
	 */
	private Hashtable<String, LAppRepositoryModel> updateMap;

	private LappUpdateManager() {
		updateMap = new Hashtable<String, LAppRepositoryModel>();
	}

	public static LappUpdateManager getInstance() {
		if (instance == null) {
			synchronized (LappUpdateManager.class) {
				if (instance == null) {
					instance = new LappUpdateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 检测对应lApp的仓库是否正在更新
	 * 
	 * @param model
	 * @param loginUid
	 * @return
	 */
	public boolean checkIsUpdating(LAppModel model, String loginUid) {
		// A null model, no entry, or any status other than 1 returns false.
		if (model != null) {
			String key = buildKey(model.getLAppID(), loginUid);
			LAppRepositoryModel lAppRepositoryModel = getUpdateModelFromMap(key);
			if (lAppRepositoryModel != null && lAppRepositoryModel.getStatus() == 1) {
				return true;
			}			
		}
		return false;
	}

	/**
	 * 检查对应lapp的仓库是否需要更新
	 * 
	 * @param model
	 *            为更新检测提供依据
	 * @return
	 */
	public boolean checkLAppRepositoryUpdate(LAppModel model) {
		boolean flag = false;
		// Only web types 1 and 2 qualify. For example, remote version 3 with local version 2 gives
		// true, while remote version 0 always gives false.
		if (model != null
				&& (model.getWebType() == 1 || model.getWebType() == 2)
				&& model.getLAppVer() > 0
				&& model.getLAppVer() > model.getLocalLAppRepositoryVer()) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 开启线程更新仓库
	 * 
	 * @param model
	 * @param callBack
	 */
	public void asyncTaskUpdateRepository(final LAppModel model,
			final UpdateCallBack callBack) {

		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {
				boolean result = false;
				// When the user is not logged in or no update is needed, the result stays false,
				// so onFailed is called.
				if (LoginControler.checkIsElggLogin()
						&& checkLAppRepositoryUpdate(model)) {
					String loginUid = MyApp.userInfo.getUid();
					// The mark is set before the pull and removed after it, whether the pull
					// succeeds or fails.
					setUpdateModelToMap(model, loginUid);
					result = updateRepository(model, loginUid);
					if (result) {
						// The version is stored in memory and the database only on success, so a
						// failed pull is retried on the next check.
						model.setLocalLAppRepositoryVer(model.getLAppVer());
						DatabaseControler.getInstance()
								.updateLAppRepositoryVer(model, loginUid);
					}
					removeUpdateModelFromMap(model, loginUid);
				}
				return result;
			}

			// Runs on the main thread. doInBackground always returns a Boolean, so the cast holds.
			protected void onPostExecute(Object result) {
				Boolean booleanResult = (Boolean) result;
				if (booleanResult) {
					if (callBack != null) {
						callBack.onSuccess();
					}
				} else {
					if (callBack != null) {
						callBack.onFailed();
					}
				}
			};

		}.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}

	/**
	 * 根据对应的model来绑定本次本地仓库的路径存储
	 * 
	 * @param model
	 * @param loginUid
	 * @return
	 */
	public static String buildRepositoryLocalPath(LAppModel model,
			String loginUid) {
		// For example, eid "e1", uid "u7" and lApp "a9" give <filesDir>/git/e1/u7/a9.
		String eid = model.getEid();
		String lAppid = model.getLAppID();
		String lappRepositoryLocalPath = MyApp.getContext().getFilesDir()
				+ "/git/";
		StringBuilder sBuilder = new StringBuilder(lappRepositoryLocalPath)
				.append(eid).append("/").append(loginUid).append("/")
				.append(lAppid);
		return sBuilder.toString();
	}

	/**
	 * 根据对应的model来绑定本次本地仓库的远程路径
	 * 
	 * @param model
	 * @return
	 */
	public static String buildRepositoryRemoteUrl(LAppModel model) {
		String gitRemoteUrl = "http://" + MyApp.webServiceBaseIp
				+ ":8011" + model.getGit();
		LogUtils.w(TAG, gitRemoteUrl);
		return gitRemoteUrl;
	}

	public static String buildKey(String lAppid, String loginUid) {
		// For example, uid "u7" and lApp "a9" give "u7_a9". String.valueOf turns a null uid into
		// "null".
		return new StringBuilder(String.valueOf(loginUid)).append("_").append(lAppid)
				.toString();
	}

	/**
	 * 更新某个lapp的仓库
	 * 
	 * @param model
	 * @param loginUid
	 * @return
	 */
	public boolean updateRepository(LAppModel model, String loginUid) {
		boolean result = false;
		if (model != null) {
			String localPath = buildRepositoryLocalPath(model, loginUid);
			String remoteUrl = buildRepositoryRemoteUrl(model);
			SimpleJGit simpleJGit = new SimpleJGit(localPath, remoteUrl);
			// Pull runs only if create succeeds, and a failure at either step returns false.
			if (simpleJGit.create()) {
				result = simpleJGit.pull();
			}
		}
		return result;
	}

	public LAppRepositoryModel getUpdateModelFromMap(String key) {
		LAppRepositoryModel lAppRepositoryModel = null;
		// A null key returns null before reaching the Hashtable, which rejects null keys.
		if (key != null && updateMap.containsKey(key)) {
			lAppRepositoryModel = updateMap.get(key);
		}
		return lAppRepositoryModel;
	}

	private void setUpdateModelToMap(LAppModel model, String loginUid) {
		if (model != null) {
			String key = buildKey(model.getLAppID(), loginUid);
			// An existing entry for the key is left unchanged.
			if (!updateMap.containsKey(key)) {
				LAppRepositoryModel lAppRepositoryModel = constructLAppRepositoryModel(
						model, loginUid);
				// The model is null when the uid is empty. Nothing is then marked, so
				// checkIsUpdating returns false during that update.
				if (lAppRepositoryModel != null) {
					setUpdateStatus(lAppRepositoryModel, 1);
					updateMap.put(key, lAppRepositoryModel);
				}
			}
		}
	}

	/**
	 * 根据model与登录角色id从表中移除
	 * 
	 * @param model
	 * @param loginUid
	 */
	private void removeUpdateModelFromMap(LAppModel model, String loginUid) {
		if (model != null) {
			String key = buildKey(model.getLAppID(), loginUid);
			removeUpdateModelFromMap(key);
		}
	}

	/**
	 * 根据key从表中移除
	 * 
	 * @param key
	 */
	private void removeUpdateModelFromMap(String key) {
		if (updateMap.containsKey(key)) {
			updateMap.remove(key);
		}
	}

	private LAppRepositoryModel constructLAppRepositoryModel(
			LAppModel model, String loginUid) {
		LAppRepositoryModel repositoryModel = null;
		if (model != null && !TextUtils.isEmpty(loginUid)) {
			repositoryModel = new LAppRepositoryModel(model.getLAppID(),
					loginUid, model.getLocalLAppRepositoryVer());
		}
		return repositoryModel;
	}

	private void setUpdateStatus(LAppRepositoryModel model, int status) {
		if (model != null) {
			model.setStatus(status);
		}
	}
}
