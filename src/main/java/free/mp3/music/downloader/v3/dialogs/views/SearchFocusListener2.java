/*
 * Hides the playback panel controls while the search field has focus and, when focus leaves, shows
 * them again only if the music-player setting is true.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;

import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.SettingsManager;

class SearchFocusListener2 implements View.OnFocusChangeListener {
    final SearchResultsFragment fragment;

    SearchFocusListener2(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            PlaybackPanel.getInstance().hideControls();
        } else {
            // The setting defaults to false, so the controls stay hidden after focus is lost when
            // the key has never been stored.
            if (SettingsManager.getInstance().getBoolean(SettingsManager.musicPlayerKey, Boolean.valueOf(false))) {
                PlaybackPanel.getInstance().showControls();
            }
        }
    }
}
