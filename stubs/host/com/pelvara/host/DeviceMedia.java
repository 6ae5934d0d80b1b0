package com.pelvara.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The device's media store (MediaStore.Images): the pictures the device holds. As the media
 * scanner finds them, the pictures in the device's storage (not in its Android folder, hidden
 * folders or folders with a .nomedia file), and the pictures the host's camera took and the
 * `file` command named, wherever they are. One album (bucket) per folder. A query runs on SQLite
 * as the platform's provider does: its selection inside the WHERE clause's parentheses, the sort
 * order after ORDER BY.
 */
public class DeviceMedia extends ContentProvider {

    private static final String[] COLUMNS = {"_id INTEGER PRIMARY KEY", "_data TEXT", "_display_name TEXT",
            "_size INTEGER", "mime_type TEXT", "title TEXT", "date_added INTEGER", "date_modified INTEGER",
            "bucket_id INTEGER", "bucket_display_name TEXT", "latitude REAL", "longitude REAL"};

    /** The pictures outside the scanned storage, and the ids given so far (by path). */
    private static final List<File> held = new ArrayList<>();
    private static final Map<String, Long> ids = new LinkedHashMap<>();

    /** Registers the media store of a new device. */
    public static void install() {
        held.clear();
        ids.clear();
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
    }

    /** A picture the device holds (taken by its camera, or a file the user named). */
    public static void add(File picture) {
        if (picture != null && isPicture(picture.getName()) && !held.contains(picture.getAbsoluteFile())) {
            held.add(picture.getAbsoluteFile());
        }
    }

    private static boolean isPicture(String name) {
        return name.toLowerCase(Locale.ROOT).matches(".*\\.(jpe?g|png|gif|bmp|webp)");
    }

    private static void scan(File dir, List<File> into) {
        File[] files = dir.listFiles();
        if (files == null || new File(dir, ".nomedia").exists()) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                scan(file, into);
            } else if (isPicture(file.getName())) {
                into.add(file.getAbsoluteFile());
            }
        }
    }

    /** The pictures now held, each once. */
    private static List<File> pictures() {
        List<File> all = new ArrayList<>();
        File storage = Environment.getExternalStorageDirectory();
        File[] top = storage.listFiles();
        if (top != null) {
            for (File dir : top) {
                if (dir.isDirectory() && !dir.getName().equals("Android") && !dir.getName().startsWith(".")) {
                    scan(dir, all);
                } else if (dir.isFile() && isPicture(dir.getName())) {
                    all.add(dir.getAbsoluteFile());
                }
            }
        }
        for (File file : held) {
            if (file.isFile() && !all.contains(file)) {
                all.add(file);
            }
        }
        return all;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"images".equals(path.get(1)) || !"media".equals(path.get(2))) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (" + String.join(", ", COLUMNS) + ")");
        for (File file : pictures()) {
            Long id = ids.get(file.getPath());
            if (id == null) {
                id = (long) ids.size() + 1;
                ids.put(file.getPath(), id);
            }
            String name = file.getName();
            File folder = file.getParentFile();
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("_data", file.getPath());
            row.put("_display_name", name);
            row.put("_size", file.length());
            row.put("mime_type", "image/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT)
                    .replace("jpg", "jpeg"));
            row.put("title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("bucket_id", folder.getPath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", folder.getName());
            db.insert("images", null, row);
        }
        String where = selection == null || selection.isEmpty() ? "" : " WHERE (" + selection + ")";
        if (path.size() > 3) {
            where += (where.isEmpty() ? " WHERE " : " AND ") + "_id = " + Long.parseLong(path.get(3));
        }
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM images" + where
                + (sortOrder == null || sortOrder.isEmpty() ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args);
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
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
