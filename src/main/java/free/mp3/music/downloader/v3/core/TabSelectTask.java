/*
 * Selects a tab by tag on the panel's handler thread; any exception is logged and reported to
 * analytics instead of propagating.
 */
package free.mp3.music.downloader.v3.core;

import com.google.analytics.tracking.android.EasyTracker;

class TabSelectTask implements Runnable {
	final PlaybackPanel owner;
	final String message;
	TabSelectTask(PlaybackPanel owner, String message) {
		this.owner = owner;
		this.message = message;
	}
	@Override
	public void run() {
		try {
			owner.tabHost.setCurrentTabByTag(message);
		} catch (Exception e) {
			e.printStackTrace();
			EasyTracker.getTracker().trackException(e.getMessage(), false);
		}
	};
}
