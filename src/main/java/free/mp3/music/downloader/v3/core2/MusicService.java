package free.mp3.music.downloader.v3.core2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import free.mp3.music.downloader.v3.core.DownloadCallback;
import free.mp3.music.downloader.v3.core.ReceiverEntry;
import free.mp3.music.downloader.v3.core.ResultBroadcaster;
import free.mp3.music.downloader.v3.core.ResultCallbackReceiver;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.dialogs.MainActivity;
import free.mp3.music.downloader.v3.R;

import java.io.File;
import java.io.IOException;

/**
 * Plays local songs by their index in MusicRetriever's list, and streams single tracks by URL.
 * Commands arrive as start intents, from the phone listener and as ResultBroadcaster results. All
 * playback calls are expected on the main thread.
 */
public class MusicService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, DownloadCallback {

    /**
     * -99 means nothing has been played yet, so the first "next" starts at index 0. It must differ
     * from -1, which playSongAt reads as "advance".
     */
    private int currentIndex = -99;

    // Notification manager to display "now playing" notification in the status bar
    NotificationManager notificationManager;

    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    // Our media player
    MediaPlayer mediaPlayer;

    // the current state of the playback:
    PlaybackState state = PlaybackState.Stopped;

    // The currently playing song:
    Track currentSong = null;

    // album art for the current playing song (or a default place-holder):
    Bitmap defaultAlbumArt;

    /**
     * Created in onCreate. Only startPlayback acquires it, and releasePlayer releases it.
     */
    WifiManager.WifiLock wifiLock;


