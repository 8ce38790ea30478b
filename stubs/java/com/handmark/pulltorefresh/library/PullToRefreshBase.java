/* Stand-in for handmark PullToRefresh's PullToRefreshBase, with defaultRefreshHeight, public
 * onRefreshing(boolean) and setRefreshCompleteNofity(String) of the project's modified copy.
 * A vertical layout of a header (LoadingLayout) over the real refreshable view: dragging down while
 * that view is at its top opens the header; released past defaultRefreshHeight it refreshes and calls
 * the OnRefreshListener. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum State { RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING }

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Header height in pixels while refreshing, and how far a pull must go to refresh. */
	public static int defaultRefreshHeight = 62;

	private final LoadingLayout header;
	private final T refreshableView;
	private final int touchSlop;
	private State state = State.RESET;
	private OnRefreshListener<T> onRefreshListener;
	private float downY;
	private boolean dragging;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context);
		super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setVisibility(VISIBLE); // it shares the layout's attributes, but only this view hides
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Children given in a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (!(refreshableView instanceof ViewGroup)) {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final State getState() {
		return state;
	}

	public final boolean isRefreshing() {
		return state == State.REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Starts a refresh from code: shows the header (if doScroll) and calls the listener. */
	public final void setRefreshing(boolean doScroll) {
		if (!isRefreshing()) {
			onRefreshing(doScroll);
		}
	}

	/**
	 * Shows the refreshing state and calls the listener, as the library does: at once, or (doScroll)
	 * once the header has scrolled open (its 200 ms scroll).
	 */
	public void onRefreshing(boolean doScroll) {
		state = State.REFRESHING;
		header.refreshing();
		Runnable callListener = new Runnable() {
			public void run() {
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh(PullToRefreshBase.this);
				}
			}
		};
		if (doScroll) {
			setHeaderHeight(defaultRefreshHeight);
			postDelayed(callListener, 200);
		} else {
			callListener.run();
		}
	}

	/** Replaces the header text with a notice (e.g. success or failure) until onRefreshComplete. */
	public void setRefreshCompleteNofity(String notice) {
		header.setNotice(notice);
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			reset(true);
		}
	}

	private void reset(boolean refreshed) {
		state = State.RESET;
		header.reset(refreshed);
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	/** Starts a pull once the finger moves down past the touch slop with the view at its top. */
	private boolean checkPull(MotionEvent ev) {
		if (!dragging && state != State.REFRESHING && ev.getY() - downY > touchSlop
				&& !refreshableView.canScrollVertically(-1)) {
			dragging = true;
			downY = ev.getY();
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			return checkPull(ev);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkPull(ev)) {
				int pull = (int) Math.max(0, (ev.getY() - downY) / 2);
				setHeaderHeight(pull);
				state = pull >= defaultRefreshHeight ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
				if (state == State.RELEASE_TO_REFRESH) {
					header.releaseToRefresh();
				} else {
					header.pullToRefresh();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				if (state == State.RELEASE_TO_REFRESH) {
					setRefreshing(true);
				} else {
					reset(false);
				}
			}
			return true;
		}
		return false;
	}
}
