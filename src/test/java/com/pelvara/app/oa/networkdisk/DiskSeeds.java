package com.pelvara.app.oa.networkdisk;

import com.pelvara.host.AppHost;
import com.pelvara.host.server.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * What the network disk reads from the stand-in server: the company disk's top folders and the
 * content of its folder "公司文件" (f1): a subfolder, a document and an online document.
 */
final class DiskSeeds {

    /** Every right on a folder or file: preview, upload, download, copy, move, rename, delete, settings, edit. */
    static final String ALL_RIGHTS = "[0,1,2,3,4,5,6,7,8]";

    private DiskSeeds() {
    }

    static void companyDisk(StandInServer server) {
        // the document's content at its url, and its length as the server serves it
        server.set("files/d1", "\"handbook\"");
        long length = 0;
        try (InputStream in = new URL(server.url() + "files/d1").openStream()) {
            while (in.read() != -1) {
                length++;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.set("onlinedisk/show/tenant", "{\"id\":\"\",\"name\":\"知识库\",\"type\":\"0\",\"level\":0,"
                + "\"children\":[{\"id\":\"f1\",\"name\":\"公司文件\",\"type\":\"0\",\"level\":1,"
                + "\"currentUserAuthorities\":" + ALL_RIGHTS + ",\"authorityGroups\":[{\"groups\":[3001],"
                + "\"groupsInfo\":[{\"id\":\"3001\",\"fullname\":\"示例科技有限公司\"}],\"authorities\":[0,2]}]},"
                + "{\"id\":\"f2\",\"name\":\"市场资料\",\"type\":\"0\",\"level\":1,\"currentUserAuthorities\":" + ALL_RIGHTS + "}]}");
        server.set("onlinedisk/show/f1", "{\"id\":\"f1\",\"name\":\"公司文件\",\"type\":\"0\",\"level\":1,"
                + "\"currentUserAuthorities\":" + ALL_RIGHTS + ","
                + "\"children\":[{\"id\":\"f11\",\"name\":\"规章制度\",\"type\":\"0\",\"level\":2,"
                + "\"currentUserAuthorities\":" + ALL_RIGHTS + "}],"
                + "\"fileMetaDataDTOs\":[{\"id\":\"d1\",\"name\":\"员工手册.txt\",\"type\":\"text/plain\",\"length\":\"" + length + "\","
                + "\"url\":\"{{http}}files/d1\",\"createdAt\":\"1700000000000\",\"downloadTimes\":3,\"currentUserAuthorities\":" + ALL_RIGHTS + "},"
                + "{\"id\":\"d2\",\"name\":\"会议纪要\",\"type\":\"doc\",\"length\":\"0\",\"editable\":true,"
                + "\"createdAt\":\"1700000000000\",\"downloadTimes\":0,\"currentUserAuthorities\":" + ALL_RIGHTS + "}]}");
        server.set("onlinedisk/show/f2", "{\"id\":\"f2\",\"name\":\"市场资料\",\"type\":\"0\",\"level\":1,"
                + "\"currentUserAuthorities\":" + ALL_RIGHTS + ",\"children\":[],\"fileMetaDataDTOs\":[]}");
        server.set("onlinedisk/show/f11", "{\"id\":\"f11\",\"name\":\"规章制度\",\"type\":\"0\",\"level\":2,"
                + "\"currentUserAuthorities\":" + ALL_RIGHTS + ",\"children\":[],\"fileMetaDataDTOs\":[]}");
    }

    /** A file lately shared in the company (the recent list reads documents/list). */
    static void recentFile(StandInServer server) {
        server.add("documents", "{\"id\":31,\"carrierType\":\"1\",\"createdAt\":\"1700000000000\","
                + "\"fileMetaDataDTO\":{\"id\":\"d9\",\"name\":\"周报模板.txt\",\"type\":\"text/plain\","
                + "\"length\":\"512\",\"url\":\"{{http}}files/d9\",\"createdAt\":\"1700000000000\"}}");
    }

    /** The company's disk on the server; signed in, the disk opened from its link. */
    static void openCompanyDisk(StandInServer server, AppHost host) {
        companyDisk(server);
        host.signIn();
        host.openLink("qywzk://netdisk");
    }
}
