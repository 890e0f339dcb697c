/*
 * Wraps the app's SharedPreferences in one process-wide instance and loads preference key names
 * from string resources into static fields, so other code uses these fields as keys. init must run
 * with a Context before getInstance returns non-null and before any key field holds anything but
 * null. Each put commits at once on the calling thread; failures in puts and gets are reported to
 * the analytics tracker instead of thrown, and getters then return the supplied default.
 */
package free.mp3.music.downloader.v3.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;

public class SettingsManager {
	/**
	 * Set from the Context first passed to init and held for the life of the process.
	 */
	private static Context appContext;
	/**
	 * Key names below stay null until init runs.
	 */
	public static String downloadFolderKey;
	public static String downloadCountKey;
	public static String adHintKey;
	public static String putAdsKey;
	public static String createArtistSubfolderKey;
	public static String askLeaveAppWithConfirmKey;
	public static String leaveAppWithConfirmKey;
	public static String searchLimitKey;
	public static String searchImagesKey;
	public static String searchFileSizeKey;
	public static String searchCoverArtKey;
	public static String fullScreenKey;
	public static String musicPlayerKey;
	public static String playerSearchBarAtBottomKey;
	public static String searchBarAtBottomKey;
	public static String rateAppKey;
	public static String termsAgreedKey;
	public static String playerKey;
	public static String searchKey;

	private SharedPreferences prefs;
	/**
	 * One editor serves every put; since each put commits at once, no changes wait unsaved between
	 * calls.
	 */
	private SharedPreferences.Editor editor;
	private static SettingsManager instance;

	private SettingsManager(Context context) {
		appContext = context;
		// The preferences file is named after the package.
		prefs = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
		editor = prefs.edit();

		rateAppKey = appContext.getString(R.string.settings_rateapp);
		downloadCountKey = appContext.getString(R.string.download_count);
		downloadFolderKey = appContext.getString(R.string.settings_DownloadFolder);
		askLeaveAppWithConfirmKey = appContext.getString(R.string.settings_AskLeaveAppWithC);
		leaveAppWithConfirmKey = appContext.getString(R.string.settings_LeaveAppWithC);
		searchLimitKey = appContext.getString(R.string.settings_SearchLimit);
		fullScreenKey = appContext.getString(R.string.settings_FullScreen);
		musicPlayerKey = appContext.getString(R.string.settings_MusicPlayer);
		searchBarAtBottomKey = appContext.getString(R.string.settings_SearchBarAtBottom);
		searchFileSizeKey = appContext.getString(R.string.settings_SearchFileSize);
		searchCoverArtKey = appContext.getString(R.string.settings_SearchCoverArt);
		playerSearchBarAtBottomKey = appContext.getString(R.string.settings_PlayerSearchBarAtBottom);
		createArtistSubfolderKey = appContext.getString(R.string.settings_CreateArtistSubfolder);
		termsAgreedKey = appContext.getString(R.string.dialog_TermsAgreed);
		searchImagesKey = appContext.getString(R.string.settings_SearchImages);
		adHintKey = appContext.getString(R.string.dialog_AdHint);
		searchKey = appContext.getString(R.string.dialog_Search);
		playerKey = appContext.getString(R.string.dialog_Player);
		putAdsKey = appContext.getString(R.string.settings_PutAds);
	}

	public static SettingsManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call counts; later calls are ignored along with their Context.
	 */
	public static void init(Context context) {
		if (instance == null) {
			instance = new SettingsManager(context);
		}
	}

	public void putInt(String name, int value) {
		try {
			editor.putInt(name, value);
			// commit writes to storage before returning, blocking the caller until then.
			editor.commit();
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
	}

	/**
	 * A null value fails when it is unboxed inside the try, so it is tracked and nothing is
	 * written.
	 */
	public void putBoolean(String name, Boolean value) {
		try {
			editor.putBoolean(name, value);
			editor.commit();
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
	}

	public void putString(String name, String value) {
		try {
			editor.putString(name, value);
			editor.commit();
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
	}

	public int getInt(String name, int value) {
		try {
			// Returns the default when the key is absent; a stored value of another type makes
			// getInt throw, which is tracked, and the default is returned.
			value = prefs.getInt(name, value);
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return value;
	}

	public String getString(String name, String value) {
		try {
			value = prefs.getString(name, value);
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return value;
	}

	public boolean getBoolean(String name, Boolean value) {
		// value must not be null: it is unboxed here, before the try, so a null throws to the
		// caller.
		boolean result = value;
		try {
			result = prefs.getBoolean(name, value);
		} catch (Exception ex) {
			EasyTracker.getTracker().trackException(ex.getMessage(), false);
		}
		return result;
	}

}
