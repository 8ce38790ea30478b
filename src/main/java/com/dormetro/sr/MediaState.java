package com.dormetro.sr;

public class MediaState {
	/*---------消息状态-------*/
	/** 停止状态 */
	public static final int STOP = 0;
	/** 播放状态 */
	public static final int PLAY = 1;
	/** 暂停状态 */
	public static final int PAUSE = 2;
	/** 发生错误 */
	public static final int ERROR = 3;
	/** 播放结束 */
	public static final int FEOF = 4;
}
