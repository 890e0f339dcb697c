/*
 * Applies one playback update, described by a Bundle, to the shared PlaybackPanel. The ACTION
 * string picks the update. REFRESHUI pushes title, artist, duration, position and stream progress.
 * TOGGLE_PLAY_BUTTON sets the playing and stopped state, and HIDE_SEEKBAR hides the progress bar.
 * Any other action does nothing.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.os.Bundle;

import free.mp3.music.downloader.v3.core.PlaybackPanel;

class UiUpdateRunnable implements Runnable {

    final MainActivity owner;
    final Bundle extras;

    UiUpdateRunnable(MainActivity owner, Bundle extras) {
        this.owner = owner;
        this.extras = extras;
    }

    @Override
    public void run() {
        String action = extras.getString("ACTION");
        if (action.equals("REFRESHUI")) {
            PlaybackPanel.getInstance().updateNowPlaying(
                    extras.getString("SONG_TITLE"),
                    extras.getString("SONG_ARTIST"),
                    extras.getInt("SONG_DURATION"),
                    extras.getInt("SONG_POSITION"),
                    extras.getInt("SONG_STREAM_PROGRESS"));
        }
        else if (action.equals("TOGGLE_PLAY_BUTTON")) {
            PlaybackPanel.getInstance().setPlaying(
                    extras.getBoolean("SONG_IS_PLAYING"),
                    extras.getBoolean("SONG_IS_STOPPED"));
        }
        else if (action.equals("HIDE_SEEKBAR")) {
            PlaybackPanel.getInstance().hideProgress();
        }
    }
}
