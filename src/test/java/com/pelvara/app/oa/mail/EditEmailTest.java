/*
 * Writes mails from the inbox's edit screen and reads what reaches the send and save endpoints.
 * Recipients are typed into the last field of the to row, and the right nav button sends. Each
 * test checks the JSON body the server last received: the subject, the text with line breaks as
 * </br>, the attachment ids and the recipients. A reply or forward starts from a mail opened in
 * the inbox and carries its type and the original's data.
 */
package com.pelvara.app.oa.mail;

import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvara.app.oa.mail.activity.EditEmailActivity;
import com.pelvara.app.oa.mail.activity.EmailListActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Writing a mail from the mailbox: a new one with an attachment, a reply, a forward, a draft; a mail
 * without a valid recipient is not sent.
 */
public class EditEmailTest extends AppTest {

    @Test
    public void mailWithAnAttachmentIsSent() throws Exception {
        server.answer("action/attach/attachments.do", "{}", "{\"attachFileId\":\"att-9\",\"attachFileName\":\"plan.txt\"}");
        MailSeeds.operationsSucceed(server, "action/mail/sendMail.do");
        // The file is written and set as the next picked file, so tapping the add-attachment
        // button picks it and the upload is answered with id att-9.
        File attachment = new File(host.app().getExternalFilesDir(null), "plan.txt");
        Files.write(attachment.toPath(), "the plan".getBytes("UTF-8"));
        host.setPickFile(attachment);
        MailSeeds.openInbox(server, host);
        host.tap("#mail_edit_layout");
        assertTrue(host.current() instanceof EditEmailActivity);

        ViewGroup to = (ViewGroup) host.find("#ll_mail_to");
        // The editable recipient field is the last child of the to row.
        EditText toField = (EditText) to.getChildAt(to.getChildCount() - 1);
        toField.setText("lilei@example.com");
        host.type("#et_mail_subject", "周计划");
        host.type("#et_mail_content", "请查收\n谢谢");
        host.tap("#iv_add_attach");
        host.tap("#nav_imagebutton_right");

        JSONObject sent = new JSONObject(server.lastBody("action/mail/sendMail.do"));
        assertEquals("周计划", sent.getString("subject"));
        // The typed line break is sent as </br>.
        assertEquals("请查收</br>谢谢", sent.getString("text"));
        assertEquals("[\"att-9\"]", sent.getJSONArray("attachFileId").toString());
        assertTrue(sent.getJSONArray("to").getString(0).contains("lilei@example.com"));
        assertTrue(host.current() instanceof EmailListActivity);
    }

    @Test
    public void replyWithAContactInCopyCarriesTheOriginal() throws Exception {
        MailSeeds.mailInfo(server);
        MailSeeds.operationsSucceed(server, "action/index/setReadedMulF.do", "action/mail/sendMail.do");
        MailSeeds.openInbox(server, host);
        host.tap("季度报告");
        // The reply's to is the original mail's sender, and the contact picked below is added to
        // cc.
        host.tap("#mail_reply_or_transmit");
        host.tap("回复");
        assertEquals("回复:季度报告", ((EditText) host.find("#et_mail_subject")).getText().toString());
        host.tap("#tv_cc_bcc");
        host.tap("#iv_add_cc");
        host.tap("个人通讯录");
        host.tap("李雷");
        host.tap("#mSelectOk");
        host.type("#et_mail_content", "收到");
        host.tap("#nav_imagebutton_right");

        JSONObject sent = new JSONObject(server.lastBody("action/mail/sendMail.do"));
        assertEquals("reply", sent.getString("operType"));
        assertEquals("e1", sent.getString("originalEid"));
        assertTrue(sent.getJSONArray("to").getString(0).contains("lilei@example.com"));
        assertTrue(sent.getJSONArray("cc").getString(0).contains("lilei@example.com"));
        // The typed text comes first, followed by </br> and the original mail's content.
        assertTrue(sent.getString("text").startsWith("收到</br>"));
        assertTrue(sent.getString("text").contains("报告见附件"));
    }

    @Test
    public void mailWithoutAValidRecipientIsNotSent() throws Exception {
        MailSeeds.openInbox(server, host);
        host.tap("#mail_edit_layout");
        host.type("#et_mail_subject", "周计划");
        host.tap("#nav_imagebutton_right");
        // With no recipient, only a toast appears.
        assertEquals("[请填写收件人]", host.takeToasts().toString());

        ViewGroup to = (ViewGroup) host.find("#ll_mail_to");
        ((EditText) to.getChildAt(to.getChildCount() - 1)).setText("lilei.example.com");
        host.tap("#nav_imagebutton_right");
        assertEquals("[收件人邮箱地址不合法]", host.takeToasts().toString());
        assertTrue(server.received("action/mail/sendMail.do").isEmpty());
        assertTrue(host.current() instanceof EditEmailActivity);
    }

    @Test
    public void unsentMailIsKeptAsADraft() throws Exception {
        server.answer("action/mail/saveMail.do", "{}", "{\"results\":\"d-77\"}");
        MailSeeds.openInbox(server, host);
        host.tap("#mail_edit_layout");
        host.type("#et_mail_subject", "未完的计划");
        // Going back from an unsent mail offers to save it; saving posts to folder 4 with the
        // subject, shows the saved toast and returns to the list without sending.
        host.back();
        host.tap("保存到草稿箱");

        JSONObject draft = new JSONObject(server.lastBody("action/mail/saveMail.do"));
        assertEquals(4, draft.getInt("folderId"));
        assertEquals("未完的计划", draft.getString("subject"));
        assertEquals("[保存成功！]", host.takeToasts().toString());
        assertTrue(host.current() instanceof EmailListActivity);
        assertTrue(server.received("action/mail/sendMail.do").isEmpty());
    }

    @Test
    public void forwardCarriesTheOriginalAttachment() throws Exception {
        MailSeeds.mailInfo(server);
        // The forward's write answer carries attachment a1 (report.txt), which the edit screen
        // shows and the send request lists as its only attachFileId.
        server.answer("action/mail/writeMail.do", "{\"operType\":\"forward\"}", "{\"results\":{\"emailIdentity\":\"e1\","
                + "\"folderId\":1,\"subject\":\"季度报告\",\"mailContent\":\"<p>报告见附件</p>\",\"fromName\":\"李雷\","
                + "\"from\":\"lilei@example.com\",\"attachCount\":1,\"attachFileIds\":[\"a1\"],"
                + "\"attachNames\":[\"report.txt\"],\"urls\":[\"/attach/a1\"],\"attachByteSizes\":[12]}}");
        MailSeeds.operationsSucceed(server, "action/index/setReadedMulF.do", "action/mail/sendMail.do");
        MailSeeds.openInbox(server, host);
        host.tap("季度报告");
        host.tap("#mail_reply_or_transmit");
        host.tap("转发");
        assertEquals("转发:季度报告", ((EditText) host.find("#et_mail_subject")).getText().toString());
        assertTrue(host.shows("report.txt"));
        ViewGroup to = (ViewGroup) host.find("#ll_mail_to");
        ((EditText) to.getChildAt(to.getChildCount() - 1)).setText("hanmeimei@example.com");
        host.tap("#nav_imagebutton_right");

        JSONObject sent = new JSONObject(server.lastBody("action/mail/sendMail.do"));
        assertEquals("forward", sent.getString("operType"));
        assertEquals("[\"a1\"]", sent.getJSONArray("attachFileId").toString());
        assertTrue(sent.getJSONArray("to").getString(0).contains("hanmeimei@example.com"));
    }
}
