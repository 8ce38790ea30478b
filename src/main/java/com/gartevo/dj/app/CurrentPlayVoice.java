/*
 * Records which voice clip is playing (type NORMAL for a button event, IM for a chat message, plus
 * url and IM item id) and checks whether another request refers to the same clip.
 */
package com.gartevo.dj.app;

import java.io.Serializable;

/**
 * 当前正在播放的声音
 */
public class CurrentPlayVoice implements Serializable {
	public static final int NORMAL = 0; //普通的按钮事件
	public static final int IM = 1; //IM消息
	private static final long serialVersionUID = 1L;
	private int type = 0; //当前的类型
	private String url = ""; //播放声音的url
	private long id = 0; // IM消息的唯一item id
	
	public CurrentPlayVoice(int type,String url,long id){
		this.type = type;
		this.url = url;
		this.id = id;
	}
	
	/**
	 * True only when this entry is an IM clip with the given item id; a NORMAL entry with the same
	 * id gives false.
	 */
	public boolean isEqualsForIM(long id){
		boolean res = false;
		if(type == IM && this.id == id){
			res = true;
		}
		return res;
	}
	
	public boolean isEquals(CurrentPlayVoice play_voice){
		boolean res = false;
		if(play_voice !=null){
			if(play_voice.getType() == type){
				// For IM the id is not compared, so two IM entries with equal urls match even with
				// different ids; NORMAL entries need both url and id equal.
				if(type == IM){
					if(play_voice.getUrl()!=null && play_voice.getUrl().equals(url)){
						res = true;
					}
				}else {
					if(url != null && url.equals(play_voice.getUrl()) && id == play_voice.getId()){
						res = true;
					}
				}
			}
		}
		return res;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
