/*
 * Runs a search with the current text when the search button is tapped; performSearch itself
 * handles empty input and a missing connection.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;

class SearchButtonClickListener implements View.OnClickListener {

    private final SearchResultsFragment owner;

    public SearchButtonClickListener(SearchResultsFragment searchResultsFragment) {

        this.owner = searchResultsFragment;
    }

    @Override
    public void onClick(View v) {

        owner.performSearch(owner.searchText.getText().toString());
    }
}
