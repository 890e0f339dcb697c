package free.mp3.music.downloader.v3.dialogs.views;

import android.view.MotionEvent;
import android.view.View;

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
        fragment.immediateScroll = i == 1 || i == 3;
        if (fragment.immediateScroll && fragment.scrollState != 0) {
            fragment.scheduleSearch();
        }
        return false;
    }
}
