package free.mp3.music.downloader.v3.ui;

import android.view.View;

import free.mp3.music.downloader.v3.dialogs.views.SettingsFragment;
import free.mp3.music.downloader.v3.core.ActionCodes;
import free.mp3.music.downloader.v3.core.MessageDialog;
import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.R;

class SettingsListener implements View.OnClickListener {

	final TabPagerAdapter owner;
	final MessageDialog dialog;

	/**
	 * Instantiates a new settings listener.
	 *
	 * @param owner the owner
	 * @param dialog the dialog
	 */
	SettingsListener(TabPagerAdapter owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Clears searchKey like the OK button does, so the hint does not return.
		SettingsManager.getInstance().putBoolean(SettingsManager.searchKey, false);

		// Aim to settings tab from here
		PlaybackPanel.getInstance().addTab(SettingsFragment.class, ActionCodes.TAB_SETTINGS, v.getContext().getString(R.string.tab_settings), null, true);
		// Selects by the same ActionCodes.TAB_SETTINGS value, as a string, that the tab was added
		// with.
		PlaybackPanel.getInstance().selectTab(ActionCodes.TAB_SETTINGS.toString());
	}

}
