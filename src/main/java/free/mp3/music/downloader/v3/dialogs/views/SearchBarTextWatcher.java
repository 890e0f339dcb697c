/*
 * Filters SearchBarFragment's track list after every edit of the search text by calling
 * updateResults(false), which filters the existing adapter instead of rebuilding it. The
 * before-change and during-change callbacks are left empty.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.text.Editable;
import android.text.TextWatcher;

class SearchBarTextWatcher implements TextWatcher {

    private final SearchBarFragment owner;

    public SearchBarTextWatcher(SearchBarFragment searchBarFragment) {

        this.owner = searchBarFragment;
    }

    public void afterTextChanged(Editable s) {

        owner.updateResults(false);
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
