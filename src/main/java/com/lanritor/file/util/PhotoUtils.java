/*
 * Launches the image screens for a result (an album picker, the system camera, a custom camera and
 * a crop screen) and processes image files on disk. Decoding samples any image whose longer side
 * exceeds 1500 pixels down by a power of two and undoes EXIF rotation. The saving helpers then
 * write the bitmap as a quality-60 JPEG under a random UUID name and recycle it.
 * compressImageFile, getCacheFile and resizeToCacheFile chain these steps, and GIFs are never
 * re-encoded. saveImageToAlbum copies an image into the download directory and asks the media
 * scanner to index it; the source is a copy already in Fresco's disk caches or a file: Uri, and
 * failing both it is fetched with OkHttp on a background thread.
 */
package com.lanritor.file.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.pelvara.lib.camera.CameraActivity;
import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.net.http.PelvaraRestClient;
import com.pelvara.lib.sdk.utils.AndroidUtils;
import com.pelvara.lib.sdk.utils.AppHelper;
import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.activity.ImageFactoryActivity;
import com.lanritor.file.activity.PhotoAlbumActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/*************************************************************************
 * @description 照片
 *
 * ************************************************************************
 */
public class PhotoUtils {

    /**
     * Directory for system-camera captures and for JPEGs written by saveBitmap. Paths are built by
     * plain concatenation, so it works as a prefix and must end with a separator for names to land
     * inside it.
     */
    private final static String CACHE_DIR = FileStorage.wbgPhotoDir;
    /**
     * Set by every takePhoto call to the path it chose, whether or not the camera started. It is
     * public static state, so all code in the process reads and overwrites the same value.
     */
    public static String lastCapturedPath = "";

    /**
     * 跳转到相册选择界面
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void startAlbum(Activity activity) {
        // All five album launchers use request code 3, so the caller's result handler sees every
        // variant under the same code.
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 跳转到相册选择界面
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void startNetworkAlbum(Activity activity) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        // The "isNetworkDisk" extra is the only difference from startAlbum.
        intent.putExtra("isNetworkDisk", true);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 跳转到相册选择界面
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void startAlbumWithCount(Activity activity, int count) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        // The count is passed unchecked, so zero or negative values reach the picker as given.
        intent.putExtra("selectednum", count);
        activity.startActivityForResult(intent, 3);
    }


    /**
     * 跳转到相册选择界面
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void startAlbumWithCount(Fragment fragment, int count) {
        // The intent is built from the host activity but started through the fragment, so the
        // result is delivered to this fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), PhotoAlbumActivity.class);
        intent.putExtra("selectednum", count);
        fragment.startActivityForResult(intent, 3);
    }

    /**
     * 跳转到相册选择界面
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @RequiresPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    public static void startAlbumWithKey(Activity activity, int count, String ket) {
        Intent intent = new Intent(activity, PhotoAlbumActivity.class);
        // The key travels under "_key" next to the count; a null key is stored as a null extra.
        intent.putExtra("_key", ket);
        intent.putExtra("selectednum", count);
        activity.startActivityForResult(intent, 3);
    }

    /**
     * 通过系统相机拍照
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public static String takePhoto(Activity activity) {
        // The directory must exist before createFile below can place the capture file in it.
        FileUtils.createDir(CACHE_DIR);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A fresh UUID name per call keeps successive captures from overwriting each other.
        String path = CACHE_DIR + UUID.randomUUID().toString() + ".jpg";
        File cameraFile = FileUtils.createFile(path);
        // If the file can't be created, the camera starts without EXTRA_OUTPUT and writes nothing
        // to path, yet path is still returned.
        if (cameraFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        // ActivityNotFoundException must be caught before RuntimeException because it is a
        // subclass of it. Every branch only logs and shows a toast without rethrowing, so the
        // method always goes on to return path.
        try {
            activity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Logger.error("PhotoUtils", "ActivityNotFoundException", e);
            AppHelper.showToast("您的手机上没有相机");
        } catch (RuntimeException e) {
            Logger.error(e);

            AppHelper.showToast("相机打开失败，请检查相机是否可用");
        } catch (Exception e) {
            Logger.error(e);

            AppHelper.showToast("未知错误，请检查系统相机是否可用");
        }

        // Assigned after the try, so it changes on every call, including calls where the launch
        // failed.
        lastCapturedPath = path;

        return path;
    }

    /**
     * 通过自定义相机拍照
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public static void openCamera(Activity activity) {
        // Both openCamera overloads use request code 4.
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * 通过自定义相机拍照
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public static void openCamera(Fragment fragment) {
        // As with the Fragment album launcher, the result returns to the fragment rather than to
        // its activity.
        Intent intent = new Intent(fragment.getActivity(), CameraActivity.class);
        fragment.startActivityForResult(intent, 4);
    }

    /**
     * 跳转到裁剪界面
     *
     * @param path 图片绝对路径
     */
    public static void startCrop(Context context, Activity activity, String path) {
        // context only builds the intent; activity starts it and receives the result under request
        // code 2.
        Intent intent = new Intent(context, ImageFactoryActivity.class);
        // A null or empty path returns before anything is launched.
        if (path != null && !TextUtils.isEmpty(path)) {
            intent.putExtra("path", path);
        } else {
            return;
        }
        // The "type" extra tells the target screen to run in "crop" mode.
        intent.putExtra("type", "crop");
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 解码图片(降低内存占用)
     */
    public static Bitmap decodeSampledBitmap(String imagePath) {
        // Any failure in the try ends with null. This includes a null decode followed by a nonzero
        // rotation, which throws inside createBitmap.
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions: no pixels are allocated, decodeFile
            // returns null, and outWidth and outHeight are filled in, or set to -1 if the file
            // can't be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            if (isOversize(outWidth, outHeight)) {

                int reqWidth, reqHeight;

                // The target box keeps the aspect ratio with the longer side at 1500. For example,
                // 4000x3000 gives reqWidth 1500 and reqHeight 1500*3000/4000 = 1125, and 3000x4000
                // gives 1125x1500. Integer division truncates.
                if (outWidth > outHeight) {
                    reqWidth = 1500;
                    reqHeight = reqWidth * outHeight / outWidth;
                } else {
                    reqHeight = 1500;
                    reqWidth = reqHeight * outWidth / outHeight;
                }

                // For the 4000x3000 case this yields 4, so the decoded bitmap is about 1000x750.
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // This must be reset, or the second decodeFile would again return only the bounds.
                options.inJustDecodeBounds = false;
                // 设置bitmap可以被回收
                options.inInputShareable = true;
                // 设置图片可以被回收
                options.inPurgeable = true;
                // 表示16位位图 565代表对应三原色占的位数
                options.inPreferredConfig = Bitmap.Config.RGB_565;
            } else {
                // Images no larger than 1500 on either side are decoded at full size with default
                // options.
                options = null;
            }

            if (options == null) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            } else {
                bitmap = BitmapFactory.decodeFile(imagePath, options);
            }

