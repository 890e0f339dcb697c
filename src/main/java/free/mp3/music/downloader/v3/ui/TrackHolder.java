/*
 * Caches one track row's views plus the cursor position it is bound to, which ArtLoadTask compares
 * against.
 */
package free.mp3.music.downloader.v3.ui;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class TrackHolder {
	LinearLayout parent;
	TextView artist;
	TextView title;
	TextView duration;
	TextView size;
	ImageView albumArt;
	int position;
	boolean selected;

	TrackHolder() {
		selected = false;
	}
}
