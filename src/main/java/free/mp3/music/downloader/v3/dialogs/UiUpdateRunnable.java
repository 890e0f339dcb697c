package free.mp3.music.downloader.v3.dialogs;

import android.os.Bundle;

import free.mp3.music.downloader.v3.core.PlaybackPanel;

class UiUpdateRunnable implements Runnable {

    final MainActivity owner;
    final Bundle extras;

    UiUpdateRunnable(MainActivity mainactivity, Bundle bundle) {
        owner = mainactivity;
        extras = bundle;
    }

    @Override
    public void run() {
        String s = extras.getString("ACTION");
        if (s.equals("REFRESHUI")) {
            PlaybackPanel.getInstance().updateNowPlaying(
                    extras.getString("SONG_TITLE"),
                    extras.getString("SONG_ARTIST"),
                    extras.getInt("SONG_DURATION"),
                    extras.getInt("SONG_POSITION"),
                    extras.getInt("SONG_STREAM_PROGRESS"));
        }
        else if (s.equals("TOGGLE_PLAY_BUTTON")) {
            PlaybackPanel.getInstance().setPlaying(
                    extras.getBoolean("SONG_IS_PLAYING"),
                    extras.getBoolean("SONG_IS_STOPPED"));
        }
        else if (s.equals("HIDE_SEEKBAR")) {
            PlaybackPanel.getInstance().hideProgress();
        }
    }
}
