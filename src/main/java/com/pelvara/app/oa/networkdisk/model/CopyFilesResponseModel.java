/*
 * Holds the result of a copy. It inherits fields from BaseFileOperationResponse and adds a from
 * string and a list of folder entries. Each entry pairs an exist entry with a toMoveOrCopy entry,
 * and both carry the same four string fields.
 */
package com.pelvara.app.oa.networkdisk.model;

import java.util.List;

public class CopyFilesResponseModel extends BaseFileOperationResponse {
    public String from;

    public List<FoldersEntity> folders;

    public static class FoldersEntity {
        public ExistEntity exist;
        public ToMoveOrCopyEntity toMoveOrCopy;

        public static class ToMoveOrCopyEntity {
            public String id;
            public String name;
            public String createdOrUpdatedAt;
            public String updatedById;
        }

        public static class ExistEntity {
            public String id;
            public String name;
            public String createdOrUpdatedAt;
            public String updatedById;
        }
    }
}
