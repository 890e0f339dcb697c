/*
 * Toggles the playback panel as the search field gains or loses focus. The controls hide while the
 * field has focus; when it loses focus they return and the soft keyboard is dismissed through the
 * search field's window token.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;

import free.mp3.music.downloader.v3.core.PlaybackPanel;

class SearchFocusListener implements View.OnFocusChangeListener {
    private final SearchBarFragment owner;

    public SearchFocusListener(SearchBarFragment searchBarFragment) {

        this.owner = searchBarFragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus) {

            PlaybackPanel.getInstance().hideControls();

        } else {

            PlaybackPanel.getInstance().showControls();
            owner.inputMethodManager.hideSoftInputFromWindow(owner.searchText.getWindowToken(), 0);
        }
    }
}
