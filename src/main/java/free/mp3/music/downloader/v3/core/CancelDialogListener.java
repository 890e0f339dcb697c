/*
 * Dismisses SongInfoPanel's shared dialog, shown when the local file already exists, and leaves
 * the panel itself open.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.view.View.OnClickListener;

class CancelDialogListener implements OnClickListener
{
	final SongInfoPanel panel;
	
	CancelDialogListener(SongInfoPanel panel)
	{
		this.panel = panel;
	}

	public void onClick(View v)
	{
		panel.dialog.dismiss();
	}

}
