/*
 * Click handler for WirelessDialog. It dismisses the dialog first, then starts
 * Settings.ACTION_WIRELESS_SETTINGS from the Context the dialog was built with.
 */
package free.mp3.music.downloader.v3.network;

import android.content.Intent;
import android.view.View;

class WirelessSettingsListener implements View.OnClickListener {
    final WirelessDialog dialog;

    WirelessSettingsListener(WirelessDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        dialog.context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
    }
}
