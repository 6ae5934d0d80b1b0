/*
 * Folder node of the disk tree, holding its own files, child folders, permission data and the
 * current user's authority codes. hasAccess checks a permission against those codes, and
 * initChildren links the direct children and files back to this folder's id. emptyInstance gives a
 * model whose collections are all non-null.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.lib.sdk.log.Logger;
import com.pelvara.lib.sdk.utils.ListUtils;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderModel implements Serializable {

    public String id;
    public String name;
    public String parentName;
    public List<AuthorityGroup> authorityGroups;
    public List<Integer> access;
    /**
     * Integer permission codes that hasAccess compares with Access.getIndex.
     */
    public Set<Integer> currentUserAuthorities;
    public String type;
    public int level;
    public List<NetDiskFileModel> fileMetaDataDTOs;
    public List<FolderModel> children;
    public String parentId;
    public UserMeta creatorIdInfo;
    public String createdOrUpdatedAt;
    public boolean topMarked;

    /**
     * 判断是否操作权限
     *
     * @param access 权限
     * @return true:有操作权限
     */
    public boolean hasAccess(Access access) {
        // A null or empty authority set means no access; otherwise the index is looked up, so with
        // {1, 3} an Access whose index is 3 returns true.
        boolean hasAccess = false;
        if (currentUserAuthorities == null || currentUserAuthorities.isEmpty()) {
            Logger.debug("netdisk", "authorities: %d", ListUtils.sizeOf(currentUserAuthorities));
        } else {
            Logger.debug("netdisk", "authorities: " + currentUserAuthorities.toString());
            int accessType = access.getIndex();
            hasAccess = currentUserAuthorities.contains(accessType);
        }
        return hasAccess;
    }

    /**
     * Works on one level only; grandchildren keep whatever parentId they had until initChildren is
     * called on their own parent.
     */
    public static void initChildren(FolderModel child) {
        if (child.children == null) {
            child.children = new ArrayList<>();
        }
        if (child.fileMetaDataDTOs == null) {
            child.fileMetaDataDTOs = new ArrayList<>();
        }

        // The list is replaced by what copyWithoutNulls returns, and the loop guard below
        // re-checks it for null.
        child.children = ListUtils.copyWithoutNulls(child.children);
        for (int i = 0; child.children != null && i < child.children.size(); i++) {
            child.children.get(i).parentId = child.id;
        }

        // Every file gets this folder's id, so a folder "f1" with two files leaves both with
        // folderId "f1"; entries must be non-null.
        for (int j = 0; j < child.fileMetaDataDTOs.size(); j++) {
            child.fileMetaDataDTOs.get(j).folderId = child.id;
        }
    }

    public static FolderModel emptyInstance() {
        FolderModel instance = new FolderModel();
        instance.authorityGroups = new ArrayList<>();
        instance.access = new ArrayList<>();
        instance.currentUserAuthorities = new HashSet<>();
        instance.fileMetaDataDTOs = new ArrayList<>();
        instance.children = new ArrayList<>();
        return instance;
    }

    @Override
    public String toString() {
        return "FolderModel{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", authorityGroups=" + authorityGroups +
                ", access=" + access +
                ", currentUserAuthorities=" + currentUserAuthorities +
                ", type='" + type + '\'' +
                ", level=" + level +
                ", fileMetaDataDTOs=" + fileMetaDataDTOs +
                ", children=" + children +
                ", parentId='" + parentId + '\'' +
                ", creatorIdInfo=" + creatorIdInfo +
                ", createdOrUpdatedAt='" + createdOrUpdatedAt + '\'' +
                ", parentName='" + parentName + '\'' +
                '}';
    }
}
