/*
 * Pairs a name with selected path strings, both public fields set by the constructor.
 */
package com.lanritor.file.model;

import java.util.List;

public class PathsSelectedEvent {
    public String name;
    public List<String> paths;

    public PathsSelectedEvent(String name, List<String> paths) {
        this.name = name;
        this.paths = paths;
    }
}
