/*
 * A test content provider that answers for content URIs under AUTHORITY, so code under test can
 * query and open sound files without a real document provider. register installs it through
 * Robolectric, and uri builds an address whose last segment names the file. query reports that
 * name and a size, and openFile returns a read-only descriptor on a new temporary file holding
 * those same bytes. insert, delete and update change nothing.
 */
package net.peldafen.alex.soundboard;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves audio files as the device's documents provider would: content://AUTHORITY/NAME is a file
 * whose bytes are NAME's.
 */
public class AudioProvider extends ContentProvider {
    static final String AUTHORITY = "net.peldafen.alex.soundboard.test";

    /**
     * Must be called before the code under test queries these URIs; MainActivityTest calls it
     * first.
     */
    static void register() {
        Robolectric.setupContentProvider(AudioProvider.class, AUTHORITY);
    }

    static Uri uri(String name) {
        return Uri.parse("content://" + AUTHORITY + "/" + name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        // The reported size is the name's length, which matches the bytes openFile writes:
        // "boom.wav" gives 8.
        cursor.addRow(new Object[] {uri.getLastPathSegment(), uri.getLastPathSegment().length()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            // Each call writes a new temporary file in the cache directory, so repeated opens
            // never share a file.
            File file = File.createTempFile("sound", ".wav", getContext().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(uri.getLastPathSegment().getBytes());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            // openFile here declares no checked exception, so an IOException is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getType(Uri uri) {
        return "audio/wav";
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
