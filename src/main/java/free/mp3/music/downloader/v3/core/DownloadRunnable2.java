/*
 * Runs one size probe off the UI thread. It skips requests whose row has moved and marks the track
 * busy in activeProbes while probing. Then, if the row still matches, it posts an UpdateLabelTask
 * to the row's Activity.
 */
package free.mp3.music.downloader.v3.core;

import android.app.Activity;

class DownloadRunnable2 implements Runnable {

	final DownloadManager2 manager;

	DownloadRequest request;

	DownloadRunnable2(DownloadManager2 manager, DownloadRequest request) {
		this.manager = manager;
		this.request = request;
	}

	public void run() {

		if (!this.manager.isCancelled(request)) {

			long key = (long) request.track.hashCode() + request.track.getUrl().hashCode();
			Boolean busy = (Boolean) this.manager.activeProbes.get(key);

			// skip if a size probe for this track is already running
			if (busy == null || !busy.equals(true)) {

				this.manager.activeProbes.put(key, true);

				long total = this.manager.probeFileSize(request);

				this.manager.activeProbes.remove(key);

				if (!this.manager.isCancelled(request)) {

					UpdateLabelTask runnable = new UpdateLabelTask(this.manager, total, request);
					// The view's context must be an Activity, or this cast throws
					// ClassCastException.
					Activity act = (Activity) request.item.durationView.getContext();
					act.runOnUiThread(runnable);
				}

			}

		}

	}
}
