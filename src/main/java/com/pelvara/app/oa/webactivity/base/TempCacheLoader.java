/*
 * Downloads each resource to a .temp sibling and renames it over the real file, so an existing
 * copy stays in place until a new one finishes.
 */
package com.pelvara.app.oa.webactivity.base;

import android.content.Context;

import java.io.File;

/**
 * cache loader that downloads resources into a temp file and renames it into place
 */

public class TempCacheLoader extends CacheLoader {
    public TempCacheLoader(Context context, String baseUrl, String versionFileName) {
        super(context, baseUrl, versionFileName);
    }

    @Override
    public boolean fetchResource(String url) {
        String path = toLocalPath(url);
        File file = new File(path);

        if (file.isDirectory()) return false;

        File dir = file.getParentFile();
        if (!dir.exists()) dir.mkdirs();

        File tempFile = new File(file.getAbsolutePath() + ".temp");
        log("fetchRes: ", url, " --> ", file.getAbsolutePath());

        downloadFile(url, tempFile);

        // downloadFile deletes a partial temp file on error, so a false return leaves the previous
        // copy untouched.
        if (tempFile.exists()) {
            return tempFile.renameTo(file);
        }
        return false;
    }
}
