/* Stand-in for jfeinstein SlidingMenu's SlidingFragmentActivity: a support FragmentActivity whose
 * content view is laid above a behind (menu) view in one SlidingMenu. */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		View view = getLayoutInflater().inflate(layoutResID, slidingMenu, false);
		setContentView(view, view.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		slidingMenu.setContent(view);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, slidingMenu, false));
	}

	public void setBehindContentView(View view) {
		slidingMenu.setMenu(view);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	/** Back closes an open menu first. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
			slidingMenu.showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
