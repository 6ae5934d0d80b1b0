/*
 * Collects a list of attachments plus a start index, a source, a display mode and list options, in
 * a fluent style where each setter returns the builder. mode only ever moves from 0 to 1, and only
 * when the file at the current index has an http or https url, so files and index must be set
 * before setMode. Getters return the live fields, except getOptions, which falls back to fresh
 * defaults.
 */
package com.lanritor.file.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FileListBuilder {
    /**
     * Defaults to 0. setMode reads the file at this position, so by then it must be a valid index
     * into files.
     */
    public int index;
    public ArrayList<CommonFileModel> files;
    public FileSource source;
    public int mode;
    public ListOptions options;

    public FileListBuilder() {
        source = FileSource.NORMAL;
        mode = 0;
    }

    public static FileListBuilder create() {
        return new FileListBuilder();
    }

    public FileListBuilder addFile(CommonFileModel file) {
        // The list is created on the first add; files rejected by isValid are dropped without
        // notice.
        if (files == null) {
            files = new ArrayList<>();
        }

        if (file.isValid()) {
            files.add(file);
        }
        return this;
    }

    public FileListBuilder addFiles(Collection<CommonFileModel> files) {
        if (this.files == null) {
            this.files = new ArrayList<>();
        }

        // Unlike addFile, this makes no isValid check, and a null collection throws.
        this.files.addAll(files);
        return this;
    }

    public FileListBuilder setSource(FileSource source) {
        this.source = source;
        return this;
    }

    public FileListBuilder setIndex(int index) {
        this.index = index;
        return this;
    }

    public FileListBuilder setMode(int mode) {
        if (mode == 1) {
            if (files == null) return this;
            if (!TextUtils.isEmpty(files.get(index).url) && (files.get(index).url.startsWith("https://") || files.get(index).url.startsWith("http://"))) {
                this.mode = mode;
            }
        }
        return this;
    }

    /**
     * Null when no file was ever added.
     */
    public List<CommonFileModel> getFiles() {
        return files;
    }

    public FileSource getSource() {
        return source;
    }

    public int getIndex() {
        return index;
    }

    public int getMode() {
        return mode;
    }

    public ListOptions getOptions() {
        // A missing options object yields a new default on each call and is not stored, so changes
        // made to the returned object are lost.
        return options == null ? ListOptions.create() : options;
    }

    public final static class ListOptions {
        public int style;
        public boolean showHeader;
        public boolean showFooter;
        public String title;

        public ListOptions() {
            // style defaults to 1; both flags start false and title starts null.
            style = 1;
        }

        public static ListOptions create() {
            return new ListOptions();
        }
    }
}
