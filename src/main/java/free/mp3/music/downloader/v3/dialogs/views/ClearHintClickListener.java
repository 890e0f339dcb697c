/*
 * Handles a short tap on the search bar's clear button by showing a brief toast that tells the
 * user to long-press instead, while ClearTextLongClickListener on the same button does the
 * clearing.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;
import android.widget.Toast;

class ClearHintClickListener implements View.OnClickListener {

    private final SearchBarFragment owner;

    public ClearHintClickListener(SearchBarFragment searchBarFragment) {

        this.owner = searchBarFragment;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(owner.activity, "Press long to clear searchbar.",
                Toast.LENGTH_SHORT).show();
    }
}
