/*
 * Shows one contact's details and call history in a FragmentContactDetail, and lets the signed-in
 * user upload a new cropped icon. onCreate resolves the contact from the intent. A ContactBean
 * gets history from the app database plus the device call log, and any other Contacts gets
 * database history only. With no contact, the static strangerWrapper supplies the events. The
 * fragment reads the contact and history back through the Callback getters. A cropped bitmap from
 * the static cropPhoto is saved to a temporary file and sent by uploadUserInfo, and the success
 * broadcast is caught by the receiver from onRegist, which refreshes the fragment.
 */
package com.gartevo.dj.app;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.DatabaseControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.ContactsUpdateManager;
import com.gartevo.dj.model.CallLogWrapper;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.gartevo.dj.utils.ContactBean;
import com.gartevo.dj.utils.view.SingleFragmentActivity;
import com.lorlatix.circleicon.CircleIcon;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.CallLog;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.linphone.core.LinphoneCallLog;

public class ScreenContactDetail extends SingleFragmentActivity implements
		FragmentContactDetail.Callback {
	private final static String TAG = ScreenContactDetail.class
			.getCanonicalName();

	/** Contact information **/
	private Contacts contact;
	/**
	 * Passed to FragmentContactDetail.newInstance in createFragment; true only when the intent
	 * carried a ContactBean.
	 */
	private boolean isLocalContacts = false;
	private boolean isEnterFromCallRecordList = false;
	/**
	 * Static and cleared in onDestroy; onActivityResult forwards crop results to it only when it
	 * is non-null.
	 */
	public static CropPhoto cropPhoto;
	List<CallLog> historyCallLogs;
	/**
	 * Source of history when the intent has no contact; cleared in onDestroy, so a later screen
	 * sees it only if it is set again.
	 */
	public static CallLogWrapper strangerWrapper = null;
	FragmentContactDetail fragmentContactDetail;
	private File file;
	private BroadcastReceiver broadcastReceiver;
	private ProgressDialog progressDialog;
	/**
	 * Every crop writes to this same name in the temporary folder, so each new picture replaces
	 * the last file.
	 */
	private String temporaryPhotoName = "temporary.jpg";
	private String signmodify = null;
	/**
	 * Set while an upload runs and reset in onPostExecute, so a second uploadUserInfo call in
	 * between is dropped, not queued.
	 */
	private volatile boolean isUploading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Starts empty, so with no contact and no strangerWrapper the fragment gets an empty list.
		historyCallLogs = new ArrayList<CallLog>();
		Intent intent = getIntent();
		this.contact = (Contacts) intent
				.getSerializableExtra(FragmentContactDetail.CONTACT);
		isEnterFromCallRecordList = intent.getBooleanExtra(
				"isEnterFromCallRecordList", false);
		if (contact != null) {
			// ContactBean is tested first because any other Contacts falls to the second branch.
			if (contact instanceof ContactBean) {
				ContactBean localContact = (ContactBean) contact;
				getLocalContactCallLogs(localContact);
				isLocalContacts = true;
				Log.e(TAG, historyCallLogs.toString());
			} else if (contact instanceof Contacts) {
				getOrgContactCallLogs(contact);
				isLocalContacts = false;
				ContactsUpdateManager.getInstance().updateVisibleContacts(
						contact);
			}
		} else {
			if (strangerWrapper != null) {
				historyCallLogs = strangerWrapper.getAllHistoryEvents();
			}
		}
		// Receiver and fields are set up before super.onCreate, so createFragment and the Callback
		// getters find them already filled.
		onRegist();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		strangerWrapper = null;
		cropPhoto = null;
		// Matches the registration in onRegist; nulled so a second pass cannot unregister it
		// again.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Upload the user info
	 */
	private void uploadUserInfo(final String uid, final String sign,
			final File file) {
		if (isUploading) {
			return;
		}
		isUploading = true;
		// Indeterminate and not cancelable, so it stays until onPostExecute dismisses it.
		progressDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.processing), true, false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_BACK:
						break;
					}
				}
				return false;
			}
		});

		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... objects) {
				// Runs off the UI thread on the app's shared executor; the returned String is the
				// raw reply handed to onPostExecute.
				return MyApp.getIelggControler().updateUserInfo(uid,
						sign, file);
			}

			@Override
			protected void onPostExecute(Object obj) {
				String res = (String) obj;
				// onPostExecute runs on the UI thread, so the flag and dialog are reset here
				// before the reply is judged.
				isUploading = false;
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (res != null) {
					boolean result = false;
					try {
						// A BaseException while parsing leaves result false, which gives the
						// failure toast.
						result = MyApp.getIldapResultHandle()
								.analysisUpdateUserInfo(res);
					} catch (BaseException e) {
						e.printStackTrace();
					}

					if (result) {
						// Drops the cached icon for uid so the new one is fetched next time it is
						// shown.
						NotifyMessageManager.deleteIconCache(uid);
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.reset_icon_success),
								Toast.LENGTH_SHORT).show();
						// This activity's own receiver also gets this action and refreshes the
						// fragment with the signed-in user.
						sendBroadcast(new Intent(MyApp.ACTION_UPDATE_USERICON));
						Intent intent = new Intent();
						intent.putExtra("isEdited", true);
						// The caller sees isEdited=true on return; this screen stays open.
						setResult(RESULT_OK, intent);
					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.reset_icon_failed),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.reset_icon_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Read once when the result arrives; the crop callback uses this captured value.
		final Contacts currentUser = MyApp.userInfo.getUser();
		if (resultCode == RESULT_OK) {
			// Only request codes 3 and 4 with RESULT_OK reach the crop handler; other results skip
			// it.
			if (requestCode == 4 || requestCode == 3) {
				if (cropPhoto != null) {
					cropPhoto.onActivityResult(requestCode, resultCode, data,
							new CropPhoto.ResultCallback() {
								@Override
								public void handleResult(Bitmap bitmap) {
									// The upload runs once the crop has given the picture.
									if (bitmap != null
											&& MyApp.userInfo.getUser() != null
											&& !bitmap.isRecycled()) {
										String folderPath = FileUtils.getTemporaryFolderPath();
										String filePath = folderPath
												+ temporaryPhotoName;
										file = FileUtils
												.saveCompressBitmapToSD(bitmap,
														filePath);
									}
									if (currentUser != null) {
										// Uploads if a file was saved or signmodify holds text;
										// the file field is not cleared, so a file from an earlier
										// crop also counts.
										if (signmodify != null || file != null) {
											uploadUserInfo(currentUser.getUid(), signmodify, file);
										}
									}
								}
							});
				}
			}
			if (fragmentContactDetail != null) {
				CircleIcon iv_user_icon = fragmentContactDetail.iv_user_icon;
			}
		}
	}

	@Override
	protected Fragment createFragment() {
		// Uses isLocalContacts and isEnterFromCallRecordList, which onCreate sets from the intent.
		fragmentContactDetail = FragmentContactDetail
				.newInstance(isLocalContacts);
		fragmentContactDetail.setEnterFromCallRecordList(isEnterFromCallRecordList);
		return fragmentContactDetail;
	}

	@Override
	public Contacts getContact() {
		return contact;
	}

	@Override
	public List<CallLog> getHisCallLogs() {
		return historyCallLogs;
	}

	/**
	 * Replaces historyCallLogs with the database rows stored for the current user and this
	 * contact's uid.
	 */
	private void getOrgContactCallLogs(Contacts contact) {
		if (contact != null) {
			historyCallLogs = DatabaseControler.getInstance()
					.getHistoryCallLogs(MyApp.userInfo.getUid(),
							contact.getUid());
		}
	}

	private void getLocalContactCallLogs(ContactBean contact) {
		if (contact != null) {
			Uri uri = android.provider.CallLog.Calls.CONTENT_URI;

			// Database rows keyed by the contact id as text come first; device call log rows are
			// appended after them.
			historyCallLogs = DatabaseControler.getInstance()
					.getHistoryCallLogs(MyApp.userInfo.getUid(),
							contact.getContactId() + "");
			{
				String[] projection = new String[] {
						android.provider.CallLog.Calls._ID,
						android.provider.CallLog.Calls.CACHED_NAME,
						android.provider.CallLog.Calls.NUMBER,
						android.provider.CallLog.Calls.TYPE,
						android.provider.CallLog.Calls.DATE,
						android.provider.CallLog.Calls.DURATION };

				// Exact SQL equality on the stored number, so the same number written in another
				// format does not match.
				String selection = android.provider.CallLog.Calls.NUMBER + "=?";

				String[] selectionArgs = { contact.getPhoneNum() };

				Cursor cursor = null;
				try {
					// Rows come back newest first, ordered by DATE.
					cursor = getContentResolver().query(uri, projection,
							selection, selectionArgs,
							android.provider.CallLog.Calls.DATE + " DESC");
					while (cursor.moveToNext()) {
						long callTimestamp = cursor.getLong(cursor
								.getColumnIndex(android.provider.CallLog.Calls.DATE));
						int callDuration = cursor.getInt(cursor
								.getColumnIndex(android.provider.CallLog.Calls.DURATION));
						String callNumber = cursor.getString(cursor
								.getColumnIndex(android.provider.CallLog.Calls.NUMBER));
						int callType = cursor.getInt(cursor
								.getColumnIndex(android.provider.CallLog.Calls.TYPE));

						CallLog callLog = new CallLog();
						callLog.setRemoteType(CallLog.LOCAL_MOBILE_NUM);
						callLog.setRemoteDisplayName(callNumber);
						callLog.setCallTimestamp(callTimestamp);
						callLog.setCallDuration(callDuration);
						// Incoming and missed both map to direction 0 and differ only in status;
						// outgoing is direction 1. Any other TYPE value is added with no direction
						// or status set.
						switch (callType) {
						case android.provider.CallLog.Calls.INCOMING_TYPE:
							callLog.setCallDirection(0);
							callLog.setCallStatus(LinphoneCallLog.CallStatus.Success.toInt());
							break;
						case android.provider.CallLog.Calls.OUTGOING_TYPE:
							callLog.setCallDirection(1);
							callLog.setCallStatus(LinphoneCallLog.CallStatus.Success.toInt());
							break;
						case android.provider.CallLog.Calls.MISSED_TYPE:
							callLog.setCallDirection(0);
							callLog.setCallStatus(LinphoneCallLog.CallStatus.Missed.toInt());
							break;
						}
						historyCallLogs.add(callLog);
					}
				} catch (Exception e) {
					// Any failure, including a null cursor reaching moveToNext, stops reading;
					// rows already added stay in the list and finally still closes the cursor.
					return;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
	}

	public void onRegist() {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Refreshes the fragment with the signed-in user from MyApp, not with the contact
				// the screen was opened for.
				if (MyApp.ACTION_UPDATE_USERICON.equals(action)) {
					fragmentContactDetail.setCurrentContact(MyApp.userInfo
							.getUser());
					fragmentContactDetail.setContactsInfo();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(MyApp.ACTION_UPDATE_USERICON);
		registerReceiver(broadcastReceiver, filter);
	}

	public static void resetCurrentContact(Contacts contacts) {
		// Does nothing for a null contact or an empty uid; otherwise searches MyApp.root_org when
		// it is loaded and the database when it is not.
		if (contacts != null && !TextUtils.isEmpty(contacts.getUid())) {
			if (MyApp.root_org != null) {
				GlobalOrganizationManager.searchContactsByUid(MyApp.root_org,
						contacts.getUid());
			} else {
				DatabaseControler.getInstance().getContactsInfo(
						contacts.getUid(), contacts.getUid());
			}
		}
	}
}
