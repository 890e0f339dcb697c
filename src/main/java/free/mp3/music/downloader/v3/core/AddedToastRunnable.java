/*
 * Shows a short toast on the given view's context when run; SongInfoPanel.download posts it to
 * that view's message queue.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.widget.Toast;

class AddedToastRunnable implements Runnable
{
	final SongInfoPanel panel;
	final View view;
	
	AddedToastRunnable(SongInfoPanel panel, View v)
	{
		this.panel = panel;
		this.view = v;
	}

	public void run()
	{
		Toast.makeText(view.getContext(), Base64Utils.decodeString("DVWtjNU0ySnRlSFpaVjFGbll6TlNhR051VW14YVFUMDk="), Toast.LENGTH_SHORT).show();		
	}

}
