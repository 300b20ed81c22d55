package com.valsalia.common;

import java.io.File;

/**
 * An entry of the file system: a file or a directory, existing or not.
 */
public class FileEntry {
    final File file;

    public FileEntry(String path) {
        this(new File(path));
    }

    private FileEntry(File file) {
        this.file = file;
    }

    /**
     * The entry named name inside this directory.
     */
    public FileEntry child(String name) {
        return new FileEntry(new File(file, name));
    }

    public boolean isFile() {
        return file.isFile();
    }

    public String getPath() {
        return file.getPath();
    }
}
