/*
 * Each connectivity broadcast recomputes ConnectivityMonitor.state from the active network and
 * only then notifies the handlers, so they read the new state.
 */
package free.mp3.music.downloader.v3.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by ConnectivityMonitor for CONNECTIVITY_ACTION. It stores the active network's state
 * and tells the handlers.
 */
class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network (null) counts as NOT_CONNECTED, as does one that exists but is not
        // connected.
        ConnectivityMonitor.state = (info != null && info.isConnected()) ? ConnectionState.CONNECTED : ConnectionState.NOT_CONNECTED;
        ConnectivityMonitor.notifyHandlers();
    }
}
