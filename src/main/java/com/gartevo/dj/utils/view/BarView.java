/*
 * Draws a row of vertical bars, each centred on the view's horizontal midline, one bar per entry
 * of the array last passed to setBarDataArr. Each draw pass first recomputes bar width, spacing
 * and height limits from the current view size, then turns the array into rectangles and paints
 * them. setBarDataArr can be called from another thread because it only swaps the array and sends
 * a message that invalidates the view on uiHandler's thread.
 */
package com.gartevo.dj.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音频音量进度条View
 * 
 */
public class BarView extends View {
	/** 从左侧开始显示 */
	public static final int LEFT_SHIFT = 0;
	/** 从右侧开始显示 */
	public static final int RIGHT_SHIFT = 1;
	// 音频条个数
	private int barNum = 10;
	// 音频数据数组
	private int[] barDataArr = new int[barNum];
	private int maxHeight;
	private int minHeight;
	private int barWidth;
	private int barSpace;
	private int offset;

	// 音频条的颜色设置画笔对象
	private Paint mBarPaint = new Paint();

	// 设置抗锯齿的滤波
	PaintFlagsDrawFilter pfd = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	// 控件展示方向，1为右，0为左
	private int orientation = LEFT_SHIFT;

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the view; invalidation happens there even when data arrives from a timer thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BarView.this.invalidate();
		}
	};

	public BarView(Context context) {
		super(context);
		init(context);
	}

	public BarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBarPaint.setColor(Color.RED);
		init(context);
	}

	/**
	 * 初始化参数
	 * 
	 * @param context
	 */
	private void init(Context context) {
		// 设置画笔颜色
		mBarPaint.setColor(Color.RED);
	}

	/**
	 * 根据view大小初始音频条参数
	 */
	private void initParameter() {
		// Half the width goes to bars and half to gaps: width 400 with 10 bars gives barWidth 20,
		// barSpace 20, offset 10 and minHeight 20.
		barWidth = getWidth() / (barNum * 2);
		barSpace = barWidth;
		offset = barSpace / 2;
		minHeight = barWidth;
		maxHeight = getHeight();
	}

	/**
	 * 设置音频条个数
	 * 
	 * @param barNum
	 *            - 音频条个数
	 */
	private void setBarNum(int barNum) {
		this.barNum = barNum;
	}

	/**
	 * 设置音频条颜色
	 * 
	 * @param color
	 */
	public void setBarColor(int color) {
		mBarPaint.setColor(color);
	}

	/**
	 * 获取音频显示方向，orientation = LEFT_SHIFT ：从左侧开始显示；orientation =
	 * RIGHT_SHIFT:从右侧开始显示
	 * 
	 * @return orientation 音频显示方向
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * 设置音频显示方向，orientation = LEFT_SHIFT ：从左侧开始显示；
	 * orientation = RIGHT_SHIFT:从右侧开始显示;
	 * 
	 * @param orientation
	 *            音频显示方向
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * 设置音频数据数组
	 * 
	 * @param dataArr
	 *            音频数据数组
	 */
	public void setBarDataArr(int[] dataArr) {
		this.barDataArr = dataArr;
		if (dataArr != null) {
			setBarNum(dataArr.length);
			uiHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 根据数据构造所有点的矩形对象数组
	 * 
	 * @return pts
	 */
	private Rect[] constructPts(int[] dataArr) {
		Rect[] pts = null;
		if (dataArr != null) {
			pts = new Rect[dataArr.length];
			for (int i = 0; i < dataArr.length; i++) {

				// With RIGHT_SHIFT the array is read from its end, so the last element lands in
				// the leftmost slot.
				int data = orientation == LEFT_SHIFT ? dataArr[i]
						: dataArr[dataArr.length - (i + 1)];
				// 计算当前实际偏移
				int left = offset + barWidth * i + barSpace * i;
				// Bar i starts after i bars and i gaps; in the 400-pixel example bar 0 spans 10 to
				// 30 and bar 9 spans 370 to 390.
				int right = left + barSpace;

				int top;
				int bottom;
				int ceterY = getHeight() / 2;
				// Values up to minHeight give a fixed short bar, values at or above maxHeight fill
				// the whole height, and values in between are read as a percentage of maxHeight:
				// height 200 and value 50 give y 100, so the bar runs from 50 to 150.
				if (data <= minHeight) {
					top = ceterY - minHeight / 2;
					bottom = ceterY + minHeight / 2;
				} else if (data >= maxHeight) {
					top = 0;
					bottom = maxHeight;
				} else {
					double percent = Math.round(data) / 100.0;
					int y = (int) (maxHeight * percent);
					top = ceterY - y / 2;
					bottom = (ceterY + y / 2);
				}
				Rect rect = new Rect(left, top, right, bottom);
				pts[i] = rect;

			}
		}
		return pts;
	}

	@Override
	public void draw(Canvas canvas) {
		initParameter();
		Rect[] pts = constructPts(barDataArr);

		if (pts != null) {
			canvas.setDrawFilter(pfd);
			for (int i = 0; i < pts.length; i++) {
				canvas.drawRect(pts[i], mBarPaint);
			}
		}
		super.draw(canvas);
	}
}
