/*
 * Writes the edited title, artist and album tags into a track's audio file off the UI thread, then
 * moves the file to a name and folder derived from those values. onPreExecute shows a progress
 * event and disables the save button. doInBackground runs writeTags, and onPostExecute passes its
 * Boolean to showResult, which restores the button and the panel's button row. The task reads and
 * updates SongEditPanel's views and track directly.
 */
package free.mp3.music.downloader.v3.core;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

class SaveTagsTask extends AsyncTask
{
	final SongEditPanel panel;
	
	SaveTagsTask(SongEditPanel panel)
	{
		super();
		this.panel = panel;
	}
	
	/**
	 * Only params[0] is used. The result is true only when the file existed and every step through
	 * the rescan finished without an exception; any exception is sent to analytics and yields
	 * false.
	 */
	protected Boolean writeTags(Track... params)
	{
		File fileToWrite;
		boolean success = false;
		
		try 
		{
			String newTitle;
			String newArtist;
			String newAlbum;			
			String newFileName;
			String fileExtension;			
			fileToWrite = new File(params[0].getPath());
			
			if(fileToWrite.exists())
			{
				AudioFile audioFile = AudioFileIO.read(fileToWrite);
				Tag tag = audioFile.getTag();
				fileExtension = MediaUtils.getFileExtension(fileToWrite);
				
				// The stored values are the fallbacks for any field left empty.
				newArtist = panel.song.getArtist();
				newTitle = panel.song.getTitle();					
				newAlbum = panel.song.getAlbum();
				
				// Input containing '/' is ignored, the stored value is kept instead
				if(panel.titleEdit.getText().length() > 0 && !panel.titleEdit.getText().toString().contains("/"))
					newTitle = panel.titleEdit.getText().toString();			
				
				if(panel.artistEdit.getText().length() > 0 && !panel.artistEdit.getText().toString().contains("/"))
					newArtist = panel.artistEdit.getText().toString();			
				
				if(panel.albumEdit.getText().length() > 0 && !panel.albumEdit.getText().toString().contains("/"))
					newAlbum = panel.albumEdit.getText().toString();
				
				tag.setField(FieldKey.TITLE, newTitle);
				tag.setField(FieldKey.ARTIST, newArtist);
				tag.setField(FieldKey.ALBUM, newAlbum);										
				AudioFileIO.write(audioFile);					
				newFileName = panel.filenameEdit.getText().toString();
				
				// A typed name is used only if it is non-empty, has no '/', and differs from the
				// current name; the extension is added when missing, so "song" with extension mp3
				// becomes "song.mp3". Otherwise the name is rebuilt from the new title and artist.
				if(newFileName.length() > 0 && !newFileName.contains("/") && !panel.song.getFileName().equals(newFileName))
				{
					if(!newFileName.endsWith("." + fileExtension))
						newFileName = newFileName + "." + fileExtension;
				}
				else			
					newFileName = MediaUtils.buildFileName(newTitle, newArtist, fileExtension);
								
				// The target folder depends on the new artist, so an artist change also moves the
				// file to another folder.
				File newFilePath = new File(MediaUtils.getMusicFilePath(panel.activity, newArtist) + "/" + newFileName);				
				MediaUtils.moveFile(fileToWrite, newFilePath);			
				
				// Removes the source if moveFile left it behind, then drops its folder once that
				// folder is empty.
				if(fileToWrite.exists())
					fileToWrite.delete();		
	
				if(fileToWrite.getParentFile().listFiles() != null)
					if(fileToWrite.getParentFile().listFiles().length <= 0)
					fileToWrite.getParentFile().delete();
				
				// The old media-store entry is deleted and the new path is scanned, so the library
				// picks up the moved file.
				panel.activity.getContentResolver().delete(panel.song.getMediaUri(), null, null);						
			
				new MediaScanner(panel.activity, newFilePath);
				success = true;
			}
			else
			{
				// When the file no longer exists, only the music folder root (null artist) is
				// rescanned and the result stays false.
				new MediaScanner(panel.activity, new File(MediaUtils.getMusicFilePath(panel.activity, null)));
			}
		} 
		catch (Exception e) 
		{
			EasyTracker.getTracker().trackException(e.getMessage(), false);	
		} 		
		
		return success;
	}
	
	/**
	 * On success it copies the fields into the track and closes the panel. On failure it resets
	 * title, artist and album to the track's values, but the filename field keeps what was typed.
	 * Either way the button row returns and the progress event is hidden.
	 */
	protected void showResult(Boolean data)
	{
		if(data)
		{
			panel.saveFields();
			Toast.makeText(panel.activity, Base64Utils.decodeString("FVmxjd2VHTXlUWGhqUmxKU1ltNUNjbFpxUVRGalZtUnpZVVU1YkdKSVFqRldiVFZQWVZaT1NHUkhOV0ZTYldoRVdWUkdjMWRXVm5SbFIwWlNaV3hGTlE9PQ=="), Toast.LENGTH_LONG).show();
			panel.dismiss();
		}
		else 
		{
			panel.titleEdit.setText(panel.song.getTitle());
			panel.artistEdit.setText(panel.song.getArtist());
			panel.albumEdit.setText(panel.song.getAlbum());
			Toast.makeText(panel.activity, Base64Utils.decodeString("5VmxkNGIxTXlWbGhUV0hCVVZqSlNjbFJYTVc5a01XeHlXa1phWVUxc1NscFZWekV3VjJ4a1IxTnVaRnBpVkVaeFYycEdUMVpzVmxsalJYQlVVbXR3ZGxZeWNFOVViVTEzWWtWc1ZHSllhSEZVVjNoYVpERndSbHBJVG10V2JrRXhWR3RSZDFCUlBUMD0="), Toast.LENGTH_LONG).show();
		}
		panel.saveButton.setEnabled(true);
		panel.saveButton.setClickable(true);		
		panel.editLayout.setVisibility(View.GONE);
		panel.buttonsLayout.setVisibility(View.VISIBLE);
		PlaybackPanel.getInstance().hideEvent(R.string.task_write_id3);
	}

	@Override
	protected Object doInBackground(Object... params) 
	{		
		return writeTags((Track[])params);
	}
	
	@Override
	protected void onPostExecute(Object data) 
	{		
		showResult((Boolean)data);
	}

	@Override
	protected void onPreExecute() 
	{		
		PlaybackPanel.getInstance().showEvent(R.string.task_write_id3);
		panel.saveButton.setEnabled(false);
		panel.saveButton.setClickable(false);
	}
}
