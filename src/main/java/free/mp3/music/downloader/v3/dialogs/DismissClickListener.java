/*
 * Handles a click on a MessageDialog's button. It closes the dialog and stores true under both the
 * terms-agreed and the ad-hint settings keys, so one click sets both flags.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.view.View;

import free.mp3.music.downloader.v3.core.MessageDialog;
import free.mp3.music.downloader.v3.core.SettingsManager;

class DismissClickListener implements View.OnClickListener {

    final MainActivity owner;
    final MessageDialog dialog;

    DismissClickListener(MainActivity owner1, MessageDialog messagedialog) {
        owner = owner1;
        dialog = messagedialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        SettingsManager.getInstance().putBoolean(SettingsManager.termsAgreedKey, Boolean.valueOf(true));
        SettingsManager.getInstance().putBoolean(SettingsManager.adHintKey, Boolean.valueOf(true));
    }
}
