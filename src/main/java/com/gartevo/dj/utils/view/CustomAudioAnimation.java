/*
 * Turns a volume level into a scrolling bar graph. A Timer task every 100 ms maps the latest value
 * to 0 to 100 and shifts it into a window of barNum values. The new array goes to each BarView
 * only when it differs from the last one. setVoiceValue may be called from any thread, and start
 * and stop can be repeated because a timer is created only when none exists and is dropped on
 * cancel.
 */
package com.gartevo.dj.utils.view;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音频动画处理类
 * 
 */
public class CustomAudioAnimation {
	// 音频数据采样间隔
	private int interval = 100;
	private Timer timer;
	private int barNum;
	private int[] lastBarDataArr;
	/**
	 * Written by callers and read on the timer thread, hence volatile, as is isCancel.
	 */
	private volatile double voiceValue;
	private volatile boolean isCancel = false;
	private List<BarView> viewList;
	// 最大音量数值
	private static final double MAX_VOICE_VALUE = 8000;
	// 最小音量数值
	private static final double MIN_VOICE_VALUE = 1000;
	/**
	 * 构造函数
	 * 
	 * @param viewList
	 * @param barNum
	 */
	public CustomAudioAnimation(List<BarView> viewList, int barNum) {
		this.viewList = viewList;
		this.barNum = barNum;
		lastBarDataArr = new int[barNum];
	}

	/**
	 * 设置音量数值
	 * 
	 * @param voiceValue
	 */
	public void setVoiceValue(int voiceValue) {
		this.voiceValue = voiceValue;
	}

	/**
	 * 启动音频数据采样计时器
	 */
	public void startAnimation() {
		startTimer();
	}

	public void stopAnimation() {
		cancel();
	}

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			isCancel = false;

			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					if (isCancel()) {
						return;
					} else {
						showBarView();
					}

				}
			};

			try {
				// Zero delay, then fixed-delay runs every interval milliseconds on the Timer's own
				// thread.
				timer.schedule(timerTask, 0, interval);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消计时器任务
	 */
	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			isCancel = true;
		}
	}

	/**
	 * 返回 当前计时器任务是否被取消
	 * 
	 * @return isCancel
	 */
	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * 显示音频条
	 */
	private void showBarView() {
		int newBardata = calculateBarData(voiceValue);
		int[] barDataArr = getBarDataArr(lastBarDataArr, newBardata);
		// 判断音频数据是否改变
		boolean isBarDataChange = checkisBarDataChange(barDataArr,
				lastBarDataArr);
		if (isBarDataChange) {
			// The array stored here is the same one handed to the views; getBarDataArr always
			// builds a new one, so that array is never changed afterwards.
			lastBarDataArr = barDataArr;
			if (viewList != null) {
				for (BarView barView : viewList) {
					if (barView != null) {
						// 设置音频条数据数组
						barView.setBarDataArr(barDataArr);
					}
				}
			}
		}
	}

	/**
	 * 判断音频条数组数据是否改变
	 * 
	 * @param barDataArr
	 * @param lastBarDataArr
	 * @return boolean 音频条数组数据是否改变
	 */
	private boolean checkisBarDataChange(int[] barDataArr, int[] lastBarDataArr) {
		boolean isChange = false;
		if (barDataArr != null && lastBarDataArr != null) {
			if (barDataArr.length != lastBarDataArr.length) {
				isChange = true;
			} else {
				for (int i = 0; i < barDataArr.length; i++) {
					if (barDataArr[i] != lastBarDataArr[i]) {
						isChange = true;
						break;
					}
				}
			}
		}
		return isChange;
	}

	/**
	 * 计算音频条数值
	 * 
	 * @param voiceValue
	 * @return newBardata 最后一个音频条数值
	 */
	private int calculateBarData(double voiceValue) {
		int newBardata = 0;

		if (voiceValue <= MIN_VOICE_VALUE) {
			newBardata = 0;
		} else if (voiceValue >= MAX_VOICE_VALUE) {
			newBardata = 100;
		} else {
			// Example: 4000 gives 400000 / 8000 = 50; a value just above 1000 gives 12, so the
			// output jumps from 0 to 12 at the lower limit.
			newBardata = (int) (Math.round(voiceValue * 100) / MAX_VOICE_VALUE);
		}
		return newBardata;
	}

	/**
	 * 根据上一个数据音频数组和新采集的音频数据获取新数据音频数组
	 * 
	 * @param lastBarDataArr
	 * @return dataArr 新音频数据数组
	 */
	private int[] getBarDataArr(int[] lastBarDataArr, int newBarData) {
		int[] barDataArr = new int[barNum];

		if (lastBarDataArr != null) {
			for (int i = 0; i < lastBarDataArr.length; i++) {
				if (i > 0) {
					// Each value moves one slot left and the oldest drops off: [a, b, c, d] with
					// new value n becomes [b, c, d, n]; barNum must be at least 1 or the last-slot
					// write fails.
					barDataArr[i - 1] = lastBarDataArr[i];
				}
			}
		}
		barDataArr[barDataArr.length - 1] = newBarData;

		return barDataArr;
	}
}
