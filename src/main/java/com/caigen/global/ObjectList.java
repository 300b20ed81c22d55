package com.caigen.global;

import java.util.ArrayList;

/**
 * List of objects, nulls allowed.
 */
public class ObjectList extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;
}
