/*
 * Counts down for the given time and, when it ends, starts a PackageCheckTask for the owning
 * activity. The per-tick callback does nothing, so only the end of the countdown matters.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.os.CountDownTimer;

/**
 * Timer to execute a package check after a fixed time amount.
 */
class DelayedTaskTimer extends CountDownTimer {

    final MainActivity owner;

    DelayedTaskTimer(MainActivity owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        new PackageCheckTask(owner).execute(new Void[0]);
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }
}
