package com.valsalia.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Opens files for the driver.
 */
public class FileOpener {

    /**
     * Opens the file for reading line by line through a buffer of bufSize bytes. The mode and
     * options are the driver's; a line reader only reads.
     */
    public static LineReader open(FileEntry entry, int mode, int bufSize, OpenOptions options)
            throws SQLException {
        try {
            return new LineReader(new RandomAccessFile(entry.file, "r"), bufSize);
        } catch (IOException e) {
            throw new SQLException(e.toString(), e);
        }
    }
}
