/*
 * Network-disk file model that adds permission sets, creator info, folder id and download count to
 * the common file model. hasAccess tests the current user's authority set for one permission
 * index. equals and hashCode compare and mix the superclass state plus access, creatorIdInfo,
 * folderId and downloadTimes, but not currentUserAuthorities, so two models that differ only in
 * the current user's authorities are equal and hash alike.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.UserMeta;
import com.lanritor.file.model.CommonFileModel;

import java.util.Set;

public class NetDiskFileModel extends CommonFileModel {
    public Set<Integer> access;
    public Set<Integer> currentUserAuthorities;
    public UserMeta creatorIdInfo;
    public String folderId;
    public Integer downloadTimes;

    /**
     * Returns false, after logging the set size, when currentUserAuthorities is null or empty.
     * Otherwise it returns whether the set holds access.getIndex(). For example, an index of 2
     * against {1, 2} gives true, and against {3} gives false.
     */
    public boolean hasAccess(Access access) {
        if (currentUserAuthorities == null || ListUtils.sizeOf(currentUserAuthorities) == 0) {
            Logger.log("netdisk", "authorities: %d", ListUtils.sizeOf(currentUserAuthorities));
            return false;
        }
        int bit = access.getIndex();
        return currentUserAuthorities.contains(bit);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NetDiskFileModel that = (NetDiskFileModel) o;

        // Each field is compared null-safely: two nulls match, and one null against a non-null
        // value fails.
        if (access != null ? !access.equals(that.access) : that.access != null) return false;
        if (creatorIdInfo != null ? !creatorIdInfo.equals(that.creatorIdInfo) : that.creatorIdInfo != null)
            return false;
        if (folderId != null ? !folderId.equals(that.folderId) : that.folderId != null)
            return false;
        return downloadTimes != null ? downloadTimes.equals(that.downloadTimes) : that.downloadTimes == null;
    }

    @Override
    public int hashCode() {
        // Each field from equals is folded in with the usual 31 multiplier, and a null field adds
        // 0, so objects that are equal produce the same hash.
        int result = super.hashCode();
        result = 31 * result + (access != null ? access.hashCode() : 0);
        result = 31 * result + (creatorIdInfo != null ? creatorIdInfo.hashCode() : 0);
        result = 31 * result + (folderId != null ? folderId.hashCode() : 0);
        result = 31 * result + (downloadTimes != null ? downloadTimes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "NetDiskFileModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", access=" + access +
                ", currentUserAuthorities=" + currentUserAuthorities +
                ", type='" + type + '\'' +
                ", creatorIdInfo=" + creatorIdInfo +
                ", UserMeta='" + creatorIdInfo + '\'' +
                ", folderId='" + folderId + '\'' +
                ", downloadTimes='" + downloadTimes + '\'' +
                '}';
    }
}
