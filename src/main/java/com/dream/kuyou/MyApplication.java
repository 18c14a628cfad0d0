/*
 * Keeps one shared registry of live screens. The application object stores itself in a static
 * field when it is created, screens add and remove themselves, and exit finishes each one in the
 * list.
 */
package com.dream.kuyou;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the screens that register in onCreate (Main9Activity to Main12Activity), so that their home
 * button can close them all at once. MainActivity does not register and stays beneath them.
 */
public class MyApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MyApplication instance;
	// 已注册的页面
	List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void remove(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every registered screen. The process goes on; each screen unregisters itself in
	 * onDestroy.
	 */
	public void exit() {
		// Looping over a copy lets screens unregister while the loop is still running, without a
		// ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
	}

}
