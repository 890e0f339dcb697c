/*
 * Click handler for the negative button of SongEditPanel's delete confirmation dialog; it only
 * dismisses that dialog.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.view.View.OnClickListener;

class CancelDeleteListener implements OnClickListener
{
	final SongEditPanel panel;
	final MessageDialog dialog;
	
	CancelDeleteListener(SongEditPanel panel, MessageDialog dialog)
	{
		this.panel = panel;
		this.dialog = dialog;
	}

	public void onClick(View v) 
	{
		dialog.dismiss();		
	}

}
