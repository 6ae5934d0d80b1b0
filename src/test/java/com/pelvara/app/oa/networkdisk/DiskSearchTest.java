/*
 * Checks the disk search screen opened from the company disk's toolbar. A keyword is sent as a
 * query parameter and returns a matching document. A second keyword with no hits replaces the list
 * with an empty message.
 */
package com.pelvara.app.oa.networkdisk;

import com.pelvara.app.oa.networkdisk.client.ui.disk.DiskSearchActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching the disk from its toolbar: a keyword's folders and files, and a keyword without hits. */
public class DiskSearchTest extends AppTest {

    @Test
    public void keywordFindsTheDocument() throws Exception {
        // For the keyword 手册, the answer has no folders and one file, 员工手册.txt in f1, with every
        // right.
        server.answer("onlinedisk/queryKeyword", "{\"keyword\":\"手册\"}", "{\"folders\":[],\"fileMetaDataDTOs\":"
                + "[{\"id\":\"d1\",\"name\":\"员工手册.txt\",\"type\":\"text/plain\",\"length\":\"45\",\"folderId\":\"f1\","
                + "\"downloadTimes\":3,\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}]}");
        // This answer is registered with an empty match object and serves the keyword 预算 in this
        // test: no folders, no files.
        server.answer("onlinedisk/queryKeyword", "{}", "{\"folders\":[],\"fileMetaDataDTOs\":[]}");
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("搜索");
        assertTrue(host.current() instanceof DiskSearchActivity);

        host.type("#search_view", "手册");
        host.submit("#search_view");
        assertTrue(host.shows("员工手册.txt"));
        // The first queryKeyword request carries the keyword as a query parameter.
        assertEquals("手册", server.received("onlinedisk/queryKeyword").get(0).query.get("keyword"));

        host.type("#search_view", "预算");
        host.submit("#search_view");
        // The earlier hit must be cleared when the new search returns nothing.
        assertFalse(host.shows("员工手册.txt"));
        assertTrue(host.shows("没有找到与预算相关的文件"));
    }
}
