/*
 * Background task for one ImageLoader request. It skips pairs that are stale or already loading,
 * fetches through getBitmap, and hands the result to a PhotoDisplayer on the UI thread.
 */
package free.mp3.music.downloader.v3.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

class PhotosLoader implements Runnable {
    PhotoToLoad photoToLoad;
    final ImageLoader imageLoader;

    PhotosLoader(ImageLoader imageLoader, PhotoToLoad photoToLoad) {
        this.imageLoader = imageLoader;
        this.photoToLoad = photoToLoad;
    }

    @Override
    public void run() {
        if (this.imageLoader.isImageViewReused(photoToLoad))
            return;
        // The sum is widened to long before adding, so it cannot overflow: 2147483647 + 1 gives
        // 2147483648 rather than wrapping.
        long key = (long) photoToLoad.imageView.hashCode() + photoToLoad.url.hashCode();
        Boolean pending = (Boolean) this.imageLoader.pendingLoads.get(key);

        if (pending != null && pending.equals(true)) {
            return;
        }
        this.imageLoader.pendingLoads.put(key, true);// mark as submitted

        Bitmap bitmap = this.imageLoader.getBitmap(photoToLoad.url);
        // Cleared before the staleness check, so a later request for the same pair is not blocked.
        this.imageLoader.pendingLoads.remove(key);
        if (this.imageLoader.isImageViewReused(photoToLoad))
            return;
        PhotoDisplayer displayer = new PhotoDisplayer(this.imageLoader, bitmap, photoToLoad);
        // The view's Context must be an Activity, or this cast throws ClassCastException on the
        // pool thread.
        Activity activity = (Activity) photoToLoad.imageView.getContext();
        activity.runOnUiThread(displayer);
    }
}
