/*
 * Process-wide hook for file preview and file opening: setHandler stores one FileActions in a
 * static field and getHandler reads it back, so callers get null until it is set, and each later
 * set replaces the earlier one.
 */
package com.lanritor.file.bridge;

import android.content.Context;

import com.pelvara.design.widget.AttachmentView.ImageInfo;
import com.lanritor.file.model.CommonFileModel;
import com.lanritor.file.model.FileSource;

import java.util.List;

public class FileBridge {
    public interface FileActions {
        void startPreview(Context ctx, List<String> images, List<ImageInfo> imageList, int i, int p, String key, FileSource noToolBar, boolean delete, boolean reverseClick);
        void openFile(CommonFileModel file, FileSource noToolBarShare);
    }

    private static FileActions handler;

    public static void setHandler(FileActions handler) {
        FileBridge.handler = handler;
    }

    public static FileActions getHandler() {
        return handler;
    }
}
