/*
 * Shows a long toast with the given message on the fragment's activity;
 * SearchResultsFragment.showMessage posts it to the main thread so background work can report
 * text.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.widget.Toast;

class ShowToastRunnable implements Runnable {
    private final String message;
    private final SearchResultsFragment owner;

    public ShowToastRunnable(SearchResultsFragment searchResultsFragment, String message) {

        this.message = message;
        owner = searchResultsFragment;
    }

    @Override
    public void run() {

        Toast.makeText(owner.activity, message, Toast.LENGTH_LONG).show();
    }
}
