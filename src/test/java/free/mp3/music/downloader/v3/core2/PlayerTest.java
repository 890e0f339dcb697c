/*
 * Drives MusicService the way the phone would, against a MediaProvider library of three songs
 * (Alpha, Beta, Gamma by Band) whose players report 60000 ms, and checks the player panel.
 * Robolectric only records the start intents the app sends, so tests pass them on by hand with
 * sendRecorded or build their own with send. Playback time moves only with the main looper's clock
 * through later, while work on real threads, such as streaming, is awaited with waitUntil.
 */
package free.mp3.music.downloader.v3.core2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import free.mp3.music.downloader.v3.AppTestBase;
import free.mp3.music.downloader.v3.MusicDownloaderApp;
import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.TrackServer;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.device.MediaProvider;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class PlayerTest extends AppTestBase {

    private MediaProvider media;
    private File folder;
    private ServiceController<MusicService> player;
    private MusicService service;
    /**
     * Start ids handed out so far; each command gets the next one, beginning at 1.
     */
    private int starts;

    @Before
    public void libraryOfThreeSongs() throws Exception {
        media = MediaProvider.install();
        folder = new File(Environment.getExternalStorageDirectory(), "mp3REVOLUTION");
        String[] titles = {"Alpha", "Beta", "Gamma"};
        for (String title : titles) {
            android.net.Uri row = media.scan(MediaProvider.writeMp3(new File(folder, "Band/" + title + ".mp3"), title, "Band", "Album"));
            // Registers a 60000 ms duration for each song's content URI so MediaPlayer can prepare
            // it; the titles go in as Alpha, Beta, Gamma, which SONGID 0, 1 and 2 later pick.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), row),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private void startPlayer() {
        startAccepted();
        // Opens the third tab, then creates the service without starting it; commands arrive only
        // through send.
        clickTab(2);
        player = Robolectric.buildService(MusicService.class).create();
        service = player.get();
    }

    /** Hands a recorded start, or this one, to the service as the phone does. */
    private void send(Intent intent) {
        // Flags 0 and a fresh start id, then the looper is drained so the command's posted work
        // has run.
        player.withIntent(intent).startCommand(0, ++starts);
        idle();
    }

    private void send(String action) {
        send(new Intent("free.mp3.music.downloader.v3.player.action." + action));
    }

    private void sendRecorded() {
        // Takes and removes the oldest intent the app passed to startService; Robolectric records
        // it instead of delivering it.
        send(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private void play(int index) {
        send(new Intent("free.mp3.music.downloader.v3.player.action.NEW_SONG").putExtra("SONGID", index));
        idle();
        assertEquals(PlaybackState.Playing, service.state);
    }

    private String playing() {
        return service.currentSong.getTitle();
    }

    private String shown(int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private void later(long millis) {
        // Moves the main looper's clock forward, running every delayed post due in that span,
        // which also advances the shadow player's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void newSongPlaysAndThePanelAndNotificationFollow() {
        startPlayer();
        play(1);
        assertEquals("Beta", playing());
        assertTrue(service.mediaPlayer.isPlaying());
        // After 2050 ms the panel's refresh has run and the position reads 2 s, shown as "0m:02s";
        // 60000 ms shows as "1m:00s".
        later(2050);
        assertEquals("Beta", shown(R.id.songTitle));
        assertEquals("Band", shown(R.id.songArtist));
        assertEquals("1m:00s", shown(R.id.songDuration));
        assertEquals("0m:02s", shown(R.id.songCurrent));
        SeekBar seek = activity.findViewById(R.id.songProgress);
        assertEquals(View.VISIBLE, seek.getVisibility());
        assertEquals(60000, seek.getMax());
        assertEquals(R.drawable.ic_media_pause,
                shadowOf(((ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
        // Fetched by the id the player's notification uses; its text is the title, then " - ",
        // then the artist.
        Notification playingNow = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3456787);
        assertEquals("Beta - Band", playingNow.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void panelButtonsDriveTheService() {
        startPlayer();
        play(0);
        click(activity.findViewById(R.id.btnPlay));
        // The button only asks for a start; the state changes once sendRecorded delivers it.
        sendRecorded();
        assertEquals(PlaybackState.Paused, service.state);
        assertEquals(R.drawable.ic_media_play,
                shadowOf(((ImageButton) activity.findViewById(R.id.btnPlay)).getDrawable()).getCreatedFromResId());
        click(activity.findViewById(R.id.btnPlay));
        sendRecorded();
        assertEquals(PlaybackState.Playing, service.state);

        // Next and Previous change the song without a recorded start being delivered.
        click(activity.findViewById(R.id.btnNext));
        assertEquals("Beta", playing());
        click(activity.findViewById(R.id.btnPrevious));
        assertEquals("Alpha", playing());

        SeekBar seek = activity.findViewById(R.id.songProgress);
        later(200);
        seek.setProgress(30000);
        // setProgress reports fromUser as false, so the listener is invoked by hand with true, as
        // a drag would.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 30000, true);
        idle();
        assertEquals(30000, service.mediaPlayer.getCurrentPosition());

        // Stop ends playback, releases the player to null, stops the service and hides the seek
        // bar.
        click(activity.findViewById(R.id.btnStop));
        assertEquals(PlaybackState.Stopped, service.state);
        assertNull(service.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(View.GONE, seek.getVisibility());
    }

    @Test
    public void holdingNextOrPreviousWinds() {
        startPlayer();
        play(0);
        View next = activity.findViewById(R.id.btnNext);
        // A long press winds forward: 350 ms later the position is at least 3000 ms into the song.
        next.performLongClick();
        later(350);
        int wound = service.mediaPlayer.getCurrentPosition();
        assertTrue("position " + wound, wound >= 3000);
        // The touch-up ends the winding; the click that follows does not skip, so Alpha keeps
        // playing close to where winding stopped.
        next.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        click(next);
        later(300);
        assertEquals("Alpha", playing());
        assertTrue(service.mediaPlayer.getCurrentPosition() < wound + 1000);

        View previous = activity.findViewById(R.id.btnPrevious);
        previous.performLongClick();
        // Winding back for 250 ms moves the position below where forward winding left it.
        later(250);
        assertTrue(service.mediaPlayer.getCurrentPosition() < wound);
        previous.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        click(previous);
        assertEquals("Alpha", playing());
    }

    @Test
    public void aSongThatEndsPlaysTheNextAndTheLastWrapsToTheFirst() {
        startPlayer();
        play(1);
        // 61000 ms passes the 60000 ms end, so the next song starts; after Gamma the list wraps to
        // Alpha and continues.
        later(61000);
        assertEquals("Gamma", playing());
        assertEquals(PlaybackState.Playing, service.state);
        later(61000);
        assertEquals("Alpha", playing());
        later(61000);
        assertEquals("Beta", playing());
    }

    @Test
    public void aMissingFileToastsDropsItsRowAndStops() {
        startPlayer();
        new File(folder, "Band/Beta.mp3").delete();
        // Beta's row is still in the library but its file is gone.
        send(new Intent("free.mp3.music.downloader.v3.player.action.NEW_SONG").putExtra("SONGID", 1));
        assertEquals("Cannot read file, maybe your SD Card unmounted?", ShadowToast.getTextOfLatestToast());
        // The row whose file is gone is deleted, leaving two of the three songs.
        assertEquals(2, media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The list reloads in the background, so the test polls until it shows two rows.
        waitUntil("the library to reload", () -> ((android.widget.ListView) activity.findViewById(R.id.MusicList)).getCount() == 2);
    }

    @Test
    public void anEmptyLibraryToastsAndStops() {
        for (int id = 1; id <= 3; id++) {
            // Rows 1 to 3 are the three songs scanned in setup, so the library ends up empty.
            media.delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), null, null);
        }
        startPlayer();
        // NEW_SONG without a SONGID extra.
        send("NEW_SONG");
        assertEquals("No available music to play. Get some music with the app and try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private void stream(Track track) {
        send(new Intent("free.mp3.music.downloader.v3.player.action.URL").putExtra("MediaInfo", track));
    }

    @Test
    public void urlActionStreamsAPreviewAfterAnUnreachableOne() throws Exception {
        try (TrackServer server = new TrackServer()) {
            Track missing = new Track("Song M", "Artist M", 60, server.url("/missing/m.mp3"));
            // Setting this source throws, which the service reports with a toast before resetting
            // to Stopped.
            ShadowMediaPlayer.addException(DataSource.toDataSource(missing.getUrl()), new IOException("unreachable"));
            Track preview = new Track("Song A", "Artist A", 60, server.url("/song/a.mp3"));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview.getUrl()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            startPlayer();
            stream(missing);
            // Stream preparation runs on another thread, so both states are polled for.
            waitUntil("the reset", () -> service.state == PlaybackState.Stopped);
            assertEquals("Media player error! Resetting.", ShadowToast.getTextOfLatestToast());
            stream(preview);
            waitUntil("the stream", () -> service.state == PlaybackState.Playing);
            assertTrue(service.isStreaming);
            // While streaming, the service holds its Wi-Fi lock.
            assertTrue(service.wifiLock.isHeld());
            later(200);
            assertEquals("Song A", shown(R.id.songTitle));
        }
    }

    @Test
    public void aSongChosenWhileAStreamIsPreparedPlaysItsOwnFile() throws Exception {
        try (TrackServer server = new TrackServer()) {
            Track preview = new Track("Song A", "Artist A", 60, server.url("/song/a.mp3"));
            Thread main = Thread.currentThread();
            AtomicBoolean chosen = new AtomicBoolean();
            CountDownLatch setting = new CountDownLatch(1);
            Thread[] preparer = new Thread[1];
            // The stream's source is slow to set: it waits until the song is chosen, or until the
            // main thread waits for a lock that the preparing thread holds.
            ShadowMediaPlayer.setMediaInfoProvider(source -> {
                // Only the preview URL is held back; other sources, such as Beta's file, return at
                // once.
                if (source.equals(DataSource.toDataSource(preview.getUrl()))) {
                    preparer[0] = Thread.currentThread();
                    setting.countDown();
                    // The second condition avoids a deadlock: once the main thread is blocked on a
                    // monitor owned by the preparing thread, waiting longer could never end.
                    while (!chosen.get() && ManagementFactory.getThreadMXBean().getThreadInfo(main.getId())
                            .getLockOwnerId() != preparer[0].getId()) {
                        Thread.onSpinWait();
                    }
                }
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            });
            startPlayer();
            stream(preview);
            // Ensures the stream is mid-preparation before the song is chosen.
            setting.await();
            play(1);
            chosen.set(true);
            // join and then idle let the stream's late completion run in full before the checks.
            preparer[0].join();
            idle();
            assertEquals("Beta", playing());
            // The player's source is Beta's own URI, so the finished stream did not take over.
            assertEquals(DataSource.toDataSource(service, service.currentSong.getMediaUri()),
                    shadowOf(service.mediaPlayer).getDataSource());
        }
    }

    @Test
    public void callsPauseAndTheirEndResumes() {
        startPlayer();
        play(0);
        TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both pause; going idle resumes only what the call paused.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(PlaybackState.Paused, service.state);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(PlaybackState.Playing, service.state);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle();
        assertEquals(PlaybackState.Paused, service.state);

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        // A pause by the user before the call is not undone when the call ends.
        send("PAUSE");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(PlaybackState.Paused, service.state);
    }

    @Test
    public void mediaButtonsAndUnpluggedHeadphonesReachTheService() {
        startPlayer();
        play(0);
        int[] keys = {KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.KEYCODE_MEDIA_PREVIOUS};
        // Both play/pause and the headset hook map to TOGGLE_PLAYBACK; previous maps to REWIND.
        String[] actions = {"SKIP", "STOP", "TOGGLE_PLAYBACK", "TOGGLE_PLAYBACK", "REWIND"};
        for (int i = 0; i < keys.length; i++) {
            // Each key is sent as a down and an up event.
            service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, keys[i])));
            idle();
            Intent recorded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals("free.mp3.music.downloader.v3.player.action." + actions[i], recorded.getAction());
            // Each down-and-up pair records exactly one start; these recorded starts are not
            // delivered, so the song does not change.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        }

        service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        idle();
        // Now the start for NEXT is delivered, moving from Alpha to Beta.
        sendRecorded();
        assertEquals("Beta", playing());
        later(5000);
        service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS)));
        idle();
        sendRecorded();
        assertEquals("Beta", playing());
        // Five seconds into Beta, previous restarts the same song at 0 rather than going back to
        // Alpha.
        assertEquals(0, service.mediaPlayer.getCurrentPosition());

        // Unplugged headphones give a toast and a recorded start that pauses.
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertEquals("Headphones disconnected.", ShadowToast.getTextOfLatestToast());
        sendRecorded();
        assertEquals(PlaybackState.Paused, service.state);
    }

    @Test
    public void lowMemoryClearsTheArtCache() throws Exception {
        media.addCover(7, new File(folder, "art.png"));
        Context context = RuntimeEnvironment.getApplication();
        // Album 7's cover is decoded at 50 by 50; a second request returns the same cached bitmap.
        Bitmap cover = AlbumArtLoader.loadAlbumArt(context, 7, 50, 50);
        assertNotNull(cover);
        assertSame(cover, AlbumArtLoader.loadAlbumArt(context, 7, 50, 50));
        ((MusicDownloaderApp) context).onLowMemory();
        // After the app's onLowMemory the cache is empty, so the cover is decoded again into a new
        // bitmap.
        assertNotSame(cover, AlbumArtLoader.loadAlbumArt(context, 7, 50, 50));
        // The cursor from the provider's last query was closed after use.
        assertTrue(media.lastQuery.isClosed());
    }
}
