/*
 * Runs a paged search off the UI thread and shows the results in the SearchResultsFragment.
 * onPreExecute records the start time, disables the fragment's controls and shows a search event.
 * doInBackground calls search, which pulls pages of JSON from the fragment's searchClient, turns
 * each entry into a Track and sorts the tracks by title. onPostExecute calls showResults, which
 * re-enables the controls, copies the list into DownloadFinisher.downloads for the shared results
 * adapter and reports the elapsed time.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.os.AsyncTask;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.DownloadFinisher;
import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.core.Track;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This task performs the actual search.
 */
class SearchTask extends AsyncTask {

    final SearchResultsFragment fragment;
    private ArrayList items;
    /**
     * Set in onPreExecute and subtracted in showResults to get the search duration.
     */
    long startTime;
    String query;
    /**
     * Stays 0 when nothing is found, and that 0 is what the timing report then sends.
     */
    int resultCount;

    SearchTask(SearchResultsFragment fragment) {
        super();
        items = null;
        startTime = 0L;
        query = "";
        resultCount = 0;
        this.fragment = fragment;
    }

    /**
     * Performs the actual search and processes the results.
     */
    protected ArrayList search(String... queries) {
        query = queries[0];
        items = new ArrayList();
        // Each request asks for up to 60 entries, and offset advances by the same amount after
        // each page.
        int maxPage = 60;
        int offset = 0;
        // Defaults to 50 when no value is stored; the settings screen stores 30 plus the bar's
        // progress.
        Integer searchLimit = SettingsManager.getInstance().getInt(SettingsManager.searchLimitKey, 50);

        while(true) {
            JSONArray array = fragment.searchClient.search(maxPage, offset, query);

            // Stops on a missing or empty page, or once the limit is reached.
            if (array == null || array.length() <= 0 || searchLimit <= items.size())
                break;

            int index = 0;

            do {
                int length = array.length();

                try {
                    // The end of the page moves offset on to the next page.
                    if (index >= length) {
                        offset += maxPage;
                        break;
                    }

                    JSONObject jsonobject = array.getJSONObject(index);
                    String title = jsonobject.optString("title");
                    String artist = jsonobject.optString("name");
                    // -99 marks an unparsed duration; it stays if the string has more than three
                    // parts.
                    int duration_sec = -99;
                    String[] split_duration = jsonobject.optString("duration").split(":");

                    // For example, "1:02:03" gives 3600 + 120 + 3 = 3723 seconds, "4:05" gives 245
                    // and "7" gives 7.
                    if (split_duration.length == 3) {
                        duration_sec = Integer.valueOf(split_duration[0]) * 60 * 60
                                + Integer.valueOf(split_duration[1]) * 60
                                + Integer.valueOf(split_duration[2]);
                    }
                    else if (split_duration.length == 2) {
                        duration_sec = Integer.valueOf(split_duration[0]) * 60
                                + Integer.valueOf(split_duration[1]);
                    }
                    else if (split_duration.length == 1) {
                        duration_sec = Integer.valueOf(split_duration[0]);
                    }

                    String download_url =  "http://dl.mp3poisk.net/" + jsonobject.optString("playlink");

                    Track track = new Track(title, artist, duration_sec, download_url);
                    // Entries with neither an artist nor a title are not added.
                    if (track.getArtist().length() > 0 || track.getTitle().length() > 0)
                        items.add(track);

                    // Hitting the limit ends this page, and the outer loop then stops at its size
                    // check.
                    if (items.size() >= searchLimit.intValue()) {
                        offset += maxPage;
                        break;
                    }
                }
                catch (Exception exception) {
                    // A malformed entry, such as a duration part that is not a number, is skipped,
                    // and the index moves on.
                    exception.printStackTrace();
                }
                index++;
            } while (true);
        }

        // Results appear in title order rather than in the order the server returned them.
        if (items != null && !items.isEmpty())
            Collections.sort(items, new TitleComparator(fragment));

        return items;
    }

    /**
     * Displays the results.
     */
    protected void showResults(ArrayList list) {
        fragment.setControlsDisabled(false);
        // Scrolls back to the first item after the header.
        fragment.resultList.setSelectionAfterHeaderView();

        if (list == null || list.isEmpty()) {
            fragment.showMessage("nothing found.");
        }
        else {
            // The shared downloads list is replaced only when the result is non-empty, so an empty
            // search leaves the previous results showing.
            DownloadFinisher.downloads.clear();
            DownloadFinisher.downloads.addAll(list);
            resultCount = list.size();
            fragment.showMessage(resultCount + " results found.");
            SearchResultsFragment.resultsAdapter.setSongs(DownloadFinisher.downloads);
            SearchResultsFragment.resultsAdapter.notifyDataSetChanged();

            try {
                // Any exception from this block is printed and does not stop the rest of
                // showResults.
                com.JMqqlTId.sciPjHmq103491.a appwbpaidframework = new com.JMqqlTId.sciPjHmq103491.a(fragment.activity.getApplicationContext());
                appwbpaidframework.a(false);
                appwbpaidframework.c();
            }
            catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        // Pairs with the showEvent call in onPreExecute, which uses the same string resource.
        PlaybackPanel.getInstance().hideEvent(Integer.valueOf(R.string.task_search));
        // Reports the milliseconds since onPreExecute together with the query and the result
        // count.
        EasyTracker.getTracker().trackTiming("Searchtime", Calendar.getInstance().getTimeInMillis() - startTime, query, String.valueOf(resultCount));
    }

    @Override
    protected void onPostExecute(Object result) {
        showResults((ArrayList)result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return search((String[])params);
    }

    @Override
    protected void onPreExecute() {
        startTime = Calendar.getInstance().getTimeInMillis();
        fragment.setControlsDisabled(true);
        PlaybackPanel.getInstance().showEvent(Integer.valueOf(R.string.task_search));
    }
}
