/*
 * Main screen that builds the tabbed player UI through the PlaybackPanel singleton, restores the
 * selected tab after recreation, and routes the back and search keys to tab switches or a
 * leave-app dialog. Each resume starts a timer, shows the license dialog until terms are accepted,
 * and registers a result receiver with ResultBroadcaster; each pause unregisters that receiver and
 * cancels the timer. Results arrive in onResult and are posted to a Handler made in setupUi, so
 * views are updated on the thread that created it. Settings rows call handleClickForCheckBox to
 * flip and store a boolean preference.
 */
package free.mp3.music.downloader.v3.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.AppUtils;
import free.mp3.music.downloader.v3.MyTabHost;
import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.dialogs.views.DownloadsFragment;
import free.mp3.music.downloader.v3.dialogs.views.LikeRateFragment;
import free.mp3.music.downloader.v3.dialogs.views.SearchBarFragment;
import free.mp3.music.downloader.v3.dialogs.views.SearchResultsFragment;
import free.mp3.music.downloader.v3.dialogs.views.SettingsFragment;
import free.mp3.music.downloader.v3.core.ActionCodes;
import free.mp3.music.downloader.v3.core.Base64Utils;
import free.mp3.music.downloader.v3.core.BaseActivity;
import free.mp3.music.downloader.v3.core.DownloadCallback;
import free.mp3.music.downloader.v3.core.MessageDialog;
import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.ReceiverEntry;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.ResultCallbackReceiver;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.network.ConnectivityMonitor;

