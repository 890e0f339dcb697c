/*
 * Loads remote images into ImageViews off the UI thread, using a memory cache and a per-URL file
 * cache. init creates a single instance, and getInstance returns null until then. displayImage
 * records the URL each view now wants and shows a memory-cached bitmap at once. Otherwise it
 * submits a PhotosLoader to a five-thread pool, which calls getBitmap (file cache first, then the
 * network when ConnectivityMonitor reports CONNECTED) and posts a PhotoDisplayer to the UI thread.
 * isImageViewReused lets both tasks drop work for a view that has since been given another URL.
 */
package free.mp3.music.downloader.v3.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.network.ConnectionState;
import free.mp3.music.downloader.v3.network.ConnectivityMonitor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

    private static ImageLoader instance;
    final int placeholderRes = R.drawable.dummy_album_art;
    MemoryCache memoryCache = new MemoryCache();
    FileCache fileCache;
    /**
     * Marks (view, URL) pairs whose load is running, keyed by PhotosLoader's hash sum, so a repeat
     * task for the same pair is skipped.
     */
    Map pendingLoads = Collections.synchronizedMap(new WeakHashMap());
    ExecutorService executor;
    private Context context;
    /**
     * Maps each view to the URL it last asked for. Weak keys let discarded views be collected.
     */
    private Map imageViews = Collections.synchronizedMap(new WeakHashMap());

    private ImageLoader(Context context) {
        fileCache = new FileCache(context);
        this.context = context;
        // At most five loads run at once, and further tasks wait in the pool's queue.
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Decodes in two passes: first the bounds only, then the pixels subsampled by a computed power
     * of two. A missing file raises FileNotFoundException, an IOException, so a cache miss yields
     * null.
     */
    private Bitmap decodeFile(File f) {
        Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE = 70;
            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;
            while (true) {
                // Halving stops before either side would drop below 70. For 500x300, the sizes
                // 250x150 and 125x75 pass and 62 would not, so scale is 4. An undecodable file
                // leaves outWidth at -1, so scale stays 1 and the second decode returns null.
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = scale;
            FileInputStream stream = new FileInputStream(f);
            bitmap = BitmapFactory.decodeStream(stream, null, options2);
            stream.close();
        } catch (final IOException e) {
            EasyTracker.getTracker().trackException(e.getMessage(), false);
        }
        return bitmap;
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * Later calls keep the first Context and ignore theirs.
     */
    public static void init(Context context) {
        // Only create it once... otherwise every Activity will cause a new instance
        if (instance == null) {
            instance = new ImageLoader(context);
        }// end if
    }// end method

    /**
     * Each call makes a new task, and repeats for the same pair are filtered later in
     * PhotosLoader.
     */
    private void queuePhoto(String url, ImageView imageView) {
        PhotoToLoad photoToLoad = new PhotoToLoad(this, url, imageView);
        executor.submit(new PhotosLoader(this, photoToLoad));
    }

    /**
     * Runs on a pool thread. In the UNKNOWN or NOT_CONNECTED state a file-cache miss returns null
     * without any download.
     */
    public Bitmap getBitmap(String url) {
        File f = fileCache.getFile(url);

        //from SD cache
        Bitmap bitmap = decodeFile(f);
        if (bitmap != null) {
            return bitmap;
        }

        //from web
        if (ConnectivityMonitor.getState() == ConnectionState.CONNECTED) {
            OutputStream os = null;
            InputStream is = null;
            HttpURLConnection conn = null;
            try {
                bitmap = null;
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setInstanceFollowRedirects(true);
                is = conn.getInputStream();
                // The body is written straight to the cache file and then decoded from it, so a
                // successful download also fills the disk cache.
                os = new FileOutputStream(f);
                StreamUtils.copyStream(is, os);
                bitmap = decodeFile(f);
            } catch (final Exception ex) {
                EasyTracker.getTracker().trackException(ex.getMessage(), false);
                // Any download or decode failure yields null, and a partly written cache file is
                // dropped. The streams are still closed in finally.
                f.delete();
                return null;

            } finally {
                // Each close has its own try, so one failure does not skip the others.
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (final Exception e) {
                    EasyTracker.getTracker().trackException(e.getMessage(), false);
                }

                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (final Exception e) {
                    EasyTracker.getTracker().trackException(e.getMessage(), false);
                }

                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }// end try
                catch (final Exception e) {
                    EasyTracker.getTracker().trackException(e.getMessage(), false);

                }// end catch
            }// end finally
        }
        return bitmap;
    }

    public void displayImage(String url, ImageView imageView) {
        // Recorded before the lookup so that tasks already queued for this view see it has moved
        // on to this URL.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // No placeholder is set here, so the view keeps its current image until the task posts
            // a result.
            queuePhoto(url, imageView);
        }
    }

    /**
     * True means stale: the view now wants another URL, or it has no entry. For example, a view
     * bound to URL A and then rebound to B makes A's tasks return true and give up.
     */
    boolean isImageViewReused(PhotoToLoad photoToLoad) {
        String tag = (String) imageViews.get(photoToLoad.imageView);
        if (tag == null || !tag.equals(photoToLoad.url)) {
            return true;
        }
        return false;
    }

    /**
     * Clears memory only; files in the FileCache directory remain.
     */
    public void clearCache() {
        memoryCache.clear();
    }
}
