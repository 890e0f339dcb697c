package free.mp3.music.downloader.v3.core;

/**
 * Boxed Long values, so compare them with equals rather than ==.
 */
public class ActionCodes {
	public static final Long STATE_IDLE = 0L;
	public static final Long STATE_QUEUED = 1L;
	public static final Long STATE_RUNNING = 2L;
	public static final Long STATE_PAUSED = 3L;
	public static final Long STATE_DONE = 4L;
}
