/*
 * Runs on the main thread for DownloadsFragment. On a REFRESHUI action it scrolls the downloads
 * list to the top, replaces the fragment's static result list with the current contents of
 * DownloadService.activeDownloads, and notifies the adapter so the rows redraw.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.download.DownloadService;

class RefreshUiRunnable implements Runnable {

    private final Bundle args;
    private final DownloadsFragment owner;

    RefreshUiRunnable(DownloadsFragment downloadsFragment, Bundle args) {
        this.owner = downloadsFragment;
        this.args = args;
    }

    @Override
    public void run() {

        if (args.getString("ACTION").equals("REFRESHUI")) {

            try {
                owner.listView.setSelectionAfterHeaderView();
                // Clearing first makes this a replacement rather than an append, so repeated
                // refreshes do not duplicate entries.
                DownloadsFragment.results.clear();
                DownloadsFragment.results.addAll(DownloadService.activeDownloads);

                DownloadsFragment.adapter.notifyDataSetChanged();

            } catch (Exception e) {

                // A failure anywhere in the refresh is reported to analytics as non-fatal, and the
                // list is left as far as the refresh got, for example cleared but not refilled.
                EasyTracker.getTracker().trackException(e.getMessage(), false);
            }
        }
    }
}
