/*
 * Tracks whether the app as a whole is in the foreground by listening to every activity's
 * lifecycle through the Application. A shared static flag records the last known state. init must
 * be called once with a non-null Application before the flag follows changes. Each transition, in
 * either direction, triggers the same presence update.
 */
package com.gartevo.dj.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.gartevo.dj.mqtt.PresenceHandler;
import com.galrazo.library.utils.CommonFunction;

/**
 * Activity生命周期管理
 */
public class ActivityLifecycleManager {
	private static final String TAG = ActivityLifecycleManager.class
			.getCanonicalName();

	/**
	 * Volatile and public so any class can read the state the callbacks write. It starts true and
	 * is corrected in init.
	 */
	public static volatile boolean isActive = true;

	Application myApp = null;

	public ActivityLifecycleManager(Application myApp) {
		this.myApp = myApp;
	}

	public void init() {
		if (!CommonFunction.isAppOnForeground()) {
			isActive = false;
		}
		myApp.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
						@Override
						public void onActivityStopped(Activity activity) {
							// The flag check makes the background transition fire once, even when
							// several activities stop in a row.
							if (!CommonFunction.isAppOnForeground()) 
								if (isActive) {
									isActive = false;
									changeToBackground();
								}
						}

						@Override
						public void onActivityStarted(Activity activity) {
						}

						@Override
						public void onActivitySaveInstanceState(Activity activity,
								Bundle outState) {
						}

						@Override
						public void onActivityResumed(Activity activity) {
							// Only the first resume after going to the background reports a
							// change.
							if (!isActive) {
								isActive = true;
								changeToForeground();
							}
						}

						@Override
						public void onActivityPaused(Activity activity) {
						}

						@Override
						public void onActivityDestroyed(Activity activity) {
						}

						@Override
						public void onActivityCreated(Activity activity,
								Bundle savedInstanceState) {
						}
					});
	}

	private void changeToForeground() {
		Log.w(TAG, "changeToForeground()");
		PresenceHandler.handleUserPresence();
	}

	private void changeToBackground() {
		Log.w(TAG, "changeToBackground()");
		PresenceHandler.handleUserPresence();
	}
	
}
