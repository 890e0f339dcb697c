/*
 * Empties the fragment's search field on a long press and always reports the press as handled, so
 * no ordinary click follows it.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;

class SearchClearLongClickListener implements View.OnLongClickListener {
    final SearchResultsFragment fragment;

    SearchClearLongClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View view) {
        // The length check skips setText on a field that is already empty, so no needless text
        // change is made.
        if (fragment.searchText.getText().length() > 0) {
            fragment.searchText.setText("");
        }
        return true;
    }
}
