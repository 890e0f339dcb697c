/*
 * Sends a fast-backward action through ResultBroadcaster, then reposts itself every 100 ms until
 * PlaybackPanel removes it on finger release.
 */
package free.mp3.music.downloader.v3.core;

import android.os.Bundle;

class FastBackwardTask implements Runnable {
	final PlaybackPanel owner;
	FastBackwardTask(PlaybackPanel owner) {
		this.owner = owner;
	};
	@Override
	public void run()
	{
		Bundle data = new Bundle();
		data.putString("ACTION", "SONG_FAST_BACKWARD");
		ResultBroadcaster.dispatch(5, data);
		owner.handler.postDelayed(this, 100);
	}
};
