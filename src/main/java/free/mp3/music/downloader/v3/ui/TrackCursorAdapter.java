/*
 * Binds audio rows from a cursor with MediaStore audio columns into list rows showing artist,
 * title, duration, size and album art. newView inflates a row and caches its views in a
 * TrackHolder. bindView reads the cursor's current row into a Track, fills the views with default
 * art and starts an ArtLoadTask that replaces the art later. search runs a QueryTask, whose cursor
 * is then swapped into this adapter. The activity is kept in a static field that ArtLoadTask
 * reads.
 */
package free.mp3.music.downloader.v3.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.sdk.BitmapWrapperDrawable;
import free.mp3.music.downloader.v3.R;

public class TrackCursorAdapter extends android.support.v4.widget.CursorAdapter {

	final BitmapWrapperDrawable defaultArt;
	/**
	 * Static, so each new adapter replaces the inflater and activity shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	static Activity activity;
	Animation slideAnimation = null;

	private int darkGrayColor = 0;
	private int darkGray2Color = 0;

	@SuppressWarnings("deprecation")
	public TrackCursorAdapter(Activity context, Cursor c) {
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter observe the cursor for content changes.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		activity = context;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		defaultArt = new BitmapWrapperDrawable(BitmapFactory.decodeResource(activity.getResources(), R.drawable.dummy_album_art));

		// Prepare the color for the two alternating colors
		darkGrayColor = activity.getResources().getColor(R.color.myDarkGray);
		darkGray2Color = activity.getResources().getColor(R.color.myDarkGray2);
	}

	// Creates a row view together with its holder.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View v = inflater.inflate(R.layout.e_p, null, false);

		// Prepare the view holder
		TrackHolder h = new TrackHolder();
		h.parent = (LinearLayout) v.findViewById(R.id.theParent);
		h.artist = (TextView) v.findViewById(R.id.artistHolder);
		h.title = (TextView) v.findViewById(R.id.titleHolder);
		h.duration = (TextView) v.findViewById(R.id.durationHolder);
		h.size = (TextView) v.findViewById(R.id.sizeHolder);
		h.albumArt = (ImageView) v.findViewById(R.id.albumArtHolder);
		v.setTag(h);
		return v;
	}

	// Fills a row from the cursor's current position.
	@Override
	public void bindView(View v, Context context, Cursor c) {
		if (c != null) {
			int pos = c.getPosition();
			try {
				TrackHolder h = (TrackHolder) v.getTag();
				// Every bind loads and plays the slide-in animation again.
				slideAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_left);
				v.startAnimation(slideAnimation);

				// Recording the bound position lets a pending ArtLoadTask tell whether this holder
				// has since been rebound.
				h.position = pos;
				// Column indexes are looked up by MediaStore audio names on each bind. A column
				// missing from the cursor gives -1.
				int colArtist = c.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST);
				int colTitle = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
				int colAlbum = c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM);
				int colDuration = c.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
				int colSize = c.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE);
				int colId = c.getColumnIndex(MediaStore.Audio.AudioColumns._ID);
				int colData = c.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
				int colAlbumId = c.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);

				// Odd positions get darkGray2Color and even ones get darkGrayColor; for example,
				// position 0 gets darkGrayColor.
				if (pos % 2 != 0) {
					v.setBackgroundColor(darkGray2Color);
				} else {
					v.setBackgroundColor(darkGrayColor);
				}

				Track aSong = new Track(c.getLong(colId), c.getString(colArtist), c.getString(colTitle), c.getString(colAlbum),
						c.getLong(colDuration), c.getString(colData), Long.valueOf(c.getLong(colAlbumId)), c.getLong(colSize));

				// Default art is set first so a recycled row does not show the previous track's
				// cover while its own art loads.
				h.albumArt.setImageDrawable(defaultArt);
				h.artist.setText("" + aSong.getArtist());
				h.title.setText("" + aSong.getTitle());
				h.duration.setText("" + aSong.getDurationText());
				h.size.setText("" + aSong.getSizeText());
				// Each bind starts a new task. Results for rows that were rebound in the meantime
				// are discarded by ArtLoadTask's position check.
				new ArtLoadTask(this, h, c.getPosition(), aSong).execute(new Void[0]);
			} catch (Exception ex) {
				// Any failure while binding is reported to analytics, and the row keeps whatever
				// had been set before the failure.
				EasyTracker.getTracker().trackException(ex.getMessage(), false);
			}
		}
	}

	public void search(String query) {
		// The query is passed as the task's single argument, which QueryTask reads as its first
		// element.
		new QueryTask(this).execute(new String[] { query });
	}

}
