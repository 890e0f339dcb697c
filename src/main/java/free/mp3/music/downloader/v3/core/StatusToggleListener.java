/*
 * Tapping the progress bar lists every pending event in the switcher, which then hides again after
 * five seconds.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;

class StatusToggleListener implements View.OnClickListener {
	final PlaybackPanel owner;
	StatusToggleListener(PlaybackPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		owner.showEvents(true);
	}
}
