package com.bradano.anycall.message;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 记录打开的界面
 */
public class MyActivityManager {

	private static MyActivityManager instance;

	// 弱引用，已回收的界面不会因此留在内存中
	private final ArrayList<WeakReference<Activity>> activitys = new ArrayList<WeakReference<Activity>>();

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/**
	 * 记录一个界面，同时去掉已回收的记录
	 */
	public synchronized void pushOneActivity(Activity activity) {
		Iterator<WeakReference<Activity>> it = activitys.iterator();
		while (it.hasNext()) {
			if (it.next().get() == null) {
				it.remove();
			}
		}
		activitys.add(new WeakReference<Activity>(activity));
	}
}
