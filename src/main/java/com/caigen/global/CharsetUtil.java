package com.caigen.global;

import java.nio.charset.Charset;

/**
 * Decodes bytes in a named character set.
 */
public class CharsetUtil {

    /**
     * Decodes the bytes in the named character set, or in the platform's default one when the
     * name is null.
     */
    public static String decode(byte[] bytes, String charset) {
        return new String(bytes, forName(charset));
    }

    static Charset forName(String charset) {
        return charset == null ? Charset.defaultCharset() : Charset.forName(charset);
    }
}
