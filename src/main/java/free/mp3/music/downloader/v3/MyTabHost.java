/*
 * TabHost whose empty onTouchModeChanged override skips the base class's reaction to touch mode
 * changes.
 */
package free.mp3.music.downloader.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

public class MyTabHost extends TabHost {
		  
	public MyTabHost(Context context) {
		super(context);
	}
	public MyTabHost(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	public void onTouchModeChanged(boolean isInTouchMode) {
	
	}
}
