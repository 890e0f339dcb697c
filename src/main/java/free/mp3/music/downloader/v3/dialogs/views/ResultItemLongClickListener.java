/*
 * Starts a download when a search result is long-pressed. It looks up the track and checks whether
 * an active download has the same URL. If none does, a short file name with no local file is
 * queued with the download service, and a name that is too long goes to SearchUrlTask. Follow-up
 * UI work is posted to the row's view, so it runs after this callback returns.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import free.mp3.music.downloader.v3.core.DownloadFinisher;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.download.DownloadService;

import java.io.File;

class ResultItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final SearchResultsFragment owner;

    public ResultItemLongClickListener(SearchResultsFragment searchResultsFragment) {

        owner = searchResultsFragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {


        Track song = (Track) DownloadFinisher.downloads.get(position);
        boolean alreadyInProgress = false;

        // Matching is by URL, so the same track listed twice counts as already in progress.
        for (Track t : (java.util.ArrayList<Track>) DownloadService.activeDownloads) {

            if (t.getUrl().equals(song.getUrl())) {

                alreadyInProgress = true;
                break;
            }
        }

        if (alreadyInProgress) {

            view.post(new RefreshSearchTask(this));

        } else {

            // Names of 128 characters or more skip the direct download; a 130-character name, for
            // example, goes to SearchUrlTask.
            if (song.getFileName().length() < 128) {

                File f = new File(song.getLocalPath(view.getContext()));

                // When the local file already exists, nothing is started and no refresh is
                // dispatched.
                if (!f.exists()) {
                    Intent dlService = new Intent("free.mp3.music.downloader.v3.download.action.ADD");
                    dlService.putExtra("MediaInfo", song);
                    view.getContext().startService(dlService);
                    view.post(new ClearSearchTask(this));
                    song.setPaused(true);

                    Bundle args = new Bundle();
                    args.putString("ACTION", "REFRESHUI");
                    // Code 2 matches SearchResultsFragment's subscription, whose REFRESHUI
                    // handling redraws the results list.
                    ResultBroadcaster.dispatch(2, args);
                }

            } else {

                view.post(new SearchUrlTask(this, song));
            }
        }

        // Returning true consumes the long press, so the tap listener does not also fire.
        return true;
    }
}
