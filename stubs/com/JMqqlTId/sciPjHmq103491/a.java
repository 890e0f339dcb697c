/*
 * Every method only writes one info log line and keeps no state, so calls into it do nothing else.
 */
package com.JMqqlTId.sciPjHmq103491;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK that SearchTask calls after a search: it shows no ads and only logs the
 * calls.
 */
public class a {

	public a(Context context) {
		Log.i("AdSdk", "created for " + context.getPackageName());
	}

	public void a(boolean flag) {
		Log.i("AdSdk", "a(" + flag + ")");
	}

	public void c() {
		Log.i("AdSdk", "c()");
	}
}
