/*
 * Keeps one process-wide instance that holds a MediaStore cursor over music files in the app's
 * download directory, and MusicService reads tracks from it by cursor position. getInstance
 * returns null until init has run, and init fills the cursor with the unfiltered list. queryMusic
 * replaces that shared cursor, so positions passed to getSong afterwards refer to the new result.
 */
package free.mp3.music.downloader.v3.core2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.AppUtils;
import free.mp3.music.downloader.v3.core.Track;

import java.util.Random;

/**
 * Retrieves and organizes media to play. Before being used, you must call {@link #init(android.content.ContentResolver, android.content.Context)}, which
 * initializes the list of media.
 */
public class MusicRetriever {
    final String tag = "MusicRetriever";
    private Context context;

    ContentResolver resolver;

    private Handler handler;
    private static MusicRetriever instance;
    /**
     * The media
     */
    Cursor cursor = null;

    private MusicRetriever(ContentResolver contentResolver, Context context) {
        this.context = context;
        resolver = contentResolver;
        handler = new Handler();
    }

    public static MusicRetriever getInstance() {
        return instance;
    }

    public static void init(ContentResolver resolver, Context context) {
        // Only the first call builds the instance; later calls do nothing, even with a different
        // resolver or context.
        if (instance == null) {
            instance = new MusicRetriever(resolver, context);
            instance.queryMusic("");
        }
    }

    public Cursor queryMusic(String query) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection;

        try {
            String downPath = AppUtils.getDownloadDirectory(context);

            // A non-empty query is lowercased and matched as a substring of the lowercased title
            // or artist. For example, "Love" binds downPath + "/%" and then "%love%" twice. An
            // empty or null query keeps every music row under the folder, and both branches sort
            // by lowercased title.
            if (query != null && query.length() != 0) {
                query = query.toLowerCase();
                selection = "is_music = 1 AND _data LIKE ? AND (LOWER(title) LIKE ? OR LOWER(artist) LIKE ?)";
                cursor = resolver.query(uri, null, selection,
                        new String[]{downPath + "/%", "%" + query + "%", "%" + query + "%"}, "LOWER(title) ASC");
            } else {
                selection = "is_music = 1 AND _data LIKE ?";
                cursor = resolver.query(uri, null, selection, new String[]{downPath + "/%"}, "LOWER(title) ASC");
            }


        } catch (Exception ex) {
            // On failure the cursor field keeps its previous value, and that value is what gets
            // returned.
            EasyTracker.getTracker().trackException(ex.getMessage(), false);
        }
        return cursor;
    }

    /**
     * Returns the item at the given position, or the first one if the position is out of range. Returns null on failure.
     */
    public Track getSong(int songId) {
        Track track = null;
        try {
            // Moving to an index outside the rows leaves the cursor before the first or after the
            // last row, so the code falls back to row 0; with 5 rows, index 5 reads row 0. A null
            // or empty cursor throws, and the method returns null.
            cursor.moveToPosition(songId);
            if (cursor.isAfterLast() || cursor.isBeforeFirst()) cursor.moveToFirst();
            int artistCol = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
            int titleCol = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int albumCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
            int durationCol = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            int sizeCol = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
            int idCol = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int pathCol = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            int albumIdCol = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
            track = new Track(cursor.getLong(idCol),
                    cursor.getString(artistCol),
                    cursor.getString(titleCol),
                    cursor.getString(albumCol),
                    cursor.getLong(durationCol),
                    cursor.getString(pathCol),
                    Long.valueOf(cursor.getLong(albumIdCol)),
                    cursor.getLong(sizeCol));
        } catch (Exception ex) {
            track = null;
            EasyTracker.getTracker().trackException(ex.getMessage(), false);
        }
        return track;
    }

    Random random = new Random();
}
