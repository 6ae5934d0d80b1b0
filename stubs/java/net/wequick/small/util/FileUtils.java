// Stand-in for the Small plugin framework 1.x (net.wequick.small.util.FileUtils), not served: where downloaded bundle patches go.
package net.wequick.small.util;

import java.io.File;

public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The folder for downloaded bundles, made if missing (under the app's temporary folder).
     */
    public static File getDownloadBundlePath() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "small_patch");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
