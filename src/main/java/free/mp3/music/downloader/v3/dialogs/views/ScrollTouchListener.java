/*
 * Shares state with SearchResultsFragment: every touch event rewrites its immediateScroll flag and
 * reads its scrollState.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;

/**
 * Detects when a touch gesture on the list ends and, if the list is still scrolling, schedules a search.
 */
class ScrollTouchListener implements View.OnTouchListener {

    final SearchResultsFragment fragment;

    ScrollTouchListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        // True only when the gesture is lifted or cancelled; any other event, such as a move, sets
        // it false.
        fragment.immediateScroll = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (fragment.immediateScroll && fragment.scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.scheduleSearch();
        }
        // Returning false leaves the event unconsumed, so the list still scrolls normally.
        return false;
    }
}
