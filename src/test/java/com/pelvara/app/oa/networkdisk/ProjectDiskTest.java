/*
 * Each test seeds one project through project(), signs in, opens the project's home by its deep
 * link and checks the disk entry. The two tests differ only in the rights number passed in, so
 * whether the entry is there depends on bit 20 alone.
 */
package com.pelvara.app.oa.networkdisk;

import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.app.oa.projects.ProjectHomeActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A project's disk, opened from the project's home: its folder on the disk with the project's
 * files; a member without the right to enter the disk is not offered it.
 */
public class ProjectDiskTest extends AppTest {

    /** The member's right to enter the project's disk (bit 20 of its rights), and every other right. */
    private static final int INTO_DISK = 1 << 20;
    /**
     * (1 << 21) - 1 sets bits 0 through 20, which is 2097151; taking away INTO_DISK (1048576)
     * leaves 1048575, bits 0 through 19, so or-ing INTO_DISK back gives 2097151 again.
     */
    private static final int ALL_BUT_DISK = (1 << 21) - 1 - INTO_DISK;

    private void project(int userPermission) {
        // The folderId pf7 ties the project to the disk folder seeded below under
        // onlinedisk/show/pf7, and the same JSON goes under both project paths so either lookup
        // finds it.
        String project = "{\"id\":7,\"title\":\"官网改版\",\"ownerId\":1,\"ownerTitle\":\"张三\",\"folderId\":\"pf7\","
                + "\"userPermission\":" + userPermission + ",\"doingTasks\":2,\"doneTasks\":1,\"taskStat\":{\"done\":1,\"todo\":2}}";
        server.add("project/projects/v2.2", project);
        server.add("project/projects", project);
        server.set("onlinedisk/show/pf7", "{\"id\":\"pf7\",\"name\":\"官网改版\",\"type\":\"3\",\"level\":1,"
                + "\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + ",\"children\":[{\"id\":\"pf71\",\"name\":\"设计稿\","
                + "\"type\":\"0\",\"level\":2,\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}],"
                + "\"fileMetaDataDTOs\":[{\"id\":\"pd1\",\"name\":\"需求说明.txt\",\"type\":\"text/plain\",\"length\":\"12\","
                + "\"url\":\"{{http}}files/pd1\",\"createdAt\":\"1700000000000\",\"downloadTimes\":2,"
                + "\"currentUserAuthorities\":" + DiskSeeds.ALL_RIGHTS + "}]}");
    }

    @Test
    public void projectDiskOpensWithTheProjectFiles() {
        project(ALL_BUT_DISK | INTO_DISK);
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");
        assertTrue(host.current() instanceof ProjectHomeActivity);
        host.tap("#file_Layout");

        assertTrue(host.current() instanceof NetWorkDiskActivity);
        assertTrue(host.shows("设计稿"));
        assertTrue(host.shows("需求说明.txt"));
        // Exactly one request for the folder means the disk screen fetched it once on opening.
        assertEquals(1, server.received("onlinedisk/show/pf7").size());
    }

    @Test
    public void memberWithoutTheDiskRightHasNoWayIn() {
        project(ALL_BUT_DISK);
        host.signIn();
        host.openLink("qywzk://project/detail?projectId=7");

        assertTrue(host.current() instanceof ProjectHomeActivity);
        // Without bit 20 the home still opens, but it has no file layout to tap.
        assertFalse(host.shows("#file_Layout"));
    }
}
