/*
 * Deletes the "_plugin_updating" marker file directly under UpgradeManager.storageDir; if the file
 * is missing, the false result of delete is ignored.
 */
package com.pelvara.app.oa.upgrade;

import com.pelvara.app.oa.upgrade.listener.UpgradeListener;

import java.io.File;

public class PluginUpdateCleaner implements UpgradeListener {
    public static void deleteUpdatingFlag() {
        File file = new File(UpgradeManager.storageDir + "_plugin_updating");
        file.delete();
    }
}
