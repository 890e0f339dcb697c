/*
 * Shows a dialog with no title, yes, no and later buttons, and an optional text block. Yes and no
 * both store rateAppKey as true, and yes also calls AppUtils.openMarket. Later dismisses the
 * dialog and starts a TimeoutTimer with the current snooze interval. showAgain shows the dialog
 * and shrinks that interval for the next snooze.
 */
package free.mp3.music.downloader.v3.core;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.AppUtils;

public class LikesDialog extends Dialog implements View.OnClickListener {

	final Context context;
	/**
	 * Delay in ms handed to the next TimeoutTimer; showAgain halves it while it is above 60000 and
	 * otherwise sets it to 60000, so successive shows give 150000, 75000, 37500, then 60000 from
	 * then on.
	 */
	private long snoozeMillis = 300000; // 5 minutes

	final Button yesButton;
	final Button noButton;
	final Button laterButton;

	public LikesDialog(Context context, String likesText) {

		super(context);
		this.context = context;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.l_d_r);

		yesButton = (Button) this.findViewById(R.id.btnYes);
		noButton = (Button) this.findViewById(R.id.btnNo);
		laterButton = (Button) this.findViewById(R.id.btnLater);
		TextView textHeader = (TextView) this.findViewById(R.id.txtLikesHead);
		EditText likesEditText = (EditText) this.findViewById(R.id.txtLikes);

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);

		// A null or empty text hides both the header and the field.
		if (likesText != null && !likesText.equals("")) {

			textHeader.setVisibility(View.VISIBLE);
			likesEditText.setVisibility(View.VISIBLE);
			likesEditText.setText(likesText);

		} else {

			textHeader.setVisibility(View.GONE);
			likesEditText.setVisibility(View.GONE);
		}

	}

	final void showAgain() {

		this.show();

		if (snoozeMillis > 60000)
			snoozeMillis = snoozeMillis / 2;
		else
			snoozeMillis = 60000;

	}

	private void snooze() {
		this.dismiss();
		new TimeoutTimer(this, snoozeMillis, 1000).start();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.btnYes:
				SettingsManager.getInstance().putBoolean(SettingsManager.rateAppKey, Boolean.valueOf(true));
				AppUtils.openMarket(v.getContext(), null);
				dismiss();
				break;

			case R.id.btnNo:
				SettingsManager.getInstance().putBoolean(SettingsManager.rateAppKey, Boolean.valueOf(true));
				dismiss();
				break;

			case R.id.btnLater:
				snooze();
				break;
		}

	}
}
