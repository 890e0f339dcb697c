/*
 * Bitmap cache keyed by a string id, backed by a synchronized LinkedHashMap in access order, so
 * each get moves an entry to the most-recently-used end. The constructor sets limit to a quarter
 * of the VM's maximum heap, so a 64 MB heap gives 16 MB.
 */
package free.mp3.music.downloader.v3.sdk;

import android.graphics.Bitmap;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    private Map cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5f, true));
    //Last argument true for LRU ordering
    private long size = 0;//current allocated size
    private long limit = 1000000;//max memory in bytes

    public MemoryCache() {
        //use 25% of available heap size
        setMaxSize(Runtime.getRuntime().maxMemory() / 4);
    }

    public Bitmap get(String id) {
        Bitmap bitmap = null;
        try {
            // A missing id returns null without touching the access order.
            if (!cache.containsKey(id))
                return null;
            bitmap = ((Bitmap) cache.get(id));
        } catch (final NullPointerException ex) {
            EasyTracker.getTracker().trackException(ex.getMessage(), false);

        }
        return bitmap;
    }

    public void clear() {
        cache.clear();
    }

    public void setMaxSize(long maxSize) {
        limit = maxSize;
    }
}
