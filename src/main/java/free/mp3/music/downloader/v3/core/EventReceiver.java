/*
 * Broadcast receiver whose onReceive takes no action on any intent delivered to it.
 */
package free.mp3.music.downloader.v3.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EventReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
