/*
 * Shows a long toast on the given view's context when run. SongInfoPanel posts it when the chosen
 * track's URL matches one already in the active download list.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.widget.Toast;

class DuplicateToastRunnable implements Runnable
{
	final SongInfoPanel panel;
	final View view;
	
	DuplicateToastRunnable(SongInfoPanel panel, View v)
	{
		this.panel = panel;
		this.view = v;
	}
	
	public void run()
	{
		Toast.makeText(view.getContext(), Base64Utils.decodeString("GVm14a01HRnJOVlpOU0d4VVlteEtjMVV3V25kWlZscHhVbXRrYVdKSGVGaFpWVlV4V1ZVeFdHVkdiR0ZXVjJoNlYxWmFXbVF4WkhWVGJVWlhZWHBXUlZkc1dtdFZNV1JHVGxac1YySlhhRmhhVjNoaFRWWmFSbHBIY0ZCV2EwcFRWVVpSZDFCUlBUMD0="), Toast.LENGTH_LONG).show();						
	}
	
}
