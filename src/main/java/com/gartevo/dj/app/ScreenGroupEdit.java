/*
 * Lets the user edit either the name or the description of a group, picked by the "modifyType"
 * intent extra, and sends the change to the server. onCreate runs initControl, which reads the
 * intent first and then fills and configures the views, and then initListener, which attaches the
 * length filters and the remaining-count prompts. The finish button leads to finishModify, which
 * checks the length and whether anything changed, and then calls modifyGroupInfo. Every outcome,
 * whether local or from the async callbacks, ends in handleModifyGroupInfo. That method clears the
 * isUploading flag, dismisses progressDialog, shows a toast, and on success returns RESULT_OK to
 * the caller. For a user who is not the group owner, the description is read-only and the finish
 * button is hidden.
 */
package com.gartevo.dj.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Group;
import com.galrazo.library.utils.CommonFunction;
import com.galrazo.library.utils.EInputFilter;
import com.galrazo.library.utils.net.RequestListener;

public class ScreenGroupEdit extends BaseActivity {
  
  private static final String TAG = ScreenGroupCreate.class.getCanonicalName();
  
  /**
   * Both limits are in the units returned by CommonFunction.calculateLength. The same value feeds
   * the input filter, the remaining-count prompt and the check in finishModify.
   */
  private static final int MAX_NAME_COUNT = 32;
  
  private static final int MAX_DES_COUNT = 56;
  
  private TextView title;
  
  private ImageButton back;
  
  private TextView finishButton;
  
  private EditText groupName;
  
  private EditText groupDes;
  
  private Group group;
  
  private RelativeLayout nameLayout;
  private RelativeLayout desLayout;
  private TextView nameNumberPrompt;
  private TextView desNumberPrompt;
  
  /**
   * These are the values of the "modifyType" extra. Any value other than MODIFY_NAME is handled as
   * description editing in initControl, finishModify and handleModifyGroupInfo.
   */
  public static final int MODIFY_NAME = 0;
  public static final int MODIFY_DES = 1;
  
  private int currentModifyType;
  
  private ProgressDialog progressDialog;
  
  private boolean isGroupOwner = false;
  
  /**
   * Set just before the request is sent and cleared in handleModifyGroupInfo. While it is true,
   * modifyGroupInfo sends nothing more.
   */
  private volatile boolean isUploading = false;
  
