/*
 * Asks the system media scanner to index one file, then broadcasts a REFRESHLIST action to
 * receivers registered under id 4. The constructor starts connecting; the scan is requested only
 * once the connection callback fires, and the connection is closed after the scan reports
 * completion.
 */
package free.mp3.music.downloader.v3.core;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection scanner;
    private Context context;
    private File file;

    public MediaScanner(Context context, File file) {
        this.context = context;
        this.file = file;
        scanner = new MediaScannerConnection(context, this);
        scanner.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        scanner.scanFile(file.getAbsolutePath(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        Bundle data = new Bundle();
        data.putString("ACTION", "REFRESHLIST");
        ResultBroadcaster.dispatch(4, data);
        scanner.disconnect();
    }
}
