/*
 * Creates a discussion group, or sends join invitations for an existing group, through the app's
 * asynchronous request controller while a modal progress dialog is shown. Creation replies become
 * Messages for CreateGroupHandler, whose what is 1 on success, 0 on error, an exception status
 * code, or -1000 when not logged in. Invite replies use the same codes but go to
 * handleInviteMembers, which reposts itself to the handler's thread. After a successful creation
 * the handler stores the new group, invites the selected members and opens its chat, using the
 * shared progressDialog, group and activity fields.
 */
package com.gartevo.dj.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gartevo.dj.R;
import com.gartevo.dj.app.GlobalOrganizationManager;
import com.gartevo.dj.app.GroupHelper;
import com.gartevo.dj.app.ScreenGroupMain;
import com.gartevo.dj.app.ScreenIMChat;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.login.LoginControler;
import com.gartevo.dj.utils.view.CommonToast;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.Group;
import com.galrazo.library.model.GroupMember;
import com.galrazo.library.utils.net.RequestListener;

import java.util.List;

public class GroupSubmit {

	private List<String> selectedGroupMembersUid;
	private List<GroupMember> groupMemberList;

	private Group group;
	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Set before the create request and never cleared here, so a second createDisGroup call on the
	 * same instance does nothing. It stays false when the login check fails, which allows a retry.
	 */
	private volatile boolean isCreateGroupRunning = false;
	private boolean isExists = true;

	private boolean isCreateDisGroup;

	/**
	 * Built with Handler's no-argument constructor, so it is bound to the Looper of the thread
	 * that constructs GroupSubmit. Construct it on the UI thread so that dialog and toast work
	 * from the callbacks lands there.
	 */
	private CreateGroupHandler handler = new CreateGroupHandler();

