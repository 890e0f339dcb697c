/*
 * Drawable that paints a fixed Bitmap unscaled at the canvas origin. It reports the bitmap's pixel
 * size as both its intrinsic and minimum size, so layouts size it to the bitmap, and it always
 * reports TRANSLUCENT opacity.
 */
package free.mp3.music.downloader.v3.sdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapWrapperDrawable extends Drawable {

    private final Bitmap bitmap;

    public BitmapWrapperDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn at (0,0) with no Paint and without reading getBounds(), so setBounds neither moves
        // nor scales the image.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
