package free.mp3.music.downloader.v3.dialogs.views;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;

/**
 * Detects when a touch gesture on the list ends and, if the list is still scrolling, schedules a search.
 */
class ScrollTouchListener implements View.OnTouchListener {

    final SearchResultsFragment fragment;

    ScrollTouchListener(SearchResultsFragment searchresultsfragment) {
        fragment = searchresultsfragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        int i = motionevent.getAction();
        fragment.immediateScroll = i == MotionEvent.ACTION_UP || i == MotionEvent.ACTION_CANCEL;
        if (fragment.immediateScroll && fragment.scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.scheduleSearch();
        }
        return false;
    }
}
