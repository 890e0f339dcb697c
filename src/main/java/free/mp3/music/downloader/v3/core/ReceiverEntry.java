/*
 * Pairs a result receiver with the channel id it wants from ResultBroadcaster.
 */
package free.mp3.music.downloader.v3.core;

public class ReceiverEntry {

	public ResultCallbackReceiver receiver;
	public int id;

	public ReceiverEntry(ResultCallbackReceiver receiver, int id) {
		this.receiver = receiver;
		this.id = id;
	}
}
