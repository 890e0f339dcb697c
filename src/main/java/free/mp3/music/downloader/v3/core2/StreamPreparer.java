package free.mp3.music.downloader.v3.core2;

import android.media.MediaPlayer;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.Track;

/**
 * Prepares the stream of the song that was current when it was made. It holds the service's lock
 * while it uses the player, and leaves the player alone once another song is current. A failure
 * is reported to the service as a player error, which stops the Preparing state.
 */
class StreamPreparer implements Runnable {

    final MusicService service;
    final Track track;

    StreamPreparer(MusicService service) {
        this.service = service;
        this.track = service.currentSong;
    }

    public void run() {
        synchronized (service) {
            try {
                if (service.currentSong == track) {
                    service.mediaPlayer.setDataSource(track.getUrl());
                    service.mediaPlayer.prepareAsync();
                }
            } catch (Exception ex) {
                EasyTracker.getTracker().trackException(ex.getMessage(), false);
                service.handler.post(new Runnable() {
                    public void run() {
                        if (service.currentSong == track && service.state == PlaybackState.Preparing) {
                            service.onError(service.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                        }
                    }
                });
            }
        }
    }
}
