/*
 * Runs download tasks on a shared pool of five threads and, while the device is connected, looks
 * up cover-art image URLs for a track by fetching a search page and scanning it with a regular
 * expression. initialize must run once before getInstance returns anything but null. Each
 * DownloadTask carries a list row holder and a position, so isOutdated can tell when that row has
 * since been reused for another item. fetchCoverArt writes the found image addresses straight into
 * the task's Track, one field per size label.
 */
package free.mp3.music.downloader.v3.core;

import com.google.analytics.tracking.android.EasyTracker;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import free.mp3.music.downloader.v3.network.ConnectionState;
import free.mp3.music.downloader.v3.network.ConnectivityMonitor;
import free.mp3.music.downloader.v3.network.PageFetcher;

public class DownloadManager {

	/**
	 * Compiled once and shared by all threads; group 1 holds the size label and group 2 the image
	 * address, as read in fetchCoverArt. DOTALL lets a single match span line breaks in the page.
	 */
	private static Pattern searchPattern = Pattern.compile(
			Base64Utils.decodeString(
					"GVm14V1YyRXlUWGxWYTJScFVtMW9hRlZxVG05VE1WVjNWbFJHYTAxWVFsbFVWbHBoVlVaYVdHVklaRnBXVjJoVVYxWmFXbVZHVG5WYVIwWlRZbFUwTUZaRVFtdFRNVTVIVTI1V2FWSXdXazlaYTFweVRVWlplV1ZIT1dsTlJFWkpWa2MxVTFVeVNuSk9WMFpYVFVaYU0xcEdXbXRqTWtaRlZXMTRhVlpZUWxwV1Z6QXhWREpHVjFKWWJHdFRSVXBYVldwS05HUldjRWRXYWtKcVZsUnNTbFZYZUVkVmJWWjBaVVJPV0ZZemFISlZha3BMWXpKT1IxWnJPVk5TUlVVMQ==")
			, Pattern.DOTALL);
	private ExecutorService executor;
	private static DownloadManager instance = null;
	Map activeFetches = Collections.synchronizedMap(new WeakHashMap());

	private DownloadManager() {
		// Five threads cap how many tasks run at once; further submissions wait in the pool's
		// unbounded queue.
		executor = Executors.newFixedThreadPool(5);
	}

    /**
     * Repeat calls keep the first instance and its thread pool.
     */
    public static void initialize() {
        if (instance == null) {
            instance = new DownloadManager();
        }
    }
	/**
	 * Returns null until initialize has run.
	 */
	public static DownloadManager getInstance() {
		return instance;
	}

	private void startDownload(int id, ListItemHolder view, Track track) {
		DownloadTask task = new DownloadTask(this, id, view, track);
		executor.submit(new TaskRunnable(this, task));
	}

	public void download(int id, ListItemHolder view, Track track) {
		startDownload(id, view, track);
	}

	/**
	 * True when the holder's current position differs from the position the task recorded, meaning
	 * the row now shows another item.
	 */
	boolean isOutdated(DownloadTask task) {
		return (task.holder.position != task.position);
	}

