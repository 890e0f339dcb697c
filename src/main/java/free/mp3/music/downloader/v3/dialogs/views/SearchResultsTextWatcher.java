/*
 * After every change the full current text goes to the filter of the static
 * SearchResultsFragment.resultsAdapter; Android's Filter works off the calling thread and
 * publishes its results later, so the list updates shortly after.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the shown search results as the search text changes.
 */
class SearchResultsTextWatcher implements TextWatcher {

    private final SearchResultsFragment owner;

    SearchResultsTextWatcher(SearchResultsFragment searchResultsFragment) {
        this.owner = searchResultsFragment;
    }

    public void afterTextChanged(Editable s) {
        SearchResultsFragment.resultsAdapter.getFilter().filter(s.toString());
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
