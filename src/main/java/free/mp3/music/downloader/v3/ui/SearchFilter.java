/*
 * Filters a SearchAdapter's tracks by checking whether each track's key contains the lowercased
 * filter text. performFiltering copies allSongs and keeps the matches, or returns allSongs itself
 * when the filter is null or empty. publishResults makes the result the adapter's songs, refills
 * the adapter with it and notifies the list.
 */
package free.mp3.music.downloader.v3.ui;

import android.widget.Filter;

import free.mp3.music.downloader.v3.core.Track;

import java.util.ArrayList;

class SearchFilter extends Filter {

	final SearchAdapter owner;

	SearchFilter(SearchAdapter owner) {
		this.owner = owner;
	}

	@Override
	protected FilterResults performFiltering(CharSequence filter) {
		filter = (filter == null) ? null : filter.toString().toLowerCase();
		FilterResults result = new FilterResults();

		if (filter != null && filter.toString().length() > 0) {
			ArrayList<Track> filteredItems = new ArrayList<Track>();
			ArrayList<Track> items = new ArrayList<Track>();

			// The snapshot of allSongs is taken while holding this filter's lock, and the copy is
			// what gets iterated.
			synchronized (this) {
				items.addAll(owner.allSongs);
			}

			for (Track song : items) {
				if (song.key().contains(filter)) {
					filteredItems.add(song);
				}
			}
			result.values = filteredItems;
		} else {
			synchronized (this) {
				result.values = owner.allSongs;
			}
		}
		return result;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		owner.songs = (ArrayList) results.values;
		owner.clear();
		for (Track track : (ArrayList<Track>) results.values) {
			owner.add(track);
		}
		owner.notifyDataSetChanged();
	}

}
