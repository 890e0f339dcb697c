/*
 * Handles the positive button of SongEditPanel's delete dialog. It deletes the track's file and,
 * if that leaves the folder empty, the folder too. It then decides success by whether the file
 * still exists. On success it removes the media-store row, dispatches a list refresh and closes
 * the panel. In both cases the dialog is closed last.
 */
package free.mp3.music.downloader.v3.core;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;

import java.io.File;

class ConfirmDeleteListener implements OnClickListener
{
	final SongEditPanel panel;
	final MessageDialog dialog;
	
	ConfirmDeleteListener(SongEditPanel panel, MessageDialog dialog)
	{
		this.panel = panel;
		this.dialog = dialog;
	}
	
	public void onClick(View v) 
	{		
		File filePath = new File(panel.song.getPath());
		try
		{
			filePath.delete();		
	
			// Remove the folder as well once it is empty
			if(filePath.getParentFile().listFiles() != null)
				if(filePath.getParentFile().listFiles().length <= 0)
				filePath.getParentFile().delete();
		}
		catch(Exception e)
		{
			EasyTracker.getTracker().trackException(e.getMessage(), false);
		}
		
		// Success is judged by the file's absence, not by the return value of delete, so a file
		// that was already gone also counts as deleted.
		if(filePath.exists())
			Toast.makeText(v.getContext(), panel.activity.getString(R.string.error_not_deleted), Toast.LENGTH_SHORT).show();	
		else
		{												
			v.getContext().getContentResolver().delete(panel.song.getMediaUri(), null, null);				
			Bundle data = new Bundle();
			data.putString("ACTION", "REFRESHLIST");
			ResultBroadcaster.dispatch(4, data);
			Toast.makeText(v.getContext(), panel.activity.getString(R.string.file_successfully_deleted), Toast.LENGTH_SHORT).show();						
			panel.dismiss();				
		}
		
		dialog.dismiss();
	}
	
}
