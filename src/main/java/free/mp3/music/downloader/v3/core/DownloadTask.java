/*
 * Bundles one cover-art request: the list position, the row holder to draw into, and the track to
 * look up.
 */
package free.mp3.music.downloader.v3.core;

class DownloadTask {
	final DownloadManager owner;
	public Track target;
	public ListItemHolder holder;
	public int position;
	
	public DownloadTask(DownloadManager owner, int position, ListItemHolder holder, Track target) {
		this.owner = owner;
		this.position = position;
		this.holder = holder;
		this.target = target;
	}
}
