package com.pelvara.app.oa.mail;

import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

/**
 * What the mail service (the stand-in server at the account's mailBaseUrl) answers: the mail
 * login of the signed-in user, its folders, accounts and the inbox.
 */
final class MailSeeds {

    static final String USER = "wangfang@example.com";

    private MailSeeds() {
    }

    /** The mail login succeeds for the signed-in user; one account, the usual folders. */
    static void mailbox(StandInServer server) {
        server.set("action/login/wbgLogin.do", "{\"results\":\"SUCCESS\",\"sid\":\"sid-1\",\"user\":\"" + USER
                + "\",\"groupId\":\"7\",\"userIdentity\":\"ident-1\"}");
        server.set("action/setting/getMailAccountByUserIdentity.do", "{\"userInfos\":[{\"username\":\"" + USER
                + "\",\"userIdentity\":\"ident-1\",\"inboxNewCnt\":2}]}");
        server.set("action/folder/getFolders.do", "{\"results\":[{\"dir_id\":1,\"name\":\"收件箱\",\"unread_num\":1,"
                + "\"mail_num\":2},{\"dir_id\":2,\"name\":\"已发送\",\"mail_num\":1},{\"dir_id\":3,\"name\":\"已删除\"},"
                + "{\"dir_id\":4,\"name\":\"草稿箱\"}]}");
        server.set("action/personalcontact/getAllPersonalContacts.do", "{\"results\":{\"contacts\":[{\"contact_id\":\"c1\","
                + "\"contact_name\":\"李雷\",\"contact_email\":\"lilei@example.com\",\"py_name\":\"li lei\","
                + "\"pyns_name\":\"lilei\"}]}}");
    }

    /** Two mails in the inbox (folder 1): the first unread. */
    static void inbox(StandInServer server) {
        server.answer("action/index/indexs.do", "{\"folderId\":1}", "{\"results\":["
                + "{\"eid\":\"e1\",\"from\":\"lilei@example.com\",\"fromName\":\"李雷\",\"to\":\"" + USER + "\","
                + "\"subject\":\"季度报告\",\"dirid\":1,\"status\":0,\"flag\":0,\"att_number\":1,"
                + "\"create_time\":1700000000,\"mail_date\":1700000000},"
                + "{\"eid\":\"e2\",\"from\":\"hanmeimei@example.com\",\"fromName\":\"韩梅梅\",\"to\":\"" + USER + "\","
                + "\"subject\":\"会议安排\",\"dirid\":1,\"status\":1,\"flag\":1,\"att_number\":0,"
                + "\"create_time\":1699990000,\"mail_date\":1699990000}]}");
    }

    /** One mail in the sent folder (folder 2). */
    static void sent(StandInServer server) {
        server.answer("action/index/indexs.do", "{\"folderId\":2}", "{\"results\":["
                + "{\"eid\":\"s1\",\"from\":\"" + USER + "\",\"fromName\":\"王芳\",\"to\":\"lilei@example.com\","
                + "\"toName\":\"李雷\",\"subject\":\"预算草案\",\"dirid\":2,\"status\":1,\"create_time\":1700000000}]}");
    }

    /** The content of the inbox's first mail (e1), with one attachment. */
    static void mailInfo(StandInServer server) {
        server.answer("action/mail/mailInfo.do", "{\"emailIdentity\":\"e1\"}", "{\"results\":{\"emailIdentity\":\"e1\","
                + "\"folderId\":1,\"subject\":\"季度报告\",\"mailContent\":\"<p>报告见附件</p>\",\"fromName\":\"李雷\","
                + "\"from\":\"lilei@example.com\",\"toName\":[\"王芳\"],\"to\":[\"" + USER + "\"],"
                + "\"sendDateLong\":1700000000000,\"attachCount\":1,\"attachFileIds\":[\"a1\"],"
                + "\"attachNames\":[\"report.txt\"],\"urls\":[\"/attach/a1\"],\"attachSizes\":[\"12B\"],"
                + "\"attachByteSizes\":[12]}}");
    }

    /** Every mail operation (mark, star, move, delete, send, save) succeeds. */
    static void operationsSucceed(StandInServer server, String... paths) {
        for (String path : paths) {
            server.answer(path, "{}", "{\"results\":\"SUCCESS\"}");
        }
    }

    /** The mailbox and its inbox on the server; signed in, the mail opened from its link. */
    static void openInbox(StandInServer server, AppHost host) {
        mailbox(server);
        inbox(server);
        host.signIn();
        host.openLink("qywzk://mail");
    }
}
