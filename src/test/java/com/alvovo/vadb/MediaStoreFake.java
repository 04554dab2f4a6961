/*
 * Stands in for the system media provider in Robolectric tests. install() mounts external storage
 * and registers a fresh instance under the "media" authority. add() writes a real file and records
 * its row, and query() answers reads from an in-memory database. The audio, video and images
 * tables share one column set, and a query is routed to a table by a segment in its URI path. Only
 * add() fills the tables; the provider's insert, update and delete change nothing.
 */
package com.alvovo.vadb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/**
 * The phone's media store, as the system's media provider answers it: audio, video and image rows
 * that tests add, for files they write to the phone's external storage.
 */
public class MediaStoreFake extends ContentProvider {
    private static final String COLUMNS = "_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, _size INTEGER,"
            + " mime_type TEXT, artist TEXT, album TEXT, album_id INTEGER, duration INTEGER, datetaken INTEGER,"
            + " date_added INTEGER, resolution TEXT, genre TEXT, bucket_display_name TEXT";
    /**
     * The instance from the latest install(). It is static so that the next install can close its
     * database before replacing it.
     */
    private static MediaStoreFake current;
    private SQLiteDatabase db;

    /** The media provider, with the phone's external storage mounted. */
    public static MediaStoreFake install() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        if (current != null) {
            current.db.close();
        }
        current = Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        return current;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each install starts with three empty tables.
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"audio", "video", "images"}) {
            db.execSQL("CREATE TABLE " + table + " (" + COLUMNS + ")");
        }
        return true;
    }

    /**
     * Picks the table by a path segment: a path containing "/video/" reads the video table. A URI
     * matching none gives null, which query() returns as is.
     */
    private static String table(Uri uri) {
        String path = uri.getPath();
        return path.contains("/audio/") ? "audio" : path.contains("/video/") ? "video" : path.contains("/images/") ? "images" : null;
    }

    /** Writes a media file of the given bytes into a folder named by its kind, and adds its row. */
    public File add(String kind, String name, String mime, String title, String artist, String album, byte[] bytes) throws Exception {
        File folder = new File(android.os.Environment.getExternalStorageDirectory(), kind);
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), bytes);
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        row.put("title", title);
        row.put("_display_name", name);
        row.put("_size", bytes.length);
        row.put("mime_type", mime);
        row.put("artist", artist);
        row.put("album", album);
        // Masks the album's hash into 0..65535, so tracks of one album share an id; a null album
        // gets 0.
        row.put("album_id", album == null ? 0 : album.hashCode() & 0xffff);
        row.put("duration", 61000);
        row.put("datetaken", 1420070400000L);
        row.put("date_added", 1420070400L);
        row.put("resolution", "640x480");
        // The bucket is the folder kind given, e.g. "music" or "video".
        row.put("bucket_display_name", kind);
        // "music" rows go to audio and "photo" rows to images. Any other kind, such as "video",
        // goes to the video table.
        db.insert(kind.equals("music") ? "audio" : kind.equals("photo") ? "images" : "video", null, row);
        return file;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return table == null ? null : db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
