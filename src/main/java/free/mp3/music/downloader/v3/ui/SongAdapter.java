/*
 * Lists download tracks with their file name, a disabled progress bar and a progress text. getView
 * inflates a row once and caches its views in a RowHolder tag, then reuses them when the row is
 * recycled.
 */
package free.mp3.music.downloader.v3.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.R;

import java.util.ArrayList;

public class SongAdapter extends BaseAdapter {

	private ArrayList songs;
	private Context context;

	public SongAdapter(Context c, ArrayList theSongs) {
		songs = theSongs;
		context = c;
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int i) {
		// An index at or past the end gives null. getView then leaves the row's previous contents
		// unchanged.
		return (i < getCount()) ? songs.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		RowHolder holder = null;
		Track toAdd = (Track) getItem(i);

		if ((view == null) || (view.getTag() == null)) {
			holder = new RowHolder();
			LayoutInflater layoutInflater;
			layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.e_d, null);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.progress = (SeekBar) view.findViewById(R.id.progress);
			// Disabled so the seek bar only displays progress and cannot be dragged.
			holder.progress.setEnabled(false);
			holder.details = (TextView) view.findViewById(R.id.details);
			view.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
		}

		if (toAdd != null) {
			holder.title.setText(toAdd.getFileName());
			// Byte counts are cast to int for the bar. For example, 5,000,000 total with 1,250,000
			// downloaded fills a quarter of it.
			holder.progress.setMax((int)toAdd.getTotalSize());
			holder.progress.setProgress((int)toAdd.getBytesDownloaded());
			holder.details.setText(toAdd.getProgressText());
		}

		return view;
	}

}
