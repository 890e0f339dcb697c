/*
 * Opens the song edit panel for a tapped row of SearchBarFragment's track list.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;
import android.widget.AdapterView;

import free.mp3.music.downloader.v3.core2.MusicRetriever;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchBarFragment owner;

    public SearchItemClickListener(SearchBarFragment searchBarFragment) {

        this.owner = searchBarFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Moving focus onto the list pulls it off the search field, so SearchFocusListener hides
        // the keyboard and restores the playback controls.
        parent.requestFocus();

        // The list position serves both as the MusicRetriever index and as the position passed to
        // the panel.
        owner.songPanel.bindSong(
                MusicRetriever.getInstance().getSong(position), position
        );

        owner.songPanel.show();
    }
}
