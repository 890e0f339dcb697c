/*
 * Closes the owning AnchoredPopup on a touch outside it, detaching its content as
 * AnchoredPopup.dismiss does; returning false lets every other touch reach the popup normally.
 */
package free.mp3.music.downloader.v3.core;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
	final AnchoredPopup popup;
	
	PopupTouchListener(AnchoredPopup popup) {
		this.popup = popup;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
    	if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
    		popup.popupWindow.dismiss();
    		popup.popupWindow.setContentView(null);
    		handled = true;
    	}
		return handled;
	}
}
