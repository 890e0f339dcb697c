/*
 * Posted to the main thread by LikeRateFragment.onResult with the received bundle; run reads the
 * bundle's ACTION string and compares it with REFRESHIMAGE.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.os.Bundle;

class RefreshImageRunnable implements Runnable {

    private final Bundle args;
    private final LikeRateFragment owner;

    RefreshImageRunnable(LikeRateFragment likeRateFragment, Bundle args) {
        this.owner = likeRateFragment;
        this.args = args;
    }

    @Override
    public void run() {

        if (args.getString("ACTION").equals("REFRESHIMAGE")) {

        }
    }
}
