package com.pelvara.app.oa.networkdisk;

import com.pelvara.app.oa.file.activity.FilePreviewActivity;
import com.pelvara.app.oa.networkdisk.client.ui.NetWorkDiskActivity;
import com.pelvara.host.AppTest;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The default way to open files, chosen from a document's online preview: after "WPS first" the
 * disk's documents are downloaded and handed to WPS instead of opening in the online preview.
 */
public class FileOpenDefaultTest extends AppTest {

    @Test
    public void wpsFirstChangesHowDocumentsOpen() throws Exception {
        DiskSeeds.openCompanyDisk(server, host);
        host.tap("公司文件");
        host.tap("员工手册.txt");
        assertTrue(host.current() instanceof FilePreviewActivity);
        host.tap("默认打开方式");
        host.tap("优先用WPS打开");
        host.back();
        host.back();
        assertTrue(host.current() instanceof NetWorkDiskActivity);

        host.takeEvents();
        host.tap("员工手册.txt");
        String events = host.takeEvents().toString();
        assertTrue(events, events.contains("for another app: android.intent.action.VIEW file:")
                && events.contains("cn.wps.moffice_eng"));
    }
}
