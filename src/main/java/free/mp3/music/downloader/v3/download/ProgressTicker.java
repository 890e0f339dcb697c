/*
 * Reports the task's progress and reposts itself one second later on the service handler,
 * repeating until the callback is removed.
 */
package free.mp3.music.downloader.v3.download;

class ProgressTicker implements Runnable {
	final DownloadTask task;

	ProgressTicker(DownloadTask task) {
		this.task = task;
	}

	public void run() {
		this.task.reportProgress();
		if (this.task.service.handler != null) {
			this.task.service.handler.postDelayed(this, 1000L);
		}
	}
}
