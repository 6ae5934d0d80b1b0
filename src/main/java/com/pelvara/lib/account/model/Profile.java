/*
 * Models a profile response: the user's ProfileBean and the company AppSetting, with null-safe
 * shortcuts. Account.update takes this object apart. The nested beans are Serializable, which lets
 * Account.doExchangeCompany put a ProfileBean into an Intent.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Profile {

    public ProfileBean profile;
    public AppSetting settings;

    /**
     * Unlike Account's crmEnabled and mailEnabled, which report true without settings, these
     * return false when settings are missing.
     */
    public boolean isMailEnabled() {
        return settings != null && settings.mailEnabled;
    }

    public boolean isCrmEnabled() {
        return settings != null && settings.crmEnabled;
    }

    public boolean isAgoraEnabled() {
        return settings != null && settings.agoraEnabled;
    }

    public String getMarketingUrl() {
        return settings == null ? "" : settings.marketingUrl;
    }


    /**
     * A missing list gives a new empty list on each call, so adding to it does not change the
     * profile.
     */
    public ArrayList<CompanyBean> getCompanyList() {
        return profile != null && profile.allProfiles != null ? profile.allProfiles : new ArrayList<>();
    }

    /**
     * Gives "" without a profile but passes a null id through, while Account.getUserId gives "0"
     * in both cases.
     */
    public String getCurrentUserId() {
        return profile == null ? "" : profile.id;
    }


    public static class ProfileBean implements Serializable {
        public String id;
        public String loginAccount;
        public String fullname;
        public String sn;
        public String plan;
        public String email;
        public String mobile;
        public String phone;
        public String jobTitle;
        public String qq;
        public String industry; // :"it"
        public String joinedAt;
        public String avatar;
        public int sex;
        public long updatedAt;
        public boolean defaultAvatar;
        public OrganizationBean organization;
        public List<String> roles;//可能含有:["1", "2", "3", "4"]
        public List<Integer> featureRoles; // 功能角色列表
        public int status;
        public long birthday;
        public String access_token;
        public boolean root;
        /**
         * Filled from the allProfiles JSON after Account.checkFormat has rewritten it; its size
         * decides whether company switching is offered.
         */
        public ArrayList<CompanyBean> allProfiles;
        public boolean companyGroup;
    }

    public static class OrganizationBean implements Serializable {
        public String id;
        public String fullname;
        public String status;
    }

    public static class CompanyBean implements Serializable {
        public String id;
        public String fullname;
        public String jobtitle;
        public OrganizationBean organization;
        public String avatar;
        public int status;
    }

}
