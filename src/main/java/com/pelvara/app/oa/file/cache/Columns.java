/*
 * Column-name constants for the local-file and download-block tables; LocalFile and DownloadRecord
 * extend these holders so the names can be used unqualified.
 */
package com.pelvara.app.oa.file.cache;

import android.provider.BaseColumns;

public final class Columns {

    /**
     * 文件信息栏
     */
    public static abstract class FileColumns implements BaseColumns {
        public static final String FILE_ID = "_file_id";
        public static final String FILE_NAME = "_file_name";
        public static final String FILE_PATH = "_file_path";
        public static final String URL = "_url";
        public static final String FILE_SIZE = "_file_size";
        public static final String LAST_MODIFIED = "_last_modified";
        //类别key
        public static final String KEY = "_file_key";
    }

    /**
     * 下载文件列
     */
    public static abstract class DownloadColumns implements BaseColumns {
        /**
         * Download rows also inherit BaseColumns._ID, which FileDatabaseHelper declares as the
         * first column of the download table.
         */
        public static final String TASK_ID = "_task_id";
        public static final String THREAD_ID = "_thread_id";
        public static final String STATUS = "_status";
        public static final String FILE_PATH = "_file_path";
        public static final String URL = "_url";
        public static final String BLOCK_SIZE = "_block_size";
        public static final String THREAD_INDEX = "_thread_index";
        /**
         * Grouping key stored on every block row; loadUnfinishedTasks only resumes rows whose key
         * equals the one it is given.
         */
        public static final String KEY = "_key";

        /**
         * Bytes already written for one block, rewritten by updateDownloadedBytes and
         * updateBlockProgress.
         */
        public static final String DOWNLOAD_BYTES = "_download_bytes";
    }
}
