/*
 * Holds a report overview: a ReportListEntity with a total and a list of item entries, a list of
 * entries that each pair a user record with a delayed flag, a list of other user records, and two
 * int counters. All fields are public and mutable. The nested static classes mirror the nested
 * JSON objects that the type adapters map.
 */
package com.pelvara.app.oa.report.model;

import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportManagerModel implements Serializable {

    public ReportListEntity reportList;
    public List<CommittedUsersEntity> committedUsers;
    public ArrayList<UserMeta> uncommittedUsersInfo;
    /**
     * When their keys are absent or null in the JSON, these counters stay 0, while the reference
     * fields above stay null.
     */
    public int committed;
    public int uncommitted;

    public static class ReportListEntity implements Serializable {

        public int total;
        public List<ItemsEntity> items;

        public static class ItemsEntity implements Serializable {

            public String id;
            public UserMeta createdByIdInfo;
            public long createdAt;
            public int commentCount;
            public int likeCount;
            public String title;
            public int type;
            public String content;
            public boolean delayed;

        }
    }

    public static class CommittedUsersEntity implements Serializable {

        public UserMeta userIdInfo;
        public boolean delayed;

    }


}
