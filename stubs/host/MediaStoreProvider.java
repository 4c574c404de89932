/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have. It
 * lists the jpg files of one folder (the setting expense.media.folder, default target/gallery) as
 * images with the columns _id, _data, datetaken, _display_name and bucket_display_name, numbered
 * by age, and answers queries and deletes through an in-memory SQLite table. The host side
 * registers it (the start and the tests).
 */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class MediaStoreProvider extends ContentProvider {

    public static File folder() {
        return new File(System.getProperty("expense.media.folder", "target/gallery"));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A fresh table of the folder's images, oldest first. */
    private SQLiteDatabase images() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table images (_id integer primary key, _data text, datetaken integer,"
                + " _display_name text, bucket_display_name text)");
        File[] files = folder().listFiles((dir, name) -> name.endsWith(".jpg"));
        if (files != null) {
            Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (int i = 0; i < files.length; i++) {
                db.execSQL("insert into images values (?, ?, ?, ?, ?)", new Object[]{i + 1,
                        files[i].getAbsolutePath(), files[i].lastModified(), files[i].getName(), folder().getName()});
            }
        }
        return db;
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
        String byId = id != null && id.matches("\\d+") ? "_id = " + id : null;
        boolean hasSelection = selection != null && !selection.isEmpty();
        if (byId == null) {
            return hasSelection ? selection : null;
        }
        return hasSelection ? byId + " and (" + selection + ")" : byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The sort order may carry a limit, as in "datetaken desc Limit 1".
        String sql = "select " + (projection == null ? "*" : String.join(", ", projection)) + " from images";
        String where = where(uri, selection);
        if (where != null) {
            sql += " where " + where;
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            sql += " order by " + sortOrder;
        }
        return images().rawQuery(sql, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = where(uri, selection);
        Cursor cursor = images().rawQuery("select _data from images" + (where == null ? "" : " where " + where), selectionArgs);
        int deleted = 0;
        while (cursor.moveToNext()) {
            if (new File(cursor.getString(0)).delete()) {
                deleted++;
            }
        }
        cursor.close();
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The media store stand-in lists a folder");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The media store stand-in lists a folder");
    }
}
