/*
 * Supplies the TextViews that the event switcher alternates between, each styled like a tab with a
 * background and 5 px padding; it needs setupViews to have set the activity first.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import free.mp3.music.downloader.v3.R;

class StatusViewFactory implements ViewSwitcher.ViewFactory {
	final PlaybackPanel owner;
	StatusViewFactory(PlaybackPanel owner) {
		this.owner = owner;
	}
	@Override
    public View makeView() {
        TextView t = new TextView(owner.activity);
        t.setTextAppearance(owner.activity, R.style.TabStyle);
        t.setBackgroundResource(R.drawable.b_i);
        t.setPadding(5, 5, 5, 5);
        return t;
    }
}
