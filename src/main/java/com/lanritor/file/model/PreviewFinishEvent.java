/*
 * Holds a path set at construction; files and skipCompress stay null and false until callers
 * assign them.
 */
package com.lanritor.file.model;

import java.util.List;

public class PreviewFinishEvent {
    public String path;
    public List<String> files;
    public boolean skipCompress;

    public PreviewFinishEvent(String path) {
        this.path = path;
    }

    public boolean isSkipCompress() {
        return skipCompress;
    }
}
