/*
 * Holds one song's metadata, candidate download URLs at four bitrates, and live download progress.
 * Each of the four quality URLs may hold the marker "error". getBestUrl skips it, hasError reports
 * it, markUrlsFailed sets it and clearErrors removes it. updateProgress turns successive byte
 * counts into an averaged rate and a progress line.
 */
package free.mp3.music.downloader.v3.core;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.Serializable;

/**
 * Serializable song record. It is built either from title, artist, seconds and URL, or from a
 * media-library row whose id feeds getMediaUri.
 */
public class Track implements Serializable {

	private long mediaId = 0;

	private String title = null;
	private String artist = null;
	private String album = null;
	private String fileName = null;
	private String path = null;
	private String tag = null;
	private String url = null;

	private String url320 = null;
	private String url256 = null;
	private String url192 = null;
	private String url128 = null;

	private long albumId = 0;

	private long durationMs = 0;
	private long totalSize = 0;

	private String durationText = null;
	private String sizeText = null;

	private int bitrate = 0;

	/**
	 * -1 means no sample yet; the first updateProgress call only records the time.
	 */
	private long lastUpdate = -1;
	private long bytesDownloaded = 0;

	private MovingAverage speedSampler = null;
	private int speedKbps = 0;

	private String progressText = null;

	private boolean paused = false;
	private boolean selected = false;
	private boolean hidden = false;

	private long placeholder = 0;

	/**
	 * Lower-cases artist|title|album; a null field becomes the text null, e.g. artist Foo, title
	 * Bar and no album give foo|bar|null.
	 */
	public String key() {
		return (artist + "|" + title + "|" + album).toLowerCase();
	}

	public Track(String title, String artist, int durationSeconds, String url) {
		this.artist = MediaUtils.sanitizeTitle(artist);
		this.title = MediaUtils.sanitizeTitle(title);
		this.fileName = MediaUtils.buildFileName(this.title, this.artist, "mp3");
		// The product is computed in int arithmetic, so it overflows for more than 2147483 seconds
		// before being widened.
		durationMs = durationSeconds * 1000;
		this.durationText = MediaUtils.formatDuration(durationMs);
		this.url = url;
	}

	public Track(long id, String artist, String title, String album, long duration, String path, Long albumId, long size) {

		this.mediaId = id;

		this.title = title;
		this.artist = artist;
		this.fileName = MediaUtils.buildFileName(this.title, this.artist, "mp3");
		this.album = album;
		this.durationMs = duration;
		this.path = path;
		// A null albumId throws NullPointerException when unboxed.
		this.albumId = albumId;
		this.totalSize = size;

		this.durationText = MediaUtils.formatDuration(durationMs);
		this.sizeText = MediaUtils.formatFileSize(totalSize);
	}

	/**
	 * With quality true the order is 320, 256, 192, 128; otherwise it runs from 128 up to 320.
	 * Null and "error" entries are skipped, and null is returned when none is usable, e.g. url320
	 * "error", url256 null and url192 set give url192 for true.
	 */
	public String getBestUrl(boolean quality) {

		String bestUrl = null;

		if (quality == true) {

			if (this.url320 != null && !this.url320.equals("error"))
				bestUrl = this.url320;
			else if (this.url256 != null && !this.url256.equals("error"))
				bestUrl = this.url256;
			else if (this.url192 != null && !this.url192.equals("error"))
				bestUrl = this.url192;
			else if (this.url128 != null && !this.url128.equals("error"))
				bestUrl = this.url128;

		} else {

			if (this.url128 != null && !this.url128.equals("error"))
				bestUrl = this.url128;
			else if (this.url192 != null && !this.url192.equals("error"))
				bestUrl = this.url192;
			else if (this.url256 != null && !this.url256.equals("error"))
				bestUrl = this.url256;
			else if (this.url320 != null && !this.url320.equals("error"))
				bestUrl = this.url320;

		}

		return bestUrl;
	}

	/**
	 * True when any of the four quality URLs equals "error", whether or not the others are set.
	 */
	public boolean hasError() {

		boolean hasError = false;

		if (url320 != null || url256 != null || url192 != null || url128 != null) {

			if ((url320 != null && url320.equals("error")) || (url256 != null && url256.equals("error")) || (url192 != null && url192.equals("error")) || (url128 != null && url128.equals("error")))
				hasError = true;

		}

		return hasError;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;

	}

