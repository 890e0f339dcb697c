/*
 * Holds the views and state of one list row; DownloadManager compares position with a task's
 * recorded position to detect that the row now shows another item.
 */
package free.mp3.music.downloader.v3.core;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItemHolder {
	
	public int position;
	public TextView artistView;
	public TextView titleView;
	public TextView sizeView;
	public TextView durationView;

	public ImageView coverView;
	public CheckBox checkBox;
	public boolean selected;
	public boolean loading = false;

	public ListItemHolder() {
	}
	
}
