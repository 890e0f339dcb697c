/*
 * Keeps a ViewPager and a MyTabHost in step, with one fragment page per tab. The constructor
 * installs this object as the pager's adapter and page listener. addTab records a TabInfo and the
 * TabSpec in parallel lists and adds the spec to the host, and getItem builds each page's fragment
 * from its TabInfo. Selecting a page reports a view name, may show a search hint dialog, updates
 * PlaybackPanel's tab tags and switches the host's tab.
 */
package free.mp3.music.downloader.v3.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.MyTabHost;
import free.mp3.music.downloader.v3.core.ActionCodes;
import free.mp3.music.downloader.v3.core.MessageDialog;
import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private final Context context;
	private final MyTabHost tabHost;
	/**
	 * tabs and tabSpecs stay index-aligned: entry i of each list describes page i.
	 */
	public final ArrayList tabs = new ArrayList();
	private final ArrayList tabSpecs = new ArrayList();
	/**
	 * Tag of the host's current tab at the moment the latest drag began, read when a page is
	 * selected.
	 */
	private String currentTag = null;

	/**
	 * Instantiates a new tab pager adapter.
	 *
	 * @param activity the activity
	 * @param tabHost the tab host
	 * @param pager the pager
	 */
	public TabPagerAdapter(FragmentActivity activity, MyTabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());
		context = activity;
		this.tabHost = tabHost;
		pager.setAdapter(this);
		pager.setOnPageChangeListener(this);
	}

	// Page scroll state changed; remembers the tab when dragging starts.
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			currentTag = tabHost.getCurrentTabTag();
		}
	}

	// Page scrolled.
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	// Page selected.
	@Override
	public void onPageSelected(int position) {
		String tabName = "";

		// Positions 0 to 4 map to analytics view names. Any other position is reported with an
		// empty name.
		switch (position) {
			case 0:
			tabName = "Welcome";
			break;
			case 1:
			tabName = "Search";
			break;
			case 2:
			tabName = "Player";
			break;
			case 3:
			tabName = "Downloads";
			break;
			case 4:
			tabName = "Settings";
			break;
		}

		EasyTracker.getTracker().trackView(tabName);
		// The hint appears on the search page while the searchKey setting is true, which is its
		// default when unset. Both buttons clear that setting, and the second button also opens
		// the settings tab.
		if (position == ActionCodes.TAB_SEARCH.longValue()) {
			if (SettingsManager.getInstance().getBoolean(SettingsManager.searchKey, true)) {
				MessageDialog dlg = new MessageDialog(context);
				dlg.setTitle("Good to know");
				dlg.setMessage(context.getString(R.string.searchHint));
				dlg.setPositiveButton(context.getString(android.R.string.ok), new DismissListener(this, dlg));
				dlg.setNegativeButton(context.getString(R.string.tab_settings), new SettingsListener(this, dlg));
				dlg.show();
			}
		}

		TabWidget widget = tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		// Tab views are kept from taking focus while the tab switches, and the old focusability is
		// restored afterwards.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// The tags alternate. With no current tag, the drag-start tag is stored; otherwise the
		// current tag moves to previousTabTag and current is cleared. For example, a first
		// selection stores the dragged-from tab, and the next selection moves it to previous.
		if (PlaybackPanel.getInstance().currentTabTag == null) {
			PlaybackPanel.getInstance().currentTabTag = currentTag;
		} else {
			PlaybackPanel.getInstance().previousTabTag = PlaybackPanel.getInstance().currentTabTag;
			PlaybackPanel.getInstance().currentTabTag = null;
		}

		tabHost.setCurrentTab(position);

		widget.setDescendantFocusability(oldFocusability);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		try {
			// Each tab's host content comes from a TabFactory, while the visible page is the
			// fragment that getItem returns.
			tabSpec.setContent(new TabFactory(context));
			String tab = tabSpec.getTag();
			TabInfo info = new TabInfo(tab, clss, args);

			// If the tag is already present nothing is added, so adding the same tag twice is
			// ignored.
			Boolean toBeAdded = true;
			for (TabInfo aTabInfo : (ArrayList<TabInfo>) tabs) {
				if (aTabInfo.tag.equals(tab)) {
					toBeAdded = false;
					break;
				}
			}

			if (toBeAdded) {
				tabs.add(info);
				tabSpecs.add(tabSpec);
				tabHost.addTab(tabSpec);
				notifyDataSetChanged();
			}
		} catch (Exception ex) {
			// Any exception is reported to analytics and not rethrown.
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
	}

	public boolean removeTab(String tag) {
		boolean success = false;
		try {
			int position = 0;
			// position ends as the index of the matching tag, or as the list size if no tag
			// matches, in which case the size checks below remove nothing. For example, removing b
			// from tags [a,b,c] gives position 1.
			for (Iterator<TabInfo> it = tabs.iterator(); it.hasNext();) {
				TabInfo info = it.next();
				if (info.tag.equals(tag)) {
					break;
				}
				position++;
			}

			if ((tabSpecs.size() - 1) >= position) {
				tabSpecs.remove(tabSpecs.get(position));
			}
			if ((tabs.size() - 1) >= position) {
				tabs.remove(tabs.get(position));
			}

			// Even when no tag matched, the host is moved to tab 0, cleared and refilled from the
			// remaining specs.
			tabHost.setCurrentTab(0);
			tabHost.clearAllTabs();
			for (Iterator<TabHost.TabSpec> it = tabSpecs.iterator(); it.hasNext();) {
				tabHost.addTab(it.next());
			}
			notifyDataSetChanged();
			// true only means no exception occurred, not that the tag was found.
			success = true;
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return success;
	}

	// Page count.
	@Override
	public int getCount() {
		return tabs.size();
	}

	// Fragment for the given page.
	@Override
	public Fragment getItem(int position) {
		TabInfo info = (TabInfo) tabs.get(position);
		// Each call creates a new fragment from the stored class name and args for that page.
		return Fragment.instantiate(context, info.clazz.getName(), info.args);
	}

}
