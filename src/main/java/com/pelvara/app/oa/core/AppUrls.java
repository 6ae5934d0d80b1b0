/*
 * Builds absolute addresses for hosted HTML pages by appending a relative path to the account's
 * SSL HTTP base address, and builds a per-user logout action string. The two intro-page builders
 * read the current user and fill in the organization id, the user's id and an isManager flag. The
 * flag is "1" when the user is root or holds role "1", and "0" otherwise. Both return null when
 * there is no usable user.
 */
package com.pelvara.app.oa.core;

import com.pelvara.lib.account.model.Account;
import com.lanritor.contact.ContactManager;
import com.lanritor.contact.UserObj;

public class AppUrls {
    /**
     * Starts at 1.0 and is overwritten with the screen density during WbgApplicationLike.onCreate.
     */
    public static float displayDensity = 1.0f;
    /**
     * @return 新增公司地址
     */
    public static String getNewOrganizationUrl() {
        return Account.getInstance().getSslHttpUrl() + "h5/organizations/new.html";
    }

    /**
     * @return 营销页面地址
     */
    public static String getMarketingPageUrl() {
        return Account.getInstance().getSslHttpUrl() + Account.getInstance().getMarketingUrl();
    }

    /**
     * @return 退出登录action
     */
    public static String getLogoutAction() {
        // The user id is appended with no separator, so user id "42" yields the action string
        // ending in "logout42".
        return "crm.weibangong.ai.logout" + Account.getInstance().getUserId();
    }

    /**
     * CRM介绍页面
     */
    public static String getCrmIntroUrl() {
        UserObj userObj = UserObj.currentUser();
        String url = null;
        // Returns null unless isValidUser accepts the current user.
        if (UserObj.isValidUser(userObj)) {
            String isAdmin = "0";
            if (userObj.isRoot()) {
                isAdmin = "1";
            } else if (userObj.getRoles().contains("1")) {//是否管理员
                isAdmin = "1";
            }
            // Example: organization 7, user "u1", root user gives
            // "h5/introduce/crm.html?firmId=7&userId=u1&isManager=1".
            String pageUrl = String.format("h5/introduce/crm.html?firmId=%s&userId=%s&isManager=%s", String.valueOf(ContactManager.getOrganizationIdLong()), userObj.getSId(), isAdmin);
            url = Account.getInstance().getSslHttpUrl() + pageUrl;
        }
        return url;
    }

    /**
     * 审批引导页
     */
    public static String getApproveIntroUrl(){
        UserObj userObj = UserObj.currentUser();
        String url = null;
        // Unlike the CRM page, this checks only for null, not isValidUser.
        if (userObj != null) {
            String isAdmin = "0";
            if (userObj.isRoot()) {
                isAdmin = "1";
            } else if (userObj.getRoles().contains("1")) {//是否管理员
                isAdmin = "1";
            }
            String pageUrl = String.format("h5/introduce/approve.html?firmId=%s&userId=%s&isManager=%s", ContactManager.getOrganizationIdLong(), userObj.getSId(), isAdmin);
            url = Account.getInstance().getSslHttpUrl() + pageUrl;
        }
        return url;
    }
}
