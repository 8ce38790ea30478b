/*
 * Plays one audio URL off the caller's thread and reports player state by broadcast. run stops any
 * player not in STOP, starts playback (when MyApp.mediaType is 2, only if audiolen is non-empty),
 * broadcasts the state, then waits. In media type 2, waitAudioStop polls the AudioPlayer singleton
 * every 200 ms until it reports STOP or ERROR. It gives up early if the media type changes or
 * MyApp.current_voice_play no longer matches playVoice. Otherwise it clears current_voice_play,
 * broadcasts again and stops RadioService.
 */
package com.dormetro.sr;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gartevo.dj.app.CurrentPlayVoice;
import com.gartevo.dj.app.RadioService;
import com.gartevo.dj.core.MyApp;

public class AsynPlayThread extends Thread implements Runnable {
	private Context context = null;	
	private AudioPlayer audioplayer;
	private String url;
	private String audiolen = "";
	private CurrentPlayVoice playVoice = null;
	public AsynPlayThread(Context context,AudioPlayer audioplayer,String url,String audiolen,CurrentPlayVoice playVoice) {
		this.context = context;
		this.audioplayer = audioplayer;
		this.url = url;
		this.audiolen = audiolen;
		this.playVoice = playVoice;
	}

	@Override
	public void run() {
		// A playing, paused or failed player is stopped first.
		if (audioplayer.getMediaState() != MediaState.STOP) {
			audioplayer.stop();
		}
		Log.d("AsynPlayThread", "before play");
		if (MyApp.mediaType == 2) {
			// An empty audiolen skips playback here, and waitAudioStop repeats the check so
			// nothing is awaited either.
			if (!audiolen.equals("")) {
				audioplayer.Play(url);
			}
		} else {
			audioplayer.Play(url);
		}
		sendState();
		waitAudioStop();
	}
	/**
	 * 等待播放完成消息发送反馈。
	 */
	private void waitAudioStop(){
		//播放音频
		if (MyApp.mediaType == 2) {
			if (!audiolen.equals("")) {
				if ( AudioPlayer.getInstance().getMediaState() != MediaState.STOP ) {	
					do {										
						try {
							Thread.sleep(200);													
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Log.w("currentState", ""+AudioPlayer.getInstance().getMediaState());
						// Returns without clearing, broadcasting or stopping the service, leaving
						// those to whichever playback replaced this voice.
						if (MyApp.mediaType != 2 || playVoice == null || !playVoice.isEquals(MyApp.current_voice_play)){
							return;
						}				
					} while (AudioPlayer.getInstance().getMediaState() != MediaState.STOP && AudioPlayer.getInstance().getMediaState() != MediaState.ERROR);						
					MyApp.current_voice_play = null;//语音播放完，将当前播放的语音标识清除。
					Log.w("waitAudioStop","break");
					sendState();
					// 停止电台服务
					Intent intent = new Intent();
					intent.setClass(context,
							RadioService.class);
					intent.putExtra("MSG",
							3);
					context.stopService(intent);
					// The loop also ends on ERROR, so an errored player is reset to STOP here.
					if (AudioPlayer.getInstance().getMediaState() == MediaState.ERROR) {
						AudioPlayer.getInstance().stop();
					}
				}
			}
		}
	}
	/**
	 * 发送播放状态广播消息
	 */
	public void sendState() {
		if (context != null) {			
			Intent intent = new Intent(MyApp.ACTION_AUDIOSTATE);
			intent.putExtra("state", AudioPlayer.getInstance().getMediaState());
			context.sendBroadcast(intent);
		}
	}
}
