/*
 * Carries the result of a file operation: a hasDuplicate flag kept as text, a destination string,
 * and a list of file pairs, each pairing a toMoveOrCopy record with an exist record of the same
 * six fields.
 */
package com.pelvara.app.oa.networkdisk.model;

import java.io.Serializable;
import java.util.List;

public class BaseFileOperationResponse implements Serializable {
    public String hasDuplicate;
    public String to;
    public List<FilesEntity> files;

    public static class FilesEntity {
        public ToMoveOrCopyEntity toMoveOrCopy;
        public ExistEntity exist;

        public static class ToMoveOrCopyEntity {
            public String id;
            public String createdAt;
            public int version;
            public String name;
            public String type;
            public int length;
        }

        public static class ExistEntity {
            public String createdAt;
            public String id;
            public String name;
            public String type;
            public int length;
            public int version;

        }
    }
}
