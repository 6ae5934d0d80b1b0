package com.pelvara.lib.sdk.utils;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelvara.lib.sdk.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";
    /** Below this much free internal storage the databases are not opened. */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasEnoughSpace() {
        // Measures the app's own files folder, or the data directory when the application is not
        // set yet.
        File dir = AppHelper.application != null ? AppHelper.application.getFilesDir() : Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());
        // More than 10 MiB (10,485,760 bytes) must be free; exactly that amount counts as not
        // enough.
        return stat.getAvailableBytes() > MIN_FREE_BYTES;
    }

    public static void createDir(String path) {
        if (TextUtils.isEmpty(path)) return;
        File dir = new File(path);
        // exists() is checked first so that an existing folder is not reported as a failure;
        // mkdirs also creates any missing parents.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error(TAG, "mkdirs failed: " + path);
        }
    }

    /**
     * Creates the file (and its folders) when it does not exist yet.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            // An existing file is left as it is. A failure is only logged and the File is still
            // returned, so callers should check exists().
            if (!file.exists()) file.createNewFile();
        } catch (IOException e) {
            Logger.error(TAG, "createFile " + path, e);
        }
        return file;
    }

    public static void deleteRecursively(String path) {
        if (TextUtils.isEmpty(path)) return;
        deleteRecursively(new File(path));
    }

    private static void deleteRecursively(File file) {
        // listFiles returns null for a plain file, so the recursion stops there. Children are
        // deleted first because a folder that still has entries cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    public static void copyFile(File src, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        InputStream in = new FileInputStream(src);
        // The nested try blocks close each stream even when opening the output or copying fails;
        // the output is closed before the input.
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream. Only the bytes read in each round are written,
        // so a short final read is copied correctly.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    public static List<File> filterExistingFiles(List<String> paths) {
        List<File> files = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                if (TextUtils.isEmpty(path)) continue;
                File file = new File(path.startsWith("file://") ? Uri.parse(path).getPath() : path);
                if (file.exists()) files.add(file);
            }
        }
        return files;
    }

    public static String getFileName(String path) {
        return StringUtils.getFileName(path);
    }

    /**
     * The extension without the dot, lower case; "" when the name has none.
     */
    public static String getExtension(String fileName) {
        String name = getFileName(fileName);
        int dot = name.lastIndexOf('.');
        // Works on the name returned by getFileName, and the last dot wins: a.tar.gz gives gz, a
        // trailing dot gives "", and .bashrc gives bashrc.
        return dot < 0 || dot == name.length() - 1 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static String getExtensionWithDot(String fileName) {
        String extension = getExtension(fileName);
        return extension.isEmpty() ? "" : "." + extension;
    }

    /**
     * 32 hex digits, or "" when the file cannot be read.
     */
    public static String getFileMd5(File file) {
        // A folder, a missing file or null gives "" without opening anything.
        if (file == null || !file.isFile()) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // MD5 produces 16 bytes, so toHex yields 32 hex digits.
            return HashUtils.toHex(digest.digest());
        } catch (Exception e) {
            Logger.error(TAG, "md5 " + file, e);
            return "";
        }
    }

    /**
     * A path on this device: an absolute path or a file:// url.
     */
    public static boolean isLocalPath(String path) {
        return !TextUtils.isEmpty(path) && (path.startsWith("/") || path.startsWith("file://"));
    }

    public static String toFileUri(String path) {
        return StringUtils.toFileUri(path);
    }

    /**
     * The file path of a file:// or content:// uri (the media store's data column); null when there
     * is none.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) return null;
        // A uri without a scheme is treated as a plain path.
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) return uri.getPath();
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                // Asks the content resolver for the data column only and takes the first row. No
                // row, a null cursor or a failing query gives null.
                cursor = AppHelper.application.getContentResolver().query(uri,
                        new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception e) {
                Logger.error(TAG, "path of " + uri, e);
            } finally {
                // Closed on every path, including the early return from the first row.
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }

    /**
     * The file's text (lines joined with '\n'), or null when it cannot be read.
     */
    public static StringBuilder readFile(String path) {
        File file = new File(path);
        // A missing path or a folder gives null, like a read error, while an empty file gives an
        // empty builder.
        if (!file.isFile()) return null;
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops the line endings, so a\r\nb\n comes back as a\nb.
                    if (text.length() > 0) text.append('\n');
                    text.append(line);
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, "read " + path, e);
            return null;
        }
        return text;
    }

    /**
     * Unpacks a zip from the app's assets into the folder.
     */
    public static void unzipAsset(String assetPath, String destDir) throws IOException {
        AssetManager assets = AppHelper.application.getAssets();
        ZipInputStream zip = new ZipInputStream(assets.open(assetPath));
        try {
            File root = new File(destDir);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are resolved under destDir, which keeps the zip's folder layout.
                File target = new File(root, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    target.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(target);
                    try {
                        // The zip stream reports end of stream at the end of the current entry, so
                        // copy writes only this entry's bytes.
                        copy(zip, out);
                    } finally {
                        out.close();
                    }
                }
            }
        } finally {
            // Closing the zip also closes the asset stream it wraps.
            zip.close();
        }
    }
}
