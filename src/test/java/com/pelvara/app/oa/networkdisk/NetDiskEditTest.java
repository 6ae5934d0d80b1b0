/*
 * Opens 公司文件 and picks online editing from a row's action menu. Row 1 is the subfolder 规章制度, row 2
 * the text file 員工手冊.txt (d1) and row 3 the online document 会议纪要 (d2). Each test sets the server's
 * answer for d2's editor request before edit() runs.
 */
package com.pelvara.app.oa.networkdisk;

import android.webkit.WebView;

import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.edit.NDFileEditActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing a document online: the editor page the server gives opens, or the server's refusal
 * shows; a plain file is not edited online.
 */
public class NetDiskEditTest extends AppTest {

    private void edit(int row) {
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("公司文件");
        host.tap("#right_button " + row);
        host.tap("在线编辑");
    }

    @Test
    public void documentOpensInTheOnlineEditor() throws Exception {
        // The answer holds {{http}}, which the assertion below expects to end up as the server's
        // own url.
        server.set("yiqixie/document/d2", "\"{{http}}editor/d2\"");
        edit(3);

        assertTrue(host.current() instanceof NDFileEditActivity);
        assertTrue(host.shows("会议纪要"));
        WebView page = (WebView) host.find("#webview");
        assertEquals(server.url() + "editor/d2", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void refusedDocumentShowsTheServersMessage() throws Exception {
        // The server refuses d2's editor request with this message, and the edit screen must show
        // it.
        server.refuse("yiqixie/document/d2", "{}", "文档正在被他人编辑");
        edit(3);

        assertTrue(host.current() instanceof NDFileEditActivity);
        assertTrue(host.shows("文档正在被他人编辑"));
    }

    @Test
    public void plainFileIsNotEditedOnline() throws Exception {
        edit(2);

        // The text/plain file d1 is turned away with a toast.
        assertEquals("[此文件不支持在线编辑～]", host.takeToasts().toString());
        // No editor request is ever made for d1.
        assertTrue(server.received("yiqixie/document/d1").isEmpty());
    }
}
