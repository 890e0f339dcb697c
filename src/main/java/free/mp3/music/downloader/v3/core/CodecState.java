package free.mp3.music.downloader.v3.core;

/**
 * decodeBase64 reads these fields after decoding to size its result.
 */
abstract class CodecState {
	
	/**
	 * Buffer used for output.
	 */
	public byte[] buffer;
	
	/**
	 * Number of bytes written to the buffer.
	 */
	public int position;
}
