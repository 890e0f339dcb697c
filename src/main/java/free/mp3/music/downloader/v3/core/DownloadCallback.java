/*
 * Callback contract that hands over an integer result code together with a Bundle of data.
 */
package free.mp3.music.downloader.v3.core;

import android.os.Bundle;

public interface DownloadCallback {

	public void onResult(int result, Bundle data);

}
