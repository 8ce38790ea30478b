/*
 * Plays audio as a started, unbound service. Each start intent carries an integer MSG extra: 1
 * starts asynchronous playback of a URL, 2 stops it, and 3 tears the service down. Playback goes
 * through the shared AudioPlayer singleton, and state changes are broadcast on
 * MyApp.ACTION_AUDIOSTATE. While playing over Wi-Fi the service holds a Wi-Fi lock. Transient
 * audio-focus loss stops playback and raises the static loseAudioFocus flag.
 */
package com.gartevo.dj.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.gartevo.dj.core.MyApp;
import com.dormetro.sr.AsynPlayThread;
import com.dormetro.sr.AudioPlayer;
import com.dormetro.sr.MediaState;

public class RadioService extends Service
		implements
			AudioManager.OnAudioFocusChangeListener {
	private static final String TAG = RadioService.class.getCanonicalName();
	/**
	 * Set when a transient focus loss stopped playback. It is cleared on focus gain and at the
	 * start of every start command. Volatile, so writes made by one thread are seen by readers on
	 * other threads.
	 */
	public static volatile boolean loseAudioFocus;
	private String url = "";
	private String audiolen = "";
	private WifiManager mWifiManager;
	private WifiManager.WifiLock wifiLock;
	public static boolean isStartService = false;

	public static String currentView = "";
	public static String current_program_name = "";
	public void playMusic(String url) {
		AudioPlayer.getInstance().Play(url);
		sendState();
	}

	public void stopMusic() {
		AudioPlayer.getInstance().stop();
		Intent intent = new Intent(MyApp.ACTION_AUDIOSTATE);
		// Always reports state 0 instead of asking the player, so listeners see 0 after every stop
		// or pause.
		intent.putExtra("state",0);
		sendBroadcast(intent);
	}
	public void pauseMusic() {
		stopMusic();
	}

	public int getCondition() {
		return AudioPlayer.getInstance().getMediaState();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes the service start-only; clients cannot bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isStartService = true;
		AudioManager audioManager = (AudioManager) this
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
	}
	
	@Override
	public void onDestroy() {
		// Releases the Wi-Fi lock and audio focus first. stopMusic then also broadcasts state 0
		// before the foreground notification is removed.
		releaseLock();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
		stopMusic();
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int MSG = intent.getIntExtra("MSG", 0);
			System.out.println("MSG======================" + MSG);
			// Every non-null command clears the focus-loss flag before it is dispatched; a null
			// intent does nothing.
			loseAudioFocus = false;
			if (MSG == 1) {
				audiolen = intent.getStringExtra("audiolen");
				url = intent.getStringExtra("voice_url");
				Bundle bundle = intent.getBundleExtra("bundle");
				// Reads a "bundle" extra holding a serializable CurrentPlayVoice under
				// "play_voice". It is passed with url and audiolen to AsynPlayThread, which is
				// started rather than run inline.
				CurrentPlayVoice currentPlayVoice = (CurrentPlayVoice) bundle
				.getSerializable("play_voice");
				AudioPlayer audioPlayer = AudioPlayer.getInstance();
				AsynPlayThread Ayiplay = new AsynPlayThread(this,audioPlayer, url,
						audiolen,currentPlayVoice);
				Ayiplay.start();

				if (isUseWifi()) {
					// Any lock from an earlier play command is released before a new one replaces
					// it, so a held lock is never left unreachable.
					releaseLock();
					this.mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
					this.wifiLock = createWifiLock(this.mWifiManager, TAG);
					lockWifi();
				}
			} else if (MSG == 2) {
				pauseMusic();
			}else if(MSG == 3){
				onDestroy();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void sendState() {
		Intent intent = new Intent(MyApp.ACTION_AUDIOSTATE);
		intent.putExtra("state", AudioPlayer.getInstance().getMediaState());
		sendBroadcast(intent);
	}

	public boolean isUseWifi() {
		boolean isUse = false;
		ConnectivityManager connectivity = (ConnectivityManager) this
				.getSystemService("connectivity");
		NetworkInfo localNetworkInfo = connectivity.getActiveNetworkInfo();
		if ((localNetworkInfo != null) && (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			isUse = true;
		}
		Log.w(TAG + " isUseWifi", isUse+"");
		return isUse;
	}

	public android.net.wifi.WifiManager.WifiLock createWifiLock(
			WifiManager wifiManager, String tag) {
		this.wifiLock = wifiManager.createWifiLock(tag);
		return wifiLock;
	}

	public void lockWifi() {
		if (this.wifiLock != null) {
			this.wifiLock.acquire();
		}
	}

	public void releaseLock() {
		// Reference-counted Wi-Fi locks throw when released while not held, hence the isHeld
		// check.
		if ((this.wifiLock != null) && (this.wifiLock.isHeld()))
			this.wifiLock.release();
	}
	
	public void onAudioFocusChange(int focusChange) {
		switch (focusChange) {
		// Permanent loss is only logged, and playback is left as it is.
		case AudioManager.AUDIOFOCUS_LOSS:
			Log.i("WARN", "Service+AUDIOFOCUS_LOSS");
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			Log.i("WARN", "Service+AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
			// Both transient losses stop playback only if it is not already stopped. Focus gain
			// clears the flag but does not restart playback.
			if (AudioPlayer.getInstance().getMediaState() != MediaState.STOP) {
				AudioPlayer.getInstance().stop();
				loseAudioFocus = true;
			}
			break;
		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			Log.i("WARN", "Service+AUDIOFOCUS_LOSS_TRANSIENT");
			if(AudioPlayer.getInstance().getMediaState() != MediaState.STOP){
				AudioPlayer.getInstance().stop();
				loseAudioFocus = true;
			}
			break;
		case AudioManager.AUDIOFOCUS_GAIN:
			Log.i("WARN", "Service+AUDIOFOCUS_GAIN");
			loseAudioFocus = false;
			break;
		}
	}
}
