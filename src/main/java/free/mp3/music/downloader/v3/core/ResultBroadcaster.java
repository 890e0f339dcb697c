/*
 * Keeps a static list of receiver entries and forwards each dispatched bundle to every entry
 * registered under the same id whose receiver is non-null, in registration order.
 */
package free.mp3.music.downloader.v3.core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

public class ResultBroadcaster {

	private static ArrayList listeners = new ArrayList();

	public ResultBroadcaster() {
	}

	public static void dispatch(int id, Bundle data) {
		Iterator iterator = listeners.iterator();

		do {
			if (!iterator.hasNext()) {
				break;
			}

			ReceiverEntry entry = (ReceiverEntry) iterator.next();
			if (entry.id == id && entry.receiver != null) {
				entry.receiver.send(id, data);
			}
		} while (true);
	}

	/**
	 * Duplicates are kept, so registering one entry twice delivers each dispatch twice.
	 */
	public static void register(ReceiverEntry entry) {
		listeners.add(entry);
	}

	public static void unregister(ReceiverEntry unregisteredEntry) {
		// Entries are compared by equals, which ReceiverEntry does not override, so the same
		// object that was registered must be passed.
		if (listeners.contains(unregisteredEntry)) {
			listeners.remove(unregisteredEntry);
		}
	}
}
