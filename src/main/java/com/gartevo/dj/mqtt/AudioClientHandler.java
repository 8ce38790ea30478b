/*
 * Turns AudioClient result codes into short toasts on the thread this handler was created on. It
 * also carries the audio name that AudioClient's constructor reads to name its file, so the name
 * must be set first.
 */
package com.gartevo.dj.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 处理语音发布结果的提示
 */
public class AudioClientHandler extends Handler {

	private Context context;
	private String audioName;
	
	public AudioClientHandler(Context context) {
		super();
		this.context = context;
	}

	public AudioClientHandler(Context context, String audioName) {
		super();
		this.context = context;
		setAudioName(audioName);
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Codes 0 and 2 both show the network error, since AudioClient reports failures with a literal
	 * 2; SEND_FINISH reads the reply string but shows only a fixed success text, and other codes
	 * are ignored.
	 */
	public void handleMessage(Message msg) {
		switch(msg.what){
		
		case AudioClient.SEND_EXCEPTION:
			Toast.makeText(context, "网络连接出错，暂时无法发布语音", Toast.LENGTH_SHORT).show();
			break;

		case AudioClient.SEND_FINISH:
			String strTemp=msg.getData().getString("audioStr");
			Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
			break;
			
		case 2:
			Toast.makeText(context, "网络连接出错，暂时无法发布语音", Toast.LENGTH_SHORT).show();
			break;
			
		case 3:
			Toast.makeText(context, "录音已达上限", Toast.LENGTH_SHORT).show();
			break;
			
		case 4:
			Toast.makeText(context, "SD卡不存在", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * @param audioName the audioName to set
	 */
	public void setAudioName(String audioName) {
		this.audioName = audioName;
	}

	/**
	 * @return the audioName
	 */
	public String getAudioName() {
		return audioName;
	}
	
	
}
