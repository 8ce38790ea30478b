/* Stand-in for handmark PullToRefresh's internal.LoadingLayout, with nowRefreshLocation of the project's
 * modified copy: the header row of a pull-to-refresh view (spinner, state text, last update time). */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class LoadingLayout extends LinearLayout {

	/** The list the screens say is being refreshed now; each location keeps its own last update time. */
	public static int nowRefreshLocation = 0;
	private static final Map<Integer, Long> lastRefresh = new HashMap<Integer, Long>();

	private final ProgressBar progress;
	private final TextView label;

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(16, 0, 0, 0);
		addView(label);
		reset(false);
	}

	public void pullToRefresh() {
		show("下拉刷新", false);
	}

	public void releaseToRefresh() {
		show("松开刷新", false);
	}

	public void refreshing() {
		show("正在刷新…", true);
	}

	/** Shows the outcome of a refresh until the view is reset. */
	public void setNotice(String notice) {
		progress.setVisibility(GONE);
		label.setText(notice);
	}

	public void reset(boolean refreshed) {
		if (refreshed) {
			lastRefresh.put(nowRefreshLocation, System.currentTimeMillis());
		}
		pullToRefresh();
	}

	private void show(String text, boolean busy) {
		progress.setVisibility(busy ? VISIBLE : GONE);
		Long last = lastRefresh.get(nowRefreshLocation);
		label.setText(last == null ? text : text + "\n最后更新：" + DateFormat.format("MM-dd HH:mm", last));
	}
}
