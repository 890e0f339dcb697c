/*
 * Loads a track's album art off the UI thread and shows it in a TrackCursorAdapter row.
 * doInBackground runs loadArt on a worker thread, and AsyncTask passes its result to
 * onPostExecute, which runs showArt on the UI thread.
 */
package free.mp3.music.downloader.v3.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.core2.AlbumArtLoader;
import free.mp3.music.downloader.v3.sdk.BitmapWrapperDrawable;

class ArtLoadTask extends AsyncTask {

	final TrackCursorAdapter owner;
	TrackHolder holder;
	int position;
	Track song;

	ArtLoadTask(TrackCursorAdapter owner, TrackHolder holder, int position, Track song) {
		this.owner = owner;
		this.holder = holder;
		this.position = position;
		this.song = song;
	}

	protected BitmapWrapperDrawable loadArt(Void... params) {
		BitmapWrapperDrawable bmp = null;
		try {
			// Reads the art through the adapter's static activity. A null image falls back to the
			// adapter's default art.
			Bitmap cover = AlbumArtLoader.loadAlbumArt(TrackCursorAdapter.activity.getApplicationContext(), song.getAlbumId(), 50, 50);
			if (cover != null) {
				bmp = new BitmapWrapperDrawable(cover);
			} else {
				bmp = owner.defaultArt;
			}
		} catch (Exception ex) {
			// On failure the message is reported to analytics and null is returned, which showArt
			// turns into the default art.
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
			bmp = null;
		}
		return bmp;
	}

	protected void showArt(BitmapWrapperDrawable result) {
		// Holders are reused by recycled rows, so the art is applied only if this holder is still
		// bound to the position the task started for. Otherwise the result is dropped.
		if (position == holder.position) {
			if (result != null) {
				holder.albumArt.setImageDrawable(result);
			} else {
				holder.albumArt.setImageDrawable(owner.defaultArt);
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadArt((Void[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		showArt((BitmapWrapperDrawable) result);
	}

}
