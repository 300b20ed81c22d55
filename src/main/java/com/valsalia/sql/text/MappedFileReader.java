package com.valsalia.sql.text;

import com.valsalia.common.LogicalFile;
import com.valsalia.common.OpenOptions;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Reads a source file through a read-only memory-mapped window.
 */
class MappedFileReader extends FileSourceBase {
    /**
     * File offset and length of the current window. Buffer positions are relative to mappedOffset.
     */
    private long mappedOffset = 0;
    private int mappedLength = 0;

    protected MappedFileReader(String fid, LogicalFile lFile,
            TableContext context,
            int abuffSize, OpenOptions fp,
            java.io.RandomAccessFile sourceFile,
            long setStart) throws SQLException {
        super(fid, lFile, context, abuffSize, fp, sourceFile, null, setStart);
    }

    @Override
    protected void seek(long start) throws SQLException {
        // Offset of start inside the window; a negative offset or one past its end forces a remap.
        long offsetInWindow = start - mappedOffset;
        // remap when the position lies outside the mapped window
        if (!(offsetInWindow >= 0 && offsetInWindow < mappedLength)) {
            try {
                FileChannel fc = sourceFile.getChannel();

                mappedOffset = start;
                // The window runs from start to the end of the file, capped at 1073741823 bytes. A
                // remainder too large for an int also maps the cap; at or past the end the window
                // is empty.
                long rest = fc.size() - start;
                mappedLength = (int) Math.min(rest, 1073741823L);
                offsetInWindow = 0;
                if (mappedLength > 1073741823 || mappedLength <= 0)
                    mappedLength = rest <= 0 ? 0 : 1073741823;
                buffer = fc.map(FileChannel.MapMode.READ_ONLY,
                        Math.min(mappedOffset, fc.size()), mappedLength);
                // After a capped map the recorded length drops by 1048575, so positions in that
                // tail trigger a fresh map.
                if (mappedLength == 1073741823)
                    mappedLength = 1072693248;

            } catch (IOException ioe) {
                throw toSQLException(ioe);
            }
        }
        buffer.position((int) offsetInWindow);

    }

    /**
     * Absolute file position of the buffer.
     */
    @Override
    protected long getPosition() {
        return mappedOffset + buffer.position();
    }
}
