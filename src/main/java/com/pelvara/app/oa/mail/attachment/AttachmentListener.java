/*
 * Callbacks for an attachment: file ready, result code with message, download progress in bytes,
 * and deletion.
 */
package com.pelvara.app.oa.mail.attachment;

import java.io.File;

public interface AttachmentListener {
    void onFileReady(File file);

    void onResult(String resultCode, String msg);

    void onProgress(String file, String path, long dlBytes);

    void onFileDeleted(File file);
}
