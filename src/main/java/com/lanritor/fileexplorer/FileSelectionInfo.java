/*
 * Holds the attachment selection shared by the picker fragments: a maximum count plus a list of
 * selected entries, passed between them as a Serializable Bundle argument. add turns a local path
 * into a CommonFileModel. contains and remove compare FileUtils.toFileUri of the path with each
 * entry's url, so they see only CommonFileModel entries. Builder stores the list it is given as
 * filesSelected, so the caller and the instance share one list.
 */
package com.lanritor.fileexplorer;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.FileUtils;
import com.lanritor.file.model.CommonFileModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 已选附件信息的数据结构
 */
class FileSelectionInfo implements Serializable {

    int maxCount;
    /**
     * Typed as Object, so entries of other types may sit here; contains and remove skip them.
     */
    List<Object> filesSelected;

    private FileSelectionInfo(Builder builder) {
        maxCount = builder.maxCount;
        this.filesSelected = builder.files;
    }

    /**
     *
     * 返回一个builder类
     */
    static Builder newBuilder() {
        return new Builder();
    }

    /**
     *
     * 判断当文件路径是否在filesSelected中
     */
    public boolean contains(String path) {
        String uri = FileUtils.toFileUri(path);
        for (Object object : filesSelected) {
            if (object instanceof CommonFileModel) {
                CommonFileModel fileModel = (CommonFileModel) object;
                if (TextUtils.equals(fileModel.url, uri)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     *
     * 向 filesSelected中添加文件路径文件
     */
    public void add(String localPath) {
        filesSelected.add(CommonFileModel.fromLocalPath(localPath));
    }

    /**
     *
     * 判断filesSelected是否超过最大值
     */
    boolean check() {
        // False when the list is null. E.g. with maxCount 9, 9 entries give false and 8 give true.
        // add does not check this itself, so callers test first.
        return filesSelected != null && filesSelected.size() < maxCount;
    }

    /**
     *
     * 将 filesSelected中路径文件删除
     */
    public void remove(String localPath) {
        String uri = FileUtils.toFileUri(localPath);
        // Matches are collected first and removed after the loop, because removing inside a
        // for-each over the same list throws ConcurrentModificationException; every matching entry
        // is removed.
        List<Object> tobeRemoved = new ArrayList<>();
        for (Object file : filesSelected) {
            if (file instanceof CommonFileModel) {
                CommonFileModel fileModel = (CommonFileModel) file;
                if (TextUtils.equals(fileModel.url, uri)) {
                    tobeRemoved.add(fileModel);
                }
            }
        }
        filesSelected.removeAll(tobeRemoved);

    }

    /**
     *
     * 将文件转变为工程内commonFile文件类型
     */
    public Object map(String localPath) {
        return CommonFileModel.fromLocalPath(localPath);
    }

    /**
     *
     * 将模型object中的url取出返回
     */
    public String demap(Object mappable) {
        if (mappable != null && mappable instanceof CommonFileModel) {
            return ((CommonFileModel) mappable).url;
        } else {
            // Null or non-CommonFileModel input yields an empty string.
            return "";
        }
    }

    static FileSelectionInfo newEmptyInstance() {
        // Takes its cap from FileExplorerActivity.maxCount, with a new empty list.
        return FileSelectionInfo.newBuilder().setFiles(new ArrayList<>()).setMaxCount(FileExplorerActivity.maxCount).build();
    }


    public static final class Builder {
        /**
         * Unset fields stay 0 and null, and build passes them straight to the constructor.
         */
        private int maxCount;
        private List<Object> files;

        private Builder() {

        }

        Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        Builder setFiles(List<Object> files) {
            this.files = files;
            return this;
        }

        public FileSelectionInfo build() {
            return new FileSelectionInfo(this);
        }
    }
}
