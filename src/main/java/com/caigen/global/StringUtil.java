package com.caigen.global;

/**
 * String helpers.
 */
public class StringUtil {

    /**
     * Replaces every occurrence of from in s with to.
     */
    public static String replace(String s, String from, String to) {
        return s.replace(from, to);
    }
}
