/*
 * Broadcasts playback status every 100 ms by re-posting itself on the service handler until
 * releasePlayer removes it.
 */
package free.mp3.music.downloader.v3.core2;

class ProgressUpdater implements Runnable {
    final MusicService service;

    ProgressUpdater(MusicService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.broadcastStatus();
        service.handler.postDelayed(this, 100);
    }
}
