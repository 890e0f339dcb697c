/*
 * Pairs a URL with the ImageView that asked for it; isImageViewReused compares this url with the
 * view's latest request.
 */
package free.mp3.music.downloader.v3.sdk;

import android.widget.ImageView;

class PhotoToLoad {
    public String url;
    public ImageView imageView;
    final ImageLoader imageLoader;

    public PhotoToLoad(ImageLoader imageLoader, String url, ImageView imageView) {
        this.imageLoader = imageLoader;
        this.url = url;
        this.imageView = imageView;
    }
}
