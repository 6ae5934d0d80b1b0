/*
 * Drives file operations in 公司文件 (f1), mostly through the action menu of row 2, the document
 * 员工手册.txt (d1) from DiskSeeds. Tests parse the last request body sent to a path to check what was
 * sent. They count f1 show requests: a count of two means the folder was read again after the
 * change. Cases the app refuses by itself are checked by a toast and an empty request list for the
 * path.
 */
package com.pelvara.app.oa.networkdisk;

import android.widget.TextView;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.host.AppTest;
import com.lanritor.contact.ContactBookActivity;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Working on the company folder "公司文件": a new folder in it, and its document renamed, moved to
 * "市场资料" and deleted through the row's action menu; each change reaches the server and the
 * folder is read again. A folder without a name and a move to the top level are refused.
 */
public class NetDiskFileTest extends AppTest {

    /**
     * Opening 公司文件 reads f1 once. The tests that expect two f1 reads count on this first one.
     */
    private void openCompanyFolder() {
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("公司文件");
    }

    @Test
    public void folderCreatedInsideTheFolder() throws Exception {
        openCompanyFolder();
        host.tap("新建文件夹");
        host.type("#folder_name_et", "季度总结");
        host.tap("#ok");

        JSONObject created = new JSONObject(server.lastBody("onlinedisk/create"));
        assertEquals("季度总结", created.getString("name"));
        // A folder created inside f1 sends f1 as its parentId.
        assertEquals("f1", created.getString("parentId"));
        assertTrue(host.current() instanceof NetWorkDiskActivity);
        // f1 is read a second time after the folder is created.
        assertEquals(2, server.received("onlinedisk/show/f1").size());
    }

    @Test
    public void refusedSharedFolderKeepsItsGroups() throws Exception {
        // Every create is refused with this message. This test creates from the top level, not
        // inside f1.
        server.refuse("onlinedisk/create", "{}", "文件夹已存在");
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("新建文件夹");
        host.tap("#scope");
        host.tap("李雷");
        host.tap("提交");
        // 李雷 is chosen in the scope picker, and then an authorization scope is added.
        host.tap("添加授权范围");
        host.type("#folder_name_et", "季度总结");
        host.tap("#ok");
        assertEquals("[文件夹已存在]", host.takeToasts().toString());

        host.tap("#scope 2");
        // After the refusal, the second scope row still opens the contact book, so the dialog kept
        // its groups.
        assertTrue(host.current() instanceof ContactBookActivity);
    }

    @Test
    public void documentRenamedKeepsItsSuffix() throws Exception {
        openCompanyFolder();
        host.tap("#right_button 2");
        host.tap("重命名");
        // The rename field shows the name without its .txt suffix.
        assertEquals("员工手册", ((TextView) host.find("#folder_name_et")).getText().toString());
        host.type("#folder_name_et", "新员工手册");
        host.tap("#ok");

        JSONObject renamed = new JSONObject(server.lastBody("onlinedisk/file/rename"));
        // The suffix is added back on save: 新员工手册 plus .txt gives 新员工手册.txt.
        assertEquals("新员工手册.txt", renamed.getString("newFileName"));
        assertEquals("f1", renamed.getString("folderId"));
        // fileId is sent as an object holding the id.
        assertEquals("d1", renamed.getJSONObject("fileId").getString("id"));
        assertEquals(2, server.received("onlinedisk/show/f1").size());
    }

    @Test
    public void documentMovedToAnotherFolder() throws Exception {
        // The move answer reports no duplicate, from f1 to f2.
        server.answer("onlinedisk/move", "{}", "{\"hasDuplicate\":\"0\",\"from\":\"f1\",\"to\":\"f2\"}");
        openCompanyFolder();
        host.tap("#right_button 2");
        host.tap("移动");
        // 市场资料 (f2) is chosen as the target in the folder picker.
        host.tap("市场资料");
        host.tap("确定");

        JSONObject moved = new JSONObject(server.lastBody("onlinedisk/move"));
        assertEquals("f1", moved.getString("from"));
        assertEquals("f2", moved.getString("to"));
        assertEquals("d1", moved.getJSONArray("files").getJSONObject(0).getString("id"));
        assertEquals("[移动成功]", host.takeToasts().toString());
        // After the move, the screen stays on the folder, two activities deep.
        assertEquals(2, host.activities().size());
    }

    @Test
    public void documentDeletedAfterConfirming() throws Exception {
        server.answer("onlinedisk/delete", "{}", "{\"id\":\"f1\",\"name\":\"公司文件\",\"level\":1}");
        openCompanyFolder();
        host.tap("#right_button 2");
        host.tap("删除");
        // No delete request is sent before the confirm dialog is accepted.
        assertTrue(server.received("onlinedisk/delete").isEmpty());
        host.tap("确定");

        JSONObject deleted = new JSONObject(server.lastBody("onlinedisk/delete"));
        // The delete body names the parent folder f1, and its files array holds d1.
        assertEquals("f1", deleted.getString("parentId"));
        assertEquals("d1", deleted.getJSONArray("files").getJSONObject(0).getString("id"));
        assertEquals("[删除成功]", host.takeToasts().toString());
        assertEquals(2, server.received("onlinedisk/show/f1").size());
    }

    @Test
    public void folderWithoutANameIsNotCreated() throws Exception {
        openCompanyFolder();
        host.tap("新建文件夹");
        // Confirming with an empty name gives a toast and sends no create request.
        host.tap("#ok");

        assertEquals("[请输入文件夹名称]", host.takeToasts().toString());
        assertTrue(server.received("onlinedisk/create").isEmpty());
    }

    @Test
    public void documentIsNotMovedToTheTopLevel() throws Exception {
        openCompanyFolder();
        host.tap("#right_button 2");
        host.tap("移动");
        // Confirming without picking a folder targets the top level, which the app refuses before
        // any move request.
        host.tap("确定");

        assertEquals("[不能移动文件(夹)到一级目录]", host.takeToasts().toString());
        assertTrue(server.received("onlinedisk/move").isEmpty());
    }
}
