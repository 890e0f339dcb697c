/*
 * Shows a short toast in the fragment's activity telling the user that a long press clears the
 * search bar, which SearchClearLongClickListener performs.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;
import android.widget.Toast;

class SearchHintClickListener implements View.OnClickListener {
    final SearchResultsFragment fragment;

    SearchHintClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Toast.makeText(fragment.activity, "Press long to clear searchbar.", Toast.LENGTH_SHORT).show();
    }
}
