/*
 * Collects a name and description for a new regular group or discussion group, checks them, and
 * asks the server to create it. A submit click runs submitCreateGroup, which validates the input
 * and then calls createGroup. createGroup shows a non-cancelable progress dialog and starts an
 * asynchronous request, and the request callback turns every outcome into a Message for
 * CreateGroupHandler. The handler dismisses the dialog and shows a toast for the result. On
 * success it also saves the group and opens its detail screen, and in every case it clears
 * isCreateGroupRunning. The groupType field, read from the launching intent, sets the title, the
 * server type code and how the saved group is stored.
 */
package com.gartevo.dj.app;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Group;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.EInputFilter;
import com.galrazo.library.utils.net.RequestListener;

/**
 * 创建群组或者讨论组界面
 * groupType 为 ScreenGroupMain.TYPE_NORMAL 代表普通群组
 *           为 ScreenGroupMain.TYPE_DISCUSSION 代表讨论组
 */
public class ScreenGroupCreate extends BaseActivity {
	private static final String TAG = ScreenGroupCreate.class.getCanonicalName();

	/**
	 * Both limits are measured with CommonFunction.calculateLength; the same values drive the
	 * input filters, the remaining-count labels and the submit checks.
	 */
	private static final int MAX_NAME_COUNT = 32;
	private static final int MAX_DES_COUNT = 56;
	
	private ImageButton back;
	
	private EditText groupName;
	private EditText groupDes;
	
	private TextView submit;
	private TextView title;
	private TextView nameNumberPrompt;
	private TextView desNumberPrompt;
	private TextView statementText;
	
	private CheckBox check;
	
	/**
	 * Created with the activity on the main thread, so the handler is bound to the main looper and
	 * network callbacks reach the views through it.
	 */
	private CreateGroupHandler handler = new CreateGroupHandler();
	private ProgressDialog progressDialog;
	/**
	 * Set only once a request has really been sent and cleared by the handler after each result,
	 * so repeated taps on submit send at most one request at a time.
	 */
	private volatile boolean isCreateGroupRunning = false;
	
