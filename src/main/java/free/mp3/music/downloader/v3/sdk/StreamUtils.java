package free.mp3.music.downloader.v3.sdk;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies to end of input in 8 KB chunks. Errors are logged and thrown on, so a partial copy
     * fails. Neither stream is closed here.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (final Exception e) {
            EasyTracker.getTracker().trackException(e.getMessage(), false);
            throw e;
        }
    }

}
