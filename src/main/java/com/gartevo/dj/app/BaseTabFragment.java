package com.gartevo.dj.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 主界面各个tab页的基类，ScreenMain把收到的广播交给当前的tab页处理
 */
public abstract class BaseTabFragment extends Fragment {

	/** 该Fragment在主界面ViewPager中的位置 */
	private int tabIndex;

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * 处理ScreenMain转发的广播
	 */
	public abstract void handleBroadCast(Intent intent);
}
