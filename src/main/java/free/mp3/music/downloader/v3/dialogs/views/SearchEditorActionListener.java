/*
 * Handles the search field's editor action by moving focus to the field's RelativeLayout parent.
 * Losing focus makes SearchFocusListener restore the playback controls and hide the keyboard.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {

    private final SearchBarFragment owner;

    public SearchEditorActionListener(SearchBarFragment searchBarFragment) {

        this.owner = searchBarFragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {

        // A null event comes from an IME action rather than a key. A key event with Shift held
        // returns false, so default handling proceeds, and any other event is consumed.
        if (event != null) {

            if (!event.isShiftPressed()) {

                RelativeLayout parent = ((RelativeLayout) v.getParent());
                parent.requestFocus();
                return true;

            } else {

                return false;
            }

        } else {

            RelativeLayout parent = ((RelativeLayout) v.getParent());
            parent.requestFocus();
        }

        return true;
    }
}
