/*
 * Runs a password change screen with fields for the current password, a new password and its
 * confirmation. Submit checks, in order: current and new not empty, no leading or trailing
 * whitespace in the new one, a calculated length from MIX_PASSWORD_COUNT to MAX_PASSWORD_COUNT, at
 * least one ASCII digit and one non-digit, then a non-empty matching confirmation. Each failure
 * shows a toast and moves focus, sometimes clearing fields. A passing form goes to resetPassword,
 * which calls the server on a background AsyncTask behind a progress dialog; on success the new
 * password is stored in MyApp.userInfo and saved through LoginControler. When launched with
 * "isForced" true, back controls are hidden and back presses show a warning instead of leaving.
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
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.CInputFilter;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.EInputFilter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class ScreenMainPasswordReset extends Activity{
	private TextView submit;
	private EditText password, new_password, new_password2;
	private TextView newpasswordNumberPrompt,newpassword2NumberPrompt;
	private ImageButton back;
	private TextView blank1,blank2 ;
	private String sig_str ; 
	private String count_str; //统计字符串
    int count_int;
    /**
     * Read from the "isForced" extra in initdata; true blocks leaving the screen with back.
     */
    private boolean isForced = false;
    private Contacts contacts;
    private String sign = null;
	/**
	 * Upper bound shared by the submit check, the input filters and both count labels.
	 */
	private static final int MAX_PASSWORD_COUNT = 16;
	/**允许的最小密码长度**/
	private static final int MIX_PASSWORD_COUNT = 6;
	
	/**
	 * Created in resetPassword and dismissed and set to null by onPostExecute or onDestroy.
	 */
	private ProgressDialog m_Dialog;
	/**
	 * Guards resetPassword against a second request while one is running.
	 */
	private volatile boolean is_Uploading= false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_main_password_reset);
     	init();
     	listener();
     	}
	 /*初始化数据变量*/
	private void init(){
		submit = (TextView)findViewById(R.id.sig_submit);
		password = (EditText)findViewById(R.id.password);
		new_password = (EditText)findViewById(R.id.new_password);
		new_password2 = (EditText)findViewById(R.id.new_password2);
		newpasswordNumberPrompt = (TextView)findViewById(R.id.new_password_number_prompt);
		newpassword2NumberPrompt = (TextView)findViewById(R.id.new_password2_number_prompt);
		back=(ImageButton)findViewById(R.id.backs);
		blank1=(TextView)findViewById(R.id.blank1);
		blank2=(TextView)findViewById(R.id.blank2);
		// initdata must run before the isForced check below, because that is where the flag is
		// read.
		initdata();
		// blank1 stays visible when forced, but its click still ends in onBackPressed, which shows
		// the warning then.
		if(isForced){
			blank2.setVisibility(View.GONE);
			back.setVisibility(View.GONE);
		}
	}
	/** 初始化intent传递的数据 **/
	private void initdata(){
		Intent intent = getIntent();
		isForced = intent.getBooleanExtra("isForced", false);
	}

	/*添加事件监听器*/
	private void listener(){
	    // All three handlers call the overridden onBackPressed, so they respect isForced.
	    back.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
	    	onBackPressed();
		}});
	    
	    blank1.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
	    	onBackPressed();
		}});
	    
	    blank2.setOnClickListener(new OnClickListener() {public void onClick(View arg0) {
	    	onBackPressed();
    	}});

		submit.setOnClickListener(new OnClickListener() {
		public void onClick(View arg0) {
		String strpassword = password.getText().toString();
		String strnew_password = new_password.getText().toString();
		String strnew_password2 = new_password2.getText().toString();
    	if(TextUtils.isEmpty(strpassword)){
    		Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_please_input_current), 0).show();
    		Editable  etext  =  password.getText(); 
    		password.requestFocus();
    	}else if(TextUtils.isEmpty(strnew_password)){
    		Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_please_input_new), 0).show();
    		Editable  etext  =  new_password.getText(); 
    		new_password.requestFocus();
    	}else{
    		// Only leading and trailing whitespace differs after trim; " abc123" fails here and
    		// the field is cleared, while "ab c123" passes this step.
    		String strnew_passwordtrim = new_password.getText().toString().trim();
    		if(!strnew_password.equals(strnew_passwordtrim)){
 		    	Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_error_space), 0).show();	
 		    	new_password.setText(""); 
 		    	new_password.requestFocus();
    		}else{
    	    	// Length comes from calculateLength, the same measure the count labels use, not
    	    	// String.length().
    	    	long passwordLen = CommonFunction.calculateLength(strnew_password);
    			// With a minimum of 6, a result of 5 is rejected and the caret is put at the end
    			// of the field.
    			if(passwordLen < MIX_PASSWORD_COUNT){
 		    		Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_error_less)+MIX_PASSWORD_COUNT+getResources().getString(R.string.char_s), 0).show();
 		    		Editable  etext  =  new_password.getText(); 
 		    		new_password.requestFocus();
 		    		Selection.setSelection(etext, etext.length());	    			
    			}else{
    				// Values above the maximum fall to the else branch, which clears the new
    				// password field.
    				if(passwordLen <= MAX_PASSWORD_COUNT){
	    	 			int szCount = 0;
	    		    	// Digit counting compares against String.length(), the char count, not
	    		    	// against passwordLen.
	    		    	int strnewCount = strnew_password.length();
	    	 		    for (int i=0;i<strnew_password.length();i++) { 
	    	 		    	char cc = strnew_password.charAt(i); 
	    		    		// 48 to 57 are the char codes of '0' to '9'.
	    		    		if((cc>=48)&&(cc<=57)){
	    		    				szCount += 1;
	    		    		}
	    	 		    }
	    	 		    // 密码须同时包含数字和非数字字符
	    	 		    if(szCount == 0 ||strnewCount == szCount){
	    	 		    	new_password.setText("");
	    	 		    	new_password2.setText("");
	    	 		    	new_password.requestFocus();
	    	 		    	Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_error_illegal), 0).show();
	    	 		    	return ;
	    	 		    }
	    	 		   // An empty confirmation and a mismatch show the same message.
	    	 		   if(TextUtils.isEmpty(strnew_password2)){
		    				Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_please_confirm_new), 0).show();
		    				Editable  etext  =  new_password.getText();
		    				new_password2.requestFocus();
		    				return ; 
		    			}
	    		   		// Compares against the untrimmed new password, which passed the whitespace
	    		   		// check above.
	    		   		if(!strnew_password.equals(strnew_password2)){
		    				Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_please_confirm_new), 0).show();
		    				Editable  etext  =  new_password2.getText();
		    				new_password2.requestFocus();
		    				Selection.setSelection(etext, etext.length());
		    				return ;
		    			}
	    		   		// Only reached after every check passes; the current password goes through
	    		   		// unchecked beyond being non-empty.
	    		   		resetPassword(strpassword, strnew_password);
    				}else{
    					// Over-long input shows the maximum in the message, e.g. the text for more
    					// plus 16 plus the character unit.
    					Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_error_more)+MAX_PASSWORD_COUNT+getResources().getString(R.string.char_s), 0).show();
	    				new_password.setText("");
	    				Editable  etext  =  new_password.getText();
	    				new_password.requestFocus();
	    				Selection.setSelection(etext, etext.length());
    				}
    			}
    		}
        }
}});
		// Each field gets its own watcher bound to its own label.
		new_password.addTextChangedListener(new EditTextWatcher(MAX_PASSWORD_COUNT,new_password,newpasswordNumberPrompt));
		new_password2.addTextChangedListener(new EditTextWatcher(MAX_PASSWORD_COUNT,new_password2,newpassword2NumberPrompt));
		// The new password and its confirmation get different filter classes, each built with the
		// same maximum.
		CInputFilter ninputFilter = new CInputFilter(
				1, MAX_PASSWORD_COUNT);
		new_password.setFilters(new CInputFilter[] { ninputFilter });
		EInputFilter n2inputFilter = new EInputFilter(MAX_PASSWORD_COUNT);
		new_password2.setFilters(new EInputFilter[] { n2inputFilter });
		// Sets both labels to the full 16 at start, since the watchers only react to later edits.
		setLeftCount(MAX_PASSWORD_COUNT, new_password, newpasswordNumberPrompt);
		setLeftCount(MAX_PASSWORD_COUNT, new_password2, newpassword2NumberPrompt);
	    }
	private void setLeftCount(int maxCount, EditText edit, TextView text) {
		// Remaining count is the maximum minus calculateLength of the field text, e.g. 16 - 6 =
		// 10.
		text.setText(String.valueOf((maxCount - getInputCount(edit))));
	}

	private long getInputCount(EditText edit) {
		return CommonFunction.calculateLength(edit.getText().toString());
	}
	@Override
	public void onBackPressed() {
		// When forced, the activity stays open and only a warning toast with an icon is shown.
		if(!isForced){
			super.onBackPressed();
		}else{
			new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.security_need_reset_password)).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (m_Dialog != null && m_Dialog.isShowing()) {
			m_Dialog.dismiss();
		}
		m_Dialog = null;
		super.onDestroy();
	}
	
	private class EditTextWatcher implements TextWatcher{

		private int maxCount;
		private EditText edit;
		private TextView text;
		
		EditTextWatcher(int maxCount, EditText edit, TextView text){
			this.maxCount = maxCount;
			this.edit = edit;
			this.text = text;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			setLeftCount(maxCount, edit, text);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		    // The range U+4E00 to U+9FA5 covers the common CJK ideographs.
		    Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); 
		    // Only the chunk just inserted, start to start + count, is checked, so the warning
		    // fires once per insertion; the text itself is left as typed.
		    Matcher m = p.matcher(s.subSequence(start, start + count));

		    // 查找是否有中文
		    if(m.find()){
		    	// 如果字符串中有中文字符 提示不能输入中文
		 	    Toast.makeText(ScreenMainPasswordReset.this, getResources().getString(R.string.reset_pass_error_not_chinese), 0).show();	
			}
			}}
	
	private void resetPassword(final String strpassword, final String strnew_password) {
		// Taps while a request is running are ignored until onPostExecute clears the flag.
		if (!is_Uploading) {
			is_Uploading = true;

			// Not cancelable, so the back key cannot close the dialog during the request.
			m_Dialog = ProgressDialog.show(ScreenMainPasswordReset.this, "",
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
					// Sends both the current and the new password in one call on the executor
					// thread.
					return MyApp.getIelggControler().resetPassword(strpassword,strnew_password);
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					String res = (String) result;
					// Cleared before the checks so that any outcome allows another attempt.
					is_Uploading = false;

					if (m_Dialog != null) {
						m_Dialog.dismiss();
						m_Dialog = null;
					}
					// Only null is treated as a failure without parsing; an empty string still
					// goes to analysisResetPassword.
					if (res != null) {
						boolean resetPassword = false;
						try {
							// A BaseException leaves resetPassword false and leads to the failure
							// toast.
							resetPassword = MyApp.getIldapResultHandle().analysisResetPassword(res);
						} catch (BaseException e) {
							e.printStackTrace();
						}
						if (resetPassword) {
							// 保存新密码，重新获取token时使用
							MyApp.userInfo.setPassWord(strnew_password);
							// Persists the updated userInfo after the in-memory password is
							// changed.
							LoginControler.getInstance().saveUserInfo(MyApp.userInfo);
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.reset_icon_success), 0)
									.show();
							// Finishing here bypasses onBackPressed, so a forced screen can close
							// after a successful change.
							finish();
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