	// 群组类型：普通群组或讨论组
	private String groupType = ScreenGroupMain.TYPE_NORMAL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_group_create);
		
		initControl();
		initListener();
	}
	
	private void initControl() {
		
		// Without the "groupType" extra the screen keeps the regular-group default.
		String type = this.getIntent().getStringExtra("groupType");
		if(type != null) {
			groupType = type;
		}
		
		title = (TextView)findViewById(R.id.title);
		
		back = (ImageButton)findViewById(R.id.back);
		
		groupName = (EditText)findViewById(R.id.group_name);
		groupDes = (EditText)findViewById(R.id.group_des);
		
		submit = (TextView)findViewById(R.id.submit);
		
		check = (CheckBox)findViewById(R.id.check);
		
		nameNumberPrompt = (TextView)findViewById(R.id.name_number_prompt);
		desNumberPrompt = (TextView)findViewById(R.id.des_number_prompt);
		
		statementText = (TextView)findViewById(R.id.statement_text);
		
		// 判断是讨论组还是普通群组
		if(ScreenGroupMain.TYPE_DISCUSSION.equals(groupType)) {
			title.setText(getResources().getString(R.string.create_discussion));
		}
	}
	
	private void initListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenGroupCreate.this.onBackPressed();
			}
		});
		
		
		
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCreateGroup();
			}
		});
		
		statementText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		// 设置过滤器 监听 和 输入最大字符个数
		EInputFilter ninputFilter = new EInputFilter(MAX_NAME_COUNT);		// 名字过滤器
		groupName.setFilters(new InputFilter[]{ninputFilter});
		
		EInputFilter dinputFilter = new EInputFilter(MAX_DES_COUNT);		// 描述过滤器
		groupDes.setFilters(new InputFilter[]{ dinputFilter });
		
		// 监听群名字和描述改变
		groupName.addTextChangedListener(new EditTextWatcher(MAX_NAME_COUNT, groupName, nameNumberPrompt));
		groupDes.addTextChangedListener(new EditTextWatcher(MAX_DES_COUNT, groupDes, desNumberPrompt));
		// 设置剩余的字符数
		setLeftCount(MAX_NAME_COUNT, groupName, nameNumberPrompt);
		// Called once here so both labels show the full allowance before any typing, because the
		// watchers only fire on changes.
		setLeftCount(MAX_DES_COUNT, groupDes, desNumberPrompt);
	}
	
	/**
	 * 点击确认按钮提交创建群组信息
	 */
	private void submitCreateGroup() {
		String name = groupName.getText().toString();
		String des = groupDes.getText().toString();
		// Only the name is required, and its measured length must lie between 1 and
		// MAX_NAME_COUNT; a name measuring 40 is rejected with a message that appends the limit
		// 32.
		if(name != null && !TextUtils.isEmpty(name)) {
			// 进行长度判断
			long nameLen = CommonFunction.calculateLength(name);
			if(nameLen < 1) {
				Toast.makeText(this, getResources().getString(R.string.group_create_name_not_littile), Toast.LENGTH_SHORT).show();
				return;
			}
			else if(nameLen > MAX_NAME_COUNT) {
				Toast.makeText(this, getResources().getString(R.string.group_create_name_too_long) 
						+ MAX_NAME_COUNT + getResources().getString(R.string.char_s), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.group_create_name_not_null), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The description may be empty; only the upper bound of 56 applies to it.
		if(CommonFunction.calculateLength(des) > MAX_DES_COUNT) {
			Toast.makeText(this, getResources().getString(R.string.group_create_des_too_long)
					+ MAX_DES_COUNT + getResources().getString(R.string.char_s), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 需要同意选项被选中
		if(!check.isChecked()) {
			Toast.makeText(this, getResources().getString(R.string.group_read_notify), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Reached only after the name, the description and the agreement checkbox have all passed.
		createGroup(name, des);
	}
	
	
	
	/**
	 * 创建群组
	 * @param name
	 * @param desc
	 */
	private void createGroup(final String name, final String desc) {
		// Ignores a second submission while one request is still outstanding.
		if(isCreateGroupRunning) {
			return;
		}
		
		// The dialog is shown before the login check so that both paths end in the handler, which
		// is the only place besides onDestroy that dismisses it.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.group_creating), true, false);
		if(LoginControler.checkIsElggLogin()) {
			isCreateGroupRunning = true;
			
			int type = 2;				// 默认 type = 2 为群组
			if(ScreenGroupMain.TYPE_DISCUSSION.equals(groupType)) {
				type = 3;				// type = 3 讨论组
			}

			// 加载必要参数
			final String uid = MyApp.userInfo.getUid();
			// Owner id and name are read now so that the callback can attach them to a successful
			// result.
			final String ownerName = MyApp.userInfo.getName();
			String authToken = MyApp.userInfo.getAuthToken();
			
			MyApp.getIelggControler().asyncCreateGroup(name, desc, type, authToken, new RequestListener() {
				@Override
				public void onError(BaseException e) {
					// A request error is sent as code 0, which falls into the generic failure
					// branch of the handler.
					handler.sendEmptyMessage(0);
				}
				
				@Override
				public void onComplete(String responseData) {
					try {
						Bundle extras = MyApp.getIelggResultHandle().analysisCreateGroup(responseData);
						// The parsed success value becomes the message code: with 1 the extras
						// gain the name, description, owner id and owner name for saving, and any
						// other value, such as 0, gives a message without data that the handler
						// treats as failure.
						int success = extras.getInt("success");
						
						Message message = new Message();
						if(success == 1) {		// 如果创建成功
							extras.putString("name", name);
							extras.putString("desc", desc);
							extras.putString("uid", uid);			// 拥有者ID
							extras.putString("ownerName", ownerName);
							message.setData(extras);
						}
						
						message.what = success;

						handler.sendMessage(message);
					} catch(BaseException e) {
						e.printStackTrace();
						// A parse error forwards its status code, so a code of 20403 selects the
						// duplicate-name toast.
						handler.sendEmptyMessage(e.getStatusCode());
					}
				}
			});
		}
		else {
			// When not logged in, code -1000 matches no case, so the handler dismisses the dialog
			// and shows the generic failure toast.
			handler.sendEmptyMessage(-1000);
		}
	}
	
	/**
	 * 进入群组修改
	 * @param group
	 */
	private void enterGroupModify(Group group) {
		// Opens the detail screen in its just-created mode with the saved group; finish removes
		// this form so Back does not return to it.
		Intent intent = new Intent(ScreenGroupCreate.this, ScreenGroupDetail2.class);
		intent.putExtra("currentType", ScreenGroupDetailModify.TYPE_CREATE_FINISH);
		intent.putExtra("group", group);
		this.startActivity(intent);

		finish();
	}
	
	
	/**
	 * 群组信息Handler
	 */
	@SuppressLint("HandlerLeak")
	private class CreateGroupHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Dismissal comes before the switch so the dialog closes for every result code;
			// clearing the field lets onDestroy skip it.
			if(progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
			switch(msg.what) {
			case 1:		// 创建成功
				Bundle data = msg.getData();
				if(data != null) {		// 保存新建群组
					// GroupHelper.saveNewGroup builds the Group from the bundle and groupType, and
					// the group it returns is what the next screen receives.
					Group group = GroupHelper.saveNewGroup(ScreenGroupCreate.this, data, groupType);
					
					new CommonToast(ScreenGroupCreate.this, 
							getResources().getDrawable(R.drawable.toasticon_success), 
							getResources().getString(R.string.group_create_success)).show();
					
					// 进入群组修改界面
					enterGroupModify(group);
				}
				
				break;
			
			case 20403:		// 群组名字重复
				new CommonToast(ScreenGroupCreate.this, 
						getResources().getDrawable(R.drawable.toasticon_fail), 
						getResources().getString(R.string.group_create_failed_dulpname)).show();
				break;
				
			default:
				new CommonToast(ScreenGroupCreate.this, 
						getResources().getDrawable(R.drawable.toasticon_fail), 
						getResources().getString(R.string.group_create_failed)).show();
				break;
			}
			
			// Cleared for every result, failures included, so the user can submit again.
			isCreateGroupRunning = false;
		}
	}
	
	private void handle() {
		
	}
		
	/**
	 * 输入框监听器
	 */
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
			// Only the after-change hook is used; it recomputes the label from the field's whole
			// current text.
			setLeftCount(maxCount, edit, text);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
	}
	
	/**
	 * 设置剩余输入的字符数
	 * @param maxCount 		总共的字符数
	 * @param edit			编辑框
	 * @param text			输入的字符提示信息
	 */
	private void setLeftCount(int maxCount, EditText edit, TextView text) {
		// The label shows maxCount minus the measured length, e.g. 32 minus 5 gives 27.
		text.setText(String.valueOf(maxCount - getInputCount(edit)));
	}
	
	/**
	 * 获得输入的字符数
	 * @param edit
	 * @return
	 */
	private long getInputCount(EditText edit) {
		return CommonFunction.calculateLength(edit.getText().toString());
	}
	

	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		
		// Closing the dialog here keeps it from outliving the activity if the screen closes while
		// a request is in flight.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		super.onDestroy();
	}
}
