/*
 * Drives the search tab through Robolectric: each test begins with startAccepted from the base
 * class and the "Good to know" dialog closed, then either triggers a real search or feeds results
 * straight into the results fragment, and checks toasts, dialogs, started intents and files on
 * disk. A TrackServer made fresh per test serves the track and cover paths, and each path prefix
 * (song, nolength, cut, slow, missing) gives the download behaviour that its test expects. Helpers
 * switch the simulated network, press list rows and run the download service from the start intent
 * it recorded. Static state such as DownloadFinisher.downloads, DownloadService.activeDownloads,
 * SearchClient.ioFailed and the download count in SettingsManager is read and written directly.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import free.mp3.music.downloader.v3.AppTestBase;
import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.TrackServer;
import free.mp3.music.downloader.v3.core.DownloadFinisher;
import free.mp3.music.downloader.v3.core.LikesDialog;
import free.mp3.music.downloader.v3.core.MediaUtils;
import free.mp3.music.downloader.v3.core.SearchClient;
import free.mp3.music.downloader.v3.core.SettingsManager;
import free.mp3.music.downloader.v3.core.Track;
import free.mp3.music.downloader.v3.device.MediaProvider;
import free.mp3.music.downloader.v3.download.DownloadService;
import free.mp3.music.downloader.v3.network.WirelessDialog;
import free.mp3.music.downloader.v3.sdk.FileCache;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class OnlineSearchTest extends AppTestBase {

    /**
     * Made in startOnSearch and closed in stopServer, so no test sees another test's server or its
     * release steps.
     */
    private TrackServer server;
    private SearchResultsFragment fragment;

    @Before
    public void startOnSearch() throws Exception {
        server = new TrackServer();
        startAccepted();
        // Closes the intro dialog through its positive button so that later clicks reach the
        // search tab.
        click(dialog("Good to know").findViewById(R.id.btnPositive));
        // Finds the pager's second page by the tag FragmentPagerAdapter gives its pages,
        // "android:switcher:" + pager id + ":" + position, here position 1.
        fragment = (SearchResultsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void network(NetworkInfo.State state) {
        // Sets a Wi-Fi network in the given state as active and broadcasts CONNECTIVITY_ACTION so
        // receivers reread it; idle() follows so the broadcast is handled before the caller goes
        // on.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** A result as SearchTask builds it from the service's title and name. */
    private Track track(String title, String artist, String path) {
        // Duration 2 is what the row later shows as "0m:02s"; the URL points at this test's own
        // server.
        return new Track(title, artist, 2, server.url(path));
    }

    /** Shows the results as SearchTask does when a search returns them. */
    private List<Track> showResults(Track... tracks) {
        // Calls SearchTask's result step directly, with no network search; it passes a mutable
        // ArrayList copy, because Arrays.asList alone is fixed-size and throws on add or remove.
        new SearchTask(fragment).showResults(new ArrayList<>(Arrays.asList(tracks)));
        idle();
        return Arrays.asList(tracks);
    }

    private View row(int position) {
        ListView list = fragment.resultList;
        // getChildAt counts only rows on screen, so the adapter position is shifted by the first
        // visible one: position 5 with first visible 3 gives child 2. An off-screen row gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private Intent nextService() {
        // Removes and returns the oldest service start not yet read, or null if there is none, so
        // each call consumes one intent and assertNull shows that nothing new was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private void longPress(int position) {
        // Scrolls the row into view first because row() only finds visible children; the listener
        // is then called directly with the position as both position and id.
        fragment.resultList.setSelection(position);
        idle();
        fragment.resultList.getOnItemLongClickListener().onItemLongClick(fragment.resultList, row(position), position, position);
        idle();
    }

    @Test
    public void emptyQueryOnlyToastsOncePerPress() {
        click(fragment.searchButton);
        assertEquals("meeeh..once again..", ShadowToast.getTextOfLatestToast());
        // Enter goes down and then up, yet only two toasts appear in total, so the button press
        // and the Enter press each toast exactly once.
        fragment.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        fragment.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutNetworkTheWirelessDialogOffersTheSettings() {
        // With no connection the search opens WirelessDialog instead of querying.
        network(NetworkInfo.State.DISCONNECTED);
        fragment.searchText.setText("abba");
        click(fragment.searchButton);
        Dialog wireless = ShadowDialog.getLatestDialog();
        assertTrue(wireless instanceof WirelessDialog && wireless.isShowing());
        click(wireless.findViewById(R.id.buttonConnect));
        assertFalse(wireless.isShowing());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void searchShowsItsEventAndEndsInNothingFound() {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so the busy state can be checked before
        // the tasks are run by hand.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        network(NetworkInfo.State.CONNECTED);
        fragment.searchText.setText("abba");
        click(fragment.searchButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.GlobalProgress).getVisibility());
        assertFalse(fragment.searchButton.isEnabled());
        assertFalse(fragment.searchText.isEnabled());

        // The service's address stays hidden, so each of the client's tries fails.
        background.forEach(Runnable::run);
        idle();
        // The static flag shows the client's tries failed, and the toast shows that a failed
        // search reads as an empty result.
        assertTrue(SearchClient.ioFailed);
        assertEquals("nothing found.", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment.searchButton.isEnabled());
        assertTrue(fragment.searchText.isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.GlobalProgress).getVisibility());
    }

    @Test
    public void enterSearchKeyAndKeyboardActionSearchToo() {
        network(NetworkInfo.State.CONNECTED);
        fragment.searchText.setText("abba");
        // Each trigger starts its own search; the toasts are reset before each one so that the
        // wait sees only that trigger's "nothing found.".
        Runnable[] triggers = {
            () -> fragment.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)),
            () -> fragment.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)),
            () -> fragment.searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)};
        for (Runnable trigger : triggers) {
            ShadowToast.reset();
            trigger.run();
            waitUntil("a search", () -> "nothing found.".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void clearButtonHintsOnTapAndEmptiesOnLongPress() {
        fragment.searchText.setText("abba");
        // A tap only hints and keeps the text; the long press clears it.
        click(fragment.clearButton);
        assertEquals("Press long to clear searchbar.", ShadowToast.getTextOfLatestToast());
        assertEquals("abba", fragment.searchText.getText().toString());
        fragment.clearButton.performLongClick();
        assertEquals("", fragment.searchText.getText().toString());
    }

    @Test
    public void resultsShowNamesDurationAndProbedSize() {
        network(NetworkInfo.State.CONNECTED);
        showResults(track("Song A", "Artist A", "/song/a.mp3"), track("Song B", "Artist B", "/nolength/b.mp3"));
        // The toast counts the results passed in.
        assertEquals("2 results found.", ShadowToast.getTextOfLatestToast());
        assertEquals("Artist A", text(row(0), R.id.searchResultArtist));
        assertEquals("Song A", text(row(0), R.id.searchResultTitle));
        assertEquals("0m:02s", text(row(0), R.id.searchResultDuration));
        // The size comes from a probe of the URL made after the row is drawn, so the test waits
        // for it; 30000 bytes / 1024 ≈ 29.3 KB.
        waitUntil("the size probe", () -> text(row(0), R.id.searchResultSize).equals("29.3 KB (128kbps)"));

        // The nolength path gives no length, so its probe stores -1 as the total size; getView
        // then rebinds row 1 with that value before its text is read.
        waitUntil("the second probe", () -> ((Track) DownloadFinisher.downloads.get(1)).getTotalSize() == -1);
        fragment.resultList.getAdapter().getView(1, row(1), fragment.resultList);
        assertEquals("no size", text(row(1), R.id.searchResultSize));
    }

    @Test
    public void aCoverWhoseDownloadBreaksOffShowsTheDefaultArtAndStaysUncached() {
        network(NetworkInfo.State.CONNECTED);
        Track result = track("Song A", "Artist A", "/song/a.mp3");
        // The cover is taken from url320, and the cut path breaks the download off partway.
        result.setUrl320(server.url("/cut/cover.png"));
        showResults(result);
        ImageView cover = row(0).findViewById(R.id.searchResultImage);
        waitUntil("the cover", () -> cover.getDrawable() != null);
        // The broken cover falls back to dummy_album_art, and FileCache holds no file for its URL.
        assertEquals(R.drawable.dummy_album_art, shadowOf(cover.getDrawable()).getCreatedFromResId());
        assertFalse(new FileCache(activity).getFile(result.getUrl320()).exists());
    }

    @Test
    public void typingFiltersTheResults() {
        showResults(track("Song A", "Artist A", "/song/a.mp3"), track("Song B", "Artist B", "/song/b.mp3"),
                track("Other", "Artist B", "/song/c.mp3"));
        // Matching ignores case and covers the artist: "artist b" keeps Song B and Other, and
        // DownloadFinisher.downloads then holds only the filtered tracks.
        fragment.searchText.setText("artist b");
        waitUntil("the filter", () -> fragment.resultList.getCount() == 2);
        assertEquals("Song B", ((Track) DownloadFinisher.downloads.get(0)).getTitle());
        fragment.searchText.setText("");
        waitUntil("the filter to clear", () -> fragment.resultList.getCount() == 3);
    }

    @Test
    public void resultClickOpensThePanelWhereEditsMoveThePath() {
        showResults(track("Song A", "Artist A", "/song/a.mp3"), track("Song B", "Artist B", "/song/b.mp3"));
        View panel = openPanel(fragment.resultList, 1);
        assertEquals("Song B", text(panel, R.id.txtSongHolder));
        assertEquals("Artist B", text(panel, R.id.txtArtistHolder));
        // Path shape: folder mp3REVOLUTION, then the artist, then "artist - title.mp3".
        assertTrue(text(panel, R.id.txtFinalPath).endsWith("/mp3REVOLUTION/Artist B/Artist B - Song B.mp3"));

        // A tap on the info area shows the edit fields.
        click(panel.findViewById(R.id.infoLayout));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.editLayout).getVisibility());
        ((EditText) panel.findViewById(R.id.edEditSong)).setText("Song C");
        click(panel.findViewById(R.id.btnSave));
        assertEquals("Song C", text(panel, R.id.txtSongHolder));
        assertTrue(text(panel, R.id.txtFinalPath).endsWith("/Artist B/Artist B - Song C.mp3"));

        click(panel.findViewById(R.id.infoLayout));
        EditText artist = panel.findViewById(R.id.edEditArtist);
        artist.setText("Band");
        // Done on the keyboard saves and hides the editor, as Save does.
        artist.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.GONE, panel.findViewById(R.id.editLayout).getVisibility());
        assertTrue(text(panel, R.id.txtFinalPath).endsWith("/Band/Band - Song C.mp3"));

        click(panel.findViewById(R.id.infoLayout));
        // An artist name with a slash is not applied: the path stays as it was before this edit.
        artist.setText("AC/DC");
        click(panel.findViewById(R.id.btnSave));
        assertTrue(text(panel, R.id.txtFinalPath).endsWith("/Band/Band - Song C.mp3"));
    }

    @Test
    public void panelSharesAndPreviews() {
        List<Track> tracks = showResults(track("Song A", "Artist A", "/song/a.mp3"));
        View panel = openPanel(fragment.resultList, 0);
        click(panel.findViewById(R.id.btnShare));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share opens a chooser that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Preview shows the player UI and starts the player service with the URL action and the
        // track under "MediaInfo".
        click(panel.findViewById(R.id.btnPreview));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playerUi).getVisibility());
        Intent preview = nextService();
        assertEquals("free.mp3.music.downloader.v3.player.action.URL", preview.getAction());
        assertEquals(tracks.get(0).getUrl(), ((Track) preview.getSerializableExtra("MediaInfo")).getUrl());
    }

    @Test
    public void panelDownloadStartsTheServiceOnceAUrl() {
        List<Track> tracks = showResults(track("Song A", "Artist A", "/song/a.mp3"));
        click(openPanel(fragment.resultList, 0).findViewById(R.id.btnDownload));
        Intent add = nextService();
        assertEquals("free.mp3.music.downloader.v3.download.action.ADD", add.getAction());
        assertEquals(tracks.get(0).getUrl(), ((Track) add.getSerializableExtra("MediaInfo")).getUrl());
        assertTrue(tracks.get(0).isPaused());

        // With the track in the service's static active list, a second press counts as a
        // duplicate: nothing is started and one toast is shown.
        DownloadService.activeDownloads.add(add.getSerializableExtra("MediaInfo"));
        ShadowToast.reset();
        click(openPanel(fragment.resultList, 0).findViewById(R.id.btnDownload));
        assertNull(nextService());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void panelAsksBeforeReplacingAnExistingFile() throws Exception {
        List<Track> tracks = showResults(track("Song A", "Artist A", "/song/a.mp3"));
        // A file already at the track's local path makes the download ask before replacing it.
        File target = new File(tracks.get(0).getLocalPath(activity));
        target.getParentFile().mkdirs();
        target.createNewFile();

        click(openPanel(fragment.resultList, 0).findViewById(R.id.btnDownload));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        click(ask.findViewById(R.id.btnNegative));
        assertFalse(ask.isShowing());
        assertNull(nextService());

        // The same dialog instance is shown again, so its positive button is pressed through the
        // old reference.
        click(openPanel(fragment.resultList, 0).findViewById(R.id.btnDownload));
        click(ask.findViewById(R.id.btnPositive));
        assertEquals("free.mp3.music.downloader.v3.download.action.ADD", nextService().getAction());
    }

    @Test
    public void namesOf128CharactersOnlyToast() {
        // A 128-character title makes both the panel download and the long press only toast, once
        // each, with no service started.
        char[] name = new char[128];
        Arrays.fill(name, 'x');
        showResults(track(new String(name), "Artist A", "/song/a.mp3"));
        ShadowToast.reset();
        click(openPanel(fragment.resultList, 0).findViewById(R.id.btnDownload));
        longPress(0);
        assertNull(nextService());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void ratingDialogFollowsClicksAfterFiveDownloadsUntilRated() {
        showResults(track("Song A", "Artist A", "/song/a.mp3"));
        // At a count of 5 no rating dialog opens; at 6 it does. After No, opening the panel again
        // creates no newer dialog.
        SettingsManager.getInstance().putInt(SettingsManager.downloadCountKey, 5);
        openPanel(fragment.resultList, 0);
        assertFalse(ShadowDialog.getLatestDialog() instanceof LikesDialog);

        SettingsManager.getInstance().putInt(SettingsManager.downloadCountKey, 6);
        openPanel(fragment.resultList, 0);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof LikesDialog && rate.isShowing());
        click(rate.findViewById(R.id.btnNo));

        openPanel(fragment.resultList, 0);
        assertTrue(ShadowDialog.getLatestDialog() == rate);
    }

    @Test
    public void longPressDownloadsUnderTheSameRules() throws Exception {
        List<Track> tracks = showResults(track("Song A", "Artist A", "/song/a.mp3"), track("Song B", "Artist B", "/song/b.mp3"));
        longPress(0);
        Intent add = nextService();
        assertEquals("free.mp3.music.downloader.v3.download.action.ADD", add.getAction());
        assertEquals(tracks.get(0).getUrl(), ((Track) add.getSerializableExtra("MediaInfo")).getUrl());
        assertTrue(tracks.get(0).isPaused());

        DownloadService.activeDownloads.add(add.getSerializableExtra("MediaInfo"));
        longPress(0);
        assertNull(nextService());

        File target = new File(tracks.get(1).getLocalPath(activity));
        target.getParentFile().mkdirs();
        target.createNewFile();
        // With the file already present, a long press starts nothing and leaves the track
        // unpaused.
        longPress(1);
        assertNull(nextService());
        assertFalse(tracks.get(1).isPaused());
    }

    /** Runs the download service as the phone does for a recorded start. */
    private DownloadService runDownload(Intent add) {
        // Builds the service with the start intent, runs onCreate and then onStartCommand with
        // flags 0 and start id 1, and returns the instance so stopSelf can be checked.
        return Robolectric.buildService(DownloadService.class, add).create().startCommand(0, 1).get();
    }

    private void freeBlocks(int blocks) {
        // Registers the same count for total, free and available blocks of external storage; 1000
        // passes the space check and 10 fails it, as the failure test's second message shows.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    @Test
    public void downloadServiceSavesTheTrackWhileTheDownloadsTabFollows() throws Exception {
        MediaProvider media = MediaProvider.install();
        freeBlocks(1000);
        List<Track> tracks = showResults(track("Song A", "Artist A", "/slow/a.mp3"));
        longPress(0);
        // The downloads tab is opened before the service runs so its list follows the download.
        clickTab(3);
        DownloadService service = runDownload(nextService());
        File file = new File(tracks.get(0).getLocalPath(activity));
        assertTrue(file.getPath().endsWith("/mp3REVOLUTION/Artist A/Artist A - Song A.mp3"));
        Notification working = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(3456783);
        // The notification counts the active downloads.
        assertEquals("Working on 1 active download(s).", working.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ListView downloads = activity.findViewById(R.id.DownloadList);
        // The slow path sends the 30000-byte body in thirds of 10000 bytes, and each
        // server.steps.release lets the next third out.
        waitUntil("the first third", () -> file.length() == 10000);
        // Lets main-looper work posted up to a second ahead run before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.steps.release();
        waitUntil("the second third", () -> file.length() == 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, downloads.getCount());
        assertEquals("Artist A - Song A.mp3", text(downloads.getChildAt(0), R.id.title));
        // 20000 bytes written / 1024 = 19.53 KB, out of 30000 / 1024 ≈ 29.3 KB.
        assertTrue(text(downloads.getChildAt(0), R.id.details).contains("remaining - 19.53 KB of 29.3 KB"));

        server.steps.release();
        waitUntil("the end", () -> "Artist A - Song A.mp3 successfully downloaded.".equals(ShadowToast.getTextOfLatestToast()));
        // On success the file matches the served body, the download count goes from 0 to 1, the
        // track is hidden, the service stops itself and the list empties.
        assertArrayEquals(server.body, Files.readAllBytes(file.toPath()));
        assertEquals(1, SettingsManager.getInstance().getInt(SettingsManager.downloadCountKey, 0));
        assertTrue(tracks.get(0).isHidden());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(0, downloads.getCount());
        // The media scan adds the file under its _data path.
        waitUntil("the scan", () -> media.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ?", new String[] {file.getPath()}, null).getCount() == 1);
    }

    @Test
    public void downloadFailuresSayWhyAndLeaveNoFile() throws Exception {
        MediaProvider.install();
        // Four tracks, one for each failure cause, in the order of the messages below.
        List<Track> tracks = showResults(track("Song A", "Artist A", "/missing/a.mp3"), track("Song B", "Artist B", "/song/b.mp3"),
                track("x/../../../../escape", "Artist C", "/song/c.mp3"), track("Song D", "Artist D", "/song/d.mp3"));
        // Puts a plain file at the path MediaUtils gives for "Artist D"; the fourth message shows
        // this ends D's download as canceled.
        new File(MediaUtils.getMusicFilePath(activity, "Artist D")).getParentFile().mkdirs();
        new File(MediaUtils.getMusicFilePath(activity, "Artist D")).createNewFile();
        String[] messages = {
            "Your internet-provider(carrier) is blocking our app and this download.",
            "Error while downloading Artist B - Song B.mp3.\n\nNo space available.",
            "Error while downloading Artist C - x/../../../../escape.mp3.\n\nYour search is outdated.",
            "Error while downloading Artist D - Song D.mp3.\n\nDownload canceled."};
        for (int i = 0; i < messages.length; i++) {
            // Only the second round, Song B, gets the low block count.
            freeBlocks(i == 1 ? 10 : 1000);
            longPress(i);
            runDownload(nextService());
            String message = messages[i];
            // startsWith allows more text after each message.
            waitUntil(message, () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(message));
            assertFalse(new File(tracks.get(i).getLocalPath(activity)).exists());
        }
        // A title with ../ parts creates no file outside the storage folder.
        assertFalse(new File(Environment.getExternalStorageDirectory().getParentFile(), "escape.mp3").exists());
        // Failed downloads never raise the download count.
        assertEquals(0, SettingsManager.getInstance().getInt(SettingsManager.downloadCountKey, 0));
    }
}
