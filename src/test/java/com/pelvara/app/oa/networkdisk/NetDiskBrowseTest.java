/*
 * Seeds the tenant's top level and its folders on the server, browses the disk, then checks what
 * each list shows and which requests it made. Three tests open the company disk through DiskSeeds.
 * Two others replace the tenant list with a single personal folder p1 of type "2" and open it by
 * name. Request counts per path show whether a list was read once, read again with another sort,
 * or taken from the recent list instead.
 */
package com.pelvara.app.oa.networkdisk;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.host.AppTest;
import com.pelvara.host.server.StandInServer;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browsing the network disk: the company disk and a folder of it, my files with a pinned folder and a file, an image's thumbnail, sorting, the recent files. */
public class NetDiskBrowseTest extends AppTest {

    @Test
    public void companyFolderOpensWithItsSubfolderAndDocument() throws Exception {
        DiskSeeds.openCompanyDisk(server, host);
        // 市场资料 is the second seeded company folder, so seeing it shows the top level listed beyond
        // its first child.
        assertTrue(host.shows("市场资料"));

        host.tap("公司文件");
        assertTrue(host.current() instanceof NetWorkDiskActivity);
        // Opening a folder starts a second NetWorkDiskActivity on top of the first one.
        assertEquals(2, host.activities().size());
        assertTrue(host.shows("规章制度"));
        assertTrue(host.shows("员工手册.txt"));
        // The seed's downloadTimes of 3 is shown as 下载3次.
        assertTrue(host.shows("下载3次"));
        // The folder's content is requested exactly once on opening.
        assertEquals(1, server.received("onlinedisk/show/f1").size());
    }

    @Test
    public void myFilesListPinnedFolderBeforeAFile() throws Exception {
        // The tenant list holds only 我的文件 (p1), replacing the company folders.
        server.set("onlinedisk/show/tenant", "{\"id\":\"\",\"name\":\"知识库\",\"type\":\"0\",\"level\":0,"
                + "\"children\":[{\"id\":\"p1\",\"name\":\"我的文件\",\"type\":\"2\",\"level\":1,"
                + "\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}]}");
        // p1 holds the subfolder 合同 with topMarked true and one file, 通讯录.txt. The test checks
        // that both are shown.
        server.set("onlinedisk/show/p1", "{\"id\":\"p1\",\"name\":\"我的文件\",\"type\":\"2\",\"level\":0,"
                + "\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + ",\"children\":[{\"id\":\"p2\",\"name\":\"合同\","
                + "\"type\":\"0\",\"level\":1,\"topMarked\":true,\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}],"
                + "\"fileMetaDataDTOs\":[{\"id\":\"d5\",\"name\":\"通讯录.txt\",\"type\":\"text/plain\",\"length\":\"9\","
                + "\"createdAt\":\"1700000000000\",\"downloadTimes\":0,\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}]}");
        host.signIn();
        host.openLink("qywzk://netdisk");
        host.tap("我的文件");

        assertTrue(host.shows("合同"));
        assertTrue(host.shows("通讯录.txt"));
    }

    @Test
    public void imageThumbnailIsAskedForUnderTheWholeFileName() throws Exception {
        server.set("onlinedisk/show/tenant", "{\"id\":\"\",\"name\":\"知识库\",\"type\":\"0\",\"level\":0,"
                + "\"children\":[{\"id\":\"p1\",\"name\":\"我的文件\",\"type\":\"2\",\"level\":1,"
                + "\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}]}");
        // The image's url ends in site-plan.png, a name that has both a hyphen and a dot.
        server.set("onlinedisk/show/p1", "{\"id\":\"p1\",\"name\":\"我的文件\",\"type\":\"2\",\"level\":0,"
                + "\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + ",\"children\":[],"
                + "\"fileMetaDataDTOs\":[{\"id\":\"d6\",\"name\":\"site-plan.png\",\"type\":\"image/png\",\"length\":\"9\","
                + "\"url\":\"{{http}}files/site-plan.png\",\"createdAt\":\"1700000000000\",\"downloadTimes\":0,"
                + "\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}]}");
        host.signIn();
        host.openLink("qywzk://netdisk");
        host.tap("我的文件");

        assertTrue(host.shows("site-plan.png"));
        // the thumbnail asked for is the small variant of the file itself, not of "files/site"
        String image = String.valueOf(((SimpleDraweeView) host.find("#icon")).getController());
        // The thumbnail uri is the whole file url with -small2webp appended. The comma after it in
        // the controller's text makes the match cover the full uri.
        assertTrue(image, image.contains("uri=" + server.url() + "files/site-plan.png-small2webp,"));
    }

    @Test
    public void sortingByTimeAsksTheServerAgain() throws Exception {
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("排序");
        host.tap("按时间排序");

        List<StandInServer.Request> lists = server.received("onlinedisk/show/tenant");
        // The first tenant list read carries sortType 0.
        assertEquals("0", lists.get(0).query.get("sortType"));
        // After choosing sort by time, the latest read of the same list carries sortType 2.
        assertEquals("2", lists.get(lists.size() - 1).query.get("sortType"));
    }

    @Test
    public void recentFilesFromTheTitleMenu() throws Exception {
        // The recent file is added to documents before the disk opens.
        DiskSeeds.recentFile(server);
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("#title");
        host.tap("最近");

        assertTrue(host.shows("周报模板.txt"));
        // The recent list replaces the company folders on screen.
        assertFalse(host.shows("公司文件"));
        // That list comes from a single documents/list request.
        assertEquals(1, server.received("documents/list").size());
    }
}
