/*
 * Looks up an album's art file path in MediaStore, decodes that file downsampled in RGB_565, and
 * caches the bitmap per path in a static map until clearCache empties it. Two static option sets
 * drive decoding: one only measures the image bounds, the other decodes with the computed sample
 * size. Any exception is reported to EasyTracker and the method returns whatever bitmap it had by
 * then, null if none.
 */
package free.mp3.music.downloader.v3.core2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

public class AlbumArtLoader {

    private static final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    @SuppressWarnings("rawtypes")
    private static final HashMap cache = new HashMap();

    static {
        boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        boundsOptions.inDither = false;
        // In this bounds-only pass decodeFile returns no bitmap and just fills outWidth and
        // outHeight.
        boundsOptions.inJustDecodeBounds = true;

        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inDither = false;
    }

    @SuppressWarnings("unchecked")
    public static Bitmap loadAlbumArt(Context context, long albumId, int desiredWidth, int desiredHeight) {

        Bitmap bm = null;
        try {
            final ContentResolver res = context.getContentResolver();
            final Cursor c = res
                    .query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                                    MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
                            MediaStore.Audio.Albums._ID + "='" + albumId + "'", null, null);
            // For an album with no row the cursor stays unpositioned, so getString throws and the
            // catch returns null.
            c.moveToFirst();
            final String path;
            try {
                path = c.getString(c.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            } finally {
                c.close();
            }
            if (path != null) {
                if (!cache.containsKey(path)) {
                    BitmapFactory.decodeFile(path, boundsOptions);
                    // Starts from half the stored size. For an 800x600 file and a 100x100 request:
                    // 400x300, then 200x150 with sample 2, then 100x75 with sample 4. Since 75 is
                    // not above 100, the loop stops and inSampleSize is 4.
                    int initialWidth = boundsOptions.outWidth >> 1, initialHeight = boundsOptions.outHeight >> 1;
                    int sampleSize = 1;

                    // halve the image until it is no longer larger than the requested size
                    while (initialWidth > desiredWidth - 1 && initialHeight > desiredHeight) {
                        sampleSize <<= 1;
                        initialWidth >>= 1;
                        initialHeight >>= 1;
                    }

                    decodeOptions.inSampleSize = sampleSize;
                    bm = BitmapFactory.decodeFile(path, decodeOptions);

                    // Whatever decodeFile returned is stored under the path, so the next call for
                    // that path skips decoding.
                    cache.put(path, bm);
                } else {
                    bm = (Bitmap) cache.get(path);
                }
            }
        } catch (Exception ex) {
            EasyTracker.getTracker().trackException(ex.getMessage(), false);
        }
        return bm;
    }

    public static void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }
}
