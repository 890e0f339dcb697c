/*
 * Clears the search bar's text on a long press of the clear button, then moves focus to the
 * button's parent layout so the search field loses focus.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;
import android.widget.RelativeLayout;

class ClearTextLongClickListener implements View.OnLongClickListener {
    private final SearchBarFragment owner;

    public ClearTextLongClickListener(SearchBarFragment searchBarFragment) {

        this.owner = searchBarFragment;
    }

    @Override
    public boolean onLongClick(View v) {

        // Skipping setText on text that is already empty avoids firing the text watcher, and with
        // it another filter pass, for no change.
        if (owner.searchText.getText().length() > 0) {

            owner.searchText.setText("");
        }

        // The cast requires the button's direct parent to be a RelativeLayout.
        RelativeLayout parent = ((RelativeLayout) v.getParent());
        parent.requestFocus();

        // Returning true consumes the long press, so the short-tap toast does not also fire on
        // release.
        return true;
    }
}
