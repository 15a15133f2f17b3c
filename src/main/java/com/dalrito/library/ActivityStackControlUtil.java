package com.dalrito.library;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Holds the open activities, so that quitting can finish every one of them.
 */
public class ActivityStackControlUtil {

	private static ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static void add(Activity activity) {
		activityList.add(activity);
	}

	public static void remove(Activity activity) {
		activityList.remove(activity);
	}

	//結束所有 Activity
	public static void finishProgram() {
		// A copy is walked, because a finished activity may remove itself from the list.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
