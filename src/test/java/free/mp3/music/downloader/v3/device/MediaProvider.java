/*
 * Stands in for the platform media store in Robolectric tests, keeping audio and album rows in an
 * in-memory SQLite database. install() attaches it under the media authority, so the app's content
 * resolver calls land in query, insert, delete and call here. Tests write tagged files with
 * writeMp3, turn them into rows with scan (directly, or through call with "scan_file") and attach
 * covers with addCover. A scan is keyed by file path, so scanning the same file again replaces its
 * row with one under a new id.
 */
package free.mp3.music.downloader.v3.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v23Tag;
import org.robolectric.Robolectric;

/**
 * The phone's media store, which Robolectric lacks: audio rows in SQLite, answered to the app's own
 * queries, and a scan that reads a file's tags into a row as the phone's scanner does.
 */
public class MediaProvider extends ContentProvider {

    /**
     * Created in onCreate, which setupContentProvider runs, so every method below needs install()
     * first; each provider starts with empty tables.
     */
    private SQLiteDatabase db;
    /** The cursor of the latest query, so a test can see whether the app closed it. */
    public Cursor lastQuery;

    public static MediaProvider install() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // album_id defaults to 0, so every scanned row belongs to album 0 and a cover added for id
        // 0 applies to all of them; duration stays 0 unless a scan sets it.
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, artist TEXT,"
                + " album TEXT, album_id INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, _size INTEGER, is_music INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album_art TEXT)");
        return true;
    }

    /** Writes a one-second MP3 (silent 128 kbps frames) with these tags. */
    public static File writeMp3(File file, String title, String artist, String album) throws Exception {
        file.getParentFile().mkdirs();
        // Only the four header bytes are set and the rest of the frame stays zero; the frame is
        // written 40 times before any tag exists.
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x44;
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < 40; i++) {
                out.write(frame);
            }
        }
        // The frames are read back and saved with an ID3v2.3 tag; returning the same file lets
        // calls nest as scan(writeMp3(...)).
        MP3File mp3 = (MP3File) AudioFileIO.read(file);
        ID3v23Tag tag = new ID3v23Tag();
        tag.setField(FieldKey.TITLE, title);
        tag.setField(FieldKey.ARTIST, artist);
        tag.setField(FieldKey.ALBUM, album);
        mp3.setID3v2Tag(tag);
        mp3.save();
        return file;
    }

    /** Writes a 100 by 100 PNG to the file and makes it the cover of this album. */
    public void addCover(long albumId, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues album = new ContentValues();
        album.put("_id", albumId);
        album.put("album_art", file.getPath());
        // The Albums URI path contains "/albums", so table() sends this row to the albums table
        // with the album id as its key.
        insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album);
    }

    /** Scans the file as the phone does and returns its row's URI. */
    public Uri scan(File file) {
        // Defaults come first so they survive a failed read: "Beta.mp3" gets title "Beta",
        // "a.b.mp3" keeps "a.b" since only the last extension is cut, and a name without a dot
        // stays whole.
        ContentValues row = new ContentValues();
        row.put("_data", file.getAbsolutePath());
        row.put("_size", file.length());
        row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put("artist", "<unknown>");
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            // A null tag throws before any put, so all defaults remain; album is then null and
            // duration 0.
            row.put("title", tag.getFirst(FieldKey.TITLE));
            row.put("artist", tag.getFirst(FieldKey.ARTIST));
            row.put("album", tag.getFirst(FieldKey.ALBUM));
            // Track length is in whole seconds, so the one-second test file stores 1000 ms.
            row.put("duration", audio.getAudioHeader().getTrackLength() * 1000L);
        } catch (Exception notAudio) {
            // Rows of files without tags keep the file name as their title.
        }
        // Deleting the old row for this path first makes a rescan replace rather than duplicate;
        // AUTOINCREMENT gives the new row an id never used before.
        db.delete("audio", "_data = ?", new String[] {file.getAbsolutePath()});
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, row));
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if ("scan_file".equals(method)) {
            // Only "scan_file" does anything; every other method gets an empty bundle.
            result.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The cursor is stored in lastQuery before it is returned; table() picks albums or audio
        // from the URI path.
        return lastQuery = db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Selection and args are ignored: the row is always deleted from audio by the id at the
        // end of the URI.
        return db.delete("audio", "_id = ?", new String[] {String.valueOf(ContentUris.parseId(uri))});
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    private static String table(Uri uri) {
        // Any path containing "/albums" goes to albums; every other URI, the media URIs included,
        // goes to audio.
        return uri.getPath().contains("/albums") ? "albums" : "audio";
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
