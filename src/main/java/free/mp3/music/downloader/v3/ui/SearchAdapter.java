/*
 * Shows search-result tracks in a list and filters them by text. songs is the list that is shown
 * and counted, while allSongs is a copy that SearchFilter filters from; the constructor and
 * setSongs refresh both. getView reuses rows through a ListItemHolder tag and colors them by
 * parity, selection and pause state. While the host is neither flinging nor searching, it also
 * starts size and art lookups for tracks that lack them.
 */
package free.mp3.music.downloader.v3.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import free.mp3.music.downloader.v3.core.ListItemHolder;
import free.mp3.music.downloader.v3.core.DownloadManager2;
import free.mp3.music.downloader.v3.core.DownloadManager;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.dialogs.views.SearchResultsFragment;
import free.mp3.music.downloader.v3.sdk.BitmapWrapperDrawable;
import free.mp3.music.downloader.v3.sdk.ImageLoader;
import free.mp3.music.downloader.v3.R;

import java.util.ArrayList;

public class SearchAdapter extends ArrayAdapter {
	private final BitmapWrapperDrawable defaultArt;

	private SearchResultsFragment host = null;
	private int highlightColor = 0;
	private int evenColor = 0;
	private int oddColor = 0;
	private SearchFilter filter = null;
	Animation animation = null;

	public ArrayList songs;
	public ArrayList allSongs;

	public SearchAdapter(SearchResultsFragment fragment, ArrayList songs) {
		super(fragment.getActivity(), 0, songs);
		host = fragment;
		this.songs = songs;
		// clone makes a shallow copy, so later filtering can replace songs while allSongs keeps
		// the full set.
		allSongs = (ArrayList) songs.clone();
		defaultArt = new BitmapWrapperDrawable(BitmapFactory.decodeResource(host.getResources(), R.drawable.dummy_album_art));

		// Prepare the color for the two alternating colors
		evenColor = host.getResources().getColor(R.color.myDarkGray);
		oddColor = host.getResources().getColor(R.color.myDarkGray2);
		highlightColor = host.getResources().getColor(R.color.myHighlight);
	}

	public Track getSong(int i) {
		// An index at or past the end gives null instead of an element. For example, i = 5 with 5
		// songs returns null.
		return (i < getCount()) ? (Track) songs.get(i) : null;
	}

	public BitmapWrapperDrawable getDefaultArt() {
		return defaultArt;
	}

	/**
	 * Replaces the shown list and takes a fresh copy for filtering. No change notification is sent
	 * here, and the list passed to the ArrayAdapter constructor is left as it was.
	 */
	public void setSongs(ArrayList songs) {
		this.songs = songs;
		allSongs = (ArrayList) songs.clone();
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Created on first request and kept, so every later call returns the same filter
			// instance.
			filter = new SearchFilter(this);
		}
		return filter;
	}

	@Override
	public Object getItem(int i) {
		return getSong(i);
	}

	@Override
	public long getItemId(int i) {
		// The row index doubles as the id, so an item's id changes when filtering moves it.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ListItemHolder holder = null;
		Track toAdd = getSong(i);

		// A view that has no tag is treated like a missing one, and a new row is inflated.
		if ((view == null) || (view.getTag() == null)) {
			holder = new ListItemHolder();
			LayoutInflater layoutInflater;
			layoutInflater = (LayoutInflater) host.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.e_s, null);
			holder.artistView = (TextView) view.findViewById(R.id.searchResultArtist);
			holder.coverView = (ImageView) view.findViewById(R.id.searchResultImage);
			holder.titleView = (TextView) view.findViewById(R.id.searchResultTitle);
			holder.durationView = (TextView) view.findViewById(R.id.searchResultSize);
			// durationView is bound to the size view id and sizeView to the duration id. Below,
			// durationView gets the size text and sizeView gets the duration, so each text lands
			// in its matching view.
			holder.sizeView = (TextView) view.findViewById(R.id.searchResultDuration);
			holder.checkBox = (CheckBox) view.findViewById(R.id.cbDownloadStatus);
			view.setTag(holder);
		} else {
			holder = (ListItemHolder) view.getTag();
		}

		if (toAdd != null) {
			holder.position = i;
			// Odd positions take oddColor and even ones take evenColor; for example, row 3 gets
			// oddColor. A selected track that is not paused overrides this with the highlight
			// color.
			if (i % 2 != 0) {
				view.setBackgroundColor(oddColor);
			} else {
				view.setBackgroundColor(evenColor);
			}

			// Paused tracks show the check box, checked according to isHidden. Other tracks hide
			// it.
			if (toAdd.isPaused()) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(toAdd.isHidden());
			} else {
				holder.checkBox.setVisibility(View.GONE);
				if (toAdd.isSelected()) {
					view.setBackgroundColor(highlightColor);
				}
			}

			// Lookups start only when the list is not flinging and no search is running. Otherwise
			// the row shows the default art and '..', and holder.selected is set to true.
			if (((host.getScrollState() != android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING)) && (!host.isSearching())) {
				long totalBytes = toAdd.getTotalSize();
				// A positive total size is shown with the bitrate. Zero means the size is not
				// known yet, so '..' is shown and DownloadManager2 is asked to fetch it for this
				// row. A negative size shows 'no size'.
				if (totalBytes > 0) {
					holder.durationView.setText(toAdd.getSizeText() + " (" + toAdd.getBitrate() + "kbps)");
				} else if (totalBytes == 0) {
					holder.durationView.setText("..");
					DownloadManager2.getInstance().download(i, holder, toAdd);
				} else if (totalBytes < 0) {
					holder.durationView.setText("no size");
				}

				String artIfAny;
				if (!toAdd.hasError()) {
					// For a track without an error, the URL from getBestUrl(true) goes to
					// ImageLoader. If there is no URL, the default art is shown and
					// DownloadManager is asked to look it up for this row.
					artIfAny = toAdd.getBestUrl(true);
					if (artIfAny != null) {
						ImageLoader.getInstance().displayImage(artIfAny, holder.coverView);
					} else {
						holder.coverView.setImageDrawable(defaultArt);
						DownloadManager.getInstance().download(i, holder, toAdd);
					}
				} else {
					holder.coverView.setImageDrawable(defaultArt);
				}
				holder.selected = false;
			} else {
				holder.coverView.setImageDrawable(defaultArt);
				holder.durationView.setText("..");
				holder.selected = true;
			}

			holder.artistView.setText(toAdd.getArtist());
			holder.titleView.setText(toAdd.getTitle());
			holder.sizeView.setText(toAdd.getDurationText());
		}

		// Every call loads and starts the slide-in animation, whether the row is new or recycled
		// and even when the track is null.
		animation = AnimationUtils.loadAnimation(host.getActivity(), R.anim.slide_left);
		view.startAnimation(animation);
		return view;
	}

}
