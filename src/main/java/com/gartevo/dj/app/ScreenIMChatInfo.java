/*
 * Shows the chat settings screen for one contact: their name and icon, a pin-to-top switch, a
 * do-not-disturb switch, and actions to view the contact, start a discussion, search message
 * records and download recent messages. onCreate inflates the layout, then initData reads the
 * passed Contacts, swaps in a fresh copy from the organization lookup and preloads the switches
 * from the database and config store. initListener then wires the handlers, which write switch
 * changes back to that storage. The download runs in an AsyncTask, and the progress dialog in myPD
 * is shared by showProDialog, dismissDialog, onBackPressed and onDestroy.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.login.LoginControler;
import com.kyleduo.switchbutton.SwitchButton;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.model.IM;
import com.galrazo.library.model.LatestContactObject;

import java.util.List;

public class ScreenIMChatInfo extends Activity {
	private ImageButton back;
	private ImageView userIcon;
	private TextView userName;
	private TextView searchImchatMessageRecord, downloadRoveMessageRecord;
	private SwitchButton imchatStickSwitch, undisturbSwitch;
	private Contacts contacts;
	private LatestContactObject latestobject;
	/**
	 * Null whenever no progress dialog is showing; onBackPressed uses this to decide whether back
	 * closes the dialog or the screen.
	 */
	private ProgressDialog myPD = null;
	private ImageButton createDiscussion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_imchat_info);
		// initData must run before initListener: its setChecked calls happen before any listener
		// is attached, so loading the stored state neither writes it back nor triggers the "no
		// chat" toast.
		initData();
		initListener();
	}

	private void initData() {
		back = (ImageButton) findViewById(R.id.back);
		createDiscussion = (ImageButton) findViewById(R.id.create_discussion);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.user_name);
		searchImchatMessageRecord = (TextView) findViewById(R.id.search_imchat_message_record);
		downloadRoveMessageRecord = (TextView) findViewById(R.id.download_rove_message_record);
		imchatStickSwitch = (SwitchButton) findViewById(R.id.imchat_stick_switch);
		undisturbSwitch = (SwitchButton) findViewById(R.id.undisturb_switch);
		contacts = (Contacts) getIntent().getSerializableExtra("Contacts");
		// The passed copy is replaced only when the lookup by uid finds a contact; if the extra is
		// missing, contacts stays null and every later step guarded on it is skipped.
		Contacts newContacts = contacts != null ? GlobalOrganizationManager
				.searchContactsByUid(contacts.getUid()) : null;
		if(newContacts != null){
			contacts = newContacts;
		}
		if (contacts != null) {
			// A null or empty name falls back to the mobile number.
			if (contacts.getName() != null && !TextUtils.isEmpty(contacts.getName())) {
				userName.setText(contacts.getName());
			} else {
				userName.setText(contacts.getMobileNum());
			}
			if (contacts.getUid() != null && contacts.getIconPath() != null) {
				LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(),
						contacts.getIconPath(), userIcon);
			}
			// latestobject is set only when a latest-chat row exists for this contact and the
			// logged-in user; otherwise it stays null, and the pin listener checks for that.
			if (DatabaseControler.getInstance()
					.selectIsLatestChatExistByCid(contacts.getUid(),
							MyApp.userInfo.getUid())) {
				latestobject = DatabaseControler.getInstance()
						.selectLatestChatByCid(contacts.getUid(),
								MyApp.userInfo.getUid());
				// Any nonzero istop value counts as pinned.
				if (latestobject.getIstop() != 0) {
					imchatStickSwitch.setChecked(true);
				}
			}
			if (ConfigControler.getInstance().getUnDisturb(contacts.getUid())) {
				undisturbSwitch.setChecked(true);
			}
		}
	}

	private void showProDialog(String message) {
		myPD = new ProgressDialog(this);
		myPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myPD.setCanceledOnTouchOutside(false);
		// The dialog can be closed with the back key but not by touching outside it.
		myPD.setCancelable(true);
		// Appending "" turns a null message into the text "null" instead of passing null.
		myPD.setMessage(message + "");
		myPD.show();
	}

	private void dismissDialog() {
		if (null != myPD) {
			myPD.dismiss();
			// Reset to null so onBackPressed and onDestroy see that no dialog is showing.
			myPD = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing when the screen goes away, for example while a download is
		// running.
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While the dialog shows, back only closes it and the download keeps running; its later
		// dismissDialog call then finds myPD null and does nothing.
		if (null != myPD) {
			dismissDialog();
		} else {
			super.onBackPressed();
			finish();
		}
	}

	private void initListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The detail screen opens only when a contact is present and checkIsElggLogin holds.
				// Otherwise the tap does nothing.
				if (contacts != null && LoginControler.checkIsElggLogin()) {
					Intent intent = new Intent(ScreenIMChatInfo.this,
							ScreenContactDetail.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Contacts friendUser = null;
					String loginUid = MyApp.userInfo.getUid();
					// The in-memory organization tree is used when it is loaded, otherwise the
					// database; if neither finds the uid, the contact passed to this screen is
					// sent instead.
					if (MyApp.root_org != null) {
						friendUser = GlobalOrganizationManager
								.searchContactsByUid(MyApp.root_org,
										contacts.getUid());
					} else {
						friendUser = DatabaseControler.getInstance()
								.getContactsInfo(contacts.getUid(), loginUid);
					}
					if (friendUser == null) {
						intent.putExtra(FragmentContactDetail.CONTACT, contacts);
					} else {
						intent.putExtra(FragmentContactDetail.CONTACT,
								friendUser);
					}
					startActivity(intent);
				}
			}
		});

		
		createDiscussion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenIMChatInfo.this,
						ScreenGroupMemberPicker.class);
				intent.putExtra("groupType", ScreenGroupMain.TYPE_DISCUSSION);
				intent.putExtra("isCreateDisGroup",true);
				Bundle mBundle = new Bundle();
				// The current contact goes along as the preselected member of the new discussion.
				mBundle.putSerializable("selectedContacts", contacts);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		});

		imchatStickSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (contacts != null && DatabaseControler.getInstance()
								.selectIsLatestChatExistByCid(
										contacts.getUid(),
										MyApp.userInfo.getUid())) {
							// The switch state maps to an istop value of 1 or 0. The database is
							// written only when it differs; for example, with istop already 1 and
							// the switch turned on, nothing is written.
							long change = 0;
							if (isChecked) {
								change = 1;
							} else {
								change = 0;
							}
							if (latestobject != null) {
								if (latestobject.getIstop() != change) {
									latestobject.setIstop(change);
									DatabaseControler.getInstance()
											.updateTopOrUntopLatestChat(
													contacts.getUid(),
													MyApp.userInfo.getUid(),
													change);
								}
							}
						} else {
							// With no latest chat, turning the switch on shows a toast and
							// unchecks it. That uncheck calls this listener again with false,
							// which reaches this branch and does nothing.
							if (isChecked) {
								Toast.makeText(
										ScreenIMChatInfo.this,
										getResources()
												.getString(
														R.string.Top_failure_no_chat_information),
										Toast.LENGTH_SHORT).show();
								imchatStickSwitch.setChecked(false);
							}
						}
					}
				});
		undisturbSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (contacts != null) {
							// The do-not-disturb choice is saved right away, keyed by the
							// contact's uid.
							ConfigControler.getInstance().setUnDisturb(
									contacts.getUid(), isChecked);
						}
					}
				});

		searchImchatMessageRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScreenIMChatInfo.this,
						ScreenContactsMessageRecord.class);
				// contacts may be null here if no contact was passed to the screen.
				intent.putExtra("currentFriend", contacts);
				startActivity(intent);
			}
		});

		downloadRoveMessageRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showProDialog(getResources().getString(
						R.string.onload_please_wait));
				new AsyncTask<Object, Object, Integer>() {

					@Override
					protected Integer doInBackground(Object... params) {
						// 1 means success and -1 failure. A missing contact or user, an empty
						// response, a null parsed bundle or a BaseException all give -1.
						int result = -1;
						if (contacts != null && MyApp.userInfo != null) {
							try {
								String session_id = IM.createSessionId(
										100,
										MyApp.userInfo.getUid(),
										contacts.getUid());
								// fetch the last 7 days of messages of this chat from the server
								String jsonObject = MyApp.getIelggControler()
										.syneGetSyncMessage(session_id, 0, 0, 0, 0, 7);
								if (TextUtils.isEmpty(jsonObject)) {
									result = -1;
								} else {
									Bundle mBundle = MyApp
											.getIelggResultHandle()
											.analysisGetSyncMessage(jsonObject);
									if (mBundle == null) {
										result = -1;
									} else {
										// isSuccess defaults to false, so a bundle without that
										// key counts as a failure.
										boolean isSuccess = mBundle.getBoolean(
												"isSuccess", false);
										boolean isAll = mBundle.getBoolean(
												"isAll", true);
										long lastmid_tss = mBundle.getLong(
												"lastmid_tss", 0);
										long lastmid_tsc = mBundle.getLong(
												"lastmid_tsc", 0);
										@SuppressWarnings("unchecked")
										List<IM> imArr = mBundle
												.getParcelableArrayList("imList");
										// userInfo is checked again before saving. Messages are
										// saved whenever the list is non-empty, even if isSuccess
										// is false; the result depends only on isSuccess.
										if (imArr != null && imArr.size() > 0 && null != MyApp.userInfo) {
											DatabaseControler
													.getInstance()
													.saveIMListToDB(
															imArr,
															MyApp.userInfo
																	.getUid(),
															0,
															contacts.getUid());

										}

										if (isSuccess) {
											result = 1;
										} else {
											result = -1;
										}
									}
								}
							} catch (BaseException e) {
								e.printStackTrace();
								result = -1;
							}
						} else {
							result = -1;
						}
						return result;
					}

					@Override
					protected void onPostExecute(Integer result) {
						super.onPostExecute(result);
						// Runs on the UI thread after the background work, and dismisses the
						// dialog whatever the result; if back already closed it, the call does
						// nothing.
						dismissDialog();
						if (result == 1) {
							// A success toast is shown only for a result of 1; any other result
							// shows the failure toast.
							Toast.makeText(getApplicationContext(), R.string.download_seven_days_chat_success, Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), R.string.download_seven_days_chat_fail, Toast.LENGTH_SHORT).show();
						}
					};
				}.execute();

			}
		});
	}
}
