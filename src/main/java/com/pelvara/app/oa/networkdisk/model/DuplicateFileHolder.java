/*
 * Collects folders and files that clash with existing ones and sorts them into result buckets
 * keyed by an int action mode. The constructor copies the clashing items in, and each add call
 * then appends to the bucket for its mode, creating that bucket on first use. convertResult maps a
 * bucket's items to another type. FileInfoHolder flattens one of three conflict entity types into
 * current-versus-existing name, length and time.
 */
package com.pelvara.app.oa.networkdisk.model;

import android.util.SparseArray;

import com.pelvara.lib.sdk.utils.ListUtils;
import com.pelvara.lib.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件重复助手
 */
public class DuplicateFileHolder<FOLDER, FILE> {

    public List<FOLDER> mDuplicateFolders = new ArrayList<>();
    public List<FILE> mDuplicateFiles = new ArrayList<>();

    /**
     * Maps an action mode to the items chosen for it; a mode with nothing added has no entry, so
     * get returns null for it.
     */
    public SparseArray<List<FOLDER>> mDuplicateFolderResult = new SparseArray<>();
    public SparseArray<List<FILE>> mDuplicateFileResult = new SparseArray<>();

    public interface Converter<FILE, RESULT> {
        RESULT convert(FILE from);
    }

    public DuplicateFileHolder(List<FOLDER> duplicatedFolders, List<FILE> duplicatedFiles) {
        mDuplicateFolders.clear();
        mDuplicateFiles.clear();
        mDuplicateFolderResult.clear();
        mDuplicateFileResult.clear();
        ListUtils.addAllSafely(mDuplicateFolders, duplicatedFolders);
        ListUtils.addAllSafely(mDuplicateFiles, duplicatedFiles);
    }

    /**
     * Reuses the mode's list or creates one: adding A then B with mode 1 leaves [A, B] under key
     * 1.
     */
    public void addFolderToResult(FOLDER folder, int actionMode) {
        List<FOLDER> oldResult = mDuplicateFolderResult.get(actionMode);
        List<FOLDER> newResult = oldResult == null ? new ArrayList<FOLDER>() : oldResult;
        newResult.add(folder);
        mDuplicateFolderResult.put(actionMode, newResult);
    }

    /**
     * Follows the same bucket rule as addFolderToResult; bvoFolders must not be null, since
     * ArrayList.addAll throws on null.
     */
    public void addFoldersToResult(List<FOLDER> bvoFolders, int actionMode) {
        List<FOLDER> oldResult = mDuplicateFolderResult.get(actionMode);
        List<FOLDER> newResult = oldResult == null ? new ArrayList<FOLDER>() : oldResult;

        newResult.addAll(bvoFolders);
        mDuplicateFolderResult.put(actionMode, newResult);
    }

    public void addFileToResult(FILE file, int actionMode) {
        List<FILE> oldResult = mDuplicateFileResult.get(actionMode);
        List<FILE> newResult = oldResult == null ? new ArrayList<FILE>() : oldResult;
        newResult.add(file);
        mDuplicateFileResult.put(actionMode, newResult);
    }

    public void addFilesToResult(List<FILE> bvoFiles, int actionMode) {
        List<FILE> oldResult = mDuplicateFileResult.get(actionMode);
        List<FILE> newResult = oldResult == null ? new ArrayList<FILE>() : oldResult;

        newResult.addAll(bvoFiles);
        mDuplicateFileResult.put(actionMode, newResult);
    }


    /**
     * 重复文件总数目
     *
     * @return 重复文件总数目
     */
    public int duplicatedSize() {
        return ListUtils.sizeOf(mDuplicateFolders) + ListUtils.sizeOf(mDuplicateFiles);
    }


    /**
     * 结果转换
     *
     * @param dataToConvert 需要转换的数据列表
     * @param converter     转换方法
     * @return 转换后的数据列表
     */
    public static <R, F> List<R> convertResult(List<F> dataToConvert, Converter<F, R> converter) {
        // A fresh list is returned in all cases, so a null input yields an empty list rather than
        // null.
        List<R> result = new ArrayList<>();
        if (dataToConvert == null) {
            return result;
        }

        for (F fromData : dataToConvert) {
            R resultData = converter.convert(fromData);
            // Null converter results are dropped: three inputs where the second converts to null
            // give a two-element list.
            if (resultData != null) {
                result.add(resultData);
            }
        }
        return result;
    }

    /**
     * 冲突文件信息
     */
    public static class FileInfoHolder {
        /**
         * The current* fields come from the incoming item (toMoveOrCopy or the local file), and
         * the exist* fields from the one already present (exist or the remote file).
         */
        public String currentName;
        public String existName;
        public long currentLength;
        public long existLength;
        public String currentCreatedAt;
        public String existCreatedAt;

        /**
         * Folder entities carry no length, so both lengths stay 0.
         */
        private FileInfoHolder buildFrom(CopyFilesResponseModel.FoldersEntity entity) {
            currentName = entity.toMoveOrCopy.name;
            existName = entity.exist.name;
            currentCreatedAt = entity.toMoveOrCopy.createdOrUpdatedAt;
            existCreatedAt = entity.exist.createdOrUpdatedAt;
            return this;
        }

        private FileInfoHolder buildFrom(BaseFileOperationResponse.FilesEntity entity) {
            currentName = entity.toMoveOrCopy.name;
            existName = entity.exist.name;
            currentLength = entity.toMoveOrCopy.length;
            existLength = entity.exist.length;
            currentCreatedAt = entity.toMoveOrCopy.createdAt;
            existCreatedAt = entity.exist.createdAt;
            return this;
        }

        private FileInfoHolder buildFrom(FileComparator.FileEntity entity) {
            currentName = entity.localFile.getName();
            existName = entity.remoteFile.name;
            currentLength = entity.localFile.length();
            // The remote length is held as text and converted with StringUtils.toLong, while the
            // local one comes from File.length in bytes.
            existLength = StringUtils.toLong(entity.remoteFile.length);
            // File.lastModified gives epoch milliseconds, so currentCreatedAt here is a decimal
            // millisecond count such as "1700000000000".
            currentCreatedAt = String.valueOf(entity.localFile.lastModified());
            existCreatedAt = entity.remoteFile.createdAt;
            return this;
        }

        /**
         * Dispatches on the runtime type; null or any other type returns a holder with null names
         * and times and zero lengths.
         */
        public static FileInfoHolder build(Object object) {
            FileInfoHolder holder = new FileInfoHolder();
            if (object instanceof CopyFilesResponseModel.FoldersEntity) {
                holder = holder.buildFrom((CopyFilesResponseModel.FoldersEntity) object);

            } else if (object instanceof BaseFileOperationResponse.FilesEntity) {
                holder = holder.buildFrom((BaseFileOperationResponse.FilesEntity) object);

            } else if (object instanceof FileComparator.FileEntity) {
                holder = holder.buildFrom((FileComparator.FileEntity) object);
            }
            return holder;
        }
    }
}
