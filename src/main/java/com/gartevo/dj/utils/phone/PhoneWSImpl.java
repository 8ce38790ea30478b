/*
 * Sends a dial request to a SOAP service on a background pool and reports success or failure to a
 * callback. asyncTaskDialAMI runs dialAMI and then handleDialAMIResult off the main thread. It
 * then calls onSuccess or onFailed from onPostExecute, which AsyncTask runs on the main thread.
 */
package com.gartevo.dj.utils.phone;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.galrazo.library.LibApplication;
import com.galrazo.library.imp.SoapControler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * 通话接口
 * 
 */
public class PhoneWSImpl {
	public static final String ERRCODE_SUCCESS = "00";
	public static final String ERRCODE_FAILED = "01";
	/**
	 * Limits concurrent dial requests to five; any further requests wait in the pool's queue.
	 */
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors
			.newFixedThreadPool(5);

	public interface WSCallback {
		public void onSuccess();

		public void onFailed();
	}

	/**
	 * 通过AMI拨号接口拨打电话
	 * @param callingNum
	 * @param calledNum
	 * @param sipNum
	 * @param callback
	 */
	public static void asyncTaskDialAMI(final String callingNum,
			final String calledNum, final String sipNum,
			final WSCallback callback) {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				String res = dialAMI(callingNum, calledNum,sipNum);
				return handleDialAMIResult(res);
			}

			protected void onPostExecute(Object obj) {
				if (callback != null) {
					// handleDialAMIResult returns a boolean, boxed by doInBackground, so this cast
					// holds.
					boolean res = (Boolean) obj;

					if (res) {
						callback.onSuccess();
					} else {
						callback.onFailed();
					}
				}
			}

		}.executeOnExecutor(LIMITED_TASK_EXECUTOR);
	}

	private static String dialAMI(String callingNum, String calledNum, String sipNum) {
		// The short number is appended to both sides; for example, caller 100, callee 200 and
		// short number 8 give "100:8" and "200:8".
		String newCallingNum = callingNum + ":" + sipNum;
		String newCalledNum = calledNum + ":" + sipNum;

		String funname = "dialAMI";
		SoapObject soapObject = new SoapObject(
				LibApplication.targetNameSpace2, funname);
		// 设置服务器参数
		soapObject.addProperty("callingNum", newCallingNum);
		soapObject.addProperty("calledNum", newCalledNum);
		return SoapControler.getInstance().soaprequest2(funname, soapObject);
	}

	/**
	 * 处理返回消息 
	 * @param json
	 * @return
	 */
	private static boolean handleDialAMIResult(String json) {
		// True only when the reply parses as JSON with errCode "00"; an empty reply, bad JSON, a
		// missing errCode or any other code gives false.
		boolean result = false;
		if (!TextUtils.isEmpty(json)) {
			JSONObject jsonResult;
			try {
				jsonResult = new JSONObject(json);
				if (jsonResult != null && !jsonResult.isNull("errCode")) {
					String errCode = jsonResult.getString("errCode");
					if (ERRCODE_SUCCESS.equals(errCode)) {
						result = true;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return result;
	}

}
