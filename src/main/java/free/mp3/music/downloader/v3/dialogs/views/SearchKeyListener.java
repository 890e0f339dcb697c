package free.mp3.music.downloader.v3.dialogs.views;

import android.view.KeyEvent;
import android.view.View;

class SearchKeyListener implements View.OnKeyListener {
    final SearchResultsFragment fragment;

    SearchKeyListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter and the search key both run the search once, on key down, and both their down
        // and up events are consumed. All other keys pass through.
        if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                fragment.performSearch(fragment.searchText.getText().toString());
            }
            return true;
        }
        return false;
    }
}
