/*
 * Orders Track objects by title with String.compareTo, which compares character codes, so the
 * order is case-sensitive and uppercase titles sort before lowercase ones. compare casts both
 * arguments to Track.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import java.util.Comparator;

import free.mp3.music.downloader.v3.core.Track;

/**
 * Comparator to sort the results by title.
 */
public class TitleComparator implements Comparator {

    final SearchResultsFragment fragment;

    public TitleComparator(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The compare function.
     */
    public int compareItems(Track track, Track otherTrack) {
        return track.getTitle().compareTo(otherTrack.getTitle());
    }

    @Override
    public int compare(Object obj, Object otherObj) {
        return compareItems((Track)obj, (Track)otherObj);
    }
}
