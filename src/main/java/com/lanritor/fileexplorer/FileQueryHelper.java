/*
 * Finds files either through MediaStore queries per category or by listing one directory.
 * getCategoryUri picks the table, and buildSelection with buildSelectionArgs give the WHERE clause
 * and its values; countFiles and listFiles both use all three, so a count and its pages cover the
 * same rows. Directory listing returns visible subfolders, then visible files, each sorted by
 * name.
 */
package com.lanritor.fileexplorer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TimingLogger;

import com.pelvara.lib.sdk.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class FileQueryHelper {
    private Context context;

    FileQueryHelper(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("argument 'context' should not be null");
        }
        this.context = context;
    }

    /**
     * Yields 0 for a category with no table, and when the query gives no cursor or no row.
     */
    int countFiles(FileCategory category) {

        Uri uri = getCategoryUri(category);
        int count = 0;

        if (uri == null)
            return count;

        String selection = buildSelection(category);
        String[] selectionArgs = buildSelectionArgs(category);

        String[] projection = {"COUNT(*)"};

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
            cursor.close();
        }

        return count;
    }

    /**
     * Returns one page in _ID order; rows whose path no longer exists are skipped, so a page can
     * hold fewer than limit files even when more rows follow.
     */
    List<File> listFiles(FileCategory category, int limit, int offset) {
        List<File> result = new ArrayList<>();
        Uri uri = getCategoryUri(category);
        if (uri == null)
            return result;

        // TimingLogger only prints at dumpToLog when the file_category tag is loggable at verbose
        // level.
        TimingLogger timer = new TimingLogger("file_category", "query all files");

        String selection = buildSelection(category);
        String[] selectionArgs = buildSelectionArgs(category);

        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};

        // This query overload has no limit parameter, so LIMIT and OFFSET are appended to the sort
        // order; e.g. limit 50 and offset 100 give "_id LIMIT 50 OFFSET 100", the third page of
        // 50.
        String sortOrder = String.format(Locale.getDefault(), "%s LIMIT %d OFFSET %d", MediaStore.Files.FileColumns._ID, limit, offset);

        Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        timer.addSplit("query");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                String path = cursor.getString(dataIndex);
                // A failure on one path is logged and drops only that row, not the page.
                try {
                    File file = new File(path);
                    if (file.exists()) {
                        result.add(file);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
            cursor.close();
        }
        timer.addSplit("loop");

        timer.dumpToLog();

        return result;
    }

    List<File> listDirectory(String path) {

        List<File> result = new ArrayList<>();
        // A null or empty path falls back to the download cache directory.
        if (TextUtils.isEmpty(path)) {
            path = Environment.getDownloadCacheDirectory().getAbsolutePath();
        }

        File parent = new File(path);

        // listFiles gives null when the path is not a readable directory; that half of the result
        // then stays empty.
        File[] directories = parent.listFiles(FileUtils.DIRECTORY_FILTER);
        if (directories != null) {
            Arrays.sort(directories, FileUtils.NAME_COMPARATOR);
            for (File folder : directories) {
                if (folder.getName().startsWith(".")) {
                    continue;
                }
                result.add(folder);
            }
        }

        File[] files = parent.listFiles(FileUtils.FILE_FILTER);
        if (files != null) {
            Arrays.sort(files, FileUtils.NAME_COMPARATOR);
            for (File file : files) {
                if (file.getName().startsWith(".")) {
                    continue;
                }
                result.add(file);
            }
        }
        return result;

    }

    /**
     * Null for categories other than Apk, Doc and Rar, leaving the query unfiltered over that
     * category's own media table.
     */
    private String buildSelection(FileCategory category) {

        String selection = null;
        switch (category) {
            case Apk:
                selection = MediaStore.Files.FileColumns.DATA + " LIKE ? ";
                break;
            case Doc:
                // One ? per MIME type, e.g. the 11 document types give an IN list of 11
                // placeholders, each bound in turn by buildSelectionArgs.
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + makePlaceholders(FileUtils.DOC_MIME_TYPES.size()) + ")";
                break;
            case Rar:
                selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN (" + makePlaceholders(FileUtils.ARCHIVE_MIME_TYPES.size()) + ")";
                break;
        }

        return selection;
    }

    /**
     * Joins len question marks with commas, e.g. 3 gives "?,?,?", exactly 2*len-1 characters as
     * the capacity assumes; len below 1 throws, since IN () would be invalid SQL.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new IllegalArgumentException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");

            for (int i = 1; i < len; ++i) {
                sb.append(",").append("?");
            }

            return sb.toString();
        }
    }

    private String[] buildSelectionArgs(FileCategory category) {

        String[] selectionArgs = null;

        switch (category) {
            case Rar:
                selectionArgs = FileUtils.ARCHIVE_MIME_TYPES.toArray(new String[FileUtils.ARCHIVE_MIME_TYPES.size()]);
                break;
            case Doc:
                selectionArgs = FileUtils.DOC_MIME_TYPES.toArray(new String[FileUtils.DOC_MIME_TYPES.size()]);
                break;
            case Apk:
                selectionArgs = new String[1];
                // With the LIKE in buildSelection, matches any path ending in .apk.
                selectionArgs[0] = "%.apk";
                break;
        }
        return selectionArgs;
    }

    /**
     * Apk, Doc and Rar search the external Files table, which spans all media types, while Audio,
     * Video and Image use their own tables; any other value gives null.
     */
    private Uri getCategoryUri(FileCategory category) {
        Uri uri = null;

        switch (category) {
            case Apk:
            case Rar:
            case Doc:
                uri = MediaStore.Files.getContentUri("external");
                break;
            case Audio:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            case Video:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case Image:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
        }

        return uri;
    }

}
