/*
 * Maps file names to icon resources and formats sizes, transfer speeds and SHA-1 digests. Each
 * icon method takes the text after the last dot, lowercases it and compares it to fixed extension
 * lists, returning R.drawable.unknown when nothing matches. The other methods are independent pure
 * functions.
 */
package com.pelvara.app.oa.networkdisk.util;

import android.annotation.SuppressLint;

import com.pelvara.app.oa.R;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class FileUtils {

    /**
     * 检查在线文档文件对应的icon
     *
     * @param mName 文件的名字
     */
    public static int getDocIconRes(String mName) {

        // Only online-document extensions are checked here; ".xlsx" maps to the same excel icon as
        // ".yxls".
        int iconRDrawable = R.drawable.unknown;
        String postfix = null;
        if (mName != null) {
            if (mName.contains(".")) {
                postfix = mName.substring(mName.lastIndexOf("."));
            }

            if (postfix != null) {
                // postfix.toLowerCase()： 解决文件后缀大小写的问题
                postfix = postfix.toLowerCase(Locale.getDefault());
                // Lowercasing here uses the device's default locale, while getFileIconRes uses
                // Locale.ROOT.
                if (".ydoc".equals(postfix)) {
                    iconRDrawable = R.drawable.word;
                } else if (".yxls".equals(postfix) || ".xlsx".equals(postfix)) {
                    iconRDrawable = R.drawable.excel;
                }
            }
        }

        return iconRDrawable;

    }

    /**
     * 根据文件后缀返回对应的图标
     *
     * @param mName 文件的名字
     */
    public static int getFileIconRes(String mName) {
        // Null, dot-less and unlisted names all give the unknown icon; "Report.DOCX" gives the
        // word icon after lowercasing.
        int iconRDrawable = R.drawable.unknown;
        String postfix = null;
        if (mName != null) {
            if (mName.contains(".")) {
                postfix = mName.substring(mName.lastIndexOf("."));
            }
            if (postfix != null) {
                // postfix.toLowerCase()： 解决文件后缀大小写的问题
                postfix = postfix.toLowerCase(Locale.ROOT);
                // Tests run in order and the first match wins; each extension appears in only one
                // group.
                if (".doc".equals(postfix) || ".docx".equals(postfix)) {
                    iconRDrawable = R.drawable.word;
                } else if (".ppt".equals(postfix) || ".pptx".equals(postfix)) {
                    iconRDrawable = R.drawable.ppt;
                } else if (".xls".equals(postfix) || ".xlsx".equals(postfix)) {
                    iconRDrawable = R.drawable.excel;
                } else if (".zip".equals(postfix)) {
                    iconRDrawable = R.drawable.zip;
                } else if (".rar".equals(postfix)) {
                    iconRDrawable = R.drawable.rar;
                } else if (".pdf".equals(postfix)) {
                    iconRDrawable = R.drawable.pdf;
                } else if (".rtf".equals(postfix)) {
                    iconRDrawable = R.drawable.rtf;
                } else if (".keynote".equals(postfix)) {
                    iconRDrawable = R.drawable.keynote;
                } else if (".numbers".equals(postfix)) {
                    iconRDrawable = R.drawable.numbers;
                } else if (".pages".equals(postfix)) {
                    iconRDrawable = R.drawable.pages;
                } else if (".txt".equals(postfix)) {
                    iconRDrawable = R.drawable.txt;
                } else if (".jpg".equals(postfix) || ".png".equals(postfix)
                        || ".gif".equals(postfix) || ".jpeg".equals(postfix)
                        || ".tiff".equals(postfix) || ".swf".equals(postfix)
                        || ".svg".equals(postfix)) {
                    iconRDrawable = R.drawable.photo;
                } else if (".apk".equals(postfix)) {
                    iconRDrawable = R.drawable.file_install_icon;
                } else if (".3gp".equals(postfix) || ".asf".equals(postfix)
                        || ".avi".equals(postfix) || ".m4u".equals(postfix)
                        || ".m4v".equals(postfix) || ".mov".equals(postfix)
                        || ".mp4".equals(postfix) || ".mpe".equals(postfix)
                        || ".mpeg".equals(postfix) || ".mpg".equals(postfix)
                        || ".mpg4".equals(postfix) || ".rmvb".equals(postfix)) {
                    iconRDrawable = R.drawable.file_video_icon;
                } else if (".m3u".equals(postfix) || ".m4a".equals(postfix)
                        || ".m4b".equals(postfix) || ".m4p".equals(postfix)
                        || ".m4p".equals(postfix) || ".mp2".equals(postfix)
                        || ".mp3".equals(postfix) || ".mpga".equals(postfix)
                        || ".ogg".equals(postfix) || ".wav".equals(postfix)
                        || ".wma".equals(postfix) || ".wmv".equals(postfix)) {
                    iconRDrawable = R.drawable.file_music_icon;
                }

            }

        }
        return iconRDrawable;

    }

    /**
     * 格式化文件大小：B、K、M、G
     *
     * @param fileSize 文件大小
     */
    @SuppressLint("DefaultLocale")
    public static String formatFileSize(long fileSize) {
        // Units are powers of 1024 with one decimal: 512 gives "512B", 1536 gives "1.5K", 2621440
        // gives "2.5M".
        String ret = "";

        // Negative sizes are shown as "0B" instead of a negative number.
        if (fileSize < 0)
            ret = "0B";
        else if (fileSize < 1024)
            ret = String.format("%dB", fileSize);
        else if (fileSize >= 1024 && fileSize < (1024 * 1024))
            ret = String.format("%.1fK", (double) fileSize / 1024);
        else if (fileSize >= (1024 * 1024) && fileSize < (1024 * 1024 * 1024))
            ret = String.format("%.1fM", (double) fileSize / (1024 * 1024));
        else if (fileSize >= (1024 * 1024 * 1024))
            ret = String.format("%.1fG", (double) fileSize / (1024 * 1024 * 1024));
        return ret;
    }

    /**
     * KB/s ~ MB/s
     *
     * @param speed 字节
     * @param time  耗时 ms
     */
    public static String formatSpeed(double speed, double time) {
        // speed is bytes and time is milliseconds, so the result is KB/s: 2097152 bytes over 1000
        // ms gives 2048 KB/s; time should be positive, because zero divides to an infinite or NaN
        // value.
        double spd = speed * 1000 / time / 1024;
        String txt = String.format(Locale.getDefault(), "%.0f KB/s", spd);
        // The test truncates to int, so 1024.9 KB/s stays "1025 KB/s" while 2048 KB/s becomes "2
        // MB/s".
        if ((int) spd > 1024) {
            txt = String.format(Locale.getDefault(), "%.0f MB/s", spd / 1024);
        }

        return txt;
    }

    /**
     * Returns the raw 20-byte digest of the UTF-8 bytes, not a hex string; source must not be
     * null.
     */
    public static byte[] sha1(String source) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte input[] = source.getBytes("utf-8");
        // MessageDigest names are case-insensitive, so "sha1" selects the standard SHA-1
        // algorithm.
        MessageDigest messageDigest = MessageDigest.getInstance("sha1");
        return messageDigest.digest(input);
    }
}
