/*
 * Builds the emoji picker data once per process. ParseData turns the Emotions table into one entry
 * per emoji and splits the entries into pages. Each page is padded to pageSize with blank entries
 * and ends with a delete-button entry. The singleton keeps both the flat list and the pages for
 * the UI to read.
 */
package com.gartevo.dj.utils;

import android.content.Context;

import com.gartevo.dj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceConversionUtil {
	// 创建单例
	private static FaceConversionUtil mFaceConversionUtil;
	
	private Emotions emotions;
	private Map<String, String> emotionsMap;
	private int[] emotion;
	private int pageSize = 20;
	private List<emotionInfo> emojis = new ArrayList<emotionInfo>();;
	
	public List<emotionInfo> getEmojis() {
		return emojis;
	}

	public void setEmojis(List<emotionInfo> emojis) {
		this.emojis = emojis;
	}

	public List<List<emotionInfo>> getEmojiLists() {
		return emojiLists;
	}

	public void setEmojiLists(List<List<emotionInfo>> emojiLists) {
		this.emojiLists = emojiLists;
	}

	public List<List<emotionInfo>> emojiLists = new ArrayList<List<emotionInfo>>();

 

	private FaceConversionUtil() {
	}

	/**
	 * 获取单例对象
	 */
	public static FaceConversionUtil getInstace() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}
	

	public void ParseData(Context ctx) {
		// The guard checks only emojis, so after clearemojiLists the pages are not rebuilt while
		// emojis is still filled.
		if (emojis.isEmpty()) {
			
			emotions = new Emotions();
			emotionsMap = emotions.getEmotionsList_image();
			emotion = emotions.emotion;
			int len = emotions.length;
			for (int i = 0; i < len; i++) {
				emotionInfo entry = new emotionInfo();
				entry.setFaceName("m"+i);
				// The text for each entry is looked up by its id written as a decimal string.
				entry.setCharacter(emotionsMap.get(emotion[i]+""));
				entry.setId(emotion[i]);			
				emojis.add(entry);
			}

			// For example, 45 emojis give ceil(45 / 20) = 3 pages.
			int faceCount = (int) Math.ceil(emojis.size() / (double) pageSize);
			for (int i = 0; i < faceCount; i++) {
				emojiLists.add(getData(i));
			}
		}
	}

	private List<emotionInfo> getData(int page) {
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;

		if( endIndex > emojis.size() ){
			endIndex = emojis.size();
		}
		final List<emotionInfo> list = new ArrayList<emotionInfo>();
		list.addAll(emojis.subList(startIndex, endIndex));
		
		// 如果数量不足足够的页面大小，则补充对象以填补;
		if (list.size() < pageSize) {
			 for(int i=list.size();i<pageSize;i++){
				 emotionInfo object = new emotionInfo();
				list.add(object);
			 }
				
		}
		
		// 判断list中是否足够pageSize+1的个数，不够的话，则加入删除按钮
		if (list.size() == pageSize) {
			emotionInfo object = new emotionInfo();
			object.setId(R.drawable.face_del_icon);
			list.add(object);
		}	
	 
		return list;
	}

	public void clearemojiLists() {
		if (emojiLists != null && !emojiLists.isEmpty())
			emojiLists.clear();
	}
}
