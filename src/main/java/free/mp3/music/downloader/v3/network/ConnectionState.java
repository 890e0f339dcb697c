/*
 * Three connectivity states: ConnectivityMonitor starts in UNKNOWN, and ImageLoader downloads only
 * when the state is CONNECTED.
 */
package free.mp3.music.downloader.v3.network;

public enum ConnectionState {
    UNKNOWN, CONNECTED, NOT_CONNECTED
}
