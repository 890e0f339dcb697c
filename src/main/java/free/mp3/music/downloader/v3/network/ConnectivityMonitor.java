/*
 * Static, process-wide connectivity holder. register attaches one ConnectivityReceiver for the
 * connectivity-change broadcast to the given Context, and unregister detaches it and drops that
 * Context. The package-visible state and handler map let other classes in the package update and
 * read them. getState reads state without locking.
 */
package free.mp3.music.downloader.v3.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;

public class ConnectivityMonitor {

    private static Context context;
    private static HashMap handlers = new HashMap();
    private static ConnectivityReceiver receiver = new ConnectivityReceiver();
    static boolean registered;
    static ConnectionState state = ConnectionState.UNKNOWN;

    public static synchronized void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            context = null;
            registered = false;
        }
    }

    /**
     * A second register is a no-op apart from the notification, so the first Context stays in use
     * until unregister is called.
     */
    public static synchronized void register(Context contextIn) {
        if (!registered) {
            context = contextIn;
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            contextIn.registerReceiver(receiver, filter);
            registered = true;
        }
        // Runs on every call, even when the receiver was already registered.
        notifyHandlers();
    }

    public static ConnectionState getState() {
        return state;
    }

    static void notifyHandlers() {
        Iterator it = handlers.keySet().iterator();
        while (it.hasNext()) {
            Handler handler = (Handler) it.next();
            // The message's what-code is the Integer stored for this handler, and a null value
            // would fail on unboxing.
            handler.sendMessage(Message.obtain(handler, ((Integer) handlers.get(handler)).intValue()));
        }
    }
}
