/*
 * Tests of the library list on the player tab, with MediaProvider standing in as the media store.
 * Setup writes three tagged one-second MP3s, two in the default download folder and one outside
 * it, scans them into rows and opens tab 2. The tests then check what the list shows, and how it
 * follows filtering, a new scan, deletion and tag editing. List updates may arrive later, so they
 * are awaited with waitUntil rather than asserted at once.
 */
package free.mp3.music.downloader.v3.dialogs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import free.mp3.music.downloader.v3.AppTestBase;
import free.mp3.music.downloader.v3.R;
import free.mp3.music.downloader.v3.core.MediaScanner;
import free.mp3.music.downloader.v3.core.MediaUtils;
import free.mp3.music.downloader.v3.device.MediaProvider;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LibraryTest extends AppTestBase {

    private MediaProvider media;
    private File folder;
    private File alpha;
    private ListView list;

    @Before
    public void startOnThePlayerTab() throws Exception {
        media = MediaProvider.install();
        folder = new File(Environment.getExternalStorageDirectory(), "mp3REVOLUTION");
        // Beta is scanned first and gets row id 1, Alpha gets 2 and Gamma 3; the list still shows
        // Alpha first because it is sorted by title.
        media.scan(MediaProvider.writeMp3(new File(folder, "Artist B/Beta.mp3"), "Beta", "Artist B", "Album 2"));
        alpha = MediaProvider.writeMp3(new File(folder, "Artist A/Alpha.mp3"), "Alpha", "Artist A", "Album 1");
        media.scan(alpha);
        // Gamma lies outside the download folder, so it has a row but never appears in the list.
        media.scan(MediaProvider.writeMp3(new File(Environment.getExternalStorageDirectory(), "Other/Gamma.mp3"), "Gamma", "X", "Y"));
        startAccepted();
        clickTab(2);
        list = activity.findViewById(R.id.MusicList);
    }

    /**
     * Counts every audio row, Gamma's included, straight from the provider rather than through the
     * list.
     */
    private int rows() {
        return media.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount();
    }

    /**
     * Joins the titles of the visible rows, each followed by a space, and waits until they equal
     * the expected string.
     */
    private void waitForTitles(String titles) {
        waitUntil(titles, () -> {
            String shown = "";
            for (int i = 0; i < list.getChildCount(); i++) {
                shown += text(list.getChildAt(i), R.id.titleHolder) + " ";
            }
            return shown.equals(titles);
        });
    }

    @Test
    public void libraryListsTheDownloadFolderByTitle() throws Exception {
        assertEquals(2, list.getCount());
        View first = list.getChildAt(0);
        assertEquals("Alpha", text(first, R.id.titleHolder));
        assertEquals("Artist A", text(first, R.id.artistHolder));
        // The scanned duration of 1000 ms is shown as "0m:01s", and the size uses the app's own
        // formatter, so it is not fixed here.
        assertEquals("0m:01s", text(first, R.id.durationHolder));
        assertEquals(MediaUtils.formatFileSize(alpha.length()), text(first, R.id.sizeHolder));
        assertEquals("Beta", text(list.getChildAt(1), R.id.titleHolder));
        // Rows alternate between two background colours.
        assertEquals(activity.getResources().getColor(R.color.myDarkGray), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals(activity.getResources().getColor(R.color.myDarkGray2),
                ((ColorDrawable) list.getChildAt(1).getBackground()).getColor());

        ImageView art = first.findViewById(R.id.albumArtHolder);
        // The 64-pixel placeholder is replaced only after the cover exists; since every scanned
        // row has album id 0, the cover for album 0 applies to Alpha, and 100 is the PNG's width.
        assertEquals(64, art.getDrawable().getIntrinsicWidth());
        media.addCover(0, new File(folder, "cover.png"));
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        waitUntil("the cover", () -> art.getDrawable().getIntrinsicWidth() == 100);
    }

    @Test
    public void typingFiltersAndALongPressOnClearEmptiesTheFilter() {
        // The search field sits in the same page as the list.
        EditText search = ((View) list.getParent()).findViewById(R.id.searchText);
        search.setText("bet");
        waitForTitles("Beta ");
        search.setText("artist a");
        waitForTitles("Alpha ");
        // A long press empties the filter, while a plain click only shows the toast hint.
        activity.findViewById(R.id.clear_searchText).performLongClick();
        assertEquals("", search.getText().toString());
        waitForTitles("Alpha Beta ");
        click(activity.findViewById(R.id.clear_searchText));
        assertEquals("Press long to clear searchbar.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMediaScanReloadsTheList() throws Exception {
        // Only a new file is handed to the scanner; the list has to reload by itself and show Aaa
        // ahead of Alpha.
        new MediaScanner(activity, MediaProvider.writeMp3(new File(folder, "Artist C/Aaa.mp3"), "Aaa", "Artist C", "Album 3"));
        waitForTitles("Aaa Alpha Beta ");
    }

    @Test
    public void deleteAsksThenRemovesFileRowAndFolder() {
        // The dialog message is the file path; the negative answer leaves the file alone.
        click(openPanel(list, 0).findViewById(R.id.btnDelete));
        Dialog ask = dialog("Delete this file?");
        assertEquals(alpha.getPath(), ((TextView) ask.findViewById(R.id.txtMessage)).getText().toString());
        click(ask.findViewById(R.id.btnNegative));
        assertFalse(ask.isShowing());
        assertTrue(alpha.exists());

        click(openPanel(list, 0).findViewById(R.id.btnDelete));
        click(dialog("Delete this file?").findViewById(R.id.btnPositive));
        // The positive answer removes the file, its emptied artist folder and its row, so 3 rows
        // become 2.
        assertFalse(alpha.exists());
        assertFalse(alpha.getParentFile().exists());
        assertEquals(2, rows());
        assertEquals("File successfully deleted.", ShadowToast.getTextOfLatestToast());
        waitForTitles("Beta ");
    }

    @Test
    public void editTagsWritesTheFileAndMovesIt() throws Exception {
        View panel = openPanel(list, 0);
        assertEquals("Artist A - Alpha.mp3", text(panel, R.id.txtMenuHeader));
        click(panel.findViewById(R.id.btnEditTags));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.llEdit).getVisibility());
        assertEquals("Alpha", text(panel, R.id.etTitle));
        ((EditText) panel.findViewById(R.id.etTitle)).setText("Omega");
        ((EditText) panel.findViewById(R.id.etArtist)).setText("Band/Other");
        ((EditText) panel.findViewById(R.id.etAlbum)).setText("");
        click(panel.findViewById(R.id.btnSave));

        // The file is renamed to "artist - title" inside its old artist folder.
        File moved = new File(folder, "Artist A/Artist A - Omega.mp3");
        waitForTitles("Beta Omega ");
        assertTrue(moved.exists());
        assertFalse(alpha.exists());
        // The old row is gone and a new one replaces it, so the count stays 3.
        assertEquals(3, rows());
        Tag tag = AudioFileIO.read(moved).getTag();
        assertEquals("Omega", tag.getFirst(FieldKey.TITLE));
        assertEquals("Artist A", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Album 1", tag.getFirst(FieldKey.ALBUM));

        // Omega now sorts after Beta, so it is row 1.
        panel = openPanel(list, 1);
        click(panel.findViewById(R.id.btnEditTags));
        ((EditText) panel.findViewById(R.id.etArtist)).setText("Artist Z");
        EditText album = panel.findViewById(R.id.etAlbum);
        album.setText("Album Z");
        // The done action on the album field saves just as the save button does; the new artist
        // moves the file into a new folder and the emptied old one is removed.
        album.onEditorAction(EditorInfo.IME_ACTION_DONE);
        File again = new File(folder, "Artist Z/Artist Z - Omega.mp3");
        waitUntil("the second move", () -> again.exists() && !moved.exists());
        assertEquals("Album Z", AudioFileIO.read(again).getTag().getFirst(FieldKey.ALBUM));
        assertFalse(moved.getParentFile().exists());
    }

    @Test
    public void coverArtToastsAndPlayStartsThePlayerWithTheRow() {
        View panel = openPanel(list, 1);
        click(panel.findViewById(R.id.btnCoverArt));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Coverart grabber"));
        click(panel.findViewById(R.id.btnPlay));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("free.mp3.music.downloader.v3.player.action.NEW_SONG", play.getAction());
        // Beta, row 1 in the list, was scanned first, so its id is 1.
        assertEquals(1, play.getIntExtra("SONGID", -1));
        // Starting playback also closes the row's panel.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }
}
