package com.valsalia.sql.text;

/**
 * Text format settings used where schema.ini gives none.
 */
class TextFormat {
    /** Field separator in the file's character set; null for none. */
    byte[] separator;

    /** Whether the first line holds the column names. */
    boolean columnNameHeader;
}