import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends BaseActivity implements DownloadCallback{
	
    /**
     * Built in setupUi during onCreate, so it exists before the first resume registers it.
     */
    private ReceiverEntry resultSubscription;
    /** Started on each resume and cancelled on each pause, so one update check is pending. */
    private DelayedTaskTimer updateTimer;
    private static boolean initialized = false;
    /**
     * Created in setupUi on the thread running onCreate; the result receiver and onResult both
     * deliver through it.
     */
    private Handler uiHandler;
    
    /**
     * Order matters here. The window is configured before setContentView, the panel's views are
     * bound before tabs are added, and all tabs exist before one is selected by tag.
     */
    private void setupUi(Bundle saved) {
        // --- optimize size and title bar ---
        AppUtils.configureWindow(this.getWindow());
        // populate content
        setContentView(R.layout.m);
        Context ctx = this.getApplicationContext();
        
        uiHandler = new Handler();
    	
        try {
        	// A failed registration is only printed, so the UI still loads without connectivity
        	// monitoring.
        	ConnectivityMonitor.register(this);
        } catch (Exception exc) {
        	exc.printStackTrace();
        }
        
        PlaybackPanel.getInstance().setupViews(this, (TextSwitcher) this.findViewById(R.id.GlobalProgressText), (ProgressBar) this.findViewById(R.id.GlobalProgress),
        		(MyTabHost) this.findViewById(android.R.id.tabhost), (TabWidget)this.findViewById(android.R.id.tabs),
        		(HorizontalScrollView) this.findViewById(R.id.horizontalScrollView), (ViewPager)this.findViewById(R.id.viewPager));
        PlaybackPanel.getInstance().bindViews((LinearLayout)this.findViewById(R.id.playerUi), (LinearLayout)this.findViewById(R.id.songInfoHolder),
                 (TextView)this.findViewById(R.id.songTitle), (TextView) this.findViewById(R.id.songDuration), 
                 (TextView) this.findViewById(R.id.songCurrent), (SeekBar) this.findViewById(R.id.songProgress), 
                 (ImageButton) this.findViewById(R.id.btnPlay), (ImageButton)this.findViewById(R.id.btnNext), 
                 (ImageButton)this.findViewById(R.id.btnPrevious), (ImageButton)this.findViewById(R.id.btnStop), 
                 (TextView)this.findViewById(R.id.songArtist));
        
        // Tabs are added in display order: welcome, search, player, downloads, settings. The
        // string forms of the ActionCodes values are the tags that selectTab matches later.
        PlaybackPanel.getInstance().addTab(LikeRateFragment.class, ActionCodes.TAB_WELCOME,  ctx.getString(R.string.tab_welcome), null, false);
        PlaybackPanel.getInstance().addTab(SearchResultsFragment.class, ActionCodes.TAB_SEARCH, ctx.getString(R.string.tab_search), null, false);
        PlaybackPanel.getInstance().addTab(SearchBarFragment.class, ActionCodes.TAB_PLAYER, ctx.getString(R.string.tab_player), null, false);
        PlaybackPanel.getInstance().addTab(DownloadsFragment.class, ActionCodes.TAB_DOWNLOADS, ctx.getString(R.string.tab_downloads), null, false);
        PlaybackPanel.getInstance().addTab(SettingsFragment.class, ActionCodes.TAB_SETTINGS, ctx.getString(R.string.tab_settings), null, false);
        
        // Restores the saved tab, or opens the search tab (TAB_SEARCH) on a fresh start.
        if (saved != null) {
            PlaybackPanel.getInstance().selectTab(saved.getString("tab"));
        } else {
            PlaybackPanel.getInstance().selectTab(String.valueOf(ActionCodes.TAB_SEARCH));
        }
        
        // The receiver gets uiHandler and this activity as its listener, so delivered results
        // reach onResult.
        ResultCallbackReceiver resultReceiver = new ResultCallbackReceiver(uiHandler);
        resultReceiver.setListener(this);
        // resultSubscription is registered on every resume and unregistered on every pause.
        resultSubscription = new ReceiverEntry(resultReceiver, 0);
    }
    
    /**
     * Opens a connection with redirects off, sets request headers and a method whose names and
     * values come from Base64Utils.decodeString, and returns one response header field chosen the
     * same way. Returns null if any step throws, and always disconnects in finally. Because
     * redirects are not followed, the headers read are those of the first response, not of a
     * redirect target.
     */
    final String fetchHeaderWithoutRedirects(String url){
    	HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false); // tell system not to follow redirects for this connection

			conn.setRequestProperty(Base64Utils.decodeString("7Vm0wd2VFNUhTWGhWV0d4VVlUSm9WbGx0ZEV0VU1WcHpWbTVrYUZKc1NsbGFWV1JIVkd4YWRWRnJaRlppUmtwNlZsWmFWMVpWTVVWaGVqQTk="), Base64Utils.decodeString("CVFc5NmFXeHNZUzgxTGpBZ0tGZHBibVJ2ZDNNZ1RsUWdOaTR4T3lCWFQxYzJORHNnY25ZNk5TNHdLU0JIWldOcmJ5OHlNREV3TURFd01TQkdhWEpsWm05NEx6VXVNQT09"));
			conn.setRequestProperty(Base64Utils.decodeString("FVmxaYWExUXlSbk5qUm14U1lXdEZPUT09"), Base64Utils.decodeString("CZEdWNGRDOW9kRzFzTEdGd2NHeHBZMkYwYVc5dUwzaG9kRzFzSzNodGJDeGhjSEJzYVdOaGRHbHZiaTk0Yld3N2NUMHdMamtzS2k4cU8zRTlNQzQ0"));
			conn.setRequestProperty(Base64Utils.decodeString("5VmxaYWExUXlSbk5qUm14U1lXdEtUbFpzV21GTlZtUlZVMVJXYUUxcldsbFViR013VUZFOVBRPT0="), Base64Utils.decodeString("FVmpKd1QyUXlUa2hVYTFKc1VqTlNhRlpxUm5kbGJHUlhZVVpPYVZGVU1Eaz0="));
			conn.setRequestProperty(Base64Utils.decodeString("IVm0weE5GbFdiRmhTV0doV1YwZDRWRmx0Y3pGalZsWjBUVlJTVmsxWGVGbGFSVll3VmxkS1IyTkljRnBXVjAweFdWWlZlRmRIVmtWUmJGWlhZbFpHTTFaclpEUlpWMUpJVm10a2FWSnRhRzlVVjNoSFRteGFWbGRyV2xCV2EwcFRWVVpSZDFCUlBUMD0="), Base64Utils.decodeString("2Wlc0dFZWTT0="));
			conn.setRequestProperty(Base64Utils.decodeString("CUVdOalpYQjBMVU5vWVhKelpYUT0="), Base64Utils.decodeString("5VmxSR1lWUXhWa1psUmxaaFpXeEtVRlpyWkRCTlJsSlhWR3BTVGxZeFNrbFdNV2hUVlVaS1NWVnFVbFpTYkVwRFdrWlZNVTVYVVhwU2JFSk9UVVpWTVZaR1ZrNU5SVEV6VUZRd1BRPT0="));
			// This header's value is a decoded prefix followed by the app's package name.
			conn.setRequestProperty(Base64Utils.decodeString("HVm0weE5HRnRWa2RYV0d4VVlrZFNjVlZ0TVRSV1ZteHpZVWM1YWxadFVqRlphazVyVlVaV1ZVMUVhejA9"), Base64Utils.decodeString("7Vm1wR1lWWXlTWGhXV0dST1ZsZG9WbGxVUm1GalJsSlZVbTVrVldKSVFrcFphazVyVlVaV1ZVMUVhejA9")+getPackageName());
			
			conn.setRequestMethod(Base64Utils.decodeString("CUjBWVQ=="));
			// 15000 ms means connecting gives up after 15 seconds.
			conn.setConnectTimeout(15000);
			conn.connect(); // connect
 
			String location = conn.getHeaderField(Base64Utils.decodeString("4VmtWak5XRnNiRmxWYmtKcFRXcFJPUT09"));
			return location;
		} catch (Exception e) {
        	EasyTracker.getTracker().trackException(e.getMessage(), false);
			e.printStackTrace();
            return null;
		} finally {
			if (conn!=null){
				conn.disconnect();
			}
		}
	}
    
    /**
     * Runs on every resume, not once. Each resume creates a fresh timer and, while the terms flag
     * is false, a fresh license dialog.
     */
    private void runStartupChecks() {
    	
        updateTimer = new DelayedTaskTimer(this, 30000, 1000);
        updateTimer.start();
        
    	// The flag defaults to false, so the dialog appears on every resume until the stored value
    	// becomes true.
    	if (!SettingsManager.getInstance().getBoolean(SettingsManager.termsAgreedKey, false)) {
        	MessageDialog builder = new MessageDialog(this);
        	
            builder.setTitle("License Agreement");
            builder.setMessage(getString(R.string.license));
            
            // Declining is handled by ExitClickListener, and accepting by DismissClickListener,
            // which gets the dialog it belongs to.
            builder.setNegativeButton(getString(R.string.decline), new ExitClickListener(this));
            builder.setPositiveButton(getString(R.string.accept), new DismissClickListener(this, builder));
            
            builder.show();
        }
        ResultBroadcaster.register(resultSubscription);
        
        // Each resume records one screen view named after the package.
        EasyTracker.getTracker().trackView(getPackageName());
    }

    /**
     * The code argument is ignored; only this activity and the result bundle are handed to
     * UiUpdateRunnable.
     */
    @Override
    public void onResult(int code, Bundle result) {
        // make sure we're on the UI thread
        uiHandler.post(new UiUpdateRunnable(this, result));
    }
    
    /**
     * Called with a row layout. The first CheckBox child is toggled, its tag names the preference,
     * three preferences apply an immediate effect, and the new value is stored. Example: tapping a
     * row with an unchecked fullscreen box checks it, adds FLAG_FULLSCREEN and stores true. A row
     * without a CheckBox changes nothing.
     */
    public void handleClickForCheckBox(View v){
        LinearLayout row = (LinearLayout)v;
        for(int i=0;i<row.getChildCount();i++){
            View child = row.getChildAt(i);
            if(child instanceof CheckBox){
            	// Inverts the current state, so a checked box becomes unchecked and vice versa.
            	boolean isChecked = (((CheckBox)child).isChecked()) ? false : true;
            	((CheckBox)child).setChecked(isChecked);
            	// Each checkbox in such a row needs a tag holding its preference key; a null tag
            	// throws here.
            	String prefName = child.getTag().toString();
            	if(prefName.equals(SettingsManager.fullScreenKey)){
            		try {
	            		if(isChecked){
	            		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            		} else {
	            			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	            		}
            		} catch (Exception exc) {
                		EasyTracker.getTracker().trackException(exc.getMessage(), false);
                	}
            	} else if(prefName.equals(SettingsManager.musicPlayerKey)){
            		try {
	            		if(isChecked){
	            			PlaybackPanel.getInstance().showControls();
	            		} else {
	            			PlaybackPanel.getInstance().hideControls();
	            		}
            		} catch (Exception exc) {
                		EasyTracker.getTracker().trackException(exc.getMessage(), false);
                	}
            	} else if(prefName.equals(SettingsManager.leaveAppWithConfirmKey)){
            		try {
            			// Changing the leave behavior also stops onKeyDown from showing the leave
            			// dialog again, because askLeaveAppWithConfirmKey then reads false.
            			SettingsManager.getInstance().putBoolean(SettingsManager.askLeaveAppWithConfirmKey, false);
            		} catch (Exception exc) {
                		EasyTracker.getTracker().trackException(exc.getMessage(), false);
                	}
            	}
                // Stored for every checkbox after any immediate effect; the break means only the
                // first CheckBox in the row is handled.
                SettingsManager.getInstance().putBoolean(prefName, isChecked);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setupUi(saved);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // setupUi reopens this tab from the saved "tab" entry.
        outState.putString("tab", PlaybackPanel.getInstance().tabHost.getCurrentTabTag());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in setupUi.
        ConnectivityMonitor.unregister();
    }
    
    /**
     * For back, while askLeaveAppWithConfirmKey is true (its default), a dialog lets the user
     * choose. Otherwise leaveAppWithConfirmKey decides: true passes the key to the default
     * handling, and false switches to the previous tab. The search key jumps to the search tab,
     * and all other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Starts true, so back and search presses count as handled unless super is asked.
		boolean handled = true;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (SettingsManager.getInstance().getBoolean(SettingsManager.askLeaveAppWithConfirmKey, true)) {
           	 	MessageDialog dialog = new MessageDialog(this);
            	dialog.setTitle("Do you want to leave the app?");
            	dialog.setMessage("Define now, how the app should react,\nif you press the return button again:\n\n-Leave the app or\n-Switch to the last open tab\n(check this great feature ;))\n\nDon't forget:\nYou can leave the app anytime by pressing the Homebutton.\nYou can also change this setting anytime on the settings tab.");
            	dialog.setPositiveButton("Last tab", new LastTabListener(this, dialog));
            	// The key code and event are passed on for the "Leave App" button.
            	dialog.setNegativeButton("Leave App", new KeyDownClickListener(this, keyCode, event, dialog));
            	dialog.show();
        	} else {
        		if (SettingsManager.getInstance().getBoolean(SettingsManager.leaveAppWithConfirmKey, false)) {
        			handled = super.onKeyDown(keyCode, event);
        		} else {
	        		// When no previous tab is recorded, back does nothing but is still reported as
	        		// handled.
	        		if (PlaybackPanel.getInstance().previousTabTag != null) {
	        			PlaybackPanel.getInstance().selectTab(PlaybackPanel.getInstance().previousTabTag);
	        		}
        		}
        	}
    	} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            PlaybackPanel.getInstance().selectTab(String.valueOf(ActionCodes.TAB_SEARCH));
        } else {
    		handled = super.onKeyDown(keyCode, event);
    	}
    	return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call and the timer start in runStartupChecks on resume.
        ResultBroadcaster.unregister(resultSubscription);
        // Non-null here, because onResume always runs runStartupChecks, which creates the timer,
        // before any pause.
        updateTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        runStartupChecks();
    }
    
    /**
     * The View argument is unused; the search tab is selected by its tag.
     */
    public void openSearch(View v) {
        PlaybackPanel.getInstance().selectTab(ActionCodes.TAB_SEARCH.toString());
    }
    
    public void openSettings(View v) {
        // The settings tab is added again before being selected by its TAB_SETTINGS tag.
        PlaybackPanel.getInstance().addTab(SettingsFragment.class, ActionCodes.TAB_SETTINGS, v.getContext().getString(R.string.tab_settings), null, true);
        PlaybackPanel.getInstance().selectTab(ActionCodes.TAB_SETTINGS.toString());
    }
}
