/*
 * Posted to the main thread by SearchBarFragment.onResult. On a REFRESHLIST action it has the
 * fragment rebuild its track list from a fresh query of the current search text.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.os.Bundle;

class RefreshListRunnable implements Runnable {

    private final SearchBarFragment owner;
    private final Bundle args;

    RefreshListRunnable(SearchBarFragment searchBarFragment, Bundle args) {
        this.owner = searchBarFragment;
        this.args = args;
    }

    @Override
    public void run() {

        if (args.getString("ACTION").equals("REFRESHLIST")) {
            // Passing true rebuilds the cursor adapter rather than just filtering the existing
            // one.
            owner.updateResults(true);
        }
    }
}
