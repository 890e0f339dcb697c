/*
 * Holds five Long constants that number the tabs, welcome through settings, from 0 to 4.
 */
package free.mp3.music.downloader.v3.core;

public class ActionCodes {
	public static final Long TAB_WELCOME = 0L;
	public static final Long TAB_SEARCH = 1L;
	public static final Long TAB_PLAYER = 2L;
	public static final Long TAB_DOWNLOADS = 3L;
	public static final Long TAB_SETTINGS = 4L;
}
