package free.mp3.music.downloader.v3.core;

import android.support.v4.app.FragmentActivity;

/**
 * Base of MainActivity. PlaybackPanel and TabPagerAdapter take it as their FragmentActivity.
 */
public class BaseActivity extends FragmentActivity {
}
