/*
 * Adds an event once: a new id shows its text briefly and joins the pending list, and a pending
 * event makes a hidden progress bar visible.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;

class ShowEventTask implements Runnable {
	final PlaybackPanel owner;
	final Integer message;
	ShowEventTask(PlaybackPanel owner, Integer message) {
		this.owner = owner;
		this.message = message;
	}
	@Override
	public void run() {
		if (!owner.pendingEvents.contains(message))
		{
			this.owner.eventSwitcher.setText(owner.context.getText(message));
			this.owner.showEvents(false);
			this.owner.pendingEvents.add(message);
		}
		if (!owner.pendingEvents.isEmpty() && owner.progressBar.getVisibility() == View.GONE)
		{
			owner.progressBar.setVisibility(View.VISIBLE);
			// Reserves 30 pixels at the right edge of the tab strip; HideEventTask resets this
			// once the list empties.
			owner.tabScroll.setPadding(0, 0, 30, 0);
			owner.tabScroll.invalidate();
			owner.progressBar.invalidate();
		}
	}
}
