package com.pelvara.app.oa.share;

import android.os.Environment;

import com.lanritor.contact.Contact;
import com.lanritor.contact.ContactManager;
import com.lanritor.file.activity.PhotoAlbumImagesActivity;
import com.pelvara.app.oa.calendar.CalendarSeeds;
import com.pelvara.app.oa.comment.activity.CommentActivity;
import com.pelvara.app.oa.share.activity.ShareActivity;
import com.pelvara.app.oa.share.activity.ShareDetailActivity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Shares: a post for a colleague reaches the server; a picture the device holds is picked from its
 * albums for a post; a post shows its comments, and a comment there takes a reply.
 */
public class ShareTest extends AppTest {

    /**
     * Runs after every test so contacts loaded by one test's address-book sync do not carry into
     * the next.
     */
    @After
    public void releaseContacts() {
        ContactManager.release();
    }

    @Test
    public void postForAColleagueReachesTheServer() throws Exception {
        // Seeds the address book with department 11 holding users 1001 and 1002; user 1002, 李雷, is
        // the colleague later picked by name in the scope list.
        server.answer("addressbook/sync/v2", "{}", "{\"updatedAt\":\"1\",\"items\":["
                + "{\"id\":11,\"type\":\"3\",\"status\":\"1\",\"fullname\":\"研发部\",\"parentId\":0,\"userIds\":[1001,1002]},"
                + "{\"id\":1001,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"王芳\",\"mobile\":\"13800000000\"},"
                + "{\"id\":1002,\"type\":\"1\",\"status\":\"1\",\"fullname\":\"李雷\",\"mobile\":\"13800000002\"}]}");
        // What the server answers to a new post: its id.
        server.answer("posts", "{\"content\":\"今天签了大单\"}", "\"4001\"");
        host.signIn();
        host.openLink("qywzk://main");
        // Waits up to 15 s for the sync started by the main screen to store user 1002; until then
        // the scope picker has no 李雷 to tap.
        assertTrue(host.runUntil(() -> Contact.isValidContact(ContactManager.getInstance().getContact(1002L)), 15000));
        host.openLink("qywzk://share/create");
        assertTrue(host.current() instanceof ShareActivity);
        host.type("请输入分享内容", "今天签了大单");
        // Sets who sees the post: the scope picker opens, 李雷 is chosen, 提交 returns to the editor,
        // and 发送 sends.
        host.tap("可见范围");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("posts"));
        assertEquals("今天签了大单", body.getString("content"));
        // The chosen colleague arrives as the first id in userScope, which is 1002 from the seeded
        // address book.
        assertEquals(1002, body.getJSONArray("userScope").getLong(0));
        assertTrue(host.takeToasts().contains("分享成功"));
    }

    @Test
    public void voteOfAPostSentAgainAfterARefusalGoesOnce() throws Exception {
        // The first content is refused with a message and the edited content is answered with id
        // 4001, so the last posts body can only come from the second send.
        server.refuse("posts", "{\"content\":\"午餐投票\"}", "内容不合规");
        server.answer("posts", "{\"content\":\"午餐投票吧\"}", "\"4001\"");
        host.signIn();
        // The link carries questionnaire 5 with its title and recipient 1002, so the post is
        // written with a vote element.
        host.openLink("qywzk://share/create?questionnaireId=5&questionnaireTitle=午餐地点&toids=1002");
        host.type("请输入分享内容", "午餐投票");
        host.tap("发送");
        assertTrue(host.takeToasts().contains("内容不合规"));
        // type finds the field by its current text, which after the refusal still holds the first
        // content.
        host.type("午餐投票", "午餐投票吧");
        host.tap("发送");

        JSONObject body = new JSONObject(server.lastBody("posts"));
        assertEquals("午餐投票吧", body.getString("content"));
        // The vote from the link is still attached on the second send, and only once: voteList has
        // length 1, not 2.
        assertEquals(1, body.getJSONObject("elementsObject").getJSONArray("voteList").length());
    }

    @Test
    public void pictureFromTheAlbumsIsPostedWithThePost() throws Exception {
        // Writes a 320×240 JPEG into DCIM/Camera under external storage so the album screen lists
        // exactly this picture.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "IMG_0001.jpg"));
        server.answer("posts", "{}", "\"4001\"");
        CalendarSeeds.enterWithColleagues(host, server);
        host.openLink("qywzk://share/create");
        host.type("请输入分享内容", "现场照片");
        host.tap("图片");
        host.tap("从相册选择");
        assertTrue(host.current() instanceof PhotoAlbumImagesActivity);
        // Checks the first picture's box; this 发送 confirms the album choice, and the later 发送
        // after the scope steps sends the post.
        host.tap("#child_checkbox 1");
        host.tap("发送");
        host.tap("可见范围");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");
        // the picture goes up on the upload library's own threads before the post is sent
        assertTrue(host.runUntil(() -> server.lastBody("posts") != null, 30000));

        // The post carries one attachment, and its key must equal the etag found in the file
        // object of the body the upload endpoint received, which ties the post to the uploaded
        // picture.
        JSONObject body = new JSONObject(server.lastBody("posts"));
        assertEquals(1, body.getJSONArray("attachments").length());
        String key = new JSONObject(server.lastBody("upload")).getJSONObject("file").getString("etag");
        assertEquals(key, body.getJSONArray("attachments").getString(0));
        assertTrue(host.takeToasts().contains("分享成功"));
    }

    @Test
    public void pictureWhoseUploadFailedStaysWithThePost() throws Exception {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", new File(camera, "IMG_0001.jpg"));
        // The upload-token request is refused, so the picture cannot go up and no post may be
        // sent.
        server.refuse("files/qiniu/token", "{}", "存储空间已满");
        CalendarSeeds.enterWithColleagues(host, server);
        host.openLink("qywzk://share/create");
        host.type("请输入分享内容", "现场照片");
        host.tap("图片");
        host.tap("从相册选择");
        host.tap("#child_checkbox 1");
        host.tap("发送");
        host.tap("可见范围");
        host.tap("李雷");
        host.tap("提交");
        host.tap("发送");
        // Waits for the first token request, then settles so the failure is handled before sending
        // again.
        assertTrue(host.runUntil(() -> !server.received("files/qiniu/token").isEmpty(), 5000));
        host.settle();

        // Sending again must ask for a token a second time rather than post without the picture.
        // The wait ends on a second token request or on any post, and posts must still be empty.
        host.tap("发送");
        assertTrue(host.runUntil(() -> server.received("files/qiniu/token").size() == 2
                || !server.received("posts").isEmpty(), 5000));
        assertTrue(server.received("posts").isEmpty());
    }

    @Test
    public void commentOnAPostTakesAReply() throws Exception {
        // Seeds post 4001 by user 1002 and, below it, one comment c1 on that post (objectType 105)
        // for the detail screen to list.
        server.add("posts", "{\"id\":\"4001\",\"content\":\"今天签了大单\",\"createdById\":\"1002\",\"createdAt\":1797600000000,"
                + "\"attachments\":[],\"newAttachments\":[],\"likeList\":[]}");
        server.set("comments/list/withLog", "[{\"id\":\"c1\",\"content\":\"恭喜恭喜\",\"createdAt\":\"1797600500000\",\"unread\":\"0\","
                + "\"objectId\":\"4001\",\"objectType\":\"105\",\"createdById\":\"1002\",\"createdByIdInfo\":{\"id\":\"1002\","
                + "\"fullname\":\"李雷\"},\"attachments\":[],\"newAttachments\":[]}]");
        host.signIn();
        host.openLink("qywzk://share/detail?id=4001");
        assertTrue(host.current() instanceof ShareDetailActivity);
        assertTrue(host.shows("今天签了大单"));

        // Tapping the listed comment opens the reply screen, which quotes that comment in
        // tv_comment_ref_content.
        host.tap("恭喜恭喜");
        assertTrue(host.current() instanceof CommentActivity);
        assertTrue(host.shows("#tv_comment_ref_content"));
        host.type("#report_content", "谢谢");
        host.tap("发送");

        // The reply goes to comments with the post as objectId and the tapped comment c1 as
        // commentToId. After the success toast the app is back on the detail screen.
        JSONObject reply = new JSONObject(server.lastBody("comments"));
        assertEquals("4001", reply.getString("objectId"));
        assertEquals("c1", reply.getString("commentToId"));
        assertEquals("谢谢", reply.getString("content"));
        assertTrue(host.takeToasts().contains("回复成功"));
        assertTrue(host.current() instanceof ShareDetailActivity);
    }

    @Test
    public void commentThatRepliesToNoneShowsOnThePost() {
        // Uses the same post and comment, but commentToId is an explicit JSON null; the comment
        // must still show within 5 s.
        server.add("posts", "{\"id\":\"4001\",\"content\":\"今天签了大单\",\"createdById\":\"1002\",\"createdAt\":1797600000000,"
                + "\"attachments\":[],\"newAttachments\":[],\"likeList\":[]}");
        server.set("comments/list/withLog", "[{\"id\":\"c1\",\"content\":\"恭喜恭喜\",\"createdAt\":\"1797600500000\",\"unread\":\"0\","
                + "\"objectId\":\"4001\",\"objectType\":\"105\",\"commentToId\":null,\"createdById\":\"1002\","
                + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\"},\"attachments\":[],\"newAttachments\":[]}]");
        host.signIn();
        host.openLink("qywzk://share/detail?id=4001");
        assertTrue(host.runUntil(() -> host.shows("恭喜恭喜"), 5000));
    }

    @Test
    public void postOpenedByLinkStopsLoading() {
        // Only the post is seeded and no comment list is set. After opening by link the content
        // shows and the progress bar must be gone.
        server.add("posts", "{\"id\":\"4001\",\"content\":\"今天签了大单\",\"createdById\":\"1002\",\"createdAt\":1797600000000,"
                + "\"attachments\":[],\"newAttachments\":[],\"likeList\":[]}");
        host.signIn();
        host.openLink("qywzk://share/detail?id=4001");
        assertTrue(host.shows("今天签了大单"));
        assertFalse(host.shows("#load_progress_bar"));
    }
}
