package free.mp3.music.downloader.v3.core;

/**
 * Mutable holder passed from the worker runnable to the UI runnable, with no synchronization.
 */
class DownloadTask {
	final DownloadManager owner;
	public Track target;
	public ListItemHolder request;
	public int position;
	
	public DownloadTask(DownloadManager owner, int pos, ListItemHolder request, Track target) {
		this.owner = owner;
		this.position = pos;
		this.request = request;
		this.target = target;
	}
}
