package free.mp3.music.downloader.v3.dialogs.views;

class LimitTextUpdater implements Runnable {

    final SearchLimitListener listener;
    final int value;

    LimitTextUpdater(SearchLimitListener searchlimitlistener, int i) {
        listener = searchlimitlistener;
        value = i;
    }

    @Override
    public void run() {
        listener.valueView.setText(String.valueOf(value));
    }
}
