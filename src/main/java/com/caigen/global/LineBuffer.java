package com.caigen.global;

import java.util.Arrays;

/**
 * Growable byte buffer that collects one line of a file before it is decoded.
 */
public class LineBuffer {
    private byte[] bytes;

    private int length = 0;

    public LineBuffer(int capacity) {
        bytes = new byte[capacity];
    }

    /**
     * Appends len bytes of b from off, growing the buffer as needed.
     */
    public void append(byte[] b, int off, int len) {
        if (length + len > bytes.length)
            bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, length + len));
        System.arraycopy(b, off, bytes, length, len);
        length += len;
    }

    /**
     * Decodes the collected bytes in the named character set (null: the platform's default).
     */
    public String decode(String charset) {
        return new String(bytes, 0, length, CharsetUtil.forName(charset));
    }

    /**
     * Empties the buffer.
     */
    public void reset() {
        length = 0;
    }
}
