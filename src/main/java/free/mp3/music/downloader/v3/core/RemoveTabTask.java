/*
 * Removes a tab by its string tag when run on the panel's handler, and does nothing before
 * setupViews has created the adapter.
 */
package free.mp3.music.downloader.v3.core;

class RemoveTabTask implements Runnable {
	final PlaybackPanel owner;
	final Long tabId;
	final boolean removeFromList;
	RemoveTabTask(PlaybackPanel owner, Long tabId, boolean removeFromList) {
		this.owner = owner;
		this.tabId = tabId;
		this.removeFromList = removeFromList;
	}
	@Override
	public void run() {
		if (owner.pagerAdapter != null) {
			boolean removed = owner.pagerAdapter.removeTab(String.valueOf(tabId));
			if(removed && removeFromList)
			{
				if (owner.tabIds != null && owner.tabIds.contains(tabId))
				{
					// tabId is a Long, so this is remove(Object) and deletes the value, not an
					// index; it is skipped when the adapter removed nothing.
					owner.tabIds.remove(tabId);
				}
			}
		}

	}
}
