package com.pelvara.app.oa.projects;

import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Projects linked to an item (here a report): the report's detail names its linked projects, the
 * link row lists them, and a listed project opens its home.
 */
public class ProjectAssociateTest extends AppTest {

    @Test
    public void linkedProjectsAreListedAndOpen() {
        server.add("reports", "{\"id\":\"2001\",\"title\":\"周五日报\",\"createdById\":\"1002\",\"createdAt\":\"1797600000000\","
                + "\"attachments\":[],\"likeList\":[],\"content\":\"首页改版进度\","
                + "\"relate\":{\"project\":[{\"id\":\"7\",\"title\":\"官网改版\"},{\"id\":\"8\",\"title\":\"品牌升级\"}]}}");
        server.set("comments/list/withLog", "[]");
        server.add("project/projects/v2.2", "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1001,\"userPermission\":1}");
        host.signIn();

        host.openLink("qywzk://report/detail?id=2001");
        host.tap("关联项目 - 官网改版、品牌升级");

        assertTrue(host.current() instanceof ProjectAssociateSelectActivity);
        assertTrue(host.shows("品牌升级"));

        host.tap("官网改版");
        assertTrue(host.current() instanceof ProjectHomeActivity);
        assertEquals("官网改版", host.current().getTitle().toString());
    }
}
