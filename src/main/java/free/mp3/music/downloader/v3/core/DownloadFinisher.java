/*
 * Hides the download whose URL matches the given one and broadcasts a DOWNLOAD_FINISHED action to
 * receivers registered under id 2.
 */
package free.mp3.music.downloader.v3.core;

import android.os.Bundle;

import java.util.ArrayList;

public class DownloadFinisher {

	/**
	 * Raw list: markFinished casts each element to Track, so only Track objects may be added here.
	 */
	public static ArrayList downloads = new ArrayList();

	public DownloadFinisher() {
	}

	public static void markFinished(String url) {
		for (Track download : (ArrayList<Track>) downloads) {
			if (!download.getUrl().equals(url)) {
				continue;
			}
			download.setHidden(true);
			Bundle data = new Bundle();
			data.putString("ACTION", "DOWNLOAD_FINISHED");
			ResultBroadcaster.dispatch(2, data);
			// Stops at the first match, so a later entry with the same URL stays visible and gets
			// no broadcast.
			break;
		}

	}

}
