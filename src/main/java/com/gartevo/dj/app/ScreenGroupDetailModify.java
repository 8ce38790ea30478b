/*
 * Shows one group's icon, name, id and description, and lets its owner rename it, change its
 * description, replace its icon, invite members or remove it. onCreate runs init, which reads the
 * intent through initData before filling the views. It then registers a receiver that closes the
 * screen when a deletion broadcast names this group, and finally attaches the click listeners.
 * Ownership is decided once, by comparing the group's owner name with the logged-in user's name.
 * For other users the owner controls are hidden and the name and description rows ignore clicks.
 * Edits come back through onActivityResult with request code 0, and other request codes go to
 * CropPhoto for the icon upload.
 */
package com.gartevo.dj.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Group;
import com.galrazo.library.utils.FileUtils;
import com.galrazo.library.utils.net.RequestListener;

import java.io.File;

/**
 * 群组详情修改界面
 */
public class ScreenGroupDetailModify extends BaseActivity {
	private static final String TAG = ScreenGroupCreate.class.getCanonicalName();
	
	public static final int TYPE_MODIFY = 0;					// 修改型
	public static final int TYPE_CREATE_FINISH = 1;				// 创建完型(用户成功创建群组后进入)
	
	/**
	 * Computed once in initData and read by init and by the name and description click handlers.
	 */
	private boolean isGroupOwner;
	
	private int currentType;
	
	private ImageButton back;
	private ImageButton uploadIconButton;
	
	private LinearLayout upload_icon_layout;
	private Button removeGroupButton;
	
	private ImageView icon;
	private TextView title;
	
	private RelativeLayout groupNameLayout;
	private TextView groupName;
	
	private TextView groupNum;
	
	private TextView groupDes;
	
	private TextView tvgroup_des_title;
	
	private RelativeLayout groupDescLayout;

	private RelativeLayout inviteLayout;
	private ImageButton sendButton;
	
	/**
	 * Each cropped icon is saved under this one file name inside the temporary folder before it is
	 * uploaded.
	 */
	private String temporaryPhotoName;
	/**
	 * Created on the first upload-icon click; until then onActivityResult ignores non-zero request
	 * codes.
	 */
	private CropPhoto cropPhoto;
	
	private DisplayImageOptions displayImageOptions;

