/*
 * Runs the fragment's search with the field's current text when the keyboard's search action
 * fires, and reports every other editor action as unhandled so its default handling still applies.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener2 implements TextView.OnEditorActionListener {
    final SearchResultsFragment fragment;

    SearchEditorActionListener2(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only IME_ACTION_SEARCH triggers performSearch; the text is read at that moment, so an
        // empty field is passed on as an empty string.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.performSearch(fragment.searchText.getText().toString());
            handled = true;
        }
        return handled;
    }
}
