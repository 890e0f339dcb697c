/*
 * Application entry point that records the package's version code and name in static fields, then
 * initializes the app-wide singletons in a fixed order. It also frees the image caches when the
 * system reports low memory. A failed version lookup is tracked and leaves the defaults 999 and ""
 * in place, while initialization still runs.
 */
package free.mp3.music.downloader.v3;

import android.app.Application;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.DownloadManager;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.core.PlaybackPanel;
import free.mp3.music.downloader.v3.core.DownloadManager2;
import free.mp3.music.downloader.v3.core2.MusicRetriever;
import free.mp3.music.downloader.v3.core2.AlbumArtLoader;
import free.mp3.music.downloader.v3.sdk.ImageLoader;

public class MusicDownloaderApp extends Application {
	public static int versionCode = 999;
	public static String packageName = "";
	
    /**
     * Called from onCreate after the version fields are set. SettingsManager is initialized first;
     * AppUtils and MainActivity later read it through getInstance.
     */
    protected void initComponents() {
        Context context = getApplicationContext();
    	SettingsManager.init(context);
    	PlaybackPanel.init(context);
    	MusicRetriever.init(getContentResolver(), context);
    	ImageLoader.init(context);
    	DownloadManager2.initialize();
    	DownloadManager.initialize();
    } 
	@SuppressWarnings("deprecation")
	@Override 
    public void onCreate() {
        super.onCreate();
        try {
	    	versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
	    	packageName = getPackageName();
        } catch (Exception exc) {
        	EasyTracker.getTracker().trackException(exc.getMessage(), false);
        }
        initComponents();
        
    }
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		try {
	        // Both caches are cleared inside one try, so if the first call throws, the album art
	        // cache is not cleared.
	        ImageLoader.getInstance().clearCache();
	        AlbumArtLoader.clearCache();
        } catch (Exception exc) {
        	EasyTracker.getTracker().trackException(exc.getMessage(), false);
        }
	}
}