    /**
     * Makes sure the media player exists and has been reset. This will create the media player if needed, or reset the
     * existing media player if one already exists. Synchronized with StreamPreparer, which sets a stream's source on its
     * own thread, so the player is not reset while it does.
     */
    synchronized void preparePlayer() {
        // Both branches attach the same listeners. A replacement player that missed one would stop
        // reporting preparation, completion or errors.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            try {
                mediaPlayer.reset();
            } catch (Exception e) {
                EasyTracker.getTracker().trackException(e.getMessage(), false);
                // If reset() throws, a fresh player takes the old one's place.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
        }
    }

    /**
     * Starts playing the local song at the given position; -1 moves on to the next one.
     */
    void playSongAt(int songId) {
        // Local files count as fully buffered, so the stream progress value is not used for them.
        isStreaming = false;
        preBufferPosition = 100;
        state = PlaybackState.Stopped;
        // Stops the progress loop and drops the foreground state before the old song is replaced.
        // The player itself is kept for reuse.
        releasePlayer(false);
        try {
            // -1 means advance. getSong falls back to the first row past the end, and the index
            // follows the row it read, so playback wraps around.
            if (songId != -1) {
                currentIndex = songId;
            } else if (currentIndex == -99) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            currentSong = MusicRetriever.getInstance().getSong(currentIndex);
            // getSong returns null on an empty or unreadable list, so the service stops itself.
            if (currentSong == null) {
                Toast.makeText(this,
                        "No available music to play. Get some music with the app and try again.",
                        Toast.LENGTH_LONG).show();
                stopPlayback(true);
                return;
            }
            currentIndex = MusicRetriever.getInstance().cursor.getPosition();

            File file = new File(currentSong.getPath());
            // If the file is gone, its MediaStore row is
            // deleted so the list stops offering it, and the UI is told to refresh.
            if (!file.exists()) {
                Toast.makeText(this,
                        "Cannot read file, maybe your SD Card unmounted?",
                        Toast.LENGTH_LONG).show();
                getContentResolver().delete(
                        currentSong.getMediaUri(), null, null);

                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "REFRESHLIST");
                ResultBroadcaster.dispatch(4, bundle);

                stopPlayback(true);
                return;
            }

            // set the source of the media player to a content URI
            preparePlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(getApplicationContext(), currentSong.getMediaUri());
            // Stays Preparing until onPrepared. Most commands ignore this state.
            state = PlaybackState.Preparing;
            showForegroundNotification(currentSong.getTitle() + " (loading)");
            mediaPlayer.prepareAsync();

            // starts preparing the media player in the background. When it's done, it will call
            // our OnPreparedListener (that is, the onPrepared() method on this class, since we set
            // the listener to 'this').
            //
            // Until the media player is prepared, we *cannot* call start() on it!

            // If we are streaming from the internet, we want to hold a Wifi lock, which prevents
            // the Wifi radio from going to sleep while the song is playing. If, on the other hand,
            // we are *not* streaming, we want to release the lock if we were holding it before.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (IOException ex) {
            EasyTracker.getTracker().trackException(ex.getMessage(), false);
        }
    }

    /**
     * Called when media player is done preparing.
     */
    @Override
    public void onPrepared(MediaPlayer player) {

        // Serves both local and streamed songs. The notification showNotification edits was
        // created by the showForegroundNotification call made before preparing.
        state = PlaybackState.Playing;
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "TOGGLE_PLAY_BUTTON");
        bundle.putBoolean("SONG_IS_PLAYING", true);
        ResultBroadcaster.dispatch(0, bundle);

        showNotification(currentSong.getTitle() + " - " + currentSong.getArtist());
        // The media player is done preparing, so we can start playing.
        configAndStartMediaPlayer();
    }

    /**
     * Restores full volume, starts the MediaPlayer if it isn't playing yet and tells the UI that playback is running.
     * This method assumes mediaPlayer != null.
     */
    void configAndStartMediaPlayer() {
        mediaPlayer.setVolume(1.0f, 1.0f);
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "TOGGLE_PLAY_BUTTON");
        bundle.putBoolean("SONG_IS_PLAYING", true);
        ResultBroadcaster.dispatch(0, bundle);
        // Restarts the 100 ms progress loop, which runs until releasePlayer cancels it.
        scheduleProgressUpdate();
    }

    /*
     * Called when media player is done playing current song.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        try {
            // Moves to the next index. Exceptions are caught so none escape the player's callback.
            playSongAt(-1);
        } catch (Exception e) {
            EasyTracker.getTracker().trackException(e.getMessage(), false);
        }
    }

    /**
     * Called when media player encounters an error.
     */
    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        Toast.makeText(getApplicationContext(), "Media player error! Resetting.", Toast.LENGTH_SHORT).show();
        state = PlaybackState.Stopped;
        releasePlayer(true);
        // Returning true keeps MediaPlayer from also calling onCompletion. The player is released,
        // so the next play builds a new one.
        return true; // true indicates we handled the error
    }

    /**
     * Releases resources used by the service for playback. This includes the "foreground service" status and
     * notification, the Wifi lock and possibly the MediaPlayer. This is allowed to be called multiple times in a row.
     *
     * @param releaseMediaPlayer Indicates whether the Media Player should also be released or not
     */
    synchronized void releasePlayer(boolean releaseMediaPlayer) {
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", "TOGGLE_PLAY_BUTTON");
        bundle.putBoolean("SONG_IS_PLAYING", false);
        // The UI tells a pause (false) apart from a full stop (true) by this flag.
        bundle.putBoolean("SONG_IS_STOPPED", releaseMediaPlayer);
        ResultBroadcaster.dispatch(0, bundle);

        // Must run before the player is nulled, since the progress runnable reads mediaPlayer.
        handler.removeCallbacks(progressRunnable);
        // stop being a foreground service
        stopForeground(true);

        if (releaseMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    void resume() {
        // From Stopped this moves on to the next song rather than replaying the current one.
        // Preparing and Playing are left alone.
        if (state == PlaybackState.Stopped) {
            // if we're Stopped, just go ahead to the next song and start playing
            playSongAt(-1);
        } else if (state == PlaybackState.Paused) {
            // If we're just Paused, we only need to resume playback and we're good.
            state = PlaybackState.Playing;
            showForegroundNotification(currentSong.getTitle() + " (playing)");
            configAndStartMediaPlayer();
        }
    }

    void pause() {
        // Preparing is ignored, so a pause during preparation has no effect.
        if (state == PlaybackState.Playing) {
            // Pause media player and cancel the 'foreground service' state.
            state = PlaybackState.Paused;
            mediaPlayer.pause();
            // Also drops the foreground notification and any Wi-Fi lock.
            releasePlayer(false); // while paused, we always retain the MediaPlayer
        }
    }

    void stop() {
        stopPlayback(false);
    }

    // jumps back to the start of the current song
    void restart() {
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            // Uses the player directly, so a paused song stays paused at 0.
            mediaPlayer.seekTo(0);
        }
    }

    void skipToNext() {
        // Ignored while Stopped or Preparing.
        if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
            playSongAt(-1);
        }
    }

    void stopPlayback(boolean destroyOnFinish) {
        // destroyOnFinish forces the stop from any state. stopSelf then leads to onDestroy.
        if (state == PlaybackState.Playing || state == PlaybackState.Paused || destroyOnFinish) {
            state = PlaybackState.Stopped;
            // let go of all resources...
            releasePlayer(true);

            // service is no longer necessary. Will be started again if needed.
            stopSelf();
        }
    }

    void togglePlayback() {
        // In Preparing this falls through to pause(), which ignores it.
        if (state == PlaybackState.Paused || state == PlaybackState.Stopped) {
            resume();
        } else {
            pause();
        }
    }

    void playIfIdle(Track track) {
        // A URL request that arrives while Preparing is dropped.
        if (state == PlaybackState.Playing || state == PlaybackState.Paused || state == PlaybackState.Stopped) {
            startPlayback(track);
        }
    }

    /**
     * Starts streaming the given track.
     */
    void startPlayback(Track track) {
        // releasePlayer's single release balances the previous acquire, because WifiLock is
        // reference-counted by default.
        state = PlaybackState.Stopped;
        releasePlayer(false);
        currentSong = track;


        try {
            if (currentSong != null) {
                isStreaming = true;
                preparePlayer();
                // Counts up from 0 as onBufferingUpdate reports.
                preBufferPosition = 0;
                state = PlaybackState.Preparing;
                showForegroundNotification(currentSong.getArtist() + " - " + currentSong.getTitle());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // setDataSource and prepareAsync run on their own thread. onPrepared later arrives
                // through the player listener.
                Thread thread = new Thread(new StreamPreparer(this));
                thread.start();

                // If we are streaming from the internet, we want to hold a Wifi lock, which prevents
                // the Wifi radio from going to sleep while the song is playing. If, on the other hand,
                // we are *not* streaming, we want to release the lock if we were holding it before.
                if (isStreaming) {
                    wifiLock.acquire();
                } else if (wifiLock.isHeld()) {
                    wifiLock.release();
                }

            } else {
                Toast.makeText(this, "Cannot read file :(", Toast.LENGTH_LONG).show();
                stopPlayback(true);
            }
        } catch (Exception ex) {
            EasyTracker.getTracker().trackException(ex.getMessage(), false);
        }
    }

    /**
     * Requires mediaPlayer to be non-null. It sends nothing unless the player is playing.
     */
    final void broadcastStatus() {
        if (mediaPlayer.isPlaying()) {
            Bundle bundle = new Bundle();
            bundle.putString("ACTION", "REFRESHUI");
            bundle.putString("SONG_TITLE", currentSong.getTitle());
            bundle.putString("SONG_ARTIST", currentSong.getArtist());
            // Streaming sends the buffered milliseconds. A local file sends the full duration
            // because it is fully available.
            if (isStreaming) bundle.putInt("SONG_STREAM_PROGRESS", preBufferPosition);
            else
                bundle.putInt("SONG_STREAM_PROGRESS", mediaPlayer.getDuration());
            bundle.putInt("SONG_DURATION", mediaPlayer.getDuration());
            bundle.putInt("SONG_POSITION", mediaPlayer.getCurrentPosition());
            ResultBroadcaster.dispatch(4, bundle);
            ResultBroadcaster.dispatch(0, bundle);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent becomes milliseconds. For example, 240000 ms / 100 * 50 = 120000. The division
        // truncates, so 240050 gives 2400 * 50.
        preBufferPosition = (int) (currentSong.getDurationMs()
                / 100L * percent);
    }

    /**
     * Configures service as a foreground service, and creates the notification to be shown.
     *
     * @param songName name of the song that will be shown in the notification.
     */
    void showForegroundNotification(String songName) {
        // build the PendingIntent for the notification
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create the notification
        int smallIcon = R.drawable.ic_media_play;

        // Kept in a field so showNotification can change its text under the same ID.
        notification = new Notification();
        notification.tickerText = songName;
        notification.icon = smallIcon;
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.setLatestEventInfo(getApplicationContext(), "mp3REVOLUTION MusicPlayer", songName, pi);
        startForeground(NOTIFICATION_ID, notification);
    }

    // Updates the text of the current notification
    void showNotification(String songName) {
        // Build the notification intent
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // update the notification
        notification.setLatestEventInfo(getApplicationContext(),
                "mp3REVOLUTION MusicPlayer", songName, pi);
        // Same ID as startForeground, so this replaces the foreground notification instead of
        // adding one.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Created on the service's thread, so posted runnables run on the main thread.
     */
    final Handler handler = new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; there is no binding interface.
        return null;
    }

    @Override
    public void onCreate() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Create the default album art
        defaultAlbumArt = BitmapFactory.decodeResource(getResources(),
                R.drawable.dummy_album_art);

        // Create the Wifi lock (this does not acquire the lock, this just
        // creates it)
        wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mp3REVOLUTION MusicPlayer");

        serviceComponent = new ComponentName(this, MediaButtonReceiver.class);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateHandler(this);
        // Lets PhoneStateHandler pause during calls. This is undone in onDestroy.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        ResultCallbackReceiver receiver = new ResultCallbackReceiver(new Handler());
        receiver.setListener(this);
        // Results delivered under 5 arrive in onResult.
        busSubscription = new ReceiverEntry(receiver, 5);
        ResultBroadcaster.register(busSubscription);
    }

    /**
     * Any constant works as long as startForeground and notify use the same one.
     */
    final int NOTIFICATION_ID = 3456787;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An audio file is passed to the service through putExtra();
        String action = intent.getAction();
        // Unknown actions are ignored. A null action throws here.
        if (action.equals("free.mp3.music.downloader.v3.player.action.TOGGLE_PLAYBACK")) {
            togglePlayback();
        } else if (action.equals("free.mp3.music.downloader.v3.player.action.NEW_SONG")) {
            // A missing SONGID gives -1, which plays the next song.
            playSongAt(intent.getIntExtra("SONGID", -1));
        } else if (action.equals("free.mp3.music.downloader.v3.player.action.PLAY")) {
            resume();
        } else if (action.equals("free.mp3.music.downloader.v3.player.action.PAUSE")) {
            pause();
        } else if (action.equals("free.mp3.music.downloader.v3.player.action.SKIP")) {
            skipToNext();
        } else if (action.equals("free.mp3.music.downloader.v3.player.action.STOP")) {
            stop();
        } else if (action.equals("free.mp3.music.downloader.v3.player.action.REWIND")) {
            restart();
        } else if (action.equals("free.mp3.music.downloader.v3.player.action.URL")) {
            playIfIdle((Track) intent.getSerializableExtra("MediaInfo"));
        }
        // If the service is killed, it is not restarted and playback is not resumed.
        return START_NOT_STICKY; // Means we started the service, but don't want it to restart in case it's killed.
    }

    private Runnable progressRunnable = new ProgressUpdater(this);
    private int preBufferPosition = 100;

    private void scheduleProgressUpdate() {
        // Removing the callback first keeps at most one update loop pending.
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Requires mediaPlayer to be non-null. It steps 1000 ms and clamps at the duration, so 59500
     * of 60000 ends at 60000.
     */
    void fastForward() {
        int position = mediaPlayer.getCurrentPosition();
        if (position + 1000 <= mediaPlayer.getDuration()) {
            position += 1000;
            seekTo(position);
        } else {
            seekTo(mediaPlayer.getDuration());
        }
    }

    void fastRewind() {
        int position = mediaPlayer.getCurrentPosition();
        // Clamps at 0, so 400 ms goes to 0 instead of -600.
        if (position - 1000 >= 0) {
            position -= 1000;
            seekTo(position);
        } else {
            seekTo(0);
        }
    }

    void playPrevious() {
        // Also covers the -99 sentinel, which plays index 0.
        if (currentIndex > 0) playSongAt(currentIndex - 1);
        else playSongAt(0);
    }

    public void seekTo(int msec) {
        if (mediaPlayer != null) {
            // Only a playing song is moved. Otherwise the current position is only rebroadcast and
            // no seek happens.
            if (mediaPlayer.isPlaying()) {
                handler.removeCallbacks(progressRunnable);
                mediaPlayer.seekTo(msec);
                scheduleProgressUpdate();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("ACTION", "REFRESHUI");
                bundle.putInt("SONG_POSITION", mediaPlayer.getCurrentPosition());
                ResultBroadcaster.dispatch(4, bundle);
                ResultBroadcaster.dispatch(0, bundle);
            }
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (!mp.isPlaying()) resume();
    }

    /**
     * Set by PhoneStateHandler when a call pauses playback.
     */
    boolean resumeAfterCall = false;
    boolean isStreaming = false;
    ComponentName serviceComponent;
    Notification notification;

    @Override
    public void onDestroy() {
        // Service is being killed, so make sure we release our resources
        state = PlaybackState.Stopped;
        releasePlayer(true);
        if (busSubscription != null) {
            // Unregistering keeps the bus from delivering results to a destroyed service.
            ResultBroadcaster.unregister(busSubscription);
        }

        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private ReceiverEntry busSubscription;

    @Override
    public void onResult(int resultCode, Bundle bundle) {
        // Posted so commands run on the same thread as the other playback calls.
        handler.post(new ActionRunnable(this, bundle));
    }
}
