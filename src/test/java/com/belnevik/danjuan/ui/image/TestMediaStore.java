/*
 * A ContentProvider registered under MediaStore.AUTHORITY that serves media queries from an
 * in-memory SQLite database with a files table and a thumbnails table. Real files of the requested
 * size are written under the app's external DCIM directory. Callers run install() first, which
 * also runs onCreate, and then seed rows with add(). query() narrows results by URI shape.
 * insert() gives each new row a Camera/<id>.jpg path, and openFile() resolves an id back to that
 * path.
 */
package com.belnevik.danjuan.ui.image;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Test helper: the device's media store ("media" provider) as one SQLite table of files on disk.
 */
public class TestMediaStore extends ContentProvider {

    /**
     * insert() copies only these keys, because SQLite rejects an insert that names a column the
     * files table lacks.
     */
    private static final Set<String> COLUMNS = new HashSet<>(Arrays.asList("_data", "_display_name",
            "date_added", "mime_type", "media_type", "_size", "duration"));
    /**
     * Created in onCreate with a null path, so the database lives only in memory for as long as
     * this provider does.
     */
    private SQLiteDatabase db;
    private File dir;

    /**
     * setupContentProvider instantiates the provider, attaches it, runs onCreate and registers it
     * for the authority, so db and dir are ready before add() is called.
     */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a file of size bytes under folder/name and returns its path. */
    public String add(String folder, String name, String mimeType, int mediaType, int size, int duration, long dateAdded) throws IOException {
        // The file is filled with size zero bytes, so a file's length on disk equals its _size
        // column; for example, 2048 gives a 2048-byte file.
        File file = new File(new File(dir, folder), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("date_added", dateAdded);
        values.put("mime_type", mimeType);
        values.put("media_type", mediaType);
        values.put("_size", size);
        values.put("duration", duration);
        // _id is assigned by SQLite because it is an INTEGER PRIMARY KEY.
        db.insert("files", null, values);
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        // Set up here rather than in a constructor, because getContext() is only available once
        // the provider is attached.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, date_added INTEGER,"
                + " mime_type TEXT, media_type INTEGER, _size INTEGER, duration INTEGER)");
        db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY, video_id INTEGER, _data TEXT)");
        dir = getContext().getExternalFilesDir("DCIM");
        return true;
    }

    /**
     * Image-only collection URIs carry /images/ in their path, while the files and video URIs do
     * not.
     */
    private static boolean isImages(Uri uri) {
        return uri.getPath().contains("/images/");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // add() and insert() both write only to files, so thumbnail queries always find an empty
        // table.
        if (uri.getPath().contains("/thumbnails")) {
            return db.query("thumbnails", projection, selection, args, null, null, sortOrder);
        }
        // "1" is an always-true WHERE, so the conditions below can always append with AND. The
        // caller's selection is wrapped in parentheses so its ORs bind first; for example, "a OR
        // b" on an images URI becomes "(a OR b) AND media_type = 1".
        String where = selection == null ? "1" : "(" + selection + ")";
        if (isImages(uri)) {
            where += " AND media_type = 1";
        }
        // A numeric last segment marks a single-item URI, such as .../media/5, which restricts the
        // query to _id = 5.
        if (uri.getLastPathSegment().matches("\\d+")) {
            where += " AND _id = " + ContentUris.parseId(uri);
        }
        return db.query("files", projection, where, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Values are copied as strings, and the INTEGER columns' affinity turns numeric text back
        // into integers.
        ContentValues row = new ContentValues();
        for (String key : values.keySet()) {
            if (COLUMNS.contains(key)) {
                row.put(key, values.getAsString(key));
            }
        }
        // Inserts through an images URI are always recorded as images, whatever media_type the
        // caller sent.
        if (isImages(uri)) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        }
        // The row must be inserted first to get its id, which names the file. Only the folder is
        // created here; the file itself appears when openFile is called with a creating mode such
        // as "w".
        long id = db.insert("files", null, row);
        File file = new File(dir, "Camera/" + id + ".jpg");
        file.getParentFile().mkdirs();
        row.put("_data", file.getPath());
        db.update("files", row, "_id = " + id, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one changed row without touching the table.
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The caller's selection is ignored, and only the id in the URI's last segment decides
        // which row is deleted.
        return db.delete("files", "_id = " + ContentUris.parseId(uri), null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id with no row raises FileNotFoundException. Otherwise the stored _data path is
        // opened, with parseMode turning "r" or "w" into the open flags; "w" also creates and
        // truncates the file.
        try (Cursor c = db.query("files", new String[]{"_data"}, "_id = " + ContentUris.parseId(uri), null, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
