/*
 * Static helpers for the explorer: MIME type sets that drive the Doc and Rar queries, name and
 * date comparators, file and directory filters for listing, extension checks that pick an icon or
 * decide on a thumbnail, and a builder for the chain of folders from the external storage root
 * down to a file.
 */
package com.lanritor.fileexplorer;

import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanritor.file.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

final class FileUtils {

    /**
     * Used both to size the IN placeholder list and as its bound values, so adding a type here
     * widens the Doc query with no other change.
     */
    public static final HashSet<String> DOC_MIME_TYPES = new HashSet<String>() {
        {
            add("text/plain");
            add("application/msword");
            add("application/excel");
            add("application/vnd.ms-excel");
            add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
            add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
            add("application/powerpoint");
            add("application/mspowerpoint");
            add("application/vnd.ms-powerpoint");
            add("application/pdf");
        }
    };

    /**
     * Same role as DOC_MIME_TYPES, for the Rar category.
     */
    public static final HashSet<String> ARCHIVE_MIME_TYPES = new HashSet<String>() {
        {
            add("application/x-rar-compressed");
            add("application/zip");
            add("application/x-7z-compressed");
            add("application/vnd.ms-cab-compressed");
            add("application/x-tar");
            add("application/gzip");
            add("application/x-gzip");
            add("application/x-compressed");
            add("application/x-bzip");
            add("application/x-bzip2");
            add("application/java-archive");
        }
    };

    /**
     * Case-insensitive ordering by name alone, lowercased in the default locale; the path is
     * ignored, so same-named files from different folders compare equal.
     */
    static Comparator<File> NAME_COMPARATOR = new Comparator<File>() {

        @Override
        public int compare(File first, File second) {
            return compareFiles(first, second);
        }

        public int compareFiles(File first, File second) {
            return first.getName().toLowerCase().compareTo(second.getName().toLowerCase());
        }
    };

    /**
     * Orders newest first: comparing a file modified at 2000 with one at 1000 returns -1, so the
     * later file sorts earlier.
     */
    static Comparator<File> DATE_COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File first, File second) {
            return compareFiles(first, second);
        }

        public int compareFiles(File first, File second) {
            long secondModified = second.lastModified();
            long firstModified = first.lastModified();
            if (secondModified < firstModified)
                return -1;
            if (secondModified == firstModified)
                return 0;
            return 1;
        }
    };

    /**
     * isFile and isDirectory are both false for a path that does not exist, so such an entry
     * passes neither filter.
     */
    static FileFilter FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isFile();
        }
    };

    static FileFilter DIRECTORY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return file.isDirectory();
        }
    };

    /**
     * Takes the extension from the last dot, so "a.tar.png" counts as .png and a name without a
     * dot is never an image; case is ignored, so "IMG.JPG" matches.
     */
    static boolean isImageFile(@NonNull String fileName) {
        String extension = null;
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf("."));
        }
        if (extension != null)
            extension = extension.toLowerCase();
        return (".jpg".equals(extension) || ".png".equals(extension) || ".gif".equals(extension)
                || ".jpeg".equals(extension) || ".tiff".equals(extension) || ".swf".equals(extension)
                || ".svg".equals(extension));
    }

    /**
     * Falls back to the unknown drawable for a null name, a name without a dot or an unlisted
     * extension; otherwise the first matching group wins, e.g. "Report.PDF" lowercases to ".pdf"
     * and gets the pdf drawable.
     */
    public static int getFileIconRes(String fileName) {
        int resId = R.drawable.unknown;
        if (fileName == null)
            return resId;
        String extension = null;
        if (fileName.contains(".")) {
            extension = fileName.substring(fileName.lastIndexOf("."));
        }
        if (extension == null)
            return resId;
        extension = extension.toLowerCase(Locale.getDefault());
        if (".doc".equals(extension) || ".docx".equals(extension)) {
            resId = R.drawable.word;
        } else if (".ppt".equals(extension) || ".pptx".equals(extension)) {
            resId = R.drawable.ppt;
        } else if (".xls".equals(extension) || ".xlsx".equals(extension)) {
            resId = R.drawable.excel;
        } else if (".zip".equals(extension)) {
            resId = R.drawable.zip;
        } else if (".rar".equals(extension)) {
            resId = R.drawable.rar;
        } else if (".pdf".equals(extension)) {
            resId = R.drawable.pdf;
        } else if (".rtf".equals(extension)) {
            resId = R.drawable.rtf;
        } else if (".keynote".equals(extension)) {
            resId = R.drawable.keynote;
        } else if (".numbers".equals(extension)) {
            resId = R.drawable.numbers;
        } else if (".pages".equals(extension)) {
            resId = R.drawable.pages;
        } else if (".txt".equals(extension)) {
            resId = R.drawable.txt;
        } else if (".jpg".equals(extension) || ".png".equals(extension) || ".gif".equals(extension)
                || ".jpeg".equals(extension) || ".tiff".equals(extension) || ".swf".equals(extension)
                || ".svg".equals(extension)) {
            resId = R.drawable.photo;
        } else if (".apk".equals(extension)) {
            resId = R.drawable.apk;
        } else if (".3gp".equals(extension) || ".asf".equals(extension) || ".avi".equals(extension)
                || ".m4u".equals(extension) || ".m4v".equals(extension) || ".mov".equals(extension)
                || ".mp4".equals(extension) || ".mpe".equals(extension) || ".mpeg".equals(extension)
                || ".mpg".equals(extension) || ".mpg4".equals(extension) || ".rmvb".equals(extension)) {
            resId = R.drawable.video;
        } else if (".m3u".equals(extension) || ".m4a".equals(extension) || ".m4b".equals(extension)
                || ".m4p".equals(extension) || ".m4p".equals(extension) || ".mp2".equals(extension)
                || ".mp3".equals(extension) || ".mpga".equals(extension) || ".ogg".equals(extension)
                || ".wav".equals(extension) || ".wma".equals(extension) || ".wmv".equals(extension)) {
            resId = R.drawable.audio;
        }
        return resId;
    }

    /**
     * Walks up from file, adding each level, until it reaches the external storage root or a file
     * with no parent, then reverses so the list runs root first, e.g. <root>/Download/a.txt gives
     * [root, Download, a.txt]. A null file gives an empty list; otherwise the file itself is
     * always included, and the root is matched by absolute path.
     */
    static List<File> getParentChain(File file) {
        List<File> parents = new ArrayList<>();
        if (file == null) {
            return parents;
        }
        while (true) {
            parents.add(file);
            File parentFile = file.getParentFile();
            // The current level is added before this check stops the walk, so the storage root
            // itself heads the chain when it is reached.
            if (parentFile == null || TextUtils.equals(file.getAbsolutePath(), Environment.getExternalStorageDirectory().getAbsolutePath())) {
                break;
            }
            file = parentFile;
        }
        Collections.reverse(parents);
        return parents;
    }
}
