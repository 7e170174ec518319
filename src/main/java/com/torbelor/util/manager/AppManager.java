/*
 * Keeps one process-wide list of registered activities so AppExit can finish all of them at once.
 * The single instance is created lazily under the class lock.
 */
package com.torbelor.util.manager;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

/** 记录打开的Activity，退出时全部关闭 */
public class AppManager {
	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	public void addActivity(Activity activity) {
		// Entries already finishing are dropped before adding, walking backwards so each removal
		// leaves the indexes still to visit unchanged.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isFinishing())
				activities.remove(i);
		}
		activities.add(activity);
	}

	public void AppExit(Context context) {
		for (Activity activity : activities) {
			// An activity added twice stays in the list twice; isFinishing keeps finish from being
			// called again.
			if (!activity.isFinishing())
				activity.finish();
		}
		// Cleared so a later addActivity starts from an empty list.
		activities.clear();
	}
}
