/*
 * Pairs a local File with an integer file type so a batch of files can travel as a Parcelable list
 * in an Intent extra, as UploadService.startUpload does. Factories build one wrapper or a list
 * that shares one type; the parcel holds the type and then the File as a Serializable, and the
 * Parcel constructor reads them back in that same order.
 */
package com.pelvara.app.oa.networkdisk.client.ui.disk.upload;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadFileWrapper implements Parcelable {
    private File file;
    private int fileType;

    private UploadFileWrapper(File file, int fileType) {
        this.file = file;
        this.fileType = fileType;
    }

    /**
     * Must read in the order writeToParcel writes, or the int and the File would be misread.
     */
    UploadFileWrapper(Parcel in) {
        fileType = in.readInt();
        file = (File) in.readSerializable();
    }

    public static UploadFileWrapper create(@NonNull File file) {
        // Uses type 1 when no type is given.
        return create(file, 1);
    }

    public static UploadFileWrapper create(@NonNull File file, int fileType) {
        UploadFileWrapper wrapper = new UploadFileWrapper(file, fileType);
        wrapper.file = file;
        wrapper.fileType = fileType;
        return wrapper;
    }

    /**
     * Every file gets the same type; an empty input list gives an empty result.
     */
    public static List<UploadFileWrapper> createList(@NonNull List<File> files, int fileType) {
        List<UploadFileWrapper> wrappers = new ArrayList<>();
        for (File file : files) {
            wrappers.add(create(file, fileType));
        }
        return wrappers;
    }

    public int getFileType() {
        return fileType;
    }

    public File getFile() {
        return file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileType);
        dest.writeSerializable(file);
    }

    /**
     * Lets Android rebuild wrappers from a parcel, which getParcelableArrayListExtra in
     * UploadService relies on.
     */
    public static final Creator<UploadFileWrapper> CREATOR = new Creator<UploadFileWrapper>() {
        @Override
        public UploadFileWrapper createFromParcel(Parcel in) {
            return new UploadFileWrapper(in);
        }

        @Override
        public UploadFileWrapper[] newArray(int size) {
            return new UploadFileWrapper[size];
        }
    };
}
