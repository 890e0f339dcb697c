/*
 * Holds a download service and a bundle and, when run, reads the bundle's ACTION string and
 * compares it with SONG_SEEKTO.
 */
package free.mp3.music.downloader.v3.download;

import android.os.Bundle;

class ActionRunnable implements Runnable {
	final DownloadService service;
	final Bundle extras;

	ActionRunnable(DownloadService service,
			Bundle extras) {
		this.service = service;
		this.extras = extras;
	}

	public void run() {
		String event = this.extras.getString("ACTION");
		if (event.equals("SONG_SEEKTO")) {
		}
	}
}
