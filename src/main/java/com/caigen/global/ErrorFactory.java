package com.caigen.global;

import java.sql.SQLException;

/**
 * Builds the driver's errors.
 */
public class ErrorFactory {

    /**
     * Returns an SQLException with the message and the given error code as its vendor code.
     */
    public static SQLException create(String message, int code) {
        return new SQLException(message, null, code);
    }
}
