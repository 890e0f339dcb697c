package free.mp3.music.downloader.v3.ui;

import android.view.View;

import free.mp3.music.downloader.v3.core.MessageDialog;
import free.mp3.music.downloader.v3.core.SettingsManager;

/**
 * OK button of the search hint dialog.
 */
class DismissListener implements View.OnClickListener {

	final TabPagerAdapter owner;
	final MessageDialog dialog;

	/**
	 * Instantiates a new dismiss listener.
	 *
	 * @param owner the owner
	 * @param dialog the dialog
	 */
	DismissListener(TabPagerAdapter owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Clearing searchKey stops the search hint from showing again.
		SettingsManager.getInstance().putBoolean(SettingsManager.searchKey, false);
	}

}
