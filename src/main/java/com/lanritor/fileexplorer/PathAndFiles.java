/*
 * Pairs a path string with a list of CommonFileModel; both are stored as given and returned
 * without copying.
 */
package com.lanritor.fileexplorer;

import com.lanritor.file.model.CommonFileModel;

import java.util.List;

public class PathAndFiles {
    private String path;
    private List<CommonFileModel> files;

    public PathAndFiles(String path, List<CommonFileModel> files) {
        this.path = path;
        this.files = files;
    }

    public String getPath() {
        return path;
    }

    public List<CommonFileModel> getFiles() {
        return files;
    }
}
