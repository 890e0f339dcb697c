package free.mp3.music.downloader.v3.dialogs;

import android.os.CountDownTimer;

/**
 * Timer to execute a package check after a fixed time amount.
 */
class DelayedTaskTimer extends CountDownTimer {

    final MainActivity owner;

    DelayedTaskTimer(MainActivity owner1, long l, long l1) {
        super(l, l1);
        owner = owner1;
    }

    @Override
    public void onFinish() {
        new PackageCheckTask(owner).execute(new Void[0]);
    }

    @Override
    public void onTick(long l) {
    }
}
