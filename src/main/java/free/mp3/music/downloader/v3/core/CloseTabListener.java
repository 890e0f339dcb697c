/*
 * Click handler for a tab's close label; it queues removal of that tab id and asks for the id to
 * be dropped from the panel's id list too.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;

class CloseTabListener implements View.OnClickListener {
	final PlaybackPanel owner;
	final Long tabId;
	CloseTabListener(PlaybackPanel owner, Long tabId)
	{
		this.owner = owner;
		this.tabId = tabId;
	}
	@Override
	public void onClick(View v) {
		PlaybackPanel.getInstance().removeTab(tabId, true);
	}
}
