/*
 * Seeds favourite items of types 110 (picture) and 109 (voice) and opens the collection screen. It
 * taps the item's view and checks the detail activity and what it shows. In the voice tests it
 * also checks the file request or the failure toast. All items share the SENDER fragment, so each
 * detail screen can be checked for the sender's name.
 */
package com.pelvara.app.oa.collection;

import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Favourite chat pictures and voices: a kept picture opens with its sender and shows full size
 * when tapped; a kept voice opens with its length (a minute at most) and is fetched from the file
 * store to play, and one the store has not is said to fail.
 */
public class FavouriteMediaTest extends AppTest {

    /**
     * JSON member text without braces, spliced into each favourite object after its id fields; the
     * object must continue with "," or "}" after it.
     */
    private static final String SENDER = "\"createdAt\":\"1797600000000\","
            + "\"createdByIdInfo\":{\"id\":\"1002\",\"fullname\":\"李雷\",\"avatar\":\"a2.png\"}";

    @Test
    public void keptPictureOpensAndShowsFullSize() {
        // Picture item with a URL and a size; tapping it should open the full-size viewer.
        server.add("favorites", "{\"id\":\"f1\",\"favoriteObjectType\":\"110\",\"favoriteObjectId\":\"m1\"," + SENDER
                + ",\"msgObject\":{\"url\":\"http://127.0.0.1/p1.png\",\"width\":\"400\",\"height\":\"200\"}}");
        host.signIn();
        host.openLink("qywzk://setting/collection");
        host.tap("#imageview_collection_picture");
        assertTrue(host.current() instanceof CollectionIMPictureActivity);
        assertTrue(host.shows("李雷"));

        host.tap("#collection_picture");
        assertTrue(host.current() instanceof ScanImagesActivity);
    }

    @Test
    public void keptPictureWithoutItsMessageStaysOpenWhenTapped() {
        // The same picture type with no msgObject at all; the tap on the picture must not leave
        // the detail screen.
        server.add("favorites", "{\"id\":\"f4\",\"favoriteObjectType\":\"110\",\"favoriteObjectId\":\"m4\"," + SENDER + "}");
        host.signIn();
        host.openLink("qywzk://setting/collection");
        host.tap("#imageview_collection_picture");
        assertTrue(host.current() instanceof CollectionIMPictureActivity);

        host.tap("#collection_picture");
        assertTrue(host.current() instanceof CollectionIMPictureActivity);
    }

    @Test
    public void keptVoiceOpensWithItsLengthAndIsFetchedToPlay() {
        // Voice item with file id v2.amr and duration "7" seconds, shown as 0:07.
        server.add("favorites", "{\"id\":\"f2\",\"favoriteObjectType\":\"109\",\"favoriteObjectId\":\"m2\"," + SENDER
                + ",\"msgObject\":{\"id\":\"v2.amr\",\"duration\":\"7\"}}");
        host.signIn();
        host.openLink("qywzk://setting/collection");
        host.tap("#textview_collection_audio_duration");
        assertTrue(host.current() instanceof CollectionIMAudioActivity);
        assertTrue(host.shows("李雷"));
        assertTrue(host.shows("0:07"));

        host.tap("#collection_imaudio_iv_swicth");
        // Playing must request the voice file by its id from the server.
        assertFalse(server.received("v2.amr").isEmpty());
    }

    @Test
    public void keptVoiceMissingFromTheFileStoreSaysSo() {
        // The voices entry answers with an empty list, so the file voices/v3.amr cannot be
        // fetched.
        server.set("voices", "[]");
        // Duration 75 seconds is over a minute, so 1:00 is shown rather than 1:15.
        server.add("favorites", "{\"id\":\"f3\",\"favoriteObjectType\":\"109\",\"favoriteObjectId\":\"m3\"," + SENDER
                + ",\"msgObject\":{\"id\":\"voices/v3.amr\",\"duration\":\"75\"}}");
        host.signIn();
        host.openLink("qywzk://setting/collection");
        host.tap("#textview_collection_audio_duration");
        assertTrue(host.shows("1:00"));

        host.tap("#collection_imaudio_iv_swicth");
        // Polls for up to 5000 ms for the failure toast, and the screen must stay open afterwards.
        assertTrue(host.runUntil(() -> host.takeToasts().contains("语音加载失败"), 5000));
        assertTrue(host.current() instanceof CollectionIMAudioActivity);
    }
}
