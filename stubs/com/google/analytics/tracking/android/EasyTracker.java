/*
 * Holds one shared instance from class load on, and each track call only writes a log line at its
 * level.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for the analytics service's tracker: it sends nothing and only logs what it is given.
 */
public class EasyTracker {

	private static final EasyTracker tracker = new EasyTracker();

	public static EasyTracker getTracker() {
		return tracker;
	}

	public void trackException(String description, boolean fatal) {
		Log.w("EasyTracker", "exception: " + description + (fatal ? " (fatal)" : ""));
	}

	public void trackView(String screen) {
		Log.i("EasyTracker", "view: " + screen);
	}

	public void trackTiming(String category, long millis, String name, String label) {
		Log.i("EasyTracker", "timing: " + category + " " + millis + " ms " + name + " " + label);
	}
}
