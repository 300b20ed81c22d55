package com.valsalia.common;

/**
 * Options for opening a file: flags and three option objects. The callers here pass no flags and
 * no objects, and the readers here need none.
 */
public class OpenOptions {

    public OpenOptions(int flags, Object option1, Object option2, Object option3) {
    }
}