            // 拍照图片自动返回的图片被旋转的问题
            int rotation = getExifRotation(imagePath);
            // Rotation is applied after decoding, so for 90 and 270 degrees the returned bitmap
            // has width and height swapped.
            if (rotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

            }
        } catch (Exception e) {
            Logger.error(e);
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Needs options.outWidth and outHeight already filled by a bounds-only decode. Each side's
     * ratio to the target is rounded to the nearest integer, the smaller ratio is taken, and that
     * is raised to the next power of two. For example, 4000x3000 against 1500x1125 gives ratios 3
     * and 3, then 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // When both sides already fit, the size stays 1 and the loop below keeps it at 2^0 = 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽高
            // 一定会大于目标的宽高
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // 取不小于该比率的最小的2的幂
        int n = 0;
        // Finds the smallest n with 2^n >= inSampleSize and returns 2^n. So 3 becomes 4, 5 becomes
        // 8, and exact powers such as 2 are kept.
        while (true) {
            if (inSampleSize <= Math.pow(2, n)) {
                inSampleSize = (int) Math.pow(2, n);
                break;
            }
            n++;
        }
        return inSampleSize;
    }

    // 判断是否有必要进行压缩
    public static boolean isOversize(int width, int height) {
        // The test is strictly greater, so an image exactly 1500 pixels on its longest side is not
        // resized.
        return width > 1500 || height > 1500;
    }

    /**
     * 保存压缩图片
     */
    public static String saveBitmap(Bitmap croppedImage) {
        // Returns "" on every failure, and on success the path of a new JPEG in CACHE_DIR.
        String spath = "";
        // A recycled bitmap can't be compressed, so it is rejected before any file is created.
        if (croppedImage == null || croppedImage.isRecycled()) {
            return spath;
        }

        if (!FileUtils.isSDCardAvailable()) {
            return spath;
        }
        FileUtils.createDir(CACHE_DIR);
        String fileName = UUID.randomUUID().toString() + ".jpg";
        spath = CACHE_DIR + fileName;
        File file = FileUtils.createFile(spath);
        // The bitmap is recycled only once the try block is reached; on this and the earlier early
        // returns it stays with the caller.
        if (file == null) {
            return "";
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(spath);
            // Quality 60 out of 100 is used for every JPEG this class encodes, whatever the source
            // format.
            croppedImage.compress(CompressFormat.JPEG, 60, fos);

        } catch (FileNotFoundException e) {
            spath = "";
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    spath = "";
                }
            }
            // Runs on success and failure alike, so callers must not draw or reuse the bitmap
            // after passing it here.
            if (!croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
        }
        return spath;
    }


    /**
     * 保存压缩图片
     *
     * @return 图片路径
     */
    public static String saveBitmapWithScan(Bitmap croppedImage) {
        // Writes to FileStorage.downloadDir instead of CACHE_DIR, announces the file to the media
        // scanner, and returns "" on failure.
        String spath = "";
        if (croppedImage == null) {
            return spath;
        }

        if (!FileUtils.isSDCardAvailable()) {
            return spath;
        }
        String dirPath = FileStorage.downloadDir;
        FileUtils.createDir(dirPath);

        String fileName = UUID.randomUUID().toString() + ".jpg";
        spath = dirPath + fileName;

        File file = FileUtils.createFile(spath);
        if (file == null) {
            return "";
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(spath);
            croppedImage.compress(CompressFormat.JPEG, 60, fos);

            // Reached only after the stream opened, so a FileNotFoundException skips the scan
            // request.
            scanMediaFile(spath);
        } catch (FileNotFoundException e) {
            spath = "";
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    spath = "";
                }
            }
            // The ownership rule is the same as in saveBitmap: the bitmap is recycled once the try
            // block is reached.
            if (!croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
        }
        return spath;
    }

    /**
     * 通知媒体库扫描该文件
     *
     * @param cropFilePath
     */
    public static void scanMediaFile(String cropFilePath) {
        // Sent through the application context, so this works without an Activity.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(new File(cropFilePath));
        scanIntent.setData(uri);
        AppHelper.application.sendBroadcast(scanIntent);
    }

    /**
     * For a GIF, returns the input path unchanged. For anything else, returns the path of a new
     * downsampled JPEG in CACHE_DIR. An empty input, a failed decode or a failed save gives "",
     * since saveBitmap turns a null bitmap into "". Small non-GIF images are still re-encoded into
     * a new file.
     */
    public static String compressImageFile(String photoPath) {
        String path = "";
        if (TextUtils.isEmpty(photoPath)) {
            return path;
        }

        // detectImageType returns null for a missing or unreadable file, which is not "gif", so
        // such paths take the decode branch and end as "".
        if (!TextUtils.equals(detectImageType(photoPath), "gif")) {
            Bitmap bitmap = decodeSampledBitmap(photoPath);
            path = saveBitmap(bitmap);
        } else {
            path = photoPath;
        }

        return path;
    }

    public static File getCacheFile(String path) {
        // A missing permission and an empty compression result both fall through to the same toast
        // and null.
        if (AndroidUtils.checkPermission(AppHelper.application, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String resizeImagePath = compressImageFile(path);
            if (!TextUtils.isEmpty(resizeImagePath)) {
                return new File(resizeImagePath);
            }
        }
        AppHelper.showToast("没有权限");
        return null;
    }

    /**
     * 将图片压缩到目录
     */
    public static File resizeToCacheFile(String photoPath) {
        // Returns null when the permission is missing, the path is empty, the image is a GIF, the
        // file is absent, or any step throws. An image that isn't oversize gets the original file
        // back. Otherwise it gets a re-encoded JPEG in FileStorage.cacheDir.
        File file = null;

        if (!AndroidUtils.checkPermission(AppHelper.application, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AppHelper.showToast("没有权限");
            return file;
        }

        try {
            if (TextUtils.isEmpty(photoPath)) {
                return file;
            }

            // gif图片不能改变大小
            if (TextUtils.equals(detectImageType(photoPath), "gif")) {
                return file;
            }

            file = new File(photoPath);
            if (!file.exists()) {
                return null;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;

            // Uses the same 1500-pixel box and sampling as decodeSampledBitmap; see the worked
            // example there.
            if (isOversize(outWidth, outHeight)) {

                int reqWidth, reqHeight;

                if (outWidth > outHeight) {
                    reqWidth = 1500;
                    reqHeight = reqWidth * outHeight / outWidth;
                } else {
                    reqHeight = 1500;
                    reqWidth = reqHeight * outWidth / outHeight;
                }

                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                options.inJustDecodeBounds = false;
                // 设置bitmap可以被回收
                options.inInputShareable = true;
                // 设置图片可以被回收
                options.inPurgeable = true;

                options.inPreferredConfig = Bitmap.Config.RGB_565;
            } else {
                // Small images are not copied; the caller gets the source File itself.
                return file;
            }

            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
            // 拍照图片自动返回的图片被旋转的问题
            int rotation = getExifRotation(photoPath);
            if (rotation != 0) {
                Matrix m = new Matrix();
                m.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            }

            // A null decode with a nonzero rotation has already thrown in createBitmap and is
            // caught below, so this check covers the unrotated case.
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }

            if (!FileUtils.isSDCardAvailable()) {
                return null;
            }

            FileUtils.createDir(FileStorage.cacheDir);

            // The output keeps the source's file name, so same-named sources from different
            // folders map to the same cache path.
            String path = FileStorage.cacheDir + file.getName();

            file = FileUtils.createFile(path);
            if (file == null) {
                return null;
            }

            FileOutputStream fos = new FileOutputStream(path);

            bitmap.compress(CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }


        } catch (Exception e) {
            // Only the message is logged, and any partial result is dropped by setting file to
            // null.
            Logger.log(PhotoUtils.class, e.getMessage());
            file = null;
        }

        return file;
    }

    /**
     * Reads the format from the file's leading bytes through Fresco's ImageFormatChecker, not from
     * the name, so a GIF stored with a .jpg name is still reported as "gif".
     */
    private static String detectImageType(String photoPath) {
        if (!TextUtils.isEmpty(photoPath)) {
            File file = new File(photoPath);
            if (file.exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    // Returning from inside the try still runs the finally, which closes the
                    // stream.
                    return ImageFormatChecker.getImageFormat(fis).getFileExtension();
                } catch (IOException e) {
                    Logger.error(e);
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Logger.error(e);
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * 获取EXIF的DateTime日期
     * <p/>
     * Extracts "DateTime" tag from EXIF
     *
     * @param filename filename of image
     * @return triggered time in ms, 0 if no exif available
     */
    public static long getExifDateTime(String filename) {
        // A missing tag, an IO failure and a parse failure all give 0.
        try {
            ExifInterface exif = new ExifInterface(filename);
            String attribute = exif.getAttribute(ExifInterface.TAG_DATETIME);

            return parseExifDate(attribute);
        } catch (IOException | ParseException e) {
            Logger.error(e);

            return 0L;
        }
    }

    public static long parseExifDate(String dateStr) throws ParseException {
        if (TextUtils.isEmpty(dateStr)) return 0;

        // EXIF stores local time with no zone, so SimpleDateFormat reads the string in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
        Date date = format.parse(dateStr);

        // The result is in milliseconds since the epoch.
        return date.getTime();
    }

    /**
     * Returns the clockwise degrees that make the image upright: 90, 180 or 270. Normal, mirrored
     * or transposed orientations give 0, as do a missing tag and an unreadable file.
     */
    public static int getExifRotation(String filename) {
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(filename);
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90:

                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

        } catch (IOException e) {
            Logger.error(e);
        }

        return rotation;
    }


    /**
     * Saves the image behind url into FileStorage.downloadDir under a random .jpg name. A local
     * copy found by resolveUriToFile is byte-copied and a toast names the folder. Otherwise the
     * download runs on a new thread, which shows its own toasts. The toasts here use
     * Toast.makeText, so the caller needs a Looper thread, normally the UI thread.
     */
    public static void saveImageToAlbum(Uri url, Context context) {
        OutputStream out = null;
        InputStream in = null;

        if (url == null) {
            Toast.makeText(context, "保存图片错误", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!FileUtils.isSDCardAvailable()) {
            Toast.makeText(context, "SD卡不存在，保存失败", Toast.LENGTH_SHORT).show();
            return;
        }

        String path = FileStorage.downloadDir;
        FileUtils.createDir(path);

        String fileName = UUID.randomUUID().toString() + ".jpg";
        String spath = path + fileName;
        // The destination is created before the source is resolved, which is why the download
        // branch has to delete it.
        File localFile = FileUtils.createFile(spath);

        if (localFile == null) {
            Toast.makeText(context, "保存失败~", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            File file = resolveUriToFile(url);
            if (file != null) {
                in = new FileInputStream(file);
                out = new FileOutputStream(localFile);

                // Copies in 1 KB chunks until read returns -1 (end of stream) or 0.
                byte buffer[] = new byte[1024];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                in.close();
                out.close();


                Toast.makeText(context, "图片已保存到" + path, Toast.LENGTH_LONG).show();
            } else {
                // ImageDownloadTask picks its own fresh name, so without this delete the
                // placeholder would stay behind as an empty file.
                localFile.delete();

                new Thread(new ImageDownloadTask(url)).start();
            }
        } catch (FileNotFoundException e) {
            // Returning here skips the media-scan requests below; every other outcome reaches
            // them.
            return;
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            // The streams may already be closed on the normal path; closing a file stream a second
            // time has no effect.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }

        // The file is announced three ways: MediaScannerConnection for the single file, a
        // directory-scan broadcast, and a single-file broadcast built from spath.
        MediaScannerConnection.scanFile(AppHelper.application, new String[]{localFile.getAbsolutePath()}, null, null);
        Intent intent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
        intent2.setData(Uri.parse(path));
        AppHelper.application.sendBroadcast(intent2);

        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.parse("file://" + spath));
        AppHelper.application.sendBroadcast(intent);
    }

    // 从Fresco的磁盘缓存中查找Uri对应的文件，本地文件直接返回

    public static File resolveUriToFile(Uri uri) {
        // Returns null for a null uri, and for a non-file uri that is in neither Fresco disk
        // cache.
        File file = null;
        if (uri != null) {

            // Builds the encoded key Fresco uses for this request, with a null caller context, so
            // a hit means this uri's bytes are already on disk.
            CacheKey cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(uri), null);

            // The main cache is checked before the small-image cache, and a file: uri is used
            // directly only when neither cache holds it.
            if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {

                // The resource is cast to FileBinaryResource to reach its File; any other resource
                // type would throw ClassCastException.
                file = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey))

                        .getFile();
            } else if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {

                file = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey))

                        .getFile();
            } else if ("file".equals(uri.getScheme())) {

                file = new File(uri.getPath());
            }
        }
        return file;
    }

    /**
     * Downloads with a synchronous OkHttp call, so it must run off the UI thread; saveImageToAlbum
     * starts it on its own Thread.
     */
    private static class ImageDownloadTask implements
            Runnable {

        String url;

        private ImageDownloadTask(Uri uri) {
            this.url = uri.toString();
        }

        @Override
        public void run() {
            Response response = null;
            try {
                OkHttpClient client = PelvaraRestClient.getOkHttpClient();

                Request request = new Request.Builder()
                        .url(url) // GET
                        .build();

                response = client.newCall(request).execute(); // 返回的response

                // Only status 200 counts as success; any other code, including other 2xx codes,
                // shows the failure toast.
                if (response.code() == 200) {
                    InputStream in = response.body().byteStream();

                    String path = FileStorage.downloadDir;
                    FileUtils.createDir(path);
                    String fileName = UUID.randomUUID().toString() + ".jpg";
                    String spath = path + "/" + fileName;
                    File localFile = FileUtils.createFile(spath);
                    if (localFile != null) {
                        OutputStream out = new FileOutputStream(localFile);
                        // The finally closes both streams even when a read or write throws; that
                        // exception then reaches the outer catch and shows the failure toast.
                        try {
                            byte buffer[] = new byte[1024];
                            int count;

                            while ((count = in.read(buffer)) > 0) {
                                out.write(buffer, 0, count);
                            }
                        } finally {
                            out.close();
                            in.close();
                        }


                        // run() executes on a worker thread and toasts must be shown on the UI
                        // thread, so they are posted through runOnUiThread.
                        AppHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showToast("图片已保存到" + FileStorage.downloadDir);
                            }
                        });

                        // These are the same three scan requests as in saveImageToAlbum.
                        MediaScannerConnection.scanFile(AppHelper.application, new String[]{localFile.getAbsolutePath()}, null, null);
                        Intent intent2 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
                        intent2.setData(Uri.parse(path));
                        AppHelper.application.sendBroadcast(intent2);
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(Uri.parse("file://" + spath));
                        AppHelper.application.sendBroadcast(intent);
                    } else {
                        AppHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AppHelper.showToast("保存失败~");
                            }

                        });
                    }
                } else {
                    AppHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AppHelper.showToast("保存失败~");
                        }

                    });
                }
            } catch (Exception e) {
                // Every exception ends in the same failure toast, including network errors and a
                // null body, and the cause is not logged.
                AppHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppHelper.showToast("保存失败~");
                    }

                });
            } finally {
                // Closing the body releases the connection, and this runs whenever execute
                // returned a response.
                if (response != null) {
                    response.body().close();
                }
            }
        }
    }
}
