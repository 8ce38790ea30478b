package com.lorlatix.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The content of a BottomDrawer: a ScrollView that tells in borderState whether it is scrolled to
 * its top, its bottom or between (the drawer takes a downward drag only at the top).
 */
public class BorderScrollView extends ScrollView {

	public enum BorderState {
		TOP, CENTER, BOTTOM
	}

	public BorderState borderState = BorderState.TOP;

	public BorderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (t <= 0) {
			borderState = BorderState.TOP;
		} else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight()) {
			borderState = BorderState.BOTTOM;
		} else {
			borderState = BorderState.CENTER;
		}
	}
}
