/*
 * Shows the new-version screen. On creation it parses the app-version record kept by
 * ConfigControler. The update button then passes that record's download URL, version and
 * description to UpdateManager. Back performs the normal back action.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.gartevo.dj.R;
import com.gartevo.dj.core.ConfigControler;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.download.UpdateManager;
import com.galrazo.library.BaseException;
import com.galrazo.library.model.AppVersion;

public class NewVersionActivity extends Activity {
	private Button updateButton;
	private ImageButton back;
	private AppVersion appVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_new_version);
		init();
	}
	
	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		updateButton = (Button) findViewById(R.id.update_button);
		String appUpdateInnfo = ConfigControler.getShareInfo();
		
		// If parsing fails, the exception is only printed and appVersion stays null, so the update
		// button does nothing.
		try {
			appVersion = MyApp.getIelggResultHandle()
					.analysisGetAppVersion(appUpdateInnfo);
		} catch (BaseException e) {
			e.printStackTrace();
		}
		initListener();
	}
	
	private void initListener(){
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		updateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (appVersion == null) {
					return;
				}
				// The download URL joins MyApp.updateService and getApkUrl() as plain strings, so
				// any separator must already be part of one of them.
				String serviceIp = MyApp.updateService;
				UpdateManager update = new UpdateManager(serviceIp
						+ appVersion.getApkUrl(), appVersion
						.getVersion(), appVersion.getDescription(),
						NewVersionActivity.this, new DialogOnKeyListener());
				update.openUpdateSerive();
			}
		});
	}
	
	public class DialogOnKeyListener implements DialogInterface.OnKeyListener {
		public boolean onKey(DialogInterface paramDialogInterface,
				int paramInt, KeyEvent paramKeyEvent) {
			// Returning false leaves every key, including back, to the dialog's default handling.
			return false;
		}
	}
}
