package free.mp3.music.downloader.v3.sdk;

import android.content.Context;

import java.io.File;

/**
 * Picks one directory for cached image files and creates it if it is missing.
 */
public class FileCache {

    private File cacheDir;

    public FileCache(Context context) {
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            // External storage is used only while it is mounted. Otherwise the app's private cache
            // directory is used.
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory() + "/mp3REVOLUTION", "_ImageCache");
        } else {
            cacheDir = context.getCacheDir();
        }

        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public File getFile(String url) {
        //Images are identified by the hash code of their URL.
        String filename = String.valueOf(url.hashCode());
        // The name is the decimal hash code, and two URLs with the same hash share one file.
        return new File(cacheDir, filename);
    }
}
