/*
 * Process-wide list of live activities, reached through one static instance. Activities are added
 * when created and removed when told, which also finishes them if they are not already finishing.
 * exit closes them all, newest first, and then kills the process.
 */
package com.mimevia.community.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈：BaseActivity在onCreate时加入，onDestroy时移出
 */
public class ActivityTack {
	private static ActivityTack tack = new ActivityTack();
	/**
	 * Duplicates are allowed. Adding the same activity twice keeps two entries, and each
	 * removeActivity call drops only one of them.
	 */
	public List<Activity> activityList = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return tack;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 移出并关闭指定Activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activityList.remove(activity);
			// Skips finish when the activity is already finishing, so calling this from onDestroy
			// does not finish it again.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 按类名取栈中的Activity，没有则返回null
	 */
	public Activity getActivityByClass(Class<?> cs) {
		for (Activity ac : activityList) {
			if (ac.getClass().equals(cs)) {
				return ac;
			}
		}
		return null;
	}

	/**
	 * 关闭所有Activity
	 */
	public void removeAllActivity() {
		while (!activityList.isEmpty()) {
			// Removes from the end, so each pass shrinks the list by one entry until it is empty.
			removeActivity(activityList.get(activityList.size() - 1));
		}
	}

	/**
	 * 退出应用：关闭所有Activity并结束进程
	 */
	public void exit() {
		removeAllActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
