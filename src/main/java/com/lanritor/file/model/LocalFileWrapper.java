/*
 * Wraps a java.io.File as an attachment model. When built from a File or a path, it copies the
 * file's name, size, modification time and a file URI into the inherited fields. It also records
 * whether the file came from the camera or from a normal pick, which AttachmentContainer uses to
 * spot camera shots.
 */
package com.lanritor.file.model;

import android.net.Uri;

import com.pelvara.lib.sdk.utils.FileUtils;

import java.io.File;

public class LocalFileWrapper extends CommonFileModel {

    /**
     * Null only after the no-argument constructor, in which case getPath falls back to url.
     */
    private File mLocalFile;
    public static final int FILE_FROM_CAMERA = 1;   // 文件来自相机(拍摄)
    public static final int FILE_FROM_NORMAL = 2;   // 文件来自常规上传

    public int mFileFrom = FILE_FROM_NORMAL;      //代表文件来源，用于区分相机拍摄和常规上传，默认常规上传

    public LocalFileWrapper(File file) {
        this.mLocalFile = file;
        wrap();
    }

    public LocalFileWrapper(String path) {
        this.mLocalFile = new File(path);
        wrap();
    }

    public LocalFileWrapper() {
    }

    private void wrap()
    {
        // Reads the file once. A missing file gives a length and createdAt of "0", because File
        // returns 0 for both, and later changes on disk are not seen.
        name = mLocalFile.getName();
        length = String.valueOf(mLocalFile.length());
        createdAt = String.valueOf(mLocalFile.lastModified());
        url = FileUtils.toFileUri(mLocalFile.getAbsolutePath());
    }

    /**
     * 获取被封装的实际对象
     */
    public File get() {
        return mLocalFile;
    }

    public void set(String path) {
        // Replaces only the File; name, length, createdAt and url keep their earlier values
        // because wrap is not called.
        mLocalFile = new File(path);
    }
    public void set(File file) { this.mLocalFile = file; }

    public String getPath() {
        // Prefers the wrapped File's absolute path. Without one, a local url gives its URI path,
        // and any other url gives the empty string.
        return mLocalFile == null ?
                FileUtils.isLocalPath(url) ? Uri.parse(url).getPath() : "" :
                mLocalFile.getAbsolutePath();
    }

    public void setFileFrom(int fileFrom) {
        this.mFileFrom = fileFrom;
    }

    public boolean isFromCamera() {
        return mFileFrom == FILE_FROM_CAMERA;
    }

    public boolean isFromNormal() {
        return mFileFrom == FILE_FROM_NORMAL;
    }
}
