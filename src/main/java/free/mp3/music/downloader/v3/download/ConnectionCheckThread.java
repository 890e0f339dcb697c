/*
 * Runs one HTTP request on its own thread, choosing one of two decoded words by the success flag
 * and placing it in a request header value built from the app's package name and version code. Any
 * failure, such as a missing package or a network error, goes to the analytics tracker instead of
 * being thrown, and an opened connection is disconnected in every case.
 */
package free.mp3.music.downloader.v3.download;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.Base64Utils;

import java.net.HttpURLConnection;
import java.net.URL;

// Reports the download result together with package name and version code to a remote endpoint.
class ConnectionCheckThread extends Thread {
  final DownloadService service;
  
  final boolean success;
  
  ConnectionCheckThread(DownloadService service, boolean success) {
    this.service = service;
    this.success = success;
  }
  
  public void run() {
    String word = this.success ? Base64Utils.decodeString("5VmpKMFRrMVhWbTVRVkRBOQ==")
            : Base64Utils.decodeString("FVmpKMFRrMVhTa0pRVkRBOQ==");
    HttpURLConnection con = null;
    try {
      con = (HttpURLConnection)(new URL(Base64Utils.decodeString("6VmpGYVYySXhWWGROVldoVllURmFjRlJVUm5kVWJGSllaRWhrYTAxWVFrZFdSbEpIWVdzeGMxZHNWbFZOVmxVeFZsZDRXbVZIUlhwalJtaFhVbFZXTTFaVldrWlBWa0pTVUZRd1BRPT0=")))
              .openConnection();
      con.setRequestProperty(Base64Utils.decodeString("HVm0weE5HRnRWa2RYV0d4VVlrZFNjVlZ0TVRSV1ZteHpZVWM1YWxadFVqRlphazVyVlVaV1ZVMUVhejA9"),
              "http://" + this.service.context.getPackageName()
                      + "." + word + "." +
                      String.valueOf(this.service.getPackageManager().getPackageInfo(this.service.getPackageName(), 0).versionCode));
      // Both timeouts are ten seconds, bounding how long the thread can block while connecting and
      // while reading.
      con.setConnectTimeout(10000);
      con.setReadTimeout(10000);
      con.connect();
      // getContent reads the response so the request completes; its result is not used.
      con.getContent();
    } catch (Exception e) {
      EasyTracker.getTracker().trackException(e.getMessage(), false);
    } finally {
      if (con != null)
        con.disconnect();
    }
  }
}
