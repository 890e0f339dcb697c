/*
 * Editor-action listener on SongEditPanel's album field; when Done fires it starts a SaveTagsTask
 * through saveTags.
 */
package free.mp3.music.downloader.v3.core;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

class SaveTagsOnEnterListener implements OnEditorActionListener
{
	final SongEditPanel panel;
	
	SaveTagsOnEnterListener(SongEditPanel panel)
	{
		this.panel = panel;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		if(actionId == EditorInfo.IME_ACTION_DONE)	
		{		
			panel.saveTags();
		}
		
		// False leaves the action unconsumed, so the TextView's default handling still runs.
		return false;
	}
	
}
