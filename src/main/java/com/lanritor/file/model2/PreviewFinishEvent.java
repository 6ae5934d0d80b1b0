package com.lanritor.file.model2;

import java.util.List;

public class PreviewFinishEvent {
    public String path;
    public List<String> files;
    public boolean finished;

    public PreviewFinishEvent(String path) {
        this.path = path;
    }

    public boolean isFinished() {
        return finished;
    }
}
