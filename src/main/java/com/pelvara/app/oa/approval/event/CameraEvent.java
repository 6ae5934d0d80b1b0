/*
 * Event carrying a photo's file path and its compressed path; the one-argument constructor uses
 * the same path for both, and the empty constructor leaves both null.
 */
package com.pelvara.app.oa.approval.event;

public class CameraEvent {
    public String path;
    public String compressPath;

    public CameraEvent() {
    }

    public CameraEvent(String filePath, String compressPath) {
        this.path = filePath;
        this.compressPath = compressPath;
    }

    public CameraEvent(String filePath) {
        this.path = filePath;
        this.compressPath = filePath;
    }
}
