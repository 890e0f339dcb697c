/*
 * Writes a probed size and the track's bitrate into a row's duration label on the UI thread.
 */
package free.mp3.music.downloader.v3.core;

class UpdateLabelTask implements Runnable {

	final DownloadManager2 manager;

	long bytes;
	DownloadRequest request;

	public UpdateLabelTask(DownloadManager2 manager, long bytes, DownloadRequest request) {
		this.manager = manager;
		this.bytes = bytes;
		this.request = request;

	}

	public void run() {

		// Checked again because the holder's position may change between posting and running; a
		// byte count of 0 or less, such as -99 or -1, shows "..".
		if (!manager.isCancelled(request)) {
			if (bytes > 0)
				request.item.durationView.setText(MediaUtils.formatFileSize(bytes) + " (" + request.track.getBitrate() + "kbps)");
			else
				request.item.durationView.setText("..");
		}

	}

}
