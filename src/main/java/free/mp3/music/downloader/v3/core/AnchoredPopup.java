/*
 * Shows a full-width, content-high popup centered in the anchor view's window, with initialize and
 * onPrepare as hooks for subclasses. The constructor configures the window and installs a
 * PopupTouchListener that closes it on outside touches. show needs setContentView to have been
 * called first; it runs onPrepare, re-attaches the stored content and displays it. dismiss and the
 * listener detach the content from the window while contentView keeps it, so later show calls
 * still work.
 */
package free.mp3.music.downloader.v3.core;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import free.mp3.music.downloader.v3.R;

public class AnchoredPopup {
	protected final View anchorView;
	protected final Activity activity;
	final PopupWindow popupWindow;
	private View contentView;
	
	public AnchoredPopup(Activity activity, View anchorView) {
		this.activity = activity;
		this.anchorView = anchorView;

    	popupWindow = new PopupWindow(anchorView.getContext());
    	popupWindow.setWidth(WindowManager.LayoutParams.FILL_PARENT);
    	popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
    	popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    	popupWindow.setTouchable(true);
    	popupWindow.setFocusable(true);
    	
		popupWindow.setTouchInterceptor(new PopupTouchListener(this));
		// Runs inside the constructor, so a subclass override sees its own fields before their
		// initializers have run.
		initialize();
	}
	
	protected void initialize() { }
	
	protected void onPrepare() { }
	
	public void setContentView(View view) {
		contentView = view;
		popupWindow.setContentView(view);
	}
	
	private void prepareContent() {
		if(null == contentView)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		onPrepare();
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}
	
	public void show() {
		prepareContent();
		contentView.measure(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.Animations_GrowFromBottom);
		popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		popupWindow.dismiss();
		// show sets the content again from contentView, so the popup can be shown again.
		popupWindow.setContentView(null);
	}
}
