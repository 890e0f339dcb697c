/*
 * Finds the remote size of tracks shown in list rows, using a pool of background threads. download
 * wraps the row position, holder and track in a DownloadRequest and submits a DownloadRunnable2.
 * That runnable calls back into isCancelled and probeFileSize and shares the activeProbes map with
 * the manager. The single instance exists only after initialize has run.
 */
package free.mp3.music.downloader.v3.core;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.network.ConnectionState;
import free.mp3.music.downloader.v3.network.ConnectivityMonitor;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager2 {

	/**
	 * Maps a per-track key to true while a probe for that track runs; DownloadRunnable2 reads,
	 * sets and removes the entries.
	 */
	Map activeProbes = Collections.synchronizedMap(new WeakHashMap());
	private ExecutorService executor = Executors.newFixedThreadPool(5); // exactly
																		// 5
																		// threads
	private static DownloadManager2 instance;

	private DownloadManager2() {
	}

	public static void initialize() {

		// Until this runs, getInstance returns null; repeated calls keep the first instance.
		if (instance == null) {
			instance = new DownloadManager2();
		}

	}

	public static DownloadManager2 getInstance() {
		return instance;
	}

	private void enqueue(int position, ListItemHolder item, Track track) {

		// create the request
		DownloadRequest req = new DownloadRequest(this, position, item, track);

		// send it to executor
		executor.submit(new DownloadRunnable2(this, req));
	}

	public void download(int position, ListItemHolder item, Track track) {

		// enqueue request
		enqueue(position, item, track);
	}

	/**
	 * A request counts as cancelled once its holder's position no longer equals the position
	 * captured at submission, e.g. a request made at 3 whose holder now shows 7.
	 */
	boolean isCancelled(DownloadRequest request) {
		if (request.item.position != request.position)
			return true;
		else
			return false;
	}

	public long probeFileSize(DownloadRequest request) {

		// -99 comes back when the state is not CONNECTED or the request throws; otherwise the
		// value is the Content-Length, which is -1 when the header is absent.
		long total = -99;

		if (ConnectivityMonitor.getState() == ConnectionState.CONNECTED) {

			try {

				HttpURLConnection conn = (HttpURLConnection) new URL(request.track.getUrl()).openConnection();

				conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.2) AppleWebKit/536.3 (KHTML, like Gecko) Chrome/19.0.1061.1 Safari/536.3");
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);

				conn.connect();
				total = conn.getContentLength();
				conn.disconnect();

				// The size and the bitrate derived from it are written into the Track before
				// returning, so UpdateLabelTask can later read getBitrate from the same object.
				request.track.setTotalSize((int) total);
				request.track.setBitrate(MediaUtils.calculateBitrate(request.track.getTotalSize(), request.track.getDurationMs()));

			} catch (Exception e) {
				EasyTracker.getTracker().trackException(e.getMessage(), false);
				total = -99;
			}

		}

		return total;
	}

}
