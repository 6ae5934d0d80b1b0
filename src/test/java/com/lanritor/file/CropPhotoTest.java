package com.lanritor.file;

import com.lanritor.file.activity.ImageFactoryActivity;
import com.pelvara.app.oa.work.activity.MeDetailAcitvity;
import com.pelvara.host.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Cropping a photo: a new avatar taken with the camera on my profile goes through the crop screen;
 * the cropped picture is uploaded to the file storage (the stand-in server) and becomes the
 * profile's avatar; a cancelled crop sends nothing.
 */
public class CropPhotoTest extends AppTest {

    private void takeAvatar() {
        server.seed("{\"match\": {\"addressbook/sync/v2\": [{\"updatedAt\": \"0\", \"items\": [{\"id\": 1001,"
                + " \"type\": \"1\", \"status\": \"1\", \"fullname\": \"王芳\", \"mobile\": \"13800000000\"}]}]}}");
        host.signIn();
        host.openLink("qywzk://main");
        host.tap("#tab_me_info");
        host.tap("#me_header");
        host.tap("#avatar_layout");
        host.tap("拍照");
        assertTrue(host.current() instanceof ImageFactoryActivity);
        assertEquals("裁剪", host.current().getTitle().toString());
    }

    @Test
    public void croppedPhotoBecomesTheAvatar() throws Exception {
        takeAvatar();
        host.tap("确定");

        assertTrue(host.runUntil(() -> server.lastBody("profile") != null, 5000));
        assertTrue(host.current() instanceof MeDetailAcitvity);
        JSONObject upload = new JSONObject(server.lastBody("upload")).getJSONObject("file");
        assertTrue(upload.getString("filename").endsWith(".jpg"));
        assertEquals(upload.getString("etag"), new JSONObject(server.lastBody("profile")).getString("avatar"));
    }

    @Test
    public void cancelledCropSendsNothing() {
        takeAvatar();
        host.tap("取消");

        assertTrue(host.current() instanceof MeDetailAcitvity);
        assertTrue(server.received("upload").isEmpty());
        assertTrue(server.received("profile").isEmpty());
    }
}
