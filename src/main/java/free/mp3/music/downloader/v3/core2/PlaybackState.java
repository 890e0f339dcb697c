/*
 * Playback phases of MusicService; Preparing lasts until onPrepared sets Playing.
 */
package free.mp3.music.downloader.v3.core2;

enum PlaybackState {
    Stopped, Preparing, Playing, Paused
}
