/*
 * Holds the ids of the users or groups a permission set applies to, the permission indices, the
 * current user's own indices, and display metadata resolved from the ids. setGroups resolves each
 * id to metadata right away. getGroupsInfo formats that metadata, or the raw ids when no metadata
 * exists.
 */
package com.pelvara.app.oa.networkdisk.model;

import com.pelvara.app.oa.core.util.UserMetaUtils;
import com.lanritor.contact.Contact;
import com.lanritor.contact.UserMeta;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 权限组
 *
 */
public class AuthorityGroup implements Serializable {
    /**
     * 组（userID,groupID）
     */
    List<Long> groups;
    /**
     * 组信息
     */
    List<UserMeta> groupsInfo;
    /**
     * 权限
     */
    List<Integer> authorities;
    /**
     * 当前用户拥有的权限
     */
    List<Integer> currentUserAuthorities;

    public AuthorityGroup(List<Integer> authorities) {
        this.authorities = authorities;
    }

    public AuthorityGroup() {

    }

    public void setGroups(List<Long> groups) {
        this.groups = groups;
        generateGroupsInfo();
    }

    /**
     * A null id list returns early and leaves any previously resolved metadata in place. Otherwise
     * the list is cleared and refilled in id order, with one entry per id, duplicates included.
     */
    private void generateGroupsInfo() {
        if (groups == null) {
            return;
        }
        if (groupsInfo == null) {
            groupsInfo = new ArrayList<>();
        }
        groupsInfo.clear();
        for (long id : groups) {
            groupsInfo.add(UserMetaUtils.toUserMeta(Contact.fromId(id)));
        }
    }

    /**
     * Replaces only the permission list; groups and groupsInfo are left as they are.
     */
    public void setAuthorities(List<Integer> authorities) {
        this.authorities = authorities;
    }

    public List<Long> getGroups() {
        return groups;
    }

    public List<Integer> getAuthorities() {
        return authorities;
    }

    /**
     * Without resolved metadata the ids themselves are formatted. Otherwise display names are
     * joined with "、", and an entry with an empty name shows as "佚名".
     */
    public String getGroupsInfo() {
        String result = "";
        if (groupsInfo == null) {
            result = Contact.buildIdsString(groups);
        } else {
            StringBuilder builder = new StringBuilder(groupsInfo.size() * 10);
            for (UserMeta userMeta : groupsInfo) {
                // The separator goes in whenever the builder is non-empty, even before an entry
                // whose name is then skipped, so names A, empty, B give A、、B.
                if (builder.length() > 0) {
                    builder.append("、");
                }
                if (UserMetaUtils.getDisplayName(userMeta).length() > 0) {
                    builder.append(UserMetaUtils.getDisplayName(userMeta));
                }
            }
            result = builder.toString();
        }
        return result;
    }
}
