package com.valsalia.common;

import com.caigen.global.LineBuffer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * Reads the lines of a file as bytes, each from a given byte offset; the caller decodes them in
 * its character set.
 */
public class LineReader {
    private final RandomAccessFile file;

    private final byte[] buf;

    /** File offset of buf[0] and number of bytes held in buf. */
    private long bufStart = 0;

    private int bufLength = 0;

    LineReader(RandomAccessFile file, int bufSize) {
        this.file = file;
        this.buf = new byte[bufSize];
    }

    /**
     * Appends the line that starts at byte offset to line, without its end ("\n" or "\r\n"),
     * collecting it in tmp first. Returns the bytes consumed including the line end, 0 at the end
     * of the file.
     */
    public int readLine(long offset, LineBuffer line, byte[] tmp) throws SQLException {
        int used = 0;
        int n = 0;
        boolean newline = false;
        try {
            int b;
            while ((b = byteAt(offset + used)) >= 0) {
                used++;
                if (b == '\n') {
                    newline = true;
                    break;
                }
                if (n == tmp.length) {
                    line.append(tmp, 0, n);
                    n = 0;
                }
                tmp[n++] = (byte) b;
            }
        } catch (IOException e) {
            throw new SQLException(e.toString(), e);
        }
        // a '\r' right before the '\n' is part of the line end
        if (newline && n > 0 && tmp[n - 1] == '\r')
            n--;
        line.append(tmp, 0, n);
        return used;
    }

    /** The byte at pos, or -1 past the end of the file. */
    private int byteAt(long pos) throws IOException {
        if (pos < bufStart || pos >= bufStart + bufLength) {
            file.seek(pos);
            bufStart = pos;
            bufLength = Math.max(file.read(buf), 0);
            if (bufLength == 0)
                return -1;
        }
        return buf[(int) (pos - bufStart)] & 0xff;
    }

    public void close() throws SQLException {
        try {
            file.close();
        } catch (IOException e) {
            throw new SQLException(e.toString(), e);
        }
    }
}
