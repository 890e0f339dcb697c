/*
 * Caches one download row's title, progress and details views for SongAdapter.
 */
package free.mp3.music.downloader.v3.ui;

import android.widget.SeekBar;
import android.widget.TextView;

class RowHolder {
	TextView title;
	SeekBar progress;
	TextView details;
}