	public GroupSubmit(Activity activity, List<GroupMember> groupMemberList, Group group, List<String> selectedGroupMembersUid) {
		this.activity = activity;
		this.groupMemberList = groupMemberList;
		this.group = group;
		this.selectedGroupMembersUid = selectedGroupMembersUid;
	}
	/**
	 * Returns true as soon as creation has started, because its outcome arrives later through the
	 * handler. For invites it returns false only when nothing could be sent, because the group or
	 * the selection is missing or empty.
	 */
	public boolean submitResult(boolean isCreateDisGroup) {
		if (isCreateDisGroup) {
			createDisGroup();
		} else {
			return sumitInvite(false);
		}
		return true;
	}
	private void createDisGroup() {
		if (!isCreateGroupRunning) {
			progressDialog = ProgressDialog.show(activity, "", MyApp.getStringResources(R.string.group_creating), true, false);
			if(LoginControler.checkIsElggLogin()){
				isCreateGroupRunning = true;
				final int type = 3;
				final String uid = MyApp.userInfo.getUid();
				final String authToken = MyApp.userInfo.getAuthToken();
				
				final String ownerName = MyApp.userInfo.getName();
				
				String ownerScreenName = "";
				Contacts contacts = MyApp.userInfo.getUser();
				
				// Falls back to looking up the current user by uid in the root organization when
				// the user record has no name.
				if(contacts != null && contacts.getName() != null){
					ownerScreenName = contacts.getName();
				}else{
					ownerScreenName = GlobalOrganizationManager.searchContactsByUid(MyApp.root_org,MyApp.userInfo.getUid()).getName();
				}
				final String name = createDisGroupName(ownerScreenName);
				final String desc = name;
				MyApp.getIelggControler().asyncCreateGroup(name,desc,type,authToken, new RequestListener() {				
					@Override
					public void onError(BaseException e) {
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onComplete(String response) {
						try {
							Bundle bundle = MyApp.getIelggResultHandle().analysisCreateGroup(response);
							int success = bundle.getInt("success");
							Message message = new Message();
							// Only a success of 1 carries the name, description, owner uid and
							// owner name, which the handler passes on to GroupHelper.saveNewGroup.
							// Any other value goes to the failure toast.
							if(success == 1){
								bundle.putString("name", name);
								bundle.putString("desc", desc);
								bundle.putString("uid", uid);
								bundle.putString("ownerName", ownerName);
								message.setData(bundle);
							}
							message.what = success;
							handler.sendMessage(message);
						} catch (BaseException e) {
							e.printStackTrace();
							// A parse failure reports the exception's status code as the message
							// code. That code lands in the handler's default failure branch unless
							// it equals 1.
							handler.sendEmptyMessage(e.getStatusCode());
						}
					}
				});
				
			}else{
				handler.sendEmptyMessage(-1000);
			}
		}
	}
	private boolean sumitInvite(boolean isDisGroupAndFirstInvite) {		
		// A null group or an empty selection shows a warning toast and sends nothing, so no
		// progress dialog is opened.
		if (group == null || selectedGroupMembersUid == null || selectedGroupMembersUid.size() <= 0) {
			new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_warn), "\u8bf7\u9009\u62e9\u6210\u5458").show();			
			return false;
		}
		String uids[] = new String[selectedGroupMembersUid.size()];
		selectedGroupMembersUid.toArray(uids);
		inviteMembers(group.getId(), uids,isDisGroupAndFirstInvite);
		return true;
	}

	private void inviteMembers(String groupId, String[] uids,final boolean isDisGroupAndFirstInvite) {
		progressDialog = ProgressDialog.show(activity, "", "\u6b63\u5728\u63d0\u4ea4\u9080\u8bf7\u8bf7\u6c42...", true, false);	
		if(LoginControler.checkIsElggLogin()){
			String authToken = MyApp.userInfo.getAuthToken();
			Log.v("GroupSubmit_watch", "{"+uids.toString()+"}___String");
			MyApp.getIelggControler().asyncInviteJoinGroup(groupId, uids, authToken, true, new RequestListener() {			
				@Override
				public void onError(BaseException e) {
					handleInviteMembers(0);
				}			
				@Override
				public void onComplete(String response) {
					try {
						if(MyApp.getIelggResultHandle().analysisInviteJoinGroup(response)){
							Log.v("GroupSubmit_watch", "{success}");
							handleInviteMembers(1);
						}else{
							handleInviteMembers(0);
						}
					} catch (BaseException e) {				
						e.printStackTrace();
						handleInviteMembers(e.getStatusCode());
					}
				}
			});		
		}else{
			handleInviteMembers(-1000);
		}
	}
	private void handleInviteMembers(final int what) {
		// The reply comes on the request's thread; the dialog and the toasts belong to the UI thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			handler.post(new Runnable() {
				public void run() {
					handleInviteMembers(what);
				}
			});
			return;
		}
		// The dialog is closed first for every result code, including failures and the
		// not-logged-in case.
		if (activity != null && progressDialog != null && progressDialog.isShowing() && isExists) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		switch (what) {
		case 1:
			if (!isCreateDisGroup) {
				if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
					if (activity != null) {
						new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_success), "\u6dfb\u52a0\u8ba8\u8bba\u7ec4\u6210\u5458\u6210\u529f").show();
						if (activity != null) {		
							SysApplication.getInstance().exit();
						}
					}
				} else {
					if (activity != null) {
						new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_success), "\u5411\u65b0\u7fa4\u7ec4\u6210\u5458\u53d1\u9001\u9080\u8bf7\u6210\u529f").show();
					
						if (activity != null) {
							SysApplication.getInstance().exit();
						}
					}
				}
			}
			break;

			case -1000:
				new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_warn),"\u8bf7\u5148\u767b\u5f55").show();

			break;
			default:
				// activity is null once the new discussion's chat has opened
				if (activity != null) {
				if (group != null && group.getGroupType() == Group.TYPE_DISCUSSIONGROUP) {
					new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_fail), "\u6dfb\u52a0\u8ba8\u8bba\u7ec4\u6210\u5458\u5931\u8d25").show();

				} else {
					new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_fail), "\u5411\u65b0\u7fa4\u7ec4\u6210\u5458\u53d1\u9001\u9080\u8bf7\u5931\u8d25").show();

				}
				}
				break;
		}
	}
	/**
	 * Opens the chat screen for the new group, closes the dialog, finishes the activity and clears
	 * the activity reference. Clearing must come last, because later invite results check activity
	 * for null and then skip their toasts and exits.
	 */
	private void enterDisGroupChat(Group group) {

		if (group != null) {
			Intent intent = new Intent(activity, ScreenIMChat.class);
			intent.putExtra("imType", 1);
			intent.putExtra("group", group);
			activity.startActivity(intent);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		activity.finish();
		SysApplication.getInstance().exit();
		activity = null;
	}
	/**
	 * Example: owner "A" and members B, C, D, E give "A B C D". An empty owner name with members
	 * gives a leading space, as in " B". Only an empty owner with an empty list yields "default".
	 */
	private String createDisGroupName(String ownerName) {
		String discussName = ownerName;
		int i = 0;
		// the owner plus at most three members make up the name
		for (GroupMember tempMember : groupMemberList) {
			discussName += " " + tempMember.getName();
			i++;
			if (i >= 3) {
				break;
			}
		}
		if ("".equals(discussName)) {
			discussName = "default";
		}
		return discussName;
	}

	@SuppressLint("HandlerLeak")
	private class CreateGroupHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing() && isExists) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					Group newGroup = GroupHelper.saveNewGroup(activity, bundle, ScreenGroupMain.TYPE_DISCUSSION);
					// group must be assigned before sumitInvite, which reads the field. The
					// invite's own progress dialog is then dismissed at once by enterDisGroupChat,
					// so a network reply to the invite arrives after activity has been cleared.
					group = newGroup;
					sumitInvite(true);
					new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_success), "\u521b\u5efa\u8ba8\u8bba\u7ec4\u6210\u529f").show();
					enterDisGroupChat(group);
				}

				break;

			// Covers 0, status codes from parse exceptions and -1000, all shown with the same
			// failure toast.
			default:
				new CommonToast(activity, activity.getResources().getDrawable(R.drawable.toasticon_fail), "\u521b\u5efa\u8ba8\u8bba\u7ec4\u5931\u8d25").show();
				break;
			}
		}
	}
}
