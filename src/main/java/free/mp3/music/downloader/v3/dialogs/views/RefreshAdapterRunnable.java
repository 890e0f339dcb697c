/*
 * Runs on the main thread after SearchResultsFragment receives a broadcast result. For either
 * DOWNLOAD_FINISHED or REFRESHUI it tells the shared static results adapter that its data changed,
 * so visible rows redraw; any other action is ignored.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.os.Bundle;

class RefreshAdapterRunnable implements Runnable {

    private final Bundle args;
    private final SearchResultsFragment owner;

    RefreshAdapterRunnable(SearchResultsFragment searchResultsFragment, Bundle args) {

        owner = searchResultsFragment;
        this.args = args;
    }

    @Override
    public void run() {

        // The bundle must carry an ACTION string; ResultItemLongClickListener, for example,
        // dispatches REFRESHUI.
        String action = args.getString("ACTION");

        if (action.equals("DOWNLOAD_FINISHED")) {

            SearchResultsFragment.resultsAdapter.notifyDataSetChanged();

        } else if (action.equals("REFRESHUI")) {

            SearchResultsFragment.resultsAdapter.notifyDataSetChanged();
        }
    }
}
