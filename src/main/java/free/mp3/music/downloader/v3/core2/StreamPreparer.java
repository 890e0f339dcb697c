package free.mp3.music.downloader.v3.core2;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Reads mediaPlayer and currentSong when it runs. A failure is only logged, and the state stays
 * Preparing.
 */
class StreamPreparer implements Runnable {

    final MusicService service;

    StreamPreparer(MusicService service) {
        this.service = service;
    }

    public void run() {
        try {
            service.mediaPlayer.setDataSource(service.currentSong.getUrl());
            service.mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            EasyTracker.getTracker().trackException(ex.getMessage(), false);
        }
    }
}
