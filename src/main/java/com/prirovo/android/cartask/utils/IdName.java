package com.prirovo.android.cartask.utils;

/**
 * An id with its name.
 */
public class IdName {

    private int id;
    private String name;

    public IdName(int id, String name) {

        this.id = id;
        this.name = name;
    }
}
