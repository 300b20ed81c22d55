package com.valsalia.sql.text;

import com.valsalia.common.LogicalFile;
import com.valsalia.common.OpenOptions;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * A table's source file read through a byte buffer. seek(start) makes the buffer hold the file's
 * bytes from start on, positioned at start, and empty at or past the end of the file.
 */
abstract class FileSourceBase {
    protected final RandomAccessFile sourceFile;

    /** Empty until the first seek, so reading without one starts at offset 0. */
    protected ByteBuffer buffer = ByteBuffer.allocate(0);

    /**
     * The constructor does not seek: subclass fields are not yet set when it runs. The file id,
     * logical file, table context, buffer size, options, the extra object and setStart are the
     * driver's; reading needs only the file.
     */
    protected FileSourceBase(String fid, LogicalFile lFile, TableContext context,
            int bufSize, OpenOptions fp, RandomAccessFile sourceFile, Object extra,
            long setStart) {
        this.sourceFile = sourceFile;
    }

    protected abstract void seek(long start) throws SQLException;

    /**
     * Absolute file position of the next byte to read.
     */
    protected abstract long getPosition();

    /**
     * Reads up to len bytes from the current position into b at off. Returns the number read, or
     * -1 at the end of the file.
     */
    protected int read(byte[] b, int off, int len) throws SQLException {
        if (!buffer.hasRemaining())
            seek(getPosition());
        int n = Math.min(len, buffer.remaining());
        if (n == 0 && len > 0)
            return -1;
        buffer.get(b, off, n);
        return n;
    }

    protected SQLException toSQLException(IOException e) {
        return new SQLException(e.toString(), e);
    }
}
