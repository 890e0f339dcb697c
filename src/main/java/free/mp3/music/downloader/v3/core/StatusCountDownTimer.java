/*
 * Hides the event switcher when its countdown ends; showEvents starts it with 5000 ms and a 1000
 * ms interval, and each tick does nothing.
 */
package free.mp3.music.downloader.v3.core;

import android.os.CountDownTimer;
import android.view.View;

class StatusCountDownTimer extends CountDownTimer {
	final PlaybackPanel owner;
	StatusCountDownTimer(PlaybackPanel owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}
	
	@Override
	public void onFinish() {
		owner.eventSwitcher.setVisibility(View.GONE);
		owner.eventSwitcher.invalidate();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}
}
