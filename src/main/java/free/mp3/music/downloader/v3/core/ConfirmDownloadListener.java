/*
 * Handles the positive button of SongInfoPanel's existing-file dialog: it starts the download,
 * then closes the panel and then the dialog.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.view.View.OnClickListener;

class ConfirmDownloadListener implements OnClickListener
{
	final SongInfoPanel panel;
	
	ConfirmDownloadListener(SongInfoPanel panel)
	{
		this.panel = panel;
	}

	public void onClick(View v) 
	{
		panel.download(v);
		panel.dismiss();
		panel.dialog.dismiss();
	}
	
}