	public void updateProgress(long bytesDownloaded) {

		// Delta since the previous call; the stored count is replaced before any rate maths, so a
		// failure below still keeps the new count.
		long progressBytes = bytesDownloaded - this.bytesDownloaded;
		this.bytesDownloaded = bytesDownloaded;

		try {

			long currentTime = System.currentTimeMillis();

			if (lastUpdate != -1) {

				if (speedSampler == null) {
					speedSampler = new MovingAverage();
				}

				// Long integer division gives bytes per ms, then times 1000 gives bytes per
				// second: 50000 bytes over 400 ms gives 125, so 125000. Fewer bytes than elapsed
				// ms yields 0, and an elapsed time of 0 throws ArithmeticException into the catch.
				speedSampler.add((int)Math.floor(progressBytes / (currentTime - lastUpdate) * 1000));
				speedKbps = speedSampler.average();

				// Remaining ms is bytes left divided by the averaged rate, times 1000: 4000000
				// left at 125000 gives 32000 ms. An average of 0 throws ArithmeticException,
				// leaving progressText and lastUpdate unchanged.
				this.progressText = MediaUtils.formatDuration((totalSize - this.bytesDownloaded) / speedKbps * 1000) + " remaining - " + MediaUtils.formatFileSize(this.bytesDownloaded) + " of " + sizeText + "("
						+ MediaUtils.formatFileSize(speedKbps) + "/s)";
			}

			lastUpdate = currentTime;

		} catch (Exception e) {
			EasyTracker.getTracker().trackException(e.getMessage(), false);
		}
	}

	/**
	 * Dropping the sampler makes the next average start from fresh samples; lastUpdate is kept, so
	 * the next call still computes a rate.
	 */
	public void resetSpeed() {
		try {

			if (speedSampler != null) {
				speedSampler = null;
			}

		} catch (Exception e) {
			EasyTracker.getTracker().trackException(e.getMessage(), false);
		}

	}

	public boolean isSelected() {
		return selected;
	}

	public String getTitle() {
		return title;
	}

	public long getDurationMs() {
		return durationMs;
	}

	public String getUrl() {
		return url;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Also reformats sizeText, which the progress line shows.
	 */
	public void setTotalSize(int total) {
		this.totalSize = total;
		sizeText = MediaUtils.formatFileSize(totalSize);
	}

	public String getArtist() {
		return artist;
	}

	public int getBitrate() {
		return bitrate;
	}

	public long getBytesDownloaded() {
		return bytesDownloaded;
	}

	public String getProgressText() {
		return progressText;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getPath() {
		return path;
	}

	public long getAlbumId() {
		return albumId;
	}

	/**
	 * mediaId stays 0 for tracks built by the four-argument constructor.
	 */
	public Uri getMediaUri() {
		Uri contentUri = ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
		return contentUri;
	}

	public String getSizeText() {
		return sizeText;
	}

	public String getDurationText() {
		return durationText;
	}

	/**
	 * The folder depends on the artist only. The file name depends on title and artist.
	 */
	public String getLocalPath(Context context) {
		return MediaUtils.getMusicFilePath(context, artist) + "/" + fileName;
	}

	public String getUrl320() {
		return url320;
	}

	public void setUrl320(String url320) {
		this.url320 = url320;
	}

	public String getUrl256() {
		return url256;
	}

	public void setUrl256(String url256) {
		this.url256 = url256;
	}

	public String getUrl192() {
		return url192;
	}

	public void setUrl192(String url192) {
		this.url192 = url192;
	}

	public String getUrl128() {
		return url128;
	}

	public void setUrl128(String url128) {
		this.url128 = url128;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Changing artist or title rebuilds fileName, replacing any name set through setFileName.
	 */
	public void setArtist(String artist) {
		this.artist = artist;
		this.fileName = MediaUtils.buildFileName(this.title, this.artist, "mp3");
	}

	public void setTitle(String title) {
		this.title = title;
		this.fileName = MediaUtils.buildFileName(this.title, this.artist, "mp3");
	}

	public void clearErrors() {
		if (url320 != null && url320.equals("error"))
			url320 = null;

		if (url256 != null && url256.equals("error"))
			url256 = null;

		if (url192 != null && url192.equals("error"))
			url192 = null;

		if (url128 != null && url128.equals("error"))
			url128 = null;
	}

	/**
	 * Acts only when all four are null, so a track that keeps any URL is left alone; afterwards
	 * hasError is true and getBestUrl returns null until clearErrors runs.
	 */
	public void markUrlsFailed() {
		if (url320 == null && url256 == null && url192 == null && url128 == null) {
			url320 = "error";
			url256 = "error";
			url192 = "error";
			url128 = "error";
		}
	}

}
