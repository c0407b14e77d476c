/*
 * Keeps an in-memory list of open activities so they can all be finished together. A single
 * instance is created on first use by getInstance through the private constructor and holds the
 * list. addActivity and removeActivity maintain the list, and finishAll empties it.
 */
package com.fenvolio.wxapp.frame;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

public class ExitApplication extends Application {
	/**
	 * LinkedList keeps insertion order and allows the same activity twice; removeActivity drops
	 * only the first match.
	 */
	private List<Activity> activities = new LinkedList<>();
	private static ExitApplication instance;

	private ExitApplication() {
	}

	public static ExitApplication getInstance() {
		if (null == instance) {
			instance = new ExitApplication();
		}

		return instance;
	}

	/**
	 * 向Activity队列中添加Activity
	 */
	public void addActivity(Activity act) {
		activities.add(act);
	}

	/**
	 * 移除Activity对象
	 */
	public void removeActivity(Activity act) {
		activities.remove(act);
	}

	/**
	 * 关闭Activity列表中的所有Activity
	 */
	public void finishAll() {
		// 先复制并清空列表，再逐个关闭
		List<Activity> finishingActivities = new LinkedList<>();
		for (Activity activity : activities) {
			finishingActivities.add(activity);
		}

		// Clearing before finishing means that removeActivity calls made while activities close
		// act on the empty list, not on the copy being iterated.
		activities.clear();

		for (Activity activity : finishingActivities) {
			try {
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		finishingActivities.clear();
	}

	/**
	 * 获取队列中Activity个数
	 */
	public int getActivityCount() {
		return activities.size();
	}
}
