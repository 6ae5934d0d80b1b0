/*
 * Holds RecentFileModel items, four int fields that default to 0, and an updatedAt string.
 */
package com.pelvara.app.oa.networkdisk.model;

import java.util.List;

public class DocumentsList {
    public List<RecentFileModel> items;
    public int total;
    public String updatedAt;
    public int totalDistance;
    public int now;
    public int personCount;
}
