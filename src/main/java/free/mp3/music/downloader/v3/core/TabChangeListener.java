/*
 * Reacts to tab changes: it shows or hides the playback controls, tracks the current and previous
 * tab tags, then syncs the pager to the tab host and scrolls the strip so the selected tab is
 * centered.
 */
package free.mp3.music.downloader.v3.core;

import android.view.View;
import android.widget.TabHost;

import com.google.analytics.tracking.android.EasyTracker;

class TabChangeListener implements TabHost.OnTabChangeListener {
	final PlaybackPanel owner;
	TabChangeListener(PlaybackPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onTabChanged(String tabName) {
		PlaybackPanel.controlsLayout.setVisibility(View.VISIBLE);
		// Controls stay visible on the tab tagged TAB_PLAYER or when the music player setting
		// is on. Otherwise they are hidden.
		if (tabName.equals(ActionCodes.TAB_PLAYER.toString()))
		{
			PlaybackPanel.controlsLayout.setVisibility(View.VISIBLE);
			owner.showControls();
		} else if (SettingsManager.getInstance().getBoolean(SettingsManager.musicPlayerKey, false))
		{
			owner.showControls();
		} else {
			owner.hideControls();
		}
		
		// The tag is read from the pager's page before setCurrentItem below, so it names the page
		// shown before this change.
		if (owner.currentTabTag == null) {
			try {
				owner.currentTabTag = ((free.mp3.music.downloader.v3.ui.TabInfo) owner.pagerAdapter.tabs.get(owner.viewPager.getCurrentItem())).tag;
			} catch (Exception e) {
				e.printStackTrace();
				EasyTracker.getTracker().trackException(e.getMessage(), false);
			}
		} else if (!((free.mp3.music.downloader.v3.ui.TabInfo) owner.pagerAdapter.tabs.get(owner.viewPager.getCurrentItem())).tag.equals(owner.currentTabTag)) {
			// A different page moves the recorded tag into previousTabTag and clears the current
			// one, so the next change records again.
			owner.previousTabTag = owner.currentTabTag;
			owner.currentTabTag = null;
		}
		// The pager index is taken straight from the tab index, so tab i maps to page i.
		owner.viewPager.setCurrentItem(owner.tabHost.getCurrentTab());
		// getCenteredScrollX returns 0 if it fails, which scrolls the strip back to its start.
		owner.tabScroll.smoothScrollTo(owner.getCenteredScrollX(), 0);
	}
}
