/*
 * One size-probe job: the owning manager, the list position captured at submission, the row holder
 * and the track.
 */
package free.mp3.music.downloader.v3.core;

class DownloadRequest {

	final DownloadManager2 manager;

	public int position;
	public ListItemHolder item;
	public Track track;

	public DownloadRequest(DownloadManager2 manager, int position, ListItemHolder item, Track track) {
		this.manager = manager;
		this.position = position;
		this.item = item;
		this.track = track;
	}
}
