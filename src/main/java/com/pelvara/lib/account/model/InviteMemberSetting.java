/*
 * Groups invite approval counts and share text for inviting members. The getters return an empty
 * string when the matching section is missing, but pass a null field inside a present section
 * through unchanged.
 */
package com.pelvara.lib.account.model;

public class InviteMemberSetting {

    public InviteCount approvalData;
    public InviteShare shareData;

    public String getShareMessage() {
        return shareData == null ? "" : shareData.message;
    }

    public String getShareTitle() {
        return shareData == null ? "" : shareData.title;
    }

    public String getShareDesc() {
        return shareData == null ? "" : shareData.description;
    }

    public String getShareUrl() {
        return shareData == null ? "" : shareData.shareUrl;
    }

    public String getPendingCount() {
        return approvalData == null ? "" : approvalData.pendingCount;
    }


    /**
     * Only pendingCount has a getter; the approve and reject counts are read from the fields
     * directly.
     */
    public static class InviteCount {
        public String approveCount;
        public String rejectCount;
        public String pendingCount;
    }

    public static class InviteShare {
        public String message;
        public String shareUrl;
        public String title;
        public String description;
    }
}
