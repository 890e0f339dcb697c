/*
 * Turns the ACTION string in a bundle into one MusicService call. MusicService.onResult posts it
 * on the service handler, so the player is driven from that thread. An action that matches none of
 * the strings does nothing.
 */
package free.mp3.music.downloader.v3.core2;

import android.os.Bundle;

class ActionRunnable implements Runnable {
    final Bundle bundle;
    final MusicService service;

    ActionRunnable(MusicService service, Bundle bundle) {
        this.bundle = bundle;
        this.service = service;
    }

    @Override
    public void run() {
        String stringAction = bundle.getString("ACTION");

        if (stringAction.equals("SONG_SEEKTO")) {
            service.seekTo(bundle.getInt("SEEKPOSITION", 0));
        } else if (stringAction.equals("SONG_FAST_FORWARD")) {
            service.fastForward();
        } else if (stringAction.equals("SONG_FAST_BACKWARD")) {
            service.fastRewind();
        } else if (stringAction.equals("SONG_PLAY_PREVIOUS")) {
            service.playPrevious();
        } else if (stringAction.equals("SONG_PLAY_NEXT")) {
            // -1 tells playSongAt to move one row past the current index rather than jump to a
            // fixed position.
            service.playSongAt(-1);
        } else if (stringAction.equals("SONG_STOP")) {
            service.stop();
        }
    }
}
