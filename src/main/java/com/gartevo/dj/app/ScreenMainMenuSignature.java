/*
 * Lets the user edit a signature text received through the launching Intent and submit it to the
 * server. The text is pre-filled with the cursor at its end. A watcher strips every '&' as it is
 * typed and refreshes the remaining-count label. On submit, non-empty text whose calculated length
 * exceeds MAX_SIGN_COUNT is rejected; otherwise, if a Contacts was passed, updateUserInfo runs on
 * a background AsyncTask behind a modal progress dialog. On success the activity returns the text
 * with RESULT_OK; with no contacts it just finishes. is_Uploading stops a second submission while
 * one is running.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.EInputFilter;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 修改签名
 */
public class ScreenMainMenuSignature extends Activity {
	private TextView sig_submit, sig_num;
	private EditText sig_et;
	private ImageButton back;
	private TextView blank1, blank2;
	private String sig_str;
	private String count_str; // 统计字符串
	int count_int;
	private Contacts contacts;
	/**
	 * Filled from the "UserSign" extra in initdata and used as the starting text of sig_et.
	 */
	private String sign = null;
	// 签名长度
	private static final int MAX_SIGN_COUNT = 64;

	/**
	 * Created in uploadUserInfo, and dismissed and set to null in onPostExecute or onDestroy,
	 * whichever runs first.
	 */
	private ProgressDialog m_Dialog;
	/**
	 * Set true before the upload task starts and false in onPostExecute; while true, further
	 * submit taps are ignored.
	 */
	private volatile boolean is_Uploading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_main_menu_signature);
		init();
		listener();
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing keeps it from outliving the activity's window
		// when the screen closes mid-upload.
		if (m_Dialog != null && m_Dialog.isShowing()) {
			m_Dialog.dismiss();
		}
		m_Dialog = null;
		super.onDestroy();
	}

	/* 初始化数据变量 */
	private void init() {
		sig_submit = (TextView) findViewById(R.id.sig_submit);
		sig_num = (TextView) findViewById(R.id.sig_number_prompt);
		sig_et = (EditText) findViewById(R.id.sig_et);
		back = (ImageButton) findViewById(R.id.backs);
		blank1 = (TextView) findViewById(R.id.blank1);
		blank2 = (TextView) findViewById(R.id.blank2);
		// Must run after the views are looked up, because initdata writes the starting text into
		// sig_et.
		initdata();
	}

	/** 初始化intent传递的数据 **/
	private void initdata() {
		Intent it = getIntent();
		// May be null when the extra is absent; the submit handler then finishes without
		// uploading.
		contacts = (Contacts) it.getSerializableExtra("contacts");
		sign = (String) it.getSerializableExtra("UserSign");

		sig_et.setText(sign);
		Editable etext = sig_et.getText();
		sig_et.requestFocus();
		// Puts the caret after the pre-filled text; a 10-character signature leaves it at index
		// 10.
		Selection.setSelection(etext, etext.length());
	}

	/* 添加事件监听器 */
	private void listener() {
		// The back button and both blank areas all go through onBackPressed.
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		blank1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		blank2.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		sig_submit.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				String hand = sig_et.getText().toString();
				// 签名可以为空
				if (!TextUtils.isEmpty(hand)) {
					// The same calculateLength measure feeds the count label, so a result of 65
					// (one over 64) is rejected while 64 passes.
					long mun = CommonFunction.calculateLength(hand);
					if (mun > MAX_SIGN_COUNT) {
						// A duration of 0 is Toast.LENGTH_SHORT.
						Toast.makeText(
								ScreenMainMenuSignature.this,
								getResources().getString(R.string.sign_input_more)+MAX_SIGN_COUNT+getResources().getString(R.string.char_s),
								0)
								.show();
						return;
					}
				}

				if (contacts != null) {
					// Passes null for the icon file, so only the uid and the signature text go to
					// updateUserInfo.
					uploadUserInfo(contacts.getUid(), hand, null);
				} else {
					finish();
				}
			}
		});

		// setText in initdata ran before this watcher existed, so the watcher never saw the
		// pre-filled text.
		sig_et.addTextChangedListener(new EditTextWatcher(MAX_SIGN_COUNT, sig_et, sig_num));
		EInputFilter nicknameinputFilter = new EInputFilter(MAX_SIGN_COUNT);
		sig_et.setFilters(new EInputFilter[] { nicknameinputFilter });
		// Sets the label once for the pre-filled text, since afterTextChanged only fires on later
		// edits.
		setLeftCount(MAX_SIGN_COUNT, sig_et, sig_num);
	}

	private void setLeftCount(int maxCount, EditText edit, TextView text) {
		// Remaining count is the maximum minus calculateLength of the current text, e.g. 64 - 10 =
		// 54.
		text.setText(String.valueOf((maxCount - getInputCount(edit))));
	}

	private long getInputCount(EditText edit) {
		return CommonFunction.calculateLength(edit.getText().toString());
	}

	private class EditTextWatcher implements TextWatcher {

		private int maxCount;
		private EditText edit;
		private TextView text;

		EditTextWatcher(int maxCount, EditText edit, TextView text) {
			this.maxCount = maxCount;
			this.edit = edit;
			this.text = text;
		}

		@Override
		public void afterTextChanged(Editable s) {
			setLeftCount(maxCount, edit, text);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads sig_et directly rather than the CharSequence argument. The setText below
			// re-enters this watcher, but the second pass finds no '&' and stops. For example,
			// "a&b" becomes "ab" with the caret at 2.
			String text = sig_et.getText().toString();
			String filtered = StringFilter(text);
			if (!text.equals(filtered)) {
				sig_et.setText(filtered);
				// 设置新的光标所在位置
				Selection.setSelection(sig_et.getText(), filtered.length());
			}

		}
	}

	/* 过滤特殊字符& */
	public static String StringFilter(String str) throws PatternSyntaxException {
		String regEx = "&";
		// The pattern is a fixed literal, recompiled on each call; every match is replaced by
		// nothing.
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("");
	}

	/** 更新用户信息 **/
	private void uploadUserInfo(final String uid, final String sign, final File icon) {
		if (!is_Uploading) {
			is_Uploading = true;

			// Indeterminate and not cancelable, so the back key does not close it while the
			// request runs.
			m_Dialog = ProgressDialog.show(ScreenMainMenuSignature.this, "",
					getResources().getString(R.string.processing), true, false);
			m_Dialog.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface paramDialogInterface, int paramInt,
						KeyEvent paramKeyEvent) {
					if (paramKeyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						int keyCode = paramKeyEvent.getKeyCode();
					}
					return false;
				}
			});

			AsyncTask<Object, Object, Object> resetIcon = new AsyncTask<Object, Object, Object>() {

				@Override
				protected Object doInBackground(Object... params) {
					// Runs on the executor thread; onPostExecute casts the result to String.
					return MyApp.getIelggControler().updateUserInfo(uid, sign, icon);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					String res = (String) result;
					// Cleared before any result check so that every outcome, including failure,
					// allows a retry.
					is_Uploading = false;

					if (m_Dialog != null) {
						m_Dialog.dismiss();
						m_Dialog = null;
					}
					// A null or empty response is treated as a failure without being parsed.
					if (res != null && !TextUtils.isEmpty(res)) {
						boolean updateUserInfo = false;
						try {
							// A BaseException leaves updateUserInfo false, so a parse error shows
							// the failure toast.
							updateUserInfo = MyApp.getIldapResultHandle().analysisUpdateUserInfo(res);
						} catch (BaseException e) {
							e.printStackTrace();
						}
						if (updateUserInfo) {
							Intent nintent = new Intent();
							// The submitted text goes back to the caller under the "sign" extra.
							nintent.putExtra("sign", sign);
							setResult(RESULT_OK, nintent);
							finish();
							// Uses the application context because finish has already been called
							// on this activity.
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.reset_icon_success), 0)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.reset_icon_failed), 0).show();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.reset_icon_failed), 0).show();
					}

				}
			};
			resetIcon.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
		}
	}

}
