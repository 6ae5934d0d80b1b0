package com.pelvara.app.oa.work;

import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

/** What the server holds for the signed-in user besides the login. */
final class WorkSeeds {

    private WorkSeeds() {
    }

    /** The address book with the signed-in user (the main screen syncs it at start). */
    static void addressBook(StandInServer server) {
        server.seed("{\"match\": {\"addressbook/sync/v2\": [{\"updatedAt\": \"0\", \"items\": [{\"id\": 1001,"
                + " \"type\": \"1\", \"status\": \"1\", \"fullname\": \"王芳\", \"mobile\": \"13800000000\","
                + " \"jobTitle\": \"经理\", \"email\": \"wangfang@example.com\", \"sex\": \"2\", \"sn\": \"A001\","
                + " \"introduction\": \"\"}]}]}}");
    }

    /** The user's workbench: approval, task and report in one section, "more" last; HR and meetings under more. */
    static void workbench(StandInServer server) {
        server.set("workbench", "{\"mainConsoleComponentList\": ["
                + "{\"code\": 6, \"title\": \"审批\", \"groupId\": \"1\", \"groupName\": \"日常办公\"},"
                + "{\"code\": 3, \"title\": \"任务\", \"groupId\": \"1\", \"groupName\": \"日常办公\"},"
                + "{\"code\": 2, \"title\": \"工作汇报\", \"groupId\": \"1\", \"groupName\": \"日常办公\"},"
                + "{\"code\": -2147483648, \"title\": \"更多\", \"groupId\": \"0\", \"groupName\": \"\"}],"
                + " \"moreConsoleComponentList\": ["
                + "{\"code\": 13, \"title\": \"人事\", \"brief\": \"员工档案\", \"groupId\": \"2\", \"groupName\": \"业务管理\"},"
                + "{\"code\": 16, \"title\": \"会议助手\", \"brief\": \"会议室预订\", \"groupId\": \"3\", \"groupName\": \"协作工具\"}],"
                + " \"hiddenConsoleComponentList\": []}");
    }

    /** The modules a feedback can be filed under. */
    static void feedbackTypes(StandInServer server) {
        server.set("feedback/types", "{\"types\": [\"考勤\", \"审批\", \"其他\"]}");
    }

    /** The address book on the server; signed in, the main screen's "me" tab opened. */
    static void openMePage(StandInServer server, AppHost host) {
        addressBook(server);
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_me_info");
    }
}
