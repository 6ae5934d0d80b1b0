/*
 * Event pairing a source path with its compressed path; with one argument, the compressed path
 * equals the source path.
 */
package com.pelvara.app.oa.approval.event;

public class CompressEvent {
    public String path;
    public String compressPath;

    public CompressEvent(String path, String compressPath) {
        this.path = path;
        this.compressPath = compressPath;
    }

    public CompressEvent(String path) {
        this.path = path;
        this.compressPath = path;
    }
}