	// Fills the track's image URLs from the fetched page; the result is always -99.
	public long fetchCoverArt(DownloadTask task) {

		String primaryAddress = "";
		String secondaryAddress = "";
		String content = "";

		// With no connection the track is left untouched, and -99 is still returned.
		if (ConnectivityMonitor.getState() == ConnectionState.CONNECTED) {
			task.target.markUrlsFailed();
			// The page is fetched only if all four URL fields read "error" after the call above;
			// otherwise the method returns without any network access.
			if (task.target.getUrl320().equals("error") && task.target.getUrl256().equals("error")
					&& task.target.getUrl192().equals("error") && task.target.getUrl128().equals("error")) {
				try {
					// Artist and title are URL-encoded as UTF-8; the decoded base must end ready
					// for the artist value, because "&track=" follows it directly.
					primaryAddress = Base64Utils.decodeString(
							"5VjFaV2IxVXdNVWhVYTFacFRURndUbFJVU2xOT2JGSklUVlZrVGxadVFrbFphMmhoWVdzeGNrNVVWbHBoYTNCTVdWWmtTMU5HV25WaVJURnBWbFJWZVZkWGVFNU9SMVpXWlVoR1VsZEdjRkpVVjNCSFl6RndSbHBIT1d0aVNFSkdWRlpTUTJGdFNsWlhia1phVjBkemVGbHRlSGRYVmxaMVVXMXNhVlp1UVhsVk1qQjRVakF4V0ZWcmFGQldNMEp3VkZSQ2QwNVdaSE5hUlRsT1VtdEtWbFZzWTNoWGJHUkdVMjVrV0ZKRmIzZFphMlJYVmxVeFNXSkdjR2hpV0UxNFZrUkdhMVl5Um5OalJWWllWa1UxVDFWclZuSk5SbVJYVld0S2JGWnVRbFpXYkdoclZESldjMkpFVWxWaVIxSlRXa1JCZUZaV1NuUmlSVFZUVWpKT00xWkdWazlaVjBaSVZHNVdWbUpyU25GVVZFWkdUbEU5UFE9PQ==")
							+ URLEncoder.encode(task.target.getArtist(), "UTF-8") + "&track="
							+ URLEncoder.encode(task.target.getTitle(), "UTF-8");
					content = new PageFetcher().fetch(primaryAddress);
				} catch (final Exception ex) {
					// Reached when the first attempt throws, from encoding or fetching: same base,
					// but artist and title go in unencoded. An exception from this second fetch is
					// not caught here and reaches the caller.
					secondaryAddress = Base64Utils.decodeString(
							"5VjFaV2IxVXdNVWhVYTFacFRURndUbFJVU2xOT2JGSklUVlZrVGxadVFrbFphMmhoWVdzeGNrNVVWbHBoYTNCTVdWWmtTMU5HV25WaVJURnBWbFJWZVZkWGVFNU9SMVpXWlVoR1VsZEdjRkpVVjNCSFl6RndSbHBIT1d0aVNFSkdWRlpTUTJGdFNsWlhia1phVjBkemVGbHRlSGRYVmxaMVVXMXNhVlp1UVhsVk1qQjRVakF4V0ZWcmFGQldNMEp3VkZSQ2QwNVdaSE5hUlRsT1VtdEtWbFZzWTNoWGJHUkdVMjVrV0ZKRmIzZFphMlJYVmxVeFNXSkdjR2hpV0UxNFZrUkdhMVl5Um5OalJWWllWa1UxVDFWclZuSk5SbVJYVld0S2JGWnVRbFpXYkdoclZESldjMkpFVWxWaVIxSlRXa1JCZUZaV1NuUmlSVFZUVWpKT00xWkdWazlaVjBaSVZHNVdWbUpyU25GVVZFWkdUbEU5UFE9PQ==")
							+ task.target.getArtist() + "&track=" + task.target.getTitle();
					content = new PageFetcher().fetch(secondaryAddress);
				}

				// Up to five download threads run fetchCoverArt at once, so each call matches its page
				// with its own matcher.
				Matcher searchMatcher = searchPattern.matcher(content);
				try {
					// Every match is checked, so a later match with the same label overwrites the
					// URL set by an earlier one.
					while (searchMatcher.find()) {
						// Matches whose address contains that file name are skipped, which leaves
						// the matching size at "error" if no other match fills it.
						if ((searchMatcher.groupCount() > 1) &&
								!searchMatcher.group(2).contains("74777070.png")) {
							// Labels map to fields in reverse size order: small goes to url320,
							// medium to url256, large to url192, extralarge to url128; any other
							// label is ignored.
							if (searchMatcher.group(1).equals("small")) {
								task.target.setUrl320(searchMatcher.group(2));
							} else if (searchMatcher.group(1).equals("medium")) {
								task.target.setUrl256(searchMatcher.group(2));
							} else if (searchMatcher.group(1).equals("large")) {
								task.target.setUrl192(searchMatcher.group(2));
							} else if (searchMatcher.group(1).equals("extralarge")) {
								task.target.setUrl128(searchMatcher.group(2));
							}
						}
					}

				} catch (PatternSyntaxException ex) {
					EasyTracker.getTracker().trackException(ex.getMessage(), false);
				}
			}
		}
		return -99L;
	}
}
