package com.valsalia.common;

/**
 * A table's file as the driver sees it. The pieces here only hand it on.
 */
public interface LogicalFile {
}
