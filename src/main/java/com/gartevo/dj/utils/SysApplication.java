/*
 * Keeps two separate lists of open activities so that each group can be finished together. Callers
 * register activities with the add methods and later close a whole group with exit or secExit, all
 * through the one instance that getInstance creates lazily. Before each registration, null or
 * already-finishing entries are pruned, so a list does not keep collecting closed activities.
 */
package com.gartevo.dj.utils;

import android.app.Activity;
import android.app.Application;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SysApplication extends Application {
	private List<Activity> firstList = new LinkedList<Activity>();
	private List<Activity> secondList = new LinkedList<Activity>();
	private static SysApplication instance;

	private SysApplication() {
	}

	public static synchronized SysApplication getInstance() {
		if (null == instance) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		removeFinished(firstList);
		firstList.add(activity);
	}
	
	public void addSecActivity(Activity activity) {
		removeFinished(secondList);
		secondList.add(activity);
	}

	/**
	 * Removes entries through the iterator rather than the list, which avoids a
	 * ConcurrentModificationException while walking the list.
	 */
	private static void removeFinished(List<Activity> list) {
		Iterator<Activity> it = list.iterator();
		while (it.hasNext()) {
			Activity a = it.next();
			if (a == null || a.isFinishing())
				it.remove();
		}
	}
	

	public void exit() {
		for (Activity activity : firstList) {
			if (activity != null)
				activity.finish();
		}
		// Clearing after finishing leaves the group empty, so a second exit call finds nothing
		// left to finish.
		firstList.clear();
	}
	
	public void secExit() {
		for (Activity activity : secondList) {
			if (activity != null)
				activity.finish();
		}
		secondList.clear();
	}
	
}
