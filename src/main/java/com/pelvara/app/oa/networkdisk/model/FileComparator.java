/*
 * Pairs local files with remote NetDiskFileModel entries that have exactly the same name; from
 * builds the pairs and getFiles returns them.
 */
package com.pelvara.app.oa.networkdisk.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 比较本地文件和远程文件名是否一样
 */
public class FileComparator {

    List<FileEntity> files = new ArrayList<>();

    /**
     * Private, so instances come only from from(), which fills files.
     */
    private FileComparator() {

    }

    public static class FileEntity {
        NetDiskFileModel remoteFile;
        File localFile;

        public File getLocalFile() {
            return localFile;
        }

        public NetDiskFileModel getRemoteFile() {
            return remoteFile;
        }
    }

    public List<FileEntity> getFiles() {
        return files;
    }

    public static FileComparator from(List<File> localFiles, List<NetDiskFileModel> remoteFiles) {
        FileComparator comparator;
        // If either list is null, an error is logged and a comparator with an empty list is
        // returned.
        if (localFiles == null || remoteFiles == null) {
            Logger.error(FileComparator.class, "IllegalArguments, empty list");
            return new FileComparator();
        }

        int size = ListUtils.sizeOf(localFiles);
        comparator = new FileComparator();
        List<FileComparator.FileEntity> ret = new ArrayList<>();

        // Each local file is checked against the remote list in order and the first name match
        // wins; unmatched local files are left out. For local [a.txt, b.txt] and remote [b.txt,
        // c.txt], the result is a single pair for b.txt.
        for (int i = 0; i < size; ++i) {
            FileComparator.FileEntity obj = new FileComparator.FileEntity();
            File file = localFiles.get(i);
            for (int j = 0; j < remoteFiles.size(); ++j) {
                if (TextUtils.equals(file.getName(), remoteFiles.get(j).name)) {
                    obj.localFile = file;
                    obj.remoteFile = remoteFiles.get(j);
                    ret.add(obj);
                    break;
                }
            }
        }
        comparator.files = ret;
        return comparator;
    }
}
