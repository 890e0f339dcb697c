/*
 * Adds one tab when run on the panel's handler: the indicator is closable or plain, and the pager
 * adapter receives the spec, fragment class and arguments.
 */
package free.mp3.music.downloader.v3.core;

import android.os.Bundle;
import android.widget.TabHost;

import com.google.analytics.tracking.android.EasyTracker;

class AddTabTask implements Runnable {
	final PlaybackPanel owner;
	final Long tabId;
	final boolean allowClose;
	final String text;
	final Bundle b;
	final Class fragmentClass;
	AddTabTask(PlaybackPanel owner, Long tabId, boolean allowClose, String text, Class fragmentClass, Bundle b)
	{
		this.owner = owner;
		this.tabId = tabId;
		this.allowClose = allowClose;
		this.b = b;
		this.fragmentClass = fragmentClass;
		this.text = text;
	}
	@Override
	public void run() {
		// The tag is String.valueOf(tabId), the same key RemoveTabTask passes to the adapter to
		// remove this tab.
		TabHost.TabSpec spec = owner.tabHost.newTabSpec(String.valueOf(tabId)).setIndicator(allowClose ? owner.createClosableTabView(text, tabId) : owner.createTabView(text));
		try {
			// If this fails, the tab is not added and the error is only logged and reported.
			owner.pagerAdapter.addTab(spec, fragmentClass, this.b);
        } catch (Exception e) {
        	e.printStackTrace();
			EasyTracker.getTracker().trackException(e.getMessage(), false);
        }
	}

}
