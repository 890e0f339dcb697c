/*
 * UI-thread step of a load. It shows the fetched bitmap, or dummy_album_art when the load gave
 * null, unless the view has since been assigned another URL.
 */
package free.mp3.music.downloader.v3.sdk;

import android.graphics.Bitmap;

import free.mp3.music.downloader.v3.R;

class PhotoDisplayer implements Runnable {
    Bitmap bitmap;
    PhotoToLoad photoToLoad;
    final ImageLoader imageLoader;

    public PhotoDisplayer(ImageLoader imageLoader, Bitmap bitmap, PhotoToLoad photoToLoad) {
        this.imageLoader = imageLoader;
        this.bitmap = bitmap;
        this.photoToLoad = photoToLoad;
    }

    @Override
    public void run() {
        // Checked again because the view can be rebound between the background check and this run
        // on the UI thread.
        if (this.imageLoader.isImageViewReused(photoToLoad))
            return;
        if (bitmap != null)
            photoToLoad.imageView.setImageBitmap(bitmap);
        else
            photoToLoad.imageView.setImageResource(R.drawable.dummy_album_art);
    }
}
