package com.valsalia.sql.text;

/**
 * The table a source file belongs to. The pieces here only hand it on.
 */
interface TableContext {
}
