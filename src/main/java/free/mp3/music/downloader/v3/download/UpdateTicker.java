/*
 * Sends the service's refresh broadcast and reposts itself on the service handler every second,
 * looping until its callback is removed.
 */
package free.mp3.music.downloader.v3.download;

class UpdateTicker implements Runnable {
  final DownloadService service;
  
  UpdateTicker(DownloadService service) {
    this.service = service;
  }
  
  public void run() {
    this.service.sendRefreshBroadcast();
    this.service.handler.postDelayed(this, 1000L);
  }
}
