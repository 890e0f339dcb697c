/*
 * Runs downloads in a started, unbound service: each ADD start command turns its Track extra into
 * a DownloadTask, and the static activeDownloads list shared with those tasks decides whether the
 * service keeps going. While started, a ticker on the handler asks the UI to refresh once a
 * second, and results arriving through ResultBroadcaster are handed to ActionRunnable on the same
 * handler. startForegroundNotification must run before updateNotification, and once the list is
 * empty updateStatus stops the ticker, the foreground state and the Wi-Fi lock.
 */
package free.mp3.music.downloader.v3.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.dialogs.MainActivity;
import free.mp3.music.downloader.v3.core.ResultCallbackReceiver;
import free.mp3.music.downloader.v3.core.DownloadCallback;
import free.mp3.music.downloader.v3.core.ReceiverEntry;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.R;

import java.util.ArrayList;

/**
 * Foreground service that runs each started download as a DownloadTask. It keeps one ongoing
 * notification that counts activeDownloads.
 */
public class DownloadService extends Service implements DownloadCallback {
  /**
   * Kept so onDestroy can unregister exactly the entry that onCreate registered.
   */
  private ReceiverEntry busSubscription;
  /**
   * DownloadTask adds to this list in onPreExecute and removes from it in onPostExecute, both on
   * the main thread.
   */
  public static ArrayList activeDownloads = new ArrayList();
  NotificationManager notificationManager;
  /**
   * notify and startForeground both use it, so updates replace the foreground notification.
   */
  final int notificationId = 3456783;
  /**
   * Created when the service object is built, which Android does on the main thread, so every
   * runnable posted here runs there.
   */
  final Handler handler = new Handler();
  /**
   * Stays null until startForegroundNotification builds it; each call of that method replaces it.
   */
  Notification notification = null;
  Context context;
  private Runnable updateTask = new UpdateTicker(this);
  WifiManager.WifiLock wifiLock;

  /**
   * Sent every second by UpdateTicker, and once more on stop so the UI shows the final state.
   */
  final void sendRefreshBroadcast() {
    Bundle bundle = new Bundle();
    bundle.putString("ACTION", "REFRESHUI");
    // Only the ACTION key is set, so receivers tell this refresh apart by the value REFRESHUI.
    ResultBroadcaster.dispatch(3, bundle);
  }

  /**
   * Removing first keeps a single ticker chain even when several start commands arrive.
   */
  private void scheduleUpdate() {
    this.handler.removeCallbacks(this.updateTask);
    this.handler.postDelayed(this.updateTask, 1000L);
  }

  /**
   * Called after each download ends, so the last download to finish stops the service.
   */
  void updateStatus() {
    // Example: with two downloads listed, the first to finish leaves one and the text reads
    // "Working on 1 active download(s)."; the second leaves the list empty and the service shuts
    // down.
    if (activeDownloads.isEmpty()) {
      stopDownloadService();
      stopSelf();
    } else {
      updateNotification("Working on " + activeDownloads.size() + " active download(s).");
    }
  }

  /**
   * The result code is not used; only the bundle reaches ActionRunnable.
   */
  @Override
  public void onResult(int code, Bundle bundle) {
    // Moves handling of the result onto the handler's thread.
    this.handler.post(new ActionRunnable(this, bundle));
  }

  void startDownload(Track track) {
    // Each call builds a separate DownloadTask, even for a track already being downloaded.
    new DownloadTask(this, track).execute(new Void[0]);
  }

  /**
   * Needs the notification built by startForegroundNotification.
   */
  void updateNotification(String text) {
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity,
    // refreshing it instead of adding another.
    PendingIntent pendingIntent = PendingIntent
            .getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    this.notification.setLatestEventInfo(getApplicationContext(), "mp3REVOLUTION DownloadManager", text,
            pendingIntent);
    this.notificationManager.notify(notificationId, this.notification);
  }

  /**
   * The try only covers starting the thread. Network errors are caught inside the thread.
   */
  public void checkConnection(boolean success) {
    try {
      new ConnectionCheckThread(this, success).start();
      return;
    } catch (Exception e) {
      // false marks the exception as not fatal in the analytics report.
      EasyTracker.getTracker().trackException(e.getMessage(), false);
    }
  }

  /**
   * Also called from onDestroy, so it may run twice. The isHeld check keeps release from running
   * on a lock that is not held.
   */
  void stopDownloadService() {
    // Removing the ticker first means the refresh sent next is the last one the UI gets from this
    // service.
    this.handler.removeCallbacks(this.updateTask);
    sendRefreshBroadcast();
    // true also removes the ongoing notification.
    stopForeground(true);
    if ((this.wifiLock == null) || (!this.wifiLock.isHeld())) {
      return;
    }
    this.wifiLock.release();
  }

  /**
   * A new notification replaces the old one each time a download starts.
   */
  void startForegroundNotification(String text) {
    PendingIntent pendingIntent = PendingIntent
            .getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
    // Built with the old Notification fields and setLatestEventInfo rather than a builder.
    this.notification = new Notification();
    this.notification.tickerText = text;
    this.notification.icon = R.drawable.ic_media_play;
    // FLAG_ONGOING_EVENT keeps the user from clearing the notification while downloads run.
    this.notification.flags |= Notification.FLAG_ONGOING_EVENT;
    this.notification.setLatestEventInfo(getApplicationContext(), "mp3REVOLUTION DownloadManager", text,
            pendingIntent);
    startForeground(notificationId, this.notification);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Returning null refuses binding; the service is driven only through start commands.
    return null;
  }

  @Override
  public void onCreate() {
    this.context = getApplicationContext();
    this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
    // The lock is held while downloads run so Wi-Fi stays up.
    this.wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
            .createWifiLock(WifiManager.WIFI_MODE_FULL, "mp3REVOLUTION DownloadManager");
    // The receiver gets its own Handler on the main thread, and onResult then posts again onto
    // this.handler.
    ResultCallbackReceiver receiver = new ResultCallbackReceiver(new Handler());
    receiver.setListener(this);
    // Registers to receive results through the ResultBroadcaster. The registration is removed in onDestroy.
    this.busSubscription = new ReceiverEntry(receiver, 6);
    ResultBroadcaster.register(this.busSubscription);
  }

  @Override
  public void onDestroy() {
    stopDownloadService();
    if (this.busSubscription != null) {
      ResultBroadcaster.unregister(this.busSubscription);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Expects a non-null intent with an action. With START_NOT_STICKY the system does not restart
    // the service with a null intent.
    if (intent.getAction().equals("free.mp3.music.downloader.v3.download.action.ADD")) {
      // A missing MediaInfo extra gives null, which goes to DownloadTask unchecked.
      startDownload((Track) intent
              .getSerializableExtra("MediaInfo"));
    }
    // Every start command, whatever its action, restarts the one-second UI refresh.
    scheduleUpdate();
    return START_NOT_STICKY;
  }
}
