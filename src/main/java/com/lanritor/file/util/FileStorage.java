/*
 * Fixes a set of app directories under the external storage root and makes sure some of them
 * exist, once when the class loads and again before each saved bitmap. The paths are built from
 * Environment at class load, so they reflect the storage root at that moment. compressBitmap
 * writes a bitmap as JPEG to a given file, and saveBitmap uses it to store one under a timestamped
 * name in wbgPhotoDir.
 */
package com.lanritor.file.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvara.lib.sdk.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {
    /**
     * For a root of /storage/emulated/0, appDir becomes /storage/emulated/0/QYWZK/.
     */
    public static final String externalDir = Environment.getExternalStorageDirectory().getPath();
    public static final String appDir = externalDir + "/QYWZK/";

    public static final String downloadDir = externalDir + "/QYWZK/download/";
    public static final String photoDir = externalDir + "/QYWZK/photo/";
    public static final String attachmentDir = externalDir + "/QYWZK/attachment/";
    public static final String webDir = externalDir + "/QYWZK/web/";
    public static final String attendanceLogDir = externalDir + "/QYWZK/kaoqinlog/";

    public static final String logDir = externalDir + "/QYWZK/log/";
    /**
     * appDir already ends in a slash, so this path has a double slash before cache, which
     * java.io.File reduces to one separator.
     */
    public static final String cacheDir = appDir + "/cache/";

    public static final String wbgPhotoDir = Environment.getExternalStorageDirectory().getPath() + "/QYWZK/wbg_photo/";
    /**
     * An empty .nomedia file tells the Android media scanner to skip wbgPhotoDir, so saved photos
     * stay out of the gallery.
     */
    public static final String nomediaFile = wbgPhotoDir + ".nomedia";

    static {
        // Runs once, when the class is first used.
        ensureDirs();
    }
    /**
     * 保证必要的目录已存在
     */
    private static void ensureDirs() {
        try {
            // Does nothing when storage is not mounted. Only appDir, cacheDir, wbgPhotoDir, its
            // .nomedia file and webDir are created, not the download, photo, attachment or log
            // directories. mkdirs results are ignored; only createNewFile can throw the
            // IOException logged below.
            if (isStorageMounted()) {

                File file = new File(appDir);
                if (!file.exists()) {
                    file.mkdirs();
                }

                File cacheFile = new File(cacheDir);
                if (!cacheFile.exists()) {
                    cacheFile.mkdirs();
                }

                // wbgPhotoDir must exist before the .nomedia file inside it can be created.
                File photoFile = new File(wbgPhotoDir);
                if (!photoFile.exists()) {
                    photoFile.mkdirs();
                }

                File nomedia = new File(nomediaFile);
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }

                File file2 = new File(webDir);
                if (!file2.exists()) {
                    file2.mkdirs();
                }
            }
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * 判断是否安装SDCard
     */
    public static boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 压缩图片
     */
    public static boolean compressBitmap(Bitmap src, File dst) {
        boolean success = false;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is encoded into memory at quality 60 of 100 before dst is opened.
        src.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dst);
            fos.write(bytes.toByteArray());
            fos.close();
            // Set only after both the write and the close finish, so any failure returns false.
            success = true;
        } catch (FileNotFoundException e) {
            Logger.logException(e);
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            // Closes the stream when the write threw. After a normal run it closes an already
            // closed stream, which FileOutputStream allows.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Logger.logException(e);
                }
            }
        }
        return success;
    }

    /**
     * 存储bitmap，返回存储后的文件
     *
     * @param bitmap bitmap
     * @return File
     */
    public static File saveBitmap(Bitmap bitmap) {
        // Repeated because storage may not have been mounted at class load, or the directories may
        // have been removed since.
        ensureDirs();
        // The name is the current time in milliseconds. The result of compressBitmap is not
        // checked, so the returned File may not exist if writing failed.
        String filePath = wbgPhotoDir + System.currentTimeMillis() + ".jpeg";
        File targetCompressFile = new File(filePath);
        FileStorage.compressBitmap(bitmap, targetCompressFile);
        return targetCompressFile;
    }
}