  // ====================== 以上为声明 ======================
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The no-title feature has to be requested before setContentView, or the framework rejects it.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.screen_group_edit);
    // initControl must run before initListener, because the listeners are attached to views that
    // initControl looks up.
    initControl();
    initListener();
  }
  
  private void initData() {
    // When the extra is missing, the default 0 selects MODIFY_NAME.
    int modifyType = getIntent().getIntExtra("modifyType", 0);
    // group may be null. The code below and modifyGroupInfo check for this before using it.
    group = (Group) getIntent().getParcelableExtra("group");
    isGroupOwner = getIntent().getBooleanExtra("isGroupOwner", false);
    currentModifyType = modifyType;
  }
  
  private void initControl() {
    initData();
    title = (TextView) findViewById(R.id.title);
    back = (ImageButton) findViewById(R.id.back);
    groupName = (EditText) findViewById(R.id.group_name);
    groupDes = (EditText) findViewById(R.id.group_des);
    // Removing the key listener makes the description read-only for non-owners. The name field
    // stays editable, but the hidden finish button leaves no way to submit it.
    if(!isGroupOwner){
      groupDes.setKeyListener(null); 
    }
    finishButton = (TextView) findViewById(R.id.finish_button);
    if(!isGroupOwner){
      finishButton.setVisibility(View.GONE);
    }
    
    nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
    desLayout = (RelativeLayout) findViewById(R.id.des_layout);
    nameNumberPrompt = (TextView) findViewById(R.id.name_number_prompt);
    desNumberPrompt = (TextView) findViewById(R.id.des_number_prompt);
    
    if(!isGroupOwner){
      desNumberPrompt.setVisibility(View.GONE); 
    }
    
    // A null group, or a null or empty name, leaves the field empty.
    if (group != null && group.getName() != null && !group.getName().equals("")) {
      groupName.setText(group.getName());
    } else {
      groupName.setText("");
    }
    if (group != null && group.getDescription() != null && !group.getDescription().equals("")) {
      groupDes.setText(group.getDescription());
    } else {
      groupDes.setText("");
    }
    // Title and hint follow the group type: discussion group, meeting group, or the default
    // strings, which also cover a null group. Only the layout being edited stays visible.
    if (currentModifyType == MODIFY_NAME) {
      if (group != null&&group.getGroupType()==Group.TYPE_DISCUSSIONGROUP) {
        title.setText(getResources().getString(R.string.diss_name));
        groupName.setHint(getResources().getString(R.string.dis_create_input_name));
      }else if(group!=null&&group.getGroupType() == Group.TYPE_MEETING_GROUP){
        title.setText(getResources().getString(R.string.group_name_meeting));
        groupName.setHint(getResources().getString(R.string.meeting_create_input_name));
      } else {
        title.setText(getResources().getString(R.string.group_name));
        groupName.setHint(getResources().getString(R.string.group_create_input_name));
      }
      nameLayout.setVisibility(View.VISIBLE);
      desLayout.setVisibility(View.GONE);
    } else {
      if (group != null&&group.getGroupType()==Group.TYPE_DISCUSSIONGROUP) {
        title.setText(getResources().getString(R.string.diss_des));
        groupDes.setHint(getResources().getString(R.string.dis_create_input_des));
      } else if(group!=null&&group.getGroupType() == Group.TYPE_MEETING_GROUP){
        title.setText(getResources().getString(R.string.group_des_meeting));
        groupDes.setHint(getResources().getString(R.string.meeting_create_input_des));
      }else {
        title.setText(getResources().getString(R.string.group_info));
        groupDes.setHint(getResources().getString(R.string.group_create_input_des));
      }
      nameLayout.setVisibility(View.GONE);
      desLayout.setVisibility(View.VISIBLE);
    }
  }
  
  private void initListener() {
    back.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        ScreenGroupEdit.this.onBackPressed();
      }
      
    });
    
    finishButton.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finishModify();
      }
      
    });
    
    // Each field gets a filter built with its own limit, 32 for the name and 56 for the
    // description.
    EInputFilter ninputFilter = new EInputFilter(MAX_NAME_COUNT);
    groupName.setFilters(new EInputFilter[] { ninputFilter });
    
    EInputFilter dinputFilter = new EInputFilter(MAX_DES_COUNT);
    groupDes.setFilters(new EInputFilter[] { dinputFilter });
    
    groupName.addTextChangedListener(new EditTextWatcher(MAX_NAME_COUNT, groupName, nameNumberPrompt));
    groupDes.addTextChangedListener(new EditTextWatcher(MAX_DES_COUNT, groupDes, desNumberPrompt));
    
    // Fills the prompts before any typing happens. For example, if calculateLength returns 4 for
    // the loaded name, the name prompt shows 28.
    setLeftCount(MAX_NAME_COUNT, groupName, nameNumberPrompt);
    setLeftCount(MAX_DES_COUNT, groupDes, desNumberPrompt);
  }
  
  private void finishModify() {
    String modifyText;
    if (currentModifyType == MODIFY_NAME) {
      modifyText = groupName.getText().toString().trim();
    } else {
      modifyText = groupDes.getText().toString().trim();
    }
    // The length is measured on the trimmed text, so spaces at either end do not count toward the
    // limit.
    long modifyTextLen = CommonFunction.calculateLength(modifyText);
    
    // Text that is empty or only whitespace falls to the else branch, which shows the matching
    // "not null" warning.
    if (!TextUtils.isEmpty(modifyText)) {
      if (currentModifyType == MODIFY_NAME) {
        // This branch is reached only when calculateLength returns less than 1 for non-empty text.
        if (modifyTextLen < 1) {
          new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.group_create_name_not_littile)).show();
          return;
        } else if (modifyTextLen > MAX_NAME_COUNT) {
          new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.group_create_name_too_long) + MAX_NAME_COUNT
              + getResources().getString(R.string.char_s)).show();
          return;
        }
      } else {
        if (modifyTextLen > MAX_DES_COUNT) {
          new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.group_create_des_too_long) + MAX_DES_COUNT
              + getResources().getString(R.string.char_s)).show();
          return;
        }
      }
      // Both fields are sent untrimmed, because the request carries name and description together.
      // The field not being edited still holds the group's current value from initControl.
      String name = groupName.getText().toString();
      String desc = groupDes.getText().toString();
      // Sends only if at least one field differs from the group's stored value. Example: with name
      // "A" and description "B" unchanged, the "same" warning shows. A null group also ends in
      // that warning.
      if (group != null && (!name.equals(group.getName()) || !desc.equals(group.getDescription()))) {
        modifyGroupInfo(name, desc);
      } else {
        new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.group_reset_error_same)).show();
      }
    } else {
      if (currentModifyType == MODIFY_NAME) {
        new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.group_create_name_not_null)).show();
      } else {
        new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.group_create_des_not_null)).show();
      }
    }
  }
  
  /**
   * Recomputes the remaining-count prompt after every edit of the field it was built for.
   */
  private class EditTextWatcher implements TextWatcher {
    
    private int maxCount;
    private EditText edit;
    private TextView text;
    
    EditTextWatcher(int maxcount, EditText editText, TextView textView) {
      maxCount = maxcount;
      edit = editText;
      text = textView;
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    
    @Override
    public void afterTextChanged(Editable s) {
      setLeftCount(maxCount, edit, text);
    }
  }
  
  private void setLeftCount(int maxCount, EditText edit, TextView text) {
    // Widened to long before subtracting. The value shown goes negative if the text measures more
    // than maxCount.
    long value = (long) maxCount - getInputCount(edit);
    text.setText(String.valueOf(value));
  }
  
  private long getInputCount(EditText edit) {
    return CommonFunction.calculateLength(edit.getText().toString());
  }
  
  @Override
  public void onDestroy() {
    Log.w(TAG, "destroy");
    // Dismissing here keeps an open dialog from outliving the activity when it is destroyed while
    // a request is still pending.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    super.onDestroy();
  }
  
  /**
   * 提交群组的修改 
   */
  private void modifyGroupInfo(final String name, final String desc) {
    // When not logged in, nothing is sent and code -1000 shows the login warning.
    if (LoginControler.checkIsElggLogin()) {// 登录情况
      String authToken = MyApp.userInfo.getAuthToken();
      if (group != null) {
        // A second tap while a request is pending returns without any feedback.
        if(!isUploading){
          isUploading = true;
          // The last argument, false, makes the dialog non-cancelable, so it stays until
          // handleModifyGroupInfo dismisses it.
          progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.processing), true, false);
          MyApp.getIelggControler().asyncModifyGroupInfo(group.getId(), authToken, name, desc, new RequestListener() {
            
            @Override
            public void onError(BaseException e) {
              // The exception's status code goes through as is. Any code other than 1 and -1000
              // shows the failure toast.
              handleModifyGroupInfo(e.getStatusCode());
            }
            
            @Override
            public void onComplete(String content) {
              try{
                // The response content is parsed into a success flag. On success, the local
                // database row for this group and the logged-in uid gets the same name and
                // description that were sent.
                boolean isSuccess = MyApp.getIelggResultHandle().analysisModifyGroupInfo(content);
                if (isSuccess) {
                  String loginUid = MyApp.userInfo.getUid();
                  if (loginUid != null) {
                    DatabaseControler.getInstance().updateGroupNameAndDes(name, desc, group.getId(), loginUid);
                  }
                  handleModifyGroupInfo(1);
                } else {
                  handleModifyGroupInfo(0);
                }
              }catch (BaseException e) {
                e.printStackTrace();
                // A parse failure reports its status code, the same way as a request error.
                handleModifyGroupInfo(e.getStatusCode());
              }
            }
            });
        }
      } else {// 无圈组时保存失败
        // Without a group nothing is sent, and code 0 shows the failure toast.
        handleModifyGroupInfo(0);
      }
    } else {
      handleModifyGroupInfo(-1000);
    }
  }
  
  private void handleModifyGroupInfo(int what) {
    // The flag is cleared before the destroyed check, so it is reset even when the result arrives
    // after the activity is gone.
    isUploading = false;
    // Once the activity is destroyed, no dialog or toast is touched.
    if (isDestroyed()) {
      return;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    String modifyText;
    String message;
    // The toast prefix and the text returned to the caller both depend on which field was being
    // edited.
    if (currentModifyType == MODIFY_NAME) {
      modifyText = groupName.getText().toString().trim();
      message = getResources().getString(R.string.Group_name_modification);
    } else {
      modifyText = groupDes.getText().toString().trim();
      message = getResources().getString(R.string.Group_description_modification);
    }
    switch (what) {
    case -1000:
      new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_warn), getResources().getString(R.string.please_login)).show();
      break;
    case 1: {
      new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_success), message + getResources().getString(R.string.success)).show();
      Intent intent = new Intent();
      intent.putExtra("modifyType", currentModifyType);
      // The caller gets the mode and the trimmed text of the edited field. This trimmed text can
      // differ from the untrimmed value that was sent.
      intent.putExtra("modifyText", modifyText);
      setResult(RESULT_OK, intent);
      finish();
    }
      break;
    default:
      new CommonToast(this, getResources().getDrawable(R.drawable.toasticon_fail), message + getResources().getString(R.string.fail)).show();
      break;
    }
  }
}
