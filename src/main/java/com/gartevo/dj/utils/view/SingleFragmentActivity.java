package com.gartevo.dj.utils.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.gartevo.dj.R;

/**
 * 只承载一个Fragment的界面，子类在createFragment中决定显示哪一个
 */
public abstract class SingleFragmentActivity extends FragmentActivity {

	/**
	 * 返回要显示的Fragment，返回null时不添加
	 */
	protected abstract Fragment createFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		FragmentManager fm = getSupportFragmentManager();
		// 界面重建时FragmentManager已恢复了原来的Fragment
		if (fm.findFragmentById(R.id.fragmentContainer) == null) {
			Fragment fragment = createFragment();
			if (fragment != null) {
				fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
			}
		}
	}

	/**
	 * 用newFragment替换当前显示的Fragment，argument不为null时作为它的参数
	 */
	public void changeFragment(Fragment newFragment, Bundle argument) {
		if (newFragment == null) {
			return;
		}
		if (argument != null) {
			newFragment.setArguments(argument);
		}
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragmentContainer, newFragment).commitAllowingStateLoss();
	}
}
