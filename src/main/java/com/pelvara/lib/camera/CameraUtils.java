package com.pelvara.lib.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 相机图片的存储
 */
public class CameraUtils {

    /**
     * The folder for taken and edited pictures: the app's external pictures folder, or its private
     * files folder when no external storage is there.
     */
    static File getPictureDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }

    static File newPictureFile(Context context) {
        return new File(getPictureDir(context), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Writes the bitmap as a JPEG into the picture folder and returns its file uri, or null when
     * it cannot be written.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap) {
        File file = newPictureFile(context);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
