package com.gartevo.dj.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A vertical layout whose content can be pulled down when it is scrolled to its top. Releasing
 * after a pull of more than REFRESH_DISTANCE dp calls the OnHeaderRefreshListener; the content
 * then springs back.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int REFRESH_DISTANCE = 60;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	private OnHeaderRefreshListener onHeaderRefreshListener;
	private final int touchSlop;
	private float downY;
	private boolean pulling;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	private boolean contentAtTop() {
		if (getChildCount() == 0) {
			return false;
		}
		View child = getChildAt(0);
		if (child instanceof AbsListView) {
			AbsListView list = (AbsListView) child;
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		return child.getScrollY() <= 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = e.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (e.getY() - downY > touchSlop && contentAtTop()) {
				pulling = true;
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!pulling) {
			return super.onTouchEvent(e);
		}
		float offset = Math.max(0, (e.getY() - downY) / 2);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setContentOffset(offset);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			setContentOffset(0);
			if (e.getActionMasked() == MotionEvent.ACTION_UP
					&& offset > REFRESH_DISTANCE * getResources().getDisplayMetrics().density
					&& onHeaderRefreshListener != null) {
				onHeaderRefreshListener.onHeaderRefresh(this);
			}
			break;
		}
		return true;
	}

	private void setContentOffset(float offset) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
	}
}
