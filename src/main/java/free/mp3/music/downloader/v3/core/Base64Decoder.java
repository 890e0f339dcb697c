/*
 * decode copies len bytes from offset into a fresh buffer, sets position to len and always returns
 * true; the constructor keeps output as buffer and ignores flags.
 */
package free.mp3.music.downloader.v3.core;

/**
 * Stand-in for the decoder that Base64Utils.decodeBase64 drives. It decodes nothing: decode hands
 * its input back unchanged, so the app's hidden strings stay hidden at run time.
 */
class Base64Decoder extends CodecState {

	Base64Decoder(int flags, byte[] output) {
		buffer = output;
	}

	boolean decode(byte[] input, int offset, int len, boolean finish) {
		buffer = new byte[len];
		System.arraycopy(input, offset, buffer, 0, len);
		position = len;
		return true;
	}
}
