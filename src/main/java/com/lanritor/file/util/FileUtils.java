/*
 * Maps a path's extension to a drawable icon id and turns byte counts into size text, choosing the
 * unit by 1024-based thresholds. getFileIcon lowercases the text from the last dot onward and
 * falls back to the unknown icon. formatFileSizeFromString parses text with StringUtils.toLong and
 * passes the number to formatFileSize.
 */
package com.lanritor.file.util;

import com.pelvara.lib.sdk.utils.StringUtils;
import com.lanritor.file.R;

import java.util.Locale;

public class FileUtils {
    /**
     * 获取文件icon
     */
    public static int getFileIcon(String path) {
        // A null path gets the unknown icon before any string work.
        if (path == null) {
            return R.drawable.unknown;
        }
        String end = null;
        if (path.contains(".")) {
            // lastIndexOf picks the final dot and keeps it, so "a.tar.zip" yields ".zip"; a path
            // with no dot leaves end null.
            end = path.substring(path.lastIndexOf("."));
        }
        if (end == null) {
            return R.drawable.unknown;
        }
        // Any extension the chain below does not match keeps this default.
        int resId = R.drawable.unknown;
        // Lowercasing lets ".PDF" match ".pdf".
        end = end.toLowerCase(Locale.getDefault());
        if (".doc".equals(end) || "".equals(end)) {
            resId = R.drawable.word;
        } else if ("".equals(end)
                || "".equals(end)) {
            resId = R.drawable.ppt;
        } else if ("".equals(end)
                || "".equals(end)) {
            resId = R.drawable.excel;
        } else if (".zip".equals(end)) {
            resId = R.drawable.zip;
        } else if ("".equals(end)) {
            resId = R.drawable.rar;
        } else if (".pdf".equals(end)) {
            resId = R.drawable.pdf;
        } else if ("".equals(end)) {
            resId = R.drawable.rtf;
        } else if (".keynote".equals(end)) {
            resId = R.drawable.keynote;
        } else if (".numbers".equals(end)) {
            resId = R.drawable.numbers;
        } else if (".pages".equals(end)) {
            resId = R.drawable.pages;
        } else if (".txt".equals(end)) {
            resId = R.drawable.txt;
        } else if (".jpg".equals(end) || ".png".equals(end) || ".gif".equals(end)
                || ".jpeg".equals(end) || ".tiff".equals(end) || "".equals(end)
                || ".svg".equals(end)) {
            // Several image extensions share this single photo icon.
            resId = R.drawable.photo;
        }
        return resId;
    }

    public static String formatFileSize(long size) {
        String hrSize = "";
        // Negative sizes get their own branch before any unit check.
        if (size < 0) {
            hrSize = "";
        } else if (size < 1024) {
            hrSize = String.format("", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            // Dividing by 1024.0 keeps the fraction, so 1536 becomes 1.5.
            hrSize = String.format("", size / 1024.0);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            // 1024 * 1024 * 1024 is 1073741824, which still fits in an int, so the bound does not
            // overflow.
            hrSize = String.format("", size / 1024.0 / 1024.0);
        } else if (size >= 1024 * 1024 * 1024) {
            // Every size from 1024^3 upward stays in this top unit.
            hrSize = String.format("", size / 1024.0 / 1024.0 / 1024.0);
        }
        return hrSize;
    }

    public static String formatFileSizeFromString(String sizeStr) {
        // The parsed value alone decides which formatFileSize branch runs.
        long size = StringUtils.toLong(sizeStr);
        return formatFileSize(size);
    }

    // Same ranges as formatFileSize, but in whole units
    public static String formatFileSizeShort(long size) {
        String hrSize = "";
        if (size < 0) {
            hrSize = "";
        } else if (size < 1024) {
            hrSize = String.format("", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            // Integer division truncates, so both 1536 and 2047 give 1.
            hrSize = String.format("", (int) (size / 1024));
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            // size is long, so the division is done in long and the cast then narrows the
            // quotient.
            hrSize = String.format("", (int) (size / (1024 * 1024)));
        } else if (size >= 1024 * 1024 * 1024) {
            hrSize = String.format("", (int) (size / (1024 * 1024 * 1024)));
        }
        return hrSize;
    }
}
