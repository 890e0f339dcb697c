package free.mp3.music.downloader.v3.dialogs.views;

import java.util.Comparator;

import free.mp3.music.downloader.v3.core.Track;

/**
 * Comparator to sort the results by artist.
 */
public class TitleComparator implements Comparator {

    final SearchResultsFragment fragment;

    public TitleComparator(SearchResultsFragment searchresultsfragment) {
        fragment = searchresultsfragment;
    }

    /**
     * The compare function.
     */
    public int compareItems(Track track, Track track1) {
        String s = track.getArtist();
        String s1 = track1.getArtist();
        return s.compareTo(s1);
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareItems((Track)obj, (Track)obj1);
    }
}
