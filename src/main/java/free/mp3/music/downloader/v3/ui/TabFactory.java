/*
 * Each call returns a new, empty View built on the stored context; the tag is ignored.
 */
package free.mp3.music.downloader.v3.ui;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * The pager shows each page, so a tab's own content is an empty view.
 */
class TabFactory implements TabHost.TabContentFactory {

	private final Context context;

	TabFactory(Context context) {
		this.context = context;
	}

	@Override
	public View createTabContent(String tag) {
		return new View(context);
	}
}
