/*
 * Shows a splash layout, sets up crash reporting, then opens the main screen once NativeService
 * reports ready. If the service is already ready, the handoff is scheduled at once; otherwise the
 * service is started and a waiting thread polls its readiness once a second, for at most 15 tries.
 * The waiting thread always posts the handoff back to the UI thread through mHandler, whether the
 * service became ready or not. The handoff forwards the intent's data URI to ScreenMain and
 * finishes the splash so it leaves the back stack.
 */
package com.gartevo.dj.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.gartevo.dj.R;
import com.gartevo.dj.core.MyApp;
import com.gartevo.dj.core.NativeService;
import com.tencent.bugly.crashreport.CrashReport;

public class ScreenSplash extends Activity {
    private Handler mHandler;
    private ServiceWaitThread mThread;
    private ImageView ivSplashText;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_splash);
        init();
        initBugly();
        // The Handler is bound to the main looper because it is created in onCreate, so runnables
        // posted from ServiceWaitThread run on the UI thread. It must exist before either branch
        // below can call onServiceReady or post to it.
        mHandler = new Handler();
        if (NativeService.isReady()) {
            onServiceReady();
        } else {
            mThread = new ServiceWaitThread();
            mThread.start();
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, NativeService.class));
        }
    }
    
    private void init(){
    	ivSplashText = (ImageView) findViewById(R.id.iv_splash_text);
        if(MyApp.isRegistButtonGone){
        	ivSplashText.setVisibility(View.GONE);
        }
    }
    
    private void initBugly(){
		Context appContext = getApplicationContext();
		CrashReport.initCrashReport(appContext, "YOUR_BUGLY_APP_ID", MyApp.buglyisDebug);
		
		// The crash-report user id is the account name, plus a comma and the nickname when one
		// exists: for example, name "acct" and nickname "Nick" give "acct,Nick". Without user
		// info, the localized unknown-user string is used instead.
		String nicknName = "";
		if(MyApp.userInfo != null && MyApp.userInfo.getUser() != null){
			if(MyApp.userInfo.getUser() != null && MyApp.userInfo.getUser().getName() != null){
				nicknName = "," + MyApp.userInfo.getUser().getName();
			}
			CrashReport.setUserId( MyApp.userInfo.getName() + nicknName);
		}else{
			CrashReport.setUserId(getResources().getString(R.string.unknown_user));
		}
	}
    
    /**
     * 跳转到网络显示界面
     */
    private void  startWebActivity(String url){
        Intent intent = new Intent(this, ScreenWebBrowser.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }
    
    /**
     * The 1000 ms delay keeps the splash visible for at least one second even when the service was
     * already ready.
     */
    protected void onServiceReady() {
    	 mHandler.postDelayed(
                 new Runnable() {
                     public void run() {
                         startActivity(new Intent()
                                 .setClass(ScreenSplash.this, ScreenMain.class)
                                 .setData(getIntent().getData()));
                         finish();
                     }
                 },
                 1000);
    }
    
    private class ServiceWaitThread extends Thread {
        @Override
        public void run() {
            // The loop stops as soon as the service is ready, or after 15 one-second sleeps, about
            // 15 seconds. onServiceReady is posted in both cases, so the main screen opens even if
            // the service never reports ready.
            int time = 0;
            while(!NativeService.isReady() && (time < 15)) {
                try {
                    sleep(1000);
                    time++;
                } catch (InterruptedException e) {
                    // An interrupt ends the thread through this exception, before the handoff is
                    // posted.
                    throw new RuntimeException("waiting thread sleep() has been interrupted");
                }
            }
            mHandler.post(
                    new Runnable() {
                        public void run() {
                            onServiceReady();
                        }
                    });
            // Runs on the waiting thread itself once the handoff has been queued.
            mThread = null;
        }
    }

    
}
