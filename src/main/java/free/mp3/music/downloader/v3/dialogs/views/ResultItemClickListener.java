/*
 * Handles a tap on a search result by showing the tapped track in the song panel. Then, if the
 * user has not rated the app and more than five downloads are counted, it opens the rating dialog.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.view.View;
import android.widget.AdapterView;

import free.mp3.music.downloader.v3.core.DownloadFinisher;
import free.mp3.music.downloader.v3.core.LikesDialog;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.core.Track;

class ResultItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchResultsFragment owner;

    public ResultItemClickListener(SearchResultsFragment searchResultsFragment) {

        owner = searchResultsFragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
                            long id) {

        // The position indexes DownloadFinisher.downloads, which is the same list
        // SearchResultsFragment hands to its adapter.
        owner.songPanel.setSong(
                (Track) DownloadFinisher.downloads.get(position));

        owner.songPanel.show();

        boolean rated = SettingsManager.getInstance().getBoolean(
                SettingsManager.rateAppKey, false);

        int downloadCount = SettingsManager.getInstance().getInt(
                SettingsManager.downloadCountKey, 0);

        // The test is strictly greater: a count of 6 shows the dialog and 5 does not. The dialog
        // appears on every tap while the rated flag stays false and the count stays above 5.
        if (!rated && downloadCount > 5) {

            LikesDialog dialog = new LikesDialog(owner.activity, null);
            dialog.show();
        }
    }
}
