/*
 * Drops one event from the pending list on the panel's handler; once none remain it hides the
 * progress bar and event text and clears the tab strip padding that ShowEventTask added.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;

class HideEventTask implements Runnable {
	final PlaybackPanel owner;
	final Integer message;
	HideEventTask(PlaybackPanel owner, Integer message)
	{
		this.owner = owner;
		this.message = message;
	}
	@Override
	public void run() {
		if (owner.pendingEvents.contains(message))
		{
			// The Integer argument selects remove(Object), so the value is removed, not an index.
			owner.pendingEvents.remove(message);
		}
		if (owner.pendingEvents.isEmpty())
		{
			owner.progressBar.setVisibility(View.GONE);
			owner.eventSwitcher.setText("");
			owner.eventSwitcher.setVisibility(View.GONE);

			owner.tabScroll.setPadding(0, 0, 0, 0);
			owner.tabScroll.invalidate();
			owner.progressBar.invalidate();
		}
	}
}
