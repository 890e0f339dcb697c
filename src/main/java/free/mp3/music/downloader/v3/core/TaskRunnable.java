/*
 * Fetches cover art for one task through the manager, then posts a DownloadRunnable via
 * runOnUiThread on the Activity behind the row's views.
 */
package free.mp3.music.downloader.v3.core;

import android.app.Activity;

class TaskRunnable implements Runnable {
	final DownloadManager owner;
	DownloadTask task;
	
	TaskRunnable(DownloadManager downloader, DownloadTask task) {
		this.owner = downloader;
		this.task = task;
	}
	
	@Override
	public void run() {
		if (!owner.isOutdated(task)) {
			// Skip if the same title and artist is already being fetched
			long hash = (long) task.target.getArtist().hashCode() +
					task.target.getTitle().hashCode();
			// activeFetches marks a title-and-artist key as in progress, so a second task for the
			// same song is dropped rather than queued.
			Boolean busy = (Boolean) owner.activeFetches.get(hash);
			if (busy == null || !busy.equals(true)) {
				owner.activeFetches.put(hash, true);
				long delay = owner.fetchCoverArt(task);
				owner.activeFetches.remove(hash);
				if (!owner.isOutdated(task)) {
					DownloadRunnable r = new DownloadRunnable(owner, delay,task);
					((Activity) task.holder.durationView.getContext()).runOnUiThread(r);
				}
			}
		}
	}
}
