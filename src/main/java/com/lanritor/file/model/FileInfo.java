/*
 * Plain holder for a named, typed file with an id and a list of paths.
 */
package com.lanritor.file.model;

import java.util.ArrayList;

public class FileInfo {

    public String name;
    public String type;
    public ArrayList<String> paths;
    public String id;
}
