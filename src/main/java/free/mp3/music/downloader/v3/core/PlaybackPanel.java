/*
 * Process-wide singleton that drives the tab strip, the event status area and the playback
 * controls. init creates it and its Handler, setupViews wires the tab host, pager and status
 * widgets, and bindViews wires the player controls. The tab and event methods need setupViews to
 * have run, since the tasks they post read those fields. Tab and event changes are posted as
 * Runnable tasks to the Handler and run in post order. Player actions leave as Bundles with an
 * ACTION key through ResultBroadcaster, or as a service intent, and helper classes in this package
 * read its fields directly.
 */
package free.mp3.music.downloader.v3.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.MyTabHost;
import free.mp3.music.downloader.v3.R;

import java.util.ArrayList;

public class PlaybackPanel implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Set once by init; getInstance returns null until then.
	 */
	private static PlaybackPanel instance;
	public LayoutInflater inflater;
	public MyTabHost tabHost;
	public ViewPager viewPager;
	public TabWidget tabWidget;
	public HorizontalScrollView tabScroll;

	/**
	 * Static so TabChangeListener can reach it through the class; bindViews assigns it.
	 */
	static LinearLayout controlsLayout;
	private static LinearLayout progressLayout;
	private TextView artistText, titleText;
	private TextView positionText, durationText;
	private SeekBar seekBar;
	private ImageButton playPauseButton;
	private ImageButton stopButton, nextButton, previousButton;
	/**
	 * Set by a long press, so that the click which follows on release skips the single track-skip
	 * action.
	 */
	private boolean previousHeld = false, nextHeld = false;
	/**
	 * Seek bar thumb animation, started and stopped by setPlaying.
	 */
	private AnimationDrawable animation;
	
	public free.mp3.music.downloader.v3.ui.TabPagerAdapter pagerAdapter;
	/**
	 * Tab ids kept by callers; RemoveTabTask deletes an id here only when the adapter actually
	 * removed that tab.
	 */
	public ArrayList<Long> tabIds = new ArrayList<Long>();
	/**
	 * String resource ids of ongoing events, without duplicates; ShowEventTask adds them and
	 * HideEventTask removes them.
	 */
	public ArrayList<Integer> pendingEvents = new ArrayList<Integer>();
	
	/**
	 * Maintained by TabChangeListener; a null currentTabTag means the next tab change records the
	 * pager's page tag.
	 */
	public String currentTabTag = null;
	public String previousTabTag = null;
	
	ProgressBar progressBar;
	TextSwitcher eventSwitcher;
	Handler handler = null;
	Context context;
	android.support.v4.app.FragmentActivity activity;
	
	private PlaybackPanel(Context context)
	{
		// new Handler() binds to the Looper of the thread calling init, so every posted task runs
		// on that thread.
		handler = new Handler();
		this.context = context;
	}
	
	View createClosableTabView(String tabName, Long tabId) {
		View tabIndicator = inflater.inflate(R.layout.e_t, null);
        
	    TextView tv = (TextView) tabIndicator.findViewById(R.id.tabsText);
	    tv.setText(tabName);
	    
	    TextView closeText = (TextView)tabIndicator.findViewById(R.id.close);
	    closeText.setVisibility(View.VISIBLE);
	    // Each close label gets its own listener that carries this tab's id.
	    closeText.setOnClickListener(new CloseTabListener(this, tabId));
	    
	    return tabIndicator;
	}
	
	/**
	 * One instance per direction so removeCallbacks can cancel the exact repeating task that was
	 * posted.
	 */
	private Runnable fastForwardTask = new FastForwardTask(this);
	private Runnable fastBackwardTask = new FastBackwardTask(this);
	
	public static PlaybackPanel getInstance() { 
		return instance;
	}
	
	/**
	 * Only the first call creates the panel; later calls keep the first context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new PlaybackPanel(context);
		}
	}
	
	/**
	 * showFullList rewrites the switcher with every pending event; false keeps whatever text it
	 * already shows.
	 */
	void showEvents(boolean showFullList)
	{
		if (showFullList) {
			String list = "";
			for (Integer event : pendingEvents) {
				// Prepending reverses the order: pending [A, B] yields "- B\n- A\n", so the newest
				// event is listed first, and trim drops the final newline.
				list = "- " + context.getString(event) + "\n" + list;
			}
			eventSwitcher.setText("ongoing events:\n" + list.trim());
		}
		eventSwitcher.setVisibility(View.VISIBLE);
		eventSwitcher.invalidate();
		// Each call starts its own 5000 ms timer, whose finish hides the switcher; timers from
		// earlier calls keep running.
		StatusCountDownTimer timer = new StatusCountDownTimer(this, 5000, 1000);
		timer.start();
	}
	
	View createTabView(String tabName) {
		View tabIndicator = inflater.inflate(R.layout.e_t, null);
        
	    TextView tv = (TextView) tabIndicator.findViewById(R.id.tabsText);
	    tv.setText(tabName);
	    
	    return tabIndicator;
	}
	
	// scroll offset that centers the current tab in the tab strip
	final int getCenteredScrollX() {
	    try {
	    	// Example: tab left 300, tab width 100 and host width 400 give 300 - 200 + 50 = 150,
	    	// which puts the tab's center at the host's center.
	    	int diff = (tabWidget.getChildTabViewAt(tabHost.getCurrentTab()).getLeft() - (tabHost.getWidth()/2)) + (tabWidget.getChildTabViewAt(tabHost.getCurrentTab()).getWidth()/2);
		    // A tab near the start gives a negative offset; left 50 gives -100, which is clamped
		    // to 0.
		    return diff < 0 ? 0 : diff;
	    } catch (Exception e) {
	    	// Any failure, such as no child view at the current index, is reported and yields 0.
	    	EasyTracker.getTracker().trackException(e.getMessage(), false);
	    }
	    return 0;
	}
	
	public void setupViews(android.support.v4.app.FragmentActivity activity, TextSwitcher eventSwitcher, ProgressBar progressBar, MyTabHost tabHost, TabWidget tabWidget, HorizontalScrollView tScroll, ViewPager pager) {
		this.activity = activity;
		this.tabHost = tabHost;
		this.tabWidget = tabWidget;
		this.viewPager = pager;
		this.progressBar = progressBar;
		this.eventSwitcher = eventSwitcher;
		
		// The factory builds the two TextViews that the switcher alternates between, faded in and
		// out by the animations below.
		this.eventSwitcher.setFactory(new StatusViewFactory(this));
		this.eventSwitcher.setInAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in));
        this.eventSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out));
        this.progressBar.setOnClickListener(new StatusToggleListener(this));

		// Kept for createTabView and createClosableTabView, which inflate each tab indicator.
		this.inflater = (LayoutInflater)this.activity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		this.tabScroll = tScroll;
		// TabHost.setup must run before tabs are added; the adapter built next adds its tabs to
		// this host.
		this.tabHost.setup();
		this.pagerAdapter = new free.mp3.music.downloader.v3.ui.TabPagerAdapter(this.activity, this.tabHost, this.viewPager);
		// Registered last, so a tab change already finds the pager adapter set.
		this.tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}
	
	public void bindViews(LinearLayout controls, LinearLayout progressParent, TextView title, TextView startText, TextView endText, SeekBar seekBar, ImageButton playPause, ImageButton next, ImageButton previous, ImageButton stop, TextView artist)
	{
		PlaybackPanel.controlsLayout = controls;
		PlaybackPanel.progressLayout = progressParent;
		this.titleText = title;
		this.positionText = startText;
		this.durationText = endText;
		this.artistText = artist;
		
		// A throwaway ImageView turns the drawable resource into an AnimationDrawable, which
		// becomes the seek bar thumb.
		View v = new ImageView(this.context);
        v.setBackgroundResource(R.drawable.n);
        animation = (AnimationDrawable) v.getBackground();
        this.seekBar = seekBar;
        this.seekBar.setThumb(animation);
        this.playPauseButton = playPause;
        this.stopButton = stop;
    	this.nextButton = next;
    	this.previousButton = previous;
    	
		this.playPauseButton.setOnClickListener(this);
		this.stopButton.setOnClickListener(this);
    	// Next and previous get click, touch and long-click listeners: a long click starts
    	// seeking, a touch release stops it, and a plain click skips tracks.
    	this.nextButton.setOnClickListener(this);
    	this.previousButton.setOnClickListener(this);
    	this.nextButton.setOnTouchListener(this);
    	this.previousButton.setOnTouchListener(this);
    	this.nextButton.setOnLongClickListener(this);
    	this.previousButton.setOnLongClickListener(this);
    	
    	this.seekBar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Tab changes are posted rather than run inline, so they run on the handler's thread in call
	 * order.
	 */
	public void addTab(Class fragmentClass, Long tabId, String text, Bundle b, boolean allowClose) {
		handler.post(new AddTabTask(this, tabId, allowClose, text, fragmentClass, b));
	}
	
	public void showEvent(Integer event)
	{
		handler.post(new ShowEventTask(this, event));
	}
	
	public void removeTab(Long tabId, boolean removeReference) {
		handler.post(new RemoveTabTask(this, tabId, removeReference));
	}
	
	public void selectTab(String tag) {
		handler.post(new TabSelectTask(this, tag));
	}
	
	public void updateNowPlaying(String songTitle, String songArtist, int songDuration, int currentPosition, int percentage) {
		this.artistText.setText(songArtist);
		this.titleText.setText(songTitle);
		this.positionText.setText(MediaUtils.formatDuration(songDuration));
		this.durationText.setText(MediaUtils.formatDuration(currentPosition));
		progressLayout.setVisibility(View.VISIBLE);
		this.seekBar.setVisibility(View.VISIBLE);
		// Max is the song length, so progress is drawn on the same scale; 90000 of 180000 fills
		// half the bar.
		this.seekBar.setMax(songDuration);
		this.seekBar.setProgress(currentPosition);
		this.seekBar.setSecondaryProgress(percentage);
	}
	
	public void setPlaying(boolean isPlaying, boolean hideAfter) {
		if (isPlaying)
		{
			this.playPauseButton.setImageResource(R.drawable.ic_media_pause);
			this.animation.start();
		}
		else
		{
			this.playPauseButton.setImageResource(R.drawable.ic_media_play);
			this.animation.stop();
			if (hideAfter)
			{
				// Only a pause or stop with hideAfter set also hides the progress row and seek
				// bar.
				hideProgress();
			}
		}
	}
	
	public void hideProgress()
	{
		progressLayout.setVisibility(View.GONE);
		this.seekBar.setVisibility(View.GONE);
	}
	
	public void hideEvent(Integer event)
	{
		handler.post(new HideEventTask(this, event));
	}
	
	public void showControls() {
		controlsLayout.setVisibility(View.VISIBLE);
	}
	
	public void hideControls() {
		controlsLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v == playPauseButton)
		{
			// Play/pause goes to the player service as an intent, while the other buttons dispatch
			// Bundles through ResultBroadcaster.
			activity.startService(new Intent("free.mp3.music.downloader.v3.player.action.TOGGLE_PLAYBACK"));
		}
		else if (v == stopButton)
		{
			Bundle data = new Bundle();
			data.putString("ACTION", "SONG_STOP");
			ResultBroadcaster.dispatch(5, data);
		}
		else if(v == nextButton)
		{
			if(!nextHeld) //check if long-holding was performed
			{
				Bundle data = new Bundle();
				data.putString("ACTION", "SONG_PLAY_NEXT");
				ResultBroadcaster.dispatch(5, data);
			}
			// Cleared on every click, so the next short press skips a track again.
			nextHeld = false;
		}
		else if(v == previousButton)
		{
			if(!previousHeld)
			{
				Bundle data = new Bundle();
				data.putString("ACTION", "SONG_PLAY_PREVIOUS");
				ResultBroadcaster.dispatch(5, data);
			}
			previousHeld = false;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if(v == nextButton)
		{
			nextHeld = true;
			// The first fast-forward step runs after 100 ms and then keeps reposting itself.
			handler.postDelayed(fastForwardTask, 100);
		}
		else if(v == previousButton)
		{
			previousHeld = true;
			handler.postDelayed(fastBackwardTask, 100);
		}
		// Returning false lets the click also fire on release, which is why onClick checks the
		// held flags.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Filtering on fromUser keeps the setProgress calls from updateNowPlaying from being sent
		// back as seeks.
		if(fromUser)
		{
			Bundle data = new Bundle();
			data.putString("ACTION", "SONG_SEEKTO");
			data.putInt("SEEKPOSITION", seekBar.getProgress());
			ResultBroadcaster.dispatch(5, data);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent ev) {
		if(view == previousButton)
		{
			switch(ev.getAction())
			{
			// The repeating seek task is cancelled when the finger lifts.
			case MotionEvent.ACTION_UP:
				if(previousHeld)
				{
					handler.removeCallbacks(fastBackwardTask);
				}
				break;
			}
		}
		else if(view == nextButton)
		{
			switch(ev.getAction())
			{
			case MotionEvent.ACTION_UP:
				if(nextHeld)
				{
					handler.removeCallbacks(fastForwardTask);
				}
				break;
			}
		}
		// Returning false leaves the event unconsumed, so click and long-click detection still
		// run.
		return false;
	}
}
