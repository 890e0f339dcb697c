package free.mp3.music.downloader.v3.dialogs.views;

import android.widget.SeekBar;
import android.widget.TextView;

import free.mp3.music.downloader.v3.core.SettingsManager;

class SearchLimitListener implements SeekBar.OnSeekBarChangeListener {

    final SettingsFragment fragment;
    final TextView valueView;

    SearchLimitListener(SettingsFragment settingsfragment, TextView textview) {
        fragment = settingsfragment;
        valueView = textview;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        int j = 30 + i;
        SettingsManager.getInstance().putInt(SettingsManager.searchLimitKey, j);
        valueView.post(new LimitTextUpdater(this, j));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
    }
}
