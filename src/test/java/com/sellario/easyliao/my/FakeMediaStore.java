/*
 * Stands in for the image media store as a content provider, registered by the tests under the
 * "media" authority. addImage writes a real 40×30 bitmap file and appends a row to a static list
 * that every provider instance shares; query filters that list by mime type and sorts it by date,
 * and clear empties it. Because the rows outlive each test, a test must call clear before adding
 * its own images.
 */
package com.sellario.easyliao.my;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store for the tests (Robolectric has none): images are real files; a query answers
 * path, orientation, mime type and date, keeping the mime types named by "mime_type in(?, ?)" and
 * ordering by date_modified descending, as asked.
 */
public class FakeMediaStore extends ContentProvider {

    /**
     * Each row holds, in COLUMNS order, the id, absolute path, orientation, mime type and
     * modification date.
     */
    private static final List<Object[]> ROWS = new ArrayList<>();
    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED};

    /** Writes a real image file and lists it; returns its path. */
    static String addImage(File dir, String name, int color, long dateModified) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The mime type comes from the name: ".png" gives image/png, ".gif" image/gif, anything
        // else image/jpeg.
        String mime = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only PNG names are written as PNG; ".gif" and other names get JPEG bytes at quality
            // 90, so a GIF row points at JPEG data but is still listed as image/gif.
            b.compress(mime.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Ids count from 1 in insertion order, so the third image added gets id 3; orientation is
        // always 0.
        ROWS.add(new Object[]{ROWS.size() + 1, f.getAbsolutePath(), 0, mime, dateModified});
        return f.getAbsolutePath();
    }

    static void clear() {
        ROWS.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Object[]> rows = new ArrayList<>();
        for (Object[] r : ROWS) {
            // The selection string is not parsed: a row is kept when its mime type is any
            // selection argument, and null arguments keep all rows. With args image/jpeg and
            // image/png, a GIF row is dropped.
            if (selectionArgs == null || Arrays.asList(selectionArgs).contains(r[3])) rows.add(r);
        }
        // Only orders starting with date_modified are applied; any other leaves insertion order.
        // An order ending in "desc" puts date 200 before 100.
        if (sortOrder != null && sortOrder.startsWith(MediaStore.Images.Media.DATE_MODIFIED)) {
            // The cast holds because addImage stores the date as a boxed long.
            Comparator<Object[]> byDate = Comparator.comparingLong(r -> (Long) r[4]);
            rows.sort(sortOrder.endsWith("desc") ? byDate.reversed() : byDate);
        }
        MatrixCursor c = new MatrixCursor(COLUMNS);
        // The projection is ignored: every cursor carries all five columns.
        for (Object[] r : rows) c.addRow(r);
        return c;
    }

    /**
     * The remaining operations change nothing: no type, no inserted URI, zero rows deleted or
     * updated.
     */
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
