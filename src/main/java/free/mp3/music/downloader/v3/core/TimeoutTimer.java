/*
 * Counts down for the given time and then calls showAgain on its LikesDialog; intermediate ticks
 * are ignored.
 */
package free.mp3.music.downloader.v3.core;

import android.os.CountDownTimer;

class TimeoutTimer extends CountDownTimer {

	final LikesDialog owner;

	public TimeoutTimer(LikesDialog owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onFinish() {
		owner.showAgain();
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

}
