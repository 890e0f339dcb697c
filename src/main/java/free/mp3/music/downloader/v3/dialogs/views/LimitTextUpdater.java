/*
 * Writes a search limit into the listener's value TextView. It is posted to that view, so the text
 * changes on the view's thread.
 */
package free.mp3.music.downloader.v3.dialogs.views;

class LimitTextUpdater implements Runnable {

    final SearchLimitListener listener;
    final int value;

    LimitTextUpdater(SearchLimitListener listener, int value) {
        this.listener = listener;
        this.value = value;
    }

    @Override
    public void run() {
        listener.valueView.setText(String.valueOf(value));
    }
}
