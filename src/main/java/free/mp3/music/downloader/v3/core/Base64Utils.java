package free.mp3.music.downloader.v3.core;

/**
 * Utility class for Base64 decoding.
 */
public class Base64Utils {
	
	private Base64Utils() { }
	
	public static byte[] decodeBytes(byte[] raw, int flags) {
		return decodeBase64(raw, 0, raw.length, flags);
	}
	
	/**
	 * Example: a leading 'C' means decode twice. An empty s throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String decodeString(String s) {
		// The first character tells how many times the rest is Base64-decoded:
		// a digit gives the count itself, a letter counts up from 'A'.
		int level;
		if (s.charAt(0) >= '0' && s.charAt(0) <= '9')
			level = Character.getNumericValue(s.charAt(0));
		else
			level = s.charAt(0) - 'A';
        // getBytes and new String both use the platform default charset.
        byte[] data = s.substring(1).getBytes();
  
        for (int i=1;i<=level;i++) {
        	data = decodeBytes(data,0);
        }
        
		return new String(data);
	}
	
	public static byte[] decodeBase64(byte[] input, int offset, int len, int flags){
		
		// len*3/4 is the largest possible output: 8 input characters give at most 6 bytes. Padding
		// makes the output shorter.
		Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);
		if (!decoder.decode(input, offset, len, true)) {
			throw new java.lang.IllegalArgumentException("bad base-64");
		}
		
		// A full buffer is returned as is, with no copy.
		if (decoder.position == decoder.buffer.length) {
			return decoder.buffer;
		} else {
			byte[] b = new byte[decoder.position];
			System.arraycopy(decoder.buffer, 0, b, 0, b.length);
			return b;
		}
	}
}
