/*
 * After each edit this writes the whole text into the owner's downloadFolderEdit, only while
 * downloadFolderFocused is set; setText then runs any watcher on that field, so the owner's flags
 * decide whether text is copied back.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the player folder text into the download folder field while the player field is edited.
 */
class PlayerFolderWatcher implements TextWatcher {

    private final SettingsFragment owner;

    PlayerFolderWatcher(SettingsFragment settingsFragment) {
        this.owner = settingsFragment;
    }

    public void afterTextChanged(Editable s) {
        if (owner.downloadFolderFocused) {
            owner.downloadFolderEdit.setText(s.toString());
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
