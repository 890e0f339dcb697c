/*
 * Title-less dialog built from layout d_m. Its buttonConnect button, through
 * WirelessSettingsListener, closes the dialog and opens the system wireless settings screen.
 */
package free.mp3.music.downloader.v3.network;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import free.mp3.music.downloader.v3.R;

public class WirelessDialog extends Dialog {
    /**
     * Package-visible so the listener can start the settings activity from this Context.
     */
    final Context context;

    public WirelessDialog(Context context) {
        super(context);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_m);
        final Button button = (Button) this.findViewById(R.id.buttonConnect);
        button.setOnClickListener(new WirelessSettingsListener(this));
    }
}
