package com.lanritor.file;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The device's media store for the album tests (the host has none): the pictures written under a
 * folder of the device's storage, one album (bucket) per folder, answered to the album screens'
 * queries of MediaStore.Images (all pictures, one row per album, the pictures of one album).
 */
public class DeviceAlbum extends ContentProvider {

    private static final List<File> pictures = new ArrayList<>();

    /** Registers the media store with no pictures. */
    public static void install() {
        pictures.clear();
        Robolectric.setupContentProvider(DeviceAlbum.class, MediaStore.AUTHORITY);
    }

    /** Writes a small picture (a JPEG of one colour) into the folder and lists it in the media store. */
    public static File add(File folder, String name) throws IOException {
        folder.mkdirs();
        File file = new File(folder, name);
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.getHSBColor(pictures.size() * 0.17f % 1f, 0.5f, 0.9f));
        g.fillRect(0, 0, 320, 240);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        pictures.add(file);
        return file;
    }

    /** Deletes the pictures and their folders. */
    public static void clear() {
        for (File file : pictures) {
            file.delete();
            file.getParentFile().delete();
        }
        pictures.clear();
    }

    private static long bucket(File file) {
        return file.getParentFile().getAbsolutePath().hashCode();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.LATITUDE,
                MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        Long onlyBucket = null;
        Matcher m = Pattern.compile(MediaStore.Images.Media.BUCKET_ID + "\\s*=\\s*(-?\\d+)").matcher(
                selection == null ? "" : selection);
        if (m.find()) {
            onlyBucket = Long.parseLong(m.group(1));
        }
        boolean perAlbum = selection != null && selection.contains("group by");
        Set<Long> seen = new HashSet<>();
        for (int i = pictures.size() - 1; i >= 0; i--) {
            File file = pictures.get(i);
            long bucket = bucket(file);
            if (onlyBucket != null && onlyBucket != bucket || perAlbum && !seen.add(bucket)) {
                continue;
            }
            cursor.addRow(new Object[]{file.getName(), 0, 0, i + 1, bucket, file.getParentFile().getName(),
                    file.getAbsolutePath()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
