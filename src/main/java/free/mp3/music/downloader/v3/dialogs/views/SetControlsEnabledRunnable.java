/*
 * Applies setControlsDisabled on the main thread. With disabled true, the search button, the clear
 * button and the text field are each disabled and made unclickable; with false, all three are
 * enabled and clickable again.
 */
package free.mp3.music.downloader.v3.dialogs.views;

class SetControlsEnabledRunnable implements Runnable {
    private final SearchResultsFragment owner;
    private final boolean disabled;

    public SetControlsEnabledRunnable(SearchResultsFragment searchResultsFragment, boolean disabled) {

        owner = searchResultsFragment;
        this.disabled = disabled;
    }

    @Override
    public void run() {

        owner.searchButton.setEnabled(!disabled);
        owner.searchButton.setClickable(!disabled);
        owner.clearButton.setEnabled(!disabled);
        owner.clearButton.setClickable(!disabled);
        owner.searchText.setEnabled(!disabled);
        owner.searchText.setClickable(!disabled);
    }
}
