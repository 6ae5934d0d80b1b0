/*
 * Opens a colleague's photo in the image viewer from the colleague's card, then follows its sheet
 * either to save the picture into FileStorage.downloadDir or to forward it through the contact
 * picker. openPhoto prepares the storage, gives 李雷 an avatar on the test server and opens the
 * sheet; downloads lists the folder so the save test can single out the one new file.
 */
package com.lanritor.contact;

import android.os.Environment;

import com.pelvara.app.oa.app.MessageAction;
import com.pelvara.app.oa.file.activity.ScanImagesActivity;
import com.lanritor.file.util.FileStorage;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The full-screen image viewer as a colleague's card opens it for the colleague's photo (stored at
 * upload/av1002 on the stand-in server): its sheet saves the picture to the device's download
 * folder, or forwards it to a colleague picked in the address book.
 */
public class ImageViewerTest extends WithAddressBook {

    private void openPhoto() {
        // Gives the external storage block figures (1000 total, free and available), so space
        // queries on it return numbers.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // Adds an avatar to 李雷 by rewriting his email field, whose text appears only once in
        // PEOPLE.
        seedAddressBook(DEPARTMENTS + "," + PEOPLE.replace("\"email\":\"lilei@example.com\"",
                "\"email\":\"lilei@example.com\",\"avatar\":\"" + server.url() + "upload/av1002\""));
        enterApp();
        host.openLink("qywzk://contact/detail?id=1002");
        host.tap("#user_photo");
        assertTrue(host.current() instanceof ScanImagesActivity);
        // 1/1: the viewer holds just the one photo.
        assertEquals("1/1", host.current().getTitle().toString());
        host.tap("#imagedownload");
    }

    private static List<String> downloads() {
        String[] names = new File(FileStorage.downloadDir).list();
        // File.list returns null when the folder does not exist yet, which counts as no downloads.
        return names == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(names));
    }

    @Test
    public void photoIsSavedToTheDevice() {
        openPhoto();
        // Files left by earlier tests may share the folder, so only names added after this
        // snapshot count.
        final List<String> before = downloads();
        host.tap("保存到本地");

        assertTrue(host.runUntil(() -> downloads().size() > before.size(), 5000));
        List<String> saved = downloads();
        saved.removeAll(before);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).endsWith(".jpg"));
        assertTrue(new File(FileStorage.downloadDir, saved.get(0)).length() > 0);
        // The viewer did request the photo from the server.
        assertFalse(server.received("upload/av1002").isEmpty());
        assertTrue(host.takeToasts().contains("图片已保存到" + FileStorage.downloadDir));
    }

    @Test
    public void photoIsForwardedThroughTheContactPicker() {
        openPhoto();
        host.tap("转发给联系人");

        assertTrue(host.current() instanceof ContactBookActivity);
        assertEquals("选择联系人", host.current().getTitle().toString());
        assertEquals(1, MessageAction.getInstance().forwardType);
        // The forwarded message carries av1002, the last path segment of the avatar url.
        assertEquals("av1002", MessageAction.getInstance().forwardMessages.get(0).getResId());
    }
}
