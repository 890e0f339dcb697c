/*
 * Runs on the thread whose looper it was created on. For messages whose what is 1, it treats obj
 * as a SearchResultsFragment and refreshes that fragment's visible items; other codes are ignored.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.os.Handler;
import android.os.Message;

/**
 * Handler that refreshes the visible items of the search results fragment.
 */
class CallbackHandler extends Handler {

    CallbackHandler() {
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                ((SearchResultsFragment) message.obj).refreshVisibleItems();
                break;

            default:
                break;
        }
    }
}
