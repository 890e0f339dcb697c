/*
 * After each edit this copies the whole field text into the owner's playerFolderEdit, but only
 * while the owner's playerFolderFocused flag is set; the before-change and during-change callbacks
 * do nothing.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the download folder text into the player folder field while the download field is edited.
 */
class DownloadFolderWatcher implements TextWatcher {

    private final SettingsFragment owner;

    DownloadFolderWatcher(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    public void afterTextChanged(Editable s) {
        if (owner.playerFolderFocused) {
            owner.playerFolderEdit.setText(s.toString());
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
