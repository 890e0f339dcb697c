/*
 * Static helpers used across the app for free space, carrier name, market links, window setup, URL
 * probing and the download folder. Every helper catches any exception, reports its message to the
 * analytics tracker as non-fatal, and falls back to a default result instead of throwing: 0, null,
 * false, or a toast.
 */
package free.mp3.music.downloader.v3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.SettingsManager;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUtils {
	/**
	 * Free bytes on the filesystem holding dir, computed as block size times available blocks. The
	 * long cast keeps the product from overflowing int before it is widened to float: 4096 bytes ×
	 * 1,000,000 blocks = 4,096,000,000, which is above the int maximum. Returns 0 if StatFs
	 * throws.
	 */
	public static float getFreeSpace(File dir) {
		float freeSpace = 0;
		try {
	    	StatFs stat = new StatFs(dir.getPath());
	    	freeSpace = (long) stat.getBlockSize() * stat.getAvailableBlocks();
	    	
        } catch (Exception exc) {
        	EasyTracker.getTracker().trackException(exc.getMessage(), false);
        }
    	return freeSpace;
	}
	
	/**
	 * Returns null when the telephony service lookup or the operator query throws.
	 */
	public static String getCarrierName(Context context) {
		String carrierName = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			carrierName = manager.getNetworkOperatorName();
		} catch (Exception exc) {
        	EasyTracker.getTracker().trackException(exc.getMessage(), false);
		}
		return carrierName;
    }
	
	/**
	 * Tries three fallbacks in turn: first the mobile market address, then the online market
	 * address if starting that activity throws, and last a long toast asking the user to search. A
	 * null packageName means this app's own package string from resources.
	 */
	public static void openMarket(Context context, String packageName) {
		try {
            Intent viewIntent  = new Intent(Intent.ACTION_VIEW);
            if(packageName == null){
            	viewIntent.setData(Uri.parse(context.getString(R.string.mobile_market_address)+context.getString(R.string.packagefull)));
            } else {
            	viewIntent.setData(Uri.parse(context.getString(R.string.mobile_market_address)+packageName));
            }
            context.startActivity(viewIntent);
        } catch (Exception exc) {
        	EasyTracker.getTracker().trackException(exc.getMessage(), false);
         	try {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            if(packageName == null){
	            	intent.setData(Uri.parse(context.getString(R.string.online_market_address)+context.getString(R.string.packagefull)));
	            } else {
	            	intent.setData(Uri.parse(context.getString(R.string.online_market_address)+packageName));
	            }
	            context.startActivity(intent);
         	} catch (Exception exc2) {
            	EasyTracker.getTracker().trackException(exc2.getMessage(), false);
         	  // ok it didn't work and now run away barefoot
         	  if(packageName == null){
         		 Toast.makeText(context, String.format(context.getString(R.string.please_search_for_on_android_market), context.getString(R.string.packagefull)), Toast.LENGTH_LONG).show();
         	  } else {
         		 Toast.makeText(context, String.format(context.getString(R.string.please_search_for_on_android_market), packageName), Toast.LENGTH_LONG).show();
         	  }
         	}
        }
    }
	
	/**
	 * requestFeature only works before the window's content is set, which is why setupUi calls
	 * this before setContentView. Fullscreen follows the stored setting, which defaults to off.
	 */
	@SuppressWarnings("deprecation")
	public static void configureWindow(Window window) {
		try {
			window.setGravity(Gravity.FILL);
	        window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        window.requestFeature(Window.FEATURE_NO_TITLE);
	        if(SettingsManager.getInstance().getBoolean(SettingsManager.fullScreenKey, false)){
		        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	}
	        
        } catch (Exception exc) {
        	EasyTracker.getTracker().trackException(exc.getMessage(), false);
        }
	}
	
	/**
	 * Sends a HEAD request and returns true only for a 200 response; with redirects off, a 301 or
	 * 302 counts as unavailable. setFollowRedirects is static, so it turns off redirect following
	 * for HttpURLConnection instances created afterwards anywhere in the process.
	 */
	public static boolean checkUrlAvailable(final String url) {
    	try {
        	HttpURLConnection.setFollowRedirects(false);
    	    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
    	    con.setRequestMethod("HEAD");
    	    return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
    	} catch (Exception exc) {
    		EasyTracker.getTracker().trackException(exc.getMessage(), false);
    	}
    	return false;
    }
	
	public static String getDownloadDirectory(Context context) {
		String downloadDirectory = null;
		try {
    		// The path is the external storage root plus the folder name from settings, falling
    		// back to the musicFolder resource string when no setting is stored.
    		File musicFolder = new File(Environment.getExternalStorageDirectory()+"/"+SettingsManager.getInstance().getString(SettingsManager.downloadFolderKey, context.getString(R.string.musicFolder)));
    		if (!musicFolder.isDirectory()) {
    			musicFolder.mkdirs(); // creating all directories in the path
    		}
    		downloadDirectory = musicFolder.getPath();
        } catch (Exception exc) {
        	EasyTracker.getTracker().trackException(exc.getMessage(), false);
        }
		// Null only when building or creating the path throws.
		return downloadDirectory;
	}
}
