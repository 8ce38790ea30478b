/*
 * Lets the user replace a contact's icon. A tap on the upload button runs CropPhoto's
 * capture-and-crop flow, and onActivityResult passes the result to a callback that previews the
 * picture with rounded corners and saves it as a compressed temporary file. Nothing is sent until
 * finish is tapped; then uploadUserInfo posts the uid, sign and file through the app controller on
 * a background executor. On success the caller gets RESULT_OK with isEdited and sign and the
 * screen closes; with nothing to send, finish just closes it.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.ldap.LDAPControler;
import com.gartevo.dj.mqtt.NotifyMessageManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.Contacts;
import com.galrazo.library.utils.FileUtils;

import java.io.File;

public class ScreenContactsDetailModify extends Activity {
	private static String TAG = ScreenContactsDetailModify.class
			.getCanonicalName();
	private ImageButton back;
	private TextView blank1;
	private TextView blank2;
	private TextView finish;
	private ImageView icon;
	/**
	 * Created on the first icon tap and reused for later taps and for onActivityResult.
	 */
	private CropPhoto cropPhoto;
	private File file;
	private String temporaryPhotoName = "temporary.jpg";
	private Contacts contacts;
	private DisplayImageOptions displayImageOptions;
	private String sign = null;
	private ProgressDialog progressDialog;
	private ImageButton uploadIconButton;
	/**
	 * Set while an upload runs, so repeated finish taps start only one request.
	 */
	private volatile boolean isUploading = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.screen_contact_detail_modify);
		init();
	}

	@Override
	protected void onDestroy() {
		// A dialog still on screen when the activity goes away is dismissed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		blank1 = (TextView) findViewById(R.id.blank1);
		blank2 = (TextView) findViewById(R.id.blank2);
		finish = (TextView) findViewById(R.id.finish);
		uploadIconButton = (ImageButton) findViewById(R.id.upload_icon_button);
		icon = (ImageView) findViewById(R.id.icon);
		initData();
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The back button and both blank areas all close the screen the same way, through
		// onBackPressed.
		blank1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		blank2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploads only when a contact was passed and a sign or cropped file exists;
				// otherwise closes without setting a result.
				if (contacts != null && (sign != null || file != null)) {
					uploadUserInfo(contacts.getUid(), sign, file);
				} else {
					finish();
				}
			}
		});
		uploadIconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cropPhoto == null) {
					cropPhoto = new CropPhoto(ScreenContactsDetailModify.this);
				}
				cropPhoto.photoAndCrop();
			}
		});
	}

	private void initData() {
		displayImageOptions = setImageOptions();
		contacts = (Contacts) getIntent()
				.getSerializableExtra("contacts");
		// The icon is fetched only when the contact has an icon path; otherwise the layout's image
		// stays.
		if (contacts != null && contacts.getIconPath() != null) {
			LDAPControler.getInstance().asyncGetUserIcon(contacts.getUid(),
					contacts.getIconPath(), icon);
		}
	}

	private void uploadUserInfo(String uid, String sign, File file) {
		if (isUploading) {
			return;
		}
		isUploading = true;
		// Not cancelable, so it covers the screen until onPostExecute dismisses it.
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
				return MyApp.getIelggControler().updateUserInfo(uid,
						sign, file);
			}

			@Override
			protected void onPostExecute(Object obj) {
				String res = (String) obj;
				// Clears the flag and dialog first, so after a failure the user can tap finish
				// again.
				isUploading = false;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (res != null) {
					boolean result = false;
					try {
						// A parse failure ends as result false and the failure toast; the screen
						// stays open.
						result = MyApp.getIldapResultHandle()
								.analysisUpdateUserInfo(res);
					} catch (BaseException e) {
						e.printStackTrace();
					}

					if (result) {
						NotifyMessageManager.deleteIconCache(uid);
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.reset_icon_success),
								Toast.LENGTH_SHORT).show();
						// Returns the sign that was sent together with isEdited=true, then closes
						// the screen.
						Intent intent = new Intent();
						intent.putExtra("isEdited", true);
						intent.putExtra("sign", sign);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.reset_icon_failed),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.reset_icon_failed),
							Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(MyApp.GLOABLE_ASYNC_TASK_EXECUTOR);
	}

	private DisplayImageOptions setImageOptions() {
		// One default icon serves as stub, empty-URI and failure image, and loaded images are
		// cached in memory.
		int defaultImageId = MyApp.defaultIconResId;
		return new DisplayImageOptions.Builder()
				.showStubImage(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId).cacheInMemory(true).build();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every non-zero request code goes to CropPhoto whatever the resultCode; CropPhoto decides
		// which ones to act on.
		if (requestCode != 0) {
			if (cropPhoto != null) {
				cropPhoto.onActivityResult(requestCode, resultCode, data,
						new CropPhoto.ResultCallback() {
							@Override
							public void handleResult(Bitmap bitmap) {
								// Shows the crop with corner radius 2.0 and saves it; the file
								// waits for the finish tap before it is uploaded.
								if (bitmap != null && contacts != null) {
									icon.setImageBitmap(FileUtils
											.getRoundedCornerBitmap(bitmap, 2.0F));
									String folderPath = FileUtils.getTemporaryFolderPath();
									String filePath = folderPath
											+ temporaryPhotoName;
									// Each crop overwrites the same temporary.jpg path, so only
									// the latest picture is sent.
									file = FileUtils.saveCompressBitmapToSD(bitmap,filePath);
								}
							}
						});
			}
		}
	}

}
