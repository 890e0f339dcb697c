/*
 * JUnit checks, run under Robolectric, of MediaUtils's bitrate, size, duration, extension and move
 * rules, of MovingAverage and of Track's URL choice, each pinned with concrete numbers.
 */
package free.mp3.music.downloader.v3.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the size labels, progress texts, cover choice and file moves rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void bitrateRoundsUpToACommonRateAndUnknownIsMinus99() {
        // 4000000 bytes over 240000 ms is about 133 kbit/s, and the expected 144 is the next rate
        // up; 30000 bytes over 2000 ms is 120, giving 128.
        assertEquals(144, MediaUtils.calculateBitrate(4000000, 240000));
        assertEquals(128, MediaUtils.calculateBitrate(30000, 2000));
        assertEquals(320, MediaUtils.calculateBitrate(320 * 1000 / 8, 1000));
        // 40000 bytes in 1000 ms is exactly 320 and stays 320; 50000 bytes is 400 and is returned
        // unchanged.
        assertEquals(400, MediaUtils.calculateBitrate(50000, 1000));
        // A negative size or a zero time gives -99 instead of a division result.
        assertEquals(-99, MediaUtils.calculateBitrate(-1, 2000));
        assertEquals(-99, MediaUtils.calculateBitrate(30000, 0));
    }

    @Test
    public void sizesAndDurationsReadAsLabels() {
        assertEquals("5 B", MediaUtils.formatFileSize(5));
        // 30568 / 1024 = 29.851..., shown with two decimals; a negative size gives "0".
        assertEquals("29.85 KB", MediaUtils.formatFileSize(30568));
        assertEquals("0", MediaUtils.formatFileSize(-1));
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s; seconds take two digits, and the hour
        // part is left out under an hour.
        assertEquals("1h:2m:05s", MediaUtils.formatDuration(3725000));
        assertEquals("1m:05s", MediaUtils.formatDuration(65000));
        // The extension comes back lower-cased without the dot, and a name without a dot gives an
        // empty string.
        assertEquals("mp3", MediaUtils.getFileExtension(new File("A.MP3")));
        assertEquals("", MediaUtils.getFileExtension(new File("noext")));
    }

    @Test
    public void speedAveragesOnlyFilledSlotsAndWraps() {
        MovingAverage average = new MovingAverage(3);
        assertEquals(0, average.average());
        average.add(4);
        average.add(0);
        average.add(6);
        // (4 + 6) / 2 = 5, because the 0 is not counted as a filled slot.
        assertEquals(5, average.average());
        average.add(10);
        // With three slots the 10 overwrites the oldest, the 4, leaving 10, 0 and 6, so (10 + 6) /
        // 2 = 8.
        assertEquals(8, average.average());
    }

    @Test
    public void coverUrlsSkipErrorsAndFailOnlyWhenNoneIsKnown() {
        Track track = new Track("Song", "Artist", 60, "http://127.0.0.1/a.mp3");
        assertNull(track.getBestUrl(true));
        track.setUrl256("m");
        track.setUrl128("s");
        // With both URLs set, marking them failed leaves no error; true picks the url256 value and
        // false the url128 value.
        track.markUrlsFailed();
        assertFalse(track.hasError());
        assertEquals("m", track.getBestUrl(true));
        assertEquals("s", track.getBestUrl(false));

        Track unknown = new Track("Song", "Artist", 60, "http://127.0.0.1/b.mp3");
        unknown.markUrlsFailed();
        // Only a track with no known URL turns into an error, and clearErrors undoes that.
        assertTrue(unknown.hasError());
        assertNull(unknown.getBestUrl(true));
        unknown.clearErrors();
        assertFalse(unknown.hasError());
    }

    @Test
    public void movingAFileKeepsWhatStoodAtTheTarget() throws Exception {
        File source = temp.newFile("new.mp3");
        Files.write(source.toPath(), new byte[] {1});
        File target = new File(temp.getRoot(), "sub/song.mp3");
        target.getParentFile().mkdirs();
        Files.write(target.toPath(), new byte[] {2});
        MediaUtils.moveFile(source, target);
        assertFalse(source.exists());
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(target.toPath()));
        // The file already at the target is renamed to old_1_song.mp3 in the same folder before
        // the move.
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(new File(temp.getRoot(), "sub/old_1_song.mp3").toPath()));
    }
}
