/*
 * Shows toasts for the same result codes as AudioClientHandler, but picks the wording by
 * voice_type. voice_weibo, which is 0 and also the field default, gets its own success and failure
 * texts and is the only type that shows anything for code 4. Any other value, voice_weixin
 * included, falls back to the generic texts. voice_name is only stored and returned through its
 * setter and getter.
 */
package com.gartevo.dj.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 处理语音发布结果的提示
 */
public class CopyOfAudioClientHandler extends Handler {

	private Context context;
	private String voice_name;
	
	public static final int voice_weibo=0;
	public static final int voice_weixin=1;
	/**
	 * Compared only against voice_weibo, so every other value takes the generic branch.
	 */
	private int voice_type=0;
	
	/**
	 * @param context
	 * @param voice_type
	 */
	public CopyOfAudioClientHandler(Context context,int voice_type) {
		super();
		this.context = context;
		this.voice_type=voice_type;
	}

	/**
	 * @param context
	 * @param voice_type
	 * @param voice_name
	 */
	public CopyOfAudioClientHandler(Context context,int voice_type, String voice_name) {
		super();
		this.context = context;
		this.voice_type=voice_type;
		setVoice_name(voice_name);
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	public int getVoice_type() {
		return voice_type;
	}

	public void setVoice_type(int voice_type) {
		this.voice_type = voice_type;
	}

	/**
	 * Codes 2 and 3 show the same text whatever voice_type is; code 4 shows nothing unless the
	 * type is voice_weibo; unknown codes are ignored.
	 */
	public void handleMessage(Message msg) {
		switch(msg.what){
		
		case AudioClient.SEND_EXCEPTION:
			if(voice_type==voice_weibo){
				Toast.makeText(context, "语音微博发布失败", Toast.LENGTH_SHORT).show();				
			}else{
				Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
			}
			break;

		case AudioClient.SEND_FINISH:
			if(voice_type==voice_weibo){
				Toast.makeText(context, "语音微博发布成功", Toast.LENGTH_SHORT).show();			
			}else{
				Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 2:
			Toast.makeText(context, "网络连接出错，暂时无法发布语音", Toast.LENGTH_SHORT).show();
			break;
			
		case 3:
			Toast.makeText(context, "录音已达上限", Toast.LENGTH_SHORT).show();
			break;
			
		case 4:
			if(voice_type==voice_weibo){
				Toast.makeText(context, "录音已完毕", Toast.LENGTH_SHORT).show();			
			}
			break;
		}
	}

	/**
	 * @param voice_name the voice_name to set
	 */
	public void setVoice_name(String voice_name) {
		this.voice_name = voice_name;
	}

	/**
	 * @return the voice_name
	 */
	public String getVoice_name() {
		return voice_name;
	}
	
	
}
