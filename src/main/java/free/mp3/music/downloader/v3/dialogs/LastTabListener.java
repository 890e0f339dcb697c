/*
 * Handles the "Last tab" button of the leave-app dialog. It stores both confirm settings as false,
 * so later back presses skip the dialog and go to the previous tab; it then switches to that tab
 * if one is recorded and closes the dialog.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.view.View;

import free.mp3.music.downloader.v3.core.MessageDialog;
import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.SettingsManager;

class LastTabListener implements View.OnClickListener{
	
	final MainActivity activity;
	final MessageDialog dialog;
	
	LastTabListener(MainActivity activity, MessageDialog dialog){
		this.activity = activity;
		this.dialog = dialog;
	}
	
	@Override
    public void onClick(View view) {
		SettingsManager.getInstance().putBoolean(SettingsManager.askLeaveAppWithConfirmKey, false);
		SettingsManager.getInstance().putBoolean(SettingsManager.leaveAppWithConfirmKey, false);
		
		if (PlaybackPanel.getInstance().previousTabTag != null) {
			PlaybackPanel.getInstance().selectTab(PlaybackPanel.getInstance().previousTabTag);
		}
		dialog.dismiss();
    }
}
