/*
 * Opens the action menu on the disk's first row, the folder 公司文件 (f1), and checks its rights view
 * and its settings save. The view must show the one group seeded with rights 0 and 2. The save
 * must post the new name and the chosen rights to f1's update path, then return to the disk list.
 */
package com.pelvara.app.oa.networkdisk;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.networkdisk.client.ui.disk.modify.view.NDViewAuthorityActivity;
import com.pelvara.host.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A company folder's rights, from its action menu: who may do what, and the folder's name and
 * rights changed in its settings.
 */
public class NetDiskAuthorityTest extends AppTest {

    @Test
    public void folderRightsAreShown() throws Exception {
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("#right_button 1");
        host.tap("查看权限");

        assertTrue(host.current() instanceof NDViewAuthorityActivity);
        assertTrue(host.shows("示例科技有限公司"));
        // The group's rights [0,2] in the seed are shown as preview and download only.
        assertTrue(host.shows("仅预览和下载"));
        // Loading the rights raises no toast.
        assertTrue(host.takeToasts().isEmpty());
    }

    @Test
    public void folderNameAndRightsAreSaved() throws Exception {
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("#right_button 1");
        host.tap("设置权限");
        host.tap("#access_content");
        // All rights is chosen from the access dropdown before the name is changed.
        host.tap("全部权限");
        assertTrue(host.shows("全部权限"));
        host.type("#folder_name_et", "公司制度");
        host.tap("#ok");

        JSONObject saved = new JSONObject(server.lastBody("onlinedisk/f1/update"));
        assertEquals("公司制度", saved.getString("name"));
        // The seeded group 3001 stays the first authority group of the saved body.
        JSONObject group = saved.getJSONArray("authorityGroups").getJSONObject(0);
        assertEquals("[3001]", group.getJSONArray("groups").toString());
        JSONArray rights = group.getJSONArray("authorities");
        // With all rights chosen, the saved array holds eight entries. Only its length is checked.
        assertEquals(8, rights.length());
        assertEquals("[设置成功]", host.takeToasts().toString());
        // After saving, the settings screen closes back to the disk list.
        assertTrue(host.current() instanceof NetWorkDiskActivity);
    }
}