	private Group group;
	
	
	private BroadcastReceiver broadcastReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_group_detail_modify);
		temporaryPhotoName = "temporary.jpg";
		
		init();
		onRegist();
		initListener();
	}
		
	private void initData() {
		Intent intent = this.getIntent();
		// A missing extra falls back to TYPE_MODIFY.
		currentType = intent.getIntExtra("currentType", TYPE_MODIFY);
		
		// May be null; the display methods and the owner check then leave the defaults in place.
		group = intent.getParcelableExtra("group");
		
		displayImageOptions = setImageOptions();
		
		// Must run after group is read, since a null group makes the user a non-owner.
		isGroupOwner = checkIsGroupOwner(group);
	}
	
	private void init() {
		initData();
		
		back = (ImageButton)this.findViewById(R.id.back);
		
		uploadIconButton = (ImageButton)this.findViewById(R.id.upload_icon_button);
		
		removeGroupButton = (Button)this.findViewById(R.id.remove_group_button);
		
		upload_icon_layout = (LinearLayout)this.findViewById(R.id.upload_icon_layout);
		icon = (ImageView)this.findViewById(R.id.icon);
		title = (TextView)this.findViewById(R.id.title);
		
		groupName = (TextView)this.findViewById(R.id.group_name);
		groupNum = (TextView)this.findViewById(R.id.group_num);
		groupDes = (TextView)this.findViewById(R.id.group_des);
		tvgroup_des_title = (TextView)findViewById(R.id.tvgroup_des_title);
		
		groupNameLayout = (RelativeLayout)this.findViewById(R.id.group_name_layout);
		groupDescLayout = (RelativeLayout)this.findViewById(R.id.group_des_layout);

		inviteLayout = (RelativeLayout)this.findViewById(R.id.invite_layout);
		
		// 群组类型 3 为讨论组
		if(currentType == TYPE_MODIFY) {
			// Modify mode names a discussion or a group according to the group's type and uses
			// group wording when no group was passed; the else branch shows the create-finished
			// title.
			if(group!=null){
				if(group.getGroupType()==Group.TYPE_DISCUSSIONGROUP){
					title.setText(getResources().getString(R.string.modify_discuss));
				}else{
					title.setText(getResources().getString(R.string.modify_group));
				}
			}else{
				title.setText(getResources().getString(R.string.modify_group));
			}
		}
		else {
			title.setText(getResources().getString(R.string.create_finish));
		}
		
		// The remove button text and the description label follow the same type rule, again
		// falling back to group wording.
		if(group!=null){
			if(group.getGroupType()==Group.TYPE_DISCUSSIONGROUP){
				removeGroupButton.setText(getResources().getString(R.string.diss_remove_diss));
				tvgroup_des_title.setText(getResources().getString(R.string.diss_description));
			}else{
				removeGroupButton.setText(getResources().getString(R.string.group_remove_group));
				tvgroup_des_title.setText(getResources().getString(R.string.group_des));
			}
		}else{
			removeGroupButton.setText(getResources().getString(R.string.group_remove_group));
			tvgroup_des_title.setText(getResources().getString(R.string.group_des));
		}
		
		// 群组信息展示
		showGroupInfo();
		
		// Non-owners lose the invite row, the remove button and the icon upload area; the name and
		// description rows stay visible, but their listeners check ownership.
		if(!isGroupOwner) {
			inviteLayout.setVisibility(View.GONE);
			removeGroupButton.setVisibility(View.GONE);
			upload_icon_layout.setVisibility(View.GONE);
		}
	}
	
	private void initListener() {
		// 后退按钮
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ScreenGroupDetailModify.this.onBackPressed();
			}
		});
		
		uploadIconButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cropPhoto == null) {
					cropPhoto = new CropPhoto(ScreenGroupDetailModify.this);
				}	
				cropPhoto.photoAndCrop();
			}
		});
		
		// 移除群组
		removeGroupButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeGroup(group);
			}
		});
		
		// 修改群信息（名字和描述）
		groupNameLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGroupOwner) {
					// Argument 0 edits the name and 1 the description; ScreenGroupEdit returns the
					// same modifyType, and getModifyResult uses it to choose the field.
					modifyInfo(0);
				}
			}
		});
		
		groupDescLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isGroupOwner) {
					modifyInfo(1);
				}
			}
		});

		// 邀请成员
		inviteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inviteGroupMember();
			}
		});
	}
	
	
	/**
	 * The receiver stays registered until onDestroy. On ACTION_GROUP_DELETED it finishes only when
	 * the broadcast's gid equals this group's id, e.g. gid "15" closes the screen for group "15"
	 * and is ignored for any other group.
	 */
	public void onRegist() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				
				Log.d(TAG, "onReceive()");
				
				if(MyApp.ACTION_GROUP_DELETED.equals(action)) {
					String gid = intent.getStringExtra("gid");
					if(gid != null && group != null) {
						if(gid.equals(group.getId())) {
							finish();
						}
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyApp.ACTION_GROUP_DELETED);
		
		this.registerReceiver(broadcastReceiver, intentFilter);
	}
	
	/**
	 * 邀请群成员
	 */
	private void inviteGroupMember() {
		Intent intent = new Intent(this, ScreenGroupMemberPicker.class);
		intent.putExtra("group", group);
		this.startActivity(intent);
	}
	
	private void modifyInfo(int modifyType) {
		Intent intent = new Intent(this, ScreenGroupEdit.class);
		intent.putExtra("modifyType", modifyType);
		intent.putExtra("group", group);
		
		// Request code 0 marks this result as an edit in onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 上传图标
	 */
	private void uploadGroupIcon(File file, String guid) {
		// Every outcome ends in handleUploadGroupAvator: -1000 when not logged in, 0 with no group
		// or a rejected upload, 1 on success, and the exception's status code on errors.
		if(LoginControler.checkIsElggLogin()) {
			String authToken = MyApp.userInfo.getAuthToken();
			
			if(group != null) {
				MyApp.getIelggControler().asyncUploadGroupAvator(guid, authToken, file, new RequestListener() {
					@Override
					public void onError(BaseException e) {
						handleUploadGroupAvator(e.getStatusCode());
					}

					@Override
					public void onComplete(String responseData) {
						try {
							if(MyApp.getIelggResultHandle().analysisUploadGroupAvator(responseData)) {
								handleUploadGroupAvator(1);
							}
							else {
								handleUploadGroupAvator(0);
							}
						}
						catch(BaseException e) {
							e.printStackTrace();
							handleUploadGroupAvator(e.getStatusCode());
						}
					}
				});
			}
			else {
				handleUploadGroupAvator(0);
			}
			
		}
		else {
			handleUploadGroupAvator(-1000);
		}
	}
	
	private void handleUploadGroupAvator(int what) {
		// -1000 shows nothing, 1 shows the success toast, and every other code shows the failure
		// toast.
		switch(what) {
		case -1000:										// 未进行登陆
			break;
			
		case 1:
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.reset_icon_success), Toast.LENGTH_SHORT).show();
			break;
			
		default:
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.reset_icon_failed), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * 展示群组信息
	 */
	private void showGroupInfo() {
		if(group != null) {
			showAvatorShow();
			groupName.setText(group.getName());
			// The number row displays the group id.
			groupNum.setText(group.getId());
			groupDes.setText(group.getDescription());
		}
	}
	
	/**
	 * 显示icon
	 */
	private void showAvatorShow() {
		if(group != null) {
			String iconPath = group.getIconPath();		// 获得头像路径
			
			// icon路径不为NULL或者不为空的情况下
			if(iconPath != null && !TextUtils.isEmpty(iconPath)) {
				ImageLoader.getInstance().displayImage(iconPath, icon, displayImageOptions);
			}
		}
	}
	
	/**
	 * 移除群组
	 */
	private void removeGroup(Group group) {
		// Results are routed like the upload's: -1000 silently when not logged in, 0 with no group
		// or a rejected request, 1 on success, and status codes on errors. This method does not
		// close the screen; the screen closes when a deletion broadcast for this gid arrives.
		if(LoginControler.checkIsElggLogin()) {
			String authToken = MyApp.userInfo.getAuthToken();
			
			if(group != null) {
				final String gid = group.getId();
				
				MyApp.getIelggControler().asyncRemoveGroup(gid, authToken, new RequestListener() {
					@Override
					public void onError(BaseException e) {
						handleRemoveGroupResult(e.getStatusCode(), gid);
					}

					@Override
					public void onComplete(String responseData) {
						try {
							if(MyApp.getIelggResultHandle().analysisLeaveGroup(responseData)) {
								handleRemoveGroupResult(1, gid);
							}
							else {
								handleRemoveGroupResult(0, gid);
							}
						}
						catch(BaseException e) {
							e.printStackTrace();
							handleRemoveGroupResult(e.getStatusCode(), gid);
						}
					}
				});
			}
			else {
				handleRemoveGroupResult(0, null);
			}
		}
		else {
			handleRemoveGroupResult(-1000, null);
		}
	}
	
	private void handleRemoveGroupResult(int what, String gid) {
		switch(what) {
		case -1000:
			break;
			
		case 1:
			if(gid != null) {
				// On success the group's stored notification data is removed by id before the
				// toast.
				NotifyMessageManager.deleteGroupInfo(gid);
			}
			
			Toast.makeText(this, getResources().getString(R.string.group_remove_success), Toast.LENGTH_SHORT).show();
			break;
			
		default:
			Toast.makeText(this, getResources().getString(R.string.group_remove_failed), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	
	
	/**
	 * 更新UI
	 */
	private void updateUI() {
		if(group != null) {
			String name = group.getName();										// 群组名
			String desc = group.getDescription();								// 群组描述
			group.getMemberCount();												// 群组成员数量
			
			// A null name or description keeps the current text instead of clearing the field.
			if(name != null) {
				groupName.setText(name);
			}
			
			if(desc != null) {
				groupDes.setText(desc);
			}
		}
	}
	
	/**
	 * 获得ScreenGroupEdit返回的结果
	 * @param resultCode
	 * @param data
	 */
	private void getModifyResult(int resultCode, Intent data) {
		// Only RESULT_OK is handled. modifyType 0 updates the name, and any other value updates
		// the description, in both the view and the Group; for example, type 1 with text "new
		// text" changes the description. ACTION_UPDATE_GROUP_LIST with the group id is sent on
		// every OK result, even when modifyText is null.
		if(resultCode == RESULT_OK) {
			int modifyType = data.getIntExtra("modifyType", 0);
			String modifyText = data.getStringExtra("modifyText");
			
			if(modifyType == 0) {
				if(modifyText != null) {		// 更新群组名字
					groupName.setText(modifyText);
					group.setName(modifyText);
				}
			}
			else {
				if(modifyText != null) {		// 更新群组描述
					groupDes.setText(modifyText);
					group.setDescription(modifyText);
				}
			}
			
			// 发送更新群列表广播
			Intent intent = new Intent(MyApp.ACTION_UPDATE_GROUP_LIST);
			intent.putExtra("gid", group.getId());
			
			sendBroadcast(intent);
		}
	}
	
	/**
	 * 设置配置信息
	 * @return
	 */
	private DisplayImageOptions setImageOptions() {
		int defaultImageId = MyApp.defaultIconResId;
		// The corner radius is half the icon dimension, so the rounded displayer yields a circle.
		// For example, a dimension of 80 pixels gives 40.
		float dipRound = getResources().getDimension(R.dimen.group_detail_icon) / 2.0f;
		int round = (int) dipRound;
		
		// One default icon covers loading, an empty URI and a failed load; images are cached in
		// memory and drawn round.
		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId)
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(round))
				.build();
		
		return mDisplayImageOptions;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 0 comes from modifyInfo; any other code is handed to cropPhoto if it has
		// been created.
		if(requestCode == 0) {
			getModifyResult(resultCode, data);
		}
		else {
			if(cropPhoto != null) {
				cropPhoto.onActivityResult(requestCode, resultCode, data, new CropPhoto.ResultCallback() {
					@Override
					public void handleResult(Bitmap bitmap) {
						// 保存裁剪bitmap到本地  同时上传
						if(bitmap != null && group != null) {
							// The cropped bitmap is shown at once as a rounded preview, then
							// compressed to the temporary file and uploaded; the preview stays
							// even if the upload fails, which only shows a toast.
							icon.setImageBitmap(FileUtils.getRoundedCornerBitmap(bitmap, 2.0f));

							String folderPath = FileUtils.getTemporaryFolderPath();
							String filePath = folderPath + temporaryPhotoName;
							File file = FileUtils.saveCompressBitmapToSD(bitmap, filePath);

							uploadGroupIcon(file, group.getId());
						}
					}
				});
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.w(TAG, "destroy");
		
		// Pairs with the registration in onRegist.
		if(broadcastReceiver != null) {
			this.unregisterReceiver(broadcastReceiver);
		}
		
		super.onDestroy();
	}
	
	private boolean checkIsGroupOwner(Group group) {
		// Returns false for a null group or when no one is logged in; otherwise returns true only
		// if the owner name is non-null and equals the logged-in user's name.
		if(group != null) {
			if(LoginControler.checkIsElggLogin()) {
				String groupOwner = group.getOwnerName();									// 获得群主名字
				
				if(groupOwner != null && groupOwner.equals(MyApp.userInfo.getName())) {		// 判断群主和登陆用户是否相同
					return true;
				}
			}
		}
		
		return false;
	}
}
