/*
 * Replays a saved key press on the main activity once the user answers a leave-app prompt. The
 * click records that leaving needs confirmation and should no longer be asked about, then passes
 * the stored key code and event back to MainActivity.onKeyDown and closes the dialog.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.view.KeyEvent;
import android.view.View;

import free.mp3.music.downloader.v3.core.MessageDialog;
import free.mp3.music.downloader.v3.core.SettingsManager;

class KeyDownClickListener implements View.OnClickListener {
    final MainActivity owner;
    final int keyCode;
    final KeyEvent keyEvent;
    final MessageDialog dialog;

    KeyDownClickListener(MainActivity owner, int keyCode, KeyEvent keyEvent, MessageDialog dialog) {
        this.owner = owner;
        this.keyCode = keyCode;
        this.keyEvent = keyEvent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Both flags are stored before the key is replayed, so any read of them inside onKeyDown
        // gets the new values.
        SettingsManager.getInstance().putBoolean(SettingsManager.askLeaveAppWithConfirmKey, Boolean.valueOf(false));
        SettingsManager.getInstance().putBoolean(SettingsManager.leaveAppWithConfirmKey, Boolean.valueOf(true));
        owner.onKeyDown(keyCode, keyEvent);
        dialog.dismiss();
    }
}
