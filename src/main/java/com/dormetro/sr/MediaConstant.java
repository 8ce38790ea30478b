/*
 * Holds seven distinct int codes, 1 to 7, naming player command messages, grouped in the nested
 * PlayMsg class.
 */
package com.dormetro.sr;

/**
 * 用来定义播放器中使用的常量
 */

public interface MediaConstant {
	//定义播放时的消息
	class PlayMsg{	
		public static final int PLAY_MSG = 1;
		public static final int PAUSE_MSG = 2;
		public static final int STOP_MSG = 3;
		public static final int FRONT_MSG = 4;
		public static final int NEXT_MSG = 5;
		public static final int PLAYURI_MSG = 6;
		public static final int PLAYURLHTTP_MSG = 7;
	}
}
