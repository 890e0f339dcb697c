/*
 * Shows a dialog without a system title bar whose title, message and up to two buttons come from
 * the l_d layout. Giving a button text and a listener makes that button and the button row
 * visible. While autoDismiss is true, the back and search keys are consumed with a toast instead
 * of closing the dialog.
 */
package free.mp3.music.downloader.v3.core;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import free.mp3.music.downloader.v3.R;

public class MessageDialog extends Dialog {
	
	private TextView titleView;
	private TextView messageView;
	private LinearLayout buttonContainer;
	private Button positiveButton;
	private Button negativeButton;
	
	private boolean buttonShown = false;
	
	private boolean autoDismiss = true;
	
	final Context context;
	
	public MessageDialog(Context context) {
		super(context);
		this.context = context;
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_d);
		titleView = (TextView) findViewById(R.id.txtTitle);
		messageView = (TextView) findViewById(R.id.txtMessage);
		buttonContainer = (LinearLayout) findViewById(R.id.buttonHolder);
		positiveButton = (Button) findViewById(R.id.btnPositive);
		negativeButton = (Button) findViewById(R.id.btnNegative);
	}
	
	/**
	 * Overloads Dialog.setTitle(CharSequence); a String argument picks this one, which fills the
	 * layout's own title view.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	private void setButton(boolean positive, String text, android.view.View.OnClickListener listener) {
		Button button = positive ? positiveButton : negativeButton;
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
		// Only decides which hint the back key shows in onKeyDown.
		buttonShown = true;
		buttonContainer.setVisibility(View.VISIBLE);
	}
	
	public void setPositiveButton(String text, android.view.View.OnClickListener listener) {
		setButton(true, text, listener);
	}
	
	public void setNegativeButton(String text, android.view.View.OnClickListener listener) {
		setButton(false, text, listener);
	}
	
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		boolean result = false;
		if(autoDismiss) {
			if(keyCode == android.view.KeyEvent.KEYCODE_BACK) {
				if(buttonShown)
					Toast.makeText(context, "Buttons are the way to go.", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "This dialog will automatically disappear.", Toast.LENGTH_SHORT).show();
			} else if(keyCode == android.view.KeyEvent.KEYCODE_SEARCH) {
				Toast.makeText(context, "Noo..", Toast.LENGTH_SHORT).show();
			}
			// Back and search return true without reaching Dialog, so they never cancel it; other
			// keys get the default handling.
			result = keyCode == android.view.KeyEvent.KEYCODE_BACK || keyCode == android.view.KeyEvent.KEYCODE_SEARCH || super.onKeyDown(keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
