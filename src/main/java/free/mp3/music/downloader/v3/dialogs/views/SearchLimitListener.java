/*
 * Stores the search limit as the seek bar moves and shows it beside the bar. The bar's progress is
 * an offset from 30, which matches SettingsFragment setting the progress to the stored limit minus
 * 30.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import android.widget.SeekBar;
import android.widget.TextView;

import free.mp3.music.downloader.v3.core.SettingsManager;

class SearchLimitListener implements SeekBar.OnSeekBarChangeListener {

    final SettingsFragment fragment;
    final TextView valueView;

    SearchLimitListener(SettingsFragment fragment, TextView valueView) {
        this.fragment = fragment;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // For example, progress 20 stores and displays 50, the default limit.
        int limit = 30 + progress;
        SettingsManager.getInstance().putInt(SettingsManager.searchLimitKey, limit);
        valueView.post(new LimitTextUpdater(this, limit));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
