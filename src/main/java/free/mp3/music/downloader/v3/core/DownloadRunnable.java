/*
 * Loads the track's best cover URL into the row's cover view through ImageLoader, unless the
 * manager reports the task outdated or the track has an error.
 */
package free.mp3.music.downloader.v3.core;

import free.mp3.music.downloader.v3.sdk.ImageLoader;

class DownloadRunnable implements Runnable{
	final DownloadManager owner;
	DownloadTask task;
	long delay;
	
	public DownloadRunnable(DownloadManager downloader, long delay, DownloadTask task) {
		this.owner = downloader;
		this.delay = delay;
		this.task = task;
	}
	
	@Override
	public void run() {
		if (!owner.isOutdated(task) && !task.target.hasError()) {
			ImageLoader.getInstance().displayImage(task.target.getBestUrl(true), task.holder.coverView);
		}
	}
}
